package com.veldedor.component;

import android.content.Context;

import com.veldedor.adapter.CityAdapter;
import com.veldedor.model.City;
import com.faras.deliveryman.R;

import java.util.ArrayList;

/**
 * Lists the given cities by nickname; a tap hands over the position in that list.
 */
public abstract class CityPickerDialog extends PickerDialog {

    public CityPickerDialog(Context context, ArrayList<City> cities) {
        // The dialog is titled with text_select_city, and CityAdapter draws the rows.
        super(context, R.string.text_select_city, new CityAdapter(cities));
    }

    @Override
    void onItemPicked(int position) {
        onCitySelected(position);
    }

    @Override
    void onClose() {
        onCancelSelected();
    }

    public abstract void onCitySelected(int position);

    public abstract void onCancelSelected();
}
