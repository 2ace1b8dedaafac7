/*
 * Help screen offering a dial action and a mail action for the admin, plus terms and privacy links
 * built from URLs held in session. bindViews finds the views and turns the two text views into
 * clickable HTML anchors. setupListeners then registers this activity as click handler for both
 * layouts, so it must run after bindViews, and onClick routes each click by view id.
 */
package com.veldedor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;

import com.veldedor.component.CustomFontTextView;
import com.veldedor.logging.DialogUtils;
import com.faras.deliveryman.R;

public class HelpActivity extends BaseActivity {

    private LinearLayout callLayout,mailLayout;
    private CustomFontTextView  termsView,policyView;
    @Override
    protected boolean validateInput() {
        return false;
    }

    @Override
    protected void bindViews() {
        callLayout =findViewById(R.id.llCall);
        mailLayout=findViewById(R.id.llMail);
        termsView=findViewById(R.id.tvTandC);
        policyView=findViewById(R.id.tvPolicy);
        // The anchor is rendered from HTML text, and LinkMovementMethod on the next line is what
        // lets a tap on it open the link.
        termsView.setText(DialogUtils.fromHtml("<a href=\""+session.getTermsAndConditionsUrl()+"\">"+ getResources().getString(R.string.text_t_and_c) +"</a>"));
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
        policyView.setText(DialogUtils.fromHtml("<a href=\""+session.getPrivacyPolicyUrl()+"\">"+ getResources().getString(R.string.text_policy) +"</a>"));
        policyView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    protected void setupListeners() {
        callLayout.setOnClickListener(this);
        mailLayout.setOnClickListener(this);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        // Only the two layout ids act; clicks from any other view are ignored.
        int id = view.getId();
        if (id == R.id.llCall) {
            callAdmin();
        } else if (id == R.id.llMail) {
            sendMailToAdmin();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initToolbar();
        setTitleText(getResources().getString(R.string.text_help));
        bindViews();
        setupListeners();

    }

    @Override
    protected void onToolbarBack() {
        onBackPressed();

    }

    // Opens the dialer with the admin contact number.
    public void callAdmin() {
        // DIAL only opens the dialer with the number filled in; the user still places the call.
        Intent callIntent = new Intent("android.intent.action.DIAL");
        callIntent.setData(Uri.parse("tel:" + session.getAdminContactNumber()));
        startActivity(callIntent);
    }


}
