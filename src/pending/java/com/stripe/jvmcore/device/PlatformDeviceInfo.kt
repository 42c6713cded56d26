package com.stripe.jvmcore.device

import com.stripe.proto.model.common.HardwareModel

/**
 * Platform-specific device information through BbposDeviceInfo.
 */
public interface PlatformDeviceInfo : BbposDeviceInfo {
  /**
   * Members added to those of BbposDeviceInfo; every implementation must supply them all, except
   * isDevKit.
   */
  public val softwareVersion: String
  public val serialNumber: String
  public val mainlandDeviceType: MainlandDeviceType
  public val isEmulator: Boolean
  public val systemProperties: Map<String, String>

  public val hardwareVersion: String
  public val hardwareModel: HardwareModel

  /** Whether this device is a development kit; false unless overridden. */
  public val isDevKit: Boolean get() = false
}
