/*
 * Bridge of the remap step (stubs/remap/README.md), compiled into the app: c.D_2.f, the default
 * detectDarkMode of SystemBarStyle.auto, whose library instance is not public.
 */
package remap.bridge;

import android.content.res.Configuration;
import android.content.res.Resources;
import kotlin.jvm.functions.Function1;

public final class Activity {
    private Activity() {}

    public static Function1<Resources, Boolean> detectDarkMode() {
        return res -> (res.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
