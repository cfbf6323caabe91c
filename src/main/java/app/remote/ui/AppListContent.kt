/*
 * Builds lazy content for remote apps. The list form shows either an empty placeholder or two
 * headed groups, and always ends with a bottom spacer. The grid form emits one tile per app, keyed
 * by package name.
 */
package app.remote.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.effects.PrineRenColors
import app.ui.effects.ThemeContent
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.RemoteAppSummary
import ren.onekb.openuu.tr

/**
 * Emits the app list into a [LazyListScope]: running apps first, then
 * installed-only apps, each group under its own header.
 */
fun LazyListScope.AppListContent(
  apps: List<RemoteAppSummary>,
  palette: PrineRenColors,
  search: MutableState<*>,
  installedExpanded: MutableState<Boolean>,
  pinnedBundles: Set<String>,
  viewModel: OpenUUViewModel,
) {
  // When there are no apps, only the placeholder and the trailing spacer are emitted.
  if (apps.isEmpty()) {
    item(key = "empty_apps") {
      AppsEmptyState(palette, search)
    }
  } else {
    // false comes first, so running apps come before installed-only ones. A group with no apps
    // gets neither a header nor an item.
    for (installedOnly in listOf(false, true)) {
      val group = apps.filter { it.isInstalledOnly == installedOnly }
      if (group.isEmpty()) continue
      val section = if (installedOnly) "installed" else "running"
      // Keys come out as "hdr:running" and "hdr:installed". The header is emitted even when its
      // group is collapsed, so it stays in the list while the group is hidden.
      item(key = "hdr:$section") {
        AppGroupHeader(installedOnly, installedExpanded, palette)
      }
      // Installed-only apps stay hidden until their header is expanded.
      if (installedOnly && !installedExpanded.value) continue
      // The whole group is a single lazy item rather than one item per app.
      item(key = "group:$section") {
        AppGroup(palette, group, pinnedBundles, viewModel)
      }
    }
  }
  // This spacer is added in both branches.
  item(key = "apps_bottom_spacer") {
    Spacer(Modifier.height(24.dp))
  }
}

/** Emits one grid cell per app into a [LazyGridScope]. */
fun LazyGridScope.AppGridContent(
  apps: List<RemoteAppSummary>,
  selectionState: MutableState<*>,
  menuState: MutableState<*>,
  viewModel: OpenUUViewModel,
  dialogState: MutableState<*>,
  pendingState: MutableState<*>,
) {
  // Lazy grids reject duplicate keys, so package names must be unique within apps.
  items(apps, key = { it.bundleId }) { app ->
    AppGridTile(app, selectionState, menuState, viewModel, dialogState, pendingState)
  }
}

/** The apps tab's list builder: [AppListContent] over the apps that match the search. */
internal class HostWindowListContent(
  private val apps: List<RemoteAppSummary>,
  private val palette: PrineRenColors,
  private val search: MutableState<String>,
  private val installedExpanded: MutableState<*>,
  private val pinnedBundles: Set<String>,
  private val viewModel: OpenUUViewModel,
) : (LazyListScope) -> Unit {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(scope: LazyListScope) =
    scope.AppListContent(apps, palette, search, installedExpanded as MutableState<Boolean>, pinnedBundles, viewModel)
}

/** No app to show: the search matched none, or the host has listed none yet. */
@Composable
private fun AppsEmptyState(palette: PrineRenColors, search: MutableState<*>) {
  val searching = (search.value as? String).orEmpty().isNotBlank()
  Text(
    tr(if (searching) "home.empty_search" else "workspace.no_apps"),
    Modifier.fillMaxWidth().padding(vertical = 32.dp),
    color = palette.muted,
    fontSize = 13.sp,
    textAlign = TextAlign.Center,
  )
}

/** The group's heading: "Running", or the "Installed" button that folds its group. */
@Composable
private fun LazyItemScope.AppGroupHeader(installedOnly: Boolean, expanded: MutableState<Boolean>, palette: PrineRenColors) {
  WorkspaceStatusItem(installedOnly, expanded, palette)(this, currentComposer, 0)
}

/** One group's apps on a card, a row each; a tap on a row opens the app. */
@Composable
private fun AppGroup(palette: PrineRenColors, apps: List<RemoteAppSummary>, pinnedBundles: Set<String>, viewModel: OpenUUViewModel) {
  SettingsContentLambda(palette, ArrayList(apps), pinnedBundles, viewModel).invoke(Unit, currentComposer, 0)
}

/** One app as a grid cell, its icon over its name; a tap opens it. */
@Suppress("UNUSED_PARAMETER")
@Composable
private fun AppGridTile(
  app: RemoteAppSummary,
  selectionState: MutableState<*>,
  menuState: MutableState<*>,
  viewModel: OpenUUViewModel,
  dialogState: MutableState<*>,
  pendingState: MutableState<*>,
) {
  Column(
    Modifier.clickable { viewModel.openHostApp(app) }.padding(8.dp),
    verticalArrangement = Arrangement.spacedBy(6.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    appAvatar(app.iconPngB64, app.name, 44f, currentComposer as M.m_2, 0)
    Text(app.name, color = ThemeContent.LocalColors.current.ink, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
  }
}
