/*
 * Bridge of the remap step (stubs/remap/README.md), compiled into the app: c.D_2.f, the default
 * detectDarkMode of SystemBarStyle.auto, whose library instance is not public, and c.k_2.u, the private
 * Lazy that holds ComponentActivity's default view model factory, and c.A_2.e, OnBackPressedDispatcher's
 * private updateEnabledCallbacks (kinds 7 and 8 of app.remote.ui.ActionReference).
 */
package remap.bridge;

import android.content.res.Configuration;
import android.content.res.Resources;
import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.ViewModelProvider;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function1;

public final class Activity {
    private Activity() {}

    public static Function1<Resources, Boolean> detectDarkMode() {
        return res -> (res.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static Lazy<ViewModelProvider.Factory> viewModelFactory(ComponentActivity activity) {
        return LazyKt.lazyOf(activity.getDefaultViewModelProviderFactory());
    }

    public static void updateEnabledCallbacks(OnBackPressedDispatcher dispatcher) {
        try {
            java.lang.reflect.Method m = OnBackPressedDispatcher.class.getDeclaredMethod("updateEnabledCallbacks");
            m.setAccessible(true);
            m.invoke(dispatcher);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
