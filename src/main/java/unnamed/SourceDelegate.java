/*
 * Source implementation that only holds the SourceImpl it wraps.
 */
package unnamed;

public final class SourceDelegate implements Source {
    public final SourceImpl delegate;

    public SourceDelegate(final SourceImpl delegate) {
        this.delegate = delegate;
    }
}
