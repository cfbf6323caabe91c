/*
 * The languages the app offers, each with the name of its catalog under assets/i18n; SYSTEM
 * follows the device locale.
 */
package ren.onekb.openuu

enum class AppLanguage(val code: String) {
    SYSTEM("system"),
    ZH_HANS("zh-Hans"),
    EN("en"),
    ZH_HANT("zh-Hant"),
    JA("ja"),
    KO("ko"),
    DE("de"),
    ES("es"),
    FR("fr"),
    PT_BR("pt-BR"),
    RU("ru"),
    ;

    companion object {
        // A null or unknown stored code follows the system.
        fun fromPref(code: String?): AppLanguage = entries.firstOrNull { it.code == code } ?: SYSTEM
    }
}
