/*
 * Forwards every torch mode change to Sug.onTorch and drops any exception.
 */
package com.calrira.wiz

import android.hardware.camera2.CameraManager

class TorchListener : CameraManager.TorchCallback() {
    override fun onTorchModeChanged(cameraId: String, enabled: Boolean) {
        try { Sug.onTorch(cameraId, enabled) } catch (t: Throwable) { }
    }
}
