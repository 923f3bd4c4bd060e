/*
 * Holds the data for a single-choice setting: display labels, internal codes, and callbacks to
 * read the current code, write a code, format it for display and give a disabled hint. The lists
 * and callbacks are stored as given and are only returned by the getters; nothing checks that
 * labels and codes match in length.
 */
package com.calrira.wiz;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * 单选设置项：显示标签、对应内码，以及读取 / 写入 / 显示 / 禁用提示回调。
 */
public final class ChoiceSpec {
    private final List<String> labels;
    private final List<String> codes;
    private final Function0<String> current;
    private final Function1<String, Unit> write;
    private final Function1<String, String> display;
    private final Function1<String, String> disabledHint;
    private final boolean inline;

    public ChoiceSpec(List<String> labels, List<String> codes, Function0<String> current, Function1<String, Unit> write, Function1<String, String> display) {
        // Default hint callback returns null for every code, and inline defaults to false.
        this(labels, codes, current, write, display, s -> null, false);
    }

    public ChoiceSpec(List<String> labels, List<String> codes, Function0<String> current, Function1<String, Unit> write,
                      Function1<String, String> display, Function1<String, String> disabledHint) {
        // Same as the full constructor, with inline set to false.
        this(labels, codes, current, write, display, disabledHint, false);
    }

    public ChoiceSpec(List<String> labels, List<String> codes, Function0<String> current, Function1<String, Unit> write,
                      Function1<String, String> display, Function1<String, String> disabledHint, boolean inline) {
        this.labels = labels;
        this.codes = codes;
        this.current = current;
        this.write = write;
        this.display = display;
        this.disabledHint = disabledHint;
        this.inline = inline;
    }

    public List<String> getCodes() {
        return codes;
    }

    public Function0<String> getCurrent() {
        return current;
    }

    public Function1<String, String> getDisabledHint() {
        return disabledHint;
    }

    public Function1<String, String> getDisplay() {
        return display;
    }

    public boolean getInline() {
        return inline;
    }

    public List<String> getLabels() {
        return labels;
    }

    public Function1<String, Unit> getWrite() {
        return write;
    }
}
