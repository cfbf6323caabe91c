/*
 * These are serializable modifier-key flags; any field absent from the input decodes as false.
 */
package app.prineren.remote.core.protocol

import kotlinx.serialization.Serializable

@Serializable
data class CompanionKeyModifiers(
    val cmd: Boolean = false,
    val ctrl: Boolean = false,
    val opt: Boolean = false,
    val shift: Boolean = false
)
