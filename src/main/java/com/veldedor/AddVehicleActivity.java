/*
 * Lets a provider enter or edit a vehicle's details and upload the documents tied to it. onCreate
 * binds views, builds the year list and the document list, then loadVehicleExtras reads the
 * launching Intent; when a Vehicle is passed in, the form is filled and locked, and its documents
 * are fetched. The toolbar's right icon switches between unlocking the form and saving it through
 * saveVehicle, which adds or updates the vehicle and, after a first add, loads its documents.
 * Tapping a document row opens an upload dialog whose image, expiry and code inputs pass through
 * the fields imagePath, imageUri and expiryDateIso until uploadDocument sends them.
 */
package com.veldedor;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import okhttp3.RequestBody;

import com.bumptech.glide.Glide;
import com.veldedor.adapter.DocumentAdapter;
import com.veldedor.component.ConfirmDialog;
import com.veldedor.component.CustomFontButton;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.ImageSourceDialog;
import com.veldedor.listener.OnItemClickListener;
import com.veldedor.listener.RecyclerItemClickListener;
import com.veldedor.model.ProviderDocument;
import com.veldedor.model.Vehicle;
import com.veldedor.response.DocumentResponse;
import com.veldedor.response.DocumentStatusResponse;
import com.veldedor.response.VehicleAddResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.ImageCompressTask;
import com.veldedor.logging.ImageFileHelper;
import com.veldedor.logging.Logger;
import com.faras.deliveryman.R;
import com.google.android.material.textfield.TextInputLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVehicleActivity extends BaseActivity{
    public static final String TAG=AddVehicleActivity.class.getName();
    /**
     * Creates the destination files the camera writes into; built in onCreate before any dialog
     * can open.
     */
    private ImageFileHelper fileManager;
    private Spinner spinnerYear;
    private List<ProviderDocument> documents;
    private RecyclerView rvDocuments;
    private DocumentAdapter documentAdapter;
    private CustomFontButton btnSubmitDocuments;
    /**
     * Holds the last 20 years as strings, newest first; the spinner position indexes straight into
     * this list, both when preselecting a stored year and when saving.
     */
    private List<String> yearList =new ArrayList<>();
    private ImageView ivDocumentImage;
    private CustomFontTextView  tvDocumentTitle;
    /**
     * etIdNumber and etExpireDate are re-bound to the views of each new upload dialog, so they
     * always belong to the most recent one.
     */
    private CustomFontEditTextView etIdNumber,etExpireDate,etVehicleName, etVehicleModel, etPlateNumber, etColorName;
    private TextInputLayout tilExpireDate,tilIdNumber;
    private ConfirmDialog permissionDialog;
    private boolean fromHome;
    /**
     * imagePath is the path of the newly picked image, later replaced by the compressed file's
     * path; null or empty means no new image. expiryDateIso is the expiry in ISO format that goes
     * into the upload.
     */
    private String imagePath,expiryDateIso;
    /**
     * Either the camera's output target or the content URI picked from the gallery; it is set to
     * null whenever an upload call completes.
     */
    private Uri imageUri;
    /**
     * The upload dialog currently built; whether it is showing decides whether a picked image is
     * processed and whether a row tap opens a new dialog.
     */
    private Dialog documentDialog;
    /**
     * Null while a new vehicle is being added; non-null when editing an existing one or after a
     * first add succeeds. This choice decides between add and update in saveVehicle.
     */
    private Vehicle vehicle;

    private void openVehicleDetail() {
        Intent intent = new Intent(this, VehicleDetailActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a detail screen already in the back stack and removes
        // the activities above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void loadVehicleExtras() {
        // With extras present, the form starts unlocked with the check icon; when a Vehicle is
        // also parcelled under "BUNDLE", the form is filled, its documents are fetched, and it is
        // relocked with the edit icon. Without extras, neither the icon nor the enabled state is
        // changed here.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            fromHome= bundle.getBoolean("HOME_FRAGMENT");
            vehicle = bundle.getParcelable("BUNDLE");
            setFieldsEnabled(true);
            setRightIcon(R.drawable.ic_check_black_24dp,this);
            if (vehicle!=null){
                etVehicleName.setText(vehicle.getVehicleName());
                etVehicleModel.setText(vehicle.getVehicleModel());
                etPlateNumber.setText(vehicle.getVehiclePlateNo());
                // Years are compared as strings: a stored year of 2019 selects the index holding
                // "2019". A year outside the 20-year range matches nothing, so the spinner stays
                // on index 0, the current year.
                for(int i=0; i<yearList.size(); i++){
                    if (TextUtils.equals(yearList.get(i),String.valueOf(vehicle.getVehicleYear()))){
                        spinnerYear.setSelection(i);
                    }
                }
                etColorName.setText(vehicle.getVehicleColor());
                loadDocuments();
                setRightIcon(R.drawable.ic_edit_white_20dp,this);
                setFieldsEnabled(false);
            }
        }
    }

    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full-size photo into this file, and the result Intent's data
        // is never read. imageUri is kept in a field so that processSelectedImage can find the
        // photo.
        File destination = fileManager.createImageFile();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            imageUri = FileProvider.getUriForFile(this, getPackageName(), destination);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            imageUri = Uri.fromFile(destination);
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Request code 2 is routed by onActivityResult to the camera branch.
        startActivityForResult(cameraIntent, 2);
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 1 is routed by onActivityResult to handleGalleryResult, which reads the
        // chosen URI from the result Intent.
        startActivityForResult(intent, 1);
    }

    private void processSelectedImage() {
        // Runs only while the upload dialog is showing, because the result is drawn into that
        // dialog's image view.
        if(documentDialog!=null && documentDialog.isShowing()){
            File file = ImageFileHelper.resolveFile(this, getContentResolver(), imageUri);
            // imagePath is filled before compression starts, so the dialog's image check already
            // passes while the compression task is still running.
            imagePath = file.getPath();
            new ImageCompressTask(this).setImageCompressionListener(new ImageCompressTask.ImagePathCallback() {
                @Override
                public void onImageCompressed(String imagePathStr) {
                    // Once compression finishes, the upload uses the compressed file, while Glide
                    // still loads the preview from the original URI.
                    imagePath = imagePathStr;
                    Glide.with(AddVehicleActivity.this)
                            .load(imageUri).centerCrop()
                            .into(ivDocumentImage);
                }
            }).execute(imagePath);
        }
    }

    private void showPermissionDialog() {
        // Keeps a second rationale dialog from stacking on top of one already showing.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new ConfirmDialog(this, getResources().getString(R.string.text_attention),
                getResources().getString(R.string.msg_reason_for_camera_permission),
                getString(R.string.text_i_am_sure), getString(R.string.text_re_try)) {
            @Override
            public void onFirstButtonClick() {
                dismissPermissionDialog();
            }

            @Override
            public void onSecondButtonClick() {
                // Asks again for both permissions with request code 3, so the answer comes back
                // through onRequestPermissionsResult to handlePermissionResult.
                ActivityCompat.requestPermissions(AddVehicleActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                        3);
                dismissPermissionDialog();
            }
        };
        permissionDialog.show();
    }

    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            // Clearing the field means the next rationale is built fresh rather than reused.
            permissionDialog = null;
        }
    }

    private void showExpiryDatePicker() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // The default date-set callback is left empty; the positive button below is replaced and
        // reads the chosen day directly from the DatePicker.
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int dialogYear, int dialogMonth, int dialogDay) {

            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(AddVehicleActivity.this,
                dateSetListener, year, month, day);

        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getResources().getString(R.string.text_select),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is written unless an upload dialog exists. c is reused, so its
                        // time of day stays and only the year, month and day change; both use
                        // 0-based months, so picking March sets MONTH to 2.
                        if (documentDialog != null) {
                            if (datePickerDialog.isShowing()) {
                                c.set(Calendar.YEAR, datePickerDialog.getDatePicker().getYear());
                                c.set(Calendar.MONTH, datePickerDialog.getDatePicker().getMonth());
                                c.set(Calendar.DAY_OF_MONTH, datePickerDialog.getDatePicker().getDayOfMonth());
                                // The same moment is stored twice: in display format for the field
                                // and in ISO format for the upload request.
                                etExpireDate.setText(apiClient.dayFormat.format(c.getTime()));
                                expiryDateIso=apiClient.isoDateFormat.format(c.getTime());
                            }
                        }
                    }
                });
        // Runs before any selection, while c still holds the current time, so past days are
        // blocked and today stays selectable.
        datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Needs vehicle to be non-null; both callers run it only after vehicle is set. The response is
     * appended to the list the adapter shares.
     */
    private void loadDocuments() {
        DialogUtils.showProgress(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", vehicle.getId());
            // 9: vehicle document type
            jsonObject.put("type", 9);
            jsonObject.put("server_token","");
        } catch (JSONException e) {
            Logger.logError("DOCUMENT_ACTIVITY", e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class).getAllDocument(ApiClient.createJsonBody(jsonObject)).enqueue(new Callback<DocumentResponse>() {
            @Override
            public void onResponse(Call<DocumentResponse> call, Response<DocumentResponse> response) {
                // The response body is read only when checkResponse accepts the response.
                if (apiClient.checkResponse(response)) {
                    // On an HTTP error checkResponse hides the progress dialog itself.
                    DialogUtils.dismissProgress();
                    if (response.body().getSuccess()) {
                        documents.addAll(response.body().getDocuments());
                        // The document and mandatory headings appear only when at least one
                        // document came back.
                        if (!documents.isEmpty()) {
                            findViewById(R.id.tagDocument).setVisibility(View.VISIBLE);
                            findViewById(R.id.tagMandatory).setVisibility(View.VISIBLE);

                        }
                        // Stores the server's document-uploaded flag in the session;
                        // uploadDocument updates this flag after each upload.
                        session.setIsVehicleDocumentUploaded(response.body().getDocumentUploaded());
                        documentAdapter.notifyDataSetChanged();
                        // The submit button stays hidden from bindViews until a document list has
                        // loaded successfully.
                        btnSubmitDocuments.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<DocumentResponse> call, Throwable t) {
                DialogUtils.showNetworkFailure(AddVehicleActivity.this);
            }
        });
    }

    private void setupRecyclerView() {
        rvDocuments.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps the same list instance, so later addAll and set calls only need
        // notifyDataSetChanged.
        documentAdapter = new DocumentAdapter(documents);
        rvDocuments.setAdapter(documentAdapter);
        rvDocuments.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        rvDocuments.addOnItemTouchListener(new RecyclerItemClickListener(this, rvDocuments,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The tapped position indexes into documents, which showDocumentDialog and
                        // uploadDocument both read.
                        showDocumentDialog(position);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }
        ));
    }

    private void setupYearSpinner() {
        Calendar calendar = Calendar.getInstance();
        // Twenty entries from the current year back: if the current year is Y, the list runs Y,
        // Y-1, …, Y-19.
        for (int i = 0; i < 20; i++) {
            yearList.add(String.valueOf(calendar.get(Calendar.YEAR) - i));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yearList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerYear.setAdapter(adapter);
    }

    /**
     * onClick uses etColorName.isEnabled() as the locked or unlocked flag, so that field must
     * always be toggled together with the others. Setting focusable in touch mode keeps locked
     * fields from taking focus.
     */
    private void setFieldsEnabled(boolean enabled) {
        etVehicleName.setEnabled(enabled);
        etVehicleModel.setEnabled(enabled);
        etPlateNumber.setEnabled(enabled);
        etColorName.setEnabled(enabled);
        spinnerYear.setEnabled(enabled);
        etVehicleName.setFocusableInTouchMode(enabled);
        etVehicleModel.setFocusableInTouchMode(enabled);
        etPlateNumber.setFocusableInTouchMode(enabled);
        etColorName.setFocusableInTouchMode(enabled);
    }

    private void handlePermissionResult(int[] grantResults) {
        // Indexes follow the requested array: 0 is camera, 1 is storage. Storage is checked only
        // when the camera was granted.
        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // A rationale is shown only when the system allows one; a denial without a
                // rationale falls through to the dismiss call below.
                showPermissionDialog();
                return;
            }
        } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showPermissionDialog();
                return;
            }
        } else {
            //now user allow
            showImageSourceDialog();
            return;
        }
        dismissPermissionDialog();
    }

    /**
     * Builds a fresh upload dialog each time; the field views are re-bound to it, so they point to
     * the latest dialog. expiryDateIso and imagePath are reset so a date or image from an earlier
     * document is never sent.
     */
    private void showDocumentDialog(final int position){
        // A tap on a row while a dialog is already showing is ignored.
        if(documentDialog!=null && documentDialog.isShowing()){
            return;
        }
        final ProviderDocument document=documents.get(position);
        documentDialog = new Dialog(this);
        documentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        documentDialog.setContentView(R.layout.dialog_document_upload);
        ivDocumentImage = documentDialog.findViewById(R.id.ivDialogDocumentImage);
        etIdNumber=documentDialog.findViewById(R.id.etIdNumber);
        etExpireDate=documentDialog.findViewById(R.id.etExpireDate);
        tilExpireDate=documentDialog.findViewById(R.id.tilExpireDate);
        tilIdNumber=documentDialog.findViewById(R.id.tilNumberId);
        tvDocumentTitle = documentDialog.findViewById(R.id.tvDialogDocumentTitle);
        tvDocumentTitle.setText(document.getDocumentDetails().getDocumentName());
        Glide.with(this)
                .load(document.getImageUrl())
                .dontAnimate()
                .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.uploading, null))
                .error(ResourcesCompat.getDrawable(getResources(), R.drawable.uploading, null))
                .into(ivDocumentImage);
        expiryDateIso="";
        imagePath=null;
        // A stored expiry keeps its server ISO string in expiryDateIso, so submitting without
        // picking a new day resends it; the field shows it in display format. If parsing fails,
        // the field stays empty and the submit check will stop the upload.
        if(document.getDocumentDetails().isExpiryDateRequired()){
            tilExpireDate.setVisibility(View.VISIBLE);
            try {
                String expiryDate="";
                if(!TextUtils.isEmpty(document.getExpiredDate())){
                    expiryDateIso=document.getExpiredDate();
                    expiryDate=apiClient.dayFormat.format(apiClient.isoDateFormat.parse(document.getExpiredDate()));
                }
                etExpireDate.setText(expiryDate);
            } catch (ParseException e) {
                Logger.logError(DocumentAdapter.class.getName(),e);
            }
        }else{
            tilExpireDate.setVisibility(View.GONE);
        }

        // The stored unique code is prefilled so it can be resubmitted unchanged.
        if(document.getDocumentDetails().isUniqueCodeRequired()){
            tilIdNumber.setVisibility(View.VISIBLE);
            etIdNumber.setText(document.getUniqueCode());
        }else{
            tilIdNumber.setVisibility(View.GONE);
        }

        documentDialog.findViewById(R.id.btnDialogDocumentSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: expiry date, then unique code, then image (stored or picked).
                if(TextUtils.isEmpty(etExpireDate.getText().toString()) && document.getDocumentDetails().isExpiryDateRequired()){
                    DialogUtils.showToast(getResources().getString(R.string.msg_plz_enter_document_expire_date),AddVehicleActivity.this);
                }else if(TextUtils.isEmpty(etIdNumber.getText().toString().trim()) && document.getDocumentDetails().isUniqueCodeRequired()){
                    etIdNumber.setError(getResources().getString(R.string.msg_plz_enter_document_unique_code));
                }else if(TextUtils.isEmpty(document.getImageUrl()) && TextUtils.isEmpty(imagePath)){
                    DialogUtils.showToast(getResources().getString(R.string.msg_plz_select_document_image),AddVehicleActivity.this);
                } else{
                    // The dialog is closed before uploading; uploadDocument still reads etIdNumber
                    // from the closed dialog's view.
                    documentDialog.dismiss();
                    uploadDocument(position);
                }
            }
        });
        documentDialog.findViewById(R.id.btnDialogDocumentCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                documentDialog.dismiss();
            }
        });
        ivDocumentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image view starts the permission check, then the source choice, then the
                // camera or gallery.
                checkPermissionAndPickImage();
            }
        });

        etExpireDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpiryDatePicker();
            }
        });

        // The width is set after setContentView so the dialog fills the screen width. With cancel
        // disabled, only the two buttons close it.
        WindowManager.LayoutParams layoutParams = documentDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        documentDialog.getWindow().setAttributes(layoutParams);
        documentDialog.setCancelable(false);
        documentDialog.show();
    }

    private void handleGalleryResult(Intent data) {
        // A null Intent leaves imageUri and the preview unchanged.
        if (data != null) {
            imageUri = data.getData();
            processSelectedImage();
        }
    }

    private void uploadDocument(final int position){
        DialogUtils.showProgress(this,false);

        HashMap<String, RequestBody> map = new HashMap<>();
        map.put( "document_id", ApiClient.createTextBody(documents.get(position).getId()));
        if(documents.get(position).getDocumentDetails().isExpiryDateRequired()) {
            // expired_date is sent only for documents that need an expiry; otherwise it is left
            // out of the request.
            map.put("expired_date", ApiClient.createTextBody(expiryDateIso));
        }
        map.put("id", ApiClient.createTextBody(vehicle.getId()));
        map.put("unique_code", ApiClient.createTextBody(etIdNumber.getText().toString()));
        map.put("type", ApiClient.createTextBody(9));
        map.put("user_type_id", ApiClient.createTextBody(session.getProviderId()));

        // The image part is built only when a new image was picked; otherwise null is passed for
        // it.
        ApiClient.getRetrofit().create(ApiInterface.class).uploadDocument(TextUtils.isEmpty(imagePath) ? null
                : ApiClient.createImagePart(this, imagePath, "image_url"),map).enqueue(new Callback<DocumentStatusResponse>() {
            @Override
            public void onResponse(Call<DocumentStatusResponse> call, Response<DocumentStatusResponse> response) {
                if(apiClient.checkResponse(response)){
                    DialogUtils.dismissProgress();
                    if(response.body().getSuccess()) {
                        imageUri=null;
                        Logger.log("DOCUMENT", ApiClient.toGsonString(response.body()));
                        ProviderDocument providerDocument = documents.get(position);
                        // The row takes the server's image URL, code and expiry, so reopening it
                        // prefills the values as saved.
                        providerDocument.setImageUrl(response.body().getImageUrl());
                        providerDocument.setUniqueCode(response.body().getUniqueCode());
                        providerDocument.setExpiredDate(response.body().getExpiredDate());
                        documents.set(position, providerDocument);
                        session.setIsVehicleDocumentUploaded(response.body().getDocumentUploaded());
                        documentAdapter.notifyDataSetChanged();
                        // One message for the all-uploaded flag, the server's own message
                        // otherwise.
                        if(response.body().getDocumentUploaded()){
                            DialogUtils.showToast(getResources().getString(R.string.msg_all_document_upload_successfully),AddVehicleActivity.this);
                        }else{
                            DialogUtils.showMessageCode(response.body().getMessage(),AddVehicleActivity.this);
                        }
                    }else{
                        imageUri=null;
                        DialogUtils.showErrorCode(response.body().getErrorCode(),AddVehicleActivity.this);
                    }
                }
            }
            @Override
            public void onFailure(Call<DocumentStatusResponse> call, Throwable t) {
                Logger.logError("REGISTER_FRAGMENT",t);
                // imageUri is set to null on every completion path: success, server error and
                // network failure.
                imageUri=null;
                DialogUtils.showNetworkFailure(AddVehicleActivity.this);
            }
        });
    }


    @Override
    protected boolean validateInput() {
        // Fields are checked in order: name, model, plate, colour. Only the first empty one gets
        // an error. Whitespace-only text counts as empty because of trim. The method returns true
        // only if msg stays null.
        String msg = null;
        if (TextUtils.isEmpty(etVehicleName.getText().toString().trim())) {
            msg = getResources().getString(R.string.msg_plz_enter_data);
            etVehicleName.setError(msg);
        } else if (TextUtils.isEmpty(etVehicleModel.getText().toString().trim())) {
            msg = getResources().getString(R.string.msg_plz_enter_data);
            etVehicleModel.setError(msg);
        } else if (TextUtils.isEmpty(etPlateNumber.getText().toString().trim())) {
            msg = getResources().getString(R.string.msg_plz_enter_data);
            etPlateNumber.setError(msg);
        }  else if (TextUtils.isEmpty(etColorName.getText().toString().trim())) {
            msg = getResources().getString(R.string.msg_plz_enter_data);
            etColorName.setError(msg);
        }
        return TextUtils.isEmpty(msg);
    }

    private void saveVehicle() {
        DialogUtils.showProgress(this, false);
        Vehicle vehicleData = new Vehicle();
        // Editing carries the existing id and document flag, so the update targets the same
        // vehicle.
        if (vehicle != null) {
            vehicleData.setVehicleId(vehicle.getId());
            vehicleData.setDocumentUploaded(vehicle.getDocumentUploaded());
        }
        vehicleData.setProviderId(session.getProviderId());
        vehicleData.setServerToken(session.getServerToken());
        vehicleData.setVehicleName(etVehicleName.getText().toString());
        vehicleData.setVehicleModel(etVehicleModel.getText().toString());
        vehicleData.setVehiclePlateNo(etPlateNumber.getText().toString());
        vehicleData.setVehicleColor(etColorName.getText().toString());
        // Relies on the spinner position matching yearList, which setupYearSpinner built as the
        // spinner's data.
        vehicleData.setVehicleYear(yearList.get(spinnerYear.getSelectedItemPosition()));
        ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
        Call<VehicleAddResponse> vehicleCall = vehicle != null ?
                apiInterface.updateVehicle(ApiClient.createGsonBody(vehicleData))
                : apiInterface.addVehicle(ApiClient.createGsonBody(vehicleData));
        vehicleCall.enqueue(new Callback<VehicleAddResponse>() {
            @Override
            public void onResponse(Call<VehicleAddResponse> call, Response<VehicleAddResponse> response) {
                if (apiClient.checkResponse(response)) {
                    DialogUtils.dismissProgress();
                    if (response.body().getSuccess()) {
                        // After a first add, the returned vehicle is stored so later saves update
                        // it, and its documents are fetched. In both cases the form then locks and
                        // the detail screen opens.
                        if (vehicle == null) {
                            vehicle = response.body().getProviderVehicle();
                            loadDocuments();
                        }
                        setRightIcon(R.drawable.ic_edit_white_20dp, AddVehicleActivity.this);
                        setFieldsEnabled(false);
                        openVehicleDetail();
                    }else{
                        DialogUtils.showErrorCode(response.body().getErrorCode(), AddVehicleActivity.this);
                    }
                }
            }
            @Override
            public void onFailure(Call<VehicleAddResponse> call, Throwable t) {
                Logger.logError(TAG, t);
                DialogUtils.showNetworkFailure(AddVehicleActivity.this);
            }
        });

    }

    @Override
    protected void bindViews() {
        etVehicleName = findViewById(R.id.etVehicleName);
        etVehicleModel = findViewById(R.id.etVehicleModel);
        etPlateNumber = findViewById(R.id.etVehiclePlatNumber);
        etColorName = findViewById(R.id.etVehicleColorName);
        spinnerYear = findViewById(R.id.spinnerYear);
        rvDocuments = findViewById(R.id.rcvVehicleDocument);
        btnSubmitDocuments = findViewById(R.id.btnVehicleDocumentSubmit);
        // Hidden until loadDocuments succeeds.
        btnSubmitDocuments.setVisibility(View.GONE);
    }

    @Override
    protected void setupListeners() {
        // The activity is the click listener; onClick also handles the toolbar right icon, which
        // setRightIcon registers with this.
        btnSubmitDocuments.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("PROFILE_ACTIVITY", "" + requestCode);
        // 2: camera, 1: gallery
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    processSelectedImage();
                }
                break;
            case 1:
                handleGalleryResult(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving this screen always reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnVehicleDocumentSubmit:
                onBackPressed();
                break;
            case R.id.ivToolbarRightIcon:
            // The toolbar icon toggles the form: a locked form is unlocked and shows the check
            // icon; an unlocked form is validated and saved.
            if(!etColorName.isEnabled()){
                setFieldsEnabled(true);
                setRightIcon(R.drawable.ic_check_black_24dp, this);
            }else if(validateInput()){
                saveVehicle();
            }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);
        initToolbar();
        setTitleText(getResources().getString(R.string.text_vehicle));
        // bindViews must run before setupListeners, which needs the button. documents must exist
        // before setupRecyclerView hands it to the adapter. yearList must be filled before
        // loadVehicleExtras selects a year from it.
        bindViews();
        setupListeners();
        fileManager = new ImageFileHelper(this);
        documents = new ArrayList<>();
        setupYearSpinner();
        setupRecyclerView();
        loadVehicleExtras();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 3 is the code used by both permission requests in this class.
        if (grantResults.length > 0 && requestCode == 3) {
            //user select some options
            handlePermissionResult(grantResults);
        }
    }

    @Override
    protected void onToolbarBack() {
        // The keyboard is hidden before the screen closes.
        DialogUtils.hideKeyboard(this);
        onBackPressed();
    }

    public void showImageSourceDialog() {
        ImageSourceDialog dialog = new ImageSourceDialog(AddVehicleActivity.this, getResources().getString(R.string.text_set_profile_photos)) {
            @Override
            public void onCameraSelected() {
                // The camera or gallery is launched first, then the choice dialog closes.
                openCamera();
                dismiss();
            }

            @Override
            public void onGallerySelected() {
                openGallery();
                dismiss();
            }
        };
        dialog.show();
    }

    public void checkPermissionAndPickImage() {
        int cameraPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int storagePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Both permissions are needed. If either is missing, both are requested, and the answer
        // returns through onRequestPermissionsResult.
        if (cameraPermissionCheck == PackageManager.PERMISSION_GRANTED
                && storagePermissionCheck == PackageManager.PERMISSION_GRANTED) {
            //now user allow
            showImageSourceDialog();
            return;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                3);
    }
}
