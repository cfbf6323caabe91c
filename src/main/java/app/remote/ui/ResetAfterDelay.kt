/*
 * When run as a coroutine, waits 650 ms, then writes false into the shared state holder;
 * cancellation during the wait leaves it unchanged.
 */
package app.remote.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Waits briefly and then switches the given flag back off. */
class ResetAfterDelay(val state: M.f0_2<Boolean>) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(650L)
        state.value = false
    }
}
