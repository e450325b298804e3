package app.res;

/**
 * Animation resource ids; each must match the generated resource table.
 */
public abstract class AnimIds {
  public static int animLowerA = 2131361794;
  public static int animLowerB = 2131361843;
}
