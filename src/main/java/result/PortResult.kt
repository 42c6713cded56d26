package result

import status.ResultCode

/**
 * Outcome of one port operation: the code, a readable message and, for writes, the number of
 * bytes sent.
 */
class PortResult @JvmOverloads constructor(
    val code: ResultCode,
    val message: String?,
    val length: Int = 0,
)
