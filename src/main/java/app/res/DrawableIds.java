/*
 * Raw int drawable IDs in three letter series, plus named fields that read the generated
 * R.drawable; all of them are public static and reassignable.
 */
package app.res;

import com.jaltelin.gay.R;

public abstract class DrawableIds {
  /**
   * Upper series, ascending; every value lies above the plain lowercase series and below the
   * 0-suffixed one.
   */
  public static int drawableA = 2131165749;
  public static int drawableB = 2131165757;
  public static int drawableC = 2131165758;
  public static int drawableD = 2131165759;
  public static int drawableE = 2131165760;
  public static int drawableF = 2131165761;
  public static int drawableG = 2131165762;
  public static int drawableH = 2131165763;
  public static int drawableI = 2131165764;
  public static int drawableJ = 2131165765;
  public static int drawableK = 2131165766;
  public static int drawableL = 2131165770;
  public static int drawableM = 2131165771;
  public static int drawableN = 2131165777;
  public static int drawableO = 2131165778;
  public static int drawableP = 2131165780;
  public static int drawableQ = 2131165818;
  public static int drawableR = 2131165819;
  public static int drawableS = 2131165821;
  public static int drawableT = 2131165825;
  public static int drawableU = 2131165826;
  public static int drawableV = 2131165827;
  public static int drawableW = 2131165839;
  public static int drawableX = 2131165840;
  public static int drawableY = 2131165841;
  public static int drawableZ = 2131165842;
  /**
   * Two interleaved series, each ascending on its own: the plain lowercase names run from A to Z,
   * while the 0-suffixed names stop at J.
   */
  public static int drawableLowerA = 2131165283;
  public static int drawableLowerA0 = 2131165843;
  public static int drawableLowerB = 2131165298;
  public static int drawableLowerB0 = 2131165865;
  public static int drawableLowerC = 2131165308;
  public static int drawableLowerC0 = 2131165867;
  public static int drawableLowerD = 2131165314;
  public static int drawableLowerD0 = 2131165896;
  public static int drawableLowerE = 2131165323;
  public static int drawableLowerE0 = 2131165930;
  public static int drawableLowerF = 2131165324;
  public static int drawableLowerF0 = 2131165943;
  public static int drawableLowerG = 2131165327;
  public static int drawableLowerG0 = 2131165956;
  public static int drawableLowerH = 2131165329;
  public static int drawableLowerH0 = 2131165957;
  public static int drawableLowerI = 2131165330;
  public static int drawableLowerI0 = 2131165958;
  public static int drawableLowerJ = 2131165362;
  public static int drawableLowerJ0 = 2131165959;
  public static int drawableLowerK = 2131165363;
  public static int drawableLowerL = 2131165366;
  public static int drawableLowerM = 2131165367;
  public static int drawableLowerN = 2131165368;
  public static int drawableLowerO = 2131165371;
  public static int drawableLowerP = 2131165375;
  public static int drawableLowerQ = 2131165377;
  public static int drawableLowerR = 2131165427;
  public static int drawableLowerS = 2131165429;
  public static int drawableLowerT = 2131165431;
  public static int drawableLowerU = 2131165432;
  public static int drawableLowerV = 2131165523;
  public static int drawableLowerW = 2131165636;
  public static int drawableLowerX = 2131165741;
  public static int drawableLowerY = 2131165742;
  public static int drawableLowerZ = 2131165743;

  /**
   * Unlike the literals above, these follow R, so they track the build's own numbering.
   */
  public static int bubbleReceived = R.drawable.bubble_received;
  public static int bubbleSent = R.drawable.bubble_sent;
  public static int default_avatar = R.drawable.default_avatar;
  /**
   * Same resource as defaultPicture, R.drawable.no_photo, so either name gives the same image.
   */
  public static int default_picture = R.drawable.no_photo;
  public static int default_user = R.drawable.default_user;
  public static int defaultPicture = R.drawable.no_photo;
  public static int hart = R.drawable.hart;
  public static int loading = R.drawable.loading;
  /**
   * Reads R.drawable.rep, not a resource named like the field; loading and loadingAnimation are
   * separate resources.
   */
  public static int loading_placeholder = R.drawable.rep;
  public static int loadingAnimation = R.drawable.loading_animation;
  public static int placeholder = R.drawable.placeholder;
  public static int readMark = R.drawable.read_mark;
}
