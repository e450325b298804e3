/*
 * One raw menu ID and report_menu, which reads R.menu.pop.
 */
package app.res;

import com.jaltelin.gay.R;

public abstract class MenuIds {
  public static int menuLowerA = 2131755008;

  public static int report_menu = R.menu.pop;
}
