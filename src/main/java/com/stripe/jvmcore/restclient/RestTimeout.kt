package com.stripe.jvmcore.restclient

/** Configures the timeout applied to a request. */
sealed interface RestTimeout {
  /** Use the default timeout. */
  object DEFAULT : RestTimeout

  /** Specific timeout value in milliseconds. */
  data class Specified(val timeout_ms: Long) : RestTimeout
}
