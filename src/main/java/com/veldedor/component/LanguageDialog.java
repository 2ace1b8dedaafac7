/*
 * Turns the picked list position into a language name and code, reading both at that index from
 * two resource arrays that are loaded once in the constructor.
 */
package com.veldedor.component;

import android.content.Context;
import android.content.res.TypedArray;

import com.veldedor.adapter.LanguageAdapter;
import com.faras.deliveryman.R;

/**
 * Lists the languages of R.array.language_name; a tap hands over the name and the code at the
 * same index of R.array.language_code.
 */
public abstract class LanguageDialog extends PickerDialog {
    private final TypedArray languageCodes;
    private final TypedArray languageNames;

    public LanguageDialog(Context context) {
        super(context, R.string.text_select_language, new LanguageAdapter(context));
        // Both arrays are read by the same index, so they must list the languages in the same
        // order as the adapter's rows.
        languageCodes = context.getResources().obtainTypedArray(R.array.language_code);
        languageNames = context.getResources().obtainTypedArray(R.array.language_name);
    }

    @Override
    void onItemPicked(int position) {
        onLanguageSelected(languageNames.getString(position), languageCodes.getString(position));
    }

    @Override
    void onClose() {
        onCancelClicked();
    }

    protected abstract void onCancelClicked();

    public abstract void onLanguageSelected(String languageName, String languageCode);
}
