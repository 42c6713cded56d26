/*
 * Drives a PAX payment terminal through the POSLinkSemi library. It picks a connection, either the
 * in-device AIDL link or TCP to an IP and port, and initialises the link. It runs credit sales,
 * and on a retried payment it looks up the earlier transaction in the terminal's local report by
 * its ECR reference number instead of sending a new sale. The current connection lives in
 * communicationSetting; connectTerminal, useAidlSetting or useTcpSetting must set it before
 * initPosLink, pay, doCreditSale or resetTerminal can get a terminal. Each of those operations
 * fetches a Terminal into the shared terminal field, issues its request and then calls
 * releaseTerminal, so the field is normally null between calls. Outcomes come back as Kotlin
 * Result values carrying Pax exceptions, failures are also sent to ErrorReporter, and the
 * serialNumber filled by initPosLink is copied into each PaxSiPayResponseModel.
 */
package app.payment.pax

import android.content.Context

import app.log.ErrorReporter
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.pay.pax_si.exception.PaxAbortedException
import com.fensaren.data.pay.pax_si.exception.PaxExecutionException
import com.fensaren.data.pay.pax_si.exception.PaxGetTerminalInstanceException
import com.fensaren.data.pay.pax_si.exception.PaxInitException
import com.fensaren.data.pay.pax_si.exception.PaxInsufficientFundUserDeclineException
import com.fensaren.data.pay.pax_si.exception.PaxNoTerminalException
import com.fensaren.data.pay.pax_si.exception.PaxOtherException
import com.fensaren.data.pay.pax_si.exception.PaxReportEcrNotFoundException
import com.fensaren.data.pay.pax_si.exception.PaxReportException
import com.fensaren.data.pay.pax_si.exception.PaxResetException
import com.fensaren.data.pay.pax_si.exception.PaxRuntimeException
import com.fensaren.data.pay.pax_si.exception.PaxTimeOutException
import com.fensaren.data.pay.pax_si.model.POSLinkManage
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.pay.pax_si.model.PaxInitResponse
import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_data.R
import com.fensaren.project_common.cache.PreferenceStore
import com.pax.poscomm.utils.CommLog
import com.pax.poscore.LogSetting
import com.pax.poscore.commsetting.AidlSetting
import com.pax.poscore.commsetting.CommunicationSetting
import com.pax.poscore.commsetting.NetSetting
import com.pax.poscore.commsetting.TcpSetting
import com.pax.poslinkadmin.ExecutionResult
import com.pax.poslinkadmin.constant.EdcType
import com.pax.poslinkadmin.constant.TransactionType
import com.pax.poslinkadmin.manage.InitResponse
import com.pax.poslinkadmin.manage.ResetScreenResponse
import com.pax.poslinkadmin.util.AmountRequest
import com.pax.poslinksemiintegration.POSLinkSemi
import com.pax.poslinksemiintegration.Terminal
import com.pax.poslinksemiintegration.report.LocalDetailReportRequest
import com.pax.poslinksemiintegration.report.LocalDetailReportResponse
import com.pax.poslinksemiintegration.transaction.DoCreditRequest
import com.pax.poslinksemiintegration.transaction.DoCreditResponse
import com.pax.poslinksemiintegration.util.AccountRequest
import com.pax.poslinksemiintegration.util.AvsRequest
import com.pax.poslinksemiintegration.util.TraceRequest
import com.pax.poslinksemiintegration.util.TransactionBehaviorRequest

import app.common.AppConfig
import app.json.EnumTypeAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import java.net.HttpURLConnection
import java.net.URL

import javax.xml.parsers.DocumentBuilderFactory

/**
 * State is kept in three vars; only communicationSetting limits writes to this class, which
 * changes it through useAidlSetting and useTcpSetting.
 */
class PaxTerminalManager {
    /**
     * Handle returned by POSLinkSemi.getTerminal for the request in progress; releaseTerminal sets
     * it back to null once removal succeeds. pay, doCreditSale and initPosLink set it to null when
     * getTerminal throws, and they treat null as "no terminal reachable".
     */
    var terminal: Terminal? = null
    /**
     * Connection passed to every getTerminal call in this class; when a new setting differs from
     * this one, the setters release any held terminal before replacing it.
     */
    var communicationSetting: CommunicationSetting? = null
        private set
    /**
     * Serial number taken from a successful init response in initPosLink; it stays null until
     * then, and the response mappers write an empty string in its place.
     */
    var serialNumber: String? = null

    /**
     * Entry point for a card payment. A fresh payment goes straight to doCreditSale. A retried
     * payment (model.isRetryPay) sends no new sale: it resets the terminal screen and asks the
     * terminal's local detail report for the transaction carrying model.requestEcrReferenceNumber,
     * returning that record when the report answers with "000000".
     */
    suspend fun pay(
        transactionType: String,
        model: PaxEcrPayingModel
    ): Result<PaxSiPayResponseModel> {
        // resetTerminal runs first and its Result is not inspected, so the report lookup goes
        // ahead whether or not the screen reset worked; resetTerminal also releases the terminal
        // it used.
        if (model.isRetryPay) {
            //重试
            resetTerminal(Utils.getApp())
            // The terminal calls below run on Dispatchers.IO, off the caller's thread.
            return withContext(Dispatchers.IO) {
                try {
                    // A retry may carry the device address. When both IP and port are non-empty,
                    // the connection switches to TCP before the terminal is fetched; otherwise the
                    // current communicationSetting is used unchanged.
                    if(model.deviceIp.isNotEmpty() && model.devicePort.isNotEmpty()) {
                        this@PaxTerminalManager.useTcpSetting(model.deviceIp, model.devicePort)
                    }
                    // A throw from getTerminal is swallowed and turned into a null terminal, which
                    // leads to the PaxGetTerminalInstanceException branch below.
                    terminal =
                        POSLinkSemi.getInstance().getTerminal(Utils.getApp(), this@PaxTerminalManager.communicationSetting)
                } catch (th: Throwable) {
                    terminal = null
                }
                return@withContext if (terminal != null) {
                    // The report is filtered by EDC type CREDIT, by the same transaction type the
                    // sale used and by the ECR reference number of this payment.
                    val request = LocalDetailReportRequest()
                    request.setEdcType(EdcType.CREDIT)
                    // TransactionType.getValueByIndex maps the caller's transactionType string to
                    // the library value; doCreditSale uses the same mapping.
                    val valueByIndex = TransactionType.getValueByIndex(transactionType)
                    request.setTransactionType(valueByIndex)
                    request.setEcrReferenceNumber(model.requestEcrReferenceNumber)
                    // An exception from localDetailReport is reported with the amounts and a stack
                    // trace and becomes a null result. That result ends in PaxReportException "1"
                    // with a null message.
                    val resultTemp: ExecutionResult<LocalDetailReportResponse>? = try {
                        terminal?.report?.localDetailReport(request)
                    } catch (e: Throwable) {
                        ErrorReporter.report(
                            "PAX", mapOf(
                                "localDetailReport catch exception 1, cause:" to "${e.cause}",
                                "message" to e.message,
                                "amount" to model.requestTransactionAmount,
                                "tipsAmount" to model.requestTipAmount,
                                "callStack" to ErrorReporter.stackTrace()
                            ),
                            upload = true
                        )
                        null
                    }
                    // The terminal is released before the response is read, because the response
                    // is already held in resultTemp; this frees the terminal on the success,
                    // failure and exception paths alike.
                    releaseTerminal()
                    // Only a successful execution with a response body is parsed; an unsuccessful
                    // or null result yields PaxReportException code "1" with the library's
                    // message.
                    return@withContext if (resultTemp?.isSuccessful == true && resultTemp.response() != null) {
                        try {
                            // The raw response is converted into LocalDetailReportResponse and
                            // cast. A failure in the conversion, the cast or toReportResponseModel
                            // lands in the catch below as PaxReportException code "1".
                            val localDetailReportResponse = EnumTypeAdapter.convert(
                                resultTemp.response(),
                                LocalDetailReportResponse::class.java
                            ) as LocalDetailReportResponse
                            // Any code other than "000000", including null, becomes
                            // PaxReportEcrNotFoundException carrying the terminal's code and
                            // message.
                            if (localDetailReportResponse.responseCode() == "000000") {
                                //Success
                                Result.success(toReportResponseModel(localDetailReportResponse))
                            } else {
                                Result.failure(
                                    PaxReportEcrNotFoundException(
                                        localDetailReportResponse.responseCode(),
                                        localDetailReportResponse.responseMessage()
                                    )
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ErrorReporter.report(
                                "PAX", mapOf(
                                    "localDetailReport catch exception 2, cause:" to "${e.cause}",
                                    "message" to e.message,
                                    "amount" to model.requestTransactionAmount,
                                    "tipsAmount" to model.requestTipAmount
                                ),
                                upload = true
                            )
                            Result.failure(PaxReportException("1", e.message))
                        }
                    } else {
                        Result.failure(PaxReportException("1", resultTemp?.message()))
                    }
                } else {
                    // The "(ip)" suffix for the user-facing message is built only when the current
                    // setting is a NetSetting; with any other setting the string placeholder gets
                    // an empty string.
                    var t = ""
                    if (communicationSetting is NetSetting) {
                        t = "(${(communicationSetting as NetSetting).getIp()})"
                    }
                    Result.failure(
                        PaxGetTerminalInstanceException(
                            "4",
                            StringUtils.getString(
                                R.string.payment_terminal_get_terminal_instance_failed,
                                t
                            )
                        )
                    )
                }
            }
        } else {
            // Fresh payment: amounts are passed in their toString() form, and a tip of zero or
            // less is sent as an empty string, which makes doCreditSale leave the tip unset. For
            // example, a tip of 150 is sent as "150" and a tip of 0 as "".
            return doCreditSale(
                transactionType,
                model.requestEcrReferenceNumber,
                model.requestTransactionAmount.toString(),
                if (model.requestTipAmount > 0) model.requestTipAmount.toString() else  "",
                model.cardNumber,
                model.expDate,
                model.cvv,
                model.zipCode,
                model.address
            )
        }
    }

    /**
     * Sends one DoCredit request and maps the terminal's answer to a Result. Card data is attached
     * as account and AVS information only when every required part is present. Response codes
     * "000000", "000001" and "000002" count as success; other codes and execution failures each
     * become a specific Pax exception and are reported with the amounts.
     */
    suspend fun doCreditSale(
        transactionType: String,
        ecrReferenceNumber: String,
        amount: String,
        tipAmount: String,
        cardNumber: String,
        expDate: String,
        cvv: String,
        zipCode: String,
        address: String,
    ): Result<PaxSiPayResponseModel> {
        return withContext(Dispatchers.IO) {
            try {
                // As in pay, a throw from getTerminal becomes a null terminal and ends in the
                // PaxGetTerminalInstanceException result at the end of this method.
                terminal =
                    POSLinkSemi.getInstance().getTerminal(Utils.getApp(), this@PaxTerminalManager.communicationSetting)
            } catch (th: Throwable) {
                terminal = null
            }
            return@withContext if (terminal != null) {
                val doCreditRequest = DoCreditRequest()

                val amountRequest = AmountRequest()
                amountRequest.setTransactionAmount(amount)
                // An empty tipAmount leaves the tip field unset instead of sending an empty value;
                // pay passes "" for a zero tip.
                if (tipAmount.isNotEmpty()) {
                    amountRequest.setTipAmount(tipAmount)
                }
                doCreditRequest.setAmountInformation(amountRequest)

                // Same transactionType-to-library mapping as pay's report lookup.
                val valueByIndex = TransactionType.getValueByIndex(transactionType)
                doCreditRequest.setTransactionType(valueByIndex)

                val traceInformation = TraceRequest()
                traceInformation.setEcrReferenceNumber(ecrReferenceNumber)
                doCreditRequest.setTraceInformation(traceInformation)

                // Every sale from this method carries force-duplicate "1"; retried payments go
                // through pay's report lookup and do not reach this method.
                val transactionBehavior = TransactionBehaviorRequest()
                transactionBehavior.setForceDuplicate("1")
                doCreditRequest.setTransactionBehavior(transactionBehavior)

                // Card data is attached only when card number, expiry, CVV and ZIP are all
                // non-empty; the address may be empty. If any of the four is empty, no account or
                // AVS information is set, except in the dev-build test case below.
                if (cardNumber == "" || expDate == "" || cvv == "" || zipCode == "") {

                    // Dev builds only: when the IS_PAX_CARD_PAY_TEST_ON preference is on (it
                    // defaults to false), a fixed test account and fixed AVS data are attached in
                    // place of the missing card data.
                    if (AppConfig.isDevBuild) {
                        val isTestOn = PreferenceStore.getBoolean(
                            Utils.getApp(),
                            PreferenceKeys.IS_PAX_CARD_PAY_TEST_ON,
                            false
                        )
                        if (isTestOn) {
                            val account = AccountRequest().apply {
                                setAccount("4000000000000002")
                                setCardExpireDate("1229")
                                setCvvCode("123")
                            }
                            doCreditRequest.setAccountInformation(account)

                            val avs = AvsRequest().apply {
                                setZipCode("12345")
                                setAddress("123 N CENTRAL")
                            }
                            doCreditRequest.setAvsInformation(avs)
                        }
                    }
                } else {
                    // The caller's values go into the request unchanged; no format checks on the
                    // expiry or the CVV are made here.
                    val account = AccountRequest().apply {
                        setAccount(cardNumber)
                        setCardExpireDate(expDate)
                        setCvvCode(cvv)
                    }
                    doCreditRequest.setAccountInformation(account)

                    val avs = AvsRequest().apply {
                        setZipCode(zipCode)
                        setAddress(address)
                    }
                    doCreditRequest.setAvsInformation(avs)
                }
                // A throw from doCredit is reported and becomes null. Because a null result has no
                // message, it skips the TIME OUT check and ends in PaxExecutionException with a
                // null message.
                val resultTemp: ExecutionResult<DoCreditResponse>? = try {
                    terminal?.transaction?.doCredit(doCreditRequest)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    ErrorReporter.report(
                        "PAX", mapOf(
                            "doCreditRequestForTransaction exception 1, cause:" to "${e.cause}",
                            "message" to e.message,
                            "amount" to amount,
                            "tipsAmount" to tipAmount
                        ),
                        upload = true
                    )
                    null
                }
                // The terminal is released before the response is inspected, on every path that
                // got one, including a throw from doCredit.
                releaseTerminal()
                return@withContext if (resultTemp?.isSuccessful == true && resultTemp.response() != null) {
                    try {
                        // A failure in the conversion or the cast, and the toInt below on a
                        // non-numeric code, are caught and returned as PaxRuntimeException code
                        // "1".
                        val doCreditResponse = EnumTypeAdapter.convert(
                            resultTemp.response(),
                            DoCreditResponse::class.java
                        ) as DoCreditResponse
                        // Each of the three success codes is mapped by toCreditResponseModel, and
                        // the model's responseCode records which one was returned.
                        if (doCreditResponse.responseCode() == "000000" || doCreditResponse.responseCode() == "000001" || doCreditResponse.responseCode() == "000002") {
                            Result.success(toCreditResponseModel(doCreditResponse))
                        } else if (doCreditResponse.responseCode() == "100040") {
                            ErrorReporter.report(
                                "PAX", mapOf(
                                    "func" to "doCreditRequestForTransaction",
                                    "error" to "doCreditRequestForTransaction 2, cause: INSUFFICIENT_FUND_USER_DECLINE",
                                    "code" to doCreditResponse.responseCode(),
                                    "message" to doCreditResponse.responseMessage(),
                                    "cardNo" to doCreditResponse.accountInformation()?.account(),
                                    "amount" to amount,
                                    "tipsAmount" to tipAmount
                                ),
                                upload = true
                            )
                            Result.failure(
                                PaxInsufficientFundUserDeclineException(
                                    doCreditResponse.responseCode(),
                                    doCreditResponse.responseMessage()
                                )
                            )
                        } else if (null != doCreditResponse.responseCode() && doCreditResponse.responseCode()
                                .toInt() == 100002
                        ) {
                            ErrorReporter.report(
                                "PAX", mapOf(
                                    "func" to "doCreditRequestForTransaction",
                                    "error" to "doCreditRequestForTransaction 3, cause: response_code_aborted",
                                    "code" to doCreditResponse.responseCode(),
                                    "message" to doCreditResponse.responseMessage(),
                                    "cardNo" to doCreditResponse.accountInformation()?.account(),
                                    "amount" to amount,
                                    "tipsAmount" to tipAmount
                                ),
                                upload = true
                            )
                            Result.failure(
                                PaxAbortedException(
                                    doCreditResponse.responseCode(),
                                    doCreditResponse.responseMessage()
                                )
                            )
                        } else if (doCreditResponse.responseCode() == "100001") {
                            ErrorReporter.report(
                                "PAX", mapOf(
                                    "func" to "doCreditRequestForTransaction",
                                    "error" to "doCreditRequestForTransaction 4, cause: TIMEOUT",
                                    "code" to doCreditResponse.responseCode(),
                                    "message" to doCreditResponse.responseMessage(),
                                    "cardNo" to doCreditResponse.accountInformation()?.account(),
                                    "amount" to amount,
                                    "tipsAmount" to tipAmount
                                ),
                                upload = true
                            )
                            Result.failure(
                                PaxTimeOutException(
                                    doCreditResponse.responseCode(),
                                    doCreditResponse.responseMessage()
                                )
                            )
                        } else {
                            // Any response code not matched above is reported and returned as
                            // PaxOtherException with the terminal's code and message.
                            ErrorReporter.report(
                                "PAX", mapOf(
                                    "func" to "doCreditRequestForTransaction",
                                    "error" to "doCreditRequestForTransaction 5, cause: other",
                                    "code" to doCreditResponse.responseCode(),
                                    "message" to doCreditResponse.responseMessage(),
                                    "cardNo" to doCreditResponse.accountInformation()?.account(),
                                    "amount" to amount,
                                    "tipsAmount" to tipAmount
                                ),
                                upload = true
                            )
                            Result.failure(
                                PaxOtherException(
                                    doCreditResponse.responseCode(),
                                    doCreditResponse.responseMessage()
                                )
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ErrorReporter.report(
                            "PAX",
                            mapOf(
                                "func" to "doCreditRequestForTransaction",
                                "cause" to "doCredit SALE catch exception 6, cause: " + e.cause,
                                "message" to e.message,
                                "amount" to amount,
                                "tipsAmount" to tipAmount
                            ),
                            upload = true
                        )
                        Result.failure(PaxRuntimeException("1", e.message))
                    }
                } else if (resultTemp?.message() == "TIME OUT") {
                    ErrorReporter.report(
                        "PAX",
                        mapOf(
                            "func" to "doCreditRequestForTransaction",
                            "cause" to "doCredit SALE catch exception 7",
                            "message" to resultTemp.message(),
                            "amount" to amount,
                            "tipsAmount" to tipAmount
                        ),
                        upload = true
                    )
                    Result.failure(PaxTimeOutException("1", resultTemp.message()))
                } else {
                    // This branch covers an unsuccessful execution, a successful one without a
                    // response body, and a null result from a thrown doCredit; the empty-string
                    // default for the message applies only to the report.
                    ErrorReporter.report(
                        "PAX",
                        mapOf(
                            "func" to "doCreditRequestForTransaction",
                            "cause" to "doCredit SALE catch exception 8",
                            "message" to (resultTemp?.message() ?: ""),
                            "amount" to amount,
                            "tipsAmount" to tipAmount
                        ),
                        upload = true
                    )
                    Result.failure(PaxExecutionException("1", resultTemp?.message()))
                }
            } else {
                // Same "(ip)" suffix that pay builds for its instance failure.
                var t = ""
                if (communicationSetting is NetSetting) {
                    t = "(${(communicationSetting as NetSetting).getIp()})"
                }
                Result.failure(
                    PaxGetTerminalInstanceException(
                        "4",
                        StringUtils.getString(
                            R.string.payment_terminal_get_terminal_instance_failed,
                            t
                        )
                    )
                )
            }
        }
    }

    /**
     * Looks up a terminal's local IP and port from a remote web service by serial number, using a
     * blocking HTTP GET with 5-second connect and read timeouts, so it has to run off the Android
     * main thread; initPosLink calls it inside its IO context. It returns null on a non-200
     * status, on an XML answer lacking an IPaddress or Port element, or on any exception, printing
     * a message to stdout in each case.
     */
    fun queryDeviceAddress(serialNumber: String): DeviceAddress? {
        return try {
            val url =
                URL("https://poslink.com/process2.asmx/GetDeviceLocalIP?TerminalId=&Token=&SerialNo=$serialNumber")
            val conn = url.openConnection() as HttpURLConnection

            conn.requestMethod = "GET"
            conn.connectTimeout = 5000
            conn.readTimeout = 5000

            conn.connect()

            if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                conn.disconnect()
                println("请求失败，响应码: ${conn.responseCode}")
                return null
            }

            // use closes the stream after parsing. Because use is inline, the returns inside the
            // lambda return from queryDeviceAddress itself.
            conn.inputStream.use { stream ->
                val factory = DocumentBuilderFactory.newInstance()
                val builder = factory.newDocumentBuilder()
                val doc = builder.parse(stream)
                // Only the first element with each tag is read, and its text is trimmed; for
                // example, Port text " 8080 " gives "8080". Empty text still produces a
                // DeviceAddress, which initPosLink's isNullOrEmpty checks then reject.
                val ip = doc.getElementsByTagName("IPaddress").item(0)
                val port = doc.getElementsByTagName("Port").item(0)

                if (ip != null && port != null) {
                    val ipAddress = ip.textContent.trim()
                    val portNumber = port.textContent.trim()

                    conn.disconnect()
                    return DeviceAddress(ipAddress, portNumber)
                } else {
                    conn.disconnect()
                    println("XML 中缺少 IPaddress 或 Port 标签")
                    return null
                }
            }

        } catch (e: Exception) {
            // Network errors, timeouts and XML parse errors all end here as null.
            println("请求或解析失败: ${e.message}")
            null
        }
    }

    /**
     * Maps a DoCredit response into the app model. The stored amount is the approved amount minus
     * the tip: approved "1150" with tip "150" gives requestTransactionAmount 1000 and
     * requestTipAmount 150. Both strings must parse as Long; a null or non-numeric value throws,
     * and doCreditSale catches that as PaxRuntimeException.
     */
    fun toCreditResponseModel(result: DoCreditResponse): PaxSiPayResponseModel {
        val accountInformation = result.accountInformation()
        val amountInformation = result.amountInformation()
        val hostInformation = result.hostInformation()
        val traceInformation = result.traceInformation()

        val amount = amountInformation.approvedAmount().toLong() - amountInformation.tipAmount().toLong()
        val tips = amountInformation.tipAmount().toLong()
        // cardType and entryMode are stored by enum name, so a null from either throws here. The
        // response's edcType goes into the model's edcType field through toString.
        val cardType = accountInformation.cardType().name
        val cardNo = accountInformation.account()
        val guUid = traceInformation.globalUid()
        val hostReferenceNumber = hostInformation.hostReferenceNumber()
        val systemTraceRecord = traceInformation.sn()
        val authId = hostInformation.authorizationCode()
        val batchNo = result.edcType().toString()
        val payType = accountInformation.entryMode().name
        val timestamp = traceInformation.timeStamp()
        val referenceNumber = traceInformation.ecrReferenceNumber()

        // deviceSn comes from this manager's serialNumber, not from the response, so it is empty
        // until initPosLink has succeeded.
        return PaxSiPayResponseModel(
            requestTransactionAmount = amount,
            requestTipAmount = tips,
            cardType = cardType,
            cardNo = cardNo,
            globalUid = guUid,
            hostReferenceNumber = hostReferenceNumber,
            deviceSn = serialNumber ?: "",
            authCode = authId,
            edcType = batchNo,
            entryMethod = payType,
            transactionTime = timestamp,
            responseCode = result.responseCode(),
            ecrReferenceNumber = referenceNumber
        )
    }

    /**
     * Same mapping for a local detail report entry, used by pay's retry path. responseCode is not
     * passed, so the model's constructor default applies for that field.
     */
    fun toReportResponseModel(result: LocalDetailReportResponse): PaxSiPayResponseModel {
        val accountInformation = result.accountInformation()
        val amountInformation = result.amountInformation()
        val hostInformation = result.hostInformation()
        val traceInformation = result.traceInformation()
        // A parse failure in these amounts propagates to pay, which returns it as
        // PaxReportException code "1".
        val amount = amountInformation.approvedAmount().toLong() - amountInformation.tipAmount().toLong()
        val tips = amountInformation.tipAmount().toLong()
        val cardType = accountInformation.cardType().name
        val cardNo = accountInformation.account()
        val guUid = traceInformation.globalUid()
        val hostReferenceNumber = hostInformation.hostReferenceNumber()
        val systemTraceRecord = traceInformation.sn()
        val authId = hostInformation.authorizationCode()
        val batchNo = result.edcType().toString()
        val payType = accountInformation.entryMode().name
        val timestamp = traceInformation.timeStamp()
        val referenceNumber = traceInformation.ecrReferenceNumber()

        return PaxSiPayResponseModel(
            requestTransactionAmount = amount,
            requestTipAmount = tips,
            cardType = cardType,
            cardNo = cardNo,
            globalUid = guUid,
            hostReferenceNumber = hostReferenceNumber,
            deviceSn = serialNumber ?: "",
            authCode = authId,
            edcType = batchNo,
            entryMethod = payType,
            transactionTime = timestamp,
            ecrReferenceNumber = referenceNumber
        )
    }

    /**
     * Turns on POSLinkSemi file logging at DEBUG level, with file name POSLog under logFilePath
     * and setDays(30). A failure shows a toast and is reported but is not rethrown, so
     * connectTerminal still goes on to choose a connection.
     */
    fun initLogSetting(logFilePath: String) {
        val logSetting: LogSetting =
            LogSetting()
        logSetting.setEnable(true)
        logSetting.setLevel(LogSetting.LogLevel.DEBUG)
        logSetting.setDays(30)
        logSetting.setFileName("POSLog")
        logSetting.setFilePath(logFilePath)
        try {
            POSLinkSemi.getInstance().setLogSetting(logSetting)
        } catch (th: Throwable) {
            ToastUtils.showLong(R.string.payment_terminal_get_instance_failed)
            ErrorReporter.report(
                "PAX", mapOf(
                    "init logSetting failed，cause:" to "${th.cause}",
                    "message" to th.message
                ),
                upload = true
            )
        }
    }

    fun connectTerminal(ip: String?, port: String?) {
        // Falls back to an empty path when external cache storage is unavailable.
        val logFilePath: String = Utils.getApp().externalCacheDir?.path ?: ""
        initLogSetting(logFilePath)
        // A blank or missing IP or port selects the in-device AIDL link, and TCP is used only when
        // both are present; for example, ("", "10009") gives AIDL.
        if (ip.isNullOrBlank() || port.isNullOrBlank()) {
            useAidlSetting()
        } else {
            useTcpSetting(ip, port)
        }
    }

    /**
     * Establishes the terminal link and runs the library's init. Without a communicationSetting no
     * terminal is fetched; otherwise getTerminal is tried once and then up to five more times, one
     * second apart. On success it records serialNumber and returns the device details. When no
     * terminal is reached or init fails, and sn, shopId and shopRepository are all given, it asks
     * queryDeviceAddress for the address, switches to TCP and calls itself once more without those
     * arguments.
     */
    suspend fun initPosLink(
        context: Context,
        sn: String? = null,
        shopId: String? = null,
        shopRepository: ShopRepository? = null
    ): Result<PaxInitResponse> {
        return withContext(Dispatchers.IO) {
            // A missing setting is reported and then handled by the no-terminal branch at the end,
            // where the address lookup may still supply a TCP setting.
            if (this@PaxTerminalManager.communicationSetting == null) {
                terminal = null
                ErrorReporter.report(
                    "PAX",
                    mapOf(
                        "exception" to "POSLinkSemi.initRequest() exception 4, commSetting is null",
                        "sn" to sn,
                        "shopId" to shopId,
                        "shopRepository" to "$shopRepository"
                    ),
                    upload = true
                )
            } else {
                // A throw from the first getTerminal is reported, with IP and port when the
                // setting is a NetSetting, and the retry loop then takes over.
                try {
                    terminal = POSLinkSemi.getInstance()
                        .getTerminal(context, this@PaxTerminalManager.communicationSetting)
                } catch (th: Throwable) {
                    var ip = ""
                    if (communicationSetting is NetSetting) {
                        ip = (communicationSetting as NetSetting).getIp()
                    }
                    var port = ""
                    if (communicationSetting is NetSetting) {
                        port = (communicationSetting as NetSetting).getPort()
                    }

                    ErrorReporter.report(
                        "PAX", mapOf(
                            "exception" to "POSLinkSemi.initRequest()  exception 1, throw exception！",
                            "cause:" to "${th.cause}",
                            "message" to th.message,
                            "ip" to ip,
                            "port" to port
                        ),
                        upload = true
                    )
                    terminal = null
                }
                // Retry loop of at most 5 more attempts, each reported before a one-second delay.
                // A terminal that answers on the third attempt overall costs two reports and two
                // seconds of waiting.
                var retryTimes = 0
                while (this@PaxTerminalManager.terminal == null && retryTimes < 5) {
                    retryTimes++
                    var ip = ""
                    if (communicationSetting is NetSetting) {
                        ip = (communicationSetting as NetSetting).getIp()
                    }
                    var port = ""
                    if (communicationSetting is NetSetting) {
                        port = (communicationSetting as NetSetting).getPort()
                    }

                    ErrorReporter.report(
                        "PAX", mapOf(
                            "exception" to "POSLinkSemi.initRequest() exception 2, terminal is null！",
                            "ip" to ip,
                            "port" to port,
                            "sn" to sn,
                            "shopId" to shopId,
                            "shopRepository" to "$shopRepository",
                            "retryTimes" to "$retryTimes"
                        ),
                        upload = true
                    )
                    // delay suspends instead of blocking, so the IO thread is free during the
                    // wait.
                    delay(1000)
                    try {
                        terminal = POSLinkSemi.getInstance()
                            .getTerminal(context, this@PaxTerminalManager.communicationSetting)
                    } catch (th: Throwable) {
                        var ip = ""
                        if (communicationSetting is NetSetting) {
                            ip = (communicationSetting as NetSetting).getIp()
                        }
                        var port = ""
                        if (communicationSetting is NetSetting) {
                            port = (communicationSetting as NetSetting).getPort()
                        }

                        ErrorReporter.report(
                            "PAX", mapOf(
                                "exception" to "POSLinkSemi.initRequest() exception 3 throw exception！",
                                "cause:" to "${th.cause}",
                                "message" to th.message,
                                "ip" to ip,
                                "port" to port
                            ),
                            upload = true
                        )
                    }
                }
            }
            if (this@PaxTerminalManager.terminal != null) {

                // The terminal is released right after init and before the response is examined,
                // as in the other operations.
                val result = terminal!!.manage.init()
                releaseTerminal()
                return@withContext if (result.isSuccessful && result.response() != null) {
                    // The raw init response is converted into POSLinkManage.ManageInitResponse and
                    // cast before its fields are read.
                    val posLinkInitResponse = EnumTypeAdapter.convert(
                        result.response(),
                        POSLinkManage.ManageInitResponse::class.java
                    ) as POSLinkManage.ManageInitResponse
                    try {
                        // The response code must parse to 0, so "0" and "000000" both count. A
                        // non-numeric code throws into the catch, which returns PaxInitException
                        // with that same code and message.
                        if (posLinkInitResponse.getResponseCode() != null && posLinkInitResponse.getResponseCode()
                                .toInt() == 0
                        ) {
                            // serialNumber is set only on this path, and later failures do not
                            // clear it; the response mappers use it as deviceSn.
                            serialNumber = posLinkInitResponse.getSn()
                            return@withContext Result.success(
                                PaxInitResponse(
                                    posLinkInitResponse.getSn() ?: "",
                                    posLinkInitResponse.getModelName() ?: "",
                                    posLinkInitResponse.getModelName() ?: "",
                                    posLinkInitResponse.getAppName() ?: "",
                                    posLinkInitResponse.getAppVersion() ?: ""
                                )
                            )
                        } else {
                            Result.failure(
                                PaxInitException(
                                    posLinkInitResponse.getResponseCode(),
                                    posLinkInitResponse.getResponseMessage()
                                )
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        var ip = ""
                        if (communicationSetting is NetSetting) {
                            ip = (communicationSetting as NetSetting).getIp()
                        }
                        var port = ""
                        if (communicationSetting is NetSetting) {
                            port = (communicationSetting as NetSetting).getPort()
                        }

                        ErrorReporter.report(
                            "PAX", mapOf(
                                "POSLinkSemi.initRequest() exception 6, cause:" to "${e.cause}",
                                "message" to e.message,
                                "ip" to ip,
                                "port" to port,
                                "terminal" to "$terminal"
                            ),
                            upload = true
                        )
                        Result.failure(
                            PaxInitException(
                                posLinkInitResponse.getResponseCode(),
                                posLinkInitResponse.getResponseMessage()
                            )
                        )
                    }
                } else {
                    // Init reached the terminal but failed. The address lookup runs only when sn,
                    // shopId and shopRepository are all supplied; shopId and shopRepository are
                    // used only in this check and in reports.
                    if (sn != null && shopId != null && shopRepository != null) {
                        val info = queryDeviceAddress(sn)
                        if (!info?.ip.isNullOrEmpty() && !info?.port.isNullOrEmpty()) {
                            // The nested initPosLink(context) runs with the defaults for sn,
                            // shopId and shopRepository, so if it fails as well it cannot look the
                            // address up again. Its Result is the value of this branch and so the
                            // return value.
                            useTcpSetting(info!!.ip, info.port)
                            this@PaxTerminalManager.initPosLink(context)
                        } else {
                            var ip = ""
                            if (communicationSetting is NetSetting) {
                                ip = (communicationSetting as NetSetting).getIp()
                            }
                            var port = ""
                            if (communicationSetting is NetSetting) {
                                port = (communicationSetting as NetSetting).getPort()
                            }

                            ErrorReporter.report(
                                "PAX", mapOf(
                                    "exception" to "POSLinkSemi.initRequest() exception 6！getDeviceLocalIP failed！",
                                    "ip" to ip,
                                    "port" to port,
                                    "sn" to sn,
                                    "shopId" to shopId,
                                    "shopRepository" to "$shopRepository"
                                ),
                                upload = true
                            )
                            // The failure uses the text of result.isSuccessful as its code, and
                            // its message joins the response text, the library message and the
                            // localized IP-lookup error with '#'.
                            val initResponse: InitResponse? = result.response()
                            Result.failure(
                                PaxInitException(
                                    "${result.isSuccessful}",
                                    "${initResponse?.toString()}#${result.message()}#" + StringUtils.getString(
                                        R.string.payment_terminal_get_terminal_ip_failed,
                                        "($sn)"
                                    )
                                )
                            )
                        }
                    } else {
                        var ip = ""
                        if (communicationSetting is NetSetting) {
                            ip = (communicationSetting as NetSetting).getIp()
                        }
                        var port = ""
                        if (communicationSetting is NetSetting) {
                            port = (communicationSetting as NetSetting).getPort()
                        }

                        ErrorReporter.report(
                            "PAX", mapOf(
                                "exception" to "POSLinkSemi.initRequest() exception 7！",
                                "ip" to ip,
                                "port" to port
                            ),
                            upload = true
                        )
                        // Without lookup arguments, the failure code is the isSuccessful flag as
                        // text, for example "false", and the message is the response text and the
                        // library message joined by '#'.
                        val initResponse: InitResponse? = result.response()
                        Result.failure(
                            PaxInitException(
                                "${result.isSuccessful}",
                                "${initResponse?.toString()}#${result.message()}"
                            )
                        )
                    }
                }
            } else {
                // No terminal was reached: the same lookup-and-retry as above, returned explicitly
                // here. A failed lookup is reported without the upload argument and returns
                // PaxNoTerminalException code "2".
                if (sn != null && shopId != null && shopRepository != null) {
                    val info = queryDeviceAddress(sn)
                    if (!info?.ip.isNullOrEmpty() && !info?.port.isNullOrEmpty()) {
                        useTcpSetting(info!!.ip, info.port)
                        return@withContext this@PaxTerminalManager.initPosLink(context)
                    }
                    ErrorReporter.report(
                        "Exception", mapOf(
                            "func" to "POSLinkSemi.initRequest",
                            "exception" to "POSLinkSemi.initRequest() exception 5，get deviceLocalIP is null or Invalid",
                            "sn" to sn,
                            "shopId" to shopId,
                            "result" to info,
                            "shopRepository" to "$shopRepository"
                        )
                    )
                    Result.failure(
                        PaxNoTerminalException(
                            "2",
                            StringUtils.getString(
                                R.string.payment_terminal_get_terminal_ip_failed,
                                "($sn)"
                            )
                        )
                    )
                } else {
                    // Without lookup arguments the result is PaxGetTerminalInstanceException code
                    // "4", as in pay and doCreditSale.
                    var t = ""
                    if (communicationSetting is NetSetting) {
                        t = "(${(communicationSetting as NetSetting).getIp()})"
                    }
                    Result.failure(
                        PaxGetTerminalInstanceException(
                            "4",
                            StringUtils.getString(
                                R.string.payment_terminal_get_terminal_instance_failed,
                                t
                            )
                        )
                    )
                }
            }
        }
    }

    /**
     * Removes the held terminal from POSLinkSemi and clears the field, and does nothing when no
     * terminal is held. If removal throws, the field keeps the old handle, a toast is shown and
     * the error is reported; the next operation overwrites the field with its own getTerminal
     * result.
     */
    fun releaseTerminal() {
        terminal?.let {
            try {
                POSLinkSemi.getInstance().removeTerminal(it)
                terminal = null
            } catch (th: Throwable) {
                ToastUtils.showLong(R.string.payment_terminal_remove_teminal_faile)
                ErrorReporter.report(
                    "PAX", mapOf(
                        "removeTerminal() abnormal! cause:" to "${th.cause}",
                        "message" to th.message
                    ),
                    upload = true
                )
            }
        }
    }

    /**
     * Clears the terminal screen through manage.resetScreen and reports success as
     * Result.success(true); pay calls it before a retry lookup. A failing getTerminal is only
     * logged and leaves the terminal field as it was, so the null check below sees whatever handle
     * was held before.
     */
    suspend fun resetTerminal(context: Context): Result<Boolean> {
        return withContext(Dispatchers.IO) {
            try {
                terminal = POSLinkSemi.getInstance().getTerminal(context, communicationSetting)
                CommLog.v("resetRequest getInstance success!")
            } catch (th: Throwable) {
                LogUtils.i("resetRequest failed! cause:" + th.cause + ",message:" + th.message)
                CommLog.v("resetRequest failed! cause:" + th.cause + ",message:" + th.message)
            }
            if (terminal != null) {
                val resetScreenResult = terminal!!.manage.resetScreen()
                releaseTerminal()
                if (resetScreenResult.isSuccessful && resetScreenResult.response() != null) {
                    val posLinkResetResponse = EnumTypeAdapter.convert(
                        resetScreenResult.response(),
                        POSLinkManage.ManageResetResponse::class.java
                    ) as POSLinkManage.ManageResetResponse
                    try {
                        // Same numeric rule as initPosLink: a code that parses to 0 is success,
                        // and a non-numeric code ends in the catch as PaxResetException.
                        if (posLinkResetResponse.getResponseCode() != null && posLinkResetResponse.getResponseCode()
                                .toInt() == 0
                        ) {
                            CommLog.v("manage.reset success!")
                            Result.success(true)
                        } else {
                            Result.failure(
                                PaxResetException(
                                    posLinkResetResponse.getResponseCode(),
                                    posLinkResetResponse.getResponseMessage()
                                )
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Result.failure(
                            PaxResetException(
                                posLinkResetResponse.getResponseCode(),
                                posLinkResetResponse.getResponseMessage()
                            )
                        )
                    }
                } else {
                    // An unsuccessful execution or a missing response gives PaxResetException with
                    // the isSuccessful flag as its code and the response text and library message
                    // joined by '#'.
                    val resetResponse: ResetScreenResponse? = resetScreenResult.response()
                    Result.failure(
                        PaxResetException(
                            "${resetScreenResult.isSuccessful}",
                            "${resetResponse?.toString()}#${resetScreenResult.message()}"
                        )
                    )
                }
            } else {
                // A missing terminal gives PaxNoTerminalException code "2" with the
                // instance-failure text, here fetched without an IP argument.
                return@withContext Result.failure(
                    PaxNoTerminalException(
                        "2",
                        StringUtils.getString(R.string.payment_terminal_get_terminal_instance_failed)
                    )
                )
            }
        }
    }

    /**
     * Switches to the in-device AIDL connection. Whether the held terminal is released depends on
     * how the new AidlSetting compares for equality with the current setting; when they differ,
     * the handle tied to the old setting is released before the swap.
     */
    fun useAidlSetting() {
        val aidlSetting = AidlSetting()
        if (aidlSetting != this.communicationSetting) {
            releaseTerminal()
        }
        this.communicationSetting = aidlSetting
    }

    /**
     * Switches to TCP at ip and port, with the third TcpSetting argument fixed at 40000. When the
     * new setting is not equal to the current one, the held terminal is released first so the next
     * getTerminal uses the new address; the new object replaces the setting in either case.
     */
    fun useTcpSetting(ip: String, port: String) {
        val tcpSetting = TcpSetting(
            ip, port, 40000
        )
        if (tcpSetting != this.communicationSetting) {
            releaseTerminal()
        }
        this.communicationSetting = tcpSetting
    }
}
