/*
 * How dense the snug window's layout is drawn, as a percentage of the standard size.
 */
package snug

enum class SnugDensity(val percent: Int) {
    COMPACT(85),
    STANDARD(100),
    LARGE(125),
}
