/*
 * Unchecked exception with no message or cause, so only its type carries meaning.
 */
package com.fensaren.data.trial

class NoTrialStoreException : RuntimeException()
