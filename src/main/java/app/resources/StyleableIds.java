/*
 * Holds constant positions and fixed integer id arrays, with no logic or state.
 */
package app.resources;

public final class StyleableIds {
  /**
   * These values count from zero, so each can serve as a position into an array below.
   */
  public static final int indexZero = 0;
  public static final int indexOne = 1;
  public static final int indexTwo = 2;

  /**
   * A second, shorter set of positions repeating zero and one.
   */
  public static final int altIndexZero = 0;
  public static final int altIndexOne = 1;

  /**
   * Entry order matters: reordering changes which id any position picks.
   */
  public static final int[] layoutAttrIds = { 0x010101a5, 0x0101031f, 0x01010647, 0x7f040029, 0x7f040098 };
  public static final int[] iconAttrIds = { 0x7f04007f, 0x7f040080, 0x7f040081, 0x7f040082, 0x7f040083, 0x7f040084, 0x7f040085 };
  public static final int[] paddingAttrIds = { 0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f04007d, 0x7f040086, 0x7f040087, 0x7f040088, 0x7f040110 };
  public static final int[] sizeAttrIds = { 0x01010003, 0x010100d0, 0x010100d1 };
  /**
   * Both ids here also appear in sizeAttrIds, so arrays may share ids.
   */
  public static final int[] colorAttrIds = { 0x01010003, 0x010100d1 };
  public static final int[] textAttrIds = { 0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513 };
  public static final int[] marginAttrIds = { 0x010101a5, 0x01010514 };
}
