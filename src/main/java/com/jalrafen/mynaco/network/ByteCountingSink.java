/*
 * Acts as an okio sink that discards all data and only tracks how many bytes passed through. Each
 * write goes into a private Buffer, and counted() then adds the buffer's size to a running total
 * and clears it. flush, emit and close just run that same step. Because of this, the total stays
 * correct without any call order, and the sink keeps accepting writes after close.
 */
package com.jalrafen.mynaco.network;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.BufferedSink;
import okio.ByteString;
import okio.Source;
import okio.Timeout;

/**
 * A sink that keeps nothing and counts the bytes written to it.
 */
public class ByteCountingSink implements BufferedSink {
    /**
     * Holds bytes only from a write until the counted() call that follows it. The data itself is
     * dropped.
     */
    private final Buffer buffer = new Buffer();
    /**
     * Running total of the bytes already drained from buffer.
     */
    private long byteCount;

    public long byteCount() {
        // Adds whatever is still pending in the buffer. That is non-zero only when a caller wrote
        // straight into buffer() with no later write, flush, emit or close. For example, 10
        // counted plus 4 pending returns 14.
        return byteCount + buffer.size();
    }

    private BufferedSink counted() {
        // Adds the size before clearing, so a byte is counted when it leaves the buffer and is not
        // counted again. It returns this so the write methods can hand it back for chaining.
        byteCount += buffer.size();
        buffer.clear();
        return this;
    }

    @Override
    public Buffer buffer() {
        return buffer;
    }

    @Override
    public void write(Buffer source, long byteCount) {
        // The parameter byteCount shadows the field. The field is changed only in counted().
        buffer.write(source, byteCount);
        counted();
    }

    @Override
    public BufferedSink write(ByteString byteString) {
        buffer.write(byteString);
        return counted();
    }

    @Override
    public BufferedSink write(byte[] source) {
        buffer.write(source);
        return counted();
    }

    @Override
    public BufferedSink write(byte[] source, int offset, int byteCount) {
        buffer.write(source, offset, byteCount);
        return counted();
    }

    @Override
    public int write(ByteBuffer source) throws IOException {
        // Keeps the number of bytes taken from the ByteBuffer, because counted() empties the
        // buffer before the method returns.
        int written = buffer.write(source);
        counted();
        return written;
    }

    @Override
    public long writeAll(Source source) throws IOException {
        long total = 0;
        // Reads up to 8192 bytes per pass into the buffer and drains it after each pass, ending
        // when the source returns -1. The returned total covers only this call: reads of 8192 and
        // then 100 return 8292.
        for (long read; (read = source.read(buffer, 8192)) != -1; counted()) {
            total += read;
        }
        return total;
    }

    @Override
    public BufferedSink write(Source source, long byteCount) throws IOException {
        buffer.write(source, byteCount);
        return counted();
    }

    @Override
    public BufferedSink writeUtf8(String string) {
        buffer.writeUtf8(string);
        return counted();
    }

    @Override
    public BufferedSink writeUtf8(String string, int beginIndex, int endIndex) {
        buffer.writeUtf8(string, beginIndex, endIndex);
        return counted();
    }

    @Override
    public BufferedSink writeUtf8CodePoint(int codePoint) {
        buffer.writeUtf8CodePoint(codePoint);
        return counted();
    }

    @Override
    public BufferedSink writeString(String string, Charset charset) {
        buffer.writeString(string, charset);
        return counted();
    }

    @Override
    public BufferedSink writeString(String string, int beginIndex, int endIndex, Charset charset) {
        buffer.writeString(string, beginIndex, endIndex, charset);
        return counted();
    }

    @Override
    public BufferedSink writeByte(int b) {
        buffer.writeByte(b);
        return counted();
    }

    @Override
    public BufferedSink writeShort(int s) {
        buffer.writeShort(s);
        return counted();
    }

    @Override
    public BufferedSink writeShortLe(int s) {
        buffer.writeShortLe(s);
        return counted();
    }

    @Override
    public BufferedSink writeInt(int i) {
        buffer.writeInt(i);
        return counted();
    }

    @Override
    public BufferedSink writeIntLe(int i) {
        buffer.writeIntLe(i);
        return counted();
    }

    @Override
    public BufferedSink writeLong(long v) {
        buffer.writeLong(v);
        return counted();
    }

    @Override
    public BufferedSink writeLongLe(long v) {
        buffer.writeLongLe(v);
        return counted();
    }

    @Override
    public BufferedSink writeDecimalLong(long v) {
        buffer.writeDecimalLong(v);
        return counted();
    }

    @Override
    public BufferedSink writeHexadecimalUnsignedLong(long v) {
        buffer.writeHexadecimalUnsignedLong(v);
        return counted();
    }

    @Override
    public void flush() {
        // Nothing is sent anywhere, so flushing, emitting and closing only fold pending bytes into
        // the count.
        counted();
    }

    @Override
    public BufferedSink emit() {
        return counted();
    }

    @Override
    public BufferedSink emitCompleteSegments() {
        return counted();
    }

    @Override
    public OutputStream outputStream() {
        // Stream writes go through this sink's own write methods, so they are counted like any
        // other write.
        return new OutputStream() {
            @Override
            public void write(int b) {
                writeByte(b);
            }

            @Override
            public void write(byte[] data, int offset, int byteCount) {
                ByteCountingSink.this.write(data, offset, byteCount);
            }
        };
    }

    @Override
    public boolean isOpen() {
        // Stays true after close, which does not stop further writes.
        return true;
    }

    @Override
    public Timeout timeout() {
        // No deadline applies to writes into the in-memory buffer.
        return Timeout.NONE;
    }

    @Override
    public void close() {
        counted();
    }
}
