package ren.onekb.openuu

import androidx.compose.runtime.Composable

@Composable
/** Reads the resolved locale code before translating [key] with [args]. */
fun tr(key: String, vararg args: Any?): String {
    val currentLocale = L10n.resolvedLocaleCode
    return L10n.t(key, *args)
}

/**
 * The same lookup in the form the decompiled composables call it, with the composer passed by
 * hand; reading the resolved locale code still subscribes the composition that calls it.
 */
@JvmName("trWithComposer")
fun tr(key: String, args: Array<out Any?>, composer: androidx.compose.runtime.Composer, changed: Int): String {
    val currentLocale = L10n.resolvedLocaleCode
    return L10n.t(key, *args)
}
