/*
 * Renders one of two pin-detail panels, chosen by kind: a bot action row or a scope editor. The
 * two public constructors fix kind and store either a BotLive or a title String in payload, so
 * each panel casts payload to the type its kind was built with. Clicks go to remembered action
 * objects, PinOpenAction for the bot row and PinActionCallback for the editor, which share scopeState
 * and viewModel with this panel. visibleState ties the panels together: the more button sets it,
 * and the editor's submit button is disabled while it is true.
 */
package app.remote.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.pinwatch.ui.getDesktopMacIcon as desktopMacIcon
import app.prineren.remote.core.protocol.CompanionPinSummary
import ren.onekb.openuu.BotLive
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.tr
import app.ui.effects.PrineRenColors

/**
 * kind selects the panel and fixes payload's type: 1 comes with a String title and 0 with a
 * nullable BotLive.
 */
class PinDetailContent private constructor(
  private val kind: kotlin.Int,
  private val style: PrineRenColors,
  private val payload: Any?,
  private val scopeState: MutableState<Any?>,
  private val viewModel: OpenUUViewModel,
  private val pin: CompanionPinSummary,
  private val visibleState: MutableState<Boolean>,
) {
  /**
   * Scope editor form, where scopeState must hold a String because contentScope casts it for the
   * text field.
   */
  constructor(
    style: PrineRenColors,
    title: String,
    scopeState: MutableState<Any?>,
    viewModel: OpenUUViewModel,
    pin: CompanionPinSummary,
    visibleState: MutableState<Boolean>,
  ) : this(1, style, title, scopeState, viewModel, pin, visibleState)

  /**
   * Bot row form, where botLive may be null and the open action then has no pending id to fall
   * back on.
   */
  constructor(
    viewModel: OpenUUViewModel,
    pin: CompanionPinSummary,
    scopeState: MutableState<Any?>,
    botLive: BotLive?,
    style: PrineRenColors,
    visibleState: MutableState<Boolean>,
  ) : this(0, style, botLive, scopeState, viewModel, pin, visibleState)

  // kind 0 shows the bot action row, any other kind the scope editor
  @Composable
  operator fun invoke() {
    when (kind) {
      0 -> contentBot()
      else -> contentScope()
    }
  }

  @Composable
  fun contentBot() {
    Row(verticalAlignment = Alignment.CenterVertically) {
      val live = payload as BotLive?
      val onOpen = remember(viewModel, pin, scopeState, live) {
        PinOpenAction(viewModel, pin, live, scopeState, 0)
      }
      Box(Modifier.clickable(onClick = onOpen).size(42.dp), contentAlignment = Alignment.Center) {
        Icon(
          desktopMacIcon(), tr("detail.enter_remote"),
          Modifier.size(17.dp),
          tint = style.azure,
        )
      }
      // Thin vertical divider between the two 42 dp touch targets.
      Box(Modifier.width(0.8.dp).height(16.dp).background(style.divider))
      // The more button only sets visibleState, and nothing in this class resets it.
      val onMore = remember { { visibleState.value = true } }
      Box(Modifier.clickable(onClick = onMore).size(42.dp), contentAlignment = Alignment.Center) {
        Icon(Icons.Filled.MoreHoriz, tr("common.more"), Modifier.size(18.dp), tint = style.surface)
      }
    }
  }

  @Composable
  fun contentScope() {
    Column(
      Modifier.fillMaxWidth().padding(16.dp),
      verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
      // payload is the title passed to the String constructor.
      Text(payload as String, color = style.surface, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
      Text(tr("follow.scope"), color = style.muted, fontSize = 13.sp)
      // Each keystroke writes into scopeState, the same state handed to PinActionCallback, so the
      // action holds the state with the latest text.
      BasicTextField(
        value = scopeState.value as String,
        onValueChange = {
          scopeState.value = it
        },
        modifier = Modifier.fillMaxWidth()
          .background(style.fieldBackground, RoundedCornerShape(10.dp))
          .padding(12.dp),
        textStyle = TextStyle(color = style.surface, fontSize = 15.sp),
        singleLine = true,
        cursorBrush = SolidColor(style.azure),
        decorationBox = { innerTextField -> innerTextField() },
      )
      // Mode 2 of PinActionCallback, rebuilt only when viewModel, pin or scopeState change.
      val onSubmit = remember(viewModel, pin, scopeState) {
        PinActionCallback(viewModel, pin, scopeState, 2)
      }
      // The button is disabled whenever visibleState is set.
      Button(
        onClick = onSubmit,
        modifier = Modifier.fillMaxWidth().heightIn(min = 46.dp),
        enabled = !visibleState.value,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(style.buttonContainer, style.buttonContent),
        content = PinDetailLambdas.followButtonContent,
      )
    }
  }
}
