package centrifuge.protocol;

import com.google.protobuf.ByteString;

import io.github.centrifugal.centrifuge.internal.protocol.Protocol$SubscribeOrBuilder;

public final class Subscribe extends com.google.protobuf.GeneratedMessageLite<
    Subscribe, Subscribe.Builder> implements
  Protocol$SubscribeOrBuilder {
  public Subscribe() {
    epoch_ = "";
    data_ = com.google.protobuf.ByteString.EMPTY;
  }
  public static final int RECOVERABLE_FIELD_NUMBER = 1;
  private boolean recoverable_;
  /**
   * <code>bool recoverable = 1;</code>
   */
  public boolean getRecoverable() {
    return recoverable_;
  }

  public static final int EPOCH_FIELD_NUMBER = 4;
  private String epoch_;
  /**
   * <code>string epoch = 4;</code>
   */
  public String getEpoch() {
    return epoch_;
  }

  public static final int OFFSET_FIELD_NUMBER = 5;
  private long offset_;
  /**
   * <code>uint64 offset = 5;</code>
   */
  public long getOffset() {
    return offset_;
  }

  public static final int POSITIONED_FIELD_NUMBER = 6;
  private boolean positioned_;

  public static final int DATA_FIELD_NUMBER = 7;
  private com.google.protobuf.ByteString data_;

  @Override
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Subscribe();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "recoverable_",
            "epoch_",
            "offset_",
            "positioned_",
            "data_",
          };
          String info =
              "\0\u0005\0\0\u0001\u0007\u0005\0\0\0\u0001\u0007\u0004\u0208\u0005\u0003\u0006\u0007\u0007\n";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<Subscribe> parser = PARSER;
        if (parser == null) {
          synchronized (Subscribe.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<Subscribe>(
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


  private static final Subscribe DEFAULT_INSTANCE;
  static {
    Subscribe defaultInstance = new Subscribe();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      Subscribe.class, defaultInstance);
  }

  public static Subscribe getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<Subscribe> PARSER;

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        Subscribe, Builder> implements
      Protocol$SubscribeOrBuilder {
    public Builder() {
      super(DEFAULT_INSTANCE);
    }
  }

  public static Subscribe fromByteString(ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
}
