/*
 * Six raw int literals named boolLowerA to boolLowerF, public static and reassignable.
 */
package app.res;

public abstract class BoolIds {
  public static int boolLowerA = 2131099743;
  public static int boolLowerB = 2131100363;
  public static int boolLowerC = 2131100388;
  public static int boolLowerD = 2131100415;
  public static int boolLowerE = 2131100416;
  public static int boolLowerF = 2131100419;
}
