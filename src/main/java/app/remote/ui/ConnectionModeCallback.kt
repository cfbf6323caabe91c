/*
 * Adapts a one-argument selection callback to a two-argument handler by always passing the
 * captured DeviceBookEntry first. Kind 0 forwards a ConnectionMode and any other kind forwards a
 * String, and an argument of the wrong type fails its cast.
 */
package app.remote.ui

import ren.onekb.openuu.ConnectionMode
import ren.onekb.openuu.DeviceBookEntry

class ConnectionModeCallback(
    val onSelect: (Any?, Any?) -> Any?,
    val entry: DeviceBookEntry,
    val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val connectionMode = p1 as ConnectionMode
                onSelect.invoke(entry, connectionMode)
            }

            else -> {
                val value = p1 as String
                onSelect.invoke(entry, value)
            }
        }
        return Unit
    }
}
