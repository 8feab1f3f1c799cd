/*
 * Plain entry of ok, message and count, without BaseBean header.
 */
package app.card.result;

public class StatusEntry {
	public boolean ok;
	public String message;
	public int count;

}
