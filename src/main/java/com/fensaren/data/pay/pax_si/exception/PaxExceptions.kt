package com.fensaren.data.pay.pax_si.exception

/** Failures of a PAX terminal: the terminal's response code and message, both as it gave them. */
open class PaxException(val code: String?, message: String?) : RuntimeException(message)

/** The terminal could not be initialised. */
class PaxInitException(code: String?, message: String?) : PaxException(code, message)

/** No terminal instance for the configured connection. */
class PaxGetTerminalInstanceException(code: String?, message: String?) : PaxException(code, message)

/** No terminal is configured. */
class PaxNoTerminalException(code: String?, message: String?) : PaxException(code, message)

/** Resetting the terminal failed. */
class PaxResetException(code: String?, message: String?) : PaxException(code, message)

/** The terminal's report request failed. */
class PaxReportException(code: String?, message: String?) : PaxException(code, message)

/** The terminal has no record of the transaction. */
class PaxReportEcrNotFoundException(code: String?, message: String?) : PaxException(code, message)

/** Declined for insufficient funds or by the card holder. */
class PaxInsufficientFundUserDeclineException(code: String?, message: String?) : PaxException(code, message)

/** The transaction was aborted on the terminal. */
class PaxAbortedException(code: String?, message: String?) : PaxException(code, message)

/** The terminal did not answer in time. */
class PaxTimeOutException(code: String?, message: String?) : PaxException(code, message)

/** The terminal answered with another error code. */
class PaxOtherException(code: String?, message: String?) : PaxException(code, message)

/** The terminal SDK threw. */
class PaxRuntimeException(code: String?, message: String?) : PaxException(code, message)

/** The terminal could not run the transaction. */
class PaxExecutionException(code: String?, message: String?) : PaxException(code, message)
