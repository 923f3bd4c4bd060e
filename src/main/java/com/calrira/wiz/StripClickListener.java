/*
 * Turns a click on a view into one of two ContactBar.Strip handlers, passing the strip, two
 * prepared values and the clicked view; first must be a NotifContacts.Rec for mode 0 or a String
 * otherwise.
 */
package com.calrira.wiz;

import android.view.View;

public final class StripClickListener implements View.OnClickListener {
    public final ContactBar.Strip strip;
    public final int mode;
    public final Object first;
    public final Object second;

    public StripClickListener(ContactBar.Strip strip, Object first, Object second, int mode) {
        this.strip = strip;
        this.first = first;
        this.second = second;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        // mode 0: onRecClick((Rec) first, second, view); 其它: onTextClick((String) first, second, view)
        if (mode == 0) {
            ContactBar.Strip.onRecClick(strip, (NotifContacts.Rec) first, second, view);
        } else {
            // Every mode except 0 lands here, so first is cast to String and a different type
            // throws ClassCastException on click.
            ContactBar.Strip.onTextClick(strip, (String) first, second, view);
        }
    }
}
