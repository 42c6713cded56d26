/*
 * Defines an empty protobuf-lite message with no fields, and adds fromByteString to decode it from
 * a ByteString. The static initializer builds and registers a single default instance. The nested
 * Builder, the parser and decoding all start from that instance. dynamicMethod answers the
 * runtime's requests for new instances, builders, message info, the default instance and a lazily
 * built, shared parser.
 */
package centrifuge.protocol;

import com.google.protobuf.ByteString;

import io.github.centrifugal.centrifuge.internal.protocol.Protocol$UnsubscribeOrBuilder;

public final class Unsubscribe extends
    com.google.protobuf.GeneratedMessageLite<
        Unsubscribe, Unsubscribe.Builder> implements
    Protocol$UnsubscribeOrBuilder {
  public Unsubscribe() {
  }

  @Override
  public final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Unsubscribe();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
        String info =
            "\0\0";
        // The null objects array matches the class declaring no fields.
        return newMessageInfo(DEFAULT_INSTANCE, info, null);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<Unsubscribe> parser = PARSER;
        if (parser == null) {
          synchronized (Unsubscribe.class) {
            parser = PARSER;
            // Checked again under the class lock, so two threads racing on the first call still
            // store just one parser in the volatile field.
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<Unsubscribe>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
    }
    // Reached only for MethodToInvoke values that have no case above.
    throw new UnsupportedOperationException();
  }


  private static final Unsubscribe DEFAULT_INSTANCE;
  static {
    Unsubscribe defaultInstance = new Unsubscribe();
    DEFAULT_INSTANCE = defaultInstance;
    // Registered right after assignment, so DEFAULT_INSTANCE is already set when the runtime looks
    // it up by class.
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        Unsubscribe.class, defaultInstance);
  }

  public static Unsubscribe getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<Unsubscribe> PARSER;

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
          Unsubscribe, Builder> implements
      Protocol$UnsubscribeOrBuilder {
    public Builder() {
      super(DEFAULT_INSTANCE);
    }
  }

  public static Unsubscribe fromByteString(ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // Parses through the default instance. Malformed bytes raise InvalidProtocolBufferException,
    // and empty input yields an empty message.
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
}
