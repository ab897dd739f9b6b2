/*
 * Turns keyboard height reports into open and close events for registered listeners. On Android 11
 * (API 30) and later it uses ImeKeyboardHeightProvider, and on earlier versions it uses
 * KeyboardHeightProvider. The constructor registers this helper as the provider's observer.
 * Callers add SoftKeyboardStateListener objects to listeners, and each report is passed to all of
 * them.
 */
package com.obtalin.util;

import android.app.Activity;
import android.os.Build;

import com.utils.LogUtils;

import java.util.ArrayList;

public class SoftKeyboardStateHelper implements IKeyboardHeightProvider.KeyboardHeightObserver{
    /**
     * Stored as Object and cast to IKeyboardHeightProvider where its methods are needed.
     */
    public final Object keyboardProvider;
    public final ArrayList<SoftKeyboardStateListener> listeners;

    public SoftKeyboardStateHelper(Activity activity){
        //如果是android11及以上用原生的，否则自己模拟
        keyboardProvider = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ? new ImeKeyboardHeightProvider(activity) : new KeyboardHeightProvider(activity);
        ((IKeyboardHeightProvider) keyboardProvider).addObserver(this);
        listeners = new ArrayList<>();
    }

    public interface SoftKeyboardStateListener {
        void onKeyboardOpened(int keyboardHeight, int keyboardNavBarHeight);//键盘高度，键盘高度中包括的导航栏高度
        void onKeyboardClosed();
    }

    public final void onKeyboardHeightChanged(int keyboardHeight, int keyboardNavHeight) {
        // Any height above zero counts as open and is passed on with the navigation bar part it
        // includes; zero or a negative height counts as closed. Listeners are called in the order
        // they were added.
        if (keyboardHeight > 0) {
            LogUtils.logPrint("SoftKeyboardStateHelper","notifyOnSoftKeyboardOpened:" + keyboardHeight + "," + "navBarHeight:" + keyboardNavHeight );
            for (SoftKeyboardStateListener listener : listeners) {
                listener.onKeyboardOpened(keyboardHeight, keyboardNavHeight);
            }
        } else {
            LogUtils.logPrint("SoftKeyboardStateHelper","notifyOnSoftKeyboardClosed");
            for (SoftKeyboardStateListener listener : listeners) {
                listener.onKeyboardClosed();
            }
        }
    }

}
