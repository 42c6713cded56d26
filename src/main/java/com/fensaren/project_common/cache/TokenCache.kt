package com.fensaren.project_common.cache

/**
 * The bearer token of the signed-in user, as SessionCache holds it.
 */
object TokenCache {
    /** "" when nobody is signed in. */
    fun currentToken(): String = SessionCache.userToken
}
