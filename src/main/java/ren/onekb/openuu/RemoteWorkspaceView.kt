/*
 * Holds shared composable pieces for the remote workspace screen: two button bodies and a hint
 * shown while right click is armed. As private top-level vals, each lambda is created once and
 * reused, not rebuilt on every recomposition. All visible text is looked up by key through tr.
 */
package ren.onekb.openuu

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AdsClick
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Typed as a RowScope extension so it fits Material 3 button content slots, which lay their
 * children out in a row.
 */
private val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = tr("btn.cancel"))
}

/**
 * The icon is 18dp and sits 6dp before the label; its null content description leaves the text as
 * the only spoken label.
 */
private val backButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, null, Modifier.size(18.dp))
    Spacer(Modifier.width(6.dp))
    Text(text = tr("btn.back"))
}

// Hint shown while the next tap is sent as a right click.
private val rightClickArmedHint: @Composable () -> Unit = {
    Column(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Icon is stacked above the label, both centred, with 6dp between them, inside 12dp
        // horizontal and 6dp vertical padding.
        Icon(Icons.Filled.AdsClick, null, Modifier.size(14.dp), Color(0xFFF59E0B))
        Text(
            text = tr("ws.right_click_armed"),
            color = Color(0xFFFDE68A),
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
