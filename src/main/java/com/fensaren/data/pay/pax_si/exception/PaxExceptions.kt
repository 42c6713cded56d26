package com.fensaren.data.pay.pax_si.exception

/**
 * Failures of a PAX terminal call. code is the terminal's response code, or a local code ("1"
 * for a failed exchange, "2" for no terminal, "4" for no terminal instance); message is the
 * terminal's message or the reason.
 */
open class PaxException(val code: String?, message: String?) : RuntimeException(message)

class PaxAbortedException(code: String?, message: String?) : PaxException(code, message)
class PaxExecutionException(code: String?, message: String?) : PaxException(code, message)
class PaxGetTerminalInstanceException(code: String?, message: String?) : PaxException(code, message)
class PaxInitException(code: String?, message: String?) : PaxException(code, message)
class PaxInsufficientFundUserDeclineException(code: String?, message: String?) : PaxException(code, message)
class PaxNoTerminalException(code: String?, message: String?) : PaxException(code, message)
class PaxOtherException(code: String?, message: String?) : PaxException(code, message)
class PaxReportEcrNotFoundException(code: String?, message: String?) : PaxException(code, message)
class PaxReportException(code: String?, message: String?) : PaxException(code, message)
class PaxResetException(code: String?, message: String?) : PaxException(code, message)
class PaxRuntimeException(code: String?, message: String?) : PaxException(code, message)
class PaxTimeOutException(code: String?, message: String?) : PaxException(code, message)
