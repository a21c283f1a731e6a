/*
 * Base for codecs that turn each block of unencodedBlockSize input bytes into encodedBlockSize
 * output bytes, with optional line wrapping. A subclass's encode(in, inPos, inAvail, context)
 * writes output into a growable buffer inside a CodecContext. encode(byte[]) drives one run: one
 * call with all the input, one with inAvail -1 to mark the end, then readResults copies out every
 * pending byte. getEncodedLength predicts the output size from the same block and line settings.
 */
package unnamed;

import java.util.Arrays;

public abstract class BlockCodec {
    /**
     * Fixed at 61 whatever pad the constructor receives.
     */
    @Deprecated
    protected final byte legacyPad;
    private final int unencodedBlockSize;
    private final int encodedBlockSize;
    protected final int lineLength;
    private final int lineSeparatorLength;
    protected final byte pad;

    /**
     * Mutable state for a single run. encode creates a fresh one on each call.
     */
    public static class CodecContext {
        int ibitWorkArea;
        long lbitWorkArea;
        byte[] buffer;
        /**
         * pos is where the next output byte goes and readPos is the next byte to hand out, so
         * buffer[readPos, pos) is pending output.
         */
        int pos;
        int readPos;
        boolean eof;
        int currentLinePos;
        int modulus;

        CodecContext() {
        }

        public String toString() {
            return String.format("%s[buffer=%s, currentLinePos=%s, eof=%s, ibitWorkArea=%s, lbitWorkArea=%s, modulus=%s, pos=%s, readPos=%s]", getClass().getSimpleName(), Arrays.toString(this.buffer), this.currentLinePos, this.eof, this.ibitWorkArea, this.lbitWorkArea, this.modulus, this.pos, this.readPos);
        }
    }

    protected abstract boolean isInAlphabet(byte b);

    abstract void encode(byte[] in, int inPos, int inAvail, CodecContext context);

    protected BlockCodec(int unencodedBlockSize, int encodedBlockSize, int lineLength, int lineSeparatorLength, byte pad) {
        this.legacyPad = (byte) 61;
        this.unencodedBlockSize = unencodedBlockSize;
        this.encodedBlockSize = encodedBlockSize;
        // Line wrapping is off (0) unless both lengths are positive; otherwise the line length is
        // rounded down to whole encoded blocks, e.g. 75 with blocks of 4 gives 18 × 4 = 72.
        this.lineLength = (lineLength <= 0 || lineSeparatorLength <= 0) ? 0 : (lineLength / encodedBlockSize) * encodedBlockSize;
        this.lineSeparatorLength = lineSeparatorLength;
        this.pad = pad;
    }

    protected BlockCodec(int unencodedBlockSize, int encodedBlockSize, int lineLength, int lineSeparatorLength) {
        this(unencodedBlockSize, encodedBlockSize, lineLength, lineSeparatorLength, (byte) 61);
    }

    int available(CodecContext context) {
        return context.buffer != null ? context.pos - context.readPos : 0;
    }

    protected int getDefaultBufferSize() {
        return 8192;
    }

    /**
     * First use allocates getDefaultBufferSize() bytes and resets both indexes; later calls double
     * the array and keep its contents and indexes.
     */
    private byte[] resizeBuffer(CodecContext context) {
        if (context.buffer == null) {
            context.buffer = new byte[getDefaultBufferSize()];
            context.pos = 0;
            context.readPos = 0;
        } else {
            byte[] b = new byte[context.buffer.length * 2];
            System.arraycopy(context.buffer, 0, b, 0, context.buffer.length);
            context.buffer = b;
        }
        return context.buffer;
    }

    protected byte[] ensureBufferSize(int size, CodecContext context) {
        // Grows the buffer when fewer than size bytes are free after pos, e.g. length 8192, pos
        // 8190, size 4 → 8194 > 8192 → doubled to 16384.
        return (context.buffer == null || context.buffer.length < context.pos + size) ? resizeBuffer(context) : context.buffer;
    }

    /**
     * Copies up to bAvail pending bytes and returns how many it copied. Once everything has been
     * read, the buffer is dropped, so the next call returns -1 if eof is set and 0 otherwise.
     */
    int readResults(byte[] b, int bPos, int bAvail, CodecContext context) {
        if (context.buffer != null) {
            int len = Math.min(available(context), bAvail);
            System.arraycopy(context.buffer, context.readPos, b, bPos, len);
            context.readPos += len;
            if (context.readPos < context.pos) {
                return len;
            }
            context.buffer = null;
            return len;
        } else if (context.eof) {
            return -1;
        } else {
            return 0;
        }
    }

    public byte[] encode(byte[] pArray) {
        // Null or empty input is returned as the same reference, without encoding.
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }
        CodecContext context = new CodecContext();
        encode(pArray, 0, pArray.length, context);
        // The negative length tells the subclass that input has ended, so it can flush any partial
        // block.
        encode(pArray, 0, -1, context);
        byte[] result = new byte[context.pos - context.readPos];
        readResults(result, 0, result.length, context);
        return result;
    }

    /**
     * True as soon as any byte equals pad or is in the subclass's alphabet; a null array gives
     * false.
     */
    protected boolean containsAlphabetOrPad(byte[] arrayOctet) {
        if (arrayOctet == null) {
            return false;
        }
        int length = arrayOctet.length;
        int i = 0;
        while (i < length) {
            byte element = arrayOctet[i];
            if (this.pad == element || isInAlphabet(element)) {
                return true;
            }
            i++;
        }
        return false;
    }

    public long getEncodedLength(byte[] pArray) {
        // Counts whole blocks rounded up, then adds one separator per started line, e.g. 10 bytes
        // with 3→4 blocks gives (12/3) × 4 = 16, and lineLength 76 with separator 2 gives 16 +
        // ((16+75)/76) × 2 = 18.
        long len = (long) ((pArray.length + this.unencodedBlockSize - 1) / this.unencodedBlockSize) * this.encodedBlockSize;
        if (this.lineLength > 0) {
            return len + ((len + this.lineLength - 1) / this.lineLength) * this.lineSeparatorLength;
        }
        return len;
    }
}
