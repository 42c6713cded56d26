/*
 * A Firebase messaging service base that fills in FireMessageService's dependencies before the
 * service starts. onCreate calls inject, which asks a lazily built ServiceComponentManager for its
 * generated component, casts it to FireMessageService_GeneratedInjector and passes this instance
 * in. The injected flag keeps that to a single pass.
 */
package com.fensaren.phone_app;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_FireMessageService extends FirebaseMessagingService implements GeneratedComponentManagerHolder {
    /**
     * Volatile, so a thread reading it outside the lock sees a manager written inside the lock
     * only once it is fully built.
     */
    public volatile ServiceComponentManager componentManager;
    public final Object lock = new Object();
    public boolean injected = false;

    // Double-checked locking so the component manager is created only once.
    public final ServiceComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized (this.lock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }

        return this.componentManager;
    }

    public ServiceComponentManager createComponentManager() {
        return new ServiceComponentManager(this);
    }

    public void inject() {
        // A second call returns without touching the component.
        if (!this.injected) {
            this.injected = true;
            ((FireMessageService_GeneratedInjector) this.generatedComponent())
                    .injectFireMessageService((FireMessageService) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }

    @Override
    public void onCreate() {
        // Injection comes before super.onCreate so the subclass fields are set before the
        // messaging base class starts its own work.
        this.inject();
        super.onCreate();
    }
}
