package centrifuge.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import io.github.centrifugal.centrifuge.internal.protocol.Protocol$JoinOrBuilder;

public final class Join extends GeneratedMessageLite implements Protocol$JoinOrBuilder {
   private static final Join DEFAULT_INSTANCE;
   public static final int INFO_FIELD_NUMBER = 1;
   private static volatile Parser<Join> PARSER;
   private ClientInfo info_;

   static {
      Join defaultInstance = new Join();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(Join.class, defaultInstance);
   }

   public Join() {
   }

   public static Join getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Join parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return (Join)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   @Override
   public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      switch (method) {
         case NEW_MUTABLE_INSTANCE:
            return new Join();
         case NEW_BUILDER:
            return new Builder();
         case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[]{"info_"};
            return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\t", objects);
         }
         case GET_DEFAULT_INSTANCE:
            return DEFAULT_INSTANCE;
         case GET_PARSER: {
            // Lazily create the shared parser with double-checked locking
            Parser<Join> parser = PARSER;
            if (parser == null) {
               synchronized (Join.class) {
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

   public ClientInfo getInfo() {
      ClientInfo info = this.info_;
      if(info == null) {
         info = ClientInfo.getDefaultInstance();
      }

      return info;
   }

   public static final class Builder extends GeneratedMessageLite.Builder implements Protocol$JoinOrBuilder {
      public Builder() {
         super(Join.DEFAULT_INSTANCE);
      }
   }
}
