/*
 * Ascending raw int style IDs styleLowerA to styleLowerY, plus two theme fields read from the
 * generated R.style.
 */
package app.res;

import com.jaltelin.gay.R;

public abstract class StyleIds {
  public static int styleLowerA = 2131952018;
  public static int styleLowerB = 2131952065;
  public static int styleLowerC = 2131952124;
  public static int styleLowerD = 2131952161;
  public static int styleLowerE = 2131952412;
  public static int styleLowerF = 2131952477;
  public static int styleLowerG = 2131952479;
  public static int styleLowerH = 2131952482;
  public static int styleLowerI = 2131952483;
  public static int styleLowerJ = 2131952485;
  public static int styleLowerK = 2131952486;
  public static int styleLowerL = 2131952487;
  public static int styleLowerM = 2131952629;
  public static int styleLowerN = 2131952671;
  public static int styleLowerO = 2131952672;
  public static int styleLowerP = 2131952680;
  public static int styleLowerQ = 2131952694;
  public static int styleLowerR = 2131952704;
  public static int styleLowerS = 2131952705;
  public static int styleLowerT = 2131952708;
  public static int styleLowerU = 2131952712;
  public static int styleLowerV = 2131952713;
  public static int styleLowerW = 2131952749;
  public static int styleLowerX = 2131952772;
  public static int styleLowerY = 2131952780;

  /**
   * AppUtils.getThemeRes returns blueTheme when the application's theme color is "blue" and
   * defaultTheme otherwise, so renaming or retargeting these fields changes the app's theme
   * choice.
   */
  public static int blueTheme = R.style.blueTheme;
  public static int defaultTheme = R.style.defaultTheme;
}
