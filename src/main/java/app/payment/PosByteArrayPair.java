/*
 * Holds two PosByteArray references, both null until they are set by the two-argument constructor
 * or the setters, which store the given reference as it is.
 */
package app.payment;

import com.pos.sdk.utils.PosByteArray;

public class PosByteArrayPair {
	public PosByteArray first = null;
	public PosByteArray second = null;

	public PosByteArrayPair() {
	}

	public PosByteArray getFirst() {
		return this.first;
	}

	public PosByteArray getSecond() {
		return this.second;
	}

	public void setFirst(PosByteArray s) {
		this.first = s;
	}

	public void setSecond(PosByteArray s) {
		this.second = s;
	}

	public PosByteArrayPair(PosByteArray first, PosByteArray second) {
		this.first = first;
		this.second = second;
	}
}
