/*
 * An input-stream wrapper that reverses a per-byte shift over a fixed-length leading region of the
 * wrapped stream and passes later bytes through unchanged. A pos counter tracks how far the stream
 * has advanced, so single-byte reads, bulk reads, skip, mark and reset all agree on whether the
 * next byte still lies in the shifted region.
 */
package com.norterex.app.reader.nativereader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DecryptionFilterInputStream extends FilterInputStream {

	// Only this many leading bytes of the stream are shifted by M.
	private static final int DECRYPTION_COUNT_BYTES = 489;
	
	/**
	 * The shift subtracted, modulo 256, from each byte in the leading region.
	 */
	private int M = 0;

	private long pos = 0;
	private long mark = 0;
	
	DecryptionFilterInputStream(InputStream stream, int M) {
		super(stream);
		this.M = M;
	}
	
	public int read() throws IOException {
		int b = in.read();
		if (b != -1 && pos < DECRYPTION_COUNT_BYTES) {
			// Adding 256 keeps the difference non-negative before the modulo; for example, byte 3
			// with M = 5 gives (259 - 5) % 256 = 254.
			b += 256;
			b = (byte)((b - M) % 256) & 0xFF;
			pos += 1;
			return b;
		}
		return b;
	}
	
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		int n =  super.read(b, off, len);
		if (n > 0) {
			if (pos>=0 && pos < DECRYPTION_COUNT_BYTES) {
				// Decrypt only the bytes just read that still lie in the encrypted region.
				long end = off + Math.min(n, DECRYPTION_COUNT_BYTES - pos);
				for (int i=off; i<end; i++) {
					b[i] = (byte)((b[i] + 256 - M) % 256);
				}
				// pos advances by the full count, so the next call sees the region as finished.
				pos+=n;
			} else {
				pos+=n;
			}
		}
		return n;
	}

	public synchronized long skip(long n) throws IOException {
		long count = super.skip(n);
		if (count > 0) {
			// Skipped bytes count toward the region, so they are never shifted later.
			pos+=count;
		}
		return count;
	}

	public synchronized void mark(int readlimit) {
		super.mark(readlimit);
		// Saving pos lets reset restore the region position along with the wrapped stream's
		// position.
		mark = pos;
	}

	public synchronized void reset() throws IOException {
		if (!markSupported()) {
			throw new IOException("Mark not supported.");
		}
		super.reset();
		pos = mark;
	}

}
