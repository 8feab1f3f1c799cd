/*
 * Callback for readEmvTags, which passes the tag data read from the device in the ApduCommand's
 * apdu field.
 */
package lefu.api;

public interface EmvDataCallback extends BaseListener {
	public abstract void onEmvData(ApduCommand emvData);
}
