package centrifuge.protocol;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

import io.github.centrifugal.centrifuge.internal.protocol.Protocol$UnsubscribeRequestOrBuilder;

public final class UnsubscribeRequest extends GeneratedMessageLite implements Protocol$UnsubscribeRequestOrBuilder {
   public static final int CHANNEL_FIELD_NUMBER = 1;
   private static volatile Parser<UnsubscribeRequest> PARSER;
   private static final UnsubscribeRequest DEFAULT_INSTANCE = new UnsubscribeRequest();
   private String channel_ = "";

   static {
      GeneratedMessageLite.registerDefaultInstance(UnsubscribeRequest.class, DEFAULT_INSTANCE);
   }

   public static void setChannelOf(UnsubscribeRequest request, String channel) {
      request.setChannel(channel);
   }

   public static UnsubscribeRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static UnsubscribeRequest.Builder newBuilder() {
      return (UnsubscribeRequest.Builder)DEFAULT_INSTANCE.createBuilder();
   }

   private void setChannel(String channel) {
      channel.getClass();
      this.channel_ = channel;
   }

   @Override
   public final Object dynamicMethod(MethodToInvoke invoke, Object arg0, Object arg1) {
      switch(invoke) {
      case NEW_MUTABLE_INSTANCE:
         return new UnsubscribeRequest();
      case NEW_BUILDER:
         return new UnsubscribeRequest.Builder((ConstructorMarker)null);
      case BUILD_MESSAGE_INFO:
         Object[] fields = new Object[]{"channel_"};
         return newMessageInfo(DEFAULT_INSTANCE, "\0\u0001\0\0\u0001\u0001\u0001\0\0\0\u0001\u0208", fields);
      case GET_DEFAULT_INSTANCE:
         return DEFAULT_INSTANCE;
      case GET_PARSER:
         Parser parser = PARSER;
         if (parser == null) {
            synchronized(UnsubscribeRequest.class) {
               parser = PARSER;
               if (parser == null) {
                  parser = new GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                  PARSER = parser;
               }
            }
         }

         return parser;
      case GET_MEMOIZED_IS_INITIALIZED:
         return (byte)1;
      case SET_MEMOIZED_IS_INITIALIZED:
         return null;
      default:
         throw new UnsupportedOperationException();
      }
   }

   public static final class Builder extends GeneratedMessageLite.Builder implements Protocol$UnsubscribeRequestOrBuilder {
      public Builder() {
         super(UnsubscribeRequest.getDefaultInstance());
      }

      public Builder(ConstructorMarker marker) {
         this();
      }

      public UnsubscribeRequest.Builder setChannel(String channel) {
         this.copyOnWrite();
         UnsubscribeRequest.setChannelOf((UnsubscribeRequest)this.instance, channel);
         return this;
      }
   }
}
