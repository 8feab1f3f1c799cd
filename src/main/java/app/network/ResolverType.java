package app.network;

/**
 * Tipos de resolvedor
 *
 * @class ResolverType
 */
public enum ResolverType {
	IP(0x00), DNS(0x01);


	public int code;

	// constructor
	ResolverType(int code) {
		this.code = code;
	}


	/**
	 * Obter todos os itens
	 *
	 * @static
	 * @returns {ResolverType[]} [p] - itens
	 */
	public static ResolverType[] all() {
		ResolverType[] resolvers = {IP, DNS};
		return resolvers;
	}

	/**
	 * Obter a partir de um código
	 *
	 * @static
	 * @param {int} [p] - código do tipo
	 * @returns {ResolverType} [p] - tipo do resolvedor, ou null caso não tenheja sucesso
	 */
	public static ResolverType fromCode(int code) {
		// Codes match those given to the constants: 0x00 is IP, 0x01 is DNS. Any other code
		// returns null, so callers must check for it.
		switch (code) {
			case 0x00:
				return ResolverType.IP;

			case 0x01:
				return ResolverType.DNS;

			default:
				return null;
		}
	}

	/**
	 * Obter a partir de um nome
	 *
	 * @static
	 * @param {String} [p] - nome
	 * @returns {ResolverType} [p] - tipo do resolvedor, ou null caso não tenheja sucesso
	 */
	public static ResolverType fromName(String name) {
		// The name is upper-cased before the comparison, so "dns" and "Dns" both give DNS.
		for (ResolverType type : ResolverType.values())
			if (type.name().equals(name.toUpperCase())) return type;

		return null;
	}


	/**
	 * Obter o código do tipo
	 *
	 * @external
	 * @returns {int} [p] - código do tipo
	 */
	public int getCode() {
		return code;
	}
}
