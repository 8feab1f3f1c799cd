package app.network;

/**
 * Tipos de rede
 *
 * @class NetworkType
 */
public enum NetworkType {
	ANY(0x00), WIFI(0x01), GSM(0x02), ETHERNET(0x03), PCH(0x04);


	public int value;

	// construtor
	NetworkType(int value) {
		this.value = value;
	}


	/**
	 * Obter todos os tipos de redes
	 *
	 * @returns {NetworkType[]} [p] - todos os tipos
	 */
	public static NetworkType[] all() {
		NetworkType[] networks = {ANY, WIFI, GSM, ETHERNET, PCH};
		return networks;
	}

	/**
	 * Obter a partir de um valor de referência
	 *
	 * @param {int} [p] - valor de referência
	 * @returns {NetworkType} [p] - tipo de rede, null se inválido/erro
	 */
	public static NetworkType fromCode(int value) {
		// Each code must stay equal to the value given to its constant above. Unknown codes return
		// null.
		switch (value) {
			case 0x00:
				return ANY;
			case 0x01:
				return WIFI;
			case 0x02:
				return GSM;
			case 0x03:
				return ETHERNET;
			case 0x04:
				return PCH;

			default:
				return null;
		}
	}

	/**
	 * Obter a partir de um tipo
	 *
	 * @param {String} [p] - identificador do tipo
	 * @returns {NetworkType} [p] - tipo de rede, null se inválido/erro
	 */
	public static NetworkType fromName(String value) {
		// This is an exact, case-sensitive match on the constant name, so "wifi" returns null.
		for (NetworkType n : NetworkType.values())
			if (n.name().equals(value)) return n;

		return null;
	}


	/**
	 * Resolver o tipo ('ANY' -> 'ETHERNET', 'WIFI' -> 'GSM', 'ETHERNET' -> 'WIFI'; os restantes não têm resolução)
	 *
	 * @returns {NetworkType} [p] - tipo resolvido, `null` se falhou a resolução
	 */
	public NetworkType resolve() {
		// The switch is on the numeric value. Repeated resolution from ANY goes ETHERNET, then
		// WIFI, then GSM. GSM and PCH have no successor and return null.
		switch (value) {
			case 0x00: // 'ANY'
				return NetworkType.ETHERNET;
			case 0x01: // 'WIFI'
				return NetworkType.GSM;

			case 0x03: // 'ETHERNET'
				return NetworkType.WIFI;

			default:
				return null;
		}
	}

	/**
	 * Obter a flag de que o tipo é 'ANY'
	 * @returns {boolean} [p] - tipo é 'ANY'
	 */
	public boolean isAny() {
		return value == NetworkType.ANY.value;
	}

	/**
	 * Obter a flag de que o tipo tem resolução
	 * @returns {boolean} [p] - o tipo tem um tipo resolvido
	 */
	public boolean isResolved() {
		// True for ANY, WIFI and ETHERNET, false for GSM and PCH. It means the type has a
		// successor in resolve(), not that it is final.
		return resolve() != null;
	}


	/**
	 * Obter o valor de referência do tipo
	 *
	 * @returns {int} [p] - valor de referência
	 */
	public int getValue() {
		return value;
	}
}
