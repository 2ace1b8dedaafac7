/*
 * Keeps a delivery provider's device location flowing to the server while the provider is logged
 * in and online. onStartCommand handles the start and stop foreground actions, builds the
 * main-thread handler and connects LocationHelper when location permission is held. onConnected
 * then seeds and subscribes to locations and starts a 15-second scheduler. Each tick posts a
 * message to the handler, which either sends the newest fix or stops the service. currentLocation
 * is written by location callbacks and read on each tick, while lastSentLocation advances only
 * when the server answers.
 */
package com.veldedor.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.veldedor.HomeActivity;
import com.veldedor.response.ProviderStatusResponse;
import com.veldedor.logging.Logger;
import com.veldedor.logging.LocationHelper;
import com.veldedor.logging.SessionManager;
import com.veldedor.logging.DialogUtils;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.faras.deliveryman.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.OnSuccessListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class VeldedorUpdateLocationAndOrderService extends Service implements LocationHelper.LocationListener {

    /**
     * Location.bearingTo gives degrees east of true north, within -180 to 180; for example, from
     * (0,0) to (0,1) it is about 90.
     */
    public float calculateBearing(Location source, Location destination) {
        float bearing = source.bearingTo(destination);
        com.veldedor.logging.Logger.log("BEARING", String.valueOf(bearing));
        return bearing;
    }

    private SessionManager session;
    private ScheduledExecutorService scheduler;
    /**
     * Guards startScheduler so repeated onConnected calls don't create a second executor; reset by
     * stopScheduler.
     */
    private boolean isScheduled;
    /**
     * Null until the first fix arrives; while null, ticks send nothing.
     */
    private Location currentLocation;
    private Handler handler;
    private LocationHelper locationClient;
    /**
     * Start point of the bearing sent to the server; it moves to currentLocation only after a
     * server response, so a failed send makes the next bearing span both intervals.
     */
    private Location lastSentLocation;
    private Notification buildNotification(String title) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O; before that the channel id is not set
        // on the builder either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = getString(R.string.app_name);// The user-visible name of the channel.
            NotificationChannel mChannel = new NotificationChannel("channel_01", channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(mChannel);
        }
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);

        // This ensures that the back button follows the recommended convention for the back key.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Adds the back stack for the Intent (but not the Intent itself).
        stackBuilder.addParentStack(HomeActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack.
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The Cancel action restarts this same service with the stop action, which onStartCommand
        // turns into stopForeground plus stopSelf.
        Intent cancelIntent = new Intent(this, VeldedorUpdateLocationAndOrderService.class);
        cancelIntent.setAction("veldedor.provider.stopforeground");
        PendingIntent stopActivityIntent = PendingIntent.getService(this, 0, cancelIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                getNotificationIcon());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId("channel_01");
        }
        mBuilder.setSmallIcon(getNotificationIcon()).setLargeIcon(icon)
                .setContentTitle(title).setContentText(
                getResources().getString(R.string.msg_service)).setContentIntent(resultPendingIntent)
                .addAction(0, getResources().getString(R.string.text_cancel), stopActivityIntent);
        mBuilder.setOngoing(false);

        return mBuilder.build();

    }

    private void initHandler() {
        // A Handler built with no looper argument binds to the calling thread's looper; it is
        // created in onStartCommand, so handleMessage runs on the main thread even though ticks
        // come from the executor thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Losing the token or going offline ends the service, and onDestroy then stops the
                // scheduler and the location client.
                if (!TextUtils.isEmpty(session.getServerToken()) && session.isProviderOnline()) {
                    // Without a fix or network the tick is skipped silently and retried on the
                    // next one.
                    if (currentLocation != null && DialogUtils.isNetworkAvailable(VeldedorUpdateLocationAndOrderService.this)) {
                        sendLocationUpdate();

                    }
                } else {
                    stopForeground(true);
                    stopSelf();
                }
            }
        };
    }

    private void initLocationClient() {
        locationClient = new LocationHelper(this);
        locationClient.setLocationListener(this);
    }

    private void sendLocationUpdate() {
        if (currentLocation != null) {
            // On the very first send both points are the same fix, so the bearing is taken between
            // identical points.
            if (lastSentLocation == null) {
                lastSentLocation = currentLocation;
            }
            Logger.log("UPDATE_LOCATION", currentLocation.getLatitude() + " " + currentLocation.getLongitude() + " " + currentLocation.getBearing());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("server_token", session.getServerToken());
                jsonObject.put("provider_id", session.getProviderId());
                jsonObject.put("longitude", currentLocation.getLongitude());
                jsonObject.put("latitude", currentLocation.getLatitude());
                jsonObject.put("bearing", calculateBearing(lastSentLocation, currentLocation));
            } catch (JSONException e) {
                Logger.logError("LocationAndOrderService", e);
            }
            // The call is asynchronous, and Retrofit on Android delivers callbacks on the main
            // thread, the same thread as the handler.
            ApiClient.getRetrofit().create(ApiInterface.class)
                    .updateProviderLocation(ApiClient.createJsonBody(jsonObject)).enqueue(new Callback<ProviderStatusResponse>() {
                @Override
                public void onResponse(Call<ProviderStatusResponse> call, Response<ProviderStatusResponse> response) {
                    // Runs for any HTTP response, including error statuses, so lastSentLocation
                    // advances whenever the server answered at all.
                    lastSentLocation = currentLocation;
                }

                @Override
                public void onFailure(Call<ProviderStatusResponse> call, Throwable t) {
                    Logger.logError("LocationAndOrderService", t);
                }
            });
        }
    }

    private void requestLocationIfPermitted() {
        // Either coarse or fine permission is enough; with neither, connect is never called, so
        // onConnected never runs and no scheduler starts.
        if ((androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            locationClient.connect();

        }
    }

    private int getNotificationIcon() {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            return R.mipmap.ic_launcher2;
        }
        return R.mipmap.ic_launcher2;
    }

    /**
     * The runner only posts a message, so the session and network checks and the send happen on
     * the handler's thread. The handler field is read at each tick, so a handler replaced by a
     * later onStartCommand is picked up.
     */
    public void startScheduler() {
        if (!isScheduled) {
            Runnable runner = new Runnable() {
                public void run() {
                    Message msg = handler.obtainMessage();
                    handler.sendMessage(msg);
                }
            };
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // The first tick runs at once, and each later tick comes 15 seconds after the previous
            // one finishes.
            scheduler.scheduleWithFixedDelay(runner, 0L, 15L, TimeUnit.SECONDS);
            Logger.log("LocationAndOrderService", "Schedule Start");
            isScheduled = true;
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update overwrites the last, so only the newest fix at tick time is sent.
        currentLocation = location;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.log("LocationAndOrderService", "GoogleClientConnected");
        // The cached last location fills currentLocation so the immediate first tick has something
        // to send before fresh updates arrive.
        locationClient.getLastLocation(VeldedorUpdateLocationAndOrderService.this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                currentLocation = location;
            }
        });

        locationClient.startLocationUpdates();
        // Update the location of the driver every x seconds only if he is online
        this.startScheduler();

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.log("LocationAndOrderService", "GoogleClientConnectionFailed");
    }

    /**
     * Waits up to 60 seconds after shutdown, then forces shutdownNow and waits up to 60 more. The
     * caller is blocked meanwhile, but ticks only post a message, so they end quickly.
     */
    public void stopScheduler() {
        if (isScheduled) {
            Logger.log("LocationAndOrderService", "Schedule Stop");
            scheduler.shutdown();
            try {
                // Wait a while for existing tasks to terminate
                if (!scheduler.awaitTermination(60, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow(); // Cancel currently executing tasks
                    // Wait a while for tasks to respond to being canceled
                    if (!scheduler.awaitTermination(60, TimeUnit.SECONDS))
                        Logger.log("LocationAndOrderService", "Pool did not terminate");
                }
            } catch (InterruptedException ie) {
                // (Re-)Cancel if current thread also interrupted
                Logger.logError("LocationAndOrderService", ie);
                scheduler.shutdownNow();
                // Preserve interrupt status
                Thread.currentThread().interrupt();
            }
            // Cleared so startScheduler can build a new executor if the client connects again.
            isScheduled = false;
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.log("LocationAndOrderService", "GoogleClientConnectionSuspended");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service only works as a started service and cannot be bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The session is needed by every tick and by each send, so it is set before any command
        // arrives.
        session = SessionManager.getInstance(VeldedorUpdateLocationAndOrderService.this);
        this.initLocationClient();
    }

    @Override
    public void onDestroy() {
        // Location updates stop first, then the ticks, so no further sends begin.
        locationClient.disconnect();
        stopScheduler();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from a sticky restart, and an empty action skips both branches; both
        // still reach the handler and connect steps below.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            if (intent.getAction().equals("veldedor.provider.startforeground")) {
                Logger.log("LocationAndOrderService", "Received Start Foreground Intent");
                // 2568 is the id of the foreground notification, titled with the app name.
                startForeground(2568, buildNotification(getResources().getString(R.string.app_name)));
            } else if (intent.getAction().equals("veldedor.provider.stopforeground")) {
                Logger.log("LocationAndOrderService", "Received Stop Foreground Intent");
                stopForeground(true);
                stopSelf();
            }
        }
        // Runs for every command whatever its action, replacing the handler each time.
        this.initHandler();
        this.requestLocationIfPermitted();
        // START_STICKY makes the system recreate the service after it is killed, calling this
        // again with a null intent.
        return START_STICKY;
    }
}
