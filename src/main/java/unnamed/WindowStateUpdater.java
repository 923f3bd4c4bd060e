/*
 * An action that first publishes the window into windowState and then applies the style, content,
 * Boolean and Integer bar options and light-status-bar flag to it through
 * DialogComposables.applyWindowParams. All values are captured at construction, so each invoke
 * reapplies the same settings.
 */
package unnamed;

import android.view.Window;

public final class WindowStateUpdater implements ThunkAction {

    public final StateHolder2 windowState;

    public final Window window;

    public final WindowSettings content;

    public final ThemeColors style;

    public final Boolean statusBarColor;

    public final Integer navBarColor;

    public final boolean lightStatusBar;

    public WindowStateUpdater(StateHolder2 windowState, Window window, WindowSettings content, ThemeColors style, Boolean statusBarColor, Integer navBarColor, boolean lightStatusBar) {
        this.windowState = windowState;
        this.window = window;
        this.content = content;
        this.style = style;
        this.statusBarColor = statusBarColor;
        this.navBarColor = navBarColor;
        this.lightStatusBar = lightStatusBar;
    }

    @Override
    public final Object invoke() {
        // Because the state is set first, readers of windowState see the window even if
        // applyWindowParams later throws.
        this.windowState.setValue(this.window);
        DialogComposables.applyWindowParams(this.style, this.content, this.window, this.statusBarColor, this.navBarColor, this.lightStatusBar);
        return Unit.INSTANCE;
    }
}
