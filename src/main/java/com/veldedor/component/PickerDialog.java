/*
 * Builds the shared picker layout and wires the list taps and the close icon to two abstract
 * hooks. Subclasses implement the hooks and map each position to their own data.
 */
package com.veldedor.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.listener.OnItemClickListener;
import com.veldedor.listener.RecyclerItemClickListener;
import com.faras.deliveryman.R;

/**
 * A titled list with a close icon, shared by the language, country and city pickers; a tap hands
 * over the position in the list.
 */
abstract class PickerDialog extends Dialog {

    PickerDialog(Context context, int titleId, RecyclerView.Adapter<?> adapter) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_item_picker);
        TextView titleView = findViewById(R.id.tvPickerTitle);
        // titleId is a string resource id, resolved here.
        titleView.setText(context.getResources().getString(titleId));

        RecyclerView recyclerView = findViewById(R.id.rcvPickerItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The position comes from getChildAdapterPosition and is passed on
                        // unchanged.
                        onItemPicked(position);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));

        findViewById(R.id.ivPickerClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the hook is called; dismissing is left to the subclass. The dialog stays
                // cancelable, so the back button closes it without calling onClose.
                onClose();
            }
        });
    }

    abstract void onItemPicked(int position);

    abstract void onClose();
}
