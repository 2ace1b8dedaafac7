// Stand-in for the push host of Firebase Cloud Messaging (a server, which Play services' delivery
// on the device joins to the app): hands the backend's messages and a new device token to the
// app's push service, as the host does.
package com.veldedor.stubs.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Map;
import java.util.UUID;

/**
 * The push host: it finds the app's push service as the host does, by the service that the app's
 * manifest declares for com.google.firebase.MESSAGING_EVENT, creates it as Android creates a
 * service, hands it one message or token, and lets it go.
 */
public final class PushHost {
    private static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    private PushHost() {
    }

    /** Delivers a data message to the app, as a message sent to this device arrives. */
    public static void send(Map<String, String> data) {
        Context context = RuntimeEnvironment.getApplication();
        ServiceController<? extends FirebaseMessagingService> service = create(context);
        // Calls onMessageReceived directly, past the intent handling of real delivery; only data
        // is set on the message.
        service.get().onMessageReceived(new RemoteMessage.Builder(context.getPackageName()).setData(data).build());
        service.destroy();
    }

    /** Gives the device a new token, as the host does when it makes one, and returns it. */
    public static String newToken() {
        // A random UUID, not shaped like a real registration token.
        String token = UUID.randomUUID().toString();
        ServiceController<? extends FirebaseMessagingService> service = create(RuntimeEnvironment.getApplication());
        service.get().onNewToken(token);
        service.destroy();
        return token;
    }

    private static ServiceController<? extends FirebaseMessagingService> create(Context context) {
        Intent event = new Intent(MESSAGING_EVENT).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveService(event, 0);
        if (info == null) throw new IllegalStateException("The app declares no service for " + MESSAGING_EVENT);
        try {
            Class<? extends FirebaseMessagingService> type =
                    Class.forName(info.serviceInfo.name).asSubclass(FirebaseMessagingService.class);
            return Robolectric.buildService(type, event).create();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
