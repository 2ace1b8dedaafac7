/*
 * Shows the signed-in provider's profile from values read out of the inherited session, without
 * any server call. onCreate binds the four views, then showProfile copies the session fields into
 * them, so binding must come first. No view takes a click.
 */
package com.veldedor;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.veldedor.component.CustomFontTextView;
import com.faras.deliveryman.R;

/**
 * The signed-in provider's profile as the session holds it: picture, name, email and phone.
 */
public class ProfileActivity extends BaseActivity {

    private ImageView profileImage;
    private CustomFontTextView nameText, emailText, phoneText;

    /**
     * The name is first and last name joined by one space. The picture loads through Glide, and
     * the default user drawable stands in both while it loads and when loading fails.
     */
    private void showProfile() {
        nameText.setText(session.getFirstName() + " " + session.getLastName());
        emailText.setText(session.getEmail());
        // The country code is kept apart from the number, so the two are joined here.
        phoneText.setText(session.getCountryPhoneCode() + " " + session.getPhone());
        Glide.with(this).load(session.getProfilePicture()).dontAnimate()
                .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.man_user, null))
                .error(ResourcesCompat.getDrawable(getResources(), R.drawable.man_user, null))
                .into(profileImage);
    }

    @Override
    protected boolean validateInput() {
        return false;
    }

    @Override
    protected void bindViews() {
        profileImage = findViewById(R.id.ivProfileImage);
        nameText = findViewById(R.id.tvProfileName);
        emailText = findViewById(R.id.tvProfileEmail);
        phoneText = findViewById(R.id.tvProfilePhone);
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected void onToolbarBack() {
        onBackPressed();
    }

    /**
     * showProfile runs last because it writes into the views bindViews found. It is called only
     * here, so a session change shows only after the screen is created again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initToolbar();
        setTitleText(getResources().getString(R.string.text_profile));
        bindViews();
        setupListeners();
        showProfile();
    }

    /**
     * The slide-out-right transition is set after the back press finishes the screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
    }
}
