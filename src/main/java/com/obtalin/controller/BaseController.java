/*
 * Gives subclasses the default EventBus and a login check that reads LoginController's singleton
 * state.
 */
package com.obtalin.controller;

import de.greenrobot.event.EventBus;

/**
 * Base of the screen controllers: the shared event bus and the login state.
 */
public class BaseController {
    public final EventBus eventBus = EventBus.getDefault();

    public boolean hasLoggedIn() {
        return LoginController.getInstance().hasLoggedIn;
    }
}
