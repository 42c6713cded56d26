package centrifuge.protocol;

import io.github.centrifugal.centrifuge.internal.protocol.Protocol$ReplyOrBuilder;

public final class Reply extends com.google.protobuf.GeneratedMessageLite<
    Reply, Reply.Builder> implements
  Protocol$ReplyOrBuilder {
  public Reply() {
    result_ = com.google.protobuf.ByteString.EMPTY;
  }
  public static final int ID_FIELD_NUMBER = 1;
  private int id_;
  /**
   * <code>uint32 id = 1;</code>
   */
  public int getId() {
    return id_;
  }

  public static final int ERROR_FIELD_NUMBER = 2;
  private Error error_;

  public Error getError() {
    return error_ == null ? Error.getDefaultInstance() : error_;
  }

  public static final int RESULT_FIELD_NUMBER = 3;
  private com.google.protobuf.ByteString result_;
  /**
   * <code>bytes result = 3;</code>
   */
  public com.google.protobuf.ByteString getResult() {
    return result_;
  }

  public static Reply parseDelimitedFrom(java.io.InputStream input)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }

  @Override
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Reply();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "id_",
            "error_",
            "result_",
          };
          String info =
              "\0\u0003\0\0\u0001\u0003\u0003\0\0\0\u0001\u000b\u0002\t\u0003\n";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<Reply> parser = PARSER;
        if (parser == null) {
          synchronized (Reply.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<Reply>(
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
    throw new UnsupportedOperationException();
  }


  private static final Reply DEFAULT_INSTANCE;
  static {
    Reply defaultInstance = new Reply();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      Reply.class, defaultInstance);
  }

  public static Reply getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<Reply> PARSER;

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        Reply, Builder> implements
      Protocol$ReplyOrBuilder {
    public Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
}
