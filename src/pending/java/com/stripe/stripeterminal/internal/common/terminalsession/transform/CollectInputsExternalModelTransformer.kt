/*
 * Turns a completed collect-inputs response into one result object per submitted form, keeping the
 * response order. Each form is first checked for a value, then mapped by its type to the matching
 * result class, which carries the skipped flag and that type's value.
 */
package com.stripe.stripeterminal.internal.common.terminalsession.transform

import com.stripe.proto.api.sdk.QueryCollectInputsResponse
import com.stripe.stripeterminal.external.models.CollectInputsResult
import com.stripe.stripeterminal.external.models.EmailResult
import com.stripe.stripeterminal.external.models.NumericResult
import com.stripe.stripeterminal.external.models.PhoneResult
import com.stripe.stripeterminal.external.models.SelectionResult
import com.stripe.stripeterminal.external.models.SignatureResult
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.external.models.TextResult

internal class CollectInputsExternalModelTransformer() {

    /**
     * Any single bad form throws and discards the whole list, so the caller receives either every
     * result or none.
     */
    @Throws(TerminalException::class)
    fun transform(successfullyCompleted: QueryCollectInputsResponse.SuccessfullyCompleted): List<CollectInputsResult> {
        return successfullyCompleted.inputs.map { form ->
            if (!form.skipped) {
                // Gathers whichever of the six value fields are set, regardless of form.type, so
                // the check only asks that at least one is present.
                val formValues = listOfNotNull(
                    form.signature?.value_,
                    form.selection?.value_,
                    form.email?.value_,
                    form.phone?.value_,
                    form.text?.value_,
                    form.numeric?.value_,
                )
                // Only unskipped forms reach this check; a skipped form with no values passes
                // through and gets a result whose value is null.
                if (formValues.isEmpty()) {
                    throw TerminalException(
                        TerminalException.TerminalErrorCode.COLLECT_INPUTS_APPLICATION_ERROR,
                        "received null form result for unskipped form: ${form.type}"
                    )
                }
            }

            // Each branch reads only the field that matches the type, so an unskipped EMAIL form
            // whose only value is email gives EmailResult(skipped = false, value = that email).
            when (form.type) {
                // Throws even for skipped forms, since the type check runs after the value check
                // for every form.
                QueryCollectInputsResponse.SuccessfullyCompleted.Input.InputType.INPUT_TYPE_INVALID -> {
                    throw TerminalException(
                        TerminalException.TerminalErrorCode.COLLECT_INPUTS_APPLICATION_ERROR,
                        "collect input type is invalid"
                    )
                }
                QueryCollectInputsResponse.SuccessfullyCompleted.Input.InputType.SIGNATURE -> SignatureResult(
                    skipped = form.skipped,
                    value = form.signature?.value_
                )
                QueryCollectInputsResponse.SuccessfullyCompleted.Input.InputType.SELECTION -> SelectionResult(
                    skipped = form.skipped,
                    value = form.selection?.value_
                )
                QueryCollectInputsResponse.SuccessfullyCompleted.Input.InputType.EMAIL -> EmailResult(
                    skipped = form.skipped,
                    value = form.email?.value_
                )
                QueryCollectInputsResponse.SuccessfullyCompleted.Input.InputType.TEXT -> TextResult(
                    skipped = form.skipped,
                    value = form.text?.value_
                )
                QueryCollectInputsResponse.SuccessfullyCompleted.Input.InputType.NUMERIC -> NumericResult(
                    skipped = form.skipped,
                    value = form.numeric?.value_
                )
                QueryCollectInputsResponse.SuccessfullyCompleted.Input.InputType.PHONE -> PhoneResult(
                    skipped = form.skipped,
                    value = form.phone?.value_
                )
            }
        }
    }
}
