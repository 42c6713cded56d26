/*
 * Receives BBPOS reader callbacks and extends BbposControllerListener, passing most collaborators
 * to it and adding tamper, error, signing and serial-port handling on top. Tamper reports become
 * structured TamperModeEvent logs. A missing encryption key is sent to the ReaderStatusListener.
 * Serial-port start failures and successful serial connections both increment a health counter
 * stored in the serial_port_callback_error field, and failures are tagged with an error code taken
 * from the SDK message. Encrypt-data results reach the SignedDataListener either as a ksn plus a
 * Base64 MAC or as null.
 */
package com.stripe.core.bbpos.hardware

import android.util.Base64
import com.stripe.core.bbpos.hardware.discovery.BbposBluetoothDiscoveryFilter
import com.stripe.core.bytearray.Extensions.hexStringToByteArray
import com.stripe.core.hardware.ReaderEncryptionController
import com.stripe.core.hardware.management.SignedDataListener
import com.stripe.core.hardware.status.ReaderStatusListener
import com.stripe.jvmcore.hardware.emv.ConfigurationListener
import com.stripe.jvmcore.hardware.status.BbposTamper
import com.stripe.jvmcore.hardware.status.TamperType
import com.stripe.jvmcore.logging.HealthLogger
import com.stripe.jvmcore.logging.StructuredEventLogger
import com.stripe.jvmcore.logging.terminal.log.Log
import com.stripe.jvmcore.loggingmodels.Outcome
import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.bbpos.BbposDomain
import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.bbpos.BbposSdkScope
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.EventData
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.device.TamperModeEvent
import com.stripe.bbpos.sdk.Error
import com.stripe.proto.terminal.clientlogger.pub.message.health.metrictype.Counter
import javax.inject.Provider

internal class BbposManagementListener(
    private val signedDataListener: SignedDataListener,
    private val bbposSdkEventLogger: HealthLogger<BbposDomain, BbposDomain.Builder, BbposSdkScope, BbposSdkScope.Builder>,
    private val structuredEventLogger: StructuredEventLogger,
    private val readerStatusListener: ReaderStatusListener,
    configurationListener: ConfigurationListener,
    bbposReaderInfoFactory: BbposReaderInfoFactory,
    discoveryFilter: BbposBluetoothDiscoveryFilter,
    debugLogsShouldBeSentToSplunk: Provider<Boolean>
) : BbposControllerListener(
    readerStatusListener,
    configurationListener,
    bbposReaderInfoFactory,
    discoveryFilter,
    debugLogsShouldBeSentToSplunk
) {

    companion object {
        private val LOGGER = Log.getLogger(BbposManagementListener::class.java)

        /**
         * These codes are matched as substrings anywhere in the SDK's free-text error message, not
         * as whole fields.
         */
        private const val MISSING_ENCRYPTION_KEY_ERROR_CODE = "116"

        private const val MISSING_ENCRYPTION_KEY_ERROR_MESSAGE = "Missing encryption keys"

        private const val UNKNOWN = "unknown"

        private const val OPEN_SERIAL_PORT_ERROR = "3109"

        private const val OPEN_SERIAL_PORT_ERROR_3104 = "3104"

        private const val OPEN_SERIAL_PORT_ERROR_MESSAGE = "open_serial_port_failed_3109"

        private const val OPEN_SERIAL_PORT_ERROR_MESSAGE_3104 = "open_serial_port_failed_3104"

        private const val OPEN_SERIAL_PORT_TIMEOUT_ERROR = "3105"

        private const val OPEN_SERIAL_PORT_TIMEOUT_MESSAGE = "open_serial_port_timeout_3105"
    }

    /**
     * The checks run in order and the first match wins, so a message containing both "3109" and
     * "3104" maps to 3109. For example, "error 3105" gives ("3105",
     * "open_serial_port_timeout_3105"), and a message with none of the codes gives ("unknown",
     * "unknown").
     */
    private fun getErrorCodeMapping(input: String): Pair<String, String> {
        return when {
            input.contains(OPEN_SERIAL_PORT_ERROR) -> Pair(
                OPEN_SERIAL_PORT_ERROR,
                OPEN_SERIAL_PORT_ERROR_MESSAGE
            )
            input.contains(OPEN_SERIAL_PORT_ERROR_3104) -> Pair(
                OPEN_SERIAL_PORT_ERROR_3104,
                OPEN_SERIAL_PORT_ERROR_MESSAGE_3104
            )
            input.contains(OPEN_SERIAL_PORT_TIMEOUT_ERROR) -> Pair(
                OPEN_SERIAL_PORT_TIMEOUT_ERROR,
                OPEN_SERIAL_PORT_TIMEOUT_MESSAGE
            )
            else -> Pair(
                UNKNOWN,
                UNKNOWN
            )
        }
    }

    /**
     * Null mode, status and time become empty strings for the event fields, and the exhaustive
     * when maps TamperType.Unknown to TAMPER_TYPE_INVALID. The event is tagged with this class's
     * simple name.
     */
    override fun onDeviceTampered(bbposTamper: BbposTamper) {
        structuredEventLogger.logStructuredEvent(
            EventData(
                tamper_mode_event = TamperModeEvent(
                    mode = bbposTamper.mode ?: "",
                    status = bbposTamper.status ?: "",
                    time = bbposTamper.time ?: "",
                    tamper_type = when (bbposTamper.tamperType) {
                        TamperType.ConfigIntegrityCheck -> com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.device.TamperType.CONFIG_INTEGRITY_CHECK
                        TamperType.FirmwareIntegrityCheck -> com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.device.TamperType.FIRMWARE_INTEGRITY_CHECK
                        TamperType.KeyIntegrityCheck -> com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.device.TamperType.KEY_INTEGRITY_CHECK
                        TamperType.UnrecoverableTamper -> com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.device.TamperType.UNRECOVERABLE_TAMPER
                        TamperType.Unknown -> com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.device.TamperType.TAMPER_TYPE_INVALID
                    }
                )
            ),
            BbposManagementListener::class.java.simpleName
        )
    }

    override fun onError(error: Error, errorMessage: String) {
        // The base class handles every error first; the branches below only add extra reporting
        // for two error types.
        super.onError(error, errorMessage)
        when (error) {
            Error.CMD_NOT_AVAILABLE -> {
                // Either the numeric code or the English text is enough to mark the key as
                // missing.
                if (errorMessage.contains(MISSING_ENCRYPTION_KEY_ERROR_CODE) || errorMessage.contains(
                        MISSING_ENCRYPTION_KEY_ERROR_MESSAGE
                    )
                ) {
                    LOGGER.d("Missing Key: $errorMessage")
                    readerStatusListener.handleDeviceMissingEncryptionKey()
                }
            }
            Error.FAIL_TO_START_SERIAL -> {
                LOGGER.d("FAIL_TO_START_SERIAL: $errorMessage")
                getErrorCodeMapping(errorMessage)
                    .let {
                        // The counter is recorded with a GenericError outcome and errorcode/reason
                        // tags, and the lambda stores it in the scope's serial_port_callback_error
                        // field.
                        bbposSdkEventLogger.incrementCounter(
                            Outcome.GenericError,
                            mapOf(
                                "errorcode" to it.first,
                                "reason" to it.second
                            )
                        ) { event: Counter ->
                            serial_port_callback_error = event
                        }
                    }
            }
            else -> {
                // Do nothing
            }
        }
    }

    /**
     * The listener gets exactly one callback per result: SignedData only when the result succeeded
     * and both "ksn" and "mac" are present, otherwise null.
     */
    override fun onReturnEncryptDataResult(isSuccess: Boolean, data: Map<String, String>) {
        LOGGER.d("onReturnEncryptDataResult $isSuccess")
        if (isSuccess) {
            val ksn = data["ksn"]
            val hexMac = data["mac"]
            if (hexMac == null || ksn == null) {
                LOGGER.d("Invalid Signature Response $data")
                signedDataListener.handleSignedData(null)
            } else {
                LOGGER.d("Valid Signature Response data: $data")
                // The hex MAC is decoded to bytes and re-encoded as Base64 with no line breaks.
                // For example, "0A0B" becomes bytes 0x0A 0x0B and then "Cgs=".
                val base64Mac = Base64.encodeToString(
                    hexMac.hexStringToByteArray(),
                    Base64.NO_WRAP
                )
                signedDataListener.handleSignedData(
                    SignedDataListener.SignedData(
                        ksn = ksn,
                        mac = base64Mac,
                        encryptionMethod = ReaderEncryptionController.EncryptionMethod.UNKNOWN
                    )
                )
            }
        } else {
            LOGGER.d("Signing Failed $data")
            signedDataListener.handleSignedData(null)
        }
    }

    override fun onSerialConnected() {
        super.onSerialConnected()
        // Success goes into the same serial_port_callback_error counter as the failures in
        // onError, with an Ok outcome and no tags, so the two outcomes can be compared.
        bbposSdkEventLogger.incrementCounter(
            Outcome.Ok
        ) { event: Counter ->
            serial_port_callback_error = event
        }
    }
}
