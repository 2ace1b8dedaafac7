/*
 * Supplies rows for a spinner of bank accounts in WithdrawalActivity, showing each account's
 * number. getView and getDropDownView both delegate to inflateItemView, so the closed spinner and
 * its drop-down list use the same row.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.veldedor.WithdrawalActivity;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.model.BankDetail;
import com.faras.deliveryman.R;

import java.util.List;

public class BankSpinnerAdapter extends ArrayAdapter {
    private List<BankDetail> banks;
    private LayoutInflater inflater;
    private WithdrawalActivity activity;

    public BankSpinnerAdapter(WithdrawalActivity context, int layout, List<BankDetail> items) {
        super(context, layout, items);
        activity = context;
        banks = items;
        // The inflater is fetched once from the activity and reused for every row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflates a new row on every call and does not read convertView; position must be a valid
     * index into banks.
     */
    public View inflateItemView(int position, View convertView, ViewGroup parent) {

        View rowview = inflater.inflate(R.layout.item_spinner_bank, parent, false);

        BankDetail bankDetail = banks.get(position);

        CustomFontTextView spinnerValue = rowview.findViewById(R.id.tvBankName);

        spinnerValue.setText(bankDetail.getAccountNumber());
        return rowview;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return inflateItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return inflateItemView(position, convertView, parent);
    }
}
