/*
 * Two raw int IDs plus named fields read from the generated R.anim. enter and enter_anim share
 * slide_in_bottom, and exit and exit_anim share slide_out_bottom.
 */
package app.res;

import com.jaltelin.gay.R;

public abstract class AnimIds {
  public static int animLowerA = 2131361794;
  public static int animLowerB = 2131361843;

  public static int enter = R.anim.slide_in_bottom;
  public static int enter_anim = R.anim.slide_in_bottom;
  public static int exit = R.anim.slide_out_bottom;
  public static int exit_anim = R.anim.slide_out_bottom;
  public static int slideIn = R.anim.slide_in;
  public static int slideOut = R.anim.slide_out;
}
