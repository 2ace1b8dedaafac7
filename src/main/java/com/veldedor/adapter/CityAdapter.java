/*
 * Shows a list of cities by nickname, one text row per City in the given list. The list is held by
 * reference, so the caller must notify the adapter after changing it.
 */
package com.veldedor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.component.CustomFontTextView;
import com.veldedor.model.City;
import com.faras.deliveryman.R;

import java.util.ArrayList;

public class CityAdapter extends RecyclerView.Adapter {

    private ArrayList<City> cities;

    public CityAdapter(ArrayList<City> list) {
        this.cities = list;

    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 final int position){
        bind((CityViewHolder) holder, position);

    }

    public void bind(CityViewHolder holder, int position){
        // The row text is the city's nickname; a null nickname leaves the text view empty.
        String cityName = cities.get(position).getNickName();
        holder.cityNameView.setText(cityName);

    }

    public CityViewHolder inflateViewHolder(ViewGroup parent, int viewType){
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_name, parent, false);
        return new CityViewHolder(rootView);
    }

    /**
     * Holds the single text view, which is looked up once when the holder is created.
     */
    protected class CityViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextView cityNameView;

        public CityViewHolder(View itemView) {
            super(itemView);
            cityNameView = itemView.findViewById(R.id.tvItemCityName);
        }
    }

}
