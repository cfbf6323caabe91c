/*
 * Serializable record of one question-answer exchange, tagged with pin and run.
 */
package ren.onekb.openuu

import kotlinx.serialization.Serializable

@Serializable
data class StudioTurn(
    val pin: String,
    val run: String,
    val question: String,
    val answer: String,
)
