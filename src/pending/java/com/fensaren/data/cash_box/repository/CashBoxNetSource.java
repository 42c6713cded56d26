package com.fensaren.data.cash_box.repository;

import com.fensaren.data.cash_box.request.CashBoxApi;
import com.fensaren.project_common.net.NetSource;

/**
 * Abstract; concrete cash box network sources extend it to satisfy NetSource.
 */
public abstract class CashBoxNetSource implements NetSource {

    // Always throws a NullPointerException.
    public static final CashBoxApi getCashBoxApi(CashBoxNetSource cashBoxNetSource) {
        throw null;
    }
}
