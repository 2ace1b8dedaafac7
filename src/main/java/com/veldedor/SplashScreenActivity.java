/*
 * Startup gate that moves through location permission, network, Google Play services and the
 * server's app settings before it routes the user. onCreate calls requestLocationPermission. Once
 * permission is held, startAppFlow checks the network, then Play services, then calls
 * loadAppSettings. That call either shows the update dialog or runs checkLoginStatus, which opens
 * home or login. With no network, the activity registers itself as the connectivity listener, and
 * onConnectionChanged reruns startAppFlow. A denied request can show a rationale dialog that asks
 * again or closes the whole task.
 */
package com.veldedor;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.veldedor.component.ConfirmDialog;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.Logger;
import com.veldedor.response.SettingsResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.faras.deliveryman.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen which shows the app logo and opens home if already logged in, else login.
 */
public class SplashScreenActivity extends BaseActivity implements BaseActivity.ConnectivityListener {

	/**
	 * Held in a field so it can be dismissed later and is never shown twice.
	 */
	private ConfirmDialog permissionDialog;

	/**
	 * The request is made only when both coarse and fine location are missing; if either is
	 * already granted, the flow starts at once. Both are requested under request code 2, which
	 * onRequestPermissionsResult checks.
	 */
	private void requestLocationPermission() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {


			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION},
					2);
		} else {
			startAppFlow();
		}
	}

	@Override
	protected void bindViews() {

	}

	@Override
	protected void setupListeners() {

	}

	@Override
	protected boolean validateInput() {
		return false;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with request code 4 restarts the flow whatever its result code.
		if (requestCode == 4) {
			startAppFlow();
		}
	}

	@Override
	protected void onToolbarBack() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title and fullscreen flags are set before setContentView, as window features must be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash_screen);
		requestLocationPermission();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array, which occurs when a request is interrupted, is ignored.
		if (grantResults.length > 0 &&
				requestCode == 2) {
			onPermissionResult(grantResults);
		}
	}

	/**
	 * close permission dialog if opened
	 */
	private void dismissPermissionDialog() {
		if (permissionDialog != null && permissionDialog.isShowing()) {
			permissionDialog.dismiss();
			// Clearing the field lets the next showPermissionDialog build a new dialog.
			permissionDialog = null;
		}
	}

	/**
	 * show permission dialog.
	 */
	private void showPermissionDialog() {

		if (permissionDialog != null && permissionDialog.isShowing()) {
			return;
		}

		// The first button closes every activity in the task. The second asks again under code 2,
		// so the answer returns through onPermissionResult.
		permissionDialog = new ConfirmDialog(
				this,
				getResources().getString(R.string.text_attention),
				getResources().getString(R.string.msg_reason_for_permission_location),
				getString(R.string.text_i_am_sure),
				getString(R.string.text_re_try)) {
			@Override
			public void onFirstButtonClick() {
				dismissPermissionDialog();
				finishAffinity();
			}

			@Override
			public void onSecondButtonClick() {

				ActivityCompat.requestPermissions(SplashScreenActivity.this,
						new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.ACCESS_COARSE_LOCATION},
						2);
				dismissPermissionDialog();
			}
		};

		// The dialog is not shown while the activity is finishing.
		if (!isFinishing()) {
			permissionDialog.show();
		}


	}

	/**
	 * when user denied permission then show dialog to give reason if it may be asked again.
	 */
	private void onPermissionResult(int[] grantResult) {
		// Fine or coarse location alone lets the flow go on, as in requestLocationPermission.
		if (grantResult[0] == PackageManager.PERMISSION_GRANTED || grantResult[1] == PackageManager.PERMISSION_GRANTED) {
			startAppFlow();
		} else if (grantResult[0] == PermissionChecker.PERMISSION_DENIED) {

			// The rationale dialog appears only when the system asks for a rationale for both
			// permissions. Otherwise any open dialog is closed and the splash stays with no
			// further step.
			if (ActivityCompat.shouldShowRequestPermissionRationale
					(this, Manifest.permission.ACCESS_COARSE_LOCATION) &&
					ActivityCompat.shouldShowRequestPermissionRationale
							(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
				showPermissionDialog();
			} else {
				dismissPermissionDialog();
			}
		}
	}

	/**
	 * open home if user already logged in else show login screen.
	 */
	private void checkLoginStatus() {
		// A non-empty server token counts as logged in; a null or empty token goes to login.
		if (!TextUtils.isEmpty(session.getServerToken())) {
			openHome();
		} else {
			openLogin();
		}
	}

	/**
	 * check whether the installed version code is lower than the given one
	 */
	private boolean isUpdateRequired(String versionCodeString) {
		// Compares the installed versionCode with the parsed string; for example, installed 12
		// with "15" gives true, and with "12" gives false. If the package lookup fails, the error
		// is logged and false is returned.
		boolean isUpdateRequired = false;

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int appCurrentVersion = packageInfo.versionCode;
			int appLatestVersion = Integer.valueOf(versionCodeString);

			if (appCurrentVersion < appLatestVersion) {
				isUpdateRequired = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logError(SplashScreenActivity.class.getName(), e);
		}

		return isUpdateRequired;
	}

	/**
	 * load app settings and check for an app update.
	 */
	private void loadAppSettings() {
		JSONObject jsonObject = new JSONObject();
		try {
			// The settings request body carries a fixed type value and the device type.
			jsonObject.put("type", 8);
			jsonObject.put("device_type", "android");
		} catch (JSONException e) {
			Logger.logError("SPLASH_SCREEN_ACTIVITY", e);
		}

		ApiClient.getRetrofit().create(ApiInterface.class)
				.getAppSettingDetail(ApiClient.createJsonBody(jsonObject))
				.enqueue(new Callback<SettingsResponse>() {
					@Override
					public void onResponse(Call<SettingsResponse> call, Response<SettingsResponse> response) {
						// On an unsuccessful response the splash stays open with no retry; a
						// failure shows the no-internet dialog, whose OK retries on return.
						if (apiClient.handleSettingDetail(response)) {
							// The update prompt needs both the server's open-dialog flag and a
							// newer server version code; otherwise routing goes on to the login
							// check.
							if (response.body().getOpenUpdateDialog() && isUpdateRequired(response.body().getVersionCode())) {
								showUpdateDialog(response.body().getForceUpdate());
							} else {
								checkLoginStatus();
							}
						}
					}


					@Override
					public void onFailure(Call<SettingsResponse> call, Throwable t) {
						Logger.logError("SPLASH_SCREEN_ACTIVITY", t);
						DialogUtils.showNetworkFailure(SplashScreenActivity.this);
						showNoInternetDialog(SplashScreenActivity.this);
					}
				});
	}

	/**
	 * show app update dialog.
	 */
	void showUpdateDialog(final boolean isForceUpdate) {

		String buttonText;


		// For a forced update, the first button exits the app. Otherwise it reads "later" and lets
		// the user continue to home or login.
		if (isForceUpdate) {
			buttonText = getResources().getString(R.string.text_exit);
		} else {
			buttonText = getResources().getString(R.string.text_later);
		}

		ConfirmDialog confirmationDialog = new ConfirmDialog(SplashScreenActivity.this,
				getResources().getString(R.string.text_update_app),
				getResources().getString(R.string.msg_new_app_update_available),
				buttonText,
				getResources().getString(R.string.text_update)) {
			@Override
			public void onFirstButtonClick() {
				dismiss();
				if (isForceUpdate) {
					finishAffinity();
				} else {
					checkLoginStatus();
				}
			}

			@Override
			public void onSecondButtonClick() {
				final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
				try {
					// The market: URI is tried first, and if no activity handles it, the web store
					// page opens instead. Either way, the task is then closed.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					Logger.logError(SplashScreenActivity.class.getName(), anfe);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
				}
				dismiss();
				finishAffinity();
			}
		};
		if (!isFinishing())
			confirmationDialog.show();

	}

	/**
	 * check that Google Play services are available, showing a resolution dialog if possible.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability googleApiAvailability= GoogleApiAvailability.getInstance();
		int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);

		// When Play services are missing, false is returned, so settings are not loaded in this
		// pass. A user-resolvable error shows Google's dialog; any other error finishes the
		// activity.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (googleApiAvailability.isUserResolvableError(resultCode)) {
				Dialog errorDialog = googleApiAvailability.getErrorDialog(this, resultCode, 12);
				errorDialog.show();
			} else {
				Logger.log("Google Paly Service", "This device is not supported.");
				finish();
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * start app flow
	 */
	private void startAppFlow() {
		// Without a network, the no-internet dialog is shown and this activity listens for
		// changes. With a network, any such dialog is dismissed before Play services are checked.
		if (!DialogUtils.isNetworkAvailable(this)) {
			showNoInternetDialog(this);
			setConnectivityListener(this);
		} else {
			dismissNoInternetDialog();
			if(checkPlayServices()) loadAppSettings();
		}
	}


	/**
	 * called when the internet connection state changes
	 */
	@Override
	public void onConnectionChanged(boolean isConnected) {
		// Every connectivity change reruns the whole flow, and startAppFlow decides again from the
		// current network state.
		startAppFlow();
	}


}
