/*
 * Builds lazy content for remote apps. The list form shows either an empty placeholder or two
 * headed groups, and always ends with a bottom spacer. The grid form emits one tile per app, keyed
 * by package name.
 */
package app.remote.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.effects.PrineRenColors
import ren.onekb.openuu.OpenUUViewModel
import ren.onekb.openuu.RemoteAppSummary

/**
 * Emits the app list into a [LazyListScope]: running apps first, then
 * installed-only apps, each group under its own header.
 */
fun LazyListScope.AppListContent(
  apps: List<RemoteAppSummary>,
  palette: PrineRenColors,
  emptyState: MutableState<*>,
  installedExpanded: MutableState<Boolean>,
  installedPackages: Set<String>,
  viewModel: OpenUUViewModel,
) {
  // When there are no apps, only the placeholder and the trailing spacer are emitted.
  if (apps.isEmpty()) {
    item(key = "empty_apps") {
      AppsEmptyState(palette, emptyState)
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
        AppGroup(palette, group, installedPackages, viewModel)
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
  items(apps, key = { it.packageName }) { app ->
    AppGridTile(app, selectionState, menuState, viewModel, dialogState, pendingState)
  }
}
