/*
 * Forwards a String argument to onTrue or onFalse, as chosen by useFirst, and always returns Unit.
 */
package app.remote.ui

class ConditionalStringCallback(
    val onTrue: (String) -> Any?,
    val onFalse: (String) -> Any?,
    val useFirst: Boolean,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val stringOrEmpty = p1 as String
        if (useFirst) {
            onTrue(stringOrEmpty)
        } else {
            onFalse(stringOrEmpty)
        }
        return Unit
    }
}
