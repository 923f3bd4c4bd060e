/*
 * Keeps the preview settings as Compose snapshot state, so a composable that reads a getter is
 * recomposed when the matching setter changes the value. The seven values are static and belong to
 * the single INSTANCE, so every caller shares them. The structural equality policy means that
 * setting a value equal to the current one does not notify readers.
 */
package com.calrira.wiz;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

/**
 * Preview settings, each an Integer held in a MutableState: getters unbox the held value, setters
 * box the new one. Defaults are range 40, icon and scale 100, both gaps 24, angle 74 and dir 0.
 */
final class FanPrev {

    public static final FanPrev INSTANCE = new FanPrev();
    /**
     * No range checks are made here: any int is stored, and callers decide which values are valid.
     */
    private static final MutableState range$delegate = SnapshotStateKt.mutableStateOf(40, SnapshotStateKt.structuralEqualityPolicy());
    private static final MutableState icon$delegate = SnapshotStateKt.mutableStateOf(100, SnapshotStateKt.structuralEqualityPolicy());
    private static final MutableState scale$delegate = SnapshotStateKt.mutableStateOf(100, SnapshotStateKt.structuralEqualityPolicy());
    private static final MutableState gapIn$delegate = SnapshotStateKt.mutableStateOf(24, SnapshotStateKt.structuralEqualityPolicy());
    private static final MutableState gapOut$delegate = SnapshotStateKt.mutableStateOf(24, SnapshotStateKt.structuralEqualityPolicy());
    private static final MutableState angle$delegate = SnapshotStateKt.mutableStateOf(74, SnapshotStateKt.structuralEqualityPolicy());
    private static final MutableState dir$delegate = SnapshotStateKt.mutableStateOf(0, SnapshotStateKt.structuralEqualityPolicy());

    private FanPrev() {
    }

    public final int getRange() {
        // Calling getValue inside a composition or a snapshot observer records the read, and that
        // is what ties UI updates to the setters.
        return ((Number) range$delegate.getValue()).intValue();
    }

    /**
     * The write goes into the current snapshot; a write made inside a mutable snapshot becomes
     * visible to others only when that snapshot is applied.
     */
    public final void setRange(int value) {
        range$delegate.setValue(Integer.valueOf(value));
    }

    public final int getIcon() {
        return ((Number) icon$delegate.getValue()).intValue();
    }

    public final void setIcon(int value) {
        icon$delegate.setValue(Integer.valueOf(value));
    }

    public final int getScale() {
        return ((Number) scale$delegate.getValue()).intValue();
    }

    public final void setScale(int value) {
        scale$delegate.setValue(Integer.valueOf(value));
    }

    public final int getGapIn() {
        return ((Number) gapIn$delegate.getValue()).intValue();
    }

    public final void setGapIn(int value) {
        gapIn$delegate.setValue(Integer.valueOf(value));
    }

    public final int getGapOut() {
        return ((Number) gapOut$delegate.getValue()).intValue();
    }

    public final void setGapOut(int value) {
        gapOut$delegate.setValue(Integer.valueOf(value));
    }

    public final int getAngle() {
        return ((Number) angle$delegate.getValue()).intValue();
    }

    public final void setAngle(int value) {
        angle$delegate.setValue(Integer.valueOf(value));
    }

    public final int getDir() {
        return ((Number) dir$delegate.getValue()).intValue();
    }

    public final void setDir(int value) {
        dir$delegate.setValue(Integer.valueOf(value));
    }
}
