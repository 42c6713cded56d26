/*
 * Stand-in for the Logan SDK's LoganConfig (the SDK is not served by Maven Central): holds the
 * settings that app/log/LoganUtils passes to Logan.init. Only the builder members the app calls.
 */
package com.dianping.logan

class LoganConfig private constructor(
    val cachePath: String,
    val path: String,
    val encryptKey16: ByteArray?,
    val encryptIv16: ByteArray?,
    val day: Long,
    val maxFile: Long
) {
    class Builder {
        private var cachePath = ""
        private var path = ""
        private var encryptKey16: ByteArray? = null
        private var encryptIv16: ByteArray? = null
        private var day = 7 * 24 * 60 * 60 * 1000L
        private var maxFile = 10L

        fun setCachePath(cachePath: String) = apply { this.cachePath = cachePath }

        fun setPath(path: String) = apply { this.path = path }

        fun setEncryptKey16(key: ByteArray) = apply { encryptKey16 = key }

        fun setEncryptIV16(iv: ByteArray) = apply { encryptIv16 = iv }

        /** How long a day's file is kept, in milliseconds. */
        fun setDay(day: Long) = apply { this.day = day }

        /** Largest size of one day's file, in megabytes. */
        fun setMaxFile(maxFile: Long) = apply { this.maxFile = maxFile }

        fun build() = LoganConfig(cachePath, path, encryptKey16, encryptIv16, day, maxFile)
    }
}
