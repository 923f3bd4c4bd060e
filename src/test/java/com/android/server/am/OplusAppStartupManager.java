// Test stand-in for the vendor class TransFix hooks in system_server: the start check that
// refuses every service start, so a changed answer can only come from the hook.
package com.android.server.am;

import android.content.Intent;

public class OplusAppStartupManager {
    public boolean isAllowStartFromStartService(Object caller, String callingPkg, int uid, Object service,
            String reason, Intent intent) {
        return false;
    }
}
