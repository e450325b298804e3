/*
 * Holds only raw int literals with no reference to the generated R class, so the values stay fixed
 * even if the build renumbers its resources. The fields are public static but not final, so any
 * code can reassign them. Because they are not compile-time constants, they cannot serve as switch
 * case labels.
 */
package app.res;

public abstract class AttrIds {
  /**
   * Upper-letter series. The values rise with the letter, and every one of them exceeds each
   * lowercase value below.
   */
  public static int attrA = 2130969433;
  public static int attrB = 2130969435;
  public static int attrC = 2130969436;
  public static int attrD = 2130969437;
  public static int attrE = 2130969442;
  public static int attrF = 2130969443;
  public static int attrG = 2130969445;
  public static int attrH = 2130969448;
  public static int attrI = 2130969449;
  public static int attrJ = 2130969473;
  public static int attrK = 2130969477;
  public static int attrL = 2130969590;
  public static int attrM = 2130969669;
  public static int attrN = 2130969697;
  public static int attrO = 2130969698;
  public static int attrP = 2130969700;
  public static int attrQ = 2130969701;
  public static int attrR = 2130969702;
  public static int attrS = 2130969703;
  public static int attrT = 2130969761;
  public static int attrU = 2130969775;
  public static int attrV = 2130969793;
  public static int attrW = 2130969806;
  public static int attrX = 2130969823;
  public static int attrY = 2130969834;
  public static int attrZ = 2130969881;
  /**
   * The lowercase series also ascends, from attrLowerA to attrLowerZ.
   */
  public static int attrLowerA = 2130968640;
  public static int attrLowerB = 2130968648;
  public static int attrLowerC = 2130968673;
  public static int attrLowerD = 2130968711;
  public static int attrLowerE = 2130968766;
  public static int attrLowerF = 2130968796;
  public static int attrLowerG = 2130968837;
  public static int attrLowerH = 2130968838;
  public static int attrLowerI = 2130968840;
  public static int attrLowerJ = 2130968856;
  public static int attrLowerK = 2130968865;
  public static int attrLowerL = 2130968872;
  public static int attrLowerM = 2130968879;
  public static int attrLowerN = 2130969012;
  public static int attrLowerO = 2130969014;
  public static int attrLowerP = 2130969015;
  public static int attrLowerQ = 2130969016;
  public static int attrLowerR = 2130969200;
  public static int attrLowerS = 2130969201;
  public static int attrLowerT = 2130969354;
  public static int attrLowerU = 2130969355;
  public static int attrLowerV = 2130969368;
  public static int attrLowerW = 2130969376;
  public static int attrLowerX = 2130969390;
  public static int attrLowerY = 2130969427;
  public static int attrLowerZ = 2130969431;
}
