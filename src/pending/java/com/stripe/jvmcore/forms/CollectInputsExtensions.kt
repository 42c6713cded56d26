/*
 * Reads the shared text fields of an Input as plain Strings, turning null optionals into empty
 * strings. Each function matches the concrete subtype and reads the field from that subtype. The
 * when has no else branch, so it compiles only while these six subtypes cover every Input.
 */
package com.stripe.jvmcore.forms

import com.stripe.stripeterminal.external.models.EmailInput
import com.stripe.stripeterminal.external.models.Input
import com.stripe.stripeterminal.external.models.NumericInput
import com.stripe.stripeterminal.external.models.PhoneInput
import com.stripe.stripeterminal.external.models.SelectionInput
import com.stripe.stripeterminal.external.models.SignatureInput
import com.stripe.stripeterminal.external.models.TextInput

// Optional fields that are null are returned as empty strings.
fun Input.getTitle(): String =
  when(this) {
    is EmailInput -> title
    is NumericInput -> title
    is PhoneInput -> title
    is SelectionInput -> title
    is SignatureInput -> title
    is TextInput -> title
  }

fun Input.getDescription(): String =
  when(this) {
    is EmailInput -> description ?: ""
    is NumericInput -> description ?: ""
    is PhoneInput -> description ?: ""
    is SelectionInput -> description ?: ""
    is SignatureInput -> description ?: ""
    is TextInput -> description ?: ""
  }

fun Input.getSkipButton(): String =
  when(this) {
    is EmailInput -> skipButton ?: ""
    is NumericInput -> skipButton ?: ""
    is PhoneInput -> skipButton ?: ""
    is SelectionInput -> skipButton ?: ""
    is SignatureInput -> skipButton ?: ""
    is TextInput -> skipButton ?: ""
  }

/**
 * SelectionInput always yields an empty string here and reads no field, unlike the other five
 * subtypes.
 */
fun Input.getSubmitButton(): String =
  when(this) {
    is EmailInput -> submitButton ?: ""
    is NumericInput -> submitButton ?: ""
    is PhoneInput -> submitButton ?: ""
    is SelectionInput -> ""
    is SignatureInput -> submitButton ?: ""
    is TextInput -> submitButton ?: ""
  }
