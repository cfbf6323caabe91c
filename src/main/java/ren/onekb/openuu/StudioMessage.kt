/*
 * Classifies a message as a watch request: an explicit prefix supplies a keyword, and otherwise
 * reminder phrases count unless question or negation markers appear.
 */
package ren.onekb.openuu

class StudioMessage(input: String) {
    val text = input.trim().toString()
    private val lowered = text.lowercase()
    /**
     * The prefix is matched on the lowercased text but dropped from the original, so "Watch:
     * price" gives keyword "price".
     */
    val keyword = listOf("关注：", "关注:", "watch:").firstOrNull { lowered.startsWith(it) }
        ?.let { text.drop(it.length).trim() } ?: ""
    private val asks = listOf("?", "？", "吗", "不要", "不用", "取消", "停止", "别提醒", "不提醒", "拟回复", "怎么", "如何", "don't", "do not", "stop ")
        .any { lowered.contains(it) }
    val watch = keyword.isNotEmpty() || (!asks && listOf("提醒我", "叫我", "通知我", "帮我盯", "帮我关注", "持续关注", "只提醒", "remind me", "notify me", "alert me").any { lowered.contains(it) })
}
