/*
 * Sends long values to a sink. It first sends every entry of the optional extra list, then the
 * offset plus the index of each set bit in the lower word, then the offset plus 64 plus the index
 * of each set bit in the upper word.
 */
package unnamed

class BitmaskCollector(
    private val source: SourceBits,
) {
    suspend fun collect(sink: ValueSink) {
        val remainder = source.upperBits
        val base = source.offset
        val lowWord = source.lowerBits
        source.extraValues?.let { list ->
            for (value in list) {
                sink.put(value)
            }
        }
        if (lowWord != 0L) {
            for (bit in 0..63) {
                if ((lowWord and (1L shl bit)) != 0L) {
                    sink.put(base + bit)
                }
            }
        }
        if (remainder != 0L) {
            for (bit in 0..63) {
                if ((remainder and (1L shl bit)) == 0L) continue
                // For example, an offset of 100 and bit 3 set in the upper word give 167, which
                // follows the range 100..163 that the lower word covers.
                sink.put(base + bit + 64L)
            }
        }
    }
}
