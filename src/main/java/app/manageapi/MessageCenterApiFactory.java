/*
 * Gives out the MessageCenterApi from ManageApiModule, the module CallServiceApiFactory also uses;
 * each call yields a new proxy, and a null result throws NullPointerException.
 */
package app.manageapi;

import com.fensaren.data.manage.request.MessageCenterApi;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public abstract class MessageCenterApiFactory implements Factory<MessageCenterApi> {

   public static MessageCenterApi provideMessageCenterApi(ManageApiModule instance) {
      return Preconditions.checkNotNull(instance.provideMessageCenterApi());
   }
}
