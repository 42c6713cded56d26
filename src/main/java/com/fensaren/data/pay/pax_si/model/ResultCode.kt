/*
 * Lists the result codes a payment terminal exchange can report, each pairing a numeric code with
 * a result label and a readable message. Gson reads and writes the enum through ResultCodeAdapter,
 * which uses only the numeric code, so the label and message never appear in the JSON. fromCode is
 * the lookup the adapter relies on to turn a number back into a constant.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.JsonAdapter

/**
 * Makes Gson use ResultCodeAdapter for every field of this type instead of its default enum
 * handling, which would write the constant name rather than the code.
 */
@JsonAdapter(ResultCodeAdapter::class)
enum class ResultCode(val code: Int, val result: String, val msg: String) {
    /**
     * Codes are not contiguous: 0, then -1 through -11, then 4, 9 and scattered groups in the
     * thousands, so a code cannot be derived from a constant's ordinal or position.
     */
    ABSEMV_OK(0, "ABSEMV_OK", "Success"),
    WRONG_SEQUENCE(-1, "Wrong_Sequence", "Message was sent out of order"),
    NOT_IMPLEMENTED(-2, "Not_Implemented", "Requested method not implemented yet"),
    JSON_STRUCTURE_ERROR(-3, "Json_Structure_Error", "Wrong JSON format error"),
    MISSING_PARAMETER(-4, "Missing_Parameter", "Missing parameter in request \"details\" tag"),
    WRONG_PARAMETER(-5, "Wrong_Parameter", "Wrong value in parameter"),
    NOT_PETROL_TERMINAL(-6, "Not_Petrol_Terminal", "Trying to start petrol transaction on a non petrol terminal"),
    OBLIGO_NOT_PREAUTHORIZED(-7, "Obligo_Not_Preauthorized", "When transaction UID does not exist"),
    FILE_NOT_FOUND(-8, "File_Not_Found", "Requested file not found"),
    OPERATION_FAILED(-9, "Operation_Failed", "TPE failed to complete requested operation"),
    UNTRANSMITTED_TRANSACTIONS(-10, "Untransmitted_Transactions", "Device has untransmitted transactions, terminal number could not be established"),
    TERMINAL_PARAMETERS_ERROR(-11, "Terminal_Parameters_Error", "Terminal parameters error in Shva"),
    DealNotApproved(4, "Deal_Not_Approved", "The deal was not approved"),
    RejectionCommunicationMalfunction(9, "Rejection_Communication_Malfunction", "Rejection due to communication malfunction"),
    CardReadingCancelled(1000, "Card_Reading_Cancelled", "Card Reading Cancelled"),
    PreApprovedDealNotFound(1025, "Pre_Approved_Deal_Not_Found", "The pre-approved deal was not found"),
    CancellationDealNotFound(1026, "Cancellation_Deal_Not_Found", "Cancellation deal not found"),
    /**
     * Unlike most entries, this result label is upper case; nothing in the shown code compares
     * labels, so the casing has no effect on lookup or JSON.
     */
    SameTransactionRecently(1081, "SAME_TRANSACTION_RECENTLY", "The same transaction on this card was recently executed"),
    WaitingTimeExpired(1092, "WAITING_TIME_EXPIRED", "Waiting time expired, transaction canceled"),
    INVALID_AMOUNT(1100, "Invalid_Amount", "The transaction amount is invalid"),
    CARD_NOT_ACTIVATED(1101, "Card_Not_Activated", "The card has not been activated"),
    CARD_EXPIRED(1102, "Card_Expired", "The card has expired"),
    INSUFFICIENT_BALANCE(1103, "Insufficient_Balance", "Insufficient balance in the account"),
    EXCEEDS_TRANSACTION_LIMIT(1104, "Exceeds_Transaction_Limit", "Transaction amount exceeds the limit"),
    UNSUPPORTED_TRANSACTION_TYPE(1105, "Unsupported_Transaction_Type", "The transaction type is not supported"),
    TRANSACTION_IN_PROGRESS(1106, "Transaction_In_Progress", "Transaction is already in progress"),
    SERVICE_UNAVAILABLE(1107, "Service_Unavailable", "The service is temporarily unavailable"),
    DEVICE_FAILURE(1108, "Device_Failure", "Device malfunction or failure"),
    REQUEST_TIMEOUT(1109, "Request_Timeout", "The request timed out"),
    SERVER_CONNECTION_FAILED(1110, "Server_Connection_Failed", "Unable to connect to the server"),
    ACCOUNT_FROZEN(1111, "Account_Frozen", "The account is frozen"),
    ACCOUNT_LOCKED(1112, "Account_Locked", "The account has been locked"),
    ACCOUNT_MISMATCH(1113, "Account_Mismatch", "Account information does not match"),
    UNSUPPORTED_CARD_TYPE(1114, "Unsupported_Card_Type", "The card type is not supported"),
    CARD_LOST(1115, "Card_Lost", "The card has been reported as lost"),
    CARD_STOLEN(1116, "Card_Stolen", "The card has been reported as stolen"),
    BANK_REJECTION(1117, "Bank_Rejection", "The transaction was rejected by the bank"),
    BANK_NETWORK_FAILURE(1118, "Bank_Network_Failure", "Bank network failure"),
    DISALLOWED_TRANSACTION_TYPE(1119, "Disallowed_Transaction_Type", "This type of transaction is not allowed"),
    TRANSACTION_BLOCKED(1120, "Transaction_Blocked", "The transaction has been blocked"),
    TRANSACTION_TIMEOUT(1121, "Transaction_Timeout", "The transaction has timed out"),
    PIN_REQUIRED(1122, "Pin_Required", "PIN code is required for the card"),
    PIN_INCORRECT(1123, "Pin_Incorrect", "Incorrect PIN code entered"),
    USER_AUTHENTICATION_FAILED(1200, "User_Authentication_Failed", "User authentication failed"),
    USER_NOT_REGISTERED(1201, "User_Not_Registered", "User is not registered"),
    USER_DISABLED(1202, "User_Disabled", "User account has been disabled"),
    WRONG_PASSWORD(1203, "Wrong_Password", "The password entered is incorrect"),
    EMPTY_CREDENTIALS(1204, "Empty_Credentials", "Username or password cannot be empty"),
    LOGIN_LIMIT_EXCEEDED(1205, "Login_Limit_Exceeded", "Login attempt limit exceeded"),
    SYSTEM_CONFIG_ERROR(1300, "System_Config_Error", "System configuration error"),
    INCOMPATIBLE_SYSTEM_VERSION(1301, "Incompatible_System_Version", "The system version is not compatible"),
    MISSING_CONFIG_FILE(1302, "Missing_Config_File", "Required configuration file not found");

    companion object {
        /**
         * Scans the constants in declaration order and returns the one whose code equals the
         * argument, or null when none does; for example 1092 gives WaitingTimeExpired, while 5
         * gives null because no entry uses 5. values() builds a fresh array on every call, and the
         * search is linear over the 52 entries.
         */
        fun fromCode(code: Int): ResultCode? {
            return values().find { it.code == code }
        }
    }
}
