package ren.onekb.openuu

import androidx.compose.runtime.Composable

@Composable
/** Reads the resolved locale code before translating [key] with [args]. */
fun tr(key: String, vararg args: Any?): String {
    val currentLocale = L10n.resolvedLocaleCode
    return L10n.t(key, *args)
}
