/*
 * Parses a JSON array of device probe results into records, each able to give a localized
 * connectivity label from its via value.
 */
package ren.onekb.openuu

import org.json.JSONArray
import org.json.JSONObject

/**
 * JSON 格式：[{"id":"1","online":true,"via":"lan","remote_name":"..."}, ...]
 */
data class DeviceProbeResult(
    val id: String,
    val online: Boolean,
    val via: String,        // "tailscale" | "lan" | "wan" | "offline"
    val remoteName: String,
) {
    /**
     * Any via value other than the three known ones maps to the offline text, and the online flag
     * is never consulted.
     */
    val label: String get() = when (via) {
        "tailscale" -> L10n.t("online.tailscale")
        "lan" -> L10n.t("online.lan")
        "wan" -> L10n.t("online.wan")
        else -> L10n.t("online.offline")
    }

    companion object {
        /**
         * Any parse failure, such as input that is not a JSON array, yields an empty list instead
         * of throwing.
         */
        fun parseList(json: String): List<DeviceProbeResult> = runCatching {
            val array = JSONArray(json)
            buildList {
                for (i in 0 until array.length()) {
                    // Elements that are not objects are skipped, so [1,{"id":"2"}] yields one
                    // result with online false, via "offline" and an empty remoteName.
                    array.optJSONObject(i)?.let { obj: JSONObject ->
                        add(
                            DeviceProbeResult(
                                id = obj.optString("id", ""),
                                online = obj.optBoolean("online", false),
                                via = obj.optString("via", "offline"),
                                remoteName = obj.optString("remote_name", ""),
                            )
                        )
                    }
                }
            }
        }.getOrElse { emptyList() }
    }
}
