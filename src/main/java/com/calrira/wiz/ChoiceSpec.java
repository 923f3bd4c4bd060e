package com.calrira.wiz;

import java.util.List;

import unnamed.Effect;
import unnamed.ThunkAction;

/**
 * 单选设置项：显示标签、对应内码，以及读取 / 写入 / 显示 / 禁用提示回调。
 */
public final class ChoiceSpec {
    private final List<String> labels;
    private final List<String> codes;
    private final ThunkAction current;
    private final Effect write;
    private final Effect display;
    private final Effect disabledHint;
    private final boolean inline;

    public ChoiceSpec(List<String> labels, List<String> codes, ThunkAction current, Effect write, Effect display) {
        // Defaults: a disabled hint that returns null for any input, and inline false.
        this(labels, codes, current, write, display, s -> null, false);
    }

    public ChoiceSpec(List<String> labels, List<String> codes, ThunkAction current, Effect write,
                      Effect display, Effect disabledHint) {
        this(labels, codes, current, write, display, disabledHint, false);
    }

    public ChoiceSpec(List<String> labels, List<String> codes, ThunkAction current, Effect write,
                      Effect display, Effect disabledHint, boolean inline) {
        // Lists are stored as given, not copied, so the caller's later changes show through the
        // getters.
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

    public ThunkAction getCurrent() {
        return current;
    }

    public Effect getDisabledHint() {
        return disabledHint;
    }

    public Effect getDisplay() {
        return display;
    }

    public boolean getInline() {
        return inline;
    }

    public List<String> getLabels() {
        return labels;
    }

    public Effect getWrite() {
        return write;
    }
}
