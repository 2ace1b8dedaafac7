/*
 * Lists the provider's documents and uploads one at a time. onCreate reads the HOME_FRAGMENT flag,
 * builds the list and its adapter, and calls loadDocuments, which fills the shared documents list.
 * Tapping a row calls showDocumentDialog; that dialog's views, the picked image path and the ISO
 * expiry date are kept in fields. An image comes from the camera (request 2) or the gallery
 * (request 1) after a permission check (request 3), and onActivityResult hands it to
 * processSelectedImage. Submit validates the input and calls uploadDocument, which updates that
 * row in place from the server's reply.
 */
package com.veldedor;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.veldedor.adapter.DocumentAdapter;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.ImageSourceDialog;
import com.veldedor.listener.OnItemClickListener;
import com.veldedor.listener.RecyclerItemClickListener;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.ImageCompressTask;
import com.veldedor.logging.ImageFileHelper;
import com.veldedor.logging.Logger;
import com.veldedor.model.ProviderDocument;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.response.DocumentResponse;
import com.veldedor.response.DocumentStatusResponse;
import com.faras.deliveryman.R;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The provider's own documents: lists them and uploads one with its image, ID number and expiry
 * date, through the same dialog AddVehicleActivity uses for a vehicle's documents. Opened from the
 * home flow (HOME_FRAGMENT true), it goes on to home once every document is uploaded.
 */
public class DocumentActivity extends BaseActivity {

    /**
     * Log tag: the fully qualified class name.
     */
    public static final String TAG = DocumentActivity.class.getName();
    /**
     * Creates the destination file for camera captures; built in onCreate.
     */
    private ImageFileHelper fileManager;
    /**
     * Shared by the adapter and the network callbacks. Only its contents are replaced, never the
     * list object, so the adapter built once in setupRecyclerView keeps seeing it.
     */
    private List<ProviderDocument> documents;
    private RecyclerView rvDocuments;
    private DocumentAdapter documentAdapter;
    /**
     * ivDocumentImage and the text and layout fields below are reassigned each time
     * showDocumentDialog builds a new dialog, so they always refer to the latest dialog.
     */
    private ImageView ivDocumentImage;
    private CustomFontTextView tvDocumentTitle;
    private CustomFontEditTextView etIdNumber, etExpireDate;
    private TextInputLayout tilExpireDate, tilIdNumber;
    /**
     * True when started with HOME_FRAGMENT; in that case a fully uploaded set opens home.
     */
    private boolean fromHome;
    /**
     * imagePath is the local file to upload, replaced by the compressed file once compression
     * finishes. expiryDateIso holds the date in isoDateFormat for the server, while the text field
     * shows it in dayFormat.
     */
    private String imagePath, expiryDateIso;
    /**
     * The camera's output target or the gallery's result; processSelectedImage reads it.
     */
    private Uri imageUri;
    /**
     * Stays non-null after the first dialog and is checked so that a second tap does not stack
     * dialogs.
     */
    private Dialog documentDialog;

    /**
     * 8: provider document type (a vehicle's documents are type 9).
     */
    private void loadDocuments() {
        DialogUtils.showProgress(this, false);
        // A JSONException here is only logged, and the request still goes out with whatever was
        // put.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", session.getProviderId());
            jsonObject.put("type", 8);
            jsonObject.put("server_token", session.getServerToken());
        } catch (JSONException e) {
            Logger.logError(TAG, e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class).getAllDocument(ApiClient.createJsonBody(jsonObject)).enqueue(new Callback<DocumentResponse>() {
            @Override
            public void onResponse(Call<DocumentResponse> call, Response<DocumentResponse> response) {
                if (apiClient.checkResponse(response)) {
                    DialogUtils.dismissProgress();
                    if (response.body().getSuccess()) {
                        // Cleared before adding, so a reload replaces the rows instead of
                        // appending to them; a null document list leaves the list empty.
                        documents.clear();
                        if (response.body().getDocuments() != null) {
                            documents.addAll(response.body().getDocuments());
                        }
                        // Each load sets the session's all-uploaded flag from the server's value.
                        session.setIsDocumentUploaded(response.body().getDocumentUploaded());
                        documentAdapter.notifyDataSetChanged();
                    } else {
                        DialogUtils.showErrorCode(response.body().getErrorCode(), DocumentActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<DocumentResponse> call, Throwable t) {
                Logger.logError(TAG, t);
            }
        });
    }

    private void setupRecyclerView() {
        rvDocuments.setLayoutManager(new LinearLayoutManager(this));
        documentAdapter = new DocumentAdapter(documents);
        rvDocuments.setAdapter(documentAdapter);
        rvDocuments.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // Taps reach showDocumentDialog with the row position; long taps do nothing.
        rvDocuments.addOnItemTouchListener(new RecyclerItemClickListener(this, rvDocuments,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        showDocumentDialog(position);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }
        ));
    }

    /**
     * A fresh dialog for the document at position; the image picked and the date chosen start
     * empty, so nothing from an earlier document is sent.
     */
    private void showDocumentDialog(final int position) {
        // While a dialog is showing, further taps are ignored, so the shared fields belong to one
        // document at a time.
        if (documentDialog != null && documentDialog.isShowing()) {
            return;
        }
        final ProviderDocument document = documents.get(position);
        imageUri = null;
        imagePath = null;
        // Filled below from the stored date, or later by the picker.
        expiryDateIso = "";
        documentDialog = new Dialog(this);
        documentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        documentDialog.setContentView(R.layout.dialog_document_upload);
        ivDocumentImage = documentDialog.findViewById(R.id.ivDialogDocumentImage);
        etIdNumber = documentDialog.findViewById(R.id.etIdNumber);
        etExpireDate = documentDialog.findViewById(R.id.etExpireDate);
        tilExpireDate = documentDialog.findViewById(R.id.tilExpireDate);
        tilIdNumber = documentDialog.findViewById(R.id.tilNumberId);
        tvDocumentTitle = documentDialog.findViewById(R.id.tvDialogDocumentTitle);
        tvDocumentTitle.setText(document.getDocumentDetails().getDocumentName());
        // Loads the stored image by URL; the uploading drawable shows while it loads and if the
        // load fails.
        Glide.with(this)
                .load(document.getImageUrl())
                .dontAnimate()
                .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.uploading, null))
                .error(ResourcesCompat.getDrawable(getResources(), R.drawable.uploading, null))
                .into(ivDocumentImage);
        if (document.getDocumentDetails().isExpiryDateRequired()) {
            tilExpireDate.setVisibility(View.VISIBLE);
            // The server's date goes into expiryDateIso unchanged and is shown converted to
            // dayFormat. If parsing fails, the error is logged and the text field keeps its layout
            // text, while expiryDateIso keeps the stored value.
            try {
                String expiryDate = "";
                if (!TextUtils.isEmpty(document.getExpiredDate())) {
                    expiryDateIso = document.getExpiredDate();
                    expiryDate = apiClient.dayFormat.format(apiClient.isoDateFormat.parse(document.getExpiredDate()));
                }
                etExpireDate.setText(expiryDate);
            } catch (ParseException e) {
                Logger.logError(TAG, e);
            }
        } else {
            tilExpireDate.setVisibility(View.GONE);
        }

        // The ID field is shown only for documents that need a unique code and is prefilled with
        // any stored code.
        if (document.getDocumentDetails().isUniqueCodeRequired()) {
            tilIdNumber.setVisibility(View.VISIBLE);
            etIdNumber.setText(document.getUniqueCode());
        } else {
            tilIdNumber.setVisibility(View.GONE);
        }

        // Checks run in order and stop at the first failure: expiry date, then ID number, then
        // image. Example: date and code filled, no stored image and none picked; the select-image
        // toast appears and the dialog stays open.
        documentDialog.findViewById(R.id.btnDialogDocumentSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An image is needed unless the document already has one on the server.
                if (TextUtils.isEmpty(etExpireDate.getText().toString()) && document.getDocumentDetails().isExpiryDateRequired()) {
                    DialogUtils.showToast(getResources().getString(R.string.msg_plz_enter_document_expire_date), DocumentActivity.this);
                } else if (TextUtils.isEmpty(etIdNumber.getText().toString().trim()) && document.getDocumentDetails().isUniqueCodeRequired()) {
                    etIdNumber.setError(getResources().getString(R.string.msg_plz_enter_document_unique_code));
                } else if (TextUtils.isEmpty(document.getImageUrl()) && TextUtils.isEmpty(imagePath)) {
                    DialogUtils.showToast(getResources().getString(R.string.msg_plz_select_document_image), DocumentActivity.this);
                } else {
                    // The dialog closes before the upload starts; the captured position is the row
                    // updated when the reply arrives.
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
        // Tapping the image starts the picker flow; the result comes back through
        // onActivityResult.
        ivDocumentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissionAndPickImage();
            }
        });
        // Tapping the date field opens the picker, which sets both the shown date and the ISO
        // date.
        etExpireDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpiryDatePicker();
            }
        });

        // Stretched to full width and made non-cancelable, so only the two buttons close it.
        WindowManager.LayoutParams layoutParams = documentDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        documentDialog.getWindow().setAttributes(layoutParams);
        documentDialog.setCancelable(false);
        documentDialog.show();
    }

    /**
     * Multipart upload; the image part is left out when no new image was picked.
     */
    private void uploadDocument(final int position) {
        DialogUtils.showProgress(this, false);

        // Every value is sent as a text part. expired_date is included only for documents that
        // need it; unique_code is sent untrimmed, even when the ID field is hidden.
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("document_id", ApiClient.createTextBody(documents.get(position).getId()));
        if (documents.get(position).getDocumentDetails().isExpiryDateRequired()) {
            map.put("expired_date", ApiClient.createTextBody(expiryDateIso));
        }
        map.put("id", ApiClient.createTextBody(session.getProviderId()));
        map.put("unique_code", ApiClient.createTextBody(etIdNumber.getText().toString()));
        // The same document type as in loadDocuments.
        map.put("type", ApiClient.createTextBody(8));
        map.put("user_type_id", ApiClient.createTextBody(session.getProviderId()));
        map.put("server_token", ApiClient.createTextBody(session.getServerToken()));

        // imagePath is read at this moment: if compression has finished, the compressed file is
        // sent, otherwise the original one.
        ApiClient.getRetrofit().create(ApiInterface.class).uploadDocument(TextUtils.isEmpty(imagePath) ? null
                : ApiClient.createImagePart(this, imagePath, "image_url"), map).enqueue(new Callback<DocumentStatusResponse>() {
            @Override
            public void onResponse(Call<DocumentStatusResponse> call, Response<DocumentStatusResponse> response) {
                if (apiClient.checkResponse(response)) {
                    DialogUtils.dismissProgress();
                    if (response.body().getSuccess()) {
                        // The row is updated from the reply instead of reloading the list, so it
                        // shows the image URL, code and date that the server returned.
                        ProviderDocument providerDocument = documents.get(position);
                        providerDocument.setImageUrl(response.body().getImageUrl());
                        providerDocument.setUniqueCode(response.body().getUniqueCode());
                        providerDocument.setExpiredDate(response.body().getExpiredDate());
                        session.setIsDocumentUploaded(response.body().getDocumentUploaded());
                        documentAdapter.notifyDataSetChanged();
                        // When the reply says every document is uploaded, the completion toast is
                        // shown; otherwise the server's message is shown.
                        if (response.body().getDocumentUploaded()) {
                            DialogUtils.showToast(getResources().getString(R.string.msg_all_document_upload_successfully), DocumentActivity.this);
                            // From the home flow, home opens again so it no longer shows the
                            // documents as pending.
                            if (fromHome) {
                                openHome();
                            }
                        } else {
                            DialogUtils.showMessageCode(response.body().getMessage(), DocumentActivity.this);
                        }
                    } else {
                        DialogUtils.showErrorCode(response.body().getErrorCode(), DocumentActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<DocumentStatusResponse> call, Throwable t) {
                Logger.logError(TAG, t);
            }
        });
    }

    /**
     * The picker opens on today and no earlier date can be chosen.
     */
    private void showExpiryDatePicker() {
        final Calendar c = Calendar.getInstance();
        // No date-set listener is passed; the date is read from the DatePicker in the custom
        // positive button. c still holds the current time when setMinDate runs, so it also sets
        // the minimum date.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, null,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getResources().getString(R.string.text_select),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Year, month and day are copied into c, which keeps the current time of
                        // day. Both strings come from that one instant: dayFormat for the field,
                        // isoDateFormat for the upload.
                        c.set(Calendar.YEAR, datePickerDialog.getDatePicker().getYear());
                        c.set(Calendar.MONTH, datePickerDialog.getDatePicker().getMonth());
                        c.set(Calendar.DAY_OF_MONTH, datePickerDialog.getDatePicker().getDayOfMonth());
                        etExpireDate.setText(apiClient.dayFormat.format(c.getTime()));
                        expiryDateIso = apiClient.isoDateFormat.format(c.getTime());
                    }
                });
        datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * The source chooser opens once both permissions are granted; otherwise they are asked for
     * with request code 3.
     */
    private void checkPermissionAndPickImage() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showImageSourceDialog();
            return;
        }
        // If the user grants both permissions, onRequestPermissionsResult opens the chooser, so
        // the user does not have to tap the image again.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                3);
    }

    private void showImageSourceDialog() {
        new ImageSourceDialog(this, getResources().getString(R.string.text_set_profile_photos)) {
            @Override
            public void onCameraSelected() {
                openCamera();
                dismiss();
            }

            @Override
            public void onGallerySelected() {
                openGallery();
                dismiss();
            }
        }.show();
    }

    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture goes into a new file from fileManager, exposed through a FileProvider whose
        // authority is the package name. imageUri is set here because the result for code 2 does
        // not read the returned intent.
        File destination = fileManager.createImageFile();
        imageUri = FileProvider.getUriForFile(this, getPackageName(), destination);
        // The read and write grants let the camera app write to the content URI.
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // 2: camera, matched in onActivityResult.
        startActivityForResult(cameraIntent, 2);
    }

    private void openGallery() {
        Intent intent = new Intent();
        // Accepts any image type; the chosen content URI comes back as data.getData() under code
        // 1.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // 1: gallery, matched in onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * Only while the document dialog is open: the picked image is previewed and compressed, and
     * the compressed file is the one uploaded.
     */
    private void processSelectedImage() {
        if (documentDialog != null && documentDialog.isShowing() && imageUri != null) {
            // resolveFile maps the URI to a local file. A null result stops here and leaves
            // imagePath unchanged.
            File file = ImageFileHelper.resolveFile(this, getContentResolver(), imageUri);
            if (file == null) {
                return;
            }
            imagePath = file.getPath();
            // The preview is loaded from the URI, separately from the compressed copy.
            Glide.with(this).load(imageUri).centerCrop().into(ivDocumentImage);
            // Compression runs asynchronously; until onImageCompressed fires, imagePath still
            // names the original file.
            new ImageCompressTask(this).setImageCompressionListener(new ImageCompressTask.ImagePathCallback() {
                @Override
                public void onImageCompressed(String path) {
                    imagePath = path;
                }
            }).execute(imagePath);
        }
    }

    @Override
    protected boolean validateInput() {
        // This screen's checks live in the dialog's submit listener.
        return false;
    }

    @Override
    protected void bindViews() {
        // Only the list is in the activity layout; the dialog binds its own views each time it
        // opens.
        rvDocuments = findViewById(R.id.rcvDocument);
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected void onToolbarBack() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        initToolbar();
        setTitleText(getResources().getString(R.string.text_documents));
        bindViews();
        setupListeners();
        // Read before loadDocuments, so any later upload reply can check it.
        fromHome = getIntent().getBooleanExtra("HOME_FRAGMENT", false);
        fileManager = new ImageFileHelper(this);
        // The list must exist before setupRecyclerView passes it to the adapter, and the adapter
        // must exist before loadDocuments' callback notifies it.
        documents = new ArrayList<>();
        setupRecyclerView();
        loadDocuments();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 uses the imageUri set in openCamera, while code 1 takes it from the returned
        // intent. A cancelled result leaves the current image unchanged.
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    processSelectedImage();
                }
                break;
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    imageUri = data.getData();
                    processSelectedImage();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both results are required, in the order they were requested (camera, then storage); if
        // either is denied, nothing opens.
        if (requestCode == 3 && grantResults.length > 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            showImageSourceDialog();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is applied after super.onBackPressed finishes the screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
    }
}
