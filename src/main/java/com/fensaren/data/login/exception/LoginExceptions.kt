package com.fensaren.data.login.exception

/** Why the backend refused a login, by its error code. */

/** 15: the account belongs to another country's service. */
class LoginWrongCountryException : RuntimeException()

/** 15000: the account is disabled or closed. */
class LoginUnavailableAccountException : RuntimeException()

/** 15001: wrong account or password. */
class LoginIncorrectAccountException : RuntimeException()

/** 15002: too many attempts in a short time. */
class LoginOperationTooFrequentException : RuntimeException()

/** 15003: the account's store has no POS. */
class LoginWithStoreNoPosException : RuntimeException()
