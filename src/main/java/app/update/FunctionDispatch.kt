/*
 * Packs many one-argument functions into one class. The caseIndex given to the constructor picks
 * the branch that invoke runs, and each branch casts its untyped input to the type it expects,
 * then returns a value or Unit. The branches serve unrelated callers: JSON builder setup, hex
 * formatting of bytes, list keys built from entity ids, animation transforms and a serial
 * descriptor built from SupplierDispatch suppliers. Instances can nest: branch 19 builds a
 * FunctionDispatch(21) to pass along.
 */
package app.update

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import app.prineren.remote.core.protocol.CompanionPinSummary
import app.prineren.remote.core.protocol.RemoteControlFrameCodec
import app.remote.ui.GroupedAlertItem
import common.SupplierDispatch
import kotlin.coroutines.CoroutineContext
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonElement
import ren.onekb.openuu.DeviceBookEntry
import ren.onekb.openuu.PrineRenCandidateWindow
import ren.onekb.openuu.PrineRenWatchTimelineItem
import ren.onekb.openuu.FollowStatus
import app.remote.ui2.PinDetail
import app.remote.ui2.ScreenState

class FunctionDispatch(
    val caseIndex: Int,
) : (Any?) -> Any? {
    /**
     * Every branch casts its input first, so the caseIndex and the argument type must match. A
     * mismatch throws ClassCastException, and the else branch also demands a JsonBuilder.
     */
    override fun invoke(input: Any?): Any? {
        return when (caseIndex) {
            0 -> {
                val builder = input as JsonBuilder
                builder.ignoreUnknownKeys = true
                Unit
            }
            1 -> {
                // %02x gives two lowercase hex digits, and Java's Formatter turns a negative byte
                // into its unsigned value. So (-1).toByte() becomes "ff" and 10 becomes "0a".
                val byte = input as Byte
                java.lang.String.format("%02x", byte)
            }
            2 -> {
                val byte = input as Byte
                java.lang.String.format("%02x", byte)
            }
            3 -> {
                // Only the cast has an effect here, and the value is discarded.
                input as Long
                Unit
            }
            4 -> {
                input as SemanticsPropertyReceiver
                Unit
            }
            5 -> {
                val value = input as Long
                value
            }
            6 -> {
                val value = input as Int
                value
            }
            7 -> {
                input as AnimatedContentTransitionScope<*>
                ContentTransform(fadeIn(tween(140)), fadeOut(tween(140)))
            }
            8 -> {
                // Keys carry a prefix for their kind, so an offline entry and an alert group that
                // share id 7 give the distinct keys "offline:7" and "alert_group:7".
                val entry = input as DeviceBookEntry
                "offline:" + entry.id
            }
            9 -> {
                val entry = input as GroupedAlertItem
                "alert_group:" + entry.id
            }
            10 -> {
                val status = input as FollowStatus
                "status:" + status.id
            }
            11 -> {
                val pin = input as CompanionPinSummary
                pin.id
            }
            12 -> {
                val pair = input as Pair<*, *>
                (pair.first as PrineRenCandidateWindow).windowId
            }
            13 -> {
                input as AnimatedContentTransitionScope<*>
                ContentTransform(fadeIn(tween(280)), fadeOut(tween(180)))
            }
            14 -> {
                val item = input as PrineRenWatchTimelineItem
                item.id
            }
            15 -> {
                val element = input as CoroutineContext.Element
                // as? returns the element itself when it is a d2.q_2, and null otherwise.
                element as? d2.q_2
            }
            16 -> {
                input as ClassSerialDescriptorBuilder
                Unit
            }
            17 -> {
                val builder = input as ClassSerialDescriptorBuilder
                // The five element names are registered in this order, paired in turn with
                // SupplierDispatch indexes 16 to 20.
                builder.element("JsonPrimitive", r2.o_2(SupplierDispatch(16)))
                builder.element("JsonNull", r2.o_2(SupplierDispatch(17)))
                builder.element("JsonLiteral", r2.o_2(SupplierDispatch(18)))
                builder.element("JsonObject", r2.o_2(SupplierDispatch(19)))
                builder.element("JsonArray", r2.o_2(SupplierDispatch(20)))
                Unit
            }
            18 -> {
                val entry = input as Map.Entry<*, *>
                val key = entry.key as String
                val value = entry.value as JsonElement
                val builder = StringBuilder()
                // s2.w_2.a writes the key first, then a colon and the value's toString follow,
                // which gives one key:value entry.
                s2.w_2.a(key, builder)
                builder.append(':').append(value).toString()
            }
            19 -> {
                input as AnimatedContentTransitionScope<*>
                // The enter transition combines the fade with m.E_2.c, both over 320 ms, and hands
                // FunctionDispatch(21) to m.E_2.c. The exit fade is shorter, at 200 ms.
                val enter = fadeIn(tween(320)) + m.E_2.c(FunctionDispatch(21) as (Int) -> Int, tween(320))
                ContentTransform(enter, fadeOut(tween(200)))
            }
            20 -> {
                val entry = input as ScreenState
                // Pin entries are keyed by the pin's id, all others by themselves.
                if (entry is PinDetail) entry.pin.id else entry
            }
            21 -> {
                val offset = input as Int
                // Integer division truncates toward zero: 90 gives 3, 29 gives 0 and -45 gives -1.
                offset / 30
            }
            22 -> {
                val pair = input as Pair<*, *>
                pair.second as CharSequence
            }
            23 -> {
                val builder = input as JsonBuilder
                // The settings of RemoteControlFrameCodec.json.
                builder.ignoreUnknownKeys = true
                builder.encodeDefaults = false
                builder.explicitNulls = false
            }
            else -> {
                // Every caseIndex outside 0 to 23, negatives included, ends here and must receive
                // a JsonBuilder.
                val builder = input as JsonBuilder
                // The settings of RemoteControlFrameCodec.helloJson.
                builder.ignoreUnknownKeys = true
                builder.encodeDefaults = true
                builder.explicitNulls = false
            }
        }
    }
}
