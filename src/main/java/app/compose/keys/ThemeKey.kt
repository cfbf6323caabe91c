/*
 * Wraps a theme so it can serve as a map or cache key.
 */
package app.compose.keys

import android.content.res.Resources

/**
 * Cache key for a [theme]; the resource id is always 2130968597.
 */
internal class ThemeKey(
    val theme: Resources.Theme
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ThemeKey) return false
        // Equality looks only at the theme. The hash also mixes in a constant, but since that
        // constant is the same for every key, equal keys still hash alike.
        return theme == other.theme
    }

    override fun hashCode(): Int = theme.hashCode() * 31 + 2130968597.hashCode()

    override fun toString(): String = "Key(theme=$theme, id=2130968597)"
}
