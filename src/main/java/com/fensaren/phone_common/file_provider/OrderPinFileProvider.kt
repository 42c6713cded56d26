/*
 * Subclasses FileProvider without overriding anything, so every behaviour is inherited.
 */
package com.fensaren.phone_common.file_provider

import androidx.core.content.FileProvider

class OrderPinFileProvider : FileProvider() {
}
