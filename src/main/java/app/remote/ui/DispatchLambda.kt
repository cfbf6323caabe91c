/*
 * Implements a two-argument function whose kind selects the behavior applied to target. Kinds 0
 * and 1 cast target to OpenUUViewModel and pass a DeviceBookEntry to changeConnectionMode,
 * returning Unit. Every other kind treats target as a SafeCollector and acts as one fold step over
 * a coroutine context, returning a running count. The file-level suppression allows the references
 * to internal kotlinx.coroutines members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.remote.ui

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.internal.ScopeCoroutine
import ren.onekb.openuu.ConnectionMode
import ren.onekb.openuu.DeviceBookEntry
import ren.onekb.openuu.OpenUUViewModel

@OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
class DispatchLambda(val kind: Int, val target: Any?) : (Any?, Any?) -> Any {
    override fun invoke(first: Any?, second: Any?): Any {
        when (kind) {
            // first must be a DeviceBookEntry and second a String address; the mode is always
            // TAILSCALE.
            0 -> {
                val entry = first as DeviceBookEntry
                val addr = second as String
                (target as OpenUUViewModel).changeConnectionMode(entry, ConnectionMode.TAILSCALE, addr)
                return Unit
            }
            // first must be a DeviceBookEntry and second is the ConnectionMode to apply.
            1 -> {
                val entry = first as DeviceBookEntry
                val mode = second as ConnectionMode
                (target as OpenUUViewModel).changeConnectionMode(entry, mode)
                return Unit
            }
            else -> {
                // Counts context elements and checks that emissions come from the collector's own job.
                val count = first as Int
                val element = second as CoroutineContext.Element
                val key = element.key
                val collectElement = (target as SafeCollector<*>).collectContext[key]
                // For a non-Job element, any identity mismatch returns Int.MIN_VALUE, which marks
                // the whole fold as failed. A match adds one, so a count of 2 becomes 3.
                if (key !== Job) {
                    return if (element !== collectElement) Int.MIN_VALUE else count + 1
                }
                val collectJob = collectElement as Job?
                var emissionJob: Job? = element as Job
                // The loop climbs through ScopeCoroutine parents until it reaches the collector's
                // job or a job that is not a ScopeCoroutine. It also stops when no parent remains.
                while (emissionJob != null) {
                    if (emissionJob === collectJob || emissionJob !is ScopeCoroutine<*>) break
                    emissionJob = emissionJob.parentHandle?.parent
                }
                // If the walk did not end at the collector's job, the emission came from a
                // different coroutine, and the method throws.
                if (emissionJob !== collectJob) {
                    throw IllegalStateException("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of "
                            + emissionJob + ", expected child of " + collectJob
                            + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
                }
                // The Job is counted only when the collector's context has one. If it has none,
                // the walk must have ended at null, and the count is returned unchanged.
                return if (collectJob != null) count + 1 else count
            }
        }
    }
}
