/*
 * Draws the scan call-to-action row: a 20 dp arrow icon, a translated label and a 16 dp trailing
 * icon, all tinted with the color given to the constructor. The row node is built by hand through
 * the composer, so its start and end node calls must stay paired.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)

package app.remote.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import t.U_2.a as rowMeasurePolicy
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.materialize
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp
import app.ui.icons.IconCache
import ren.onekb.openuu.tr

/**
 * 扫描 CTA 按钮内容：左侧图标 + 中间 label + 右侧图标的一行。
 */
internal class ScanCtaContent(private val textColor: Color) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // When the caller reports no changed inputs and the composer allows skipping, the whole
        // body is skipped and the row keeps its previous content.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val rowModifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 14.dp)
            // Children are 10 dp apart and centered vertically, inside 18 dp horizontal and 14 dp
            // vertical padding.
            val measurePolicy = rowMeasurePolicy(
                Arrangement.spacedBy(10.dp), Alignment.CenterVertically, composer, 54,
            )
            val compositeKeyHash = composer.compoundKeyHash
            val localMap = composer.currentCompositionLocalMap
            val modifier = composer.materialize(rowModifier)
            val factory = ComposeUiNode.Constructor
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            // The key hash is pushed to the node only on insertion, or when it differs from the
            // remembered value.
            if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                composer.updateRememberedValue(compositeKeyHash)
                composer.apply(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
            }
            Updater<ComposeUiNode>(composer).set(modifier, ComposeUiNode.SetModifier)
            I.d0_2.a(IconCache.cachedArrowIcon(), null, Modifier.size(20.dp), textColor, composer, 432, 0)
            val label = tr("lobby.scan_cta", arrayOf(), composer, 6)
            // The label takes weight 1 in the row, so it fills the free width and pushes the
            // trailing icon to the far end.
            I.S1_2.b(
                label, with(RowScopeInstance) { Modifier.weight(1f) }, textColor, G0.q_2.R(15.5), null, L0.k_2.h,
                null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                composer, 199680, 0, 131024,
            )
            // The trailing icon uses the same color at 85% alpha, slightly fainter than the label
            // and the arrow.
            I.d0_2.a(
                IconCache.trailingIcon(), null, Modifier.size(16.dp), textColor.copy(alpha = 0.85f),
                composer, 432, 0,
            )
            // Closes the row node opened by startReusableNode above.
            composer.endNode()
        }
    }
}
