/*
 * Lists weeks as start and end dates and highlights one chosen week. selectWeek records the
 * position in selectedPositions and the WeeklyDates in selectedWeek, then rebinds every row. bind
 * reads selectedPositions to choose between the divider color and a transparent background.
 * getSelectedWeek returns the stored week, which is null until selectWeek has run.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.component.CustomFontTextView;
import com.veldedor.model.WeeklyDates;
import com.veldedor.parser.ReportFormatter;
import com.faras.deliveryman.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WeekDateAdapter extends RecyclerView.Adapter {

    private ArrayList<WeeklyDates> weeks;
    private Context context;
    private Calendar calendar;
    private ReportFormatter parser;
    /**
     * Public, so code outside this class can change it; after selectWeek it holds exactly one true
     * entry.
     */
    public SparseBooleanArray selectedPositions;
    private WeeklyDates selectedWeek = null;

    public WeekDateAdapter(Context context, ArrayList<WeeklyDates> list) {
        this.weeks = list;
        this.context = context;
        this.parser = ReportFormatter.getInstance();
        selectedPositions = new SparseBooleanArray();
        this.calendar = Calendar.getInstance();

    }

    @Override
    public int getItemCount() {
        return weeks.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        bind((WeekDateViewHolder) holder, position);

    }

    public void bind(WeekDateViewHolder holder, int position) {

        WeeklyDates dates = weeks.get(position);
        ArrayList<Date> dateList = dates.getDateRange();
        // getDateRange must hold at least two dates: index 0 is shown as the start and index 1 as
        // the end, both in shortDateFormat.
        String weekStart = parser.shortDateFormat.format(dateList.get(0));
        String weekEnd = parser.shortDateFormat.format(dateList.get(1));
        holder.weekStartView.setText(weekStart);
        holder.weekEndView.setText(weekEnd);

        // Positions missing from the array count as unselected.
        boolean isSelected = selectedPositions.get(position, false);
        ((LinearLayout) holder.itemView)
                .setBackgroundColor(ResourcesCompat.getColor(context.getResources(),
                        isSelected ?
                                R.color.color_app_divider : android.R.color.transparent, null));

    }


    public WeekDateViewHolder inflateViewHolder(
            ViewGroup parent, int viewType) {
        // The item layout's root must be a LinearLayout, because bind casts itemView to one.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_week_date, parent, false);
        return new WeekDateAdapter.WeekDateViewHolder(rootView);
    }

    protected class WeekDateViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextView weekStartView;
        CustomFontTextView weekEndView;

        public WeekDateViewHolder(View itemView) {
            super(itemView);
            weekStartView = itemView.findViewById(R.id.tvWeekStart);
            weekEndView = itemView.findViewById(R.id.tvWeekEnd);
        }
    }

    public void selectWeek(int position) {
        // Clearing first keeps the selection to one row; without it, earlier rows would stay
        // highlighted.
        selectedPositions.clear();
        selectedPositions.put(position, true);
        // position must be a valid index into weeks, or get throws.
        selectedWeek = weeks.get(position);
        // A full rebind makes the old row lose its highlight and the new row gain it.
        notifyDataSetChanged();
    }

    public WeeklyDates getSelectedWeek() {
        return selectedWeek;
    }
}
