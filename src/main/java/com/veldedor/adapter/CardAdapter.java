/*
 * Lists saved payment cards for CreditCardFragment, showing each card as its masked last four
 * digits with a mark on the default card. Taps on the card area call selectCard, and taps on the
 * delete icon call confirmDeleteCard, both with the holder's current adapter position. The
 * fragment decides what that index means in its own card list.
 */
package com.veldedor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.component.CustomFontTextView;
import com.veldedor.fragment.CreditCardFragment;
import com.veldedor.model.PaymentCard;
import com.faras.deliveryman.R;

import java.util.ArrayList;

public class CardAdapter extends RecyclerView.Adapter {

    private ArrayList<PaymentCard> cards;
    private CreditCardFragment listener;

    public CardAdapter(CreditCardFragment listener, ArrayList<PaymentCard> cards) {
       this.cards = cards;
       this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position){
        bind((CardViewHolder) holder, position);

    }

    public void bind(CardViewHolder holder, int position){
        PaymentCard card = cards.get(position);
        // Example: last four "4242" gives "****4242"; a null value would print "****null".
        String lastFour = "****" + card.getLastFour();
        holder.cardNumberView.setText(lastFour);
        // Both visibilities are set so recycled rows drop an old default mark.
        holder.selectedIcon.setVisibility(card.isDefaultCard() ? View.VISIBLE: View.GONE);

    }

    public CardViewHolder inflateViewHolder(ViewGroup parent, int viewType){
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, parent, false);
        return new CardViewHolder(rootView);
    }

    protected class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CustomFontTextView cardNumberView;
        ImageView deleteButton;
        ImageView selectedIcon;
        LinearLayout cardLayout;

        public CardViewHolder(View itemView) {
            super(itemView);
            cardNumberView = itemView.findViewById(R.id.tvCardNumber);
            deleteButton = itemView.findViewById(R.id.ivDeleteCard);
            selectedIcon = itemView.findViewById(R.id.ivSelected);
            cardLayout = itemView.findViewById(R.id.llCard);
            // The listener is on llCard, not on the whole item view, so taps elsewhere in the row
            // do nothing.
            cardLayout.setOnClickListener(this);
            deleteButton.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The position is NO_POSITION (-1) while a change is pending; such a tap is dropped
            // instead of passing -1 to the fragment.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            switch (v.getId()){
                case R.id.ivDeleteCard:
                    listener.confirmDeleteCard(getAdapterPosition());
                    break;
                case R.id.llCard:
                    listener.selectCard(getAdapterPosition());
                    break;
            }
        }
    }
}
