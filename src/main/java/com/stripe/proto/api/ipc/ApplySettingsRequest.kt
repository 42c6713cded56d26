/*
 * Carries a settings version string and a file path as a proto3 message built on Wire, with a
 * companion adapter that turns it into and from protobuf bytes. Instances are immutable: changes
 * go through copy, or through newBuilder, which seeds a mutable Builder with the current values
 * and unknown fields before build creates a new instance. Encoding skips empty strings. Decoding
 * keeps tags it does not know as raw bytes in unknownFields, which encode writes back so they
 * survive a round trip.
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
import com.squareup.wire.`internal`.sanitize
import okio.ByteString
import kotlin.jvm.JvmField

/**
 * Request to apply settings from a file.
 */
public class ApplySettingsRequest(
  /** The version identifier for this settings configuration. */
  version: String = "",
  /** The absolute path to the file containing the settings. */
  absoluteFilePath: String = "",
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<ApplySettingsRequest, ApplySettingsRequest.Builder>(ADAPTER, unknownFields) {
  /**
   * Tag 1 with OMIT_IDENTITY: an empty string is the proto3 default and is never written, so a
   * decoded message cannot tell an empty version from an absent one.
   */
  @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.OMIT_IDENTITY, schemaIndex = 0)
  public val version: String = version

  @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.OMIT_IDENTITY, schemaIndex = 1)
  public val absoluteFilePath: String = absoluteFilePath

  @Suppress("RedundantOverride")
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ApplySettingsRequest) return false
    // Unknown field bytes take part in equality, so two requests with the same version and path
    // but different preserved extra tags compare unequal.
    if (unknownFields != other.unknownFields) return false
    if (version != other.version) return false
    if (absoluteFilePath != other.absoluteFilePath) return false
    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode
    // Zero marks the cached hash as not yet computed, and the result is stored in the base class
    // so later calls skip the work; a true hash of zero is recomputed on each call.
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + version.hashCode()
      result = result * 37 + absoluteFilePath.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """version=${sanitize(version)}"""
    result += """absoluteFilePath=${sanitize(absoluteFilePath)}"""
    return result.joinToString(prefix = "ApplySettingsRequest{", separator = ", ", postfix = "}")
  }

  public fun copy(
    version: String = this.version,
    absoluteFilePath: String = this.absoluteFilePath,
    unknownFields: ByteString = this.unknownFields,
  ): ApplySettingsRequest = ApplySettingsRequest(version, absoluteFilePath, unknownFields)

  override fun newBuilder(): Builder {
    val builder = Builder()
    builder.version = version
    builder.absoluteFilePath = absoluteFilePath
    // Carrying unknown fields into the builder lets build restore them, so a round trip through
    // the builder re-encodes the same extra tags.
    builder.addUnknownFields(unknownFields)
    return builder
  }

  /**
   * Builder for [ApplySettingsRequest].
   */
  public class Builder : Message.Builder<ApplySettingsRequest, Builder>() {
    /** The version identifier for this settings configuration. */
    @JvmField
    public var version: String = ""

    /** The absolute path to the file containing the settings. */
    @JvmField
    public var absoluteFilePath: String = ""

    /** The version identifier for this settings configuration. */
    public fun version(version: String): Builder {
      this.version = version
      return this
    }

    /** The absolute path to the file containing the settings. */
    public fun absoluteFilePath(absoluteFilePath: String): Builder {
      this.absoluteFilePath = absoluteFilePath
      return this
    }

    override fun build(): ApplySettingsRequest = ApplySettingsRequest(
      version = version,
      absoluteFilePath = absoluteFilePath,
      unknownFields = buildUnknownFields()
    )
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<ApplySettingsRequest> = object :
        ProtoAdapter<ApplySettingsRequest>(
      FieldEncoding.LENGTH_DELIMITED, 
      ApplySettingsRequest::class, 
      "type.googleapis.com/com.stripe.proto.api.ipc.ApplySettingsRequest", 
      Syntax.PROTO_3, 
      null, 
      "proto/modules/source-internal/src/main/proto/com/stripe/terminal/proto/api/ipc/ipc_service.proto"
    ) {
      override fun encodedSize(`value`: ApplySettingsRequest): Int {
        var size = value.unknownFields.size
        // Example: version "v1" adds 4 bytes, one for the tag-and-type key, one for the length and
        // two for the characters; an empty path adds nothing, giving 4 plus the unknown bytes.
        if (value.version != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.version)
        if (value.absoluteFilePath != "") size +=
            ProtoAdapter.STRING.encodedSizeWithTag(2, value.absoluteFilePath)
        return size
      }

      override fun encode(writer: ProtoWriter, `value`: ApplySettingsRequest) {
        if (value.version != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.version)
        if (value.absoluteFilePath != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
            value.absoluteFilePath)
        writer.writeBytes(value.unknownFields)
      }

      // The reverse writer fills its buffer from the end, so unknown fields go first and tag 1
      // last to yield the same byte order as the forward encode.
      override fun encode(writer: ReverseProtoWriter, `value`: ApplySettingsRequest) {
        writer.writeBytes(value.unknownFields)
        if (value.absoluteFilePath != "") ProtoAdapter.STRING.encodeWithTag(writer, 2,
            value.absoluteFilePath)
        if (value.version != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.version)
      }

      override fun decode(reader: ProtoReader): ApplySettingsRequest {
        var version: String = ""
        var absoluteFilePath: String = ""
        // forEachTag runs the block for each tag in the input and returns the bytes of the tags
        // passed to readUnknownField; a repeated tag 1 or 2 overwrites the earlier value, so the
        // last one wins.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> version = ProtoAdapter.STRING.decode(reader)
            2 -> absoluteFilePath = ProtoAdapter.STRING.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return ApplySettingsRequest(
          version = version,
          absoluteFilePath = absoluteFilePath,
          unknownFields = unknownFields
        )
      }

      // Redaction only drops unknown fields; version and path are kept as they are.
      override fun redact(`value`: ApplySettingsRequest): ApplySettingsRequest = value.copy(
        unknownFields = ByteString.EMPTY
      )
    }

    private const val serialVersionUID: Long = 0L
  }
}
