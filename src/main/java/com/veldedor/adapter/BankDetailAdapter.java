/*
 * Lists saved bank accounts for BankDetailActivity and routes taps back to that activity. bind
 * formats the account number and the second number as colored label/value HTML through
 * formatLabelValue and toSpanned, shows the holder name, and shows the check icon when the detail
 * is selected. Each holder listens for taps on its row and on its delete icon: the delete icon
 * goes to activity.confirmDelete and any other tap goes to activity.selectBankDetail, both passing
 * the item at the holder's current adapter position.
 */
package com.veldedor.adapter;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.BankDetailActivity;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.logging.DialogUtils;
import com.veldedor.model.BankDetail;
import com.faras.deliveryman.R;

import java.util.List;

public class BankDetailAdapter extends RecyclerView.Adapter {
    private BankDetailActivity activity;
    private List<BankDetail> bankDetails;

    public BankDetailAdapter(BankDetailActivity activity, List<BankDetail> list){
        this.activity = activity;
        this.bankDetails = list;

    }

    /**
     * API 24 and later take a flags argument, while earlier versions only have the one-argument
     * form; FROM_HTML_MODE_LEGACY matches how that older form parses.
     */
    public static Spanned toSpanned(String input) {
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(input, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(input);
        }
    }

    /**
     * Example: label "Account" and value "123" give <font color=#707070>Account : </font><font
     * color=#1a1a19>123</font>, with the label color on the label and colon and the value color on
     * the value.
     */
    private String formatLabelValue(String label, String value){
        String labelColor = "#707070";
        String valueColor = "#1a1a19";
        return "<font color="+labelColor+">"+label+" : </font><font color="+valueColor+">"+value+"</font>";
    }


    @Override
    public int getItemCount() {
        return bankDetails.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 final int position){
        bind((BankDetailAdapter.BankDetailViewHolder) holder, position);

    }

    public void bind(BankDetailAdapter.BankDetailViewHolder holder, int position){
        BankDetail detail = bankDetails.get(position);

        // The background is applied on every bind, so recycled rows get it too.
        DialogUtils.setRoundRectBackground(activity, holder.accountHolderView);
        holder.accountNumberView.setText(toSpanned(formatLabelValue(activity.getResources().getString(R.string.text_account_no),detail.getAccountNumber())));
        holder.accountHolderView.setText(detail.getAccountHolderName());
        holder.routingNumberView.setText(toSpanned(formatLabelValue(activity.getResources().getString(R.string.text_personal_id_number),detail.getRoutingNumber())));
        // GONE rather than INVISIBLE removes the icon's space on unselected rows; both states are
        // set so recycled rows are reset.
        holder.selectedIcon.setVisibility(detail.isSelected() ? View.VISIBLE : View.GONE);

    }

    public BankDetailAdapter.BankDetailViewHolder inflateViewHolder(
            ViewGroup parent, int viewType){
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bank_detail, parent, false);
        return new BankDetailAdapter.BankDetailViewHolder(rootView);
    }

    /**
     * One listener serves both the row and the delete icon, and onClick tells them apart by view
     * id.
     */
    protected class BankDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CustomFontTextView accountNumberView;
        private CustomFontTextView accountHolderView;
        private CustomFontTextView routingNumberView;
        private ImageView deleteButton;
        private ImageView selectedIcon;


        public BankDetailViewHolder(View itemView) {
            super(itemView);
            accountNumberView = itemView.findViewById(R.id.tvBankAccountNumber);
            accountHolderView = itemView.findViewById(R.id.tvAccountHolderName);
            deleteButton = itemView.findViewById(R.id.ivDeleteBankDetail);
            routingNumberView = itemView.findViewById(R.id.tvRoutingNumber);
            selectedIcon = itemView.findViewById(R.id.ivSelected);
            // The delete icon has its own listener, so tapping it reaches onClick with the icon's
            // id instead of the row's id.
            deleteButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if(v.getId() != R.id.ivDeleteBankDetail) {
                // getAdapterPosition is NO_POSITION (-1) while a change is pending; such a tap
                // returns above, as get would then throw.
                activity.selectBankDetail(bankDetails.get(getAdapterPosition()));
            }else {
                // Deletion goes through the activity's confirmation; this adapter does not change
                // the list itself.
                activity.confirmDelete(bankDetails.get(getAdapterPosition()));
            }
        }
    }
}
