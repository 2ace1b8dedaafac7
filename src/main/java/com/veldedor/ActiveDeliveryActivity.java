package com.veldedor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.veldedor.adapter.OrderItemAdapter;
import com.veldedor.animation.LatLngInterpolator;
import com.veldedor.component.ConfirmDialog;
import com.veldedor.component.ConfirmationCodeDialog;
import com.veldedor.component.CustomEventMapView;
import com.veldedor.component.CustomFontButton;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.component.ImageSourceDialog;
import com.veldedor.model.Address2;
import com.veldedor.model.CancellationInfo;
import com.veldedor.model.Order;
import com.veldedor.model.OrderBill;
import com.veldedor.model.UserDetails;
import com.veldedor.data.repository.AppRepository;
import com.veldedor.response.OrderPaymentResponse;
import com.veldedor.response.ProviderStatusResponse;
import com.veldedor.response.RequestStatusResponse;
import com.veldedor.logging.AlertSoundPlayer;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.ListItemDecoration;
import com.veldedor.logging.LocationHelper;
import com.veldedor.logging.Logger;
import com.veldedor.logging.SessionManager;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.faras.deliveryman.R;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
This activity class handles the active delivery functionality for a delivery person.
It manages the order status updates, displays order on a map, handles order acceptance,
or cancellation and provides navigation to the destination etc.
*/
public class ActiveDeliveryActivity extends BaseActivity implements LocationHelper.LocationListener, OnMapReadyCallback {

    private CustomEventMapView mapView;
    private CustomFontTextView acceptTimerText, estTimeText, estDistanceText, addressTwoText,
            remainTimeText, deliveryDateText, deliveryStatusText, addressOneText,
            orderNumberText, providerProfitText, senderNameText, senderPhoneText,
            receiverNameText, receiverPhoneText, descriptionText, rejectButton, alertRightText;
    private CustomFontButton acceptOrderButton, rejectOrderButton, jobStatusButton;
    /**
     * orderStatus holds the status the job button will send next, not the last status the server
     * reported. updateJobStatusUi advances it, so a reported 15 sets it to 17. The starting value
     * 9 means the request is still waiting to be accepted. nextStatus is the DegDeg status the
     * right dialog button sends; it starts at 1, which accepts the order.
     */
    private int orderStatus = 9, nextStatus = 1;
    private String requestId, customerPhone;
    private String cancelReason;
    private FrameLayout acceptLayout;
    private LinearLayout updateStatusLayout, addressOneLayout, userInfoLayout,
            normalOrderLayout, estDetailLayout;
    private boolean cameraIdle = true;
    private LocationHelper locationHelper;
    private com.google.android.gms.maps.GoogleMap googleMap;
    private Order deliveryOrder;
    private CountDownTimer countdownTimer;
    private boolean countdownRunning;
    private ImageView navigateIcon, targetLocationIcon, customerImage, callIcon,
            cartIcon, customerThumb, callSenderIcon, callReceiverIcon;
    private CustomFontTextViewTitle customerNameTitle, custNameTitle;
    private CardView degDegCard;
    private UserDetails userDetail;
    private boolean degDegOrder;
    private ImageSourceDialog mapChooserDialog;
    private ActiveDeliveryActivity.CanceledRequestReceiver canceledRequestReceiver;

    private int remainingSeconds;
    private com.google.android.gms.maps.model.Marker myLocationMarker, pickUpMarker, dropMarker;
    private LatLng currentLatLng, pickUpLatLng, dropLatLng;
    private ArrayList<LatLng> routePoints;
    private Location currentLocation, previousLocation;
    private AlertSoundPlayer alertSoundPlayer;
    private ConfirmationCodeDialog pickupCodeDialog, deliveryCodeDialog;
    private ConfirmDialog confirmDialog, messageDialog;
    private Dialog cancelOrderDialog, cartDetailDialog;

    /**
     Callback method that is called after the activity is first created.
     @param savedInstanceState Bundle containing the saved state of the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let an incoming request wake the device and show above the lock screen. They
        // also keep the screen on while this activity is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_active_delivery);
        readIntentExtras();
        initToolbar();
        bindViews();
        setupListeners();
        setTitleText(getResources().getString(R.string.text_active_delivery));
        initLocationHelper();
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        routePoints = new ArrayList<>();
        alertSoundPlayer = AlertSoundPlayer.getInstance(this);
        canceledRequestReceiver = new ActiveDeliveryActivity.CanceledRequestReceiver();
    }

    /**
     Callback method that is called before the activity saves its instance state.
     This method saves the state of the MapView.
     @param outState Bundle object to which the state of the MapView should be saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The MapView state is written into the same bundle before the activity's own state.
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     Initializes the LocationHelper instance and adds this activity as a listener to receive location updates.
     */
    private void initLocationHelper() {
        locationHelper = new LocationHelper(this);
        locationHelper.setLocationListener(this);
    }

    @Override
    protected boolean validateInput() {
        return false;
    }

    /**
     Binds the views to their respective UI components.
     Initializes the UI elements like buttons, text views, and layouts, and hides the delivery date and status texts.
     */
    @Override
    protected void bindViews() {
        mapView = findViewById(R.id.mapViewActiveDelivery);
        acceptTimerText = findViewById(R.id.tvOrderAcceptTimer);
        acceptOrderButton = findViewById(R.id.btnAcceptOrder);
        rejectOrderButton = findViewById(R.id.btnRejectOrder);
        estDistanceText = findViewById(R.id.tvEstDistance);
        estTimeText = findViewById(R.id.tvEstTime);
        acceptLayout = findViewById(R.id.flAccept);
        updateStatusLayout = findViewById(R.id.llUpdateStatus);
        jobStatusButton = findViewById(R.id.btnJobStatus);
        navigateIcon = findViewById(R.id.ivNavigate);
        customerImage = findViewById(R.id.ivCustomerImage);
        customerThumb = findViewById(R.id.ivCustomerImg);
        addressTwoText = findViewById(R.id.tvAddressTwo);
        remainTimeText = findViewById(R.id.tvOrderRemainTime);
        customerNameTitle = findViewById(R.id.tvCustomerName);
        custNameTitle = findViewById(R.id.tvCustName);
        deliveryDateText = findViewById(R.id.tvDeliveryDate);
        deliveryStatusText = findViewById(R.id.tvDeliveryStatus);
        addressOneText = findViewById(R.id.tvAddressOne);
        deliveryDateText.setVisibility(View.GONE);
        deliveryStatusText.setVisibility(View.GONE);
        targetLocationIcon = findViewById(R.id.ivActiveTargetLocation);
        addressOneLayout = findViewById(R.id.llAddressOne);
        userInfoLayout = findViewById(R.id.llUserInfo);
        normalOrderLayout = findViewById(R.id.llNormalOrder);
        estDetailLayout = findViewById(R.id.llEstDetail);
        degDegCard = findViewById(R.id.llDegDeg);
        orderNumberText = findViewById(R.id.tvOrderNumber);
        providerProfitText = findViewById(R.id.tvProviderProfit);
        callIcon = findViewById(R.id.ivCall);
        callReceiverIcon = findViewById(R.id.ivCallReceiver);
        callSenderIcon = findViewById(R.id.ivCallSender);
        callIcon.setVisibility(View.VISIBLE);
        cartIcon = findViewById(R.id.ivCart);
        senderNameText = findViewById(R.id.tvSenderName);
        senderPhoneText = findViewById(R.id.tvSenderPhone);
        receiverNameText = findViewById(R.id.tvReceiverName);
        receiverPhoneText = findViewById(R.id.tvReceiverPhone);
        descriptionText = findViewById(R.id.tvDescription);
        alertRightText = findViewById(R.id.btnDialogAlertRight);
        rejectButton = findViewById(R.id.btnReject);
    }
    /**
     Sets up the listeners for the UI components such as buttons and other interactive elements.
     */
    @Override
    protected void setupListeners() {
        rejectOrderButton.setOnClickListener(this);
        acceptOrderButton.setOnClickListener(this);
        jobStatusButton.setOnClickListener(this);
        navigateIcon.setOnClickListener(this);
        targetLocationIcon.setOnClickListener(this);
        deliveryStatusText.setVisibility(View.GONE);
        callIcon.setOnClickListener(this);
        callSenderIcon.setOnClickListener(this);
        callReceiverIcon.setOnClickListener(this);
        cartIcon.setOnClickListener(this);
        alertRightText.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
    }
    /**
     Handles the click events for various UI elements in the activity.
     @param v The clicked view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReject:
                // Status 5 declines a DegDeg order, the same value sent when its timer expires.
                updateDegDegStatus(5);
                break;
            case R.id.btnJobStatus:
                // orderStatus becomes 25 only after a reported 21, so this branch completes the
                // order through the delivery code check. At 17 the driver first confirms the items
                // and then enters the pickup code, and only then is 17 sent. Every other value is
                // sent as it is.
                if (orderStatus == 25) {
                    showDeliveryCodeDialog();
                } else if (orderStatus == 17) {
                    showOrderItemConfirm();
                } else {
                    setRequestStatus(orderStatus);
                }
                break;
            case R.id.ivActiveTargetLocation:
                if (!routePoints.isEmpty()) {
                    fitMapBounds(false, routePoints);
                }
                break;
            case R.id.ivNavigate:
                showMapChooserDialog();
                break;
            case R.id.btnRejectOrder:
                // 111 is the same rejection that is sent when the response timer runs out.
                rejectOrCancelDelivery(111, false);
                break;
            case R.id.btnAcceptOrder:
                // 11 accepts the request. The status in the reply then decides which panel is
                // shown.
                setRequestStatus(11);
                break;
            case R.id.ivCall:
                // A leading "0" is prepended to the stored number. ACTION_DIAL only opens the
                // dialer with the number filled in and does not place the call.
                dialPhone("0" + customerPhone);
                break;
            case R.id.ivCallSender:
                // The sender and receiver numbers are read back from the text views that
                // bindOrderDetails filled.
                dialPhone("0" + senderPhoneText.getText().toString());
                break;
            case R.id.ivCallReceiver:
                dialPhone("0" + receiverPhoneText.getText().toString());
                break;
            case R.id.ivCart:
                showCartDetailDialog();
                break;
            case R.id.btnDialogAlertRight:
                updateDegDegStatus(nextStatus);
                break;
            case R.id.ivToolbarRightIcon:
                // These are next-step values, so the cancel option stays available until pickup
                // has been requested (reported 11, 13 or 15). After that, and before acceptance,
                // the icon opens the destination note instead. This matches the icon chosen in
                // updateJobStatusUi.
                if (orderStatus == 11 || orderStatus == 13 || orderStatus == 15 || orderStatus == 17) {
                    showCancelDialog();
                } else {
                    showNoteDialog();
                }
                break;
        }
    }

    /**
     This method is called when the activity is in the foreground and is ready to interact with the user.
     It resumes the map view and the location tracking using the locationHelper. If the current, pickup and drop
     LatLng objects are all known, it calls the updateMapMarkers() function to update the map markers.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        locationHelper.connect();
        // Markers are redrawn here only when all three points are known. Earlier redraws come from
        // onLocationChanged and the status fetch.
        if (currentLatLng != null && pickUpLatLng != null && dropLatLng != null) {
            updateMapMarkers(currentLatLng, pickUpLatLng, dropLatLng);
        }
    }

    /**
     This method is called when the activity is no longer in the foreground and the user is navigating away from the activity.
     It pauses the map view and the location tracking using the locationHelper.
     */

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
        locationHelper.disconnect();
    }

    /**
     This method is called when the activity is being destroyed. It destroys the map view and calls the onDestroy method of the parent class.
     */
    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     This method is called when the activity is being started.
     It calls the onStart() method of the parent class and registers a BroadcastReceiver to listen for updates on the
     status of canceled requests.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The receiver is not exported, so only broadcasts from inside this app reach it, and only
        // between onStart and onStop.
        androidx.core.content.ContextCompat.registerReceiver(this, canceledRequestReceiver, new IntentFilter("veldedor.provider.STORE_CANCELED_REQUEST"), androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     This method is called when the activity is stopped. It calls the onStop method of super class,
     unregisters the canceledRequestReceiver BroadcastReceiver and stops the countdown timer.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen cancels the response timer without declining the request. A new timer
        // starts only from a later status fetch.
        stopCountdown();
        // This must stay paired with the registration in onStart, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        unregisterReceiver(canceledRequestReceiver);
    }

    /**
     Handles the result of request 32: clears the location helper's pending flag and,
     on success, moves the camera to the current location.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 32) {
            // Only OK and CANCELED clear the helper's pending flag; other result codes leave it
            // set.
            if (resultCode == RESULT_OK) {
                locationHelper.setRequestPending(false);
                moveCameraToCurrentLocation(true);
            } else if (resultCode == RESULT_CANCELED) {
                locationHelper.setRequestPending(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onToolbarBack() {
        onBackPressed();
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        this.googleMap = googleMap;
        configureMap();
        locationHelper.connect();
    }

    /**
     Callback method that is called when the Google API client is connected.
     It moves the camera to the current location and starts location tracking.
     For a DEG DEG job or order it shows the DEG DEG card and fetches the DEG DEG order details,
     otherwise it fetches the request status.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // This fetches the order, so it runs each time the helper reports a connection. onMapReady
        // and onResume both call connect.
        Logger.log("ACTIVE_DELIVERY_ACTIVITY", "GoogleClientConnected");
        moveCameraToCurrentLocation(false);
        locationHelper.startLocationUpdates();
        if (SessionManager.getInstance(this).getJobType() == 2 || degDegOrder) {
            degDegCard.setVisibility(View.VISIBLE);
            normalOrderLayout.setVisibility(View.GONE);
            estDetailLayout.setVisibility(View.GONE);
            fetchDegDegOrder(requestId);
        } else {
            degDegCard.setVisibility(View.GONE);
            normalOrderLayout.setVisibility(View.VISIBLE);
            estDetailLayout.setVisibility(View.VISIBLE);
            fetchRequestStatus();
        }
    }

    /**
     Callback method that is called when the Google API connection is suspended.
     @param i The error code representing the reason for the connection suspension.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Logger.log("ACTIVE_DELIVERY_ACTIVITY", "GoogleConnectionSuspended");
    }

    /**
     Callback method that is called when the connection to Google API fails.
     @param connectionResult The result of the connection attempt.
     */
    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
        Logger.log("ACTIVE_DELIVERY_ACTIVITY", "GoogleClientConnectionFailed");
    }

    /**
     Called when a new location arrives. It stores the location, updates the map markers
     and remembers the location as the previous one.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
        currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

        if (previousLocation == null) {
            previousLocation = currentLocation;
        }

        // Markers are redrawn on every fix. Until the order status arrives, pickup and drop are
        // null and only the current-location marker appears.
        updateMapMarkers(currentLatLng, pickUpLatLng, dropLatLng);
        previousLocation = currentLocation;
    }

    /**
     Opens the dialer with a phone number.
     @param targetPhone The phone number to call.
     */
    public void dialPhone(String targetPhone) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + targetPhone));
        startActivity(callIntent);
    }

    /**
     Moves the camera to the current location on the map.
     @param isAnimate Boolean flag to determine whether the camera movement should be animated.
     */
    @SuppressLint("MissingPermission")
    public void moveCameraToCurrentLocation(final boolean isAnimate) {
        locationHelper.getLastLocation(this, new com.google.android.gms.tasks.OnSuccessListener<Location>() {
            @SuppressLint("MissingPermission")
            @Override
            public void onSuccess(Location location) {
                // The last known location can be null. Then the camera stays where it is and
                // currentLocation becomes null, while currentLatLng keeps its previous value.
                currentLocation = location;
                if (currentLocation != null) {
                    currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(currentLatLng).build();
                    if (isAnimate) {
                        googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
                    } else {
                        googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                }
            }
        });
    }

    /**
     Configures the Google Map display settings for the current activity.
     */
    private void configureMap() {
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     Reads the intent extras and extracts the request ID and the DEG DEG order flag, if present.
     */
    private void readIntentExtras() {
        if (null != getIntent()) {
            // requestId holds either a normal request id or a DegDeg order id, depending on
            // is_deg_deg_order; the DegDeg calls send it as order_id. getExtras() must return a
            // bundle here. getBoolean gives false when the flag is absent.
            requestId = getIntent().getExtras().getString("order_id");
            degDegOrder = getIntent().getExtras().getBoolean("is_deg_deg_order");
        }
    }

    /**
     Fetches the request status from the server and updates the UI accordingly.
     */
    private void fetchRequestStatus() {
        DialogUtils.showProgress(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id", session.getProviderId());
            jsonObject.put("server_token", session.getServerToken());
            jsonObject.put("request_id", requestId);
        } catch (JSONException e) {
            Logger.logError("ACTIVE_DELIVERY_ACTIVITY", e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class).getRequestStatus(ApiClient.createJsonBody(jsonObject))
                .enqueue(new Callback<RequestStatusResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<RequestStatusResponse> call, @NonNull Response<RequestStatusResponse> response) {
                        if (apiClient.checkResponse(response)) {
                            DialogUtils.dismissProgress();
                            if (response.body().getSuccess()) {
                                // deliveryOrder and userDetail must be set before bindOrderInfo
                                // and updateJobStatusUi, because both read them.
                                deliveryOrder = response.body().getRequest();
                                userDetail = response.body().getUserDetail();
                                bindOrderInfo(deliveryOrder.getDeliveryStatus());
                                estTimeText.setText(DialogUtils.formatHoursMinutes(deliveryOrder.getTotalTime()));
                                estDistanceText.setText(apiClient.priceFormat.format(deliveryOrder.getTotalDistance()));
                                // The currency is prefixed with no space, so "$" and 12.5 give
                                // "$12.5".
                                providerProfitText.setText(deliveryOrder.getCurrency() + deliveryOrder.getTotalProviderIncome());
                                // This advances orderStatus before updateMapMarkers below, so the
                                // route already uses the next step.
                                updateJobStatusUi(deliveryOrder.getDeliveryStatus());
                                // Each location list is [latitude, longitude]. Only the first
                                // pickup and the first destination are used.
                                pickUpLatLng = new LatLng(deliveryOrder.getPickupAddresses().get(0).getLocation().get(0), deliveryOrder.getPickupAddresses().get(0).getLocation().get(1));
                                dropLatLng = new LatLng(deliveryOrder.getDestinationAddresses().get(0).getLocation().get(0), deliveryOrder.getDestinationAddresses().get(0).getLocation().get(1));
                                updateMapMarkers(currentLatLng, pickUpLatLng, dropLatLng);
                            } else {
                                // On a refused request the stored request id is cleared before
                                // going home.
                                session.setRequestId(null);
                                DialogUtils.showErrorCode(response.body().getErrorCode(), ActiveDeliveryActivity.this);
                                openHome();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<RequestStatusResponse> call, @NonNull Throwable t) {
                        Logger.logError("ACTIVE_DELIVERY_ACTIVITY", t);
                        DialogUtils.showNetworkFailure(ActiveDeliveryActivity.this);
                    }
                });
    }

    /**
     Update the text view with the expected date and time to pick up the order from the provider.
     The text is shown only when the estimated ready time is available and the current order status
     is 9, 11, 13 or 15; otherwise the pickup date text view is hidden.
     */
    private void updatePickupDateText() {
        if (!TextUtils.isEmpty(deliveryOrder.getEstimatedReadyTime()) && (orderStatus == 9 || orderStatus == 11
                || orderStatus == 13 || orderStatus == 15)) {
            try {
                Date estimatedPickupTime = apiClient.isoDateFormat.parse(deliveryOrder.getEstimatedReadyTime());
                deliveryDateText.setText(getResources().getString(R.string.text_pick_up_order_after) + " " + apiClient.dateTimeFormat.format(estimatedPickupTime));
                deliveryDateText.setVisibility(View.VISIBLE);
            } catch (ParseException e) {
                Logger.logError(ActiveDeliveryActivity.class.getName(), e);
            }
        } else {
            deliveryDateText.setVisibility(View.GONE);
        }
    }

    /**
     Method to stop the countdown timer and update the UI accordingly.
     If the countdown timer is running, it cancels the timer.This stops the counting down of the timer.
     The method also sets the acceptTimerText and remainTimeText to empty strings, indicating that the timer has stopped.
     */
    private void stopCountdown() {
        // Clearing the flag lets startCountdown begin a fresh timer later. The alert sound is
        // stopped even when no timer was running.
        if (countdownRunning) {
            remainingSeconds = 0;
            Logger.log("CountDownTimer", "Stop");
            countdownRunning = false;
            countdownTimer.cancel();
            acceptTimerText.setText("");
            remainTimeText.setText("");
        }
        alertSoundPlayer.stopAndReload(this);
    }

    /**
     Completes an order by sending a request to the server.
     If the response is successful, it shows the success message and opens the complete order activity.
     */
    private void completeOrder() {
        DialogUtils.showProgress(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id", session.getProviderId());
            jsonObject.put("server_token", session.getServerToken());
            jsonObject.put("request_id", requestId);
        } catch (JSONException e) {
            Logger.logError("ACTIVE_DELIVERY_ACTIVITY", e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class).completeOrder(ApiClient.createJsonBody(jsonObject)).enqueue(new Callback<OrderPaymentResponse>() {
            @Override
            public void onResponse(@NonNull Call<OrderPaymentResponse> call, @NonNull Response<OrderPaymentResponse> response) {
                if (apiClient.checkResponse(response)) {
                    DialogUtils.dismissProgress();
                    if (response.body().getSuccess()) {
                        DialogUtils.showMessageCode(response.body().getMessage(), ActiveDeliveryActivity.this);
                        AppRepository.getInstance().setCurrency(response.body().getCurrency());
                        openCompleteOrderActivity(response.body().getOrderPayment(), response.body().getPaymentGatewayName(), userDetail, requestId, true, true);
                    } else {
                        DialogUtils.showErrorCode(response.body().getErrorCode(), ActiveDeliveryActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<OrderPaymentResponse> call, @NonNull Throwable t) {
                Logger.logError("ACTIVE_DELIVERY_ACTIVITY", t);
                DialogUtils.showNetworkFailure(ActiveDeliveryActivity.this);
            }
        });
    }

    /**
     Display a dialog to confirm the delivery pick-up code if required before changing the order status.
     If the "deliveryOrder" object has "isConfirmationRequiredAtPickup" set to true, the dialog window will open,
     else the request status will be updated based on the current order status.
     */
    private void showPickupCodeDialog() {
        if (deliveryOrder.isConfirmationRequiredAtPickup()) {

            // If this dialog is already showing, that one is kept and no second one is stacked on
            // it.
            if (pickupCodeDialog != null && pickupCodeDialog.isShowing()) {
                return;
            }

            pickupCodeDialog = new ConfirmationCodeDialog(this, getResources().getString(R.string.text_pickup_delivery),
                    getResources().getString(R.string.msg_enter_delivery_pick_up_code), getResources().getString(R.string.text_cancel),
                    getResources().getString(R.string.text_submit), null, getResources().getString(R.string.text_confirmation_code), false,
                    1, 2) {

                @Override
                public void onClickCancelButton() {
                    dismiss();
                }

                @Override
                public void onClickOkButton(CustomFontEditTextView editTextOne, CustomFontEditTextView editTextTwo) {
                    // Only the second input is read. TextUtils.equals treats two nulls as equal,
                    // but null and empty text as different. A match sends the current next step,
                    // which is 17 when this dialog is reached from the job button.
                    String pickUpDeliveryCode = editTextTwo.getText().toString();
                    if (TextUtils.equals(pickUpDeliveryCode, deliveryOrder.getPickUpDeliveryCode())) {
                        setRequestStatus(orderStatus);
                        dismiss();
                    } else {
                        editTextTwo.setError(getResources().getString(R.string.error_code_660));
                        editTextTwo.requestFocus();
                    }
                }
            };
            pickupCodeDialog.show();
        } else {
            setRequestStatus(orderStatus);
        }

    }

    /**
     Show the delivery code dialog if the order requires confirmation at delivery.
     If the order requires confirmation, displays a dialog to enter the delivery code,
     If correct call the completeOrder method to mark the order as complete.
     */
    private void showDeliveryCodeDialog() {
        if (deliveryOrder.isConfirmationRequiredAtComplete()) {

            if (deliveryCodeDialog != null && deliveryCodeDialog.isShowing()) {
                return;
            }

            deliveryCodeDialog = new ConfirmationCodeDialog(this, getResources().getString(R.string.text_complete_delivery),
                    getResources().getString(R.string.msg_enter_delivery_code), getResources().getString(R.string.text_cancel),
                    getResources().getString(R.string.text_submit), null, getResources().getString(R.string.text_confirmation_code), false,
                    1, 2) {

                @Override
                public void onClickCancelButton() {
                    dismiss();
                }

                @Override
                public void onClickOkButton(CustomFontEditTextView editTextOne, CustomFontEditTextView editTextTwo) {
                    String completeDeliveryCode = editTextTwo.getText().toString();
                    // completeOrder is sent before the dialog closes. A wrong code keeps the
                    // dialog open and puts an error on the input.
                    if (TextUtils.equals(completeDeliveryCode, deliveryOrder.getCompleteDeliveryCode())) {
                        completeOrder();
                        dismiss();
                    } else {
                        editTextTwo.setError(getResources().getString(R.string.error_code_660));
                        editTextTwo.requestFocus();
                    }
                }
            };
            deliveryCodeDialog.show();
        } else {
            completeOrder();
        }
    }

    /**
     Show a dialog to cancel an order with reason.
     */
    private void showCancelDialog() {

        if (cancelOrderDialog != null && cancelOrderDialog.isShowing()) {
            return;
        }

        cancelOrderDialog = new Dialog(this);
        cancelOrderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelOrderDialog.setContentView(R.layout.dialog_cancel_order);
        RadioButton reasonOneButton = cancelOrderDialog.findViewById(R.id.rbReasonOne),
                reasonTwoButton = cancelOrderDialog.findViewById(R.id.rbReasonTwo), othersButton = cancelOrderDialog.findViewById(R.id.rbReasonOthers);
        RadioGroup radioGroup = cancelOrderDialog.findViewById(R.id.radioGroup);
        CustomFontEditTextView othersReasonInput = cancelOrderDialog.findViewById(R.id.etOthersReason);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int position) {
                switch (position) {
                    case R.id.rbReasonOne:
                        othersReasonInput.setVisibility(View.GONE);
                        cancelReason = reasonOneButton.getText().toString();
                        break;
                    case R.id.rbReasonTwo:
                        othersReasonInput.setVisibility(View.GONE);
                        cancelReason = reasonTwoButton.getText().toString();
                        break;
                    case R.id.rbReasonOthers:
                        othersReasonInput.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        cancelOrderDialog.findViewById(R.id.btnDialogAlertRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (othersButton.isChecked()) {
                    cancelReason = othersReasonInput.getText().toString();
                }
                // cancelReason is a field. A preset choice sets it when selected, and the
                // free-text choice sets it only on submit. Only the left button clears it, so
                // after a submitted cancellation it keeps its last value.
                if (!TextUtils.isEmpty(cancelReason)) {
                    rejectOrCancelDelivery(112, true);
                    cancelOrderDialog.dismiss();
                } else {
                    DialogUtils.showToast(getResources().getString(R.string.msg_plz_give_valid_reason), ActiveDeliveryActivity.this);
                }
            }
        });
        cancelOrderDialog.findViewById(R.id.btnDialogAlertLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrderDialog.dismiss();
                cancelReason = "";
            }
        });
        cancelOrderDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The dialog is not cancelable, so it closes only through its two buttons.
        cancelOrderDialog.setCancelable(false);
        cancelOrderDialog.show();
    }

    /**
     Show the dialog which displays the details of the items in the cart for the given order.
     */
    private void showCartDetailDialog() {
        if (cartDetailDialog != null && cartDetailDialog.isShowing()) {
            return;
        }
        cartDetailDialog = new Dialog(this);
        cartDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cartDetailDialog.setContentView(R.layout.dialog_cart_detail);
        CustomFontTextView orderNumberText = cartDetailDialog.findViewById(R.id.tvOrderNumber);
        orderNumberText.setText(getResources().getString(R.string.text_order_number) + " #" + deliveryOrder.getOrderUniqueId());
        RecyclerView orderItemList = cartDetailDialog.findViewById(R.id.rcvOrderProductItem);
        orderItemList.setLayoutManager(new LinearLayoutManager(this));
        Logger.log("OrderDetail", new com.google.gson.Gson().toJson(deliveryOrder.getOrderItems()));
        orderItemList.setAdapter(new OrderItemAdapter(this, deliveryOrder.getOrderItems(), deliveryOrder.getCurrency(), false));
        orderItemList.addItemDecoration(new ListItemDecoration());
        cartDetailDialog.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cartDetailDialog.dismiss();
            }
        });
        cartDetailDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        cartDetailDialog.setCancelable(false);
        cartDetailDialog.show();
    }

    /**
     Computes the bearing (angle from the north) between two given LatLng points.
     It takes the arc tangent of the coordinate differences and shifts it by the quadrant of the second point.
     This method should be used to rotate map markers, for example to show the direction that the delivery person is moving.
     */

    private float computeBearing(LatLng prev, LatLng cur) {
        double mag1 = Math.abs(prev.latitude - cur.latitude);
        double mag2 = Math.abs(prev.longitude - cur.longitude);

        // Each branch picks a quadrant from the direction of movement and turns atan(|dLng| /
        // |dLat|) into a compass angle. North-east gives the angle itself, south-east gives 180
        // minus it, south-west 180 plus it, and north-west 360 minus it. With both differences at
        // 1 degree, atan gives 45, so the four branches return 45, 135, 225 and 315. A zero
        // latitude difference divides by zero and gives atan(Infinity) = 90.
        if (prev.latitude < cur.latitude && prev.longitude < cur.longitude)//1
            return (float) Math.toDegrees(Math.atan(mag2 / mag1));

        if (prev.latitude >= cur.latitude && prev.longitude < cur.longitude)//2
            return (float) (90 - Math.toDegrees(Math.atan(mag2 / mag1)) + 90);

        // Two identical points give 0/0 = NaN here. animateMarker calls this only when the points
        // are more than 5 m apart.
        if (prev.latitude >= cur.latitude && prev.longitude >= cur.longitude)//3
            return (float) (Math.toDegrees(Math.atan(mag2 / mag1)) + 180);

        if (prev.latitude < cur.latitude && prev.longitude >= cur.longitude)//4
            return (float) (90 - Math.toDegrees(Math.atan(mag2 / mag1)) + 270);

        // The four branches cover every ordering of the coordinates, so -1 is reached only when a
        // coordinate is NaN.
        return -1;
    }

    /**
     Animates the camera to the given target location with the specified bearing,
     only if the camera is in an idle state and the location is valid.
     @param bearing  the bearing of the target location
     @param location the target location to animate the camera to
     */
    private void animateCamera(float bearing, LatLng location) {
        // animateMarker calls this on every animation frame, so the flag lets only one 3000 ms
        // camera move run at a time, and frames arriving meanwhile are ignored. Both onFinish and
        // onCancel must reset the flag, or the camera would never follow the marker again.
        if (location != null && cameraIdle) {
            cameraIdle = false;

            CameraPosition cameraPosition = CameraPosition.builder(googleMap.getCameraPosition())
                    .bearing(bearing).target(location).build();
            googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition), 3000, new com.google.android.gms.maps.GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    cameraIdle = true;
                    Logger.log("CAMERA", "FINISH");
                }

                @Override
                public void onCancel() {
                    cameraIdle = true;
                    Logger.log("CAMERA", "cancelling camera");
                }
            });
        }
    }

    /**
     Reject or cancel a delivery request with the given delivery status.
     If the API response is successful,then the provider's requestId is set to null and the method onBackPressed() is called.
     */
    private void rejectOrCancelDelivery(int deliveryStatus, boolean isCancel) {
        DialogUtils.showProgress(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id", session.getProviderId());
            jsonObject.put("server_token", session.getServerToken());
            jsonObject.put("request_id", requestId);
            jsonObject.put("delivery_status", deliveryStatus);
            // Only a cancellation (112) carries a reason, with the current time in ISO format and
            // the provider's own details from the session. A rejection (111) sends just the
            // status.
            if (isCancel) {
                CancellationInfo cancellationInfo = new CancellationInfo();
                cancellationInfo.setCancelledAt(apiClient.isoDateFormat.format(new Date()));
                cancellationInfo.setCancelReason(cancelReason);
                UserDetails userDetails = new UserDetails();
                userDetails.setName(session.getFirstName() + " " + session.getLastName());
                userDetails.setPhone(session.getPhone());
                userDetails.setCountryPhoneCode(session.getCountryPhoneCode());
                userDetails.setId(session.getProviderId());
                userDetails.setEmail(session.getEmail());
                userDetails.setUniqueId(session.getUniqueId());
                cancellationInfo.setUserDetails(userDetails);
                jsonObject.put("cancel_reasons", ApiClient.toJsonObject(cancellationInfo));
            }
            // This logs a copy without server_token; the request itself still carries the token.
            Logger.log("REJECT_OR_CANCEL", withoutServerToken(jsonObject).toString());
        } catch (JSONException e) {
            Logger.logError("ACTIVE_DELIVERY_ACTIVITY", e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class).rejectOrCancelDelivery(ApiClient.createJsonBody(jsonObject)).enqueue(new Callback<ProviderStatusResponse>() {
            @Override
            public void onResponse(@NonNull Call<ProviderStatusResponse> call, @NonNull Response<ProviderStatusResponse> response) {
                if (apiClient.checkResponse(response)) {
                    DialogUtils.dismissProgress();
                    if (response.body().getSuccess()) {
                        // Success and refusal both clear the stored request id. Success then goes
                        // back to the previous screen, while a refusal shows the error and goes
                        // home.
                        session.setRequestId(null);
                        onBackPressed();
                    } else {
                        session.setRequestId(null);
                        DialogUtils.showErrorCode(response.body().getErrorCode(), ActiveDeliveryActivity.this);
                        openHome();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ProviderStatusResponse> call, @NonNull Throwable t) {
                Logger.logError("ACTIVE_DELIVERY_ACTIVITY", t);
                DialogUtils.showNetworkFailure(ActiveDeliveryActivity.this);
            }
        });
    }

    /**
     Open the CompleteOrderActivity.
     @param orderPayment                  the OrderBill object containing the payment details of the order
     @param paymentGateway                the payment gateway used for the order
     @param userDetail                    the UserDetail object containing the details of the user who placed the order
     @param requestId                     the request ID of the order
     @param goToInvoice                   a boolean indicating whether to navigate to the invoice activity
     @param backToActivityDeliveryRequest a boolean indicating whether to navigate back to the active delivery request activity
     */
    private void openCompleteOrderActivity(OrderBill orderPayment, String paymentGateway, UserDetails userDetail, String requestId, boolean goToInvoice, boolean backToActivityDeliveryRequest) {
        Intent intent = new Intent(this, CompleteOrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("GO_TO_INVOICE", goToInvoice);
        bundle.putParcelable("ORDER_PAYMENT", orderPayment);
        bundle.putString("PAYMENT", paymentGateway);
        bundle.putParcelable("USER_DETAIL", userDetail);
        bundle.putString("request_id", requestId);
        intent.putExtra("BUNDLE", bundle);
        intent.putExtra("BACK_TO_ACTIVE_DELIVERY", backToActivityDeliveryRequest);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     Binds order details to the UI elements on the activity screen.
     */
    private void bindOrderDetails(com.google.gson.JsonObject jsonObject) {
        // Every key must be present with a string value. Gson's get returns null for a missing
        // key, and the chained call then throws. An empty description falls back to
        // deg_deg_deliveries.deliveries_name.
        senderNameText.setText(jsonObject.get("sender_name").getAsString());
        receiverNameText.setText(jsonObject.get("receiver_name").getAsString());
        senderPhoneText.setText(jsonObject.get("sender_phone").getAsString());
        receiverPhoneText.setText(jsonObject.get("receiver_phone").getAsString());
        if (TextUtils.isEmpty(jsonObject.get("description").getAsString())) {
            com.google.gson.JsonObject deliveryObj = jsonObject.get("deg_deg_deliveries").getAsJsonObject();
            descriptionText.setText(deliveryObj.get("deliveries_name").getAsString());
        } else {
            descriptionText.setText(jsonObject.get("description").getAsString());
        }
    }

    /**
     Updates the markers on the map for the current location, pickup location, and drop location,
     based on the provided LatLng coordinates.
     */
    private void updateMapMarkers(LatLng currentLatLng, LatLng pickUpLatLng, LatLng dropLatLng) {
        // Nothing is drawn or framed until the current location is known. The pickup and drop
        // markers are created once and afterwards only moved.
        routePoints.clear();
        if (currentLatLng != null) {
            // myLocation Marker
            if (myLocationMarker == null) {
                myLocationMarker = googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(currentLatLng).title(getResources().getString(R.string.text_my_location)));
                myLocationMarker.setAnchor(0.5f, 0.5f);
                apiClient.showVehiclePin(this, myLocationMarker);
            } else {
                animateMarker(myLocationMarker, currentLatLng, new LatLngInterpolator.Linear());
            }

            routePoints.add(currentLatLng);
            // pickup and drop location markers
            if (pickUpLatLng != null) {
                if (pickUpMarker == null) {
                    com.google.android.gms.maps.model.BitmapDescriptor markerIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(DialogUtils.drawableToBitmap(androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_pin_pickup)));
                    pickUpMarker = googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(pickUpLatLng).title(getResources().getString(R.string.text_pick_up_loc)).icon(markerIcon));
                } else {
                    pickUpMarker.setPosition(pickUpLatLng);
                }
            }
            if (dropLatLng != null) {
                if (dropMarker == null) {
                    com.google.android.gms.maps.model.BitmapDescriptor markerIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(DialogUtils.drawableToBitmap(androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_pin_delivery)));
                    dropMarker = googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(dropLatLng).title(getResources().getString(R.string.text_drop_location)).icon(markerIcon));
                } else {
                    dropMarker.setPosition(dropLatLng);
                }
            }
            // The route points decide what the camera frames. While waiting for acceptance (9) it
            // frames the current position, the drop and the pickup. With a next step above 13 it
            // frames the current position and the drop, and otherwise the current position and the
            // pickup. The order of points in the list does not change the bounds.
            if (orderStatus == 9) {
                if (dropLatLng != null) {
                    routePoints.add(dropLatLng);
                }
                if (pickUpLatLng != null) {
                    routePoints.add(pickUpLatLng);
                }
            } else if (orderStatus > 13) {
                if (dropLatLng != null) {
                    routePoints.add(dropLatLng);
                }
            } else if (pickUpLatLng != null) {
                routePoints.add(pickUpLatLng);
            }
            // fitMapBounds uses newLatLngBounds without dimensions, which throws while the map has
            // no size yet. This catch keeps an early location update or status reply from crashing
            // the activity.
            try {
                fitMapBounds(false, routePoints);
            } catch (Exception e) {
                Logger.logError("ACTIVE_DELIVERY_ACTIVITY", e);
            }
        }
    }

    /**
     Animates a Google Maps marker from its current location to a new LatLng coordinates.
     */
    private void animateMarker(final com.google.android.gms.maps.model.Marker marker, final LatLng toPosition, final LatLngInterpolator latLngInterpolator) {
        if (marker != null) {
            final LatLng startPosition = marker.getPosition();
            final LatLng endPosition = new LatLng(toPosition.latitude, toPosition.longitude);
            marker.hideInfoWindow();
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            // The 3000 ms length matches the camera animation in animateCamera, so marker and
            // camera move over the same span.
            valueAnimator.setDuration(3000L);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // An exception inside a frame is caught and ignored, and the animation carries
                    // on with the next frame.
                    try {
                        float v = animation.getAnimatedFraction();
                        LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, endPosition);
                        marker.setPosition(newPosition);
                        marker.setAnchor(0.5f, 0.5f);
                        // A movement of 5 metres or less moves only the marker and not the camera.
                        // The bearing runs from the start point to the final target, so it stays
                        // the same for the whole animation while the camera target follows the
                        // marker.
                        if (distanceBetween(startPosition, toPosition) > 5) {
                            final LatLng cur = new LatLng(toPosition.latitude, toPosition.longitude);
                            final float bearing = computeBearing(startPosition, cur);
                            animateCamera(bearing, newPosition);
                        }
                    } catch (Exception ex) {
                    }
                }
            });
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
     Opens Google Navigation app to provide directions to the given location coordinates.
     If no maps application is found on the device, an alert is shown informing the user that the Google App is not installed.
     */
    private void openGoogleNavigation(List<Double> coordinates) {
        String uri = "google.navigation:q=" + String.valueOf(coordinates.get(0)) + "," + String.valueOf(coordinates.get(1));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Limiting the intent to the Google Maps package makes resolveActivity return null when
        // that app is missing, so a toast is shown instead of an exception.
        intent.setPackage("com.google.android.apps.maps");
        //this is how you check for native app
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
            //start maps here
        } else {
            DialogUtils.showToast(getResources().getString(R.string.msg_google_app_not_installed), this);
        }
    }

    // Moves the camera so that all route points fit on the map.
    private void fitMapBounds(boolean animate, ArrayList<LatLng> routePoints) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int size = routePoints.size();
        for (int i = 0; i < size; i++) {
            builder.include(routePoints.get(i));
        }
        // build() throws IllegalStateException when no point was included. onClick checks for an
        // empty list, and updateMapMarkers always adds the current location first.
        LatLngBounds bounds = builder.build();
        int padding = this.getResources().getDimensionPixelSize(R.dimen.dimen_map_bounce); // offset from edges of the map in pixels
        com.google.android.gms.maps.CameraUpdate cu = com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds, padding);
        if (animate) {
            googleMap.animateCamera(cu);
        } else {
            googleMap.moveCamera(cu);
        }
    }

    /**
     Calculates the distance between two LatLng objects.
     @param from the starting point
     @param to   the destination point
     @return the distance between the two points in meters
     */
    private float distanceBetween(LatLng from, LatLng to) {
        Location source = new Location("start");
        Location destination = new Location("end");
        destination.setLatitude(to.latitude);
        destination.setLongitude(to.longitude);
        source.setLatitude(from.latitude);
        source.setLongitude(from.longitude);
        return source.distanceTo(destination);
    }

    /**
     The method first creates a URI with the latitude and longitude of the destination coordinates,
     then creates an Intent with the ACTION_VIEW action and the URI as the data.
     after which it tries to start the Intent. If Waze is not available, it opens the Waze store page and shows a message.
     */
    private void openWaze(List<Double> coordinates) {
        try {
            // If no app handles the waze scheme, startActivity throws ActivityNotFoundException
            // and the store page opens instead.
            String uri = "waze://?ll=" + String.valueOf(coordinates.get(0)) + "," + String.valueOf(coordinates.get(1)) + "&navigate=yes";
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException ex) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
            startActivity(intent);
            DialogUtils.showToast(getResources().getString(R.string.waze_map_msg), this);
        }
    }

    /**
     Update the UI of the job status based on the order status.
     @param orderStatus the status of the order
     */
    private void updateJobStatusUi(int orderStatus) {
        // Each reported status sets the next status to request and the button label: 11→13, 13→15
        // "arrive", 15→17 "pick up", 17→19 "start", 19→21 "arrive at destination", 21→25 "end". A
        // reported 9 shows the accept panel and starts the response timer, and 105 leaves for
        // home. Any other value leaves orderStatus and the panels unchanged.
        switch (orderStatus) {
            case 9:
                updateNoteIcon(false);
                setUpdatePanelVisible(false);
                startCountdown(deliveryOrder.getTimeLeftToRespond());
                break;
            case 11:
                // Once accepted, the stored request id is cleared and the response timer stops.
                session.setRequestId(null);
                stopCountdown();
                this.orderStatus = 13;
                setUpdatePanelVisible(true);
                updateNoteIcon(true);
                break;
            case 13:
                stopCountdown();
                this.orderStatus = 15;
                jobStatusButton.setText(getResources().getString(R.string.text_tap_here_to_arrive));
                setUpdatePanelVisible(true);
                updateNoteIcon(true);
                break;
            case 15:
                this.orderStatus = 17;
                jobStatusButton.setText(getResources().getString(R.string.text_tap_here_to_pickup));
                setUpdatePanelVisible(true);
                updateNoteIcon(true);
                break;
            case 17:
                this.orderStatus = 19;
                jobStatusButton.setText(getResources().getString(R.string.text_tap_here_to_start));
                setUpdatePanelVisible(true);
                updateNoteIcon(false);
                break;
            case 19:
                this.orderStatus = 21;
                jobStatusButton.setText(getResources().getString(R.string.text_tap_here_to_arrive_destination));
                setUpdatePanelVisible(true);
                updateNoteIcon(false);
                break;
            case 21:
                this.orderStatus = 25;
                jobStatusButton.setText(getResources().getString(R.string.text_tap_here_to_end));
                setUpdatePanelVisible(true);
                updateNoteIcon(false);
                break;
            case 105:
                session.setRequestId(null);
                openHome();
                break;
        }
        // This runs after orderStatus has been advanced, so the pickup date shows while the next
        // step is 9 to 15.
        updatePickupDateText();
    }

    // functions related to DegDeg Delivery Request

    /**
     Fetches a Deg Deg order from the server by its ID.
     */
    private void fetchDegDegOrder(String orderId) {
        DialogUtils.showProgress(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id", session.getProviderId());
            jsonObject.put("server_token", session.getServerToken());
            jsonObject.put("order_id", orderId);
        } catch (JSONException e) {
            Logger.logError("ACTIVE_DELIVERY_ACTIVITY", e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class).deg_deg_order_request(ApiClient.createJsonBody(jsonObject)).enqueue(new Callback<com.google.gson.JsonObject>() {
            @Override
            public void onResponse(Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {
                if (!apiClient.checkResponse(response)) return;
                DialogUtils.dismissProgress();
                Logger.log("response.body()", "" + new com.google.gson.Gson().toJson(response.body()));
                if (response.body().get("success").getAsBoolean()) {
                    // remainingSeconds must be set before updateOrderStatusUi, because status 1
                    // starts the countdown with it. Only the first entry of degdeg_orders is used.
                    remainingSeconds = response.body().get("time_left_to_responds_trip").getAsInt();
                    updateOrderStatusUi(response.body().getAsJsonArray("degdeg_orders").get(0).getAsJsonObject().get("status").getAsInt());
                    bindOrderDetails(response.body().getAsJsonArray("degdeg_orders").get(0).getAsJsonObject());
                } else {
                    // A refused DegDeg fetch resets the session to job type 1 with no DegDeg order
                    // before going home.
                    remainingSeconds = 0;
                    session.setDegDegOrderId(null);
                    session.setDegDegActive(false);
                    session.setJobType(1);
                    DialogUtils.showErrorCode(response.body().get("error_code").getAsInt(), ActiveDeliveryActivity.this);
                    openHome();
                }
            }

            @Override
            public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {
                Logger.logError("ACTIVE_DELIVERY_ACTIVITY", t);
                DialogUtils.showNetworkFailure(ActiveDeliveryActivity.this);
            }
        });
    }

    /**
     Updates the DegDeg order panel for the given DegDeg order status.
     */
    private void updateOrderStatusUi(int orderStatus) {
        // DegDeg statuses: 1 waits for acceptance with a timer; 2 is accepted, and the button then
        // sends 2 for pickup; 3 is picked up, and the button then sends 3 to end; 4 is finished.
        // Only cases 1 and 2 fall through to hide the receiver call icon, while 3, 4 and unknown
        // values return early.
        switch (orderStatus) {
            case 1:
                // Storing the order id together with job type 2 is what makes an expired timer
                // decline through updateDegDegStatus(5).
                session.setDegDegOrderId(requestId);
                session.setJobType(2);
                startCountdown(remainingSeconds);
                callSenderIcon.setVisibility(View.GONE);
                break;
            case 2:
                // After acceptance the pending order id is cleared, and the order is marked active
                // instead.
                session.setDegDegActive(true);
                session.setDegDegOrderId(null);
                stopCountdown();
                nextStatus = 2;
                rejectButton.setVisibility(View.GONE);
                alertRightText.setText(getResources().getString(R.string.text_tap_here_to_pickup));

                callSenderIcon.setVisibility(View.VISIBLE);
                break;
            case 3:
                nextStatus = 3;
                rejectButton.setVisibility(View.GONE);
                callSenderIcon.setVisibility(View.GONE);
                callReceiverIcon.setVisibility(View.VISIBLE);
                alertRightText.setText(getResources().getString(R.string.text_tap_here_to_end));
                return;
            case 4:
                nextStatus = 4;
                session.setDegDegActive(false);
                session.setDegDegOrderId(null);
                rejectButton.setVisibility(View.GONE);
                return;
            default:
                return;
        }
        callReceiverIcon.setVisibility(View.GONE);
    }

    private void setUpdatePanelVisible(boolean visible) {
        if (visible) {
            updateStatusLayout.setVisibility(View.VISIBLE);
            acceptLayout.setVisibility(View.GONE);
        } else {
            updateStatusLayout.setVisibility(View.GONE);
            acceptLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     Set the request status of the order using the provided request status constant.
     @param requestStatusConstant the constant value representing the desired request status for the order
     */
    private void setRequestStatus(final int requestStatusConstant) {
        DialogUtils.showProgress(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id", session.getProviderId());
            jsonObject.put("server_token", session.getServerToken());
            jsonObject.put("request_id", requestId);
            jsonObject.put("delivery_status", requestStatusConstant);
        } catch (JSONException e) {
            Logger.logError("ACTIVE_DELIVERY_ACTIVITY", e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class).setRequestStatus(ApiClient.createJsonBody(jsonObject)).enqueue(new Callback<RequestStatusResponse>() {
            @Override
            public void onResponse(@NonNull Call<RequestStatusResponse> call, @NonNull Response<RequestStatusResponse> response) {
                if (apiClient.checkResponse(response)) {
                    DialogUtils.dismissProgress();
                    if (response.body().getSuccess()) {
                        int status = response.body().getDeliveryStatus();
                        Logger.log("ORDER_STATUS", "" + status);
                        updateJobStatusUi(status);
                        bindOrderInfo(status);
                    } else {
                        DialogUtils.showErrorCode(response.body().getErrorCode(), ActiveDeliveryActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<RequestStatusResponse> call, @NonNull Throwable t) {
                Logger.logError("ACTIVE_DELIVERY_ACTIVITY", t);
                DialogUtils.showNetworkFailure(ActiveDeliveryActivity.this);
            }
        });
    }

    private void updateNoteIcon(boolean flag) {
        if (flag) {
            setRightIcon(R.drawable.ic_cancel, this);
        } else {
            // The right icon depends on the first destination's note; an empty note clears the
            // icon.
            if (TextUtils.isEmpty(deliveryOrder.getDestinationAddresses().get(0).getNote())) {
                rightIcon.setImageDrawable(null);
            } else {
                setRightIcon(R.drawable.ic_notepad, this);
            }
        }
    }

    /**
     Updates the status of a DegDeg order to the specified status.
     @param status the new status of the order.
     */
    private void updateDegDegStatus(int status) {
        DialogUtils.showProgress(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id", session.getProviderId());
            jsonObject.put("server_token", session.getServerToken());
            jsonObject.put("status", status);
            jsonObject.put("order_id", requestId);
        } catch (JSONException e) {
            Logger.logError("ACTIVE_DELIVERY_ACTIVITY", e);
        }

        Logger.log("update_deg_deg_order_status", new com.google.gson.Gson().toJson(withoutServerToken(jsonObject)));
        ApiClient.getRetrofit().create(ApiInterface.class).update_deg_deg_order_status(ApiClient.createJsonBody(jsonObject)).enqueue(new Callback<com.google.gson.JsonObject>() {
            @Override
            public void onResponse(Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {
                if (apiClient.checkResponse(response)) {
                    DialogUtils.dismissProgress();
                    if (response.body().get("success").getAsBoolean()) {
                        // Status 3 ends the order and 5 declines it, so both return to job type 1
                        // and go home. The panel is still updated with status + 1 after openHome.
                        // Sending 1 (accept) shows status 2 with the pickup label, and sending 2
                        // shows status 3 with the end label.
                        if (status == 3 || status == 5) {
                            session.setDegDegOrderId(null);
                            session.setJobType(1);
                            openHome();
                        }
                        updateOrderStatusUi(status + 1);
                    } else {
                        // On refusal the message field is read as a numeric message code.
                        DialogUtils.showMessageCode(response.body().get("message").getAsInt(), ActiveDeliveryActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {
                Logger.logError("ACTIVE_DELIVERY_ACTIVITY", t);
                DialogUtils.showNetworkFailure(ActiveDeliveryActivity.this);
            }
        });
    }

    /**
     Returns a copy of the request body without the server token, for logging.
     */
    private JSONObject withoutServerToken(JSONObject source) {
        try {
            // Round-tripping through a string gives an independent copy, so removing the token
            // does not touch the request body. If parsing fails, an empty object is logged
            // instead.
            JSONObject copy = new JSONObject(source.toString());
            copy.remove("server_token");
            return copy;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     Starts a countdown for a specified amount of time .
     If no time is left, the order is declined right away.
     @param remaining_seconds The number of seconds to countdown.
     */
    private void startCountdown(int remaining_seconds) {
        Logger.log("CountDownTimer", "Start");
        // Zero or negative time left means the response window has already passed, so the request
        // is declined at once. A DegDeg order is declined with status 5 when the session holds a
        // pending DegDeg order id, and any other request is rejected with 111.
        if (remaining_seconds <= 0) {
            if (session.getJobType() == 2 && session.getDegDegOrderId() != null) {
                Logger.log("CountDownTimerIn", "Start");
                updateDegDegStatus(5);
            } else {
                rejectOrCancelDelivery(111, false);
            }
            return;
        }
        // Only one timer runs at a time. A second call while one runs changes neither the timer
        // nor the sound.
        if (!countdownRunning) {
            countdownRunning = true;
            // Multiplying by 1000L does the arithmetic in long; for example, 30 seconds becomes
            // 30000 ms.
            long timer = remaining_seconds * 1000L;
            countdownTimer = null;

            if (session.isCountdownEnabled()) {
                alertSoundPlayer.startPlaying();
            } else {
                alertSoundPlayer.stopAndReload(this);
            }

            countdownTimer = new CountDownTimer(timer, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 29999 ms left shows as "29s".
                    long secondsRemaining = millisUntilFinished / 1000;
                    // Job type 1 writes to the accept panel timer, and any other job type writes
                    // to the DegDeg remaining-time text.
                    if (SessionManager.getInstance(ActiveDeliveryActivity.this).getJobType() == 1) {
                        acceptTimerText.setText(String.valueOf(secondsRemaining) + "s");
                    } else {
                        remainTimeText.setText(String.valueOf(secondsRemaining) + "s");
                    }
                }

                @Override
                public void onFinish() {
                    // stopCountdown clears countdownRunning and cancels the timer, and a cancelled
                    // CountDownTimer does not call onFinish. So the request is declined on expiry
                    // only while the timer is still counted as running.
                    if (countdownRunning) {
                        if (session.getJobType() == 2 && session.getDegDegOrderId() != null) {
                            updateDegDegStatus(5);
                        } else {
                            rejectOrCancelDelivery(111, false);
                        }
                        countdownRunning = false;
                    }
                    alertSoundPlayer.stopAndReload(ActiveDeliveryActivity.this);
                }
            }.start();
        }
    }

    // For Dialog POP ups:

    /**
     Show the dialog for choosing between Google Map or Waze Map for navigation purposes
     */
    public void showMapChooserDialog() {

        if (mapChooserDialog != null && mapChooserDialog.isShowing()) {
            return;
        }

        mapChooserDialog = new ImageSourceDialog(this, getResources().getString(R.string.text_choose_map),
                getResources().getString(R.string.text_google_map), getResources().getString(R.string.text_waze_map)) {
            @Override
            public void onCameraSelected() {
                // In this dialog the camera callback opens Google Maps and the gallery callback
                // opens Waze.
                openGoogleNavigation(getRouteCoordinates(orderStatus));
                dismiss();
            }

            @Override
            public void onGallerySelected() {
                openWaze(getRouteCoordinates(orderStatus));
                dismiss();
            }
        };
        mapChooserDialog.show();
    }

    /**
     Shows a message dialog with the destination address note.
     */
    public void showNoteDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            return;
        }
        messageDialog = new ConfirmDialog(this, getResources().getString(R.string.text_note),
                deliveryOrder.getDestinationAddresses().get(0).getNote(),
                "", getResources().getString(R.string.text_ok)) {
            @Override
            public void onFirstButtonClick() {
                dismiss();
            }

            @Override
            public void onSecondButtonClick() {
                dismiss();
            }
        };
        messageDialog.show();
    }

    /**
     Shows a confirmation dialog for confirming the order items and proceeding to confirm pickup
     */
    protected void showOrderItemConfirm() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }

        confirmDialog = new ConfirmDialog(this, getResources().getString(R.string.text_order_item_confirm),
                getResources().getString(R.string.msg_order_item_confirm),
                getResources().getString(R.string.text_cancel),
                getResources().getString(R.string.text_confirm)) {
            @Override
            public void onFirstButtonClick() {
                dismiss();
            }

            @Override
            public void onSecondButtonClick() {
                dismiss();
                showPickupCodeDialog();
            }
        };

        confirmDialog.show();
    }

    /**
     Bind user information and order details based on the delivery status.
     @param deliveryStatus The delivery status of the order.
     */
    private void bindOrderInfo(int deliveryStatus) {
        String name, imageUrl;
        // Before pickup the header shows the store with the pickup address, and the customer name
        // in its own row. After pickup it shows the customer and only the destination address.
        if (isPostPickupStatus(deliveryStatus)) {
            userInfoLayout.setVisibility(View.GONE);
            name = userDetail.getFirstName() + " " + userDetail.getLastName();
            imageUrl = userDetail.getImageUrl();
            addressTwoText.setText(deliveryOrder.getDestinationAddresses().get(0).getAddress());
            addressOneLayout.setVisibility(View.GONE);
        } else {
            userInfoLayout.setVisibility(View.VISIBLE);
            custNameTitle.setText(userDetail.getFirstName() + " " + userDetail.getLastName());
            name = deliveryOrder.getStoreName();
            imageUrl = deliveryOrder.getStoreImage();
            addressTwoText.setText(deliveryOrder.getDestinationAddresses().get(0).getAddress());
            addressOneText.setText(deliveryOrder.getPickupAddresses().get(0).getAddress());
            addressOneLayout.setVisibility(View.VISIBLE);
        }
        // customerPhone always comes from userDetail, so the call icon dials the customer in every
        // state.
        customerPhone = userDetail.getPhone();
        String text = getResources().getString(R.string.text_order_number) + " #" + deliveryOrder.getOrderUniqueId();
        orderNumberText.setText(text);
        customerNameTitle.setText(name);
        Glide.with(this).load(imageUrl).dontAnimate().placeholder(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher2, null)).error(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher2, null)).into(customerImage);
        Glide.with(this).load(deliveryOrder.getUserImage()).dontAnimate().placeholder(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher2, null)).error(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher2, null)).into(customerThumb);
        // The cart icon is hidden when the order has no items; getOrderItems must not return null.
        cartIcon.setVisibility(deliveryOrder.getOrderItems().isEmpty() ? View.GONE : View.VISIBLE);
    }

    private boolean isPostPickupStatus(int deliveryStatus) {
        // Returns true only for 17, 19 and 21; the first four checks never change the result.
        return deliveryStatus != 9 &&
                deliveryStatus != 11 &&
                deliveryStatus != 13 &&
                deliveryStatus != 15 &&
                (deliveryStatus == 17 ||
                        deliveryStatus == 19 ||
                        deliveryStatus == 21);
    }

    /**
     Get the coordinates of the pickup or destination address, depending on the delivery status.
     @param deliveryStatus the delivery status of the order.
     @return the coordinates of the pickup address for statuses 9 to 15, else of the destination address.
     */
    private List<Double> getRouteCoordinates(int deliveryStatus) {
        // This is called with orderStatus, the next step. It navigates to the pickup while the
        // next step is 9 to 15, and to the destination from 17 on.
        boolean isStorePickup = deliveryStatus == 11 ||
                deliveryStatus == 13 ||
                deliveryStatus == 15 ||
                deliveryStatus == 9;

        List<Address2> addresses = isStorePickup ?
                deliveryOrder.getPickupAddresses() :
                deliveryOrder.getDestinationAddresses();

        // Only the first address is used, and its location list is [latitude, longitude].
        return addresses.get(0).getLocation();
    }

    /**
     Receives the broadcast for a request cancelled by the store and goes to the home screen.
     */
    private class CanceledRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with this action leads to the home screen; the intent contents are not
            // read.
            openHome();
        }
    }
}
