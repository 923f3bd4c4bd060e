/*
 * Value object for a navigation entry: a title, an unselected icon painter and a selected icon
 * painter. Equality and hashing cover all three fields, so two items with the same title but
 * different icons are distinct.
 */
package unnamed;

import androidx.compose.ui.graphics.painter.Painter;

import kotlin.jvm.internal.Intrinsics;

public final class NavigationItem {
    public final String title;
    public final Painter selectedIcon;
    public final Painter icon;

    public NavigationItem(String str, Painter icon, Painter selectedIcon) {
        this.title = str;
        this.icon = icon;
        this.selectedIcon = selectedIcon;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NavigationItem)) {
            return false;
        }
        NavigationItem navigationItem = (NavigationItem) obj;
        // `Intrinsics.areEqual` is null-safe, so `equals` tolerates null fields.
        if (!Intrinsics.areEqual(this.title, navigationItem.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.icon, navigationItem.icon)) {
            return false;
        }
        if (Intrinsics.areEqual(this.selectedIcon, navigationItem.selectedIcon)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int hashCode = this.title.hashCode();
        // Combines with multiplier 31 as ((title * 31 + icon) * 31) + selectedIcon. Unlike
        // `equals`, it calls each field's `hashCode` directly, so all three fields must be
        // non-null here.
        return this.selectedIcon.hashCode() + ((this.icon.hashCode() + (hashCode * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "CouiNavigationItem(title=" + this.title + ", icon=" + this.icon + ", selectedIcon=" + this.selectedIcon + ")";
    }
}
