/*
 * Click handler for one key: adds it to the flyPins string through Pins.withAdd, saves the desk
 * only when the string changed, shows a toast, then rebuilds pins and calls navTo(9).
 */
package com.calrira.wiz;

import android.view.View;
import android.widget.Toast;

import java.util.Objects;

// 单击: 加入固定列表
public final class PinW implements View.OnClickListener {
    private final String pinKey;
    public PinW(String key) { pinKey = key; }

    @Override
    public void onClick(View v) {
        String s;
        String n;
        try {
            s = Cfg.flyPins();
            n = Pins.Companion.withAdd(s, pinKey);
        } catch (Throwable ignored) {
            return;
        }
        String msg;
        // An unchanged string means the add was refused, so the desk is not saved.
        if (Objects.equals(n, s)) {
            msg = "扇形菜单最多显示 5 个（或已存在）";
        } else {
            Pins.Companion.saveDesk(n);
            msg = "已加入固定列表";
        }
        Toast.makeText(v.getContext(), msg, Toast.LENGTH_SHORT).show();
        Pins.Companion.build();
        MainActivity.Companion.navTo(9);
    }
}
