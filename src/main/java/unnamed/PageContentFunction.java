/*
 * Composable callback that forwards its stored action and value, plus the incoming composer and
 * integer, to one of three content functions picked by mode, returning whatever that function
 * returns.
 */
package unnamed;

import com.calrira.wiz.CouiUiKt;
import com.calrira.wiz.PagesKt;

public final class PageContentFunction implements ComposeLambda {

    public final int mode;

    public final ThunkAction optionsMaybe;

    public final int value;

    public PageContentFunction(ThunkAction optionsMaybe, int value, int mode) {
        this.mode = mode;
        this.optionsMaybe = optionsMaybe;
        this.value = value;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        int mode = this.mode;
        int value = this.value;
        ThunkAction optionsMaybe = this.optionsMaybe;
        Composer composer = (Composer) first;
        int intValue = (Integer) second;
        // Mode 0 renders an OptionItem, mode 1 a PageEntry, and every other mode, negatives
        // included, a PageRow.
        switch (mode) {
            case 0:
                return CouiUiKt.OptionItem(optionsMaybe, value, composer, intValue);
            case 1:
                return PagesKt.PageEntry(optionsMaybe, value, composer, intValue);
            default:
                return PagesKt.PageRow(optionsMaybe, value, composer, intValue);
        }
    }
}
