// Stand-in for Firebase Cloud Messaging RemoteMessage: not served whole.
package com.google.firebase.messaging;

public final class RemoteMessage {
}
