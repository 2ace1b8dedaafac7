/*
 * Lists the provider's vehicles from the server, lets one be marked as selected, and opens a form
 * to add or edit a vehicle. onCreate reads the launch extras, creates the vehicles list and
 * adapter, then loads. onResume and an OK result from the form, under request code 35, load again.
 * loadVehicles clears and refills the same list object that was handed to the adapter, then
 * notifies it. Whether the screen was opened from home decides whether home opens after loading
 * and what back does.
 */
package com.veldedor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.adapter.VehicleAdapter;
import com.veldedor.component.ConfirmDialog;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.Logger;
import com.veldedor.model.Vehicle;
import com.veldedor.response.ProviderStatusResponse;
import com.veldedor.response.VehicleListResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.faras.deliveryman.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * vehicle class to view and add vehicle.
 */
public class VehicleDetailActivity extends BaseActivity {

	/**
	 * Tag used when logging request failures.
	 */
	public static final String logTag = VehicleDetailActivity.class.getName();
	private RecyclerView vehicleRecyclerView;
	private FloatingActionButton addVehicleButton;
	/**
	 * True when the activity starts with no extras at all; back then closes the whole task.
	 */
	private boolean openedDirectly;
	private ArrayList<Vehicle> vehicles;
	private VehicleAdapter vehicleAdapter;
	/**
	 * Read from the HOME_FRAGMENT extra and passed on to the vehicle form.
	 */
	private boolean fromHomeScreen;

	/**
	 * back button pressed so show logout dialog.
	 */
	private void showLogoutDialog() {

		// Cancel only closes the dialog; OK logs out and then closes it.
		new ConfirmDialog(
				this,
				getResources().getString(R.string.text_log_out),
				getResources().getString(R.string.msg_are_you_sure),
				getResources().getString(R.string.text_cancel),
				getResources().getString(R.string.text_ok)) {
			@Override
			public void onFirstButtonClick() {
				dismiss();
			}

			@Override
			public void onSecondButtonClick() {
				logout();
				dismiss();
			}
		}.show();
	}

	/**
	 * read whether the screen was opened from home or directly.
	 */
	private void readLaunchExtras() {
		// Any extras bundle counts as not opened directly; a missing HOME_FRAGMENT key reads as
		// false.
		if (getIntent().getExtras() != null) {
			fromHomeScreen = getIntent().getExtras().getBoolean("HOME_FRAGMENT");
			openedDirectly = false;
		} else {
			openedDirectly = true;
		}
	}

	/**
	 * call api to get the provider's vehicles.
	 */
	private void loadVehicles() {
		// The progress dialog is shown before the request and dismissed once the response passes
		// checkResponse.
		DialogUtils.showProgress(this, false);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("provider_id", session.getProviderId());
			jsonObject.put("server_token", session.getServerToken());
		} catch (JSONException e) {
			Logger.logError("HOME_FRAGMENT", e);
		}
		ApiClient.getRetrofit().create(ApiInterface.class)
				.getVehicleList(ApiClient.createJsonBody(jsonObject))
				.enqueue(new Callback<VehicleListResponse>() {
					@Override
					public void onResponse(Call<VehicleListResponse> call, Response<VehicleListResponse> response) {
						// An HTTP error is shown, and its progress hidden, by checkResponse.
						if (apiClient.checkResponse(response)) {
							DialogUtils.dismissProgress();
							if (response.body().getSuccess()) {
								vehicles.clear();
								vehicles.addAll(response.body().getProviderVehicles());
								vehicleAdapter.notifyDataSetChanged();

								// When opened from home and the session allows home, home opens
								// right after the vehicles load.
								if (fromHomeScreen && session.canOpenHome()) {
									openHome();
								}
							} else {
								DialogUtils.showErrorCode(response.body().getErrorCode(), VehicleDetailActivity.this);
							}
						}
					}


					@Override
					public void onFailure(Call<VehicleListResponse> call, Throwable t) {
						Logger.logError(logTag, t);
						DialogUtils.showNetworkFailure(VehicleDetailActivity.this);
					}
				});
	}

	private void setupRecyclerView() {
		vehicleRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		vehicleAdapter = new VehicleAdapter(this, vehicles);
		vehicleRecyclerView.setAdapter(vehicleAdapter);
		vehicleRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
	}

	/**
	 * open add vehicle activity.
	 */
	public void openVehicleForm(Vehicle vehicle) {
		// A null vehicle opens an empty form; an existing one opens it for editing. The result
		// comes back under code 35.
		Intent intent = new Intent(this, AddVehicleActivity.class);
		intent.putExtra("BUNDLE", vehicle);
		intent.putExtra("HOME_FRAGMENT", fromHomeScreen);
		startActivityForResult(intent, 35);
	}

	/**
	 * select one vehicle and mark it as default.
	 */
	public void selectVehicle(final int position) {
		DialogUtils.showProgress(this, false);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("provider_id", session.getProviderId());
			jsonObject.put("server_token", session.getServerToken());
			// position indexes vehicles both here and again in the callback.
			jsonObject.put("vehicle_id", vehicles.get(position).getId());
		} catch (JSONException e) {
			Logger.logError("HOME_FRAGMENT", e);
		}
		ApiClient.getRetrofit().create(ApiInterface.class)
				.selectVehicle(ApiClient.createJsonBody(jsonObject))
				.enqueue(new Callback<ProviderStatusResponse>() {
					@Override
					public void onResponse(Call<ProviderStatusResponse> call, Response<ProviderStatusResponse> response) {
						if (apiClient.checkResponse(response)) {
							DialogUtils.dismissProgress();
							if (response.body().getSuccess()) {
								for( Vehicle vehicle : vehicles){ // first unset default for all
									vehicle.setSelected(false);
								}

								// The flag moves only after the server accepts, so exactly one
								// vehicle ends up selected and its id is stored in the session.
								vehicles.get(position).setSelected(true);
								session.setSelectedVehicleId(vehicles.get(position).getId());
								vehicleAdapter.notifyDataSetChanged();
							} else {
								DialogUtils.showErrorCode(response.body().getErrorCode(), VehicleDetailActivity.this);
							}
						}
						// A refused selection leaves the radios as the session has them.
						vehicleAdapter.notifyDataSetChanged();
					}


					@Override
					public void onFailure(Call<ProviderStatusResponse> call, Throwable t) {
						Logger.logError(logTag, t);
						DialogUtils.showNetworkFailure(VehicleDetailActivity.this);
						vehicleAdapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	protected boolean validateInput() {
		return false;
	}

	@Override
	protected void bindViews() {
		vehicleRecyclerView = findViewById(R.id.rcvVehicleDetail);
		addVehicleButton = findViewById(R.id.floatingBtnAddVehicleDetail);
	}

	@Override
	protected void setupListeners() {
		addVehicleButton.setOnClickListener(this);
	}

	@Override
	protected void onToolbarBack() {
		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_detail);
		initToolbar();
		setTitleText(getResources().getString(R.string.text_vehicle_detail));
		bindViews();
		setupListeners();
		readLaunchExtras();
		// The list must exist before setupRecyclerView hands it to the adapter and before
		// loadVehicles fills it.
		vehicles = new ArrayList<>();
		setupRecyclerView();
		loadVehicles();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the first open requests the list twice.
		loadVehicles();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 35) {
			loadVehicles();
		}
	}

	@Override
	public void onBackPressed() {
		// Opened from home with no vehicles, back offers logout instead of leaving.
		if (fromHomeScreen && vehicles.isEmpty()) {
			showLogoutDialog();
		} else {
			if (openedDirectly) {
				// For a direct launch, every activity in the task is closed before the normal back
				// handling runs.
				finishAffinity();
			}
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.floatingBtnAddVehicleDetail:
				openVehicleForm(null);
				break;
		}
	}
}
