package centrifuge.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.Parser;
import com.google.protobuf.WireFormat;

import io.github.centrifugal.centrifuge.internal.protocol.Protocol$ConnectRequestOrBuilder;

import java.util.Map;

public final class ConnectRequest extends GeneratedMessageLite implements Protocol$ConnectRequestOrBuilder {
   public static final int DATA_FIELD_NUMBER = 2;
   private static final ConnectRequest DEFAULT_INSTANCE;
   public static final int NAME_FIELD_NUMBER = 4;
   private static volatile Parser<ConnectRequest> PARSER;
   public static final int SUBS_FIELD_NUMBER = 3;
   public static final int TOKEN_FIELD_NUMBER = 1;
   public static final int VERSION_FIELD_NUMBER = 5;
   private ByteString data_;
   private String name_;
   private MapFieldLite<String, SubscribeRequest> subs_;
   private String token_;
   private String version_;

   static {
      ConnectRequest defaultInstance = new ConnectRequest();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(ConnectRequest.class, defaultInstance);
   }

   public ConnectRequest() {
      this.subs_ = MapFieldLite.emptyMapField();
      this.token_ = "";
      ByteString empty = ByteString.EMPTY;
      this.data_ = empty;
      this.name_ = "";
      this.version_ = "";
   }

   public static ConnectRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Builder newBuilder() {
      return (Builder)DEFAULT_INSTANCE.createBuilder();
   }

   public final Map<String, SubscribeRequest> getMutableSubsField() {
      return this.getMutableSubs();
   }

   // Makes the subs map writable before it is handed out
   public final MapFieldLite<String, SubscribeRequest> getMutableSubs() {
      if(!this.subs_.isMutable()) {
         this.subs_ = this.subs_.mutableCopy();
      }

      return this.subs_;
   }

   public final void setData(ByteString data) {
      data.getClass();
      this.data_ = data;
   }

   private void setName(String name) {
      name.getClass();
      this.name_ = name;
   }

   public final void setToken(String token) {
      token.getClass();
      this.token_ = token;
   }

   public final void setVersion(String version) {
      version.getClass();
      this.version_ = version;
   }

   @Override
   public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      switch (method) {
         case NEW_MUTABLE_INSTANCE:
            return new ConnectRequest();
         case NEW_BUILDER:
            return new Builder();
         case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[]{"token_", "data_", "subs_", SubsDefaultEntryHolder.defaultEntry, "name_", "version_"};
            return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0001\u0000\u0000\u0001\u0208\u0002\n\u00032\u0004\u0208\u0005\u0208", objects);
         }
         case GET_DEFAULT_INSTANCE:
            return DEFAULT_INSTANCE;
         case GET_PARSER: {
            // Lazily create the shared parser with double-checked locking
            Parser<ConnectRequest> parser = PARSER;
            if (parser == null) {
               synchronized (ConnectRequest.class) {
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

   public abstract static class SubsDefaultEntryHolder {
      public static final MapEntryLite defaultEntry = MapEntryLite.newDefaultInstance(WireFormat.FieldType.STRING, "", WireFormat.FieldType.MESSAGE, SubscribeRequest.getDefaultInstance());
   }

   public static final class Builder extends GeneratedMessageLite.Builder implements Protocol$ConnectRequestOrBuilder {
      public Builder() {
         super(ConnectRequest.DEFAULT_INSTANCE);
      }

      public Builder putSubs(String key, SubscribeRequest value) {
         key.getClass();
         value.getClass();
         this.copyOnWrite();
         ((ConnectRequest)this.instance).getMutableSubsField().put(key, value);
         return this;
      }

      public Builder setData(ByteString data) {
         this.copyOnWrite();
         ((ConnectRequest)this.instance).setData(data);
         return this;
      }

      public Builder setName2(String name) {
         this.copyOnWrite();
         ((ConnectRequest)this.instance).setName(name);
         return this;
      }

      public Builder setToken(String token) {
         this.copyOnWrite();
         ((ConnectRequest)this.instance).setToken(token);
         return this;
      }

      public Builder setVersion(String version) {
         this.copyOnWrite();
         ((ConnectRequest)this.instance).setVersion(version);
         return this;
      }
   }
}
