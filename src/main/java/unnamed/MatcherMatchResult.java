/*
 * Wraps a regex Matcher together with its input. a builds the group values once in hw0 and caches
 * them, b gives the match range through y70.Z, and c looks for the next match on a new matcher
 * over the same input.
 */
package unnamed;

import java.util.List;
import java.util.regex.Matcher;

public final class MatcherMatchResult implements gw0 {

    public hw0 groupValues;
    public final Matcher matcher;
    public final CharSequence input;

    public MatcherMatchResult(Matcher matcher, CharSequence input) {
        input.getClass();
        this.matcher = matcher;
        this.input = input;
    }

    public final List a() {
        // Built on first request and then reused on every later call.
        if (this.groupValues == null) {
            this.groupValues = new hw0(this);
        }
        hw0 values = this.groupValues;
        values.getClass();
        return values;
    }

    public final vl0 b() {
        Matcher matcher = this.matcher;
        return y70.Z(matcher.start(), matcher.end());
    }

    // Searches for the following match; an empty match advances by one character.
    public final MatcherMatchResult c() {
        Matcher matcher = this.matcher;
        // An empty match at 5..5 restarts at 6, while a match at 2..5 restarts at 5; the extra
        // step stops an empty match from being found again at the same position.
        int end = matcher.end() + (matcher.end() == matcher.start() ? 1 : 0);
        CharSequence charSequence = this.input;
        // When the restart position is past the input's end, no search is made and null is
        // returned.
        if (end <= charSequence.length()) {
            // A new matcher from the same pattern is used, so this result's own matcher keeps its
            // state.
            Matcher matcher2 = matcher.pattern().matcher(charSequence);
            matcher2.getClass();
            return z80.i(matcher2, end, charSequence);
        }
        return null;
    }
}
