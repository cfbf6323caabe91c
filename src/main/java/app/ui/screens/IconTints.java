/*
 * Creates two static U.a_2 wrappers at class load, around the download and ready button contents,
 * each with a fixed integer key and false.
 */
package app.ui.screens;

public abstract class IconTints {
    public static final U.a_2 lightTint;
    public static final U.a_2 darkTint;

    static {
        ButtonContent content = ButtonContent.downloadButtonContent;
        lightTint = new U.a_2(2034035167, content, false);
        content = ButtonContent.readyButtonContent;
        darkTint = new U.a_2(1384040776, content, false);
    }
}
