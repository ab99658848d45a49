/*
 * Byte FIFO over a fixed array that wraps around. readPos and count mark the filled region, and
 * the write position is (readPos + count) % capacity. write stores only as many bytes as fit, and
 * read returns at most count bytes. For example, with capacity 8, readPos 6 and count 0, writing 4
 * bytes puts 2 at indexes 6..7 and 2 at 0..1, leaving count 4.
 */
package unnamed;

import java.util.Arrays;

public class RingBuffer {
	private byte[] data;
	private int readPos;
	private int count;

	public RingBuffer(int bufferSize) {
		readPos = 0;
		count = 0;
		data = new byte[bufferSize];
	}

	public RingBuffer(byte[] initialData) {
		readPos = 0;
		count = 0;
		data = initialData;
	}

	/**
	 * Takes the caller's array and positions as they are, so readPos and count must already lie
	 * within the array.
	 */
	public RingBuffer(byte[] storage, int readPos, int count) {
		this.data = storage;
		this.readPos = readPos;
		this.count = count;
	}

	public int write(byte[] buffer, int off, int len) {
		// A zero-length array makes this modulo, and the one in read, throw ArithmeticException.
		int writePos = (readPos + count) % data.length;
		int eofSize = data.length - writePos;
		int available = data.length - count;
		int writeSize = Math.min(len, available);
		if (writeSize > eofSize) {
			System.arraycopy(buffer, off, data, writePos, eofSize);
			System.arraycopy(buffer, off + eofSize, data, 0, writeSize - eofSize);
		} else
			System.arraycopy(buffer, off, data, writePos, writeSize);
		count += writeSize;
		return writeSize;
	}

	public int read(byte[] buffer, int off, int len) {
		int eofSize = data.length - readPos;
		int readSize = Math.min(len, count);
		if (readSize > eofSize) {
			System.arraycopy(data, readPos, buffer, off, eofSize);
			System.arraycopy(data, 0, buffer, off + eofSize, readSize - eofSize);
		} else
			System.arraycopy(data, readPos, buffer, off, readSize);
		readPos = (readPos + readSize) % data.length;
		count -= readSize;
		return readSize;
	}

	public int getCount() {
		return count;
	}

	public int getCapacity() {
		return data.length;
	}

	public int getSpace() {
		return data.length - count;
	}

	/**
	 * Returns the backing array itself, not a copy.
	 */
	public byte[] getBuffer() {
		return data;
	}

	public int getReadPos() {
		return readPos;
	}

	@Override
	public String toString() {
		return Arrays.toString(data) + ", " + readPos + ", " + count;
	}
}
