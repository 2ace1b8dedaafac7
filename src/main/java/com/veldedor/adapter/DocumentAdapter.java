/*
 * Binds a list of ProviderDocument entries to item_document rows, showing for each one its name,
 * an image loaded by Glide, and only the lines its document details ask for: an ID line, an expiry
 * line and a mandatory mark. The Context used for strings, drawables and Glide is captured in
 * createDocumentViewHolder, so binding relies on RecyclerView creating a holder before it binds
 * one. Visibility is set in both branches of each of the three checks because holders are recycled
 * between documents.
 */
package com.veldedor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.logging.Logger;
import com.veldedor.model.ProviderDocument;
import com.veldedor.parser.ReportFormatter;
import com.faras.deliveryman.R;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter {

    /**
     * Set from the parent in createDocumentViewHolder, and null until the first holder is created.
     */
    private Context context;
    private List<ProviderDocument> documents;
    private ReportFormatter formatter;

    public DocumentAdapter(List<ProviderDocument> documents) {
        this.documents = documents;
        // Shared formatter whose isoDateFormat reads the expiry date and whose dayFormat displays
        // it.
        formatter = ReportFormatter.getInstance();
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDocumentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindDocument((DocumentViewHolder) holder, position);
    }

    public void bindDocument(final DocumentViewHolder holder, int position) {
        final ProviderDocument document = documents.get(position);


        if (document.getDocumentDetails().isUniqueCodeRequired()) {
            holder.idNumber.setVisibility(View.VISIBLE);
            // The ID line is either the label alone or the label, a space and the code; a null or
            // empty code leaves just the label.
            String ids = context.getResources().getString(R.string.text_id_number);
            if (!TextUtils.isEmpty(document.getUniqueCode()))
                ids = ids + " " + document.getUniqueCode();

            holder.idNumber.setText(ids);
        } else {
            holder.idNumber.setVisibility(View.GONE);
        }

        if (document.getDocumentDetails().isExpiryDateRequired()) {
            String expiryDate = context.getResources().getString(R.string.text_expire_date);
            holder.expireDate.setVisibility(View.VISIBLE);
            try {
                if (!TextUtils.isEmpty(document.getExpiredDate())) {
                    // Expiry dates arrive in isoDateFormat and are shown in dayFormat; on a parse
                    // failure only the label is shown.
                    Date date = formatter.isoDateFormat.parse(document.getExpiredDate());
                    expiryDate = expiryDate + " " + formatter.dayFormat.format(date);
                    holder.expireDate.setText(expiryDate);
                } else {
                    holder.expireDate.setText(expiryDate);
                }


            } catch (ParseException e) {
                // The error is logged, and the expiry line falls back to the bare label, as when
                // no date is set.
                Logger.logError(DocumentAdapter.class.getName(), e);
                holder.expireDate.setText(expiryDate);
            }
        } else {
            holder.expireDate.setVisibility(View.GONE);
        }

        // The option view marks mandatory documents, and optional ones hide it.
        if (document.getDocumentDetails().isMandatory()) {
            holder.option.setVisibility(View.VISIBLE);
        } else {
            holder.option.setVisibility(View.GONE);
        }
        holder.title.setText(document.getDocumentDetails().getDocumentName());
        // The same uploading drawable serves as the placeholder while loading and as the error
        // image, so a missing or failing URL still shows it.
        Glide.with(context).load(document.getImageUrl()).dontAnimate()
                .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.uploading, null))
                .error(ResourcesCompat.getDrawable(context.getResources(), R.drawable.uploading, null)).into(holder.documentImage);
    }


    public DocumentViewHolder createDocumentViewHolder(ViewGroup parent, int viewType) {
        // Captured here for bindDocument's resource and Glide calls.
        context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document, parent, false);
        return new DocumentViewHolder(view);
    }


    protected class DocumentViewHolder extends RecyclerView.ViewHolder {

        CustomFontTextView title, idNumber, expireDate, option;
        ImageView documentImage;

        public DocumentViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder, so binding only sets text, visibility and
            // images.
            title = itemView.findViewById(R.id.tvDocumentTittle);
            idNumber = itemView.findViewById(R.id.tvIdNumber);
            expireDate = itemView.findViewById(R.id.tvExpireDate);
            documentImage = itemView.findViewById(R.id.ivDocumentImage);
            option = itemView.findViewById(R.id.tvOption);
        }
    }

}
