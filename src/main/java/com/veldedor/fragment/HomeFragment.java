/*
 * Runs a delivery provider's home screen: a map that follows the device with an animated marker
 * and camera, two switches that send online and job-availability changes to the server, a count of
 * available deliveries, and a dialog listing orders. The host activity supplies the session,
 * repository and API client. For status changes the server's reply is stored in the session first,
 * and the switches are then redrawn from the session rather than from the tapped value. Location
 * callbacks draw nothing until onMapReady has stored the map, and onResume reloads both the
 * request count and the order list.
 */
package com.veldedor.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.AvailableDeliveryActivity;
import com.veldedor.BaseActivity;
import com.veldedor.HomeActivity;
import com.veldedor.adapter.DeliveryRequestAdapter;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.LocationHelper;
import com.veldedor.logging.Logger;
import com.veldedor.response.DegDegOrdersRequest;
import com.veldedor.response.OrderListResponse;
import com.veldedor.response.ProviderStatusResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.animation.LatLngInterpolator;
import com.veldedor.listener.OnItemClickListener;
import com.veldedor.listener.RecyclerItemClickListener;
import com.faras.deliveryman.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the switches, the target button, both layouts and the dialog
 * close icon, so onClick dispatches on the view id.
 */
public class HomeFragment extends HomeBaseFragment implements BaseActivity.ReceiverCallback, LocationHelper.LocationListener,
        OnMapReadyCallback, DeliveryRequestsDialog {

    private MapView mapView;
    private Location lastLocation;
    private GoogleMap googleMap;
    public LocationHelper locationHelper;
    /**
     * Gate that keeps at most one camera animation running; cleared when one starts and set back
     * when it finishes or is cancelled.
     */
    private boolean cameraReady = true;

    private ImageView targetLocationButton;
    private SwitchCompat acceptJobSwitch;
    private SwitchCompat goOfflineSwitch;
    private CustomFontTextView onlineStatusText;
    public CustomFontTextView availableDeliveriesText;
    public CustomFontTextView offlineViewText;
    private LinearLayout availableDeliveryLayout, notApprovedLayout, degDegOrdersLayout;
    /**
     * Null until the first location fix draws the marker on the map; after that the same marker is
     * moved by animation.
     */
    private Marker myLocationMarker;
    private LatLng currentLatLng;

    /**
     * Null until loadDegDegOrders succeeds; showDegDegOrders hands whatever is stored here to the
     * adapter when it builds the dialog.
     */
    private ArrayList<com.google.gson.JsonObject> degDegOrders;
    private DeliveryRequestAdapter degDegAdapter;
    private RecyclerView degDegOrdersRecycler;
    /**
     * Null while no dialog is open; dismissDegDegDialog resets it so the next tap builds a fresh
     * dialog.
     */
    private Dialog degDegDialog = null;
    private ImageView closeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        // Only looks views up; listeners are attached in onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mapView = view.findViewById(R.id.homeMapView);
        targetLocationButton = view.findViewById(R.id.ivTargetLocation);
        availableDeliveriesText = view.findViewById(R.id.tvAvailableDelivers);
        acceptJobSwitch = view.findViewById(R.id.switchAcceptJob);
        goOfflineSwitch = view.findViewById(R.id.switchGoOffline);
        onlineStatusText = view.findViewById(R.id.tvOnlineStatus);
        availableDeliveryLayout = view.findViewById(R.id.llAvailableDelivery);
        degDegOrdersLayout = view.findViewById(R.id.llDegDegorders);
        offlineViewText = view.findViewById(R.id.tvOfflineView);
        notApprovedLayout = view.findViewById(R.id.llNotApproved);
        return view;
    }

    @Override
    public void onRefresh() {
        // Refreshes the provider status through the activity and reloads the available-delivery
        // count.
        homeActivity.refreshStatus();
        loadRequestCount();
    }

    // Angle in degrees from the first point to the second, picked by quadrant; -1 if no quadrant matches
    private float calculateBearing(LatLng latLng, LatLng latLng2) {

        // The absolute differences give the ratio lngDiff/latDiff, and the quadrant tests below
        // restore the direction; from (0,0) to (1,1) the first branch gives atan(1) = 45. If both
        // points are equal the third branch divides 0 by 0, giving NaN, which animateMarker
        // replaces with 0.
        double latDiff = Math.abs(latLng.latitude - latLng2.latitude);
        double lngDiff = Math.abs(latLng.longitude - latLng2.longitude);
        float bearing = -1;
        if (latLng.latitude < latLng2.latitude && latLng.longitude < latLng2.longitude) {
            bearing = (float) Math.toDegrees(Math.atan(lngDiff / latDiff));
        } else if (latLng.latitude >= latLng2.latitude && latLng.longitude < latLng2.longitude) {
            // From (1,0) to (0,1): 90 - 45 + 90 = 135. With equal latitudes latDiff is 0, the
            // ratio is infinite, atan gives 90, and the result is 90 (due east).
            bearing = (float) ((90 - Math.toDegrees(Math.atan(lngDiff / latDiff))) + 90);
        } else if (latLng.latitude >= latLng2.latitude && latLng.longitude >= latLng2.longitude) {
            bearing = (float) (Math.toDegrees(Math.atan(lngDiff / latDiff)) + 180);
        } else if (latLng.latitude < latLng2.latitude && latLng.longitude >= latLng2.longitude) {
            bearing = (float) ((90 - Math.toDegrees(Math.atan(lngDiff / latDiff))) + 270);
        }
        return bearing;
    }


    private void animateCamera(float rotation, LatLng newMarkerPosition) {
        // While an animation is running the call is dropped, not queued; animateMarker calls this
        // on every animator frame, so most frames start nothing.
        if (cameraReady) {
            cameraReady = false;

            // Builds on the current camera position so tilt is kept, while bearing, target and
            // zoom 16 are replaced.
            CameraPosition pos = CameraPosition.builder(googleMap.getCameraPosition()).bearing(rotation).target(newMarkerPosition).zoom(16).build();
            // Three seconds, the same duration animateMarker uses for the marker.
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos), 3000, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    cameraReady = true;
                    Logger.log("CAMERA", "FINISH");
                }

                @Override
                public void onCancel() {
                    cameraReady = true;
                    Logger.log("CAMERA", "cancelling camera");
                }
            });

        }
    }

    /**
     * The first fix adds the marker with no animation; later fixes glide the existing marker from
     * its current position.
     */
    private void updateMyLocationMarker(LatLng newLatLng) {
        if (myLocationMarker == null) {
            MarkerOptions options = new MarkerOptions();
            options.position(newLatLng);
            options.title(homeActivity.getResources().getString(R.string.text_my_location));
            myLocationMarker = this.googleMap.addMarker(options);
            // Centres the icon on the coordinate instead of the default bottom-centre anchor.
            myLocationMarker.setAnchor(0.5f, 0.5f);
            homeActivity.apiClient.showVehiclePin(homeActivity, myLocationMarker);
        } else {
            this.animateMarker(myLocationMarker, newLatLng, new LatLngInterpolator.Linear());
        }
    }

    /**
     * The provider names are only labels; distanceTo returns the distance in metres.
     */
    private float distanceBetween(LatLng sourceMarker, LatLng targetMarker) {
        Location source = new Location("start");
        Location target = new Location("end");
        target.setLatitude(targetMarker.latitude);
        target.setLongitude(targetMarker.longitude);
        source.setLatitude(sourceMarker.latitude);
        source.setLongitude(sourceMarker.longitude);
        return source.distanceTo(target);
    }

    private void animateMarker(final Marker marker, final LatLng newLatLngPosition, final LatLngInterpolator interpolator) {
        if (marker != null) {
            // Captured once, so every frame interpolates between the same two endpoints even
            // though setPosition moves the marker.
            final LatLng startPosition = marker.getPosition();
            final LatLng finalPosition = new LatLng(newLatLngPosition.latitude, newLatLngPosition.longitude);
            marker.hideInfoWindow();
            // The fraction runs linearly from 0 to 1 over 3000 ms and drives both the marker
            // position and the camera call.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(3000);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        float v = animation.getAnimatedFraction();
                        LatLng newPosition = interpolator.interpolate(v, startPosition, finalPosition);
                        marker.setPosition(newPosition);
                        marker.setAnchor(0.5f, 0.5f);
                        // Measured from the start to the final target, not to the frame's
                        // position, so it is the same on every frame.
                        Float rotation = calculateBearing(startPosition, new LatLng(newLatLngPosition.latitude, newLatLngPosition.longitude));
                        if (Float.isNaN(rotation)) {
                            rotation = 0.0f;
                        }

                        // Only moves over 5 metres bring the camera along; a 3 metre move animates
                        // the marker alone.
                        if (distanceBetween(startPosition, newLatLngPosition) > 5) {
                            animateCamera(rotation, newPosition);
                        }

                    } catch (Exception ex) {
                    }
                }
            });
            // Only calls the superclass; nothing runs when the animation ends.
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Offline state disables the accept-job switch and shows the offline banner; online state
     * enables it and hides the banner.
     */
    private void setOnlineState(boolean isOnline) {

        if (isOnline) {
            goOfflineSwitch.setEnabled(true);
            goOfflineSwitch.setChecked(true);
            onlineStatusText.setText(homeActivity.getResources().getString(R.string.text_go_offline));
            acceptJobSwitch.setEnabled(true);
            offlineViewText.setVisibility(View.GONE);
        } else {
            goOfflineSwitch.setEnabled(true);
            goOfflineSwitch.setChecked(false);
            onlineStatusText.setText(homeActivity.getResources().getString(R.string.text_go_online));
            acceptJobSwitch.setEnabled(false);
            offlineViewText.setVisibility(View.VISIBLE);
        }

        // Checked from the session in both branches, so the switch shows the stored job flag even
        // while disabled.
        acceptJobSwitch.setChecked(homeActivity.session.isActiveForJob());
    }

    private void updateProviderOnlineStatus(
            boolean isOnline,
            boolean isActiveForJob) {
        // Dismissed in onResponse only when checkResponse passes.
        DialogUtils.showProgress(homeActivity, false);

        JSONObject jObject = new JSONObject();
        try {
            // A JSONException is only logged, and the request is still sent with the fields put so
            // far.
            jObject.put("provider_id", homeActivity.session.getProviderId());
            jObject.put("server_token", homeActivity.session.getServerToken());
            jObject.put("is_online", isOnline);
            jObject.put("is_active_for_job", isActiveForJob);
        } catch (JSONException e) {
            Logger.logError("HOME_FRAGMENT", e);
        }

        ApiClient.getRetrofit().create(ApiInterface.class)
                .changeProviderOnlineStatus(ApiClient.createJsonBody(jObject))
                .enqueue(new retrofit2.Callback<ProviderStatusResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<ProviderStatusResponse> call, retrofit2.Response<ProviderStatusResponse> response) {
                        // When checkResponse fails nothing below runs, including dismissing the
                        // progress dialog.
                        if (homeActivity.apiClient.checkResponse(response)) {
                            if (response.body().getSuccess()) {
                                // Stores the values the server returned, not the ones requested,
                                // then redraws from the session and starts or stops the location
                                // service to match.
                                homeActivity.session.setIsProviderOnline(response.body().getOnline());
                                homeActivity.session.setIsProviderActiveForJob(response.body().getActiveForJob());
                                setOnlineState(homeActivity.session.isProviderOnline());
                                startOrStopLocationService();
                            } else {
                                // Redraws from the unchanged session, putting back the switch
                                // position the tap had changed.
                                setOnlineState(homeActivity.session.isProviderOnline());
                                DialogUtils.showErrorCode(response.body().getErrorCode(), homeActivity);
                            }
                            DialogUtils.dismissProgress();
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ProviderStatusResponse> call, Throwable t) {
                        Logger.logError("HOME_FRAGMENT", t);
                        // Same redraw as on a rejected request, so the switch returns to the
                        // stored state.
                        setOnlineState(homeActivity.session.isProviderOnline());
                        DialogUtils.showNetworkFailure(homeActivity);
                    }
                });
    }

    private void configureMap() {
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        // The built-in button is off; targetLocationButton re-centres the map instead.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    private void initLocationHelper() {
        // Created in onActivityCreated, which runs before onStart, where checkLocationPermission
        // uses it.
        locationHelper = new LocationHelper(homeActivity);
        locationHelper.setLocationListener(this);
    }

    private void checkLocationPermission() {
        // Updates start if either coarse or fine location is granted; with neither, both are
        // requested with request code 2 and updates are not started here.
        if (androidx.core.content.ContextCompat.checkSelfPermission(homeActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(homeActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(homeActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
        } else {
            locationHelper.startLocationUpdates();
        }
    }

    /**
     * Online goes offline with job activity false; offline goes online with job activity true. The
     * negations give false and true respectively.
     */
    private void toggleOnline() {
        boolean isOnline = homeActivity.session.isProviderOnline();
        boolean active = false;
        if (isOnline) {
            active = false;
            isOnline = !homeActivity.session.isProviderOnline();
        } else {
            isOnline = !homeActivity.session.isProviderOnline();
            active = true;
        }
        updateProviderOnlineStatus(isOnline, active);
    }

    private void toggleActiveForJob() {
        boolean isActiveForJob = homeActivity.session.isActiveForJob();
        boolean isOnline =homeActivity.session.isProviderOnline();
        // Keeps the stored online state and flips only the job-activity flag.
        updateProviderOnlineStatus(isOnline, !homeActivity.session.isActiveForJob());
    }

    private void openAvailableDelivery() {
        Intent intent = new Intent(homeActivity, AvailableDeliveryActivity.class);
        startActivity(intent);
        // Slides the new screen in from the right while this one leaves to the left.
        homeActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void startOrStopLocationService() {
        // Decided by the session's online flag, so it follows whatever the last status reply
        // stored.
        if (homeActivity.session.isProviderOnline()) {
            homeActivity.startLocationService();
        } else {
            homeActivity.stopLocationService();
        }
    }

    /**
     * Sends provider id and token; on success the count goes to the repository and then to the
     * badge.
     */
    private void loadRequestCount() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("provider_id", homeActivity.session.getProviderId());
            jObject.put("server_token", homeActivity.session.getServerToken());
        } catch (JSONException e) {
            Logger.logError("HOME_FRAGMENT", e);
        }

        Logger.log("request____", "provider_id=" + homeActivity.session.getProviderId());
        ApiClient.getRetrofit().create(ApiInterface.class)
                .getRequestCount(ApiClient.createJsonBody(jObject))
                .enqueue(new retrofit2.Callback<ProviderStatusResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<ProviderStatusResponse> call, retrofit2.Response<ProviderStatusResponse> response) {
                        if (homeActivity.apiClient.checkResponse(response)) {
                            DialogUtils.dismissProgress();
                            if (response.body().getSuccess()) {
                                Logger.log("RequestCount..", new com.google.gson.Gson().toJson(response.body()));
                                homeActivity.repository.setRequestCount(response.body().getRequestCount());
                                // The badge reads the count back from the repository rather than
                                // from the response.
                                availableDeliveriesText.setText(String.valueOf(homeActivity.repository.getRequestCount()));
                            } else {
                                DialogUtils.showErrorCode(response.body().getErrorCode(), homeActivity);
                            }
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ProviderStatusResponse> call, Throwable t) {
                        // Failure is only logged; the badge keeps its previous value.
                        Logger.logError(HomeActivity.class.getName(), t);

                    }
                });
    }


    private void loadDegDegOrders() {
        // Asks for orders with the status string "uncomplete" for this provider.
        DegDegOrdersRequest obj = new DegDegOrdersRequest(
                homeActivity.session.getProviderId(),
                homeActivity.session.getServerToken(),
                "uncomplete"
        );

        Logger.log("request____", "provider_id=" + homeActivity.session.getProviderId());
        ApiClient.getRetrofit().create(ApiInterface.class)
                .get_deg_deg_orders_on_provider(obj)
                .enqueue(new retrofit2.Callback<OrderListResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<OrderListResponse> call, retrofit2.Response<OrderListResponse> response) {
                        if (homeActivity.apiClient.checkResponse(response)) {

                            Logger.log("request____",new com.google.gson.Gson().toJson(response.body()));

                            DialogUtils.dismissProgress();
                            if (response.body().getSuccess()) {

                                // The orders entry is shown only after a successful reply;
                                // otherwise it keeps its layout visibility.
                                degDegOrdersLayout.setVisibility(View.VISIBLE);

                                // Replaces the stored list; showDegDegOrders reads this field when
                                // it builds the adapter.
                                degDegOrders = response.body().getDegdegOrders();

                            }
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<OrderListResponse> call, Throwable t) {
                        Logger.logError(HomeActivity.class.getName(), t);
                    }
                });
    }

    private void showDegDegOrders() {

        // Only one dialog at a time: a tap while it is showing does nothing.
        if (degDegDialog != null && degDegDialog.isShowing()) {
            return;
        }

        degDegDialog = new Dialog(homeActivity);
        degDegDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        degDegDialog.setContentView(R.layout.deg_deg_orders_layout);

        degDegOrdersRecycler = degDegDialog.findViewById(R.id.rcvDegDegOrders);
        closeButton = degDegDialog.findViewById(R.id.ivClose);

        // Routes the close icon to the ivClose case in onClick, which calls dismissDegDegDialog.
        closeButton.setOnClickListener(this);

        degDegOrdersRecycler.setLayoutManager(new LinearLayoutManager(homeActivity));

        // A transparent window background and full-screen size let the dialog layout draw its own
        // frame over the whole screen.
        degDegDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        degDegDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Passes this fragment as the DeliveryRequestsDialog the adapter works with.
        degDegAdapter = new DeliveryRequestAdapter(homeActivity, HomeFragment.this, degDegOrders);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(homeActivity);
        degDegOrdersRecycler.setLayoutManager(linearLayoutManager);

        degDegOrdersRecycler.addOnItemTouchListener(new RecyclerItemClickListener(homeActivity, degDegOrdersRecycler, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        degDegOrdersRecycler.setAdapter(degDegAdapter);

        // Skipped while the activity is finishing, since showing a dialog on a finishing activity
        // can fail with a bad window token.
        if (!homeActivity.isFinishing()) {
            degDegDialog.show();
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        Logger.log("HOME_FRAGMENT", "GoogleClientLocationChanged");
        // Fixes that arrive before the map is ready are stored in lastLocation and currentLatLng,
        // but no marker is drawn.
        lastLocation = location;
        currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        if (googleMap != null)
            updateMyLocationMarker(currentLatLng);

    }

    public void refreshApprovalState() {
        // Approval enables the switches through setOnlineState and lets the available-delivery
        // layout take clicks.
        if (homeActivity.session.isApproved()) {
            notApprovedLayout.setVisibility(View.GONE);
            setOnlineState(homeActivity.session.isProviderOnline());
            availableDeliveryLayout.setClickable(true);
        } else {
            // An unapproved provider sees the notice, cannot use either switch or open the
            // delivery list, and the offline banner is hidden.
            notApprovedLayout.setVisibility(View.VISIBLE);
            offlineViewText.setVisibility(View.GONE);

            goOfflineSwitch.setEnabled(false);
            acceptJobSwitch.setEnabled(false);
            availableDeliveryLayout.setClickable(false);

            // Marks the provider offline in the local session only; no request is sent.
            homeActivity.session.setIsProviderOnline(false);
        }
    }

    public void dismissDegDegDialog(){
        if (degDegDialog != null && degDegDialog.isShowing()) {
            degDegDialog.dismiss();
            // Cleared so the next tap on the orders layout builds a new dialog.
            degDegDialog = null;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.log("HOME_FRAGMENT", "GoogleClientConnected");
        // On connection, connects the helper, centres on the last known location and starts or
        // stops the location service.
        locationHelper.connect();
        requestLastLocation();
        startOrStopLocationService();
    }


    public void requestLastLocation() {
        // The location may be null; then the camera stays put, but the pending flag is still
        // cleared.
        locationHelper.getLastLocation(homeActivity, new com.google.android.gms.tasks.OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                lastLocation = location;
                if (lastLocation != null && googleMap != null) {
                    currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(currentLatLng)
                            .zoom(16)
                            .build();
                    // Jumps the camera without animation; cameraReady is true again by the time
                    // this callback returns.
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    cameraReady = false;
                    updateMyLocationMarker(currentLatLng);
                    cameraReady = true;
                }
                // Clears the flag the target button sets, so the next tap can request a location.
                locationHelper.setRequestPending(false);
            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.log("HOME_FRAGMENT", "GoogleClientSuspended");
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
        Logger.log("HOME_FRAGMENT", "GoogleClientConnected");
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Until this runs googleMap is null, and location callbacks skip all marker work;
        // configureMap needs it set.
        this.googleMap = googleMap;
        configureMap();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so updates resume after onStop disconnected the helper.
        checkLocationPermission();
        // With job type 2 and an active job id, that job is opened with true and the method
        // returns; otherwise a pending job id, if any, is opened with false.
        if (homeActivity.session.getJobType() == 2 && homeActivity.session.getActiveJobId() != null) {
            homeActivity.openActiveDelivery(homeActivity.session.getActiveJobId(), true);
            return;
        }
        if (homeActivity.session.getPendingJobId() == null)
            return;
        homeActivity.openActiveDelivery(homeActivity.session.getPendingJobId(), false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initLocationHelper();
        homeActivity.setTitleText(getString(R.string.app_name));
        // MapView needs its host's lifecycle forwarded; onCreate here, then onResume, onPause,
        // onSaveInstanceState and onDestroy in the matching methods.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        goOfflineSwitch.setOnClickListener(this);
        acceptJobSwitch.setOnClickListener(this);
        targetLocationButton.setOnClickListener(this);
        availableDeliveryLayout.setOnClickListener(this);
        degDegOrdersLayout.setOnClickListener(this);
        // Runs after the listeners are set, so an unapproved provider's switches end up disabled.
        refreshApprovalState();
    }

    @Override
    public void onStop() {
        super.onStop();
        locationHelper.disconnect();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTargetLocation:
                // Taps are ignored while a request is pending; requestLastLocation clears the flag
                // in its success callback.
                if (!locationHelper.isRequestPending()) {
                    locationHelper.setRequestPending(true);
                    // Both the success and the retry path recentre through requestLastLocation.
                    locationHelper.requestLocationWithRetry(homeActivity, 32, new com.google.android.gms.tasks.OnSuccessListener() {
                        @Override
                        public void onSuccess(Object task) {
                            requestLastLocation();
                        }
                    }, new LocationHelper.LocationRetryCallback() {
                        @Override
                        public void onRetry() {
                            requestLastLocation();
                        }
                    });
                }

                break;
            case R.id.switchAcceptJob:
                toggleActiveForJob();
                break;
            case R.id.switchGoOffline:
                toggleOnline();
                break;
            case R.id.llAvailableDelivery:
                openAvailableDelivery();
                break;
            case R.id.llDegDegorders:
                showDegDegOrders();
                break;
            case R.id.ivClose:
                dismissDegDegDialog();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Registered only while resumed and cleared in onPause, so broadcasts reach this fragment
        // only when it is on screen.
        homeActivity.setReceiverCallback(this);
        loadRequestCount();
        // Both reloads run on every resume, so returning from another screen refreshes the count
        // and the order list.
        loadDegDegOrders();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        homeActivity.setReceiverCallback(null);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

}
