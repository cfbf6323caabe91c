/*
 * Holds one navigation tab's label, icon, selection, badge flag and click handler; toString
 * reports it as PrineRenNavTabItem.
 */
package app.remote.ui

data class NavTabItem(
    val label: String,
    val icon: androidx.compose.ui.graphics.vector.ImageVector,
    val selected: Boolean,
    val showBadgeDot: Boolean,
    val onClick: () -> Unit
) {
    override fun toString(): String =
        "PrineRenNavTabItem(label=$label, icon=$icon, selected=$selected, showBadgeDot=$showBadgeDot, onClick=$onClick)"
}
