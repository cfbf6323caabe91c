/*
 * Update state that carries release info; toString prints it under the shorter label Available.
 */
package app.update

data class UpdateAvailable(val release: UpdateReleaseInfo) : UpdateState {

    override fun toString(): String = "Available(release=$release)"
}
