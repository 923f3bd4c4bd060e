/*
 * Sorts label strings. Each label is cut at the first (char) 1, then pairs are ordered by the
 * letter PinUI.Companion_2.firstLetter gives for them, and labels with equal letters are ordered
 * by their whole trimmed text.
 */
package com.calrira.wiz;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class PinCmp implements Comparator<Object> {
    /**
     * Keeps only the text before the first (char) 1 that StringsKt.indexOf reports. A label without
     * one is compared whole.
     */
    private final String trimLabel(String raw) {
        int i = StringsKt.indexOf(raw, (char) 1, 0, false);
        return i >= 0 ? raw.substring(0, i) : raw;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        int c;
        try {
            String a = trimLabel((String) obj);
            String b = trimLabel((String) obj2);
            PinUI.Companion c2 = PinUI.Companion_2;
            String firstLetter = c2.firstLetter(a);
            String firstLetter2 = c2.firstLetter(b);
            // A "#" letter sorts after every other letter: "#" against "B" returns 1, "B" against
            // "#" returns -1, and two "#" labels compare as text.
            if (Intrinsics.areEqual(firstLetter, "#") || Intrinsics.areEqual(firstLetter2, "#")) {
                if (Intrinsics.areEqual(firstLetter, "#")) {
                    return Intrinsics.areEqual(firstLetter2, "#") ? a.compareTo(b) : 1;
                }
                return -1;
            }
            c = firstLetter.compareTo(firstLetter2);
            if (c == 0) {
                return a.compareTo(b);
            }
        } catch (Throwable th) {
            // Any throw, such as a ClassCastException from a non-String argument, makes the pair
            // compare as equal.
            return 0;
        }
        return c;
    }
}
