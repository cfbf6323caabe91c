/*
 * Update state that carries the current version string, with its own toString.
 */
package app.update

data class UpToDate(val currentVersion: String) : UpdateState {

    override fun toString(): String = "UpToDate(currentVersion=$currentVersion)"
}
