package app.crypto2;

public final class MessageUtil {

	/**
	 * Adds information from exception.
	 * 
	 * @param e
	 *            throwable exception.
	 * @param sb
	 *            string builder.
	 * @return the builder's content
	 */
	public static String appendMessage(Exception e, StringBuilder sb) {
		sb.append(e.getMessage());
		return sb.toString();
	}

}
