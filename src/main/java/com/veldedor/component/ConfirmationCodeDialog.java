package com.veldedor.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.faras.deliveryman.R;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Dialog with a title, a message and up to two input fields (a code, a phone number, a
 * password), and cancel and ok buttons. The first field shows only when asked; the second always
 * shows. The ok button hands both fields over; checking them and dismissing is the caller's.
 */
public abstract class ConfirmationCodeDialog extends Dialog implements View.OnClickListener {

    private CustomFontEditTextView firstEditText;
    private CustomFontEditTextView secondEditText;

    /**
     * Input types are android.text.InputType values set on each field as given. Hiding the first
     * field only hides its layout, so its edit text is still passed to onClickOkButton, possibly
     * empty.
     */
    public ConfirmationCodeDialog(Context context, String title, String message, String cancelText,
                                  String okText, String firstHint, String secondHint,
                                  boolean isFirstFieldVisible, int firstInputType,
                                  int secondInputType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirmation_code);
        TextView titleView = findViewById(R.id.tvDialogTitle);
        TextView messageView = findViewById(R.id.tvDialogMessage);
        TextInputLayout firstLayout = findViewById(R.id.tilDialogFirst);
        TextInputLayout secondLayout = findViewById(R.id.tilDialogSecond);
        firstEditText = findViewById(R.id.etDialogFirst);
        secondEditText = findViewById(R.id.etDialogSecond);
        TextView cancelButton = findViewById(R.id.btnDialogCancel);
        TextView okButton = findViewById(R.id.btnDialogOk);

        titleView.setText(title);
        messageView.setText(message);
        cancelButton.setText(cancelText);
        okButton.setText(okText);
        firstLayout.setHint(firstHint);
        secondLayout.setHint(secondHint);
        firstEditText.setInputType(firstInputType);
        secondEditText.setInputType(secondInputType);
        firstLayout.setVisibility(isFirstFieldVisible ? View.VISIBLE : View.GONE);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // Back and outside taps do nothing, so the cancel and ok buttons are the only ways out,
        // and neither dismisses the dialog itself.
        setCancelable(false);
    }

    /**
     * Clicks from any other view id are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDialogCancel) {
            onClickCancelButton();
        } else if (v.getId() == R.id.btnDialogOk) {
            onClickOkButton(firstEditText, secondEditText);
        }
    }

    /**
     * Dismissing on cancel is left to the implementer.
     */
    public abstract void onClickCancelButton();

    /**
     * Gets the first field (hidden unless asked for) and the second field.
     */
    public abstract void onClickOkButton(CustomFontEditTextView firstEditText,
                                         CustomFontEditTextView secondEditText);
}
