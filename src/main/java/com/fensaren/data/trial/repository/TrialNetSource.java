/*
 * Lets trial network sources get a TrialApi created by the Retrofit instance ApiConfig holds; the
 * argument is ignored.
 */
package com.fensaren.data.trial.repository;

import com.fensaren.data.trial.request.TrialApi;
import com.fensaren.project_common.net.ApiConfig;
import com.fensaren.project_common.net.NetSource;

public abstract class TrialNetSource implements NetSource {
    public static final TrialApi getTrialApi(TrialNetSource trialNetSource) {
        return ApiConfig.INSTANCE.getApiRetrofit().create(TrialApi.class);
    }

}
