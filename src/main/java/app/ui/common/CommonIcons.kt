/*
 * Icon of the connection-mode row.
 */
package app.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PhoneAndroid

fun getPhoneAndroidIcon() = Icons.Rounded.PhoneAndroid
