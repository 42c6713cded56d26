/*
 * Defines an empty protobuf-lite message with no fields, wired into the GeneratedMessageLite
 * runtime. A static initializer creates and registers one shared default instance, and newBuilder,
 * the nested Builder and the parser all start from it. The runtime calls dynamicMethod to get new
 * instances and builders, message info, the default instance and a lazily created, shared parser.
 */
package centrifuge.protocol;

import io.github.centrifugal.centrifuge.internal.protocol.Protocol$PingRequestOrBuilder;

public final class PingRequest extends com.google.protobuf.GeneratedMessageLite<
    PingRequest, PingRequest.Builder> implements
  Protocol$PingRequestOrBuilder {
  public PingRequest() {
  }

  public static Builder newBuilder() {
    // createBuilder goes through the NEW_BUILDER case of dynamicMethod, which returns a Builder,
    // so the cast holds.
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  @Override
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new PingRequest();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          String info =
              "\0\0";
          // No field-name array is passed, since the class declares no fields.
          return newMessageInfo(DEFAULT_INSTANCE, info, null);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<PingRequest> parser = PARSER;
        // Double-checked locking: the volatile PARSER is read outside the lock and again inside
        // it, so concurrent first calls create only one parser.
        if (parser == null) {
          synchronized (PingRequest.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<PingRequest>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      // The message always reports itself as initialized, because with no fields there is nothing
      // required to check.
      return (byte) 1;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
      return null;
    }
    }
    throw new UnsupportedOperationException();
  }


  private static final PingRequest DEFAULT_INSTANCE;
  static {
    PingRequest defaultInstance = new PingRequest();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      PingRequest.class, defaultInstance);
  }

  public static PingRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<PingRequest> PARSER;

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        PingRequest, Builder> implements
      Protocol$PingRequestOrBuilder {
    public Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
}
