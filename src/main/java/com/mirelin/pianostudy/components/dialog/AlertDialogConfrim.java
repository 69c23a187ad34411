/*
 * Builds a confirmation dialog that cannot be cancelled, using settings collected in a Builder.
 * Callers chain Builder setters, and each setter writes into one of several DialogTextConfig
 * holders. Calling create passes the Builder to the constructor, and init then inflates the
 * layout, applies each holder to its view and wires the two buttons. Only values changed from the
 * -1 or empty defaults override what the layout provides. Button clicks go to an optional
 * OnDialogListener; without one, each button just dismisses the dialog.
 */
package com.mirelin.pianostudy.components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirelin.pianostudy.R;

public class AlertDialogConfrim extends Dialog {

    private TextView titleTextView, messageTextView;
    private Button sureButton, cancelButton;
    /**
     * Kept after init because the click handlers read builder.dialogListener at click time, so a
     * listener set on the Builder after create still takes effect.
     */
    private Builder builder;
    private ImageView iconView;

    public AlertDialogConfrim(Context context, Builder builder) {
        super(context);
        this.builder = builder;
        init(context);
    }

    private void init(Context context) {
        // With both flags off, neither a back press nor an outside tap closes the dialog; only the
        // buttons, or code calling dismiss, can close it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Must run before setContentView at the end of init, because a window feature cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert_confirm, null);
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        iconView = (ImageView) view.findViewById(R.id.icon_tips);
        messageTextView = (TextView) view.findViewById(R.id.messageTextView);
        sureButton = (Button) view.findViewById(R.id.btn_ok);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        // LinkMovementMethod lets clickable or URL spans in the message respond to taps. The
        // transparent highlight keeps a tapped link from getting a coloured background.
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        messageTextView.setHighlightColor(Color.TRANSPARENT);
        // Title and message are hidden when their text is null or empty, so a dialog built with
        // only setMessage shows no title row.
        configTextView(context, titleTextView, builder.titleTextConfig);
        configTextView(context, messageTextView, builder.messageTextConfig);
        // Each value is applied only if it differs from its DialogTextConfig default. Empty text
        // keeps the layout's label, and a -1 size or colour keeps the layout's styling. Size is in
        // pixels, and colour is a resource id resolved here rather than an ARGB value.
        if (builder.sureTextConfig != null) {
            if (!TextUtils.isEmpty(builder.sureTextConfig.text)) {
                sureButton.setText(builder.sureTextConfig.text);
            }
            if (builder.sureTextConfig.textSize != -1) {
                sureButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.sureTextConfig.textSize);
            }
            if (builder.sureTextConfig.textColor != -1) {
                sureButton.setTextColor(context.getResources().getColor(builder.sureTextConfig.textColor));
            }
        }
        // Unlike the sure button, the cancel button is shown only when cancel text was set, so a
        // Builder that never calls setCancelText yields a one-button dialog.
        if (builder.cancelTextConfig != null) {
            if (!TextUtils.isEmpty(builder.cancelTextConfig.text)) {
                cancelButton.setText(builder.cancelTextConfig.text);
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton.setVisibility(View.GONE);
            }
            if (builder.cancelTextConfig.textSize != -1) {
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.cancelTextConfig.textSize);
            }
            if (builder.cancelTextConfig.textColor != -1) {
                cancelButton.setTextColor(context.getResources().getColor(builder.cancelTextConfig.textColor));
            }
        }

        // iconConfig.visiable defaults to View.GONE, so the icon stays hidden unless setShowIcon
        // passes View.VISIBLE. The null check covers a layout where findViewById finds no icon
        // view.
        if (builder.iconConfig !=null && iconView!=null){
            iconView.setVisibility(builder.iconConfig.visiable);
        }

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is set, the click goes to onPositive and the dialog stays open
                // unless the listener dismisses it. Without a listener, the click only closes the
                // dialog.
                if (builder.dialogListener != null) {
                    builder.dialogListener.onPositive(AlertDialogConfrim.this);
                    return;
                } else {
                    dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same rule as the sure button, but routes the click to onNegative.
                if (builder.dialogListener != null) {
                    builder.dialogListener.onNegative(AlertDialogConfrim.this);
                    return;
                } else {
                    dismiss();
                }
            }
        });
        setContentView(view);
    }

    /**
     * Shows textView with the config's text plus any non-default size (px), colour (resource id)
     * and gravity, or hides it when the text is null or empty. The config must not be null; the
     * Builder constructor creates one for each slot. Example: a title of "Tip" with no other
     * setters becomes visible and uses the layout's size, colour and gravity.
     */
    private void configTextView(Context context, TextView textView, DialogTextConfig dialogTextConfig) {
        if (!TextUtils.isEmpty(dialogTextConfig.text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(dialogTextConfig.text);
            if (dialogTextConfig.textSize != -1) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogTextConfig.textSize);
            }
            if (dialogTextConfig.textColor != -1) {
                textView.setTextColor(context.getResources().getColor(dialogTextConfig.textColor));
            }
            if (dialogTextConfig.gravity != -1) {
                textView.setGravity(dialogTextConfig.gravity);
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives button clicks in place of the default dismiss. Each method gets this dialog, so it
     * can dismiss it or keep it open.
     */
    public interface OnDialogListener {
        void onPositive(DialogInterface dialog);

        void onNegative(DialogInterface dialog);
    }

    /**
     * Collects display settings. Every setter stores its value and returns the Builder for
     * chaining. init reads the text settings once, so changing them after create does not alter a
     * dialog that already exists.
     */
    public static class Builder {
        DialogTextConfig titleTextConfig;
        DialogTextConfig messageTextConfig;
        DialogTextConfig contentTextConfig;
        DialogTextConfig sureTextConfig;
        DialogTextConfig cancelTextConfig;
        DialogTextConfig iconConfig;

        OnDialogListener dialogListener;
        boolean showTitleLine;
        int titleLineMargin;
        int titleLineColor;

        /**
         * Every slot starts as a fresh DialogTextConfig holding the -1/GONE defaults, so init
         * finds "not set" rather than null.
         */
        public Builder() {
            titleTextConfig = new DialogTextConfig();
            messageTextConfig = new DialogTextConfig();
            contentTextConfig = new DialogTextConfig();
            sureTextConfig = new DialogTextConfig();
            cancelTextConfig = new DialogTextConfig();
            iconConfig = new DialogTextConfig();
            showTitleLine = false;
            titleLineMargin = -1;
        }

        /**
         * Takes a View visibility constant such as View.VISIBLE or View.GONE, which is passed
         * straight to the icon's setVisibility.
         */
        public Builder setShowIcon(int visiable){
            iconConfig.visiable = visiable;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            titleTextConfig.text = title;
            return this;
        }

        /**
         * Applied in pixels (COMPLEX_UNIT_PX), not sp; -1 keeps the layout's size.
         */
        public Builder setTitleTextSize(float textSize) {
            titleTextConfig.textSize = textSize;
            return this;
        }

        /**
         * Expects a colour resource id, which init resolves with getResources().getColor; -1 keeps
         * the layout's colour.
         */
        public Builder setTitleTextColor(int textColor) {
            titleTextConfig.textColor = textColor;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            messageTextConfig.text = message;
            return this;
        }

        public Builder setMessageTextSize(float textSize) {
            messageTextConfig.textSize = textSize;
            return this;
        }

        public Builder setMessageTextColor(int textColor) {
            messageTextConfig.textColor = textColor;
            return this;
        }

        /**
         * Takes a Gravity value for the message text; -1 keeps the layout's gravity.
         */
        public Builder setMessageTextGravity(int gravity) {
            messageTextConfig.gravity = gravity;
            return this;
        }

        public Builder setSureText(CharSequence sureText) {
            sureTextConfig.text = sureText;
            return this;
        }

        public Builder setSureTextSize(float textSize) {
            sureTextConfig.textSize = textSize;
            return this;
        }

        public Builder setSureTextColor(int textColor) {
            sureTextConfig.textColor = textColor;
            return this;
        }

        /**
         * Null or empty text hides the cancel button when the dialog is built.
         */
        public Builder setCancelText(CharSequence cancelText) {
            cancelTextConfig.text = cancelText;
            return this;
        }

        public Builder setCancelTextSize(float textSize) {
            cancelTextConfig.textSize = textSize;
            return this;
        }

        public Builder setCancelTextColor(int textColor) {
            cancelTextConfig.textColor = textColor;
            return this;
        }

        public Builder setDialogListener(OnDialogListener dialogListener) {
            this.dialogListener = dialogListener;
            return this;
        }

        public Builder setShowTitleLine(boolean showTitleLine) {
            this.showTitleLine = showTitleLine;
            return this;
        }

        public Builder setTitleLineMargin(int titleLineMargin) {
            this.titleLineMargin = titleLineMargin;
            return this;
        }

        public Builder setTitleLineColor(int titleLineColor) {
            this.titleLineColor = titleLineColor;
            return this;
        }


        /**
         * Each call builds a new dialog from the current settings. Dialogs built from the same
         * Builder share its dialogListener field.
         */
        public AlertDialogConfrim create(Context context) {
            return new AlertDialogConfrim(context, this);
        }
    }

}
