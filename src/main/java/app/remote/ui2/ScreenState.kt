/*
 * What the main activity shows, in priority order: HomeScreen while the app can't be used yet
 * (launch intro, update check, required update), MonitorScreen while disconnected (the lobby),
 * RemoteScreen in the remote workspace, PinDetail for a selected pin and SettingsScreen otherwise
 * (the workbench).
 */
package app.remote.ui2

sealed interface ScreenState

object HomeScreen : ScreenState

object MonitorScreen : ScreenState

object RemoteScreen : ScreenState

object SettingsScreen : ScreenState
