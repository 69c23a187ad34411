/*
 * Builds a modal confirm dialog from a Builder's fields. Title and message rows are hidden when
 * empty, and the two buttons forward clicks to an OnDialogListener. Back and outside touches
 * cannot cancel it, so only the buttons close it. Once a listener is set, neither button dismisses
 * on its own: the listener receives the dialog and must dismiss it itself.
 */
package com.cc.web.container.plugin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cc.web.container.R;

/**
 * 确认对话框：sure按钮回调onPositive，cancel按钮回调onNegative
 */
public class DialogConfrim extends Dialog {

    public DialogConfrim(Context context, final Builder builder) {
        super(context);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // requestWindowFeature must precede setContentView below, because a Dialog rejects window
        // features once its content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        setText((TextView) view.findViewById(R.id.titleTextView), builder.title);
        setText((TextView) view.findViewById(R.id.messageTextView), builder.message);
        Button sureButton = (Button) view.findViewById(R.id.btn_ok);
        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        // An empty sureText keeps the label from the layout. An empty cancelText instead hides the
        // cancel button entirely, through setText.
        if (!TextUtils.isEmpty(builder.sureText)) {
            sureButton.setText(builder.sureText);
        }
        setText(cancelButton, builder.cancelText);
        sureButton.setOnClickListener(v -> {
            if (builder.dialogListener != null) {
                builder.dialogListener.onPositive(DialogConfrim.this);
            } else {
                dismiss();
            }
        });
        cancelButton.setOnClickListener(v -> {
            if (builder.dialogListener != null) {
                builder.dialogListener.onNegative(DialogConfrim.this);
            } else {
                dismiss();
            }
        });
        setContentView(view);
    }

    /**
     * Visibility follows the text: null or "" gives GONE, any other text gives VISIBLE.
     */
    private static void setText(TextView textView, CharSequence text) {
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        textView.setText(text);
    }

    public interface OnDialogListener {
        void onPositive(DialogInterface dialog);

        void onNegative(DialogInterface dialog);
    }

    /**
     * The constructor reads the package-private fields directly. Each setter returns the builder
     * for chaining, and any field left unset stays null.
     */
    public static class Builder {
        CharSequence title;
        CharSequence message;
        CharSequence sureText;
        CharSequence cancelText;
        OnDialogListener dialogListener;

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setSureText(CharSequence sureText) {
            this.sureText = sureText;
            return this;
        }

        public Builder setCancelText(CharSequence cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setDialogListener(OnDialogListener dialogListener) {
            this.dialogListener = dialogListener;
            return this;
        }

        /**
         * Only constructs the dialog; callers call show() themselves.
         */
        public DialogConfrim create(Activity activity) {
            return new DialogConfrim(activity, this);
        }
    }
}
