/*
 * Runs two FlowCollectLambda collectors through FlowCombiner.combine on one CollectScope. Both
 * share the label FloatState; each writes its own MutableState and carries tag 1 or 2.
 */
package app.remote.ui

import androidx.compose.runtime.FloatState
import androidx.compose.runtime.MutableState
import app.ui.lambda.CollectScope
import app.ui.lambda.FlowCombiner

class SettingsFlowLambda(
    private val label: FloatState,
    private val first: MutableState<Any?>,
    private val second: MutableState<Any?>,
) : suspend (CollectScope) -> Unit {

    override suspend fun invoke(scope: CollectScope) {
        FlowCombiner.combine(
            scope,
            FlowCollectLambda(label, first, 1),
            FlowCollectLambda(label, second, 2),
        )
    }
}
