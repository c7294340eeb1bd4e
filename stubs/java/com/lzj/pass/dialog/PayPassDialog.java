// Stand-in for the com.lzj.pass.dialog PIN pad dialog: shows itself when built, since no caller calls show().
package com.lzj.pass.dialog;

import android.app.Dialog;
import android.content.Context;

public class PayPassDialog extends Dialog {
    private final PayPassView payPassView;

    public PayPassDialog(Context context) {
        super(context);
        payPassView = new PayPassView(context);
        setContentView(payPassView);
        show();
    }

    public PayPassView getPayViewPass() {
        return payPassView;
    }
}
