/*
 * Renders one page of the home screen during a tab switch. It picks the page from the tab's enum
 * position and emits Compose nodes by hand through the passed Composer. All pages share the
 * mutable states given to the constructor: the two list pages read the host name, whether control
 * is allowed and the privacy curtain for a status card, and the device page hands the same states
 * to its card content classes. Callbacks and list builders are kept in the composer's slots and
 * rebuilt only when something they capture changes. So every page's start and end calls must stay
 * balanced and in the same order on each recomposition.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)

package app.remote.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.PaddingValues
import t.u_2.a as columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materialize
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.ui.screens.ScreenContent as ColorsContent
import androidx.compose.runtime.State
import app.prineren.remote.core.protocol.RemotePinThumbnail
import ren.onekb.openuu.DeviceBookEntry
import ren.onekb.openuu.FollowStatus
import ren.onekb.openuu.PrineRenWatchRuleState
import ren.onekb.openuu.RemoteAppSummary
import app.ui.effects.PrineRenColors
import ren.onekb.openuu.ControlEvent
import ren.onekb.openuu.PrineRenCandidateWindow
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.tr

/**
 * AnimatedContent 切页渲染：按当前 tab 的序号渲染对应页面。
 */
internal class HomeTabContent(
    private val viewModel: OpenUUViewModel,

    internal val title: String,
    private val colors: PrineRenColors,

    private val confirmDialog: MutableState<Boolean>,
    private val deviceBook: State<List<DeviceBookEntry>>,
    private val pinSearchText: State<String>,
    private val pinnedWindows: List<CompanionPinSummary>,
    private val watchRules: State<Map<String, PrineRenWatchRuleState>>,
    private val allowControl: State<Boolean>,
    private val followsState: State<List<FollowStatus>?>,
    private val remoteApps: State<List<RemoteAppSummary>>,
    private val filteredFollows: List<FollowStatus>,
    private val sortedPins: List<CompanionPinSummary>,
    private val selectedTab: MutableState<WorkbenchTab>,
    private val thumbnails: State<Map<String, RemotePinThumbnail>>,
    private val hostName: State<String>,
    private val linkQuality: State<ControlEvent.LinkQuality>,
    private val privacyCurtainEnabled: State<Boolean>,
    private val hostScreenLocked: State<Boolean>,
    private val hostPrompt: MutableState<String?>,
    private val showCandidates: MutableState<Boolean>,
    private val appSearch: MutableState<String>,
    private val visibleApps: List<RemoteAppSummary>,
    private val installedExpanded: MutableState<*>,
    private val pinnedBundles: Set<String>,
    private val keepAwakeActive: State<Boolean>,
    private val privacyLockOnExit: State<Boolean>,
) : (AnimatedContentScope, HomeTab, Composer, Int) -> Unit {
    // Remembered values come back untyped, so each stored callback and list builder is cast to its
    // function type; the suppression covers those casts.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: AnimatedContentScope,
        tab: HomeTab,
        composer: Composer,
        changed: Int,
    ) {
        // The page is chosen by ordinal, so the order of HomeTab's constants decides which page
        // renders: reordering them swaps pages. Each branch opens its own group with a distinct
        // key, so switching tabs replaces the previous page's slots rather than reusing them.
        when (tab.ordinal) {
            // Pinned-window page: a full-size column holding the status card, an optional alert,
            // the pin search field and a list that fills the rest of the height.
            0 -> {
                // 钉住窗口页：状态卡 + 搜索框 + 列表
                composer.startReplaceableGroup(831895884)
                // Children stack from the top and align to the start. This policy, the composition
                // locals and the modifier are all set on the node below before any child is
                // emitted.
                val measurePolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                val compositeKeyHash = composer.compoundKeyHash
                val localMap = composer.currentCompositionLocalMap
                val modifier = composer.materialize(Modifier.fillMaxSize())
                val factory = ComposeUiNode.Constructor
                // Opens the column node. The endNode call at the end of this branch must close it,
                // after every child has been emitted.
                composer.startReusableNode()
                // On first composition a new layout node is created; on recomposition the existing
                // node is reused and only its properties are updated.
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                // The composite key hash is written to the node only when inserting, or when it
                // differs from the value remembered last time, which avoids repeating the node
                // update on every recomposition.
                if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                    composer.updateRememberedValue(compositeKeyHash)
                    composer.apply(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
                }
                Updater<ComposeUiNode>(composer).set(modifier, ComposeUiNode.SetModifier)
                // The four status values are read inside this branch, so a change to any of them
                // recomposes this page.
                val hostNameText = hostName.value
                val linkMode = linkQuality.value.linkMode
                val controlAllowed = allowControl.value
                val privacyOn = privacyCurtainEnabled.value
                composer.startReplaceableGroup(-252761722)
                // The primary callback captures confirmDialog. It is rebuilt when that state object
                // differs from the one seen last time, or on first composition, when the slot
                // still holds Composer.Empty.
                val confirmChanged = composer.changed(confirmDialog)
                var primaryAction = composer.rememberedValue()
                if (confirmChanged || primaryAction === Composer.Empty) {
                    primaryAction = StateUpdateAction(confirmDialog as M.f0_2<*>, 9)
                    composer.updateRememberedValue(primaryAction)
                }
                val onPrimary = primaryAction as () -> Unit
                composer.endReplaceableGroup()
                composer.startReplaceableGroup(-252759320)
                var secondaryAction = composer.rememberedValue()
                // This callback captures nothing from the page, so it is created once and kept for
                // as long as the slot lives.
                if (secondaryAction === Composer.Empty) {
                    secondaryAction = DefaultStateProvider(5)
                    composer.updateRememberedValue(secondaryAction)
                }
                val onSecondary = secondaryAction as () -> Unit
                composer.endReplaceableGroup()
                // The card gets false in the sixth position here and true on the host page; its
                // other inputs are the values read just above plus the two callbacks.
                deviceInfoRow(
                    hostNameText, title, linkMode, controlAllowed, privacyOn, false, colors,
                    onPrimary, onSecondary, composer as M.m_2, 100859904,
                )
                // The alert sits in its own group, so showing or hiding it does not shift the slot
                // positions of the remembered values that follow.
                composer.startReplaceableGroup(-252757473)
                val showAlert = hostScreenLocked.value
                if (showAlert) {
                    composer.startReplaceableGroup(-252754555)
                    // changedInstance compares the view model by identity; a new instance yields a
                    // new dismiss callback bound to it.
                    val viewModelChanged = composer.changedInstance(viewModel)
                    var dismissAction = composer.rememberedValue()
                    if (viewModelChanged || dismissAction === Composer.Empty) {
                        dismissAction = ViewModelActions(viewModel, 2)
                        composer.updateRememberedValue(dismissAction)
                    }
                    val onDismiss = dismissAction as () -> Unit
                    composer.endReplaceableGroup()
                    progressBar(colors, onDismiss, composer as M.m_2, 0)
                }
                composer.endReplaceableGroup()
                // The field shows pinSearchText. Edits go to one view-model callback and clearing
                // to another, and both are rebuilt only when the view model instance changes.
                val pinQuery = pinSearchText.value
                val placeholder = tr("home.search_pins", arrayOf(), composer, 6)
                composer.startReplaceableGroup(-252744666)
                val queryViewModelChanged = composer.changedInstance(viewModel)
                var queryAction = composer.rememberedValue()
                if (queryViewModelChanged || queryAction === Composer.Empty) {
                    queryAction = PairingActionHandler(viewModel, 0)
                    composer.updateRememberedValue(queryAction)
                }
                val onQueryChange = queryAction as (String) -> Unit
                composer.endReplaceableGroup()
                composer.startReplaceableGroup(-252742257)
                val clearViewModelChanged = composer.changedInstance(viewModel)
                var clearAction = composer.rememberedValue()
                if (clearViewModelChanged || clearAction === Composer.Empty) {
                    clearAction = ViewModelActions(viewModel, 3)
                    composer.updateRememberedValue(clearAction)
                }
                val onClear = clearAction as () -> Unit
                composer.endReplaceableGroup()
                settingsRow(pinQuery, placeholder, colors, onQueryChange, onClear, composer as M.m_2, 0)
                // The weight comes from the column scope, so the list takes exactly the height
                // left after the card, the alert and the search field.
                val listModifier = with(ColumnScopeInstance) { Modifier.weight(1f) }.fillMaxWidth()
                val contentPadding = PaddingValues(12.dp, 6.dp, 12.dp, 6.dp)
                val spacing = Arrangement.spacedBy(10.dp)
                composer.startReplaceableGroup(-252718791)
                // Uses the non-short-circuiting or so that every changed call runs on each pass.
                // Each call reads and updates its own slot, and skipping some would misalign the
                // slots after them. A change in any of these thirteen inputs rebuilds the list
                // builder.
                val invalid = composer.changed(deviceBook) or composer.changedInstance(viewModel) or
                    composer.changed(pinSearchText) or composer.changedInstance(pinnedWindows) or
                    composer.changed(watchRules) or composer.changed(allowControl) or
                    composer.changed(followsState) or composer.changed(colors) or
                    composer.changed(remoteApps) or composer.changedInstance(filteredFollows) or
                    composer.changedInstance(sortedPins) or composer.changed(selectedTab) or
                    composer.changed(thumbnails)
                var listContent = composer.rememberedValue()
                // The builder receives the state objects themselves, not snapshots of their
                // values.
                if (invalid || listContent === Composer.Empty) {
                    val content = WatchPinListContent(
                        pinnedWindows, filteredFollows, sortedPins, deviceBook, viewModel, pinSearchText,
                        hostPrompt, watchRules, allowControl, followsState, colors,
                        remoteApps, selectedTab, thumbnails,
                    )
                    composer.updateRememberedValue(content)
                    listContent = content
                }
                // The remembered builder becomes the LazyColumn's content lambda; a new instance
                // makes the list run its item declarations again.
                val items = listContent as LazyListScope.() -> Unit
                composer.endReplaceableGroup()
                // The list gets the weighted modifier, 12 dp horizontal and 6 dp vertical padding,
                // and 10 dp between items.
                LazyColumn(
                    listModifier, null, contentPadding, false, spacing, null, null, false, items,
                    composer, 24960, 234,
                )
                // Closes the column node opened by startReusableNode, then the page's group; they
                // must close in this order.
                composer.endNode()
                composer.endReplaceableGroup()
            }

            // Host-window page: the same column layout as the pinned page, but the search field is
            // tied to appSearch and the list shows host scan targets.
            1 -> {
                // 主机窗口页：状态卡 + 搜索框 + 窗口列表
                composer.startReplaceableGroup(843722756)
                val measurePolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                val compositeKeyHash = composer.compoundKeyHash
                val localMap = composer.currentCompositionLocalMap
                val modifier = composer.materialize(Modifier.fillMaxSize())
                val factory = ComposeUiNode.Constructor
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                    composer.updateRememberedValue(compositeKeyHash)
                    composer.apply(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
                }
                Updater<ComposeUiNode>(composer).set(modifier, ComposeUiNode.SetModifier)
                val hostNameText = hostName.value
                val linkMode = linkQuality.value.linkMode
                val controlAllowed = allowControl.value
                val privacyOn = privacyCurtainEnabled.value
                composer.startReplaceableGroup(-252377914)
                // Built the same way as the pinned page's primary callback but with a different
                // index, and it is also rebuilt only when confirmDialog changes.
                val confirmChanged = composer.changed(confirmDialog)
                var primaryAction = composer.rememberedValue()
                if (confirmChanged || primaryAction === Composer.Empty) {
                    primaryAction = StateUpdateAction(confirmDialog as M.f0_2<*>, 11)
                    composer.updateRememberedValue(primaryAction)
                }
                val onPrimary = primaryAction as () -> Unit
                composer.endReplaceableGroup()
                composer.startReplaceableGroup(-252375360)
                // This secondary callback captures showCandidates and the view model, so a change
                // to either one rebuilds it. On the pinned page the matching callback captures
                // nothing.
                val secondaryInvalid = composer.changed(showCandidates) or composer.changedInstance(viewModel)
                var secondaryAction = composer.rememberedValue()
                if (secondaryInvalid || secondaryAction === Composer.Empty) {
                    secondaryAction = ConnectionActions(0, showCandidates as M.f0_2<*>, viewModel)
                    composer.updateRememberedValue(secondaryAction)
                }
                val onSecondary = secondaryAction as () -> Unit
                composer.endReplaceableGroup()
                deviceInfoRow(
                    hostNameText, title, linkMode, controlAllowed, privacyOn, true, colors,
                    onPrimary, onSecondary, composer as M.m_2, 196608,
                )
                composer.startReplaceableGroup(-252368801)
                // The same alert as on the pinned page, with its dismiss callback kept in a nested
                // group of its own.
                if (hostScreenLocked.value) {
                    composer.startReplaceableGroup(-252365883)
                    val viewModelChanged = composer.changedInstance(viewModel)
                    var dismissAction = composer.rememberedValue()
                    if (viewModelChanged || dismissAction === Composer.Empty) {
                        dismissAction = ViewModelActions(viewModel, 0)
                        composer.updateRememberedValue(dismissAction)
                    }
                    val onDismiss = dismissAction as () -> Unit
                    composer.endReplaceableGroup()
                    progressBar(colors, onDismiss, composer as M.m_2, 0)
                }
                composer.endReplaceableGroup()
                // Unlike the pinned page, the query comes from appSearch, and the change
                // callback is bound to that state itself instead of to the view model.
                val hostQuery = appSearch.value
                val placeholder = tr("home.search_host_windows", arrayOf(), composer, 6)
                composer.startReplaceableGroup(-252355618)
                // The state is compared as an object, so the callback is rebuilt only when a
                // different state instance arrives, not each time its text changes.
                val queryStateChanged = composer.changed(appSearch)
                var queryAction = composer.rememberedValue()
                if (queryStateChanged || queryAction === Composer.Empty) {
                    queryAction = PinDismissCallback(appSearch)
                    composer.updateRememberedValue(queryAction)
                }
                val onQueryChange = queryAction as (String) -> Unit
                composer.endReplaceableGroup()
                composer.startReplaceableGroup(-252353457)
                val clearViewModelChanged = composer.changedInstance(viewModel)
                var clearAction = composer.rememberedValue()
                if (clearViewModelChanged || clearAction === Composer.Empty) {
                    // Clearing still goes through the view model, through a callback rebuilt only
                    // when the view model instance changes.
                    clearAction = ViewModelActions(viewModel, 1)
                    composer.updateRememberedValue(clearAction)
                }
                val onClear = clearAction as () -> Unit
                composer.endReplaceableGroup()
                settingsRow(hostQuery, placeholder, colors, onQueryChange, onClear, composer as M.m_2, 0)
                val listModifier = with(ColumnScopeInstance) { Modifier.weight(1f) }.fillMaxWidth()
                val contentPadding = PaddingValues(12.dp, 6.dp, 12.dp, 6.dp)
                // Host rows are 8 dp apart, 2 dp tighter than pinned rows.
                val spacing = Arrangement.spacedBy(8.dp)
                composer.startReplaceableGroup(-252332505)
                // Six inputs are checked, again with non-short-circuiting or. appSearch is one
                // of them, so replacing that state object also rebuilds the list builder.
                val invalid = composer.changedInstance(visibleApps) or composer.changed(appSearch) or
                    composer.changed(colors) or composer.changed(installedExpanded) or
                    composer.changedInstance(pinnedBundles) or composer.changedInstance(viewModel)
                var listContent = composer.rememberedValue()
                if (invalid || listContent === Composer.Empty) {
                    listContent = HostWindowListContent(visibleApps, colors, appSearch, installedExpanded as MutableState<Boolean>, pinnedBundles, viewModel)
                    composer.updateRememberedValue(listContent)
                }
                val items = listContent as LazyListScope.() -> Unit
                composer.endReplaceableGroup()
                LazyColumn(
                    listModifier, null, contentPadding, false, spacing, null, null, false, items,
                    composer, 24960, 234,
                )
                // Closes the host column node and then this page's group, mirroring the order in
                // which they were opened.
                composer.endNode()
                composer.endReplaceableGroup()
            }

            // Device page: a vertically scrollable column holding a section title, two bordered
            // cards and an accent button, with 14 dp between them.
            2 -> {
                // 设备页：可滚动的两张卡片 + 底部按钮
                composer.startReplaceableGroup(853308762)
                // The scroll state starts at offset 0 and is remembered in this group, so the
                // scroll position persists across recompositions of this page.
                val scrollModifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState(0, composer, 0, 1))
                // The padding is applied after verticalScroll, so it lands inside the scrolled
                // content: 22 dp of space stays below the button at the end of the scroll.
                val columnModifier = scrollModifier.padding(bottom = 22.dp)
                val measurePolicy = columnMeasurePolicy(Arrangement.spacedBy(14.dp), Alignment.Start, composer, 6)
                val compositeKeyHash = composer.compoundKeyHash
                val localMap = composer.currentCompositionLocalMap
                val modifier = composer.materialize(columnModifier)
                val factory = ComposeUiNode.Constructor
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                    composer.updateRememberedValue(compositeKeyHash)
                    composer.apply(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
                }
                Updater<ComposeUiNode>(composer).set(modifier, ComposeUiNode.SetModifier)
                sectionTitle(tr("wb.tab_devices", arrayOf(), composer, 6), colors, composer as M.m_2, 0)
                val cardShape = RoundedCornerShape(10.dp)
                // Both cards share the theme's border color at 1 dp and a 10 dp corner radius, and
                // are inset 22 dp on each side.
                val borderColor = colors.border
                val cardBorder = BorderStroke(1.dp, borderColor)
                val cardModifier = Modifier.fillMaxWidth().padding(horizontal = 22.dp)
                // rememberComposableLambda keeps one lambda in the slot under this key and swaps
                // in the new RemoteScreenContent on each pass. The Surface sees a stable content
                // instance while the card still receives the current colors, title and link
                // status state.
                val devicesContent = rememberComposableLambda(
                    -1357751448, true, RemoteScreenContent(colors, title, hostName as M.f0_2<*>, viewModel), composer,
                )
                Surface(
                    cardModifier, cardShape, colors.cardBackground, 0L, 0f, 0f, cardBorder, devicesContent,
                    composer, 12582918, 56,
                )
                val scanShape = RoundedCornerShape(10.dp)
                val scanBorder = BorderStroke(1.dp, borderColor)
                val scanModifier = Modifier.fillMaxWidth().padding(horizontal = 22.dp)
                // The scan card receives the same privacyCurtainEnabled object that feeds the status
                // card on the two list pages, along with the scan callback and scan flag states.
                val scanContent = rememberComposableLambda(
                    -670150063, true,
                    SettingsContent(colors, viewModel, keepAwakeActive as MutableState<Boolean>, privacyLockOnExit as MutableState<Boolean>, privacyCurtainEnabled as MutableState<Boolean>),
                    composer,
                )
                Surface(
                    scanModifier, scanShape, colors.cardBackground, 0L, 0f, 0f, scanBorder, scanContent,
                    composer, 12582918, 56,
                )
                val buttonShape = RoundedCornerShape(14.dp)
                // The button border is the accent color at 35% opacity, and heightIn keeps the
                // button at least 48 dp tall.
                val buttonBorder = BorderStroke(1.dp, colors.accent.copy(alpha = 0.35f))
                val buttonModifier = Modifier.fillMaxWidth().padding(horizontal = 22.dp).heightIn(min = 48.dp)
                composer.startReplaceableGroup(-251818042)
                // Built in the same pattern as the status cards' primary callback: it captures
                // confirmDialog and is rebuilt only when that state object changes.
                val confirmChanged = composer.changed(confirmDialog)
                var buttonAction = composer.rememberedValue()
                if (confirmChanged || buttonAction === Composer.Empty) {
                    buttonAction = StateUpdateAction(confirmDialog as M.f0_2<*>, 10)
                    composer.updateRememberedValue(buttonAction)
                }
                val onButtonClick = buttonAction as () -> Unit
                composer.endReplaceableGroup()
                val buttonContent = rememberComposableLambda(660267008, true, ColorsContent(colors, 5), composer)
                // This Surface overload takes the click callback first; the label content comes
                // from the remembered ColorsContent lambda.
                Surface(
                    onButtonClick, buttonModifier, false, buttonShape, colors.accentContainer, 0L, 0f,
                    buttonBorder, null, buttonContent, composer, 48, 740,
                )
                // Closes the scrollable column node and then the device page's group.
                composer.endNode()
                composer.endReplaceableGroup()
            }

            // The pins page hands everything to PinsScreen, passing the view model, true, and null
            // for the other three parameters.
            3 -> {
                composer.startReplaceableGroup(862435968)
                runIn(composer) { SettingsScreen(viewModel) }
                composer.endReplaceableGroup()
            }

            else -> {
                // Any ordinal past the four pages throws NoWhenBranchMatchedException after
                // opening and closing an empty group, so a new HomeTab constant needs its own
                // branch here.
                composer.startReplaceableGroup(-1081525638)
                composer.endReplaceableGroup()
                throw NoWhenBranchMatchedException()
            }
        }
    }
}
