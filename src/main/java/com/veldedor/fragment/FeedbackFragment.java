/*
 * Collects a star rating and an optional review after an order is completed and sends them to the
 * server as feedback on either a store or a user. The hosting CompleteOrderActivity supplies the
 * state read throughout: the session credentials, the request id, and whichever of storeDetail,
 * userDetails or order describes the other party. onCreateView binds the views, onCreate captures
 * the activity, and onActivityCreated fills the header and attaches listeners, so the view fields
 * must exist before that last step. The submit button and the keyboard Done action both pass
 * through the same rating check before any request is made.
 */
package com.veldedor.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.veldedor.CompleteOrderActivity;
import com.veldedor.component.CustomFontButton;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.Logger;
import com.veldedor.response.ProviderStatusResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.faras.deliveryman.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private CustomFontTextView providerNameText;
    private ImageView providerImage;
    private RatingBar ratingBar;
    private CustomFontEditTextView reviewInput;
    private CustomFontButton submitButton;
    private CompleteOrderActivity orderActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        ratingBar = view.findViewById(R.id.ratingBarFeedback);
        providerImage = view.findViewById(R.id.ivProviderImageFeedback);
        providerNameText = view.findViewById(R.id.tvProviderNameFeedback);
        reviewInput = view.findViewById(R.id.etFeedbackReview);
        submitButton =  view.findViewById(R.id.btnSubmitFeedback);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires a CompleteOrderActivity host; any other activity throws
        // ClassCastException here. Every later method reads its shared state through this field.
        orderActivity = (CompleteOrderActivity) getActivity();
        orderActivity.setTitleText(getResources().getString(R.string.text_feedback));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showProviderInfo();
        submitButton.setOnClickListener(this);
        reviewInput.setOnEditorActionListener(this);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // The picked value v is written back to the bar itself; the rating that is
                // submitted is read from the bar later, not from this callback.
                FeedbackFragment.this.ratingBar.setRating(v);
            }
        });
    }

    /**
     * Example traced through the tests: userDetails set and storeDetail null passes the outer test
     * and fails the inner one, so the user's first and last names are joined with a single space;
     * storeDetail set always takes the store branch, whatever else is present.
     */
    private void showProviderInfo() {
        // order is used only when it is present and both userDetails and storeDetail are
        // null.
        if (orderActivity.order == null || (orderActivity.userDetails != null || orderActivity.storeDetail != null)) {
            // The store branch is taken whenever storeDetail exists or userDetails is null; in that
            // case storeDetail is dereferenced, so it must be non-null.
            if (orderActivity.userDetails == null || orderActivity.storeDetail != null) {
                // The launcher icon serves both as placeholder and as error image, so the header
                // image is never left empty while loading or after a failed load.
                Glide.with(this).load(orderActivity.storeDetail.getImageUrl()).dontAnimate()
                        .placeholder(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher2, null))
                        .error(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher2, null)).into(providerImage);
                providerNameText.setText(orderActivity.storeDetail.getName());
            } else {
                Glide.with(this).load(orderActivity.userDetails.getImageUrl()).dontAnimate()
                        .placeholder(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher2, null))
                        .error(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher2, null)).into(providerImage);
                providerNameText.setText(orderActivity.userDetails.getFirstName() + " " + orderActivity.userDetails.getLastName());
            }
        } else {
            Glide.with(this).load(orderActivity.order.getUserImage()).dontAnimate()
                    .placeholder(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher2, null))
                    .error(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher2, null)).into(providerImage);
            providerNameText.setText(orderActivity.order.getUserFirstName() + " " + orderActivity.order.getUserLastName());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener, and the id check keeps any
        // other view from starting a submission.
        if (v.getId() == R.id.btnSubmitFeedback) {
            validateAndSubmit();
        }
    }

    /**
     * A rating of exactly 0 means no star was chosen, so only a toast is shown and nothing is
     * sent; any non-zero rating goes on to submitFeedback.
     */
    private void validateAndSubmit() {
        if (ratingBar.getRating() == 0.0f) {
            DialogUtils.showToast(getResources().getString(R.string.msg_plz_give_rating), orderActivity);
        } else {
            submitFeedback();
        }
    }

    private void submitFeedback() {
        // The progress dialog opened here is dismissed in onResponse once checkResponse accepts
        // the reply.
        DialogUtils.showProgress(orderActivity, false);
        ApiInterface mApiService = ApiClient.getRetrofit().create(ApiInterface.class);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server_token", orderActivity.session.getServerToken());
            jsonObject.put("provider_id", orderActivity.session.getProviderId());
            jsonObject.put("request_id", orderActivity.requestId);

            Call<ProviderStatusResponse> call;
            // The endpoint and the key names depend on storeDetail alone: null sends the rating
            // and review as feedback to the user, otherwise to the store.
            if (orderActivity.storeDetail == null) {
                jsonObject.put("provider_rating_to_user", ratingBar.getRating());
                jsonObject.put("provider_review_to_user", reviewInput.getText().toString());
                call = mApiService.setFeedbackUser(ApiClient.createJsonBody(jsonObject));
            } else {
                jsonObject.put("provider_rating_to_store", ratingBar.getRating());
                jsonObject.put("provider_review_to_store", reviewInput.getText().toString());
                call = mApiService.setFeedbackStore(ApiClient.createJsonBody(jsonObject));
            }
            // The session token is left out of the logged parameters
            JSONObject logParams = new JSONObject(jsonObject.toString());
            // The copy is parsed from the serialized text, so removing the token from it leaves
            // jsonObject, already turned into the request body, unchanged.
            logParams.remove("server_token");
            Logger.log("FEED_BACK_PARAM", logParams.toString());
            call.enqueue(new Callback<ProviderStatusResponse>() {
                @Override
                public void onResponse(Call<ProviderStatusResponse> call, Response<ProviderStatusResponse> response) {
                    // An error status is reported and the progress dialog hidden by checkResponse.
                    if (orderActivity.apiClient.checkResponse(response)) {
                        DialogUtils.dismissProgress();
                        // On success the server message is shown and onBackPressed is invoked on
                        // the activity to leave the feedback screen; a false success shows the
                        // returned error code and keeps the screen open.
                        if (response.body().getSuccess()) {
                            DialogUtils.showMessageCode(response.body().getMessage(), orderActivity);
                            orderActivity.onBackPressed();
                        } else {
                            DialogUtils.showErrorCode(response.body().getErrorCode(), orderActivity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ProviderStatusResponse> call, Throwable t) {
                    // A network failure keeps the screen as it is, so the user can submit again.
                    Logger.logError(FeedbackFragment.class.getName(), t);
                    DialogUtils.showNetworkFailure(orderActivity);

                }
            });
        } catch (JSONException e) {
            // A JSONException stops before any request is enqueued, so this log entry is the only
            // trace of it.
            Logger.logError(FeedbackFragment.class.getName(), e);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the Done action; any other action or view returns false so the
        // default editor handling still runs.
        if (v.getId() == R.id.etFeedbackReview && actionId == EditorInfo.IME_ACTION_DONE) {
            validateAndSubmit();
            return true;
        }
        return false;
    }
}
