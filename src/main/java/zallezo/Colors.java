/*
 * Holds static, mutable 0xRRGGBB color values and two settings fields, read and written through
 * the class itself.
 */
package zallezo;

public final class Colors
{
   public static String language = null;
   public static boolean initialized = false;
   public static int white = 0xFFFFFF;
   public static int blue = 0x317B;
   public static int lightBlue = 0x80FF;
   public static int paper = 0xFFFFFF;
   public static int darkRed = 0x8B0000;
   public static int pureBlue = 0x0000FF;
}
