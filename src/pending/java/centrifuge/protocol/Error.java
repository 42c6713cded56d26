package centrifuge.protocol;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

import io.github.centrifugal.centrifuge.internal.protocol.Protocol$ErrorOrBuilder;

public final class Error extends GeneratedMessageLite implements Protocol$ErrorOrBuilder {
   public static final int CODE_FIELD_NUMBER = 1;
   private static final Error DEFAULT_INSTANCE;
   public static final int MESSAGE_FIELD_NUMBER = 2;
   private static volatile Parser<Error> PARSER;
   private int code_;
   private String message_;

   static {
      Error defaultInstance = new Error();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(Error.class, defaultInstance);
   }

   public Error() {
      this.message_ = "";
   }

   public static Error getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Error getInstance() {
      return DEFAULT_INSTANCE;
   }

   @Override
   public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      switch (method) {
         case NEW_MUTABLE_INSTANCE:
            return new Error();
         case NEW_BUILDER:
            return new Builder();
         case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[]{"code_", "message_"};
            return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u000b\u0002\u0208", objects);
         }
         case GET_DEFAULT_INSTANCE:
            return DEFAULT_INSTANCE;
         case GET_PARSER: {
            // Lazily create the shared parser with double-checked locking
            Parser<Error> parser = PARSER;
            if (parser == null) {
               synchronized (Error.class) {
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

   public int getCode() {
      return this.code_;
   }

   public String getMessage() {
      return this.message_;
   }

   public static final class Builder extends GeneratedMessageLite.Builder implements Protocol$ErrorOrBuilder {
      public Builder() {
         super(Error.DEFAULT_INSTANCE);
      }
   }
}
