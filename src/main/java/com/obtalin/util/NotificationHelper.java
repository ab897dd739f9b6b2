/*
 * Holds a static instance field and an Application field, with no methods or logic.
 */
package com.obtalin.util;

import android.app.Application;

public class NotificationHelper {

    public static NotificationHelper instance;
    public Application application;
}
