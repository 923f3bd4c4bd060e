// Test stand-in for the launcher class FlyGate hooks: only the input callback it looks up, so the
// launcher's capability can come out on.
package com.android.quickstep;

import android.view.InputEvent;

public class TouchInteractionService {
    private void onInputEvent(InputEvent ev) {
    }
}
