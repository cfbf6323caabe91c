/*
 * Bridge of the remap step (stubs/remap/README.md), compiled into the app: state that R8 moved out of
 * material-icons into the decompiled code's merged classes.
 */
package remap.bridge;

import androidx.compose.ui.graphics.vector.ImageVector;

public final class Material {
    private Material() {}

    /** U1.a_2.l: the cache of Icons.Rounded.NotificationsNone, which the decompiled code builds inline. */
    public static ImageVector notificationsNone;
}
