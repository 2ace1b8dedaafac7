/*
 * Shows wallet withdrawal requests as rows, one item_wallet_transection view per WalletRequest,
 * and passes row clicks back to the owning fragment. Creation and binding go through
 * inflateViewHolder and bindItem. Binding fills in the date, time, ID, amount, a status label and
 * a cash or bank icon. The cancel action shows only for requests that are not transferred,
 * completed or cancelled. Each ViewHolder registers itself as click listener once, so a click
 * looks up the current item by adapter position and calls showCancelDialog or
 * openTransactionDetail on the fragment.
 */
package com.veldedor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.fragment.WalletTransactionFragment;
import com.veldedor.logging.Logger;
import com.veldedor.model.WalletRequest;
import com.veldedor.parser.ReportFormatter;
import com.faras.deliveryman.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class WalletTransactionAdapter extends RecyclerView.Adapter {


    /**
     * Supplies resources and context for binding, and receives the cancel and detail callbacks
     * from row clicks.
     */
    private WalletTransactionFragment fragment;
    /**
     * Stored as passed. getItemCount and the click handler both read it, so a click acts on
     * whatever item is at that position at click time.
     */
    private ArrayList<WalletRequest> items;

    public WalletTransactionAdapter(WalletTransactionFragment fragment, ArrayList<WalletRequest> items) {
        this.items = items;
        this.fragment = fragment;

    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((WalletTransactionAdapter.ViewHolder) holder, position);
    }

    public void bindItem(WalletTransactionAdapter.ViewHolder holder, int position) {
        WalletRequest item = items.get(position);

        // A creation time that fails to parse ends binding here, before the ID, amount, label,
        // icon and cancel visibility are set; the error is only logged.
        try {
            Date date = ReportFormatter.getInstance().isoDateFormat.parse(item.getCreatedAt());
            holder.dateView.setText(ReportFormatter.getInstance().shortDateFormat.format(date));
            holder.timeView.setText(ReportFormatter.getInstance().timeAmPmFormat.format(date));
            holder.withdrawalIdView.setText(fragment.getResources().getString(R.string.text_id) + " " + item.getUniqueId());
            // Statuses 3 and 4 show the approved amount and every other status the requested one.
            // For example, a completed request (4) that asked for 50 and was approved for 40 shows
            // 40, followed by the admin currency code.
            double amount = (item.getWalletStatus() == 4 || item.getWalletStatus() == 3) ?
                    item.getApprovedRequestedWalletAmount() : item.getRequestedWalletAmount();
            holder.amountView.setText(ReportFormatter.getInstance().priceFormat.format(amount) + " " + item.getAdminCurrencyCode());
            holder.stateView.setText(getStatusText(item.getWalletStatus()));

            holder.typeIconView.setImageDrawable(
                    item.isPaymentModeCash() ?
                            androidx.appcompat.content.res.AppCompatResources.getDrawable(fragment.getContext(), R.drawable.ic_cash_2)
                            : androidx.appcompat.content.res.AppCompatResources.getDrawable(fragment.getContext(), R.drawable.ic_bank_building_24dp));

            // Cancel is hidden for transferred (3), completed (4) and cancelled (5) requests and
            // shown for every other status, including created (1) and accepted (2).
            if (item.getWalletStatus() == 5 || item.getWalletStatus() == 3 || item.getWalletStatus() == 4)
                holder.cancelView.setVisibility(View.GONE);
            else holder.cancelView.setVisibility(View.VISIBLE);


        } catch (ParseException e) {
            Logger.logError(WalletHistoryAdapter.class.getName(), e);
        }

    }

    public WalletTransactionAdapter.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_transection, parent, false);
        return new WalletTransactionAdapter.ViewHolder(itemView);
    }

    /**
     * Handles clicks on the cancel text and the product layout. The listeners are set once per
     * holder here, which is why onClick resolves the item at click time rather than at bind time.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CustomFontTextView withdrawalIdView, dateView, timeView, cancelView;
        CustomFontTextViewTitle amountView, stateView;
        ImageView typeIconView;
        LinearLayout productLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            withdrawalIdView = itemView.findViewById(R.id.tvWithdrawalID);
            amountView = itemView.findViewById(R.id.tvTransactionAmount);
            dateView = itemView.findViewById(R.id.tvTransactionDate);
            stateView = itemView.findViewById(R.id.tvTransactionState);
            typeIconView = itemView.findViewById(R.id.ivTransactionType);
            cancelView = itemView.findViewById(R.id.tvCancelWalletRequest);
            timeView = itemView.findViewById(R.id.tvTransactionTime);
            productLayout = itemView.findViewById(R.id.llProduct);
            cancelView.setOnClickListener(this);
            productLayout.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // A holder whose item was removed or is not yet laid out has no adapter position;
            // without this return, items.get would be called with -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            switch (view.getId()) {
                case R.id.tvCancelWalletRequest:
                    // The cancel dialog receives only the request's ID, while the detail screen
                    // receives the whole WalletRequest.
                    fragment.showCancelDialog(items.get(getAdapterPosition()).getId());
                    break;
                case R.id.llProduct:
                    fragment.openTransactionDetail(items.get(getAdapterPosition()));
                    break;
            }
        }
    }

    /**
     * Codes 1 to 5 map to the created, accepted, transferred, completed and cancelled texts; any
     * other code shows "NA".
     */
    private String getStatusText(int statusCode) {
        String statusText;
        switch (statusCode) {
            case 1:
                statusText = fragment.getResources().getString(R.string.text_wallet_status_created);
                break;
            case 2:
                statusText = fragment.getResources().getString(R.string.text_wallet_status_accepted);
                break;
            case 3:
                statusText = fragment.getResources().getString(R.string.text_wallet_status_transferred);
                break;
            case 4:
                statusText = fragment.getResources().getString(R.string.text_wallet_status_completed);
                break;
            case 5:
                statusText = fragment.getResources().getString(R.string.text_wallet_status_cancelled);
                break;
            default:
                statusText = "NA";
                break;
        }
        return statusText;

    }
}
