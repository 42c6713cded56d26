package com.fensaren.data.pay.pax_si

import com.fensaren.data.pay.pax_si.model.CommonRequest
import com.fensaren.data.pay.pax_si.model.CommonResponse
import com.fensaren.data.pay.pax_si.model.TPEParamsDetails
import com.fensaren.data.pay.pax_si.exception.PaxExecutionException
import com.fensaren.data.pay.pax_si.exception.PaxNoTerminalException
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.InetSocketAddress
import java.net.Socket
import java.util.UUID

/**
 * Talks to an "Ady" card terminal (the SI payment application on a PAX device) on the shop's
 * network. Each call opens a TCP connection to the configured ip:port, sends one [CommonRequest]
 * as a JSON line and reads the terminal's [CommonResponse] line; terminalId identifies this
 * kiosk to the terminal.
 */
class AdyPaxSiPayManager {
    private var ip: String? = null
    private var port: String? = null
    private var terminalId: String? = null

    fun configure(ip: String?, port: String?, terminalId: String?) {
        this.ip = ip
        this.port = port
        this.terminalId = terminalId
    }

    /** True when the terminal answers with its parameters. */
    suspend fun connect(): Result<Boolean> = queryTpeParams().map { true }

    suspend fun queryTpeParams(): Result<TPEParamsDetails> =
        call("getTPEParams", null, object : TypeToken<CommonResponse<TPEParamsDetails>>() {})

    private suspend fun <T> call(method: String, details: Any?, type: TypeToken<CommonResponse<T>>): Result<T> =
        withContext(Dispatchers.IO) {
            val host = ip
            val portNumber = port?.toIntOrNull()
            if (host.isNullOrBlank() || portNumber == null) {
                return@withContext Result.failure(PaxNoTerminalException("2", "No terminal address is set"))
            }
            runCatching {
                val gson = Gson()
                val request = CommonRequest(UUID.randomUUID().toString(), method, details)
                Socket().use { socket ->
                    socket.connect(InetSocketAddress(host, portNumber), TIMEOUT_MS)
                    socket.soTimeout = TIMEOUT_MS
                    socket.getOutputStream().write((gson.toJson(request) + "\n").toByteArray())
                    val line = socket.getInputStream().bufferedReader().readLine()
                        ?: throw PaxExecutionException("1", "The terminal closed the connection")
                    val response: CommonResponse<T> = gson.fromJson(line, type.type)
                    val result = response.details
                    if (!response.result || response.id != request.id || result == null) {
                        throw PaxExecutionException("1", "$method failed")
                    }
                    result
                }
            }
        }

    private companion object {
        const val TIMEOUT_MS = 30_000
    }
}
