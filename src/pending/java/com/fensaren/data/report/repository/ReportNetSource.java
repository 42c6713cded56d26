package com.fensaren.data.report.repository;

import com.fensaren.data.report.request.ReportApi;
import com.fensaren.project_common.net.NetSource;

/**
 * Abstract; concrete report network sources extend it to satisfy NetSource.
 */
public abstract class ReportNetSource implements NetSource {

    // Always throws a NullPointerException.
    public static final ReportApi getReportApi(ReportNetSource reportNetSource) {
        throw null;
    }
}
