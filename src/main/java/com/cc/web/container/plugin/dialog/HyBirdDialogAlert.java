/*
 * Dialog with the HyBirdDialogAlert style that shows dialog_layout_view. Its btn_cancel view
 * dismisses it.
 */
package com.cc.web.container.plugin.dialog;

import android.app.Dialog;
import android.content.Context;

import com.cc.web.container.R;

/**
 * 联系方式弹窗：客服二维码和说明
 */
public class HyBirdDialogAlert extends Dialog {

    public HyBirdDialogAlert(Context context) {
        super(context, R.style.HyBirdDialogAlert);
        setContentView(R.layout.dialog_layout_view);
        findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
    }
}
