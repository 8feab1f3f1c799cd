/*
 * Holds a cashbox's connection settings as four optional sections (cash-register link, serial/USB
 * port, Bluetooth and Ethernet) and converts them to and from JSON with Gson. Each section is a
 * plain bean whose fields Gson fills by reflection. Enum fields go through the four nested
 * adapters, which both fromJson and toJson register, so a value written by one can be read back by
 * the other. Missing JSON keys leave Java defaults (null, 0, false), so callers must expect null
 * sections and null enums. Serialization failures never throw; they are logged and reported as a
 * null result.
 */
package com.sdk.common;

import android.util.Log;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.Expose;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import app.log.Logger;

import java.io.IOException;
import java.util.Objects;

public class CashboxSettings {
	/**
	 * Tag used for every Logger call in this class, in the JSON helpers and in getEcrSettings.
	 */
	public static final String LOG_TAG = "CashboxSettings";

	@Expose
	@Keep
	private ECRSettings ecrSettings;

	@Expose
	@Keep
	private ComUsbSettings comUsbSettings;

	@Expose
	@Keep
	private BluetoothSettings bluetoothSettings;

	@Expose
	@Keep
	private EthernetSettings ethernetSettings;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		CashboxSettings that = (CashboxSettings) o;
		return Objects.equals(ecrSettings, that.ecrSettings) &&
				Objects.equals(comUsbSettings, that.comUsbSettings) &&
				Objects.equals(bluetoothSettings, that.bluetoothSettings) &&
				Objects.equals(ethernetSettings, that.ethernetSettings);
	}

	@Override
	public int hashCode() {
		// Uses exactly the fields compared in equals, so both methods must change together to keep
		// equal objects hashing alike.
		return Objects.hash(ecrSettings, comUsbSettings, bluetoothSettings, ethernetSettings);
	}

	@Override
	public String toString() {
		return "CashboxSettings{" +
				"ecrSettings=" + ecrSettings +
				", comUsbSettings=" + comUsbSettings +
				", bluetoothSettings=" + bluetoothSettings +
				", ethernetSettings=" + ethernetSettings +
				'}';
	}

	// Only @Expose fields are handled; the settings enums are written by name.
	public static <T> T fromJson(String json, Class<T> type) {
		// Builds a fresh Gson per call that sees only @Expose fields and converts the four
		// settings enums through the nested adapters.
		try {
			Gson gson = new GsonBuilder()
					.excludeFieldsWithoutExposeAnnotation()
					.registerTypeAdapter(ECRSettings.CommunicationType.class, new CashboxSettings.CommunicationTypeAdapter())
					.registerTypeAdapter(ECRSettings.CashRegisterProtocol.class, new CashboxSettings.CashRegisterProtocolAdapter())
					.registerTypeAdapter(ComUsbSettings.Parity.class, new CashboxSettings.ParityAdapter())
					.registerTypeAdapter(CashboxSettings.ComUsbSettings.StopBits.class, new CashboxSettings.StopBitsAdapter())
					.create();

			// The type argument decides the result class, so the same helper can parse a whole
			// CashboxSettings or a single section such as ComUsbSettings.
			return gson.fromJson(json, type);

		} catch (Exception ex) {
			// Any failure, including malformed JSON or an unknown enum name thrown from an
			// adapter's valueOf, is logged with its stack trace instead of propagating.
			Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(ex));
		}
		// Null means the parse failed; it is also what Gson gives for empty input, so callers
		// cannot tell the two apart.
		return null;
	}

	/**
	 * Mirrors fromJson's configuration; the same four adapters must be registered here or enum
	 * values would be written in a form fromJson does not expect.
	 */
	public static <T> String toJson(T data) {
		try {
			Gson gson = new GsonBuilder()
					.excludeFieldsWithoutExposeAnnotation()
					.registerTypeAdapter(ECRSettings.CommunicationType.class, new CashboxSettings.CommunicationTypeAdapter())
					.registerTypeAdapter(ECRSettings.CashRegisterProtocol.class, new CashboxSettings.CashRegisterProtocolAdapter())
					.registerTypeAdapter(ComUsbSettings.Parity.class, new CashboxSettings.ParityAdapter())
					.registerTypeAdapter(ComUsbSettings.StopBits.class, new CashboxSettings.StopBitsAdapter())
					.create();

			// Null section fields are left out of the output, since Gson skips null fields unless
			// told to serialize them.
			return gson.toJson(data);

		} catch (Exception ex) {
			Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(ex));
		}
		// Null is returned only after a logged failure.
		return null;
	}

	/**
	 * Writes StopBits by constant name, so the JSON holds for example "_1_5" rather than its
	 * numeric code 2.
	 */
	public static class StopBitsAdapter extends TypeAdapter<ComUsbSettings.StopBits> {

		@Override
		public void write(JsonWriter out, ComUsbSettings.StopBits value) throws IOException {
			// A null enum is written as JSON null rather than passed to name(), which would throw.
			if (value == null) {
				out.nullValue();
				return;
			}

			out.value(value.name());
		}

		@Override
		public ComUsbSettings.StopBits read(JsonReader in) throws IOException {
			// Expects a string token; a name not matching a constant makes valueOf throw
			// IllegalArgumentException, which fromJson turns into a null result.
			return ComUsbSettings.StopBits.valueOf(in.nextString());
		}
	}

	/**
	 * Same name-based mapping for Parity, e.g. EVEN is stored as "EVEN", not as code 1.
	 */
	public static class ParityAdapter extends TypeAdapter<ComUsbSettings.Parity> {

		@Override
		public void write(JsonWriter out, ComUsbSettings.Parity value) throws IOException {
			if (value == null) {
				out.nullValue();
				return;
			}

			out.value(value.name());
		}

		@Override
		public ComUsbSettings.Parity read(JsonReader in) throws IOException {
			return ComUsbSettings.Parity.valueOf(in.nextString());
		}
	}

	/**
	 * Same name-based mapping for CashRegisterProtocol; renaming a constant would stop previously
	 * saved JSON from parsing.
	 */
	public static class CashRegisterProtocolAdapter extends TypeAdapter<ECRSettings.CashRegisterProtocol> {

		@Override
		public void write(JsonWriter out, ECRSettings.CashRegisterProtocol value) throws IOException {
			if (value == null) {
				out.nullValue();
				return;
			}

			out.value(value.name());
		}

		@Override
		public ECRSettings.CashRegisterProtocol read(JsonReader in) throws IOException {
			return ECRSettings.CashRegisterProtocol.valueOf(in.nextString());
		}
	}

	/**
	 * Same name-based mapping for CommunicationType, e.g. ETHERNET is stored as "ETHERNET", not as
	 * code 4.
	 */
	public static class CommunicationTypeAdapter extends TypeAdapter<ECRSettings.CommunicationType> {

		@Override
		public void write(JsonWriter out, ECRSettings.CommunicationType value) throws IOException {
			if (value == null) {
				out.nullValue();
				return;
			}

			out.value(value.name());
		}

		@Override
		public ECRSettings.CommunicationType read(JsonReader in) throws IOException {
			return ECRSettings.CommunicationType.valueOf(in.nextString());
		}
	}


	public BluetoothSettings getBluetoothSettings() {
		return bluetoothSettings;
	}

	/**
	 * Logs at most one verbose message, for the first missing piece checked in order (section,
	 * then communication type, then protocol), and returns the field unchanged either way, so
	 * callers still need their own null checks.
	 */
	public ECRSettings getEcrSettings() {
		if (ecrSettings == null) {
			Logger.getInstance().verbose(LOG_TAG, "EcrSettings is null.");
		} else if (ecrSettings.getCommunicationType() == null) {
			Logger.getInstance().verbose(LOG_TAG, "ecrSettings.getCommunicationType() is null.");
		} else if (ecrSettings.getCashRegisterProtocol() == null) {
			Logger.getInstance().verbose(LOG_TAG, "ecrSettings.getCashRegisterProtocol() is null.");
		}

		return ecrSettings;
	}

	public EthernetSettings getEthernetSettings() {
		return ethernetSettings;
	}

	public ComUsbSettings getComUsbSettings() {
		return comUsbSettings;
	}

	public void setBluetoothSettings(BluetoothSettings bluetoothSettings) {
		this.bluetoothSettings = bluetoothSettings;
	}

	public void setComUsbSettings(ComUsbSettings comUsbSettings) {
		this.comUsbSettings = comUsbSettings;
	}

	public void setEcrSettings(ECRSettings ecrSettings) {
		this.ecrSettings = ecrSettings;
	}

	public void setEthernetSettings(EthernetSettings ethernetSettings) {
		this.ethernetSettings = ethernetSettings;
	}

	/**
	 * Bluetooth pairing options; the two booleans default to false when absent from JSON.
	 */
	public static class BluetoothSettings {

		@Expose
		@Keep
		private String deviceName;

		@Expose
		@Keep
		private boolean requirePinCode;

		@Expose
		@Keep
		private String pinCode;

		@Expose
		@Keep
		private boolean deviceVisibilityIndicator;

		/**
		 * Booleans are compared directly and the two strings null-safely, so a null pin code
		 * equals only another null.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			BluetoothSettings that = (BluetoothSettings) o;
			return requirePinCode == that.requirePinCode &&
					deviceVisibilityIndicator == that.deviceVisibilityIndicator &&
					Objects.equals(deviceName, that.deviceName) &&
					Objects.equals(pinCode, that.pinCode);
		}

		@Override
		public int hashCode() {
			return Objects.hash(deviceName, requirePinCode, pinCode, deviceVisibilityIndicator);
		}

		@Override
		public String toString() {
			return "BluetoothSettings{" +
					"deviceName='" + deviceName + '\'' +
					", requirePinCode=" + requirePinCode +
					", pinCode='" + pinCode + '\'' +
					", deviceVisibilityIndicator=" + deviceVisibilityIndicator +
					'}';
		}

		public String getDeviceName() {
			return deviceName;
		}

		public boolean isRequirePinCode() {
			return requirePinCode;
		}

		public String getPinCode() {
			return pinCode;
		}

		public boolean isDeviceVisibilityIndicator() {
			return deviceVisibilityIndicator;
		}

		public void setDeviceName(String deviceName) {
			this.deviceName = deviceName;
		}

		public void setRequirePinCode(boolean requirePinCode) {
			this.requirePinCode = requirePinCode;
		}

		public void setPinCode(String pinCode) {
			this.pinCode = pinCode;
		}

		public void setDeviceVisibilityIndicator(boolean deviceVisibilityIndicator) {
			this.deviceVisibilityIndicator = deviceVisibilityIndicator;
		}
	}

	/**
	 * Serial/USB port options; the enums are stored by name in JSON, while each constant also
	 * carries a separate numeric code.
	 */
	public static class ComUsbSettings {

		@Expose
		@Keep
		private int portNumber;

		@Expose
		@Keep
		private String baudrate;

		@Expose
		@Keep
		private int numberOfBits;

		@Expose
		@Keep
		private Parity parity;

		@Expose
		@Keep
		private StopBits stopBits;

		/**
		 * The code is an explicit value independent of the declaration order, so reordering
		 * constants does not change what fromCode returns.
		 */
		public enum Parity {
			NONE(0),
			EVEN(1),
			ODD(2);

			public final int code;

			Parity(int code) {
				this.code = code;
			}

			public int getCode() {
				return this.code;
			}

			/**
			 * Linear search over the constants; a code with no match yields null, e.g. fromCode(3)
			 * returns null.
			 */
			public static Parity fromCode(int code) {
				for (Parity parity : values()) {
					if (parity.code == code) {
						return parity;
					}
				}
				return null;
			}

			/**
			 * Returns a new array each call in declaration order; a new constant must also be
			 * added here by hand.
			 */
			public static Parity[] allValues() {
				return new Parity[]{NONE, EVEN, ODD};
			}
		}

		/**
		 * Names start with an underscore because a Java identifier cannot begin with a digit; _1_5
		 * is the constant whose code is 2.
		 */
		public enum StopBits {
			_1(0),
			_2(1),
			_1_5(2);

			public final int code;

			StopBits(int code) {
				this.code = code;
			}

			public int getCode() {
				return this.code;
			}

			/**
			 * Same lookup as Parity.fromCode: fromCode(1) gives _2 and any code outside 0 to 2
			 * gives null.
			 */
			public static StopBits fromCode(int code) {
				for (StopBits stopBits : values()) {
					if (stopBits.code == code) {
						return stopBits;
					}
				}
				return null;
			}

			public static StopBits[] allValues() {
				return new StopBits[]{_1, _2, _1_5};
			}
		}

		/**
		 * Enums compare by identity and baudrate as a string, so "9600" and "09600" are different
		 * settings.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			ComUsbSettings that = (ComUsbSettings) o;
			return portNumber == that.portNumber &&
					numberOfBits == that.numberOfBits &&
					Objects.equals(baudrate, that.baudrate) &&
					parity == that.parity &&
					stopBits == that.stopBits;
		}

		@Override
		public int hashCode() {
			return Objects.hash(portNumber, baudrate, numberOfBits, parity, stopBits);
		}

		@Override
		public String toString() {
			return "ComUsbSettings{" +
					"portNumber=" + portNumber +
					", baudrate='" + baudrate + '\'' +
					", numberOfBits=" + numberOfBits +
					", party=" + parity +
					", stopBits=" + stopBits +
					'}';
		}

		public int getPortNumber() {
			return portNumber;
		}

		public String getBaudrate() {
			return baudrate;
		}

		public int getNumberOfBits() {
			return numberOfBits;
		}

		public Parity getParity() {
			return parity;
		}

		public StopBits getStopBits() {
			return stopBits;
		}

		public void setPortNumber(int portNumber) {
			this.portNumber = portNumber;
		}

		public void setBaudrate(String baudrate) {
			this.baudrate = baudrate;
		}

		public void setNumberOfBits(int numberOfBits) {
			this.numberOfBits = numberOfBits;
		}

		public void setParity(Parity parity) {
			this.parity = parity;
		}

		public void setStopBits(StopBits stopBits) {
			this.stopBits = stopBits;
		}
	}

	/**
	 * Cash-register link options: which protocol and which channel are used, plus three feature
	 * flags that default to false.
	 */
	public static class ECRSettings {

		@Expose
		@Keep
		private boolean allowedToStartTransaction;

		@Expose
		@Keep
		private boolean connectingWithHostViaCashier;

		@Expose
		@Keep
		private CashRegisterProtocol cashRegisterProtocol;

		@Expose
		@Keep
		private CommunicationType communicationType;

		@Expose
		@Keep
		private boolean printChequeOnTerminal;

		/**
		 * Codes start at 1, so fromCode(0) returns null, while fromCode(5) returns INTENT.
		 */
		public enum CommunicationType {
			COM(1),
			USB(2),
			BLUETOOTH(3),
			ETHERNET(4),
			INTENT(5);

			public final int code;

			CommunicationType(int code) {
				this.code = code;
			}

			public int getCode() {
				return this.code;
			}

			public static CommunicationType fromCode(int code) {
				for (CommunicationType type : values()) {
					if (type.code == code) {
						return type;
					}
				}
				return null;
			}

			/**
			 * Fixed list in declaration order, kept by hand alongside the constants.
			 */
			public static CommunicationType[] allValues() {
				return new CommunicationType[]{COM, USB, BLUETOOTH, ETHERNET, INTENT};
			}
		}

		/**
		 * Codes run from 1 to 3; fromCode maps them back and yields null for anything else.
		 */
		public enum CashRegisterProtocol {
			ASAP(1),
			PRIVAT(2),
			ARIAPILOT(3);

			public final int code;

			CashRegisterProtocol(int code) {
				this.code = code;
			}

			public int getCode() {
				return this.code;
			}

			public static CashRegisterProtocol fromCode(int code) {
				for (CashRegisterProtocol protocol : values()) {
					if (protocol.code == code) {
						return protocol;
					}
				}
				return null;
			}

			public static CashRegisterProtocol[] allValues() {
				return new CashRegisterProtocol[]{ASAP, PRIVAT, ARIAPILOT};
			}
		}

		/**
		 * Compares all five fields; enums by identity and the flags directly.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			ECRSettings that = (ECRSettings) o;
			return allowedToStartTransaction == that.allowedToStartTransaction &&
					connectingWithHostViaCashier == that.connectingWithHostViaCashier &&
					cashRegisterProtocol == that.cashRegisterProtocol &&
					communicationType == that.communicationType &&
					printChequeOnTerminal == that.printChequeOnTerminal;
		}

		@Override
		public int hashCode() {
			return Objects.hash(allowedToStartTransaction, connectingWithHostViaCashier,
					cashRegisterProtocol, communicationType, printChequeOnTerminal);
		}

		@Override
		public String toString() {
			return "ECRSettings{" +
					"allowedToStartTransaction=" + allowedToStartTransaction +
					", connectingWithHostViaCashier=" + connectingWithHostViaCashier +
					", cashRegisterProtocol=" + cashRegisterProtocol +
					", communicationType=" + communicationType +
					", printChequeOnTerminal=" + printChequeOnTerminal +
					'}';
		}

		public boolean isAllowedToStartTransaction() {
			return allowedToStartTransaction;
		}

		public boolean isConnectingWithHostViaCashier() {
			return connectingWithHostViaCashier;
		}

		public CashRegisterProtocol getCashRegisterProtocol() {
			return cashRegisterProtocol;
		}

		public CommunicationType getCommunicationType() {
			return communicationType;
		}

		public boolean isPrintChequeOnTerminal() {
			return printChequeOnTerminal;
		}

		public void setAllowedToStartTransaction(boolean allowedToStartTransaction) {
			this.allowedToStartTransaction = allowedToStartTransaction;
		}

		public void setConnectingWithHostViaCashier(boolean connectingWithHostViaCashier) {
			this.connectingWithHostViaCashier = connectingWithHostViaCashier;
		}

		public void setCashRegisterProtocol(CashRegisterProtocol cashRegisterProtocol) {
			this.cashRegisterProtocol = cashRegisterProtocol;
		}

		public void setCommunicationType(CommunicationType communicationType) {
			this.communicationType = communicationType;
		}

		public void setPrintChequeOnTerminal(boolean printChequeOnTerminal) {
			this.printChequeOnTerminal = printChequeOnTerminal;
		}
	}

	/**
	 * Network options for the Ethernet link; addresses, port and timeout are kept as raw strings
	 * and are not parsed or checked here.
	 */
	public static class EthernetSettings {

		@Expose
		@Keep
		private boolean connectingInitiatorIsCashier;

		@Expose
		@Keep
		private boolean equalsNetworkInterface;

		@Expose
		@Keep
		private boolean useDHCP;

		@Expose
		@Keep
		private String terminalIp;

		@Expose
		@Keep
		private String subnetMask;

		@Expose
		@Keep
		private String defaultGateway;

		@Expose
		@Keep
		private String mainDNS;

		@Expose
		@Keep
		private String secondDNS;

		@Expose
		@Keep
		private String cashierIp;

		@Expose
		@Keep
		private String tcpIpPort;

		@Expose
		@Keep
		private String timeout;

		/**
		 * Strings are compared as text, so a tcpIpPort of "080" is not equal to "80" even though
		 * both name the same port.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			EthernetSettings that = (EthernetSettings) o;
			return connectingInitiatorIsCashier == that.connectingInitiatorIsCashier &&
					equalsNetworkInterface == that.equalsNetworkInterface &&
					useDHCP == that.useDHCP &&
					Objects.equals(terminalIp, that.terminalIp) &&
					Objects.equals(subnetMask, that.subnetMask) &&
					Objects.equals(defaultGateway, that.defaultGateway) &&
					Objects.equals(mainDNS, that.mainDNS) &&
					Objects.equals(secondDNS, that.secondDNS) &&
					Objects.equals(cashierIp, that.cashierIp) &&
					Objects.equals(tcpIpPort, that.tcpIpPort) &&
					Objects.equals(timeout, that.timeout);
		}

		@Override
		public int hashCode() {
			// Hashes the same eleven fields that equals compares.
			return Objects.hash(connectingInitiatorIsCashier, equalsNetworkInterface, useDHCP,
					terminalIp, subnetMask, defaultGateway, mainDNS, secondDNS, cashierIp,
					tcpIpPort, timeout);
		}

		@Override
		public String toString() {
			return "EthernetSettings{" +
					"connectingInitiatorIsCashier=" + connectingInitiatorIsCashier +
					", equalsNetworkInterface=" + equalsNetworkInterface +
					", useDHCP=" + useDHCP +
					", terminalIp='" + terminalIp + '\'' +
					", subnetMask='" + subnetMask + '\'' +
					", defaultGateway='" + defaultGateway + '\'' +
					", mainDNS='" + mainDNS + '\'' +
					", secondDNS='" + secondDNS + '\'' +
					", cashierIp='" + cashierIp + '\'' +
					", tcpIpPort='" + tcpIpPort + '\'' +
					", timeout='" + timeout + '\'' +
					'}';
		}

		public boolean isConnectingInitiatorIsCashier() {
			return connectingInitiatorIsCashier;
		}

		public boolean isEqualsNetworkInterface() {
			return equalsNetworkInterface;
		}

		public boolean isUseDHCP() {
			return useDHCP;
		}

		public String getTerminalIp() {
			return terminalIp;
		}

		public String getSubnetMask() {
			return subnetMask;
		}

		public String getDefaultGateway() {
			return defaultGateway;
		}

		public String getMainDNS() {
			return mainDNS;
		}

		public String getSecondDNS() {
			return secondDNS;
		}

		public String getCashierIp() {
			return cashierIp;
		}

		public String getTcpIpPort() {
			return tcpIpPort;
		}

		public String getTimeout() {
			return timeout;
		}

		public void setConnectingInitiatorIsCashier(boolean connectingInitiatorIsCashier) {
			this.connectingInitiatorIsCashier = connectingInitiatorIsCashier;
		}

		public void setEqualsNetworkInterface(boolean equalsNetworkInterface) {
			this.equalsNetworkInterface = equalsNetworkInterface;
		}

		public void setUseDHCP(boolean useDHCP) {
			this.useDHCP = useDHCP;
		}

		public void setTerminalIp(String terminalIp) {
			this.terminalIp = terminalIp;
		}

		public void setSubnetMask(String subnetMask) {
			this.subnetMask = subnetMask;
		}

		public void setDefaultGateway(String defaultGateway) {
			this.defaultGateway = defaultGateway;
		}

		public void setMainDNS(String mainDNS) {
			this.mainDNS = mainDNS;
		}

		public void setSecondDNS(String secondDNS) {
			this.secondDNS = secondDNS;
		}

		public void setCashierIp(String cashierIp) {
			this.cashierIp = cashierIp;
		}

		public void setTcpIpPort(String tcpIpPort) {
			this.tcpIpPort = tcpIpPort;
		}

		public void setTimeout(String timeout) {
			this.timeout = timeout;
		}
	}
}
