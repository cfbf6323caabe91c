/*
 * Loads per-language JSON string catalogs from assets once, then answers key lookups against a
 * locale code kept in Compose state, so composables that read it recompose when the language
 * changes. Until init has run, catalogs are empty and lookups return only the built-in fallback
 * text or the key itself. setLanguage and init both recompute the resolved code from the chosen
 * language. Formatted lookups build on the plain lookup and degrade to simple %s substitution when
 * formatting fails.
 */
package ren.onekb.openuu

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import org.json.JSONObject
import java.util.Locale

/**
 * App-process localization for the Kotlin UI. Catalogs are flat-key JSON files under `i18n/` in the assets
 * (`en`, `zh-Hans`, …). The effective locale follows [currentLanguage], resolved through
 * [resolveSystemLocaleCode] when it is [AppLanguage.SYSTEM].
 *
 * UI should call [t] (or [f] for formatted strings). [translateCoreMessage] is identity.
 */
object L10n {

    /** Catalog basenames. Missing key → English, then [minimalFallback] keys, then the key string. */
    private val supportedCodes = listOf(
        "en",
        "zh-Hans",
        "zh-Hant",
        "ja",
        "ko",
        "de",
        "es",
        "fr",
        "pt-BR",
        "ru",
    )

    /**
     * Keyed by catalog code; only files that parsed with at least one key are present. Written
     * only inside init's locked block and read without a lock afterwards.
     */
    private val catalogs = mutableMapOf<String, Map<String, String>>()

    /**
     * Volatile so a thread doing the unlocked first check sees the flag set by the thread that
     * finished loading (double-checked locking).
     */
    @Volatile private var initialized = false

    private val currentLanguageState = mutableStateOf(AppLanguage.SYSTEM)

    /**
     * Effective catalog code (e.g. `zh-Hans`) matching [currentLanguageState] after [init]
     * and [setLanguage]. For [AppLanguage.SYSTEM] this is resolved via [resolveSystemLocaleCode]; otherwise
     * tracks the chosen [AppLanguage].
     */
    private val resolvedLocaleCodeState = mutableStateOf(resolveSystemLocaleCode(Locale.getDefault()))

    var currentLanguage: AppLanguage
        get() = currentLanguageState.value
        /**
         * Private so language changes go through setLanguage, which keeps the resolved code in
         * step with this value.
         */
        private set(value) {
            currentLanguageState.value = value
        }

    /** Same source as translation lookups; read inside composition for locale-driven recomposition. */
    val resolvedLocaleCode: String
        get() = resolvedLocaleCodeState.value

    private val minimalFallback: Map<String, String> = mapOf(
        "app.name" to "Tally",
        "lang.system" to "Follow System",
        "mode.direct_touch" to "Direct Touch",
        "mode.trackpad" to "Trackpad",
        "fit.short" to "Fit",
        "fill.short" to "Fill",
        "quality.auto" to "Auto",
        "vm.connecting_generic" to "Connecting...",
    )

    fun init(context: Context) {
        if (!initialized) {
            synchronized(this) {
                if (!initialized) {
                    for (code in supportedCodes) {
                        val map = mutableMapOf<String, String>()
                        // A missing or unparsable file throws before any key is stored, leaving
                        // the map empty so that code is skipped and its lookups fall through to
                        // English.
                        try {
                            context.assets.open("i18n/$code.json").bufferedReader().use { br ->
                                val text = br.readText()
                                val obj = JSONObject(text)
                                for (key in obj.keys()) {
                                    // Empty strings are stored, but t treats them as missing and
                                    // keeps falling back.
                                    map[key] = obj.optString(key, "")
                                }
                            }
                        } catch (_: Throwable) {
                        }
                        if (map.isNotEmpty()) {
                            catalogs[code] = map
                        }
                    }
                    initialized = true
                }
            }
        }
        // Runs on every call, not just the first load, so a repeated init picks up a system locale
        // that has changed since.
        resolvedLocaleCodeState.value = resolveEffectiveLocaleCode(currentLanguage)
    }

    /**
     * Examples: zh_TW or zh-Hant gives zh-Hant; plain zh gives zh-Hans; pt_PT still gives pt-BR;
     * it (Italian) gives en.
     */
    fun resolveSystemLocaleCode(locale: Locale): String {
        val lang = locale.language.lowercase(Locale.US)
        val script = locale.script.lowercase(Locale.US)
        val country = locale.country.uppercase(Locale.US)
        return when (lang) {
            "zh" -> {
                val traditional = script == "hant" ||
                    country == "TW" ||
                    country == "HK" ||
                    country == "MO"
                if (traditional) "zh-Hant" else "zh-Hans"
            }
            "ja" -> "ja"
            "ko" -> "ko"
            "de" -> "de"
            "fr" -> "fr"
            "es" -> "es"
            "pt" -> "pt-BR"
            "ru" -> "ru"
            else -> "en"
        }
    }

    fun setLanguage(language: AppLanguage) {
        currentLanguage = language
        resolvedLocaleCodeState.value = resolveEffectiveLocaleCode(language)
    }

    /**
     * For an explicit choice, language.code is used directly as the catalog key; if no catalog
     * exists under it, t falls back to English.
     */
    private fun resolveEffectiveLocaleCode(language: AppLanguage): String =
        when (language) {
            AppLanguage.SYSTEM -> resolveSystemLocaleCode(Locale.getDefault())
            else -> language.code
        }

    /** Human-readable name of a language, written in that language. */
    fun displayLabel(lang: AppLanguage): String =
        when (lang) {
            AppLanguage.SYSTEM -> t("lang.system")
            AppLanguage.ZH_HANS -> "简体中文"
            AppLanguage.EN -> "English"
            AppLanguage.ZH_HANT -> "繁體中文"
            AppLanguage.JA -> "日本語"
            AppLanguage.KO -> "한국어"
            AppLanguage.DE -> "Deutsch"
            AppLanguage.ES -> "Español"
            AppLanguage.FR -> "Français"
            AppLanguage.PT_BR -> "Português (Brasil)"
            AppLanguage.RU -> "Русский"
        }

    /**
     * Lookup chain: resolved catalog, then English, then minimalFallback, then the key. For
     * example, a key absent from ja but present in en returns the English text.
     */
    fun t(key: String): String {
        val code = resolvedLocaleCode
        catalogs[code]?.get(key)?.takeIf { it.isNotEmpty() }?.let { return it }
        catalogs["en"]?.get(key)?.takeIf { it.isNotEmpty() }?.let { return it }
        return minimalFallback[key] ?: key
    }

    /**
     * Args substituted via [String.format] (e.g. `%d`, `%s`, `%.1f`). If formatting fails, each arg in turn
     * replaces the next `%s` in the pattern.
     */
    fun f(key: String, vararg args: Any?): String {
        val pattern = t(key)
        return try {
            // Numbers are formatted with the device default locale, not the app's resolved
            // language.
            String.format(Locale.getDefault(), pattern, *args)
        } catch (_: Throwable) {
            var s = pattern
            for (a in args) {
                val idx = s.indexOf("%s")
                if (idx >= 0) {
                    // A null arg becomes an empty string rather than "null".
                    val repl = a?.toString() ?: ""
                    s = s.replaceRange(idx, idx + 2, repl)
                }
            }
            s
        }
    }

    fun t(key: String, vararg args: Any?): String {
        // With no args the pattern is returned unformatted, so a literal % in the text is never
        // parsed as a format specifier.
        if (args.isEmpty()) return t(key)
        return f(key, *args)
    }

    /** Core messages are passed through unchanged. */
    fun translateCoreMessage(raw: String): String = raw
}
