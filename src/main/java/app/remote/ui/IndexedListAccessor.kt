/*
 * Works as a `(Int) -> Any?` content-type lookup. Every mode reads `items[index]`, so an
 * out-of-range index throws `IndexOutOfBoundsException`; otherwise the result is always null.
 */
package app.remote.ui

/**
 * Content type lookup for lazy list items: reads the item at the index and reports no content type.
 */
class IndexedListAccessor(private val items: List<*>, private val mode: Int) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        when (mode) {
            0 -> {
                items[index]
                return null
            }
            1 -> {
                items[index]
                return null
            }
            else -> {
                items[index]
                return null
            }
        }
    }
}
