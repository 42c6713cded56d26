/*
 * Holds one HTTP exchange in mutable fields; two setters copy headers in from OkHttp Headers, and
 * toString prints every field on its own line.
 */
package com.soldania.module_log

import java.io.Serializable
import okhttp3.Headers

class NetLogModel :Serializable{
    var url = ""
    var reqMethod  = ""
    var reqBody  = ""
    var totalTime  = ""
    var httpReqHeader:MutableMap<String,String> = mutableMapOf()
    var httpResHeader:MutableMap<String,String> = mutableMapOf()
    var code  = 0
    var platform  =""//可以添加自己定义标示，方便查找
    var httpResult = ""

    override fun toString(): String {
        return "url: $url " +
                "\n reqMethod: $reqMethod " +
                "\n reqBody: $reqBody " +
                "\n totalTime: $totalTime " +
                "\n httpReqHeader: $httpReqHeader " +
                "\n httpResHeader: $httpResHeader " +
                "\n code: $code " +
                "\n platform: $platform " +
                "\n httpResult: $httpResult"

    }

    fun setHttpReqHeader(headers: Headers){
        // Assigning by name keeps only the last value of a repeated header, so two Set-Cookie
        // lines leave one entry, and a second call merges into the existing map.
        for (i in 0 until headers.size) {
            httpReqHeader[headers.name(i)] = headers.value(i)
        }
    }

    fun setHttpResHeader(headers: Headers){
        // As with request headers, a repeated name keeps only its last value.
        for (i in 0 until headers.size) {
            httpResHeader[headers.name(i)] = headers.value(i)
        }
    }
}
