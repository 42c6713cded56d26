/*
 * Declares an empty Hilt-provided view model with no fields or methods of its own.
 */
package com.fensaren.project_common.view_model

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class ImageViewModel @Inject constructor() : ViewModel()
