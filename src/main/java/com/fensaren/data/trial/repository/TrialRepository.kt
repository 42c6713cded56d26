package com.fensaren.data.trial.repository

import com.fensaren.data.trial.request.TrialApi

/** The trial store's calls, made with the app's client. */
object TrialRepository : TrialNetSource() {
    fun trialApi(): TrialApi = getTrialApi(this)
}
