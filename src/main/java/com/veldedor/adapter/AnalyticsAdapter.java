/*
 * Shows a list of label/value rows from TextPair items: onCreateViewHolder inflates
 * item_analitic_item through createAnalyticViewHolder, and onBindViewHolder hands each position to
 * bindAnalytic, which copies the pair's first string into the name view and its second into the
 * value view. The adapter keeps the caller's list object itself rather than a copy, so edits to
 * that list show once the adapter is notified.
 */
package com.veldedor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.model.TextPair;
import com.faras.deliveryman.R;

import java.util.ArrayList;

public class AnalyticsAdapter extends RecyclerView.Adapter {
    private ArrayList<TextPair> items;

    /**
     * The list must not be null, since getItemCount calls size on it.
     */
    public AnalyticsAdapter(ArrayList<TextPair> documents) {
        this.items=documents;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAnalyticViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because this adapter only ever creates AnalyticViewHolder instances.
        bindAnalytic((AnalyticViewHolder) holder, position);
    }

    public void bindAnalytic(final AnalyticViewHolder holder, final int position) {
        holder.analyticName.setText(items.get(position).getFirst());
        holder.analyticValue.setText(items.get(position).getSecond());

    }


    public AnalyticViewHolder createAnalyticViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_analitic_item, parent, false);
        return new AnalyticViewHolder(view);
    }


    protected class AnalyticViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextView analyticValue;
        CustomFontTextViewTitle analyticName;

        public AnalyticViewHolder(View itemView) {
            super(itemView);
            analyticValue = (CustomFontTextView) itemView.findViewById(R.id.tvAnalyticValue);
            analyticName = (CustomFontTextViewTitle) itemView.findViewById(R.id.tvAnalyticName);
        }
    }
}
