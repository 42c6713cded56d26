/*
 * Wraps a CloudPrinterApi in an otherwise empty class and exposes it to the whole module as an
 * internal property.
 */
package com.fensaren.data.order.repository

import com.fensaren.data.order.request.CloudPrinterApi
import com.fensaren.project_common.net.NetSource

class CloudPrinterRepository(internal val cloudPrinterApi: CloudPrinterApi) : NetSource {
}
