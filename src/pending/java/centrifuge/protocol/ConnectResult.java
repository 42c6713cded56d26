package centrifuge.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.Parser;
import com.google.protobuf.WireFormat;

import io.github.centrifugal.centrifuge.internal.protocol.Protocol$ConnectResultOrBuilder;

import java.util.Collections;
import java.util.Map;

public final class ConnectResult extends GeneratedMessageLite implements Protocol$ConnectResultOrBuilder {
   public static final int CLIENT_FIELD_NUMBER = 1;
   public static final int DATA_FIELD_NUMBER = 5;
   private static final ConnectResult DEFAULT_INSTANCE;
   public static final int EXPIRES_FIELD_NUMBER = 3;
   private static volatile Parser<ConnectResult> PARSER;
   public static final int SUBS_FIELD_NUMBER = 6;
   public static final int TTL_FIELD_NUMBER = 4;
   public static final int VERSION_FIELD_NUMBER = 2;
   private String client_;
   private ByteString data_;
   private boolean expires_;
   private MapFieldLite<String, SubscribeResult> subs_;
   private int ttl_;
   private String version_;

   static {
      ConnectResult defaultInstance = new ConnectResult();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(ConnectResult.class, defaultInstance);
   }

   public ConnectResult() {
      this.subs_ = MapFieldLite.emptyMapField();
      this.client_ = "";
      this.version_ = "";
      ByteString empty = ByteString.EMPTY;
      this.data_ = empty;
   }

   public static ConnectResult getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static ConnectResult parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
      return (ConnectResult)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
   }

   @Override
   public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      switch (method) {
         case NEW_MUTABLE_INSTANCE:
            return new ConnectResult();
         case NEW_BUILDER:
            return new Builder();
         case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[]{"client_", "version_", "expires_", "ttl_", "data_", "subs_", SubsDefaultEntryHolder.defaultEntry};
            return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0001\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0007\u0004\u000b\u0005\n\u00062", objects);
         }
         case GET_DEFAULT_INSTANCE:
            return DEFAULT_INSTANCE;
         case GET_PARSER: {
            // Lazily create the shared parser with double-checked locking
            Parser<ConnectResult> parser = PARSER;
            if (parser == null) {
               synchronized (ConnectResult.class) {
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

   public ByteString getData() {
      return this.data_;
   }

   public boolean getExpires() {
      return this.expires_;
   }

   public Map<String, SubscribeResult> getSubsMap() {
      return Collections.unmodifiableMap(this.getInternalSubs());
   }

   public int getTtl() {
      return this.ttl_;
   }

   public final MapFieldLite<String, SubscribeResult> getInternalSubs() {
      return this.subs_;
   }

   public abstract static class SubsDefaultEntryHolder {
      public static final MapEntryLite defaultEntry = MapEntryLite.newDefaultInstance(WireFormat.FieldType.STRING, "", WireFormat.FieldType.MESSAGE, SubscribeResult.getEmptyInstance());
   }

   public static final class Builder extends GeneratedMessageLite.Builder implements Protocol$ConnectResultOrBuilder {
      public Builder() {
         super(ConnectResult.DEFAULT_INSTANCE);
      }
   }
}
