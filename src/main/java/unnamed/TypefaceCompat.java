/*
 * Static helpers plus a small tagged instance whose `toString` depends on `kind`. `obtainForView`
 * gets or creates one `InsetsHolder` per View from a shared weak map, then registers a disposable
 * effect with the composer. `buildFontFamily` turns font entries into a platform `FontFamily`,
 * resolving each either by system font name or through a content resolver. `findClosestFont` uses
 * `styleDistance` to pick the family member nearest regular weight, upright.
 */
package unnamed;

import android.content.ContentResolver;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import java.io.IOException;
import java.util.Objects;
import java.util.WeakHashMap;

public final class TypefaceCompat {
    public static TypefaceCompat sharedInstance;
    /**
     * Selects the `toString` label. The `DispatchingProvider` constructor always sets it to 6.
     */
    public final int kind;

    public TypefaceCompat(int i) {
        this.kind = i;
    }

    public TypefaceCompat(DispatchingProvider dispatchingProvider) {
        this.kind = 6;
    }

    public static final WindowInsetsEntry createEntry(int i, String str) {
        WeakHashMap weakHashMap = InsetsHolder.VIEW_HOLDERS;
        return new WindowInsetsEntry(i, str);
    }

    /**
     * The returned entry starts with zero insets on all four sides, under the given name.
     */
    public static final ValueInsetsEntry createEmptyEntry(int i, String str) {
        WeakHashMap weakHashMap = InsetsHolder.VIEW_HOLDERS;
        return new ValueInsetsEntry(new InsetValues(0, 0, 0, 0), str);
    }

    public static InsetsHolder obtainForView(ComposerScope composerScope) {
        ComposerState composerState = (ComposerState) composerScope;
        View view = (View) composerState.consume(AndroidCompositionLocals_androidKt.LocalView);
        WeakHashMap weakHashMap = InsetsHolder.VIEW_HOLDERS;
        InsetsHolder holder;
        // The static map is shared by all callers, so it is read and filled under its own lock.
        // Each View gets at most one holder, created on first request and weakly keyed by the
        // View.
        synchronized (weakHashMap) {
            Object obj = weakHashMap.get(view);
            if (obj == null) {
                obj = new InsetsHolder(view);
                weakHashMap.put(view, obj);
            }
            holder = (InsetsHolder) obj;
        }
        // Both checks must run so the composer records each key
        boolean z = composerState.changed(holder) | composerState.changed(view);
        // The remembered callback is rebuilt only when holder or view changed, or on first use
        // when the slot holds the empty marker; otherwise the stored one is reused.
        Object L = composerState.rememberedValue();
        if (z || L == SlotMarkers.EMPTY) {
            L = new PairedCallback(holder, view, 10);
            composerState.updateRememberedValue(L);
        }
        // Registers the disposable effect keyed on the holder, using the remembered callback.
        Checks.disposableEffect(holder, (Effect) L, composerScope);
        return holder;
    }

    public static Font findClosestFont(FontFamily fontFamily) {
        // Target style is weight 400, slant 0.
        FontStyle fontStyle = new FontStyle(400, 0);
        Font font = fontFamily.getFont(0);
        // Starts from font 0, so the family must hold at least one font. Only a strictly smaller
        // distance replaces the current pick, so ties keep the earlier font.
        int styleDistance = styleDistance(fontStyle, font.getStyle());
        for (int i = 1; i < fontFamily.getSize(); i++) {
            Font font2 = fontFamily.getFont(i);
            int styleDistance2 = styleDistance(fontStyle, font2.getStyle());
            if (styleDistance2 < styleDistance) {
                font = font2;
                styleDistance = styleDistance2;
            }
        }
        return font;
    }

    public static FontFamily buildFontFamily(FontEntry[] entries, ContentResolver contentResolver) {
        FontFamily.Builder builder = null;
        for (FontEntry entry : entries) {
            // Entries with the `systemfont` scheme are looked up by the family name in the Uri
            // authority; all others are opened through the content resolver.
            boolean equals = Objects.equals(entry.uri.getScheme(), "systemfont");
            Uri uri = entry.uri;
            String str = entry.variationSettings;
            Font font;
            if (equals) {
                String authority = Objects.equals(uri.getScheme(), "systemfont") ? uri.getAuthority() : null;
                if (authority != null) {
                    Typeface create = Typeface.create(authority, 0);
                    Typeface create2 = Typeface.create(Typeface.DEFAULT, 0);
                    // A typeface equal to the default one is discarded, and the entry then yields
                    // no font.
                    if (create != null && create.equals(create2)) {
                        create = null;
                    }
                    if (create != null) {
                        font = TypefaceFonts.fontOf(create);
                        // Variation settings are applied by rebuilding the font. If that throws
                        // `IOException`, an error is logged and the entry is dropped.
                        if (font != null && !TextUtils.isEmpty(str)) {
                            try {
                                font = new Font.Builder(font).setFontVariationSettings(str).build();
                            } catch (IOException e) {
                                Log.e("TypefaceCompatApi31Impl", "Failed to clone Font instance. Fall back to provider font.");
                                font = null;
                            }
                        }
                    } else {
                        font = null;
                    }
                } else {
                    font = null;
                }
            } else {
                try {
                    // Opened read-only and closed after building. If building throws, the
                    // descriptor is closed first with any close error attached as suppressed. An
                    // `IOException` then reaches the outer catch and the entry is skipped with a
                    // warning.
                    ParcelFileDescriptor openFileDescriptor = contentResolver.openFileDescriptor(uri, "r", null);
                    if (openFileDescriptor != null) {
                        try {
                            // Slant 1 means italic, 0 upright.
                            Font.Builder fontBuilder = new Font.Builder(openFileDescriptor).setWeight(entry.weight).setSlant(entry.italic ? 1 : 0).setTtcIndex(entry.ttcIndex);
                            if (!TextUtils.isEmpty(str)) {
                                fontBuilder.setFontVariationSettings(str);
                            }
                            font = fontBuilder.build();
                        } catch (Throwable th) {
                            try {
                                openFileDescriptor.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                            throw th;
                        }
                        openFileDescriptor.close();
                    } else {
                        font = null;
                    }
                } catch (IOException e) {
                    Log.w("TypefaceCompatApi29Impl", "Font load failed", e);
                    font = null;
                }
            }
            // The first font that loads seeds the builder and later ones are added, so failed
            // entries are skipped instead of failing the whole family.
            if (font != null) {
                if (builder == null) {
                    builder = new FontFamily.Builder(font);
                } else {
                    builder.addFont(font);
                }
            }
        }
        // Returns null when no entry produced a font, including when `entries` is empty.
        if (builder == null) {
            return null;
        }
        return builder.build();
    }

    public static int styleDistance(FontStyle fontStyle, FontStyle fontStyle2) {
        // Weight difference in whole hundreds (integer division), plus 2 if the slants differ. For
        // example, 700 italic against 400 upright gives 3 + 2 = 5, and 450 against 400 gives 0.
        return (Math.abs(fontStyle.getWeight() - fontStyle2.getWeight()) / 100) + (fontStyle.getSlant() == fontStyle2.getSlant() ? 0 : 2);
    }

    @Override
    public String toString() {
        // Only kinds 0 and 2 have fixed labels; any other kind uses Object's default `toString`.
        int i = kind;
        if (i == 0) {
            return "SharingStarted.Lazily";
        }
        if (i != 2) {
            return super.toString();
        }
        return "ReusedSlotId";
    }
}
