package com.sydato.models

import java.util.Locale

/**
 * A text in several languages, read from JSON as an object from language code to text, e.g.
 * {"en": "Welcome", "fr": "Bienvenue"}. Region variants such as "pt-BR" count as their language.
 */
class TranslatableField : HashMap<String, String>() {

    /**
     * The text for the default locale's language; else the English text; else any text; else "".
     */
    fun getWithDefaultLocale(): String {
        val language = Locale.getDefault().language
        return get(language)
            ?: entries.firstOrNull { it.key.split('-', '_')[0].equals(language, true) }?.value
            ?: get(FALLBACK_LANGUAGE)
            ?: values.firstOrNull()
            ?: ""
    }

    companion object {
        const val FALLBACK_LANGUAGE = "en"
    }
}
