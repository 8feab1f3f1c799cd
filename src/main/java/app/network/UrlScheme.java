package app.network;

/**
 * Tipos de protocolo
 *
 * @class UrlScheme
 */
public enum UrlScheme {
	HTTP("http"), HTTPS("https");

	/** Protocolo */
	public String scheme;


	// construtor
	UrlScheme(String scheme) {
		this.scheme = scheme;
	}


	/**
	 * Obter todos estes protocolos
	 *
	 * @static
	 * @returns {UrlScheme[]} [out] - protocolos
	 */
	public static UrlScheme[] all() {
		UrlScheme[] schemes = {HTTP, HTTPS};
		return schemes;
	}

	/**
	 * Obter um protocolo a partir do código
	 *
	 * @static
	 * @param {int} [in] - código do protocolo
	 * @returns {UrlScheme} [out] - protocolo, null se inválido
	 */
	public static UrlScheme fromCode(int value) {
		// The codes are positional: 0 is HTTP and 1 is HTTPS. Any other value returns null.
		switch (value) {
			case 0x00:
				return UrlScheme.HTTP;
			case 0x01:
				return UrlScheme.HTTPS;

			default:
				return null;
		}
	}

	/**
	 * Obter um protocolo a partir do nome
	 *
	 * @static
	 * @param {String} [in] - protocolo
	 * @returns {UrlScheme} [out] - protocolo, null se inválido/erro
	 */
	public static UrlScheme fromScheme(String scheme) {
		// The match is case-sensitive against the lower-case scheme string, so "HTTPS" returns
		// null.
		for (UrlScheme s : UrlScheme.values())
			if (s.getScheme().equals(scheme)) return s;

		return null;
	}


	/**
	 * Obter o nome do protocolo
	 *
	 * @external
	 * @returns {String} [out] - nome
	 */
	public String getScheme() {
		return scheme;
	}
}
