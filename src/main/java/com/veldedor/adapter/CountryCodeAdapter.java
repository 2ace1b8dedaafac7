/*
 * Lists countries with their phone codes in a RecyclerView, one row per Country in the given list.
 * onCreateViewHolder inflates item_country_code and caches its two text views, and bind fills them
 * from the country at the row's position. No click handling is set here.
 */
package com.veldedor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.component.CustomFontTextView;
import com.veldedor.model.Country;
import com.faras.deliveryman.R;

import java.util.ArrayList;

public class CountryCodeAdapter extends RecyclerView.Adapter {

    private ArrayList<Country> countries;
    public CountryCodeAdapter(ArrayList<Country> list) {
        this.countries = list;
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 final int position){
        bind((CountryCodeViewHolder) holder, position);

    }

    public void bind(CountryCodeViewHolder holder, int position){
        // The phone code and the name come from the same list entry. The list is held by
        // reference, so it must not shrink before bind runs unless the adapter is notified.
        holder.countryCodeView.setText(countries.get(position).getPhoneCode());
        holder.countryNameView.setText(countries.get(position).getCountryName());

    }

    public CountryCodeViewHolder inflateViewHolder(ViewGroup parent, int viewType){
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country_code, parent, false);
        return new CountryCodeViewHolder(rootView);
    }

    protected class CountryCodeViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextView countryCodeView;
        CustomFontTextView countryNameView;

        /**
         * Views are looked up once here, so bind only sets text.
         */
        public CountryCodeViewHolder(View itemView) {
            super(itemView);
            countryCodeView = itemView.findViewById(R.id.tvCountryCodeDigit);
            countryNameView = itemView.findViewById(R.id.tvItemCountryName);
        }
    }
}
