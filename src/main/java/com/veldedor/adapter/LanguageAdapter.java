/*
 * Lists language names from the language_name array resource, one per row, in the item_city_name
 * layout. The arrays are read into TypedArrays once, in the constructor. Both the row count and
 * each row's text come from the names array by position.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.component.CustomFontTextView;
import com.faras.deliveryman.R;

public class LanguageAdapter extends RecyclerView.Adapter {

    private Context context;
    private TypedArray languageNames;
    private TypedArray languageCodes;

    public LanguageAdapter(Context context) {

        this.context = context;
        // Both arrays are obtained through the Context given here, so it must be non-null at
        // construction.
        languageCodes=context.getResources().obtainTypedArray(R.array.language_code);
        languageNames=context.getResources().obtainTypedArray(R.array.language_name);
    }

    @Override
    public int getItemCount() {
        return languageNames.length();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLanguageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindLanguage((LanguageViewHolder) holder, position);
    }

    public void bindLanguage(final LanguageViewHolder holder, final int position) {

        // position indexes the names array directly, so row n shows the n-th name.
        holder.languageName.setText(languageNames.getString(position));
    }


    public LanguageViewHolder createLanguageViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_name, parent, false);
        return new LanguageViewHolder(view);
    }

    protected class LanguageViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextView languageName;

        public LanguageViewHolder(View itemView) {
            super(itemView);

            // The row reuses the city-name layout and its text view id.
            languageName = itemView.findViewById(R.id.tvItemCityName);
        }
    }

}
