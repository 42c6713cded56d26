/*
 * Holds a single success flag as a proto3 message on Wire, whose companion adapter measures,
 * writes and reads it. The flag and any unrecognised tags flow from decode into the constructor.
 * From an existing instance they pass through newBuilder and build, or through copy, into new
 * immutable instances. A false flag is the default and is never put on the wire.
 */
package com.stripe.proto.api.ipc

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import okio.ByteString
import kotlin.jvm.JvmField

/**
 * Response from applying settings.
 */
public class ApplySettingsResponse(
  /** Whether the settings were applied successfully. */
  success: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ApplySettingsResponse, ApplySettingsResponse.Builder>(ADAPTER, unknownFields) {
  /**
   * Tag 1 with OMIT_IDENTITY: false is the default, so a decoded false may mean the sender wrote
   * nothing at all.
   */
  @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#BOOL", label = WireField.Label.OMIT_IDENTITY, schemaIndex = 0)
  public val success: Boolean = success

  @Suppress("RedundantOverride")
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ApplySettingsResponse) return false
    if (unknownFields != other.unknownFields) return false
    if (success != other.success) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    // The hash is computed once and cached in the base class, with zero meaning not yet cached.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + success.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """success=$success"""
    return result.joinToString(prefix = "ApplySettingsResponse{", separator = ", ", postfix = "}")
  }

  public fun copy(success: Boolean = this.success, unknownFields: ByteString =
      this.unknownFields): ApplySettingsResponse = ApplySettingsResponse(success, unknownFields)

  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.success = success
    builder.addUnknownFields(unknownFields)
    return builder
  }

  /**
   * Builder for [ApplySettingsResponse].
   */
  public class Builder : Message.Builder<ApplySettingsResponse, Builder>() {
    /** Whether the settings were applied successfully. */
    @JvmField
    public var success: Boolean = false

    /** Whether the settings were applied successfully. */
    public fun success(success: Boolean): Builder {
      this.success = success
      return this
    }

    override fun build(): ApplySettingsResponse = ApplySettingsResponse(
      success = success,
      unknownFields = buildUnknownFields()
    )
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<ApplySettingsResponse> = object :
        ProtoAdapter<ApplySettingsResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      ApplySettingsResponse::class, 
      "type.googleapis.com/com.stripe.proto.api.ipc.ApplySettingsResponse", 
      Syntax.PROTO_3, 
      null, 
      "proto/modules/source-internal/src/main/proto/com/stripe/terminal/proto/api/ipc/ipc_service.proto"
    ) {
      override fun encodedSize(`value`: ApplySettingsResponse): Int {
        var size = value.unknownFields.size
        // Example: success true adds 2 bytes, a one-byte key and a one-byte value; false adds
        // none, so an instance with no unknown fields encodes to zero bytes.
        if (value.success != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.success)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: ApplySettingsResponse) {
        if (value.success != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.success)
        writer.writeBytes(value.unknownFields)
      }

      // Reverse writing puts unknown fields down first so they end up after tag 1 in the final
      // bytes, matching the forward encode.
      override fun encode(writer: ReverseProtoWriter, `value`: ApplySettingsResponse) {
        writer.writeBytes(value.unknownFields)
        if (value.success != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.success)
      }

      override fun decode(reader: ProtoReader): ApplySettingsResponse {
        var success: Boolean = false
        // Tags other than 1 are read as raw bytes and returned by forEachTag as the unknown
        // fields; if tag 1 repeats, the last value wins.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> success = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ApplySettingsResponse(
          success = success,
          unknownFields = unknownFields
        )
      }

      // Redaction keeps the flag and clears only the unknown fields.
      override fun redact(`value`: ApplySettingsResponse): ApplySettingsResponse = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
