package com.veldedor.component;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.veldedor.AvailableDeliveryActivity;
import com.veldedor.logging.AlertSoundPlayer;
import com.veldedor.logging.SessionManager;
import com.faras.deliveryman.R;

/**
 * The new-order alert: shows the pushed order data (push_data1) and the number of new requests
 * (push_data2), and beeps while it is up when the new-order sound is on. View opens the
 * available deliveries.
 */
public class OrderAlertDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView orderDataView;

    /**
     * requestCount must be a decimal integer string; Integer.valueOf throws NumberFormatException
     * otherwise, null included.
     */
    public OrderAlertDialog(Context context, String orderData, String requestCount) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_order_alert);
        orderDataView = findViewById(R.id.tvOrderAlertData);
        TextView requestCountView = findViewById(R.id.tvOrderAlertCount);
        requestCountView.setText(context.getResources().getString(R.string.msg_new_delivery_requests,
                Integer.valueOf(requestCount)));
        updateOrderData(orderData);
        findViewById(R.id.btnOrderAlertClose).setOnClickListener(this);
        findViewById(R.id.btnOrderAlertView).setOnClickListener(this);
        // Back and outside taps do nothing, so the beep runs until Close or View.
        setCancelable(false);
    }

    /**
     * Shows the data of a newer push in the alert already on screen.
     */
    public void updateOrderData(String orderData) {
        orderDataView.setText(orderData);
    }

    @Override
    public void show() {
        // The window is shown before the beep starts, and the beep starts only when the new-order
        // sound setting is on. A beep already playing is not started twice.
        super.show();
        if (SessionManager.getInstance(context).isNewOrderSoundOn()) {
            AlertSoundPlayer.getInstance(context).startPlaying();
        }
    }

    @Override
    public void dismiss() {
        // Stops the beep before the window goes; when nothing plays, stopAndReload does nothing.
        AlertSoundPlayer.getInstance(context).stopAndReload(context);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnOrderAlertView) {
            // Dismissed first, so the beep stops before the deliveries screen opens.
            dismiss();
            context.startActivity(new Intent(context, AvailableDeliveryActivity.class));
        } else if (v.getId() == R.id.btnOrderAlertClose) {
            dismiss();
        }
    }
}
