// Test stand-in for the side bar's tool helper More.fireTool reflects on: the instance getter, the
// lookup by alias and the tool's handle(), which records the alias it ran for.
package com.oplus.smartsidebar.panelview.edgepanel.data.entrybeans;

public class ToolEntryHelper {
    public static String handled;

    public static ToolEntryHelper getActiveInstance() {
        return new ToolEntryHelper();
    }

    public Tool getToolByAlias(String alias) {
        return new Tool(alias);
    }

    public static class Tool {
        private final String alias;

        Tool(String alias) {
            this.alias = alias;
        }

        public void handle() {
            handled = alias;
        }
    }
}
