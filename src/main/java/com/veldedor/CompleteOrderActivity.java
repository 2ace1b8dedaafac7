/*
 * Ends an order by showing either the invoice or the feedback screen in one fragment container,
 * chosen from the extras the activity was started with. readIntentExtras fills the public fields
 * from the BUNDLE extra and then shows one fragment; which fields are set depends on the branch,
 * and the others stay null. Depending on the BACK_TO_ACTIVE_DELIVERY extra, back either restarts
 * the task at AvailableDeliveryActivity or runs the default back action.
 */
package com.veldedor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.veldedor.fragment.FeedbackFragment;
import com.veldedor.fragment.InvoiceFragment;
import com.veldedor.model.NamedImage;
import com.veldedor.model.Order;
import com.veldedor.model.OrderBill;
import com.veldedor.model.UserDetails;
import com.faras.deliveryman.R;

public class CompleteOrderActivity extends BaseActivity {

    public String requestId;
    public UserDetails userDetails;
    public OrderBill orderPayment;
    public String paymentMethod;
    public Order order;
    public boolean backToActiveDelivery;
    public NamedImage storeDetail;

    private void showInvoiceFragment() {
        // The tag check skips making a new fragment when one with this tag already exists, such as
        // one the fragment manager restored after the activity was recreated.
        if (getSupportFragmentManager().findFragmentByTag("INVOICE_FRAGMENT") == null) {
            InvoiceFragment invoice = new InvoiceFragment();
            replaceFragment(invoice, false, false, "INVOICE_FRAGMENT");
        }
    }

    /**
     * Replaces whatever order_contain_frame holds. Both callers pass false for the back stack and
     * animation, so the default back action leaves the activity instead of returning to an earlier
     * fragment.
     */
    private void replaceFragment(Fragment fragment, boolean addBackStack, boolean isAnimate, String TAG) {
        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (isAnimate) {
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        }
        if (addBackStack) {
            ft.addToBackStack(TAG);
        }
        ft.replace(R.id.order_contain_frame, fragment, TAG).commit();
    }

    private void readIntentExtras() {
        // With no extras nothing is shown. When extras exist, the BUNDLE extra must be present,
        // because data is used without a check. A missing BACK_TO_ACTIVE_DELIVERY reads as false.
        if (getIntent().getExtras() != null) {
            Bundle data = getIntent().getExtras().getBundle("BUNDLE");
            backToActiveDelivery = getIntent().getExtras().getBoolean("BACK_TO_ACTIVE_DELIVERY");
            boolean goToInvoice = data.getBoolean("GO_TO_INVOICE");
            if (goToInvoice) {
                // Without ORDER_PAYMENT, USER_DETAIL is read as an Order into order. With it,
                // USER_DETAIL is read as UserDetails into userDetails, together with the payment
                // fields.
                if (data.getParcelable("ORDER_PAYMENT") == null) {
                    requestId = data.getString("request_id");
                    order = data.getParcelable("USER_DETAIL");
                } else {
                    orderPayment = data.getParcelable("ORDER_PAYMENT");
                    paymentMethod = data.getString("PAYMENT");
                    requestId = data.getString("request_id");
                    userDetails = data.getParcelable("USER_DETAIL");
                }
                showInvoiceFragment();
            } else {
                // Feedback branch: GO_TO_INVOICE is false or missing, so requestId, userDetails
                // and storeDetail are set and order and orderPayment stay null.
                requestId = data.getString("request_id");
                userDetails = data.getParcelable("USER_DETAIL");
                storeDetail = data.getParcelable("STORE_DETAIL");
                showFeedbackFragment();
            }
        }
    }

    @Override
    protected boolean validateInput() {
        return false;
    }

    @Override
    protected void bindViews() {

    }

    @Override
    protected void setupListeners() {

    }

    @Override
    public void onBackPressed() {
        if (backToActiveDelivery) {
            goToAvailableDeliveryActivity();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_complete);
        initToolbar();
        setTitleText(getResources().getString(R.string.text_invoice));
        bindViews();
        setupListeners();
        // Runs last because the fragment it commits needs the content view with
        // order_contain_frame already in place.
        readIntentExtras();
    }

    @Override
    protected void onToolbarBack() {
        onBackPressed();
    }

    /**
     * The clear-task flags leave AvailableDeliveryActivity as the only activity in the task, so
     * this screen and every screen below it are removed.
     */
    public void goToAvailableDeliveryActivity() {
        Intent i = new Intent(this, AvailableDeliveryActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void showFeedbackFragment() {
        if (getSupportFragmentManager().findFragmentByTag("FEEDBACK_FRAGMENT") == null) {
            FeedbackFragment feedbackFragment = new FeedbackFragment();
            replaceFragment(feedbackFragment, false, false, "FEEDBACK_FRAGMENT");
        }
    }
}
