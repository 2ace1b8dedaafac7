/*
 * Limits a text field to digits and to itemCount characters. The length filter and the text
 * watcher share itemCount: the filter stops the entry from growing past it, and the watcher
 * reports the entry when it reaches exactly that length.
 */
package com.veldedor.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.veldedor.interfaces.OtpCompletionListener;
import com.faras.deliveryman.R;

/**
 * Numeric field for a one-time code of otpItemCount digits (6 unless the layout says otherwise).
 * The listener is told the code each time the last digit is entered, never on a shorter entry.
 */
public class OtpView extends AppCompatEditText {

    private static final int DEFAULT_ITEM_COUNT = 6;

    /**
     * Set only in init, before the filter and the watcher are built from it.
     */
    private int itemCount = DEFAULT_ITEM_COUNT;
    private OtpCompletionListener otpCompletionListener;

    public OtpView(Context context) {
        super(context);
        init(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OtpView);
            // Falls back to 6 when the layout omits otpItemCount.
            itemCount = typedArray.getInt(R.styleable.OtpView_otpItemCount, DEFAULT_ITEM_COUNT);
            typedArray.recycle();
        }
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces any filters set from the layout. The LengthFilter cuts typed or
        // pasted text to itemCount characters, so reaching exactly that length is the only
        // completion case.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs on every change that leaves exactly itemCount characters. With 6,
                // typing the sixth digit reports the code, and deleting a digit and typing it
                // again reports it again. Changes made before a listener is set are not reported.
                if (otpCompletionListener != null && s.length() == itemCount) {
                    otpCompletionListener.onOtpCompleted(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Passing null stops the reports.
     */
    public void setOtpCompletionListener(OtpCompletionListener otpCompletionListener) {
        this.otpCompletionListener = otpCompletionListener;
    }
}
