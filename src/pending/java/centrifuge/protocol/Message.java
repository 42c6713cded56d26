package centrifuge.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import io.github.centrifugal.centrifuge.internal.protocol.Protocol$MessageOrBuilder;

public final class Message extends GeneratedMessageLite implements Protocol$MessageOrBuilder {
   public static final int DATA_FIELD_NUMBER = 1;
   private static final Message DEFAULT_INSTANCE;
   private static volatile Parser<Message> PARSER;
   private ByteString data_;

   static {
      Message defaultInstance = new Message();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(Message.class, defaultInstance);
   }

   public Message() {
      this.data_ = ByteString.EMPTY;
   }

   public static Message getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Message parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return (Message)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   @Override
   public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      switch (method) {
         case NEW_MUTABLE_INSTANCE:
            return new Message();
         case NEW_BUILDER:
            return new Builder();
         case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[]{"data_"};
            return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\n", objects);
         }
         case GET_DEFAULT_INSTANCE:
            return DEFAULT_INSTANCE;
         case GET_PARSER: {
            // Lazily create the shared parser with double-checked locking
            Parser<Message> parser = PARSER;
            if (parser == null) {
               synchronized (Message.class) {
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

   public ByteString getData() {
      return this.data_;
   }

   public static final class Builder extends GeneratedMessageLite.Builder implements Protocol$MessageOrBuilder {
      public Builder() {
         super(Message.DEFAULT_INSTANCE);
      }
   }
}
