/*
 * Runnable that shows its text as a short toast, using the stored MainActivity instance as context
 * and ignoring any failure.
 */
package com.calrira.wiz;

import android.widget.Toast;

public final class MainActivity$onCreate$2 implements Runnable {
    final String text;

    public MainActivity$onCreate$2(String text) {
        this.text = text;
    }

    public void run() {
        try {
            Toast.makeText(MainActivity.inst, text, Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {
        }
    }
}
