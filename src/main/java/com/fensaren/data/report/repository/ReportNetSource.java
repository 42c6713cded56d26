/*
 * Builds a ReportApi from the Retrofit instance held by ApiConfig; the ReportNetSource passed to
 * the helper is not read.
 */
package com.fensaren.data.report.repository;

import com.fensaren.data.report.request.ReportApi;
import com.fensaren.project_common.net.ApiConfig;
import com.fensaren.project_common.net.NetSource;

public abstract class ReportNetSource implements NetSource {

    public static final ReportApi getReportApi(ReportNetSource reportNetSource) {
        return ApiConfig.INSTANCE.getApiRetrofit().create(ReportApi.class);
    }
}
