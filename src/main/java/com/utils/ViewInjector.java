/*
 * Scans only the fields declared on holder's own class, not inherited ones, and writes each
 * matched view into target. target must be an instance of that class, or Field.set throws an
 * IllegalArgumentException that is not caught here.
 */
package com.utils;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills the ViewInject fields declared by holder's class on target with the views found in root.
 */
public class ViewInjector {

    public static void inject(Object holder, View root, Object target) {
        for (Field field : holder.getClass().getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                // A missing id leaves the field null, since findViewById then returns null.
                field.set(target, root.findViewById(inject.id()));
            } catch (IllegalAccessException e) {
                LogUtils.logError("ViewInjector", e);
            }
        }
    }
}
