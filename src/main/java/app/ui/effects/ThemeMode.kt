/*
 * The app's colour theme: follow the system, or always light or dark.
 */
package app.ui.effects

enum class ThemeMode { AUTO, LIGHT, DARK }
