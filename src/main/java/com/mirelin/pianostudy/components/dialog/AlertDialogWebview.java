/*
 * Shows a dialog that cannot be cancelled, with a plain title, two buttons and a body that renders
 * an HTML string in a WebView. Builder setters fill DialogTextConfig holders, and create passes
 * the Builder to the constructor. init then inflates the layout, applies the title, loads the HTML
 * through configWebView, styles both buttons and wires their clicks. Clicks go to an optional
 * OnDialogListener, or dismiss the dialog when none is set. Only values changed from the -1 or
 * empty defaults override the layout.
 */
package com.mirelin.pianostudy.components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.mirelin.pianostudy.R;

public class AlertDialogWebview extends Dialog {

    private TextView titleTextView;
    private Button sureButton, cancelButton;
    private WebView messageWebView;
    /**
     * Read again on every click, so whatever listener the Builder holds at that moment is the one
     * called.
     */
    private Builder builder;

    public AlertDialogWebview(Context context, Builder builder) {
        super(context);
        this.builder = builder;
        init(context);
    }

    private void init(Context context) {
        // Turning off both the outside-tap and back-press cancel keeps the dialog open until a
        // button or code dismisses it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Requested before setContentView at the end of init; Android refuses the request once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_webview_layout, null);
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        messageWebView = (WebView) view.findViewById(R.id.policy_webview);
        sureButton = (Button) view.findViewById(R.id.btn_ok);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        // A null or empty title hides the title view entirely, leaving the WebView and the
        // buttons.
        configTextView(context, titleTextView, builder.titleTextConfig);
        // The message text is treated as HTML markup for the WebView, not as TextView text, so the
        // message size, colour and gravity setters have no visible effect in this dialog.
        configWebView(messageWebView, builder.messageTextConfig);
        // Text, size and colour override the layout only when changed from the empty or -1
        // defaults; size is in pixels and colour is a resource id.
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
        // The cancel button keeps the layout's visibility whatever its text; empty cancel text
        // only leaves the layout's label in place.
        if (builder.cancelTextConfig != null) {
            if (!TextUtils.isEmpty(builder.cancelTextConfig.text)) {
                cancelButton.setText(builder.cancelTextConfig.text);
            }
            if (builder.cancelTextConfig.textSize != -1) {
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.cancelTextConfig.textSize);
            }
            if (builder.cancelTextConfig.textColor != -1) {
                cancelButton.setTextColor(context.getResources().getColor(builder.cancelTextConfig.textColor));
            }
        }
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener, the click goes to onPositive and closing is left to the
                // listener; without one, the dialog dismisses itself.
                if (builder.dialogListener != null) {
                    builder.dialogListener.onPositive(AlertDialogWebview.this);
                    return;
                } else {
                    dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the sure button, routed to onNegative.
                if (builder.dialogListener != null) {
                    builder.dialogListener.onNegative(AlertDialogWebview.this);
                    return;
                } else {
                    dismiss();
                }
            }
        });
        setContentView(view);
    }

    /**
     * Loads the message as an HTML page with a null base URL and UTF-8 encoding, then enables
     * JavaScript and installs a client that limits where links can navigate. Nothing is loaded
     * when the config or its text is null or empty, which leaves the WebView blank. Any exception
     * is caught and printed, so a failure here does not stop the dialog from being built.
     */
    private void configWebView(WebView messageWebView, DialogTextConfig messageTextConfig) {
        try{
            if (messageTextConfig != null && !TextUtils.isEmpty(messageTextConfig.text)){
                messageWebView.loadDataWithBaseURL(null, messageTextConfig.text.toString(), "text/html", "utf-8", null);
                WebSettings settings = messageWebView.getSettings();
                settings.setJavaScriptEnabled(true);
                messageWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        //对file:///android_asset/的资源拦截，加载本地资源，非本地资源不处理
                        return !url.startsWith("file:///android_asset/");
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the title with any non-default size (px), colour (resource id) and gravity, or hides
     * it when the text is null or empty. The config must not be null; each Builder slot is created
     * in its constructor.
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
     * Replaces the default dismiss on button clicks. Each method receives this dialog so it can
     * close it or keep it open.
     */
    public interface OnDialogListener {
        void onPositive(DialogInterface dialog);

        void onNegative(DialogInterface dialog);
    }

    /**
     * Collects settings for create. Setters only store values and return the Builder. Text
     * settings are read once during init, so changes made after create do not reach an existing
     * dialog.
     */
    public static class Builder {
        DialogTextConfig titleTextConfig;
        DialogTextConfig messageTextConfig;
        DialogTextConfig contentTextConfig;
        DialogTextConfig sureTextConfig;
        DialogTextConfig cancelTextConfig;

        OnDialogListener dialogListener;
        boolean showTitleLine;
        int titleLineMargin;
        int titleLineColor;

        /**
         * Each slot starts as a DialogTextConfig with -1 defaults, so init finds "not set" rather
         * than null.
         */
        public Builder() {
            titleTextConfig = new DialogTextConfig();
            messageTextConfig = new DialogTextConfig();
            contentTextConfig = new DialogTextConfig();
            sureTextConfig = new DialogTextConfig();
            cancelTextConfig = new DialogTextConfig();
            showTitleLine = false;
            titleLineMargin = -1;
        }

        public Builder setTitle(CharSequence title) {
            titleTextConfig.text = title;
            return this;
        }

        public Builder setTitleTextSize(float textSize) {
            titleTextConfig.textSize = textSize;
            return this;
        }

        public Builder setTitleTextColor(int textColor) {
            titleTextConfig.textColor = textColor;
            return this;
        }

        /**
         * Expects HTML markup, since configWebView loads it as a text/html page.
         */
        public Builder setMessage(CharSequence message) {
            messageTextConfig.text = message;
            return this;
        }

        /**
         * The message is loaded into the WebView, so this size is not applied to it.
         */
        public Builder setMessageTextSize(float textSize) {
            messageTextConfig.textSize = textSize;
            return this;
        }

        public Builder setMessageTextColor(int textColor) {
            messageTextConfig.textColor = textColor;
            return this;
        }

        public Builder setMessageTextGravity(int gravity) {
            messageTextConfig.gravity = gravity;
            return this;
        }

        /**
         * Empty text keeps the layout's label for the sure button.
         */
        public Builder setSureText(CharSequence sureText) {
            sureTextConfig.text = sureText;
            return this;
        }

        /**
         * Sizes are applied in pixels (COMPLEX_UNIT_PX); -1 keeps the layout's size.
         */
        public Builder setSureTextSize(float textSize) {
            sureTextConfig.textSize = textSize;
            return this;
        }

        /**
         * Expects a colour resource id, which init resolves with getResources().getColor; -1 keeps
         * the layout's colour.
         */
        public Builder setSureTextColor(int textColor) {
            sureTextConfig.textColor = textColor;
            return this;
        }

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
         * Builds a new dialog from the Builder's current settings on each call.
         */
        public AlertDialogWebview create(Context context) {
            return new AlertDialogWebview(context, this);
        }
    }

}
