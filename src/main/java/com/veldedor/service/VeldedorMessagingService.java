package com.veldedor.service;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.veldedor.logging.Logger;
import com.veldedor.logging.SessionManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The app's push client: Firebase Cloud Messaging hands it the device's token and the backend's
 * messages. A message's data names what changed (KEY_ACTION), which the app's receivers hear as
 * the broadcast "veldedor.provider." + that action; a new order carries the new-order alert's
 * text and count, and the id of the order offered, which becomes the job in hand.
 */
public class VeldedorMessagingService extends FirebaseMessagingService {

    /** The data keys of a push message. */
    public static final String KEY_ACTION = "action";
    public static final String KEY_TEXT = "push_data1";
    public static final String KEY_COUNT = "push_data2";
    public static final String KEY_REQUEST_ID = "request_id";
    public static final String KEY_DEG_DEG_ORDER_ID = "deg_deg_order_id";

    /** The actions a message names. */
    public static final String NEW_ORDER = "NEW_ORDER";
    public static final String ORDER_STATUS = "ORDER_STATUS";
    public static final String STORE_CANCELED_REQUEST = "STORE_CANCELED_REQUEST";
    public static final String ADMIN_APPROVED = "ACTION_ADMIN_APPROVED";
    public static final String ADMIN_DECLINE = "ACTION_ADMIN_DECLINE";
    private static final List<String> ACTIONS = Arrays.asList(NEW_ORDER, ORDER_STATUS, STORE_CANCELED_REQUEST,
            ADMIN_APPROVED, ADMIN_DECLINE);

    @Override
    public void onNewToken(@NonNull String token) {
        // The token is only stored; nothing in this method sends it to the backend.
        SessionManager.getInstance(this).setDeviceToken(token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        Map<String, String> data = message.getData();
        String action = data.get(KEY_ACTION);
        // String.valueOf logs "null" for a message without an action instead of passing a null on.
        Logger.log("PUSH_MESSAGE", String.valueOf(action));
        // A missing or unlisted action is logged and dropped, so receivers only ever hear the five
        // listed broadcasts.
        if (!ACTIONS.contains(action)) {
            return;
        }
        Intent intent = new Intent("veldedor.provider." + action);
        if (NEW_ORDER.equals(action)) {
            SessionManager session = SessionManager.getInstance(this);
            // When both ids are present, the deg-deg id wins. Job type 2 is set only for a deg-deg
            // order; a store request leaves the stored job type as it was.
            if (data.containsKey(KEY_DEG_DEG_ORDER_ID)) {
                session.setDegDegOrderId(data.get(KEY_DEG_DEG_ORDER_ID));
                session.setJobType(2);
            } else if (data.containsKey(KEY_REQUEST_ID)) {
                session.setRequestId(data.get(KEY_REQUEST_ID));
            }
            Bundle newOrder = new Bundle();
            // The bundle keys are the same strings as the push keys. Either value is null when the
            // message lacks that key.
            newOrder.putString("push_data1", data.get(KEY_TEXT));
            newOrder.putString("push_data2", data.get(KEY_COUNT));
            intent.putExtra("new_order", newOrder);
        }
        // The app's receivers are not exported: the broadcast goes to this app alone.
        sendBroadcast(intent.setPackage(getPackageName()));
    }
}
