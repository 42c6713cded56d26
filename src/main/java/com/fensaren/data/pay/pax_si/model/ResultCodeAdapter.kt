/*
 * Converts ResultCode to and from its bare integer code in Gson JSON, and keeps a JSON null as a
 * Kotlin null.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class ResultCodeAdapter : TypeAdapter<ResultCode>() {

    override fun write(out: JsonWriter, value: ResultCode?) {
        if (value == null) {
            out.nullValue()
        } else {
            out.value(value.code)
        }
    }

    override fun read(`in`: JsonReader): ResultCode? {
        if (`in`.peek() == JsonToken.NULL) {
            `in`.nextNull()
            return null
        }

        // A number with no matching constant, such as 5, fails the whole parse with
        // IllegalArgumentException instead of yielding null.
        val codeValue = `in`.nextInt()
        return ResultCode.fromCode(codeValue)
            ?: throw IllegalArgumentException("Unknown ResultCode value: $codeValue")
    }
}
