/*
 * Calls loadData once per fragment instance, on its first onResume, so later resumes do not
 * reload.
 */
package com.fensaren.phone_common.ui.base

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    private var pendingFirstLoad = true

    override fun onResume() {
        super.onResume()
        if (pendingFirstLoad) {
            pendingFirstLoad = false
            loadData()
        }
    }

    abstract fun loadData()
}
