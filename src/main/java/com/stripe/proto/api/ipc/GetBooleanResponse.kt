/*
 * Carries a yes/no result over IPC as a proto3 message, with success at tag 1 and value at tag 2,
 * both defaulting to false. Instances are immutable: newBuilder copies one into a mutable Builder
 * whose build makes a new message, and copy does both steps in one call. The companion ADAPTER
 * turns messages into bytes and back. It writes a field only when it is true and keeps
 * unrecognised tags as unknownFields, so they are written out again unchanged.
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

/**
 * Boolean Return Results
 */
public class GetBooleanResponse(
  success: Boolean = false,
  value_: Boolean = false,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<GetBooleanResponse, GetBooleanResponse.Builder>(ADAPTER, unknownFields) {
  /**
   * Tag 1. With OMIT_IDENTITY a false value is left off the wire, so a missing field and an
   * explicit false decode the same.
   */
  @WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0,
  )
  @JvmField
  public val success: Boolean = success

  /**
   * Tag 2, declared as value in the schema. The encoding uses only the tag number, so the Kotlin
   * property name does not change the bytes.
   */
  @WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1,
    declaredName = "value",
  )
  @JvmField
  public val value_: Boolean = value_

  public override fun newBuilder(): Builder {
    val builder = Builder()
    builder.success = success
    builder.value_ = value_
    builder.addUnknownFields(unknownFields)
    return builder
  }

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetBooleanResponse) return false
    // Unknown fields count toward equality, so two messages with the same success and value but
    // different unrecognised bytes are not equal.
    if (unknownFields != other.unknownFields) return false
    if (success != other.success) return false
    if (value_ != other.value_) return false
    return true
  }

  public override fun hashCode(): Int {
    // The hash is cached in the inherited hashCode field, where 0 means not yet computed, so a
    // hash that really is 0 is recomputed on each call.
    var result = hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + success.hashCode()
      result = result * 37 + value_.hashCode()
      hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    result += """success=$success"""
    result += """value_=$value_"""
    return result.joinToString(prefix = "GetBooleanResponse{", separator = ", ", postfix = "}")
  }

  public fun copy(
    success: Boolean = this.success,
    value_: Boolean = this.value_,
    unknownFields: ByteString = this.unknownFields,
  ): GetBooleanResponse = GetBooleanResponse(success, value_, unknownFields)

  public class Builder : Message.Builder<GetBooleanResponse, Builder>() {
    @JvmField
    public var success: Boolean = false

    @JvmField
    public var value_: Boolean = false

    public fun success(success: Boolean): Builder {
      this.success = success
      return this
    }

    public fun value_(value_: Boolean): Builder {
      this.value_ = value_
      return this
    }

    public override fun build(): GetBooleanResponse = GetBooleanResponse(success, value_, buildUnknownFields())
  }

  public companion object {
    private const val serialVersionUID: Long = 0L

    @JvmField
    public val ADAPTER: ProtoAdapter<GetBooleanResponse> = object : ProtoAdapter<GetBooleanResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      GetBooleanResponse::class, 
      "type.googleapis.com/com.stripe.proto.api.ipc.GetBooleanResponse", 
      Syntax.PROTO_3, 
      null, 
      "proto/modules/source-internal/src/main/proto/com/stripe/terminal/proto/api/ipc/ipc_service.proto"
    ) {
      // Each true bool costs 2 bytes, one for the tag key and one for the varint, so a message
      // with both fields true and no unknown fields sizes to 4.
      public override fun encodedSize(`value`: GetBooleanResponse): Int {
        var size = value.unknownFields.size
        if (value.success != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.success)
        if (value.value_ != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.value_)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: GetBooleanResponse) {
        if (value.success != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.success)
        if (value.value_ != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.value_)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so unknown fields go first and tags run
      // 2 then 1, giving the same byte order as the forward encode.
      public override fun encode(writer: ReverseProtoWriter, `value`: GetBooleanResponse) {
        writer.writeBytes(value.unknownFields)
        if (value.value_ != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.value_)
        if (value.success != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.success)
      }

      public override fun decode(reader: ProtoReader): GetBooleanResponse {
        var success: Boolean = false
        var value_: Boolean = false
        // forEachTag loops to the end of the message and returns the bytes of unrecognised tags;
        // if a tag repeats, the last value read wins.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> success = ProtoAdapter.BOOL.decode(reader)
            2 -> value_ = ProtoAdapter.BOOL.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return GetBooleanResponse(
          success = success,
          value_ = value_,
          unknownFields = unknownFields
        )
      }

      // No field is marked redacted, so redaction keeps success and value and only drops the
      // unknown fields.
      public override fun redact(`value`: GetBooleanResponse): GetBooleanResponse = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
