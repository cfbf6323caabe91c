/*
 * Maps a typed character to the Mac virtual key code of the ANSI keyboard that produces it, with
 * the shift bit (1, as in the sticky modifier mask) when shift is needed. Each table is indexed by
 * key code; NUL marks codes that type no character.
 */
package ren.onekb.openuu

object MacKeyCodes {
    private const val PLAIN = "asdfhgzxcv\u0000bqweryt123465=97-80]ou[ip\nlj'k;\\,/nm.\t `"
    private const val SHIFTED = "ASDFHGZXCV\u0000BQWERYT!@#$^%+(&_*)}OU{IP\u0000LJ\"K:|<?NM>\u0000\u0000~"

    fun asciiToKeyAndShift(c: Char): Pair<Int, Int>? {
        if (c == '\u0000') return null
        PLAIN.indexOf(c).takeIf { it >= 0 }?.let { return it to 0 }
        SHIFTED.indexOf(c).takeIf { it >= 0 }?.let { return it to 1 }
        return null
    }
}
