/*
 * Runs one of three single-target tasks, two on a bubble window and one on an IdxBand strip, with
 * target cast at run time to the type the chosen mode expects.
 */
package com.calrira.wiz;

public final class TaskRunnable implements Runnable {
    public final Object target;
    public final int mode;

    /**
     * Mode comes first in this constructor, unlike most sibling wrappers.
     */
    public TaskRunnable(int mode, Object target) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // mode 0: Bub.Win.runWinTask; mode 1: Bub.Win.runWinFollowUp; 其它: IdxBand.Strip.restoreTouchable
        if (mode == 0) {
            Bub.Win.runWinTask((Bub.Win) target);
        } else if (mode == 1) {
            Bub.Win.runWinFollowUp((Bub.Win) target);
        } else {
            IdxBand.Strip.restoreTouchable((IdxBand.Strip) target);
        }
    }
}
