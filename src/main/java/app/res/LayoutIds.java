package app.res;

/**
 * Layout resource ids; each must match the generated resource table.
 */
public abstract class LayoutIds {
  public static int layoutLowerA = 2131492915;
  public static int layoutLowerB = 2131492916;
  public static int layoutLowerC = 2131492918;
  public static int layoutLowerD = 2131492919;
  public static int layoutLowerE = 2131492920;
  public static int layoutLowerF = 2131492921;
  public static int layoutLowerG = 2131492922;
  public static int layoutLowerH = 2131492923;
  public static int layoutLowerI = 2131492924;
  public static int layoutLowerJ = 2131492925;
  public static int layoutLowerK = 2131492953;
  public static int layoutLowerL = 2131492954;
  public static int layoutLowerM = 2131492955;
  public static int layoutLowerN = 2131492957;
  public static int layoutLowerO = 2131492958;
  public static int layoutLowerP = 2131492959;
  public static int layoutLowerQ = 2131492968;
  public static int layoutLowerR = 2131492969;
  public static int layoutLowerS = 2131492970;
  public static int layoutLowerT = 2131492972;
  public static int layoutLowerU = 2131492974;
  public static int layoutLowerV = 2131492977;
  public static int layoutLowerW = 2131492978;
  public static int layoutLowerX = 2131492983;
  public static int layoutLowerY = 2131492984;
}
