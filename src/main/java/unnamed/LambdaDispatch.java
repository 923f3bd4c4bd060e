/*
 * Selects one of many small callbacks by kind, and each one casts the single argument to its own
 * type. Some cases forward to helpers for frame formatting, hook labels, log text, file checks and
 * notification rules. Others bind properties or drive a Chain's work, and several only cast the
 * argument and return Unit. Any kind without its own case, including negatives and values above
 * 28, parses a rule from a String.
 */
package unnamed;

import com.calrira.wiz.HookXzPath;
import com.calrira.wiz.Hooks;
import com.calrira.wiz.KeyguardSlide;
import com.calrira.wiz.LogCenter;
import com.calrira.wiz.LogExport;
import com.calrira.wiz.NotifBox;
import com.calrira.wiz.NotifBoxRules;
import com.calrira.wiz.XMP;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Single-argument callback whose body is selected by {@code kind}.
 */
public final class LambdaDispatch implements Effect {
    public final int kind;

    public LambdaDispatch(int kind) {
        this.kind = kind;
    }

    /**
     * The source argument is not stored; this constructor only selects kind 2.
     */
    public LambdaDispatch(ListenerSource source) {
        this.kind = 2;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public final Object apply(Object p) {
        // Returned by the cases that produce no value of their own.
        UnitValue unitVal = UnitValue.INSTANCE;
        switch (kind) {
            case 0: {
                return HookXzPath.formatFrame((StackTraceElement) p);
            }
            case 1: {
                Hooks.Companion companion = null;
                return companion.handleParam((XMP) p);
            }
            case 2: {
                ListenerBox box = (ListenerBox) p;
                return Boolean.TRUE;
            }
            case 3: {
                CallbackInfo callback = (CallbackInfo) p;
                return unitVal;
            }
            case 4: {
                return KeyguardSlide.hookLabel((Class<?>) p);
            }
            case 5: {
                Integer ignored = (Integer) p;
                return null;
            }
            case 6: {
                // Needs at least two elements, both Numbers; further elements are ignored and
                // intValue truncates non-integer values.
                List<?> list = (List<?>) p;
                Object item1 = list.get(0);
                Object item2 = list.get(1);
                return new IntPair(((Number) item1).intValue(), ((Number) item2).intValue());
            }
            case 7: {
                TextFieldValue value = (TextFieldValue) p;
                return unitVal;
            }
            case 8: {
                List<?> list = (List<?>) p;
                return unitVal;
            }
            case 9: {
                Resource res = (Resource) p;
                return unitVal;
            }
            case 10: {
                Target t = (Target) p;
                // Binds TITLE to the shared default marker and KEY to a new PoliteMarker on each
                // call; the indexed reads need Descriptors.all to have at least six entries.
                Marker defaultMarker = Marker.DEFAULT;
                Descriptor[] rows = Descriptors.all;
                Property titleProp = Properties.TITLE;
                Descriptor titleRow = rows[3];
                titleProp.getClass();
                t.bind(titleProp, defaultMarker);
                Property keyProp = Properties.KEY;
                Descriptor keyRow = rows[5];
                PoliteMarker keyValue = new PoliteMarker();
                keyProp.getClass();
                t.bind(keyProp, keyValue);
                return unitVal;
            }
            case 11: {
                String value = (String) p;
                return LogCenter.trimText(value);
            }
            case 12: {
                File file = (File) p;
                return LogExport.isRegularFile(file);
            }
            case 13: {
                Chain chain = (Chain) p;
                if (!chain.isActive()) {
                    return unitVal;
                }
                Work work = chain.work;
                if (work.finished) {
                    return unitVal;
                }
                // next() runs before peek(), so peek looks past the step just taken; if a further
                // element is pending, the work is only reset.
                Effect step = chain.source.next();
                PlanCursor cursor = chain.source;
                if (cursor.peek() != null) {
                    work.reset();
                } else if (step == null) {
                    // With no step left, the first, second and current slots are cleared before
                    // the reset.
                    work.first = null;
                    work.second = null;
                    work.current = null;
                    work.reset();
                } else {
                    // Otherwise the work is scheduled for the chain before current is set to the
                    // new step.
                    work.first = null;
                    work.second = null;
                    work.schedule(chain, 9223372034707292159L, 0L);
                    work.current = step;
                }
                return unitVal;
            }
            case 14: {
                Chain chain = (Chain) p;
                if (!chain.isActive()) {
                    return unitVal;
                }
                Plan plan = chain.plan;
                // A null plan leaves the work unchanged.
                if (plan != null) {
                    Work work = chain.work;
                    work.apply(plan);
                }
                return unitVal;
            }
            case 15: {
                Gate gate = (Gate) p;
                gate.enabled = true;
                return unitVal;
            }
            case 16: {
                Long value = (Long) p;
                return unitVal;
            }
            case 17: {
                Target t = (Target) p;
                Descriptors.bindAll(t);
                return unitVal;
            }
            case 18: {
                MagnifierPositionCalculator calculator = (MagnifierPositionCalculator) p;
                return unitVal;
            }
            case 19: {
                Bounds bounds = (Bounds) p;
                // Formats the bounds with "[" before, ", " between and ")" after min and max.
                return PathFormat.join("[", ", ", ")", bounds.min, bounds.max);
            }
            case 20: {
                Target t = (Target) p;
                return unitVal;
            }
            case 21: {
                Wrapper wrapper = (Wrapper) p;
                DispatchingProvider provider = wrapper.provider;
                // The provider is optional, and a missing one is skipped.
                if (provider != null) {
                    provider.dispose();
                }
                return unitVal;
            }
            case 22: {
                NodeHolder node = (NodeHolder) p;
                Gate gate = node.gate;
                // Only an attached node gets its flag set; any failure goes to the gate's report.
                try {
                    boolean isA = node.isAttached();
                    if (isA) {
                        node.setFlag(true);
                    }
                    return unitVal;
                } catch (Throwable t) {
                    gate.report(t);
                    throw null; // report() does not return
                }
            }
            case 23: {
                NodeHolder holder = (NodeHolder) p;
                Releasable releasable = holder.releasable;
                // The releasable is cast to ReleaseHandle, so it must implement that type.
                if (releasable != null) {
                    ((ReleaseHandle) releasable).release();
                }
                return unitVal;
            }
            case 24: {
                return NotifBox.entryText((Map.Entry) p);
            }
            case 25: {
                return NotifBoxRules.labelKey((NotifBoxRules.Rule) p);
            }
            case 26: {
                return NotifBoxRules.packageKey((NotifBoxRules.Rule) p);
            }
            case 27: {
                return NotifBoxRules.typeCode((NotifBoxRules.Rule) p);
            }
            case 28: {
                return NotifBoxRules.toLine((NotifBoxRules.Rule) p);
            }
            default: {
                // Reached by every kind without its own case; the argument must be a String rule
                // line.
                return NotifBoxRules.Rule.fromLine((String) p);
            }
        }
    }
}
