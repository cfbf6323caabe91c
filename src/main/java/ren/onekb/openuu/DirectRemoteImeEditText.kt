/*
 * A hidden EditText that captures IME input for a remote peer by keeping four zero-width sentinels
 * in its buffer. After each change, its TextWatcher forwards composing text, commits any real
 * characters, or turns missing sentinels into backspaces, and then restores the sentinel buffer. A
 * wrapped InputConnection intercepts key events such as Tab, Enter, arrows and deletes, and hands
 * them to onKeyTapCallback or onBackspaceCallback instead of editing the text. The shared
 * internalMutation flag marks edits the class makes itself, so that resetToSentinel and forced
 * caret moves never re-enter the watcher or onSelectionChanged. Whenever no composition is active,
 * the caret is pinned to the end.
 */
package ren.onekb.openuu

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.widget.EditText

// 零宽空格哨兵：输入框始终保留四个，用来识别退格。
private const val SENTINEL = "\u200b"
/**
 * The char form is used when the watcher counts sentinels one character at a time.
 */
private const val SENTINEL_CHAR = '\u200b'
/**
 * This is the resting buffer; any deviation from exactly this string is treated as typed text, a
 * deletion or drift to be reset.
 */
private const val SENTINEL_TEXT = "\u200b\u200b\u200b\u200b"

internal class DirectRemoteImeEditText(context: Context) : EditText(context) {
    /**
     * Receives only real characters, with every sentinel already stripped out.
     */
    var onCommitCallback: ((String) -> Unit)? = null
    /**
     * Receives the current composition without sentinels, or "" once no composing span exists.
     */
    var onComposingCallback: ((String) -> Unit)? = null
    /**
     * The argument is a repeat flag: it is true for auto-repeated key events and for every call of
     * a multi-character sentinel deletion.
     */
    var onBackspaceCallback: ((Boolean) -> Unit)? = null
    /**
     * Receives a numeric key code chosen in sendKeyEvent together with the repeat flag.
     */
    var onKeyTapCallback: ((Int, Boolean) -> Unit)? = null
    var wasRequested = false
    var lastShownSeq = -1L
    /**
     * This flag is set while the class changes its own text or selection, so that the watcher and
     * onSelectionChanged ignore those changes.
     */
    private var internalMutation = false

    init {
        // 不可见的输入框，仅用于接收输入法的输入并转发给远端。
        background = null
        isCursorVisible = false
        setPadding(0, 0, 0, 0)
        textSize = 1f
        setTextColor(0x00000000)
        isFocusable = true
        isFocusableInTouchMode = true
        isSingleLine = false
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        // IME_FLAG_NO_EXTRACT_UI keeps the IME from opening a full-screen editor over this
        // invisible field.
        imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_NONE
        // The buffer is seeded before the watcher is attached, so this initial text is never
        // reported.
        resetToSentinel()

        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                if (internalMutation || s == null) return
                val composingStart = BaseInputConnection.getComposingSpanStart(s)
                val composingEnd = BaseInputConnection.getComposingSpanEnd(s)
                // While a valid composing span exists, only its text is forwarded; nothing is
                // committed or deleted until composition ends.
                if (composingStart >= 0 && composingEnd > composingStart && composingEnd <= s.length) {
                    val composingText = s.subSequence(composingStart, composingEnd)
                        .toString()
                        .replace(SENTINEL, "", ignoreCase = false)
                    onComposingCallback?.invoke(composingText)
                    return
                }
                // Reaching this line means no composition is active, so any earlier composing
                // preview is cleared.
                onComposingCallback?.invoke("")
                val text = s.toString()
                var sentinelCount = 0
                val realText = buildString {
                    text.forEach { char ->
                        if (char == SENTINEL_CHAR) {
                            sentinelCount += 1
                        } else {
                            append(char)
                        }
                    }
                }
                when {
                    // 普通文本：提交真实字符，并把输入框恢复为保留哨兵状态。
                    realText.isNotEmpty() -> {
                        // The reset runs before the callback, so the buffer already holds four
                        // sentinels when the receiver acts. If sentinels were removed in the same
                        // change, only the text is committed and no backspaces are sent.
                        resetToSentinel()
                        onCommitCallback?.invoke(realText)
                    }

                    // 删除检测：哨兵少了几个就补发几次退格（1 到 8 次）。
                    sentinelCount < 4 -> {
                        // For example, two remaining sentinels give a count of 2, so two backspace
                        // callbacks are sent and both are flagged true; three remaining give a
                        // count of 1 and a single call flagged false.
                        val count = (4 - sentinelCount).coerceIn(1, 8)
                        resetToSentinel()
                        repeat(count) { index ->
                            onBackspaceCallback?.invoke(index > 0 || count > 1)
                        }
                    }

                    // 灰区：只有哨兵但不完全符合预期，立即重设。
                    text != SENTINEL_TEXT -> resetToSentinel()
                }
            }
        }
        addTextChangedListener(watcher)
    }

    // 空闲（非 composing）时把光标移回末尾
    fun ensureCursorAtEndIfIdle() {
        val editableText = text ?: return
        val composingStart = BaseInputConnection.getComposingSpanStart(editableText)
        // 非 composing 状态下，光标保持在末尾。
        if (composingStart < 0 && selectionStart != editableText.length) {
            internalMutation = true
            try {
                setSelection(editableText.length)
            } finally {
                internalMutation = false
            }
        }
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val base = super.onCreateInputConnection(outAttrs) ?: return null
        // The flags are OR-ed onto whatever the superclass already set, so its other options are
        // kept.
        outAttrs.imeOptions = outAttrs.imeOptions or EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_NONE
        // This wraps the platform connection, and sendKeyEvent is its only override.
        return object : InputConnectionWrapper(base, true) {
            private fun isComposingNow(): Boolean {
                val editableText = text ?: return false
                val start = BaseInputConnection.getComposingSpanStart(editableText)
                val end = BaseInputConnection.getComposingSpanEnd(editableText)
                return start >= 0 && end > start
            }

            override fun sendKeyEvent(event: KeyEvent): Boolean {
                // During composition, keys go to the normal editor so the IME can edit its own
                // composing text.
                if (isComposingNow()) return super.sendKeyEvent(event)
                val repeated = event.repeatCount > 0
                when (event.keyCode) {
                    // Tab
                    KeyEvent.KEYCODE_TAB -> {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            resetToSentinel()
                            onKeyTapCallback?.invoke(48, repeated)
                        }
                        // Both down and up events are consumed, but only the down event fires the
                        // callback, so one press yields one tap.
                        return true
                    }

                    // IME 的 Backspace 不触发系统编辑，而是转成退格指令交给远端。
                    KeyEvent.KEYCODE_DEL -> {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            resetToSentinel()
                            onBackspaceCallback?.invoke(repeated)
                        }
                        return true
                    }

                    // 回车 / 小键盘回车：远端永远是 Return，不直接提交当前输入框内容。
                    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            resetToSentinel()
                            onKeyTapCallback?.invoke(36, repeated)
                        }
                        return true
                    }

                    // 左箭头
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            // Arrow, Home, End and Page keys leave the buffer untouched, whereas
                            // Tab, Enter, both deletes and Escape reset it first.
                            onKeyTapCallback?.invoke(123, repeated)
                        }
                        return true
                    }

                    // 右箭头
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            onKeyTapCallback?.invoke(124, repeated)
                        }
                        return true
                    }

                    // 上箭头
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            onKeyTapCallback?.invoke(126, repeated)
                        }
                        return true
                    }
                    // 下箭头
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            onKeyTapCallback?.invoke(125, repeated)
                        }
                        return true
                    }

                    // 向前删除
                    KeyEvent.KEYCODE_FORWARD_DEL -> {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            resetToSentinel()
                            onKeyTapCallback?.invoke(117, repeated)
                        }
                        return true
                    }

                    // Home
                    KeyEvent.KEYCODE_MOVE_HOME -> {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            onKeyTapCallback?.invoke(115, repeated)
                        }
                        return true
                    }

                    // End
                    KeyEvent.KEYCODE_MOVE_END -> {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            onKeyTapCallback?.invoke(119, repeated)
                        }
                        return true
                    }

                    // Esc
                    KeyEvent.KEYCODE_ESCAPE -> {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            resetToSentinel()
                            // Escape always reports false for repeat, whatever the value of
                            // event.repeatCount.
                            onKeyTapCallback?.invoke(53, false)
                        }
                        return true
                    }

                    // PageUp
                    KeyEvent.KEYCODE_PAGE_UP -> {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            onKeyTapCallback?.invoke(116, repeated)
                        }
                        return true
                    }

                    // PageDown
                    KeyEvent.KEYCODE_PAGE_DOWN -> {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            onKeyTapCallback?.invoke(121, repeated)
                        }
                        return true
                    }
                }
                // Keys not listed above fall through to the normal editor handling.
                return super.sendKeyEvent(event)
            }
        }
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // Selection changes made by this class's own setSelection calls are skipped, because
        // forcing the caret again would recurse.
        if (internalMutation) return
        val editableText = text ?: return
        val composingStart = BaseInputConnection.getComposingSpanStart(editableText)
        // 非 composing 状态下选区离开末尾时，立即强制归位。
        if (composingStart < 0 && (selStart != editableText.length || selEnd != editableText.length)) {
            internalMutation = true
            try {
                setSelection(editableText.length)
            } finally {
                internalMutation = false
            }
        }
    }

    /**
     * This replaces the whole buffer with four sentinels and puts the caret after them. The flag
     * keeps the watcher from treating this setText as user input.
     */
    fun resetToSentinel() {
        internalMutation = true
        try {
            setText(SENTINEL_TEXT)
            setSelection(SENTINEL_TEXT.length)
        } finally {
            internalMutation = false
        }
    }
}
