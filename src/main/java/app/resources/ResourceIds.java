/*
 * Holds three fixed integer resource ids with no logic.
 */
package app.resources;

public final class ResourceIds {
  public static final int firstId = 0x7f090054;
  public static final int secondId = 0x7f09008b;
  public static final int thirdId = 0x7f0900b1;
}
