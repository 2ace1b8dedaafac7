package com.veldedor.component;

import android.content.Context;

import com.veldedor.adapter.CountryCodeAdapter;
import com.veldedor.model.Country;
import com.faras.deliveryman.R;

import java.util.ArrayList;

/**
 * Lists the given countries with their phone codes; a tap hands over the position in that list.
 */
public abstract class CountryPickerDialog extends PickerDialog {

    /**
     * The adapter is built from the same list, so the position handed to onCountrySelected indexes
     * countries as passed.
     */
    public CountryPickerDialog(Context context, ArrayList<Country> countries) {
        super(context, R.string.text_select_country, new CountryCodeAdapter(countries));
    }

    @Override
    void onItemPicked(int position) {
        onCountrySelected(position);
    }

    @Override
    void onClose() {
        onCancelSelected();
    }

    public abstract void onCountrySelected(int position);

    public abstract void onCancelSelected();
}
