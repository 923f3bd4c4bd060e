/*
 * Acts as an Effect whose behavior depends on kind. Kind 0 answers whether an InsetsEvent matches
 * a known type. It creates the host's InsetsCache on first use; when the cache's table reference
 * holds a value, it scans the static InsetsCache.TABLE and returns true on the first matching
 * entry or id-linked type. Failing that, it tries a default entry and then the fallback types.
 * Every other kind calls the owner's getInsetsListener and returns UnitValue.INSTANCE.
 */
package unnamed;

import java.util.Objects;

public final class InsetsMatcher implements Effect {
    public final int kind;
    public final InsetsHost insetsHost;

    public InsetsMatcher(InsetsHost host, int kind) {
        this.kind = kind;
        insetsHost = host;
    }

    @Override
    public final Object apply(Object obj) {
        int kind = this.kind;
        InsetsHost host = this.insetsHost;
        switch (kind) {
            case 0: {
                InsetsEvent insets = (InsetsEvent) obj;
                InsetsCache cache = host.cache;
                if (cache == null) {
                    // requireNonNull throws when the owner has no insets watcher; the cache is
                    // stored on the host so later calls reuse it.
                    cache = new InsetsCache(Objects.requireNonNull(host.owner.getInsetsWatcher()));
                    host.cache = cache;
                }
                boolean found = false;
                // With an empty table reference, the scan and the fallbacks are skipped and the
                // result is false.
                if (cache.table.get() != null) {
                    RefTable table = InsetsCache.TABLE;
                    int[] ids = table.ids;
                    Object[] keys = table.keys;
                    long[] controls = table.controls;
                    // Each long packs eight one-byte control codes; lastGroup is the final group
                    // index, and fewer than two longs skips the group scan.
                    int lastGroup = controls.length - 2;
                    if (lastGroup >= 0) {
                        int group = 0;
                        while (true) {
                            long control = controls[group];
                            // groups whose control bytes hold no occupied slot are skipped
                            if ((~control << 7 & control & 0x8080808080808080L) != 0x8080808080808080L) {
                                // slots is 8 before lastGroup, where group - lastGroup is
                                // negative, its complement is non-negative and >>> 31 gives 0. At
                                // lastGroup, ~0 is -1 and >>> 31 gives 1, leaving 7.
                                int slots = 8 - (~(group - lastGroup) >>> 31);
                                for (int slot = 0; slot < slots; slot++) {
                                    // a control byte below 0x80 marks an occupied slot
                                    if ((0xffL & control) < 128L) {
                                        int index = (group << 3) + slot;
                                        int id = ids[index];
                                        KeyedEntry entry = (KeyedEntry) keys[index];
                                        // An entry matches by its primary or secondary type;
                                        // otherwise an id other than -1 selects a spec from typeA,
                                        // and typeB is tried only when typeA has one.
                                        if (InsetsCache.matches(insets, entry.primaryType)
                                                || InsetsCache.matches(insets, entry.secondaryType)) {
                                            return true;
                                        }
                                        if (id != -1) {
                                            TypeSpec spec = (TypeSpec) InsetsCache.typeA.get(id);
                                            if (spec != null) {
                                                if (InsetsCache.matches(insets, spec)) {
                                                    return true;
                                                }
                                                TypeSpec spec2 = (TypeSpec) InsetsCache.typeB.get(id);
                                                if (spec2 != null && InsetsCache.matches(insets, spec2)) {
                                                    return true;
                                                }
                                            }
                                        }
                                    }
                                    // Shifting right by eight moves the next slot's control byte
                                    // into the low bits.
                                    control >>= 8;
                                }
                                // Only lastGroup has fewer than eight slots, so the scan ends
                                // after it.
                                if (slots != 8) {
                                    break;
                                }
                            }
                            if (group == lastGroup) {
                                break;
                            }
                            group++;
                        }
                    }
                    KeyedEntry defaultEntry = InsetsEntries.defaultEntry;
                    if (InsetsCache.matches(insets, defaultEntry.primaryType)
                            || InsetsCache.matches(insets, defaultEntry.secondaryType)) {
                        found = true;
                    } else {
                        for (TypeSpec spec : InsetsCache.fallbackTypes) {
                            if (InsetsCache.matches(insets, spec)) {
                                found = true;
                                break;
                            }
                        }
                    }
                }
                return found;
            }
            default: {
                LayoutDelegate delegate = (LayoutDelegate) obj;
                host.owner.getInsetsListener();
                return UnitValue.INSTANCE;
            }
        }
    }
}
