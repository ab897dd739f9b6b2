// Stand-in for the Facebook SDK CallbackManager. The stand-in sign-in answers at once, so no activity result is waited for.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Always false in this stub, while the SDK's manager routes results to registered
            // callbacks.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
