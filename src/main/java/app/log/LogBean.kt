/*
 * Holds one log record; shopName, date and xid default to empty strings, and data defaults to
 * null.
 */
package app.log

data class LogBean(
    val id: String = "-",
    val actionName: String,
    val userId: String,
    val shopId: String,
    val shopName: String? = "",
    val store: String = "",
    val countryCode: String,
    val date: String? = "",
    val xid: String? = "",
    val data: Any? = null
)
