package com.fensaren.project_common.net

/**
 * The server answered that it failed (code -1), as against a request it refused.
 */
class CommonServerException : Exception()
