/*
 * Adapts the main activity into a plain callback, so Compose code can hold one remembered object
 * per action instead of a fresh lambda.
 */
package app.remote.ui2

import app.prineren.remote.MainActivity

// The action index picks what runs: 0 dismisses the launch intro, 1 checks for updates, anything else quits.
class MainActivityAction(val activity: MainActivity, val action: Int) : () -> Unit {

    override fun invoke() {
        when (action) {
            0 -> this.activity.viewModel.dismissLaunchIntro()
            1 -> this.activity.viewModel.checkForUpdates()
            else -> this.activity.finishAndRemoveTask()
        }
    }

}
