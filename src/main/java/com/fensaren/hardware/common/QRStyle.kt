/*
 * Holds mutable QR code settings (dot size, error level, symbology, size, offsets, alignment,
 * rotation), defaulting to centered and unrotated.
 */
package com.fensaren.hardware.common

import com.fensaren.hardware.common.enums.Align
import com.fensaren.hardware.common.enums.Rotate

data class QRStyle(
  var dotSize: Int = 4,
  var errorLevel: Int = 0,
  var symbology: Int = 1,
  var width: Int = -1,
  var height: Int = -1,
  var xOffset: Int = 0,
  var yOffset: Int = 0,
  var align: Align = Align.CENTER,
  var rotate: Rotate = Rotate.ROTATE_0,
  var format: Int = 80
)
