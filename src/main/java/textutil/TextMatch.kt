/*
 * Text comparisons shared by the layout helpers.
 */
package textutil

object TextMatch {
    /** True when both texts name the same thing, ignoring case and outer blanks; blank never matches. */
    fun matches(a: String, b: String): Boolean = a.isNotBlank() && a.trim().equals(b.trim(), ignoreCase = true)
}
