package com.veldedor.component;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.adapter.LanguageAdapter;
import com.veldedor.listener.OnItemClickListener;
import com.veldedor.listener.RecyclerItemClickListener;
import com.faras.deliveryman.R;

/**
 * Lists the languages of R.array.language_name; a tap hands over the name and the code at the
 * same index of R.array.language_code.
 */
public abstract class LanguageDialog extends Dialog {

    public LanguageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_item_picker);
        TextView titleView = findViewById(R.id.tvPickerTitle);
        titleView.setText(context.getResources().getString(R.string.text_select_language));

        final TypedArray languageCodes = context.getResources().obtainTypedArray(R.array.language_code);
        final TypedArray languageNames = context.getResources().obtainTypedArray(R.array.language_name);
        RecyclerView recyclerView = findViewById(R.id.rcvPickerItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new LanguageAdapter(context));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        onLanguageSelected(languageNames.getString(position),
                                languageCodes.getString(position));
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));

        findViewById(R.id.ivPickerClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });
    }

    protected abstract void onCancelClicked();

    public abstract void onLanguageSelected(String languageName, String languageCode);
}
