/*
 * Serializable note record with id, name and text, encoded by kotlinx.serialization.
 */
package ren.onekb.openuu

import kotlinx.serialization.Serializable

@Serializable
data class StudioNote(val id: String, val name: String, val text: String)
