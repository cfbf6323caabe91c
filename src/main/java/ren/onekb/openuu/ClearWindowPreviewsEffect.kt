/*
 * On dispose, tells the view model to clear its window previews.
 */
package ren.onekb.openuu

/** 离开页面时清理窗口预览。 */
class ClearWindowPreviewsEffect(private val viewModel: OpenUUViewModel) : M.I_2 {
    override fun dispose() { viewModel.clearWindowPreviews() }
}
