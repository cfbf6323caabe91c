/*
 * Library composables in the lowered form (the composer and change flags passed by hand) that the
 * rewritten decompiled files call under their real names and that no obfuscated declaration
 * stands for. Each runs the library call as composable content in the composer it is given; the
 * change and default masks are left to the library's own defaults.
 */
package app.remote.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.MenuItemColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import app.ui.components.ActionRow
import app.ui.components.DividerLine
import app.ui.effects.PrineRenColors
import app.ui.slots.ComposableSlot
import ren.onekb.openuu.ConnectionMode

/** Runs composable content in the given composer, as the lowered calls need. */
@Suppress("UNCHECKED_CAST")
internal fun <R> runIn(composer: Composer, content: @Composable () -> R): R = (content as (Composer, Int) -> R)(composer, 1)

internal fun DropdownMenuItem(
    text: ComposableSlot, onClick: () -> Unit, modifier: Modifier?, leadingIcon: Any?, trailingIcon: Any?, enabled: Boolean,
    colors: MenuItemColors?, contentPadding: PaddingValues?, interactionSource: MutableInteractionSource?, composer: Composer,
    changed: Int, default: Int,
) = runIn(composer) { androidx.compose.material3.DropdownMenuItem({ text() }, onClick, modifier ?: Modifier) }

/** The same item with its text as a composable lambda object. */
internal fun DropdownMenuItem(
    text: Any, onClick: () -> Unit, modifier: Modifier?, leadingIcon: Any?, trailingIcon: Any?, enabled: Boolean,
    colors: MenuItemColors?, contentPadding: PaddingValues?, interactionSource: MutableInteractionSource?, composer: Composer,
    changed: Int, default: Int,
) = runIn(composer) { androidx.compose.material3.DropdownMenuItem(decompiled(text), onClick, modifier ?: Modifier) }

/** The project's settings rows and mode picker in the form the decompiled settings content calls them. */
internal fun settingsRow(
    icon: ImageVector, color: Color, colorDim: Color, title: String, value: String, c: PrineRenColors, onClick: () -> Unit,
    composer: Composer, changed: Int,
) = runIn(composer) { ActionRow(icon, color, colorDim, title, value, c, onClick) }

internal fun dividerLine(c: PrineRenColors, composer: Composer, changed: Int) = runIn(composer) { DividerLine(c) }

internal fun ConnectionModeSelector(
    mode: ConnectionMode, enabled: Boolean, onSelect: (ConnectionMode) -> Unit, composer: Composer, changed: Int, default: Int,
) = runIn(composer) { ConnectionModeSelector(mode, onSelect = onSelect) }

internal fun LazyColumn(
    modifier: Modifier, state: LazyListState?, contentPadding: PaddingValues, reverseLayout: Boolean,
    verticalArrangement: Arrangement.Vertical, horizontalAlignment: Alignment.Horizontal?, flingBehavior: FlingBehavior?,
    userScrollEnabled: Boolean, content: LazyListScope.() -> Unit, composer: Composer, changed: Int, default: Int,
) = runIn(composer) {
    androidx.compose.foundation.lazy.LazyColumn(modifier, contentPadding = contentPadding, verticalArrangement = verticalArrangement, content = content)
}

internal fun rememberScrollState(initial: Int, composer: Composer, changed: Int, default: Int) =
    runIn(composer) { androidx.compose.foundation.rememberScrollState(initial) }

internal fun rememberComposableLambda(key: Int, tracked: Boolean, block: Any, composer: Composer): Any =
    runIn(composer) { androidx.compose.runtime.internal.rememberComposableLambda(key, tracked, block) }

internal fun Surface(
    modifier: Modifier, shape: Shape, color: Color, contentColor: Long, tonalElevation: Float, shadowElevation: Float,
    border: BorderStroke?, content: Any, composer: Composer, changed: Int, default: Int,
) = runIn(composer) { androidx.compose.material3.Surface(modifier, shape, color, border = border, content = decompiled(content)) }

internal fun Surface(
    onClick: () -> Unit, modifier: Modifier, enabled: Boolean, shape: Shape, color: Color, contentColor: Long, shadowElevation: Float,
    border: BorderStroke?, interactionSource: MutableInteractionSource?, content: Any, composer: Composer, changed: Int, default: Int,
) = runIn(composer) { androidx.compose.material3.Surface(onClick, modifier, shape = shape, color = color, border = border, content = decompiled(content)) }
