package centrifuge.protocol;

import com.google.protobuf.ByteString;

import io.github.centrifugal.centrifuge.internal.protocol.Protocol$PublicationOrBuilder;

public final class Publication extends com.google.protobuf.GeneratedMessageLite<
    Publication, Publication.Builder> implements
  Protocol$PublicationOrBuilder {
  public Publication() {
    data_ = com.google.protobuf.ByteString.EMPTY;
  }
  public static final int DATA_FIELD_NUMBER = 4;
  private com.google.protobuf.ByteString data_;
  /**
   * <code>bytes data = 4;</code>
   */
  public com.google.protobuf.ByteString getData() {
    return data_;
  }

  public static final int INFO_FIELD_NUMBER = 5;
  private ClientInfo info_;

  public ClientInfo getInfo() {
    return info_ == null ? ClientInfo.getDefaultInstance() : info_;
  }

  public static final int OFFSET_FIELD_NUMBER = 6;
  private long offset_;
  /**
   * <code>uint64 offset = 6;</code>
   */
  public long getOffset() {
    return offset_;
  }

  @Override
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Publication();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "data_",
            "info_",
            "offset_",
          };
          String info =
              "\0\u0003\0\0\u0004\u0006\u0003\0\0\0\u0004\n\u0005\t\u0006\u0003";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<Publication> parser = PARSER;
        if (parser == null) {
          synchronized (Publication.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<Publication>(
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


  private static final Publication DEFAULT_INSTANCE;
  static {
    Publication defaultInstance = new Publication();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      Publication.class, defaultInstance);
  }

  public static Publication getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<Publication> PARSER;

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        Publication, Builder> implements
      Protocol$PublicationOrBuilder {
    public Builder() {
      super(DEFAULT_INSTANCE);
    }
  }

  public static Publication fromByteString(ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
}
