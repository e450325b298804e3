package app.res;

import com.jaltelin.gay.R;

/**
 * Colour resource ids, read from the generated resource table.
 */
public abstract class ColorIds {
  /**
   * The fields are not final, so they are not compile-time constants and can be reassigned.
   */
  public static int dateBackground = R.color.dateBackground;
  public static int highlightBackground = R.color.highlightBackground;
  public static int messageText = R.color.messageText;
  public static int secondaryText = R.color.secondaryText;
  public static int textOnHighlight = R.color.textOnHighlight;
}
