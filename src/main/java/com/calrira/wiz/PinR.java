package com.calrira.wiz;

import android.view.View;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public final class PinR implements View.OnClickListener {
    private final String key;
    public PinR(String key) { this.key = key; }
    @Override public void onClick(View v) {
        try {
            ArrayList<?> ids = Pins.Companion.listDesk();
            // The save and rebuild happen only when the key is listed. Any failure is swallowed and
            // leaves the view as it was.
            if (CollectionsKt.contains(ids, key)) { ids.remove(key); Pins.Companion.saveDesk(Pins.Companion.join(ids)); Pins.Companion.build(); }
        } catch (Throwable t) {}
    }
}
