/*
 * Ten ascending raw int literals plus one field read from the generated R.dimen.
 */
package app.res;

import com.jaltelin.gay.R;

public abstract class DimenIds {
  public static int dimenLowerA = 2131230881;
  public static int dimenLowerB = 2131230930;
  public static int dimenLowerC = 2131230932;
  public static int dimenLowerD = 2131230941;
  public static int dimenLowerE = 2131230942;
  public static int dimenLowerF = 2131230943;
  public static int dimenLowerG = 2131230952;
  public static int dimenLowerH = 2131230953;
  public static int dimenLowerI = 2131230955;
  public static int dimenLowerJ = 2131230977;

  /**
   * The field name differs from the R entry it reads, ms_main_view_corner_radius; search by the R
   * name when renaming.
   */
  public static int picture_corner_radius = R.dimen.ms_main_view_corner_radius;
}
