package com.calrira.wiz;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 音频输出设备接入时弹出气泡；通话中跳过
 */
public final class BtCb extends AudioDeviceCallback {
    public static final Companion Companion = new Companion(null);
    public static final int $stable = 8;

    public static final boolean inCall() {
        return Companion.inCall();
    }

    public static final boolean isBt(int type) {
        return Companion.isBt(type);
    }

    @Override
    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        if (addedDevices == null) {
            return;
        }
        try {
            for (AudioDeviceInfo adi : addedDevices) {
                if (adi != null) {
                    int type = adi.getType();
                    SLog.i("Bt: 音频设备 type=" + type);
                    if (Companion.isBt(type)) {
                        SLog.i("Bt: 检测到蓝牙音频输出设备");
                        if (Companion.inCall()) {
                            SLog.i("Bt: 通话中，跳过弹气泡");
                        } else {
                            Sug.Companion.onBt();
                        }
                        return;
                    }
                }
            }
        } catch (Throwable th) {
        }
    }
    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
    }
    public static final class Companion {
        private Companion() {
        }
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
        /**
         * A device matches if its AudioDeviceInfo type is any of the listed codes.
         */
        public final boolean isBt(int type) {
            return type == 3 || type == 4 || type == 7 || type == 8 || type == 11 || type == 12 || type == 22 || type == 23 || type == 26 || type == 27 || type == 30;
        }
        /**
         * Returns false when Sug.ctx is null. Any audio mode other than MODE_NORMAL is treated as
         * a call.
         */
        public final boolean inCall() {
            Context context;
            try {
                context = Sug.ctx;
                if (context == null) {
                    return false;
                }
            } catch (Throwable th) {
                return false;
            }
            Object systemService = context.getSystemService("audio");
            AudioManager audioManager = systemService instanceof AudioManager ? (AudioManager) systemService : null;
            return audioManager != null && audioManager.getMode() != 0;
        }
    }
}
