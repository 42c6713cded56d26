package centrifuge.protocol;

import io.github.centrifugal.centrifuge.internal.protocol.Protocol$SubscribeResultOrBuilder;

public final class SubscribeResult extends com.google.protobuf.GeneratedMessageLite<
    SubscribeResult, SubscribeResult.Builder> implements
  Protocol$SubscribeResultOrBuilder {
  public SubscribeResult() {
    epoch_ = "";
    publications_ = emptyProtobufList();
    data_ = com.google.protobuf.ByteString.EMPTY;
  }
  public static final int EXPIRES_FIELD_NUMBER = 1;
  private boolean expires_;

  public static final int TTL_FIELD_NUMBER = 2;
  private int ttl_;

  public static final int RECOVERABLE_FIELD_NUMBER = 3;
  private boolean recoverable_;
  /**
   * <code>bool recoverable = 3;</code>
   */
  public boolean getRecoverable() {
    return recoverable_;
  }

  public static final int EPOCH_FIELD_NUMBER = 6;
  private String epoch_;
  /**
   * <code>string epoch = 6;</code>
   */
  public String getEpoch() {
    return epoch_;
  }

  public static final int PUBLICATIONS_FIELD_NUMBER = 7;
  private com.google.protobuf.Internal.ProtobufList<Publication> publications_;

  public java.util.List<Publication> getPublicationsList() {
    return publications_;
  }

  public int getPublicationsCount() {
    return publications_.size();
  }

  public static final int RECOVERED_FIELD_NUMBER = 8;
  private boolean recovered_;
  /**
   * <code>bool recovered = 8;</code>
   */
  public boolean getRecovered() {
    return recovered_;
  }

  public static final int OFFSET_FIELD_NUMBER = 9;
  private long offset_;
  /**
   * <code>uint64 offset = 9;</code>
   */
  public long getOffset() {
    return offset_;
  }

  public static final int POSITIONED_FIELD_NUMBER = 10;
  private boolean positioned_;

  public static final int DATA_FIELD_NUMBER = 11;
  private com.google.protobuf.ByteString data_;

  @Override
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new SubscribeResult();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "expires_",
            "ttl_",
            "recoverable_",
            "epoch_",
            "publications_",
            Publication.class,
            "recovered_",
            "offset_",
            "positioned_",
            "data_",
          };
          String info =
              "\0\t\0\0\u0001\u000b\t\0\u0001\0\u0001\u0007\u0002\u000b\u0003\u0007\u0006\u0208"
              + "\u0007\u001b\b\u0007\t\u0003\n\u0007\u000b\n";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<SubscribeResult> parser = PARSER;
        if (parser == null) {
          synchronized (SubscribeResult.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<SubscribeResult>(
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


  private static final SubscribeResult DEFAULT_INSTANCE;
  static {
    SubscribeResult defaultInstance = new SubscribeResult();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      SubscribeResult.class, defaultInstance);
  }

  public static SubscribeResult getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<SubscribeResult> PARSER;

  public static SubscribeResult getEmptyInstance() {
    return getDefaultInstance();
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        SubscribeResult, Builder> implements
      Protocol$SubscribeResultOrBuilder {
    public Builder() {
      super(DEFAULT_INSTANCE);
    }
  }

  public static SubscribeResult fromBytes(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
}
