/*
 * Callback over a fixed list whose action depends on kind. Kinds 0 to 3 cast the argument to
 * Number and index the list, so an index out of range throws. Every other kind casts the argument
 * to v0.M_2 and passes each element in order, cast to v0.N_2, with two zeros. It then returns
 * Unit.
 */
package app.ui.screens

import java.util.ArrayList

class IndexedListAction(
    private val kind: Int,
    private val items: ArrayList<Any?>,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            // Kinds 0..3 only look the element up by index
            0 -> {
                items[(value as Number).toInt()]
                return null
            }
            1 -> {
                items[(value as Number).toInt()]
                return null
            }
            2 -> {
                items[(value as Number).toInt()]
                return null
            }
            3 -> {
                items[(value as Number).toInt()]
                return null
            }
            // Kinds 4 and 7 call d, kinds 5 and 6 call f, and any other kind calls g. An element
            // that fails the cast throws partway through the list.
            4 -> {
                val scope = value as v0.M_2
                for (i in 0 until items.size) {
                    v0.M_2.d(scope, items[i] as v0.N_2, 0, 0)
                }
                return Unit
            }
            5 -> {
                val scope = value as v0.M_2
                for (i in 0 until items.size) {
                    v0.M_2.f(scope, items[i] as v0.N_2, 0, 0)
                }
                return Unit
            }
            6 -> {
                val scope = value as v0.M_2
                // This range covers the same indices as the other loops. On an empty list
                // lastIndex is -1, so nothing runs.
                for (i in 0..items.lastIndex) {
                    v0.M_2.f(scope, items[i] as v0.N_2, 0, 0)
                }
                return Unit
            }
            7 -> {
                val scope = value as v0.M_2
                for (i in 0 until items.size) {
                    v0.M_2.d(scope, items[i] as v0.N_2, 0, 0)
                }
                return Unit
            }
            else -> {
                val scope = value as v0.M_2
                for (i in 0 until items.size) {
                    v0.M_2.g(scope, items[i] as v0.N_2, 0, 0)
                }
                return Unit
            }
        }
    }
}
