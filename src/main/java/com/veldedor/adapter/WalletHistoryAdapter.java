/*
 * Turns a list of Wallet entries into RecyclerView rows, inflating one item_wallet_history view
 * per entry. onCreateViewHolder and onBindViewHolder hand off to the public inflateViewHolder and
 * bindItem. The ViewHolder finds each row's views once, so binding only sets text and colours.
 * Binding parses the entry's creation time, fills in the date, time, ID and a label from
 * getStatusText, then colours and signs the amount by wallet status. The fragment is kept only to
 * reach its resources.
 */
package com.veldedor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.fragment.WalletHistoryFragment;
import com.veldedor.logging.Logger;
import com.veldedor.model.Wallet;
import com.veldedor.parser.ReportFormatter;
import com.faras.deliveryman.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class WalletHistoryAdapter extends RecyclerView.Adapter {



    /**
     * Source of strings and colours: bindItem and getStatusText call getResources on it while
     * binding, so the fragment has to be attached whenever rows are bound.
     */
    private WalletHistoryFragment fragment;
    /**
     * The list is stored as passed, not copied, and the adapter never changes it; getItemCount
     * reads its current size.
     */
    private ArrayList<Wallet> items;

    public WalletHistoryAdapter(WalletHistoryFragment fragment, ArrayList<Wallet> items) {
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
        // The cast holds because every holder of this adapter comes from inflateViewHolder.
        bindItem((WalletHistoryAdapter.ViewHolder) holder, position);
    }

    public void bindItem(WalletHistoryAdapter.ViewHolder holder, int position) {
        Wallet item = items.get(position);

        // All the setters sit inside this try. A creation time that fails to parse ends binding
        // before the ID, label and amount are set, and the error is only logged.
        try {
            // The one parsed Date gives both the short date and the AM/PM time, shown in separate
            // views.
            Date date = ReportFormatter.getInstance().isoDateFormat.parse(item.getCreatedAt());
            holder.dateView.setText(ReportFormatter.getInstance().shortDateFormat.format(date));
            holder.timeView.setText(ReportFormatter.getInstance().timeAmPmFormat.format(date));
            holder.withdrawalIdView.setText(fragment.getResources().getString(R.string.text_id) + " " + item.getUniqueId());
            // The label comes from the comment ID, not the wallet status: comment 5 gives the
            // order-refund text, and 9 gives "NA".
            holder.stateView.setText(getStatusText(item.getWalletCommentId()));
            // Status 1 shows a plus sign with the to-currency, and status 2 a minus with the
            // from-currency; both show the getAddedWallet value. Any other status leaves the icon
            // colour and amount as the holder last had them.
            switch (item.getWalletStatus()) {
                case 1:
                    // amount added to the wallet
                    holder.statusIconView.setBackgroundColor(ResourcesCompat.getColor(fragment.getResources(), R.color.color_app_wallet_added, null));
                    holder.amountView.setTextColor(ResourcesCompat.getColor(fragment.getResources(), R.color.color_app_wallet_added, null));
                    // Example: status 1 with 10 added prints "+", the priceFormat text of 10, a
                    // space and the to-currency code.
                    holder.amountView.setText("+" + ReportFormatter.getInstance().priceFormat.format(item.getAddedWallet()) + " " + item.getToCurrencyCode());
                    break;
                case 2:
                    // amount deducted from the wallet
                    holder.statusIconView.setBackgroundColor(ResourcesCompat.getColor(fragment.getResources(), R.color.color_app_wallet_deduct, null));
                    holder.amountView.setTextColor(ResourcesCompat.getColor(fragment.getResources(), R.color.color_app_wallet_deduct, null));
                    holder.amountView.setText("-" + ReportFormatter.getInstance().priceFormat.format(item.getAddedWallet()) + " " + item.getFromCurrencyCode());
                    break;
            }
        } catch (ParseException e) {
            Logger.logError(WalletHistoryAdapter.class.getName(), e);
        }
    }

    public WalletHistoryAdapter.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout params from the XML apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_history, parent, false);
        return new WalletHistoryAdapter.ViewHolder(itemView);
    }


    /**
     * Holds the views of one row, looked up once at inflation so that rebinding a recycled row
     * does no lookups.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextView withdrawalIdView, dateView, timeView;
        CustomFontTextViewTitle amountView, stateView;
        ImageView typeIconView;
        View statusIconView;

        public ViewHolder(View itemView) {
            super(itemView);
            withdrawalIdView = itemView.findViewById(R.id.tvWithdrawalID);
            amountView = itemView.findViewById(R.id.tvTransactionAmount);
            dateView = itemView.findViewById(R.id.tvTransactionDate);
            stateView = itemView.findViewById(R.id.tvTransactionState);
            typeIconView = itemView.findViewById(R.id.ivTransactionType);
            timeView = itemView.findViewById(R.id.tvTransactionTime);
            statusIconView = itemView.findViewById(R.id.ivWalletStatus);
        }
    }

    /**
     * Maps comment codes 1 to 8 to string resources; any other code, including 0 or a negative,
     * yields the literal "NA".
     */
    private String getStatusText(int statusCode) {
        String statusText;
        switch (statusCode) {
            case 1:
                statusText = fragment.getResources().getString(R.string.text_wallet_status_added_by_admin);
                break;
            case 2:
                statusText = fragment.getResources().getString(R.string.text_wallet_status_added_by_card);
                break;
            case 3:
                statusText = fragment.getResources().getString(R.string.text_wallet_status_added_by_referral);
                break;
            case 4:
                statusText = fragment.getResources().getString(R.string.text_wallet_status_order_charged);
                break;
            case 5:
                statusText = fragment.getResources().getString(R.string.text_wallet_status_order_refund);
                break;
            case 6:
                statusText = fragment.getResources().getString(R.string.text_wallet_status_order_profit);
                break;
            case 7:
                statusText = fragment.getResources().getString(R.string.text_wallet_status_order_cancellation_charge);
                break;
            case 8:
                statusText = fragment.getResources().getString(R.string.text_wallet_status_wallet_request_charge);
                break;
            default:
                statusText = "NA";
                break;
        }
        return statusText;

    }
}
