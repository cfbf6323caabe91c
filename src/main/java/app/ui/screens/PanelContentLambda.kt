/*
 * Renders one of several small Compose pieces, chosen by the integer kind, from two untyped slots:
 * data and owner. Each branch casts those slots to the types it needs and draws its piece: a
 * diagnosis summary, a follow-status badge, two locked-banner rows, a one-line message, a bottom
 * tab bar, a button, an unpin confirmation text, or a theme wrapper. Because the object itself is
 * a composable lambda, a caller can pass it as content to another composable. The caller must pair
 * each kind with matching data and owner types. A mismatched pair fails at the cast when invoke
 * runs.
 */
package app.ui.screens

import app.prineren.remote.core.protocol.CompanionPinSummary
import app.diag.EvaluatedLinkDiagnosis
import app.remote.ui.ButtonLabelLambdas
import app.remote.ui.ConnectionActions
import app.remote.ui.NavTabItem
import app.remote.ui.ViewModelActions
import app.ui.effects.PrineRenColors
import ren.onekb.openuu.FollowStatus
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.tr
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 一组按 kind 分派的 composable lambda（独立 SAM 对象）。
 *
 * - kind 0  ：诊断概览 Column（捕获 diag + colors）。
 * - kind 1  ：跟随状态 badge 文本（捕获 followStatus + colors）。
 * - kind 2  ：锁定横幅 Row + 可点击 Surface（捕获 onClick + colors）。
 * - kind 3  ：单行省略文本（捕获 message + colors）。
 * - kind 4  ：底部导航栏（捕获 tabs + colors）。
 * - kind 5  ：按钮，文本非空白时可用（捕获 pinText + viewModel）。
 * - kind 6  ：解绑确认文案（捕获 pendingUnpinBinding + colors）。
 * - kind 7  ：锁定横幅 Row + 调用 viewModel 的 Surface（捕获 viewModel + colors）。
 * - 其余    ：以捕获的 colorScheme 包裹 content 的 MaterialTheme。
 */
class PanelContentLambda(
    private val data: Any?,
    private val kind: Int,
    private val owner: Any?,
) : @Composable () -> Unit {

    /**
     * Secondary constructor that takes the palette first and stores it as owner. Kinds 5 and the
     * fallback expect a MutableState or a content lambda in owner, so they can only be built with
     * the primary constructor.
     */
    constructor(colors: PrineRenColors, data: Any?, kind: Int) : this(data, kind, colors)

    /**
     * Casts inside each branch only check the erased class. For kinds 2 and 4, the generic
     * parameter types are checked only when the value is used: when the callback is called or a
     * tab is read.
     */
    @Composable
    @NonRestartableComposable
    override fun invoke() {
        when (kind) {
            0 -> {
                // Kind 0 expects a diagnosis in data and the palette in owner.
                val diag = data as EvaluatedLinkDiagnosis
                val colors = owner as PrineRenColors
                Column(
                    Modifier.padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    // Builds the heading from the level label in brackets, then the title. For
                    // example, a label "WARN" and the title "Slow link" give "[WARN] Slow link".
                    Text(
                        "[${diag.overallLevel.label()}] ${diag.heroTitle}",
                        color = colors.ink,
                        fontSize = 13.5.sp,
                        fontWeight = L0.k_2.i,
                    )
                    Text(
                        text = diag.heroSummary,
                        color = colors.muted,
                        fontSize = 12.sp,
                    )
                    // Joins the two environment badges with a spaced middle dot. For example, "A"
                    // and "B" give "A  ·  B".
                    Text(
                        text = diag.localEnvBadge + "  ·  " + diag.remoteEnvBadge,
                        color = colors.azure,
                        fontSize = 11.sp,
                        fontWeight = L0.k_2.h,
                    )
                }
            }

            1 -> {
                val status = data as FollowStatus
                // The paused flag picks both the text key and the color below. Paused shows muted
                // text; running shows emerald text.
                val label = tr(
                    if (status.paused) "activity.paused" else "activity.running",
                )
                val colors = owner as PrineRenColors
                Text(
                    text = label,
                    color = if (status.paused) colors.muted else colors.emerald,
                    fontSize = 11.5.sp,
                    fontWeight = L0.k_2.h,
                    modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
                )
            }

            2 -> {
                // Kind 2 expects the click callback in data, and it is handed to the Surface
                // unchanged.
                val onClick = data as () -> Unit
                val colors = owner as PrineRenColors
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 9.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    val lockedBanner = tr("home.locked_banner")
                    // weight(1f) lets the banner text take all leftover width, so the Surface
                    // keeps its natural size at the row's end.
                    Text(
                        text = lockedBanner,
                        color = colors.amber,
                        fontSize = 11.5.sp,
                        fontWeight = L0.k_2.h,
                        lineHeight = 16.sp,
                        modifier = Modifier.weight(1f),
                    )
                    // Amber at 16% alpha for the fill and 45% for the border gives a tinted
                    // button. Its inner content comes from SurfaceContentLambda with kind 9.
                    Surface(
                        onClick = onClick,
                        shape = RoundedCornerShape(8.dp),
                        color = colors.amber.copy(alpha = 0.16f),
                        border = BorderStroke(1.dp, colors.amber.copy(alpha = 0.45f)),
                        content = ScreenContent(colors, 9),
                    )
                }
            }

            3 -> {
                val message = data as String
                val colors = owner as PrineRenColors
                // Long messages are cut to one line and end with an ellipsis instead of wrapping.
                Text(
                    text = message,
                    color = colors.muted,
                    fontSize = 13.5.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }

            4 -> {
                val tabs = data as List<NavTabItem>
                val colors = owner as PrineRenColors
                // A thin divider sits above the tab row. An empty tab list still draws the divider
                // and an empty row at least 62dp high.
                Column(Modifier.fillMaxWidth()) {
                    HorizontalDivider(thickness = 0.6.dp, color = colors.border)
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .heightIn(min = 62.dp)
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        for (tab in tabs) {
                            // Every tab gets weight 1f, so the row width is split equally. With
                            // four tabs, each gets a quarter. The whole column is the click
                            // target.
                            Column(
                                Modifier
                                    .weight(1f)
                                    .clickable(onClick = tab.onClick)
                                    .padding(vertical = 4.dp),
                                verticalArrangement = Arrangement.spacedBy(3.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                val selected = tab.selected
                                // Pill behind the icon. A 999dp corner radius is far more than
                                // half the 30dp height, so the ends are fully round. It is only
                                // filled when the tab is selected.
                                Box(
                                    Modifier
                                        .width(52.dp)
                                        .height(30.dp)
                                        .background(
                                            if (selected) colors.azureSoft else Color.Transparent,
                                            RoundedCornerShape(999.dp),
                                        ),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Icon(
                                        tab.icon,
                                        contentDescription = null,
                                        tint = if (selected) colors.azure else colors.muted,
                                        modifier = Modifier.size(20.dp),
                                    )
                                    // The dot is aligned to the pill's top-end corner and pushed
                                    // inward by the padding. It is drawn after the icon, so it
                                    // sits on top of it.
                                    if (tab.showBadgeDot) {
                                        // 右上角的提示圆点
                                        Box(
                                            Modifier
                                                .align(Alignment.TopEnd)
                                                .padding(top = 3.dp, end = 10.dp)
                                                .size(7.dp)
                                                .background(colors.rose, CircleShape),
                                        )
                                    }
                                }
                                // Selected tabs switch both the color and the font weight of the
                                // label, matching the icon tint above.
                                Text(
                                    text = tab.label,
                                    color = if (selected) colors.azure else colors.muted,
                                    fontSize = 11.sp,
                                    fontWeight = if (selected) L0.k_2.i else L0.k_2.h,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                )
                            }
                        }
                    }
                }
            }

            5 -> {
                // Kind 5 reverses the usual roles: owner holds the text state and data holds the
                // view model.
                val pinText = owner as MutableState<String>
                val viewModel = data as OpenUUViewModel
                // remember is keyed only on viewModel, so the same action object is reused across
                // recompositions. If a different state object arrives with the same view model,
                // the earlier action is kept.
                val onClick = remember(viewModel) { ConnectionActions(3, pinText as M.f0_2<*>, viewModel) }
                // Reading the state value here makes the button recompose when the text changes.
                // Empty or whitespace-only text leaves it disabled.
                Button(
                    onClick = { onClick() },
                    enabled = pinText.value.isNotBlank(),
                    content = ButtonLabelLambdas.connectLabel,
                )
            }

            6 -> {
                val pendingUnpinBinding = data as CompanionPinSummary
                val colors = owner as PrineRenColors
                // The app name is passed to tr as an argument alongside the confirmation key.
                Text(
                    text = tr(
                        "detail.unpin_confirm_msg",
                        pendingUnpinBinding.appName,
                    ),
                    color = colors.muted,
                    fontSize = 13.sp,
                )
            }

            // Kind 7 is the same locked banner as kind 2, with tighter padding, smaller text, a
            // 7dp corner and a click action built from the view model. Its Surface content uses
            // kind 24.
            7 -> {
                val colors = owner as PrineRenColors
                val viewModel = data as OpenUUViewModel
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 10.dp, vertical = 7.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    val lockedBanner = tr("home.locked_banner")
                    Text(
                        text = lockedBanner,
                        color = colors.amber,
                        fontSize = 11.sp,
                        fontWeight = L0.k_2.h,
                        modifier = Modifier.weight(1f),
                    )
                    // Keyed on viewModel, so the action is only rebuilt when a different view
                    // model is supplied.
                    val onClick = remember(viewModel) { ViewModelActions(viewModel, 14) }
                    Surface(
                        onClick = onClick,
                        shape = RoundedCornerShape(7.dp),
                        color = colors.amber.copy(alpha = 0.16f),
                        border = BorderStroke(1.dp, colors.amber.copy(alpha = 0.45f)),
                        content = ScreenContent(colors, 24),
                    )
                }
            }

            else -> {
                // Fallback for every other kind: owner must be the content lambda and data a
                // ColorScheme. The content is drawn inside a MaterialTheme using that scheme.
                val content = owner as @Composable () -> Unit
                MaterialTheme(
                    colorScheme = data as ColorScheme,
                    content = content,
                )
            }
        }
    }
}
