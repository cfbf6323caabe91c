/*
 * How long after a disconnect the computer waits before it restores snugged windows.
 */
package snug

enum class SnugGrace(val secs: Int) {
    IMMEDIATE(0),
    SEC_15(15),
    SEC_60(60),
    TEN_MINUTES(600),
}
