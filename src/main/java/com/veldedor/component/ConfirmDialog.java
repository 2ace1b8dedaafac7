package com.veldedor.component;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.faras.deliveryman.R;

/**
 * Two-button message dialog: a title, a message, and a first and second button labelled with the
 * texts given. A first button with an empty text is hidden, which leaves a one-button message.
 */
public abstract class ConfirmDialog extends Dialog implements View.OnClickListener {

    public ConfirmDialog(Context context, String title, String message, String firstButtonText,
                         String secondButtonText) {
        super(context);
        // A window feature must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        TextView titleView = findViewById(R.id.tvDialogTitle);
        TextView messageView = findViewById(R.id.tvDialogMessage);
        TextView firstButton = findViewById(R.id.btnDialogFirst);
        TextView secondButton = findViewById(R.id.btnDialogSecond);

        titleView.setText(title);
        messageView.setText(message);
        firstButton.setText(firstButtonText);
        secondButton.setText(secondButtonText);
        // A null or empty first text hides that button, leaving only the second.
        if (TextUtils.isEmpty(firstButtonText)) {
            firstButton.setVisibility(View.GONE);
        }
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        // Back and taps outside do not close the dialog. It stays until a button handler dismisses
        // it.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id, so the layout must keep btnDialogFirst and
        // btnDialogSecond.
        if (v.getId() == R.id.btnDialogFirst) {
            onFirstButtonClick();
        } else if (v.getId() == R.id.btnDialogSecond) {
            onSecondButtonClick();
        }
    }

    /**
     * The button with the first text (cancel, later, I am sure); callers dismiss themselves.
     */
    public abstract void onFirstButtonClick();

    /**
     * The button with the second text (ok, confirm, retry, update).
     */
    public abstract void onSecondButtonClick();
}
