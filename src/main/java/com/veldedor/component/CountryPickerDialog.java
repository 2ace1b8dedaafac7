package com.veldedor.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.adapter.CountryCodeAdapter;
import com.veldedor.listener.OnItemClickListener;
import com.veldedor.listener.RecyclerItemClickListener;
import com.veldedor.model.Country;
import com.faras.deliveryman.R;

import java.util.ArrayList;

/**
 * Lists the given countries with their phone codes; a tap hands over the position in that list.
 */
public abstract class CountryPickerDialog extends Dialog {

    public CountryPickerDialog(Context context, ArrayList<Country> countries) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_item_picker);
        TextView titleView = findViewById(R.id.tvPickerTitle);
        titleView.setText(context.getResources().getString(R.string.text_select_country));

        RecyclerView recyclerView = findViewById(R.id.rcvPickerItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new CountryCodeAdapter(countries));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        onCountrySelected(position);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));

        findViewById(R.id.ivPickerClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelSelected();
            }
        });
    }

    public abstract void onCountrySelected(int position);

    public abstract void onCancelSelected();
}
