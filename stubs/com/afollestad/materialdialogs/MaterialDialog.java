/*
 * Stand-in for material-dialogs' MaterialDialog (the served library needs support libraries that
 * no registry here serves), built on Android's own Dialog: a title, a content text and up to three
 * buttons, each with its colour, each calling its callback.
 */
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class MaterialDialog extends Dialog implements View.OnClickListener {

    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    private final Builder mBuilder;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        mBuilder = builder;
        // The layout is built in code from plain views, where material-dialogs inflates its own
        // layout resources.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(builder.cancelable);

        Context context = builder.context;
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 3);
        root.setBackgroundColor(builder.backgroundColor);

        TextView title = new TextView(context);
        title.setText(builder.title);
        title.setTextColor(builder.titleColor);
        title.setTextSize(20);
        title.setGravity(builder.titleGravity.getGravityInt());
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView content = new TextView(context);
        content.setText(builder.content);
        content.setTextColor(builder.contentColor);
        content.setPadding(0, padding / 2, 0, padding / 2);
        root.addView(content);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        addButton(buttons, DialogAction.NEUTRAL, builder.neutralText, builder.neutralColor);
        addButton(buttons, DialogAction.NEGATIVE, builder.negativeText, builder.negativeColor);
        addButton(buttons, DialogAction.POSITIVE, builder.positiveText, builder.positiveColor);
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    private void addButton(LinearLayout row, DialogAction which, CharSequence text, int color) {
        if (text == null) {
            return;
        }
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(color);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTag(which);
        button.setOnClickListener(this);
        row.addView(button);
    }

    @Override
    public void onClick(View view) {
        DialogAction which = (DialogAction) view.getTag();
        SingleButtonCallback callback = which == DialogAction.POSITIVE ? mBuilder.onPositive
                : which == DialogAction.NEGATIVE ? mBuilder.onNegative : mBuilder.onNeutral;
        if (callback != null) {
            callback.onClick(this, which);
        }
        if (mBuilder.autoDismiss) {
            dismiss();
        }
    }

    public static class Builder {
        final Context context;
        CharSequence title;
        CharSequence content;
        CharSequence positiveText;
        CharSequence neutralText;
        CharSequence negativeText;
        GravityEnum titleGravity = GravityEnum.START;
        /**
         * These colours start at fixed values, where material-dialogs takes its defaults from the
         * dialog's theme. A dialog built without colour calls therefore looks the same whatever
         * the app's theme.
         */
        int backgroundColor = Color.WHITE;
        int titleColor = Color.BLACK;
        int contentColor = Color.DKGRAY;
        int positiveColor = Color.BLACK;
        int neutralColor = Color.BLACK;
        int negativeColor = Color.BLACK;
        SingleButtonCallback onPositive;
        SingleButtonCallback onNeutral;
        SingleButtonCallback onNegative;
        boolean autoDismiss = true;
        boolean cancelable = true;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        private int color(int colorRes) {
            return ContextCompat.getColor(context, colorRes);
        }

        public Builder title(@NonNull CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder titleGravity(@NonNull GravityEnum gravity) {
            this.titleGravity = gravity;
            return this;
        }

        public Builder titleColorRes(int colorRes) {
            this.titleColor = color(colorRes);
            return this;
        }

        public Builder content(@NonNull CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder contentColorRes(int colorRes) {
            this.contentColor = color(colorRes);
            return this;
        }

        public Builder backgroundColorRes(int colorRes) {
            this.backgroundColor = color(colorRes);
            return this;
        }

        public Builder positiveText(@NonNull CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder positiveColorRes(int colorRes) {
            this.positiveColor = color(colorRes);
            return this;
        }

        public Builder onPositive(@NonNull SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder neutralText(@NonNull CharSequence text) {
            this.neutralText = text;
            return this;
        }

        public Builder neutralColorRes(int colorRes) {
            this.neutralColor = color(colorRes);
            return this;
        }

        public Builder onNeutral(@NonNull SingleButtonCallback callback) {
            this.onNeutral = callback;
            return this;
        }

        public Builder negativeText(@NonNull CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder negativeColorRes(int colorRes) {
            this.negativeColor = color(colorRes);
            return this;
        }

        public Builder onNegative(@NonNull SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder autoDismiss(boolean dismiss) {
            this.autoDismiss = dismiss;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
