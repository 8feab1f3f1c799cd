/*
 * Reads a status and then a TLV block from the reader, and copies tags 0x01, 0x02 and 0x03 into
 * three string fields.
 */
package app.card.result;

import app.message2.MessageReader;

public class ReaderInfo extends TlvMap{
	public String tusnValue;
	public String randomValue;
	public String sndataValue;

	public enum TagId {
		tusn((byte) 0x01),
		random((byte) 0x02),
		sndata((byte) 0x03),
		Max((byte)0xFF);

		public byte code;

		TagId(byte code) {
			this.code = code;
		}
		public byte getCode() {
			return code;
		}


	}

	public void readFrom(MessageReader reader) {
		// The status is read before parse, so the reader must supply the status followed by the
		// length-prefixed TLV block.
		header = reader.readStatus();
		parse(reader);

		// A tag missing from the block leaves its field null, because getString returns null for
		// an absent tag.
		tusnValue = getString(TagId.tusn.code);
		randomValue = getString(TagId.random.code);
		sndataValue = getString(TagId.sndata.code);
	}

}
