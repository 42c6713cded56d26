/*
 * Static setters that write a MessageCenterRepository and a UserRepository straight into the
 * matching FireMessageService fields. Each call only assigns the given object, so a null argument
 * leaves that field null and a later call overwrites the earlier value.
 */
package com.fensaren.phone_app;

import com.fensaren.data.manage.repository.MessageCenterRepository;
import com.fensaren.data.user.repository.UserRepository;

import dagger.MembersInjector;

public abstract class FireMessageServiceMembersInjector implements MembersInjector<FireMessageService> {

    public static void injectMessageCenterRepository(FireMessageService service, MessageCenterRepository messageCenterRepository) {
        service.messageCenterRepository = messageCenterRepository;
    }

    public static void injectUserRepository(FireMessageService service, UserRepository userRepository) {
        service.userRepository = userRepository;
    }
}
