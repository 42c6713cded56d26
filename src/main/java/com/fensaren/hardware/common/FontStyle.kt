/*
 * Holds mutable text style settings (size, ratios, spacing, decorations, alignment), defaulting to
 * size 24, left-aligned, with every flag off.
 */
package com.fensaren.hardware.common

import com.fensaren.hardware.common.enums.Align

/**
 * As a data class of var fields, copy() gives a separate style whose edits leave the original
 * unchanged.
 */
data class FontStyle(
  var textSize: Int = 24,
  var wRatio: Int = 0,
  var hRatio: Int = 0,
  var textSpace: Int = 0,
  var bold: Boolean = false,
  var underLine: Boolean = false,
  var strikeThrough: Boolean = false,
  var italics: Boolean = false,
  var invert: Boolean = false,
  var antiColor: Boolean = false,
  var align: Align = Align.LEFT,
  var format: Int = 0
)
