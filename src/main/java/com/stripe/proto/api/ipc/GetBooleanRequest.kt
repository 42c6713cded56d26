/*
 * Defines a proto3 request message with no declared fields, whose only content is whatever
 * unrecognised tags arrive in unknownFields. Its adapter reads every tag as unknown and writes
 * those bytes back unchanged. Any field set by a sender therefore passes through a decode and
 * encode cycle intact.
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
import kotlin.jvm.JvmField

public class GetBooleanRequest(
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<GetBooleanRequest, GetBooleanRequest.Builder>(ADAPTER, unknownFields) {
  @Suppress("RedundantOverride")
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetBooleanRequest) return false
    if (unknownFields != other.unknownFields) return false
    return true
  }

  /**
   * Unlike the messages with fields, the hash is not cached and is simply that of the unknown
   * bytes.
   */
  override fun hashCode(): Int = unknownFields.hashCode()

  /**
   * The text is fixed and omits unknown fields, so two unequal instances can print alike.
   */
  override fun toString(): String = "GetBooleanRequest{}"

  public fun copy(unknownFields: ByteString = this.unknownFields): GetBooleanRequest =
      GetBooleanRequest(unknownFields)

  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.addUnknownFields(unknownFields)
    return builder
  }

  public class Builder : Message.Builder<GetBooleanRequest, Builder>() {
    override fun build(): GetBooleanRequest = GetBooleanRequest(
      unknownFields = buildUnknownFields()
    )
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<GetBooleanRequest> = object :
        ProtoAdapter<GetBooleanRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      GetBooleanRequest::class, 
      "type.googleapis.com/com.stripe.proto.api.ipc.GetBooleanRequest", 
      Syntax.PROTO_3, 
      null, 
      "proto/modules/source-internal/src/main/proto/com/stripe/terminal/proto/api/ipc/ipc_service.proto"
    ) {
      override fun encodedSize(`value`: GetBooleanRequest): Int {
        var size = value.unknownFields.size
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: GetBooleanRequest) {
        writer.writeBytes(value.unknownFields)
      }

      override fun encode(writer: ReverseProtoWriter, `value`: GetBooleanRequest) {
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): GetBooleanRequest {
        // Every tag goes to readUnknownField, so the returned bytes hold the whole message body;
        // an input with no tags gives empty unknown fields.
        val unknownFields = reader.forEachTag(reader::readUnknownField)
        return GetBooleanRequest(
          unknownFields = unknownFields
        )
      }

      // Redaction leaves an instance with no content at all, equal to one made with the default
      // constructor.
      override fun redact(`value`: GetBooleanRequest): GetBooleanRequest = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
