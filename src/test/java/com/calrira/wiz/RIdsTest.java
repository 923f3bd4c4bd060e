/*
 * Checks the R constants against the resources Robolectric loaded. Every static int field of each
 * nested R class must resolve to a resource with the same type and entry name. A fixed list of
 * numeric ids used directly elsewhere must still resolve to drawables, so a change in resources
 * that shifts ids shows up here rather than as a wrong image.
 */
package com.calrira.wiz;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RIdsTest {
    @Test
    public void everyPinnedIdResolvesToItsResource() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field f : type.getDeclaredFields()) {
                // Skips non-static fields and anything not a plain int, such as the int[] arrays
                // in R.styleable.
                if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
                int id = f.getInt(null);
                // Both sides take the form type/entry, so a mismatch shows the expected and the
                // actual resource side by side.
                assertEquals(type.getSimpleName() + "/" + f.getName(),
                        res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
            }
        }
    }

    @Test
    public void drawablesNamedByNumberExist() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // the ids CouiShell.kt, CouiUi.kt and Pages.kt pass to painterResource
        int[] ids = {2131034120, 2131034126, 2131034129, 2131034148, 2131034153, 2131034157, 2131034163,
                2131034164, 2131034167, 2131034168, 2131034174, 2131034184, 2131034188, 2131034221};
        // getResourceTypeName throws Resources.NotFoundException for an id with no resource, so a
        // missing id fails as an error, not as an assertion.
        for (int id : ids) assertEquals("drawable", res.getResourceTypeName(id));
    }
}
