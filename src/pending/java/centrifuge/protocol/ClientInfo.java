package centrifuge.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

import io.github.centrifugal.centrifuge.internal.protocol.Protocol$ClientInfoOrBuilder;

public final class ClientInfo extends GeneratedMessageLite implements Protocol$ClientInfoOrBuilder {
   public static final int CHAN_INFO_FIELD_NUMBER = 4;
   public static final int CLIENT_FIELD_NUMBER = 2;
   public static final int CONN_INFO_FIELD_NUMBER = 3;
   private static final ClientInfo DEFAULT_INSTANCE;
   private static volatile Parser<ClientInfo> PARSER;
   public static final int USER_FIELD_NUMBER = 1;
   private ByteString chanInfo_ = ByteString.EMPTY;
   private String client_ = "";
   private ByteString connInfo_ = ByteString.EMPTY;
   private String user_ = "";

   static {
      ClientInfo defaultInstance = new ClientInfo();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(ClientInfo.class, defaultInstance);
   }

   public ClientInfo() {
   }

   public static ClientInfo getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public ByteString getChanInfo() {
      return this.chanInfo_;
   }

   @Override
   public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      switch (method) {
         case NEW_MUTABLE_INSTANCE:
            return new ClientInfo();
         case NEW_BUILDER:
            return new Builder();
         case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[]{"user_", "client_", "connInfo_", "chanInfo_"};
            return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\n\u0004\n", objects);
         }
         case GET_DEFAULT_INSTANCE:
            return DEFAULT_INSTANCE;
         case GET_PARSER: {
            // Lazily create the shared parser with double-checked locking
            Parser<ClientInfo> parser = PARSER;
            if (parser == null) {
               synchronized (ClientInfo.class) {
                  parser = PARSER;
                  if (parser == null) {
                     parser = new GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                     PARSER = parser;
                  }
               }
            }
            return parser;
         }
         case GET_MEMOIZED_IS_INITIALIZED:
            return Byte.valueOf((byte) 1);
         case SET_MEMOIZED_IS_INITIALIZED:
            return null;
         default:
            throw new UnsupportedOperationException();
      }
   }

   public String getClient() {
      return this.client_;
   }

   public ByteString getConnInfo() {
      return this.connInfo_;
   }

   public String getUser() {
      return this.user_;
   }

   public static final class Builder extends GeneratedMessageLite.Builder implements Protocol$ClientInfoOrBuilder {
      public Builder() {
         super(ClientInfo.DEFAULT_INSTANCE);
      }
   }
}
