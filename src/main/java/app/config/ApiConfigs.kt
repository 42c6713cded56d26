package app.config

/**
 * Signing secrets per api type (the request's "secret" header), one for dev builds and one for
 * production. The real values are issued by the backend and are not part of this source; requests
 * are signed with an empty secret until they are filled in here.
 */
object ApiConfigs {

    private val types = listOf(
        "config", "inventory", "merchant", "dishes", "crm_marketing", "crm", "message", "oms",
        "oms_id", "delivery", "sms", "experience", "report_package", "user",
    )

    private val configs: Map<String, Map<String, String>> =
        types.associateWith { mapOf("dev" to "", "production" to "") }

    @JvmStatic
    fun configs(): Map<String, Map<String, String>> = configs
}
