/*
 * Positive-button listener that does nothing, so the dialog simply closes on click.
 */
package com.calrira.wiz;

import android.content.DialogInterface;

/** 确定按钮：不做额外处理，弹窗随之关闭 */
public final class Diag$DL implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
