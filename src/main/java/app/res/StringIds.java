package app.res;

/**
 * String resource ids; each must match the generated resource table.
 */
public abstract class StringIds {
  public static int stringA = 2131886347;
  public static int stringB = 2131886387;
  public static int stringLowerA = 2131886118;
  public static int stringLowerB = 2131886129;
  public static int stringLowerC = 2131886130;
  public static int stringLowerD = 2131886131;
  public static int stringLowerE = 2131886134;
  public static int stringLowerF = 2131886164;
  public static int stringLowerG = 2131886167;
  public static int stringLowerH = 2131886202;
  public static int stringLowerI = 2131886208;
  public static int stringLowerJ = 2131886252;
  public static int stringLowerK = 2131886261;
  public static int stringLowerL = 2131886262;
  public static int stringLowerM = 2131886263;
  public static int stringLowerN = 2131886264;
  public static int stringLowerO = 2131886265;
  public static int stringLowerP = 2131886266;
  public static int stringLowerQ = 2131886277;
  public static int stringLowerR = 2131886278;
  public static int stringLowerS = 2131886283;
  public static int stringLowerT = 2131886284;
  public static int stringLowerU = 2131886292;
  public static int stringLowerV = 2131886299;
  public static int stringLowerW = 2131886300;
  public static int stringLowerX = 2131886301;
  public static int stringLowerY = 2131886302;
  public static int stringLowerZ = 2131886303;
}
