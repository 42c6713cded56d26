/*
 * A request message with no fields of its own. Whatever arrives is kept as unknownFields, and the
 * ADAPTER writes those bytes back out as they were, so a request built with defaults encodes to
 * zero bytes.
 */
package com.stripe.proto.api.ipc

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

public class GetStringRequest(
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<GetStringRequest, GetStringRequest.Builder>(ADAPTER, unknownFields) {
  public override fun newBuilder(): Builder {
    val builder = Builder()
    builder.addUnknownFields(unknownFields)
    return builder
  }

  /**
   * With no declared fields, equality rests entirely on the unknown field bytes.
   */
  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetStringRequest) return false
    if (unknownFields != other.unknownFields) return false
    return true
  }

  /**
   * Unlike the response messages, the hash is not cached; it is recomputed from the unknown fields
   * on every call.
   */
  public override fun hashCode(): Int = unknownFields.hashCode()

  public override fun toString(): String = "GetStringRequest{}"

  public fun copy(unknownFields: ByteString = this.unknownFields): GetStringRequest =
      GetStringRequest(unknownFields)

  public class Builder : Message.Builder<GetStringRequest, Builder>() {
    public override fun build(): GetStringRequest = GetStringRequest(buildUnknownFields())
  }

  public companion object {
    private const val serialVersionUID: Long = 0L

    @JvmField
    public val ADAPTER: ProtoAdapter<GetStringRequest> = object : ProtoAdapter<GetStringRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      GetStringRequest::class, 
      "type.googleapis.com/com.stripe.proto.api.ipc.GetStringRequest", 
      Syntax.PROTO_3, 
      null, 
      "proto/modules/source-internal/src/main/proto/com/stripe/terminal/proto/api/ipc/ipc_service.proto"
    ) {
      // Size is just the length of the preserved unknown bytes, which is 0 for a request built
      // with defaults.
      public override fun encodedSize(`value`: GetStringRequest): Int {
        var size = value.unknownFields.size
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: GetStringRequest) {
        writer.writeBytes(value.unknownFields)
      }

      public override fun encode(writer: ReverseProtoWriter, `value`: GetStringRequest) {
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): GetStringRequest {
        // Every tag is unrecognised here, so each one is read as an unknown field, and the
        // collected bytes become the message's only content.
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return GetStringRequest(
          unknownFields = unknownFields
        )
      }

      // Redacting drops the only content there is, which yields a message equal to a default
      // GetStringRequest.
      public override fun redact(`value`: GetStringRequest): GetStringRequest = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
