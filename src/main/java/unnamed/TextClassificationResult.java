/*
 * Value grouping a text, a packed selection, an Android TextClassification and a list of icons.
 * equals checks all four fields: the text and the classification through nm0.o, the selection
 * through xy1.b, and the icons through list equality. hashCode mixes the same four fields with a
 * multiplier of 31, and toString prints the selection through xy1.h.
 */
package unnamed;

import android.view.textclassifier.TextClassification;

import java.util.ArrayList;

public final class TextClassificationResult {

    public final CharSequence text;

    public final long selection;

    public final TextClassification textClassification;

    public final ArrayList icons;

    public TextClassificationResult(CharSequence text, long selection, TextClassification textClassification, ArrayList icons) {
        this.text = text;
        this.selection = selection;
        this.textClassification = textClassification;
        this.icons = icons;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TextClassificationResult)) {
            return false;
        }
        TextClassificationResult textClassificationResult = (TextClassificationResult) obj;
        // icons.equals compares the list contents element by element in order.
        return nm0.o(this.text, textClassificationResult.text) && xy1.b(this.selection, textClassificationResult.selection) && nm0.o(this.textClassification, textClassificationResult.textClassification) && this.icons.equals(textClassificationResult.icons);
    }

    @Override
    public final int hashCode() {
        int i = xy1.c;
        // The text hash times 31 is combined with the selection through v2.e, then the
        // classification hash is added and the sum multiplied by 31, and finally the icons hash is
        // added. A null text or classification throws NullPointerException here, because hashCode
        // is called on them directly.
        int hash = v2.e(this.text.hashCode() * 31, this.selection, 31);
        return this.icons.hashCode() + (this.textClassification.hashCode() + hash) * 31;
    }

    @Override
    public final String toString() {
        String strH = xy1.h(this.selection);
        StringBuilder sb = new StringBuilder("TextClassificationResult(text=");
        // The cast to Object selects append(Object), which appends the sequence's toString.
        sb.append((Object) this.text);
        sb.append(", selection=");
        sb.append(strH);
        sb.append(", textClassification=");
        sb.append(this.textClassification);
        sb.append(", icons=");
        sb.append(this.icons);
        sb.append(")");
        return sb.toString();
    }
}
