package com.dalmeno.newsapp.handle;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

/**
 * Writes data as a sequence of sub-blocks, which have a length 0 to 255.
 * <p>An instance of this class wraps around another byte-oriented output stream
 * to convert raw bytes into sub-blocks (also a 0 terminator byte is needed).
 * The application writes the entire stream of bytes with this class, and
 * calling {@link #detach()} wraps up the stream and detaches from the underlying
 * output stream. {@code detach()} guarantees that it does not close the
 * underlying stream, leaving it open for other uses.</p>
 */
final class SubblockOutputStream
		extends OutputStream{
	
	private byte[] buffer;  // At any given time, contains the slice from 0 to bufferFilled
	
	private int bufferFilled;
	
	private OutputStream output;
	
	public SubblockOutputStream(OutputStream out) {
		output = Objects.requireNonNull(out);  // Also handles null check
		// The capacity is 255 because each sub-block's length is written as a single byte.
		buffer = new byte[0xFF];
		bufferFilled = 0;
	}
	
	@Override
	public void write(int b)
			throws IOException{
		buffer[bufferFilled] = (byte)b;
		bufferFilled++;
		// A full buffer is written at once, so no sub-block exceeds 255 bytes. For example, 300
		// bytes become a 255-byte block, then a 45-byte block on the next flush.
		if (bufferFilled == buffer.length){
			flush();
		}
	}
	
	@Override
	public void flush()
			throws IOException{
		// An empty buffer writes nothing, because a zero-length block would read as the
		// terminator.
		if (bufferFilled > 0){
			// The length byte comes before the data bytes.
			output.write(bufferFilled);
			output.write(buffer, 0, bufferFilled);
			output.flush();
			bufferFilled = 0;
		}
	}
	
	/**
	 * Writes out the mandatory zero-length sub-block, releases resources, and detaches the underlying stream. The underlying output stream is never closed. {@code detach()} can be called only once, and after calling the method, the object is unusable forever.
	 * @throws IOException if an I/O exception occurs
	 * @throws IllegalStateException if the instance already finished
	 */
	public void detach()
			throws IOException{
		if (output == null){
			throw new IllegalStateException();
		}
		
		// Pending data must be written before the zero terminator.
		flush();
		output.write(0);
		buffer = null;
		bufferFilled = -1;
		output = null;
	}
}
