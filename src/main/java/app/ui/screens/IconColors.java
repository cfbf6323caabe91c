/*
 * Builds two shared U.a_2 values once at class load, each wrapping a content object with a fixed
 * integer key and false.
 */
package app.ui.screens;

public abstract class IconColors {
    public static final U.a_2 primary;
    public static final U.a_2 secondary;

    static {
        PlaceholderContent placeholder = PlaceholderContent.INSTANCE;
        primary = new U.a_2(208332436, placeholder, false);
        ButtonContent start = ButtonContent.startButtonContent;
        secondary = new U.a_2(840679998, start, false);
    }
}
