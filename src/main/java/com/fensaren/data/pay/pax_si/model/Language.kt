/*
 * Enum carried as its code string, so ENGLISH travels as "English", through LanguageAdapter.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(LanguageAdapter::class)
public enum class Language(public val code: String) {
    HEBREW("Hebrew"),
    ENGLISH("English"),
}
