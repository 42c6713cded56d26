/*
 * Carries a text result over IPC as a proto3 message, with success at tag 1 (default false) and
 * value at tag 2 (default empty string). Immutable instances go to a mutable Builder through
 * newBuilder and come back through build, and copy replaces chosen fields directly. The companion
 * ADAPTER encodes and decodes them, leaving out fields that hold their default and carrying
 * unrecognised tags through as unknownFields.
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
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * String Return Results
 */
public class GetStringResponse(
  success: Boolean = false,
  value_: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<GetStringResponse, GetStringResponse.Builder>(ADAPTER, unknownFields) {
  @WireField(
    tag = 1,
    adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 0,
  )
  @JvmField
  public val success: Boolean = success

  /**
   * Tag 2, declared as value in the schema. An empty string is left off the wire, so a decoded
   * message cannot tell an empty value from an absent one.
   */
  @WireField(
    tag = 2,
    adapter = "com.squareup.wire.ProtoAdapter#STRING",
    label = WireField.Label.OMIT_IDENTITY,
    schemaIndex = 1,
    declaredName = "value",
  )
  @JvmField
  public val value_: String = value_

  public override fun newBuilder(): Builder {
    val builder = Builder()
    builder.success = success
    builder.value_ = value_
    builder.addUnknownFields(unknownFields)
    return builder
  }

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetStringResponse) return false
    // Equality also compares unknownFields, so otherwise identical messages with different
    // unrecognised bytes are not equal.
    if (unknownFields != other.unknownFields) return false
    if (success != other.success) return false
    if (value_ != other.value_) return false
    return true
  }

  public override fun hashCode(): Int {
    // Cached in the inherited hashCode field, where 0 means not yet computed, so a true hash of 0
    // is recomputed on each call.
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
    // The string goes through sanitize before joining, so its characters are escaped rather than
    // mixed into the braces and commas of the output.
    result += """value_=${sanitize(value_)}"""
    return result.joinToString(prefix = "GetStringResponse{", separator = ", ", postfix = "}")
  }

  public fun copy(
    success: Boolean = this.success,
    value_: String = this.value_,
    unknownFields: ByteString = this.unknownFields,
  ): GetStringResponse = GetStringResponse(success, value_, unknownFields)

  public class Builder : Message.Builder<GetStringResponse, Builder>() {
    @JvmField
    public var success: Boolean = false

    @JvmField
    public var value_: String = ""

    public fun success(success: Boolean): Builder {
      this.success = success
      return this
    }

    public fun value_(value_: String): Builder {
      this.value_ = value_
      return this
    }

    public override fun build(): GetStringResponse = GetStringResponse(success, value_, buildUnknownFields())
  }

  public companion object {
    private const val serialVersionUID: Long = 0L

    @JvmField
    public val ADAPTER: ProtoAdapter<GetStringResponse> = object : ProtoAdapter<GetStringResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      GetStringResponse::class, 
      "type.googleapis.com/com.stripe.proto.api.ipc.GetStringResponse", 
      Syntax.PROTO_3, 
      null, 
      "proto/modules/source-internal/src/main/proto/com/stripe/terminal/proto/api/ipc/ipc_service.proto"
    ) {
      public override fun encodedSize(`value`: GetStringResponse): Int {
        var size = value.unknownFields.size
        if (value.success != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(1, value.success)
        // A string field costs one tag byte, a varint length and its UTF-8 bytes, so value "abc"
        // adds 1 + 1 + 3 = 5 bytes; with success true as well, the total is 7.
        if (value.value_ != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.value_)
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: GetStringResponse) {
        if (value.success != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.success)
        if (value.value_ != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.value_)
        writer.writeBytes(value.unknownFields)
      }

      // Reverse writing fills the buffer from the end, so unknown fields and then tag 2 are
      // written before tag 1, giving the same byte order as the forward encode.
      public override fun encode(writer: ReverseProtoWriter, `value`: GetStringResponse) {
        writer.writeBytes(value.unknownFields)
        if (value.value_ != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.value_)
        if (value.success != false) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.success)
      }

      public override fun decode(reader: ProtoReader): GetStringResponse {
        var success: Boolean = false
        var value_: String = ""
        // Reads tags until the message ends. Tags other than 1 and 2 are captured as unknown
        // bytes, and a repeated tag keeps its last value.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> success = ProtoAdapter.BOOL.decode(reader)
            2 -> value_ = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return GetStringResponse(
          success = success,
          value_ = value_,
          unknownFields = unknownFields
        )
      }

      // Neither field is marked redacted, so value keeps its text and only the unknown fields are
      // cleared.
      public override fun redact(`value`: GetStringResponse): GetStringResponse = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
