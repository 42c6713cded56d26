/*
 * Defines a Wire protocol-buffer message that carries an accessibility status update: an outer
 * message with one optional nested message, which holds a talkback session type enum. Each message
 * class keeps immutable fields plus raw unknownFields bytes. A Builder rebuilds changed copies,
 * and a companion ProtoAdapter sizes, encodes, decodes and redacts the message. The outer adapter
 * hands tag 1 to the nested adapter, which reads its enum through the enum's own adapter.
 * Unrecognized tags and enum numbers are kept in unknownFields, so they survive a decode and
 * re-encode round trip.
 */
package com.stripe.proto.api.ipc

import com.squareup.wire.EnumAdapter
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import com.squareup.wire.WireField
import okio.ByteString
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * update an accessibility feature's status
 */
public class AccessibilityUpdate(
  @field:WireField(
    tag = 1,
    adapter = "com.stripe.proto.api.ipc.AccessibilityUpdate${'$'}TalkbackSessionStatus#ADAPTER",
    oneofName = "updateMessage",
    schemaIndex = 0
  )
  public val talkbackSessionStatus: TalkbackSessionStatus? = null,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<AccessibilityUpdate, AccessibilityUpdate.Builder>(ADAPTER, unknownFields) {
  /**
   * Copies both the field and the unknown bytes, so calling build() on an untouched builder yields
   * a message equal to this one.
   */
  public override fun newBuilder(): Builder {
    val builder = Builder()
    builder.talkbackSessionStatus = talkbackSessionStatus
    builder.addUnknownFields(unknownFields)
    return builder
  }

  public override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is AccessibilityUpdate) return false
    // Unknown bytes take part in equality, so two messages that differ only in unrecognized data
    // are not equal.
    if (unknownFields != other.unknownFields) return false
    if (talkbackSessionStatus != other.talkbackSessionStatus) return false
    return true
  }

  public override fun hashCode(): Int {
    // The base class caches the hash here, with 0 meaning "not yet computed"; a computed hash that
    // is itself 0 is simply recomputed on each call, which is still correct.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // A null status contributes 0, so the result is unknownFields.hashCode() * 37 + 0.
      result = result * 37 + (talkbackSessionStatus?.hashCode() ?: 0)
      super.hashCode = result
    }
    return result
  }

  public override fun toString(): String {
    val result = mutableListOf<String>()
    // A null field is left out, so an empty message prints as "AccessibilityUpdate{}".
    if (talkbackSessionStatus != null) result += """talkbackSessionStatus=$talkbackSessionStatus"""
    return result.joinToString(prefix = "AccessibilityUpdate{", separator = ", ", postfix = "}")
  }

  /**
   * Any argument left out keeps this message's current value; the original instance is never
   * changed.
   */
  public fun copy(talkbackSessionStatus: TalkbackSessionStatus? = this.talkbackSessionStatus,
      unknownFields: ByteString = this.unknownFields): AccessibilityUpdate =
      AccessibilityUpdate(talkbackSessionStatus, unknownFields)

  public class Builder : Message.Builder<AccessibilityUpdate, Builder>() {
    @JvmField
    public var talkbackSessionStatus: TalkbackSessionStatus? = null

    /**
     * update talkback session status
     */
    public fun talkbackSessionStatus(talkbackSessionStatus: TalkbackSessionStatus?): Builder {
      this.talkbackSessionStatus = talkbackSessionStatus
      return this
    }

    // buildUnknownFields() gathers whatever bytes were passed to addUnknownFields, for example
    // those copied in by newBuilder().
    public override fun build(): AccessibilityUpdate = AccessibilityUpdate(
      talkbackSessionStatus = talkbackSessionStatus,
      unknownFields = buildUnknownFields()
    )
  }

  /**
   * Unlike the outer field, sessionType is non-null and defaults to NONE, so a message absent from
   * the wire and one carrying NONE look the same.
   */
  public class TalkbackSessionStatus(
    sessionType: SessionType = SessionType.NONE,
    unknownFields: ByteString = ByteString.EMPTY,
  ) : Message<TalkbackSessionStatus, TalkbackSessionStatus.Builder>(ADAPTER, unknownFields) {
    /**
     * OMIT_IDENTITY means the zero value NONE is treated as "not set" and is not written; see the
     * checks in the adapter below.
     */
    @field:WireField(
      tag = 1,
      adapter = "com.stripe.proto.api.ipc.AccessibilityUpdate${'$'}TalkbackSessionStatus${'$'}SessionType#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY,
      schemaIndex = 0
    )
    public val sessionType: SessionType = sessionType

    public override fun newBuilder(): Builder {
      val builder = Builder()
      builder.sessionType = sessionType
      builder.addUnknownFields(unknownFields)
      return builder
    }

    public override fun equals(other: Any?): Boolean {
      if (other === this) return true
      if (other !is TalkbackSessionStatus) return false
      if (unknownFields != other.unknownFields) return false
      if (sessionType != other.sessionType) return false
      return true
    }

    public override fun hashCode(): Int {
      var result = super.hashCode
      if (result == 0) {
        result = unknownFields.hashCode()
        result = result * 37 + sessionType.hashCode()
        super.hashCode = result
      }
      return result
    }

    public override fun toString(): String {
      val result = mutableListOf<String>()
      // Always printed, even when it is NONE, because the field can never be null.
      result += """sessionType=$sessionType"""
      return result.joinToString(prefix = "TalkbackSessionStatus{", separator = ", ", postfix = "}")
    }

    public fun copy(sessionType: SessionType = this.sessionType,
        unknownFields: ByteString = this.unknownFields): TalkbackSessionStatus =
        TalkbackSessionStatus(sessionType, unknownFields)

    public class Builder : Message.Builder<TalkbackSessionStatus, Builder>() {
      @JvmField
      public var sessionType: SessionType = SessionType.NONE

      /**
       * whether the session type is headphones or speaker
       */
      public fun sessionType(sessionType: SessionType): Builder {
        this.sessionType = sessionType
        return this
      }

      public override fun build(): TalkbackSessionStatus = TalkbackSessionStatus(
        sessionType = sessionType,
        unknownFields = buildUnknownFields()
      )
    }

    /**
     * Each constant's value is its wire number; fromValue below must stay in step with these
     * numbers.
     */
    public enum class SessionType(
      override val `value`: Int,
    ) : WireEnum {
      NONE(0),

      HEADPHONES(1),

      SPEAKER(2),
      ;

      public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<SessionType> = object :
            EnumAdapter<SessionType>(SessionType::class, Syntax.PROTO_3, NONE) {
          public override fun fromValue(`value`: Int): SessionType? = SessionType.fromValue(value)
        }

        @JvmStatic
        public fun fromValue(`value`: Int): SessionType? = when (value) {
          0 -> NONE
          1 -> HEADPHONES
          2 -> SPEAKER
          else -> null
        }
      }
    }

    public companion object {
      @JvmField
      public val ADAPTER: ProtoAdapter<TalkbackSessionStatus> = object :
          ProtoAdapter<TalkbackSessionStatus>(
        FieldEncoding.LENGTH_DELIMITED, 
        TalkbackSessionStatus::class, 
        "type.googleapis.com/com.stripe.proto.api.ipc.AccessibilityUpdate.TalkbackSessionStatus", 
        Syntax.PROTO_3, 
        null, 
        "proto/modules/source-internal/src/main/proto/com/stripe/terminal/proto/api/ipc/ipc_service.proto"
      ) {
        // For HEADPHONES, the size is 1 byte of tag key plus 1 byte of varint value, which gives 2
        // plus any unknown bytes; for NONE, only the unknown bytes count.
        public override fun encodedSize(value: TalkbackSessionStatus): Int {
          var size = value.unknownFields.size
          if (value.sessionType != TalkbackSessionStatus.SessionType.NONE)
              size += TalkbackSessionStatus.SessionType.ADAPTER.encodedSizeWithTag(1, value.sessionType)
          return size
        }

        // The forward writer emits the known field first, then the preserved unknown bytes.
        public override fun encode(writer: ProtoWriter, value: TalkbackSessionStatus) {
          if (value.sessionType != TalkbackSessionStatus.SessionType.NONE)
              TalkbackSessionStatus.SessionType.ADAPTER.encodeWithTag(writer, 1, value.sessionType)
          writer.writeBytes(value.unknownFields)
        }

        // A reverse writer fills its buffer back to front, so the steps run in the opposite order
        // to give the same byte layout as the forward encode.
        public override fun encode(writer: ReverseProtoWriter, value: TalkbackSessionStatus) {
          writer.writeBytes(value.unknownFields)
          if (value.sessionType != TalkbackSessionStatus.SessionType.NONE)
              TalkbackSessionStatus.SessionType.ADAPTER.encodeWithTag(writer, 1, value.sessionType)
        }

        // If tag 1 is missing, sessionType stays NONE; if it appears more than once, the last
        // readable value wins.
        public override fun decode(reader: ProtoReader): TalkbackSessionStatus {
          var sessionType: TalkbackSessionStatus.SessionType = TalkbackSessionStatus.SessionType.NONE
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> try {
                  sessionType = TalkbackSessionStatus.SessionType.ADAPTER.decode(reader)
              } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
              }
              else -> reader.readUnknownField(tag)
            }
          }
          return TalkbackSessionStatus(
            sessionType = sessionType,
            unknownFields = unknownFields
          )
        }

        // Only the unknown bytes are dropped; sessionType is kept as is.
        public override fun redact(value: TalkbackSessionStatus): TalkbackSessionStatus =
            value.copy(unknownFields = ByteString.EMPTY)
      }

      /**
       * Fixed serialization id for the generated class.
       */
      private const val serialVersionUID: Long = 0L
    }
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<AccessibilityUpdate> = object :
        ProtoAdapter<AccessibilityUpdate>(
      FieldEncoding.LENGTH_DELIMITED, 
      AccessibilityUpdate::class, 
      "type.googleapis.com/com.stripe.proto.api.ipc.AccessibilityUpdate", 
      Syntax.PROTO_3, 
      null, 
      "proto/modules/source-internal/src/main/proto/com/stripe/terminal/proto/api/ipc/ipc_service.proto"
    ) {
      public override fun encodedSize(value: AccessibilityUpdate): Int {
        var size = value.unknownFields.size
        // A null status adds nothing to the size. A non-null status whose sessionType is NONE
        // still costs 2 bytes: the tag key and a zero length.
        size += AccessibilityUpdate.TalkbackSessionStatus.ADAPTER.encodedSizeWithTag(1, value.talkbackSessionStatus)
        return size
      }

      // Writes the nested message as a length-delimited field 1, then appends the unknown bytes;
      // this order must match encodedSize and the reverse encode.
      public override fun encode(writer: ProtoWriter, value: AccessibilityUpdate) {
        AccessibilityUpdate.TalkbackSessionStatus.ADAPTER.encodeWithTag(writer, 1,
            value.talkbackSessionStatus)
        writer.writeBytes(value.unknownFields)
      }

      // Back-to-front counterpart of the forward encode: the unknown bytes come first here so that
      // they end up last in the output.
      public override fun encode(writer: ReverseProtoWriter, value: AccessibilityUpdate) {
        writer.writeBytes(value.unknownFields)
        AccessibilityUpdate.TalkbackSessionStatus.ADAPTER.encodeWithTag(writer, 1,
            value.talkbackSessionStatus)
      }

      // Anything other than tag 1 is collected by forEachTag into the returned unknownFields
      // bytes.
      public override fun decode(reader: ProtoReader): AccessibilityUpdate {
        var talkbackSessionStatus: AccessibilityUpdate.TalkbackSessionStatus? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // A repeated tag 1 replaces the earlier nested message rather than merging with it.
            1 -> talkbackSessionStatus =
                AccessibilityUpdate.TalkbackSessionStatus.ADAPTER.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return AccessibilityUpdate(
          talkbackSessionStatus = talkbackSessionStatus,
          unknownFields = unknownFields
        )
      }

      // Redaction recurses into the nested message, so unknown bytes are cleared at both levels.
      public override fun redact(value: AccessibilityUpdate): AccessibilityUpdate =
          value.copy(
        talkbackSessionStatus = value.talkbackSessionStatus?.let(AccessibilityUpdate.TalkbackSessionStatus.ADAPTER::redact),
        unknownFields = ByteString.EMPTY
      )
    }

    /**
     * Fixed serialization id for the outer generated class.
     */
    private const val serialVersionUID: Long = 0L
  }
}
