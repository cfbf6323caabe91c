/*
 * Update state that carries a failure message; toString prints it under the label Failed.
 */
package app.update

data class UpdateFailed(val message: String) : UpdateState {

    override fun toString(): String = "Failed(message=$message)"
}
