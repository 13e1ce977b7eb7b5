package com.qiyukf.unicorn.widget.dialog;

import android.content.Context;

/**
 * The SDK's waiting dialog: a spinner with a message.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    /**
     * Behaves exactly like the platform dialog it extends.
     */
    public ProgressDialog(Context context) {
        super(context);
    }
}
