package app.res;

/**
 * Single menu resource id, taken from the generated resource table.
 */
public abstract class MenuIds {
  public static int menuLowerA = 2131755008;
}
