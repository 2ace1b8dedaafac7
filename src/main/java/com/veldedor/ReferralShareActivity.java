/*
 * Shows the provider's referral code from the inherited session and lets the provider share it.
 * onCreate binds the views and sets the code text. A click on the share button reaches
 * shareReferralCode through onClick, which builds a plain-text send intent and opens it in a
 * system chooser.
 */
package com.veldedor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.veldedor.component.CustomFontButton;
import com.veldedor.component.CustomFontTextView;
import com.faras.deliveryman.R;

/**
 * Shows the provider's referral code and shares it through any app that takes plain text.
 */
public class ReferralShareActivity extends BaseActivity {

    private CustomFontTextView referralCodeText;
    private CustomFontButton shareButton;

    /**
     * The referral code is the format argument of msg_share_referral_code, so the shared text is
     * that resource with the code filled in. createChooser shows a picker of apps every time,
     * titled with the share text.
     */
    private void shareReferralCode() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                getResources().getString(R.string.msg_share_referral_code, session.getReferralCode()));
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.text_share)));
    }

    @Override
    protected boolean validateInput() {
        return false;
    }

    @Override
    protected void bindViews() {
        referralCodeText = findViewById(R.id.tvReferralCode);
        shareButton = findViewById(R.id.btnShareReferralCode);
    }

    @Override
    protected void setupListeners() {
        // The activity is the button's listener, and onClick tells views apart by id.
        shareButton.setOnClickListener(this);
    }

    @Override
    protected void onToolbarBack() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_share);
        initToolbar();
        setTitleText(getResources().getString(R.string.text_referral));
        bindViews();
        setupListeners();
        referralCodeText.setText(session.getReferralCode());
    }

    /**
     * The back press finishes the screen, then the slide-out-right transition is applied.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnShareReferralCode) {
            shareReferralCode();
        }
    }
}
