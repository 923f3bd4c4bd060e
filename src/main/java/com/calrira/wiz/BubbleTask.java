/*
 * Packages per-view work for a bubble window as a Runnable: index, window and view are fixed at
 * construction and, when run, go together to the view task or to its cleanup.
 */
package com.calrira.wiz;

public final class BubbleTask implements Runnable {
    public final Bub.Win.BubView view;
    public final int mode;
    public final int index;
    public final Bub.Win win;

    /**
     * Parameter order differs from field assignment order; index comes first here, and only
     * exactly 0 selects the task.
     */
    public BubbleTask(int index, Bub.Win win, Bub.Win.BubView view, int mode) {
        this.view = view;
        this.win = win;
        this.index = index;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // mode 0: runViewTask(index, win, view); 其它: runViewCleanup(index, win, view)
        if (mode == 0) {
            Bub.Win.runViewTask(index, win, view);
        } else {
            Bub.Win.runViewCleanup(index, win, view);
        }
    }
}
