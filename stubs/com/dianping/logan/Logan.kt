/*
 * Stand-in for the Logan SDK (the SDK is not served by Maven Central): a plain local log file, one
 * file per day in the configured path, named by the day's start in epoch milliseconds (the name
 * that LoganUtils.uploadLocalLogs reads back). Lines are written as they come, unencrypted; files
 * older than the configured days are deleted at init, and a day's file stops growing at its size
 * limit. s() posts a day's file to the given url.
 */
package com.dianping.logan

import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

object Logan {
    @Volatile
    private var config: LoganConfig? = null

    private val worker = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun init(loganConfig: LoganConfig) {
        config = loganConfig
        val dir = File(loganConfig.path)
        dir.mkdirs()
        val oldest = dayStart(System.currentTimeMillis()) - loganConfig.day
        dir.listFiles()
            ?.filter { it.isFile && it.name.all { c -> c.isDigit() } && it.name.toLong() < oldest }
            ?.forEach { it.delete() }
    }

    /** Appends one entry of the given type to today's file; does nothing before init. */
    @JvmStatic
    fun w(log: String, type: Int) {
        val cfg = config ?: return
        val now = System.currentTimeMillis()
        worker.execute {
            val file = File(cfg.path, dayStart(now).toString())
            if (file.length() >= cfg.maxFile * 1024 * 1024) return@execute
            file.appendText("$now\t$type\t${log.replace('\n', ' ')}\n")
        }
    }

    /**
     * Posts the file of [date] (yyyy-MM-dd) to [url], [params] as request headers; [callback] gets
     * the HTTP status, or -1 when there is no such file or the post fails.
     */
    @JvmStatic
    fun s(url: String, date: String, params: Map<String, String>, callback: SendLogCallback?) {
        val cfg = config ?: return
        worker.execute {
            val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date)?.time?.let { dayStart(it) }
            val file = day?.let { File(cfg.path, it.toString()) }
            var status = -1
            var body: ByteArray? = null
            if (file != null && file.isFile) {
                runCatching {
                    val conn = URL(url).openConnection() as HttpURLConnection
                    conn.requestMethod = "POST"
                    conn.doOutput = true
                    params.forEach { (k, v) -> conn.setRequestProperty(k, v) }
                    conn.outputStream.use { it.write(file.readBytes()) }
                    status = conn.responseCode
                    body = runCatching { conn.inputStream.use { it.readBytes() } }.getOrNull()
                    conn.disconnect()
                }
            }
            callback?.onLogSendCompleted(status, body)
        }
    }

    private fun dayStart(millis: Long): Long = Calendar.getInstance().apply {
        time = Date(millis)
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis
}
