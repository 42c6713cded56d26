/*
 * A concrete list type, so Gson can parse a JSON array of order items from a class token.
 */
package com.fensaren.data.report.model

class OrderDoughnutChartModel : ArrayList<OrderReportByDimensionTypeItemModel>()
