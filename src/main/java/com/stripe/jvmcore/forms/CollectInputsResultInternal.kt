/*
 * Models the outcome of an internal collect-inputs query as a sealed hierarchy: Success wraps the
 * completed proto response, and each Failure subtype names a cause and carries an error message,
 * so a when over the result can be exhaustive.
 */
package com.stripe.jvmcore.forms

import com.stripe.proto.api.sdk.QueryCollectInputsResponse

public sealed interface CollectInputsResultInternal {
  public data class Success(val collectInputsSuccessfullyCompleted: QueryCollectInputsResponse.SuccessfullyCompleted) :
    CollectInputsResultInternal
  public sealed interface Failure : CollectInputsResultInternal {
    public val errorMessage: String
    public data class Timeout(override val errorMessage: String) : Failure
    public data class Unsupported(override val errorMessage: String) : Failure
    public data class InvalidParameter(override val errorMessage: String) : Failure
    public data class ApplicationError(override val errorMessage: String) : Failure
    public data class MerchantCancelled(override val errorMessage: String) : Failure
  }
}
