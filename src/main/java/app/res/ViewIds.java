package app.res;

/**
 * View id values; each must match the generated resource table.
 */
public abstract class ViewIds {
  public static int viewA = 2131296630;
  public static int viewB = 2131296633;
  public static int viewC = 2131296640;
  public static int viewD = 2131296642;
  public static int viewE = 2131296646;
  public static int viewF = 2131296796;
  public static int viewG = 2131296817;
  public static int viewH = 2131296818;
  public static int viewI = 2131296877;
  public static int viewJ = 2131296878;
  public static int viewK = 2131296880;
  public static int viewL = 2131296881;
  public static int viewM = 2131296882;
  public static int viewN = 2131296883;
  public static int viewO = 2131296884;
  public static int viewP = 2131296885;
  public static int viewQ = 2131296917;
  /**
   * The lower-case ids sit below the upper-case ones numerically.
   */
  public static int viewLowerA = 2131296406;
  public static int viewLowerB = 2131296417;
  public static int viewLowerC = 2131296422;
  public static int viewLowerD = 2131296432;
  public static int viewLowerE = 2131296460;
  public static int viewLowerF = 2131296461;
  public static int viewLowerG = 2131296520;
  public static int viewLowerH = 2131296560;
  public static int viewLowerI = 2131296594;
  public static int viewLowerJ = 2131296595;
  public static int viewLowerK = 2131296596;
  public static int viewLowerL = 2131296599;
  public static int viewLowerM = 2131296601;
  public static int viewLowerN = 2131296602;
  public static int viewLowerO = 2131296604;
  public static int viewLowerP = 2131296611;
  public static int viewLowerQ = 2131296617;
  public static int viewLowerR = 2131296619;
  public static int viewLowerS = 2131296620;
  public static int viewLowerT = 2131296621;
  public static int viewLowerU = 2131296622;
  public static int viewLowerV = 2131296625;
  public static int viewLowerW = 2131296626;
  public static int viewLowerX = 2131296627;
  public static int viewLowerY = 2131296628;
  public static int viewLowerZ = 2131296629;
}
