/*
 * Contract for an openable byte channel: write bytes, read a slice by position and size, reset or
 * rewind.
 */
package app.crypto2;

import sdk.exceptions.ParamException;

public  interface ByteChannel {

	boolean isOpen();

	void write(byte[] data) throws ParamException;

	byte[] read(int position, int size) throws ParamException;

	void open() throws ParamException;

	void close() throws ParamException;

	ByteChannel reset();

	ByteChannel rewind();
	
	
}
