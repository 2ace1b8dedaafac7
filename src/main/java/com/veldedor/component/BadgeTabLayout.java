package com.veldedor.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.widget.TextViewCompat;
import com.google.android.material.tabs.TabLayout;
import com.veldedor.R;

/**
 * TabLayout whose tabs can show a count badge beside their title. A badge is changed through
 * getBadge(position), its setters and apply(); until then a tab looks like a plain tab.
 */
public class BadgeTabLayout extends TabLayout {

    public BadgeTabLayout(Context context) {
        super(context);
    }

    public BadgeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The badge of the tab at position, starting from what that tab shows now.
     */
    public TabBadge getBadge(int position) {
        // position must be an existing tab. getTabAt gives null otherwise, and the constructor
        // reads from that tab.
        return new TabBadge(getTabAt(position));
    }

    /**
     * Pending state of one tab's badge; nothing shows until apply().
     */
    public class TabBadge {
        private final Tab tab;
        private boolean visible;
        private int count;

        /**
         * Starts from the tab's current badge, so setting only visibility keeps the shown count. A
         * tab without a custom view starts hidden with count 0.
         */
        TabBadge(Tab tab) {
            this.tab = tab;
            View custom = tab.getCustomView();
            if (custom != null) {
                TextView badgeText = custom.findViewById(R.id.tvTabBadge);
                visible = badgeText.getVisibility() == View.VISIBLE;
                // apply always writes the count with String.valueOf, so the badge text of views
                // built here always parses.
                count = Integer.parseInt(badgeText.getText().toString());
            }
        }

        public TabBadge setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public TabBadge setCount(int count) {
            this.count = count;
            return this;
        }

        /**
         * Puts the title-and-badge view on the tab if it has none yet, then shows the count or
         * hides the badge.
         */
        public void apply() {
            View custom = tab.getCustomView();
            if (custom == null) {
                custom = createTabView();
                tab.setCustomView(custom);
            }
            TextView badgeText = custom.findViewById(R.id.tvTabBadge);
            badgeText.setText(String.valueOf(count));
            // GONE rather than INVISIBLE, so without a badge the title centres alone without a
            // gap.
            badgeText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        private View createTabView() {
            Context context = getContext();
            float density = getResources().getDisplayMetrics().density;
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER);

            // android.R.id.text1 lets TabLayout put the tab's text here and keep it updated.
            TextView title = new TextView(context);
            title.setId(android.R.id.text1);
            TextViewCompat.setTextAppearance(title, R.style.TextAppearance_Design_Tab);
            // The tab text colours carry the selected state, so the title changes colour with
            // selection like a plain tab.
            if (getTabTextColors() != null) {
                title.setTextColor(getTabTextColors());
            }
            title.setSingleLine(true);
            layout.addView(title);

            TextView badgeText = new TextView(context);
            badgeText.setId(R.id.tvTabBadge);
            badgeText.setTextColor(Color.WHITE);
            badgeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            badgeText.setGravity(Gravity.CENTER);
            // 18dp is 36 px at density 2.0. A corner radius of half of that turns the badge into a
            // circle.
            int size = Math.round(18 * density);
            badgeText.setMinWidth(size);
            badgeText.setMinHeight(size);
            // The minimum width keeps one digit a circle. With the 4dp side padding, longer counts
            // widen into a pill.
            badgeText.setPadding(Math.round(4 * density), 0, Math.round(4 * density), 0);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#E53935"));
            background.setCornerRadius(size / 2f);
            badgeText.setBackground(background);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, size);
            params.setMarginStart(Math.round(6 * density));
            layout.addView(badgeText, params);
            return layout;
        }
    }
}
