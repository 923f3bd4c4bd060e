package com.calrira.wiz;

import unnamed.StateFactory;
import unnamed.StateHolder;

/**
 * Preview settings, each an Integer held in a StateHolder: getters unbox the held value, setters
 * box the new one. Defaults are range 40, icon and scale 100, both gaps 24, angle 74 and dir 0.
 */
final class FanPrev {

    public static final FanPrev INSTANCE = new FanPrev();
    /**
     * A held value that is not a Number fails the cast in its getter.
     */
    private static final StateHolder range$delegate = StateFactory.y(40);
    private static final StateHolder icon$delegate = StateFactory.y(100);
    private static final StateHolder scale$delegate = StateFactory.y(100);
    private static final StateHolder gapIn$delegate = StateFactory.y(24);
    private static final StateHolder gapOut$delegate = StateFactory.y(24);
    private static final StateHolder angle$delegate = StateFactory.y(74);
    private static final StateHolder dir$delegate = StateFactory.y(0);

    private FanPrev() {
    }

    public final int getRange() {
        return ((Number) range$delegate.getValue()).intValue();
    }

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
