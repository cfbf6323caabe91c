/*
 * The tabs and pages the screens switch between: the lobby's two tabs, the workbench's four (in
 * the order HomeTabContent draws them by ordinal) and the settings pages.
 */
package app.remote.ui

enum class LobbyTab { DEVICES, SETTINGS }

typealias DeviceTab = LobbyTab

enum class HomeTab { WATCH, APPS, DEVICE, SETTINGS }

typealias WorkbenchTab = HomeTab

enum class SettingsPage { ROOT, LANGUAGE, ABOUT, CONNECTION, ADVANCED_NETWORK, CONTROLS, BEZEL, APPEARANCE }

typealias TabItem = NavTabItem
