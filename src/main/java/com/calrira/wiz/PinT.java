/*
 * On click, fires the tool with the stored id through More.fireTool and ignores anything it
 * throws.
 */
package com.calrira.wiz;

import android.view.View;

public final class PinT implements View.OnClickListener {
    private final String toolId;
    public PinT(String toolId) { this.toolId = toolId; }
    @Override public void onClick(View v) { try { More.fireTool(toolId); } catch (Throwable t) {} }
}
