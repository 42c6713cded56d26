/*
 * Static helpers that assign the message-center and user repositories straight into a
 * FireMessageService instance's fields.
 */
package com.fensaren.phone_app;

import com.fensaren.data.manage.repository.MessageCenterRepository;
import com.fensaren.data.user.repository.UserRepository;

import dagger.MembersInjector;

public abstract class FireMessageService_MembersInjector implements MembersInjector {

  /**
   * Writes the field directly, so it must be visible to this class in the same package.
   */
  public static void injectMessageCenterRepository(FireMessageService instance,
      MessageCenterRepository messageCenterRepository) {
    instance.messageCenterRepository = messageCenterRepository;
  }

  public static void injectUserRepository(FireMessageService instance,
      UserRepository userRepository) {
    instance.userRepository = userRepository;
  }
}
