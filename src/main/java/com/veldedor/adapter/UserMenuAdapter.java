/*
 * Builds the user menu from two resource arrays: each position shows the title at that index of
 * one array and the icon resource at the same index of the other. Both arrays are obtained once,
 * in the constructor, from the HomeActivity's resources.
 */
package com.veldedor.adapter;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.HomeActivity;
import com.veldedor.component.CustomFontTextView;
import com.faras.deliveryman.R;

public class UserMenuAdapter extends RecyclerView.Adapter {

    /**
     * Parallel arrays: position n reads title n and icon n, so icons needs at least as many
     * entries as titles.
     */
    private TypedArray titles, icons;

    private HomeActivity activity;


    public UserMenuAdapter(HomeActivity activity) {

        titles = activity.getResources().obtainTypedArray(R.array.user_menu_item);
        icons = activity.getResources().obtainTypedArray(R.array.user_menu_icons);
        this.activity = activity;

    }


    @Override
    public int getItemCount() {
        // The row count follows titles only.
        return titles.length();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        bindItem((UserMenuViewHolder) holder, position);


    }


    public void bindItem(UserMenuViewHolder holder, int position) {
        // An icon entry that is missing or not a resource yields 0 from getResourceId.
        holder.icon.setImageResource(icons.getResourceId(position, 0));

        holder.titleText.setText(titles.getString(position));


    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public UserMenuViewHolder createHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_menu, parent, false);


        return new UserMenuAdapter.UserMenuViewHolder(root);
    }

    protected class UserMenuViewHolder extends RecyclerView.ViewHolder {


        ImageView icon;
        CustomFontTextView titleText;

        public UserMenuViewHolder(View root) {
            super(root);

            titleText = root.findViewById(R.id.tvUserItemTitle);


            icon = root.findViewById(R.id.ivUserItemIcon);


        }
    }


}
