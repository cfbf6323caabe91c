/*
 * Supplies values from the main activity as a zero-argument lambda object.
 */
package app.remote.ui2

import androidx.lifecycle.W_2
import app.prineren.remote.MainActivity
import kotlin.jvm.internal.Lambda

// Returns one of the activity's values, chosen by the kind index.
class MainActivityProvider(val activity: MainActivity, val kind: Int) : Lambda<Any?>(0), () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            // Fails at runtime if the value is not a W_2.
            0 -> this.activity.u.value as W_2
            1 -> (this.activity as c.k_2).f()
            else -> (this.activity as c.k_2).e()
        }
    }

}
