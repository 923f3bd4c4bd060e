/*
 * Whole-file helpers that read and write text in Charsets.DEFAULT_CHARSET and delete directory
 * trees. Each reader or stream is closed with close() after success, or through
 * Closeables.closeFinally with the pending throwable when the body fails, so the original error is
 * the one rethrown. writeText hands its stream to writeChunked, which encodes large strings
 * through fixed buffers instead of building one byte array. The bare getClass() calls throw
 * NullPointerException early when an argument is null.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class FileUtils extends ComposeUtils {
    public static void deleteRecursively(final File file) {
        // Walking bottom-up visits a directory's children before the directory itself, so the
        // directory is already empty when delete is tried on it.
        final FileTreeIterator iterator = new FileTreeIterator(new FileTreeWalker(file, FileWalkDirection.BOTTOM_UP, 2));
        boolean b = true;
        while (iterator.hasNext()) {
            final File file2 = (File) iterator.next();
            // A file that is already gone counts the same as one deleted here.
            if ((file2.delete() || !file2.exists()) && b) {
                b = true;
            }
            else {
                b = false;
            }
        }
    }

    /**
     * Reads every line into a new list, and any failure, including a checked IOException, escapes
     * unchecked through sneakyThrow.
     */
    public static ArrayList readLines(final File file) {
        try {
            final Charset charset = Charsets.DEFAULT_CHARSET;
            charset.getClass();
            final ArrayList list = new ArrayList();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
            try {
                final LineSequence lineSequence = new LineSequence(new LineSource(0, reader));
                final Iterator iterator = lineSequence.iterator();
                while (iterator.hasNext()) {
                    final String next = (String) iterator.next();
                    next.getClass();
                    list.add(next);
                }
            }
            catch (final Throwable t) {
                try {
                    throw t;
                }
                finally {
                    Closeables.closeFinally(reader, t);
                }
            }
            reader.close();
            return list;
        }
        catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static String readText(final File file) throws IOException {
        final Charset charset = Charsets.DEFAULT_CHARSET;
        charset.getClass();
        final InputStreamReader reader = new InputStreamReader(new FileInputStream(file), charset);
        String all;
        try {
            all = TextReader.readAll(reader);
        }
        catch (final Throwable t) {
            try {
                throw t;
            }
            finally {
                Closeables.closeFinally(reader, t);
            }
        }
        reader.close();
        return all;
    }

    public static void writeText(final File file, final String s) throws IOException {
        final Charset charset = Charsets.DEFAULT_CHARSET;
        file.getClass();
        s.getClass();
        charset.getClass();
        final FileOutputStream stream = new FileOutputStream(file);
        try {
            writeChunked(stream, s, charset);
        }
        catch (final Throwable t) {
            try {
                throw t;
            }
            finally {
                Closeables.closeFinally(stream, t);
            }
        }
        stream.close();
    }

    public static final void writeChunked(final FileOutputStream fileOutputStream, final String s, final Charset charset) throws IOException {
        s.getClass();
        // Strings under 16384 chars are encoded in one getBytes call and written at once.
        if (s.length() < 16384) {
            final byte[] bytes = s.getBytes(charset);
            bytes.getClass();
            fileOutputStream.write(bytes);
            return;
        }
        // Malformed or unmappable input is replaced instead of raising an error, the same as
        // String.getBytes does.
        final CharsetEncoder encoder = charset.newEncoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
        final CharBuffer charBuffer = CharBuffer.allocate(8192);
        encoder.getClass();
        // Sized for a full 8192-char chunk at the encoder's worst case, for example 24576 bytes
        // when maxBytesPerChar is 3.0, so one encode call has room for a whole chunk.
        final ByteBuffer byteBuffer = ByteBuffer.allocate(8192 * (int) (float) Math.ceil(encoder.maxBytesPerChar()));
        byteBuffer.getClass();
        // Number of chars carried over from the previous chunk.
        int carried = 0;
        int i = 0;
        while (i < s.length()) {
            // The chunk is placed after any carried char, so at most 8192 chars sit in the buffer.
            final int min = Math.min(8192 - carried, s.length() - i);
            final int end = i + min;
            final char[] array = charBuffer.array();
            array.getClass();
            s.getChars(i, end, array, carried);
            ((Buffer) charBuffer).limit(carried + min);
            final boolean endOfInput = end == s.length();
            // endOfInput is true only for the final chunk. On underflow, everything the encoder
            // could take has become bytes that can be written out.
            if (encoder.encode(charBuffer, byteBuffer, endOfInput).isUnderflow()) {
                fileOutputStream.write(byteBuffer.array(), 0, byteBuffer.position());
                // A char the encoder left unread, such as a high surrogate whose pair begins the
                // next chunk, is moved to index 0 and counted in carried.
                if (charBuffer.position() != charBuffer.limit()) {
                    charBuffer.put(0, charBuffer.get());
                    carried = 1;
                }
                else {
                    carried = 0;
                }
                ((Buffer) charBuffer).clear();
                ((Buffer) byteBuffer).clear();
                i = end;
                continue;
            }
            // Any result other than underflow, such as output overflow, ends in a failed check.
            Preconditions.fail("Check failed.");
            return;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast is unchecked at run time, so the same throwable object is thrown. The return
        // type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
