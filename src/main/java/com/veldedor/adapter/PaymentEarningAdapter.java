/*
 * Shows one row per bill in a payment-and-earnings list. Each entry of the Object list is cast to
 * OrderBill when bound, and its amounts are formatted with the shared ReportFormatter's
 * priceFormat, with no currency prefix. The payment mode picks between the cash and card labels.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.component.CustomFontTextView;
import com.veldedor.model.OrderBill;
import com.veldedor.parser.ReportFormatter;
import com.faras.deliveryman.R;

import java.util.List;

public class PaymentEarningAdapter extends RecyclerView.Adapter {


    /**
     * Declared as Object, but every entry must be an OrderBill: bindPayment casts each one, and
     * any other type throws ClassCastException.
     */
    private List<Object> items;
    private Context context;
    /**
     * Shared instance from ReportFormatter.getInstance(), read for priceFormat on every bind.
     */
    private ReportFormatter formatter;

    public PaymentEarningAdapter(Context context, List<Object> items) {
        this.items = items;
        this.context = context;
        formatter = ReportFormatter.getInstance();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPayment((PaymentEarningViewHolder) holder, position);
    }

    public void bindPayment(PaymentEarningViewHolder holder, int position) {
        OrderBill item = (OrderBill) items.get(position);

        // The order id is shown as plain digits, with no label or "#" prefix.
        holder.orderNumber.setText(String.valueOf(item.getOrderUniqueId()));
        // Every amount below goes through the same priceFormat, so all columns share one number
        // style.
        holder.total.setText(formatter.priceFormat.format(item.getTotal()));
        holder.serviceFees.setText(formatter.priceFormat.format(item.getTotalServicePrice()));
        holder.profit.setText(formatter.priceFormat.format(item.getTotalProviderIncome()));
        holder.paid.setText(formatter.priceFormat.format(item.getProviderPaidOrderPayment()));
        holder.cash.setText(formatter.priceFormat.format(item.getProviderHaveCashPayment()));
        holder.earn.setText(formatter.priceFormat.format(item.getPayToProvider()));
        // Bills in cash mode show the cash label; every other bill shows the card label.
        holder.payBy.setText(item.isPaymentModeCash() ? context.getResources().getString(R.string.text_cash) : context.getResources().getString(R.string.text_card));
    }

    public PaymentEarningViewHolder createHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_and_earning, parent, false);


        return new PaymentEarningViewHolder(root);
    }

    protected class PaymentEarningViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextView orderNumber, payBy, total, serviceFees, profit, paid, cash, earn;

        public PaymentEarningViewHolder(View root) {
            super(root);

            orderNumber = (CustomFontTextView) root.findViewById(R.id.tvOderNumber);

            payBy = (CustomFontTextView) root.findViewById(R.id.tvPayBy);

            total = (CustomFontTextView) root.findViewById(R.id.tvTotal);

            serviceFees = (CustomFontTextView) root.findViewById(R.id.tvServiceFees);

            profit = (CustomFontTextView) root.findViewById(R.id.tvProfit);

            paid = (CustomFontTextView) root.findViewById(R.id.tvPaid);

            cash = (CustomFontTextView) root.findViewById(R.id.tvCash);

            earn = (CustomFontTextView) root.findViewById(R.id.tvEarn);

        }
    }
}
