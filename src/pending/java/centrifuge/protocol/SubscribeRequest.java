package centrifuge.protocol;

import io.github.centrifugal.centrifuge.internal.protocol.Protocol$SubscribeRequestOrBuilder;

public final class SubscribeRequest extends com.google.protobuf.GeneratedMessageLite<
    SubscribeRequest, SubscribeRequest.Builder> implements
  Protocol$SubscribeRequestOrBuilder {
  public SubscribeRequest() {
    channel_ = "";
    token_ = "";
    epoch_ = "";
  }
  public static final int CHANNEL_FIELD_NUMBER = 1;
  private String channel_;
  /**
   * <code>string channel = 1;</code>
   */
  public final void setChannel(
      String value) {
    value.getClass();

    channel_ = value;
  }

  public static final int TOKEN_FIELD_NUMBER = 2;
  private String token_;
  /**
   * <code>string token = 2;</code>
   */
  private void setToken(
      String value) {
    value.getClass();

    token_ = value;
  }

  public static final int RECOVER_FIELD_NUMBER = 3;
  private boolean recover_;
  /**
   * <code>bool recover = 3;</code>
   */
  public final void setRecover(boolean value) {

    recover_ = value;
  }

  public static final int EPOCH_FIELD_NUMBER = 6;
  private String epoch_;
  /**
   * <code>string epoch = 6;</code>
   */
  public final void setEpoch(
      String value) {
    value.getClass();

    epoch_ = value;
  }

  public static final int OFFSET_FIELD_NUMBER = 7;
  private long offset_;
  /**
   * <code>uint64 offset = 7;</code>
   */
  public final void setOffset(long value) {

    offset_ = value;
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  @Override
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new SubscribeRequest();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "channel_",
            "token_",
            "recover_",
            "epoch_",
            "offset_",
          };
          String info =
              "\0\u0005\0\0\u0001\u0007\u0005\0\0\0\u0001\u0208\u0002\u0208\u0003\u0007\u0006\u0208\u0007\u0003";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<SubscribeRequest> parser = PARSER;
        if (parser == null) {
          synchronized (SubscribeRequest.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<SubscribeRequest>(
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


  private static final SubscribeRequest DEFAULT_INSTANCE;
  static {
    SubscribeRequest defaultInstance = new SubscribeRequest();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      SubscribeRequest.class, defaultInstance);
  }

  public static SubscribeRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static SubscribeRequest getEmptyInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<SubscribeRequest> PARSER;

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        SubscribeRequest, Builder> implements
      Protocol$SubscribeRequestOrBuilder {
    public Builder() {
      super(DEFAULT_INSTANCE);
    }
    /**
     * <code>string channel = 1;</code>
     */
    public Builder setChannel(
        String value) {
      copyOnWrite();
      instance.setChannel(value);
      return this;
    }
    /**
     * <code>string token = 2;</code>
     */
    public Builder setToken(
        String value) {
      copyOnWrite();
      instance.setToken(value);
      return this;
    }
    /**
     * <code>bool recover = 3;</code>
     */
    public Builder setRecover(boolean value) {
      copyOnWrite();
      instance.setRecover(value);
      return this;
    }
    /**
     * <code>string epoch = 6;</code>
     */
    public Builder setEpoch(
        String value) {
      copyOnWrite();
      instance.setEpoch(value);
      return this;
    }
    /**
     * <code>uint64 offset = 7;</code>
     */
    public Builder setOffset(long value) {
      copyOnWrite();
      instance.setOffset(value);
      return this;
    }
  }
}
