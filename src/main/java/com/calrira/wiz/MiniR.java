/*
 * Runnable that carries an operation code for MiniUI. When run, it logs and calls the matching
 * MiniUI companion action, so each action can be posted as its own task.
 */
package com.calrira.wiz;

public final class MiniR implements Runnable {
    public static final int $stable = 0;
    private final int op;

    public MiniR(int op) {
        this.op = op;
    }

    @Override
    public void run() {
        // Codes: 1 show, 2 step, 3 hide, 4 commit, 5 rm and 7 syncNow. 6 and any other value fall
        // through to rstPoll, which is called without a log line.
        switch (op) {
            case 1 -> {
                MiniUI.Companion companion = MiniUI.Companion;
                companion.lg("MiniR: run show");
                companion.show();
            }
            case 2 -> {
                MiniUI.Companion companion = MiniUI.Companion;
                companion.lg("MiniR: run step");
                companion.step();
            }
            case 3 -> {
                MiniUI.Companion companion = MiniUI.Companion;
                companion.lg("MiniR: run hide");
                companion.hide();
            }
            case 4 -> {
                MiniUI.Companion companion = MiniUI.Companion;
                companion.lg("MiniR: run commit");
                companion.commit();
            }
            case 5 -> {
                MiniUI.Companion companion = MiniUI.Companion;
                companion.lg("MiniR: run rm");
                companion.rm();
            }
            case 7 -> {
                MiniUI.Companion companion = MiniUI.Companion;
                companion.lg("MiniR: run sync");
                companion.syncNow();
            }
            default -> MiniUI.Companion.rstPoll();
        }
    }
}
