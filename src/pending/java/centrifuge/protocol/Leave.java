package centrifuge.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import io.github.centrifugal.centrifuge.internal.protocol.Protocol$LeaveOrBuilder;

public final class Leave extends GeneratedMessageLite implements Protocol$LeaveOrBuilder {
   private static final Leave DEFAULT_INSTANCE;
   public static final int INFO_FIELD_NUMBER = 1;
   private static volatile Parser<Leave> PARSER;
   private ClientInfo info_;

   static {
      Leave defaultInstance = new Leave();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(Leave.class, defaultInstance);
   }

   public Leave() {
   }

   public static Leave getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Leave parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return (Leave)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   @Override
   public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      switch (method) {
         case NEW_MUTABLE_INSTANCE:
            return new Leave();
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
            Parser<Leave> parser = PARSER;
            if (parser == null) {
               synchronized (Leave.class) {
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

   public static final class Builder extends GeneratedMessageLite.Builder implements Protocol$LeaveOrBuilder {
      public Builder() {
         super(Leave.DEFAULT_INSTANCE);
      }
   }
}
