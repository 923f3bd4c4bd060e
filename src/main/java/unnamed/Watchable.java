/*
 * A Readable that is also a Kotlin Sequence, adding no members.
 */
package unnamed;

import kotlin.sequences.Sequence;

public interface Watchable extends Readable, Sequence {
}
