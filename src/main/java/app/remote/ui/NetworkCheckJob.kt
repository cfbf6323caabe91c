/*
 * Checks network operations with the current settings and reports through Compose states: a
 * loading flag, then either a non-negative result or an error key.
 */
package app.remote.ui

import ren.onekb.openuu.OpenUUViewModel

class NetworkCheckJob(
  private val viewModel: OpenUUViewModel,
  private val loadingState: androidx.compose.runtime.MutableState<Boolean>,
  private val resultState: androidx.compose.runtime.MutableState<Int?>,
  private val errorState: androidx.compose.runtime.MutableState<String?>,
  private val settingsState: androidx.compose.runtime.MutableState<ren.onekb.openuu.NetworkOperationsSettings?>,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
  override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = run()

  suspend fun run() {
    // Clears the earlier result and error so only this run's outcome shows.
    loadingState.value = true
    resultState.value = null
    errorState.value = null
    val settings = settingsState.value
    val result =
      viewModel.checkNetworkOperations(settings)
    loadingState.value = false
    // -3 yields the invalid key and any other negative the failed key, while 0 or more is stored
    // as the result.
    if (result >= 0) resultState.value = result else {
      errorState.value = if (result == -3) "ops.network.invalid" else "ops.network.test_failed"
    }
  }
}
