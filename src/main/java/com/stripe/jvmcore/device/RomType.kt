/*
 * Lists ROM build types; toString returns each one's lowercase label, such as "userdebug".
 */
package com.stripe.jvmcore.device

enum class RomType(private val displayName: String) {
  USER("user"),
  USER_DEBUG("userdebug"),
  ENG("eng"),
  UNKNOWN("unknown");

  override fun toString(): String = displayName
}
