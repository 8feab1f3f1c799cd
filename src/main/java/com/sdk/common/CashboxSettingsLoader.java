/*
 * Reads terminal configuration from a BER-TLV file, copies its nested nodes into a CashboxSettings
 * object and saves it, and looks up currency records in a second TLV file. loadSettings reads the
 * file bytes and parses them once. It then finds one container node per connection kind, plus a
 * separate print flag, and passes each found node to the matching parse method. Each parse method
 * reads children by tag and sets only the fields that are present. The four key enums hold the tag
 * bytes all these lookups use, and findCurrencyEntry scans the constructed entries returned by
 * loadCurrencyTable.
 */
package com.sdk.common;

import android.content.Context;

import app.cashbox2.SettingsProvider;
import app.storage2.FilesUtils;

import com.sdk.common.entities.Currency;
import com.sdk.common.processing.EcrSettings;

import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTlvs;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTag;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.Hex;

public class CashboxSettingsLoader {
    public final static String CONFIG_LOADER_CLASS = "com.sdk.common.l";
	/**
	 * Together with CONFIG_DIR this names the settings file that loadSettings resolves through
	 * FilesUtils.getFile.
	 */
	public final static String CONFIG_FILE = "MAIN.TLV";
    public final static String CONFIG_DIR = "conffiles";

	/**
	 * Entry point for applying the settings file: read, parse, update the EcrSettings flag, then
	 * save through SettingsProvider, in that order.
	 */
	public static void loadSettings(Context context) {
        byte[] mainFile = null;
        // A null result skips reading entirely, so mainFile stays null and the method ends below.
        File file = FilesUtils.getFile(context, CONFIG_DIR, CONFIG_FILE);
        if (file != null) {

            try {
                InputStream is = new FileInputStream(file);
                int size = is.available();
                mainFile = new byte[size];
                is.read(mainFile);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // With no bytes (no file, or an IOException before the buffer was allocated), the method
        // returns before EcrSettings or SettingsProvider is touched, so nothing is saved.
        if (mainFile == null) {
            return;
        }
		BerTlvParser decoder = new BerTlvParser();
		// The whole buffer is parsed from offset 0 into the list of top-level TLV items that every
		// find below searches.
		BerTlvs items = decoder.parse(mainFile, 0, mainFile.length);
		BerTlv ecrSettingsNode = items.find(new BerTag(EcrSettingKey.ECR_SETTINGS.getCode()));
		BerTlv comUsbSettingsNode = items.find(new BerTag(ComUsbSettingKey.COM_USB_SETTINGS.getCode()));
		BerTlv bluetoothSettingsNode = items.find(new BerTag(BluetoothSettingKey.BLUETOOTH_SETTINGS.getCode()));
		BerTlv ethernetSettingsNode = items.find(new BerTag(EthernetSettingKey.ETHERNET_SETTINGS.getCode()));
        // The print flag is searched in the parsed items as a whole rather than inside the ECR
        // node, and it is only used when the ECR node exists.
        BerTlv printCheckOnTerminal = items.find(new BerTag(EcrSettingKey.PRINT_CHEQUE_ON_TERMINAL.getCode()));
		// A new object is built on each load, so a section whose node is missing keeps whatever
		// value the CashboxSettings constructor gives it.
		CashboxSettings cashboxSettings = new CashboxSettings();

		// The ECR flag is written on both branches, so each successful load sets it to match
		// whether the file has an ECR node.
		if (ecrSettingsNode != null) {
			cashboxSettings.setEcrSettings(parseEcrSettings(ecrSettingsNode, printCheckOnTerminal));
            EcrSettings.getInstance().setEcr(context, true);
        } else {
            EcrSettings.getInstance().setEcr(context, false);
        }
		if (comUsbSettingsNode != null) {
			cashboxSettings.setComUsbSettings(parseComUsbSettings(comUsbSettingsNode));
		}
		if (bluetoothSettingsNode != null) {
			cashboxSettings.setBluetoothSettings(parseBluetoothSettings(bluetoothSettingsNode));
		}
		if (ethernetSettingsNode != null) {
			cashboxSettings.setEthernetSettings(parseEthernetSettings(ethernetSettingsNode));
		}
		// Saved only after all four sections have been filled in.
		SettingsProvider.save(cashboxSettings, context);
	}

	/**
	 * Builds ECR settings from the children of the ECR node; the print flag comes in as a separate
	 * node because the caller finds it outside this node.
	 */
	public static CashboxSettings.ECRSettings parseEcrSettings(BerTlv node, BerTlv printCheckOnTerminal) {
		CashboxSettings.ECRSettings ecrSettings = new CashboxSettings.ECRSettings();
		BerTlv allowedToStartTransaction = node.find(new BerTag(EcrSettingKey.ALLOWED_TO_START_TRANSACTION.getCode()));
		BerTlv methodOfConnecting = node.find(new BerTag(EcrSettingKey.METHOD_OF_CONNECTING.getCode()));
		BerTlv cashRegisterProtocol = node.find(new BerTag(EcrSettingKey.CASH_REGISTER_PROTOCOL.getCode()));
		BerTlv communicationType = node.find(new BerTag(EcrSettingKey.COMMUNICATION_TYPE.getCode()));
		if (allowedToStartTransaction != null) {
			// Booleans are taken from the integer value: 0 gives false and any other value, such
			// as 1 or 2, gives true.
			ecrSettings.setAllowedToStartTransaction((allowedToStartTransaction.getIntValue() != 0));
		}
		if (methodOfConnecting != null) {
			ecrSettings.setConnectingWithHostViaCashier((methodOfConnecting.getIntValue() != 0));
		}
		if (cashRegisterProtocol != null) {
			// The integer is mapped through the protocol enum's own fromCode, so what an unknown
			// code yields depends on that method.
			ecrSettings.setCashRegisterProtocol(CashboxSettings.ECRSettings.CashRegisterProtocol.fromCode(cashRegisterProtocol.getIntValue()));
		}
		if (communicationType != null) {
			ecrSettings.setCommunicationType(CashboxSettings.ECRSettings.CommunicationType.fromCode(communicationType.getIntValue()));
		}
        if (printCheckOnTerminal != null) {
            ecrSettings.setPrintChequeOnTerminal(printCheckOnTerminal.getIntValue() != 0);
        }
		return ecrSettings;
	}

	/**
	 * Fills serial or USB settings from the children of the COM/USB node; each absent child leaves
	 * its field at its default.
	 */
	public static CashboxSettings.ComUsbSettings parseComUsbSettings(BerTlv node) {
		CashboxSettings.ComUsbSettings comUsbSettings = new CashboxSettings.ComUsbSettings();
		BerTlv portNumberNode = node.find(new BerTag(ComUsbSettingKey.PORT_NUMBER_ON_TERMINAL.getCode()));
		BerTlv baudrateNode = node.find(new BerTag(ComUsbSettingKey.BAUDRATE.getCode()));
		BerTlv numberOfBitsNode = node.find(new BerTag(ComUsbSettingKey.NUMBER_OF_BITS.getCode()));
		BerTlv partyNode = node.find(new BerTag(ComUsbSettingKey.PARTY.getCode()));
		BerTlv stopBitsNode = node.find(new BerTag(ComUsbSettingKey.STOP_BITS.getCode()));
		if (portNumberNode != null) {
			comUsbSettings.setPortNumber(portNumberNode.getIntValue());
		}
		if (baudrateNode != null) {
			// Baud rate is stored as text, while the port number and the number of bits are read
			// as integers.
			comUsbSettings.setBaudrate(baudrateNode.getTextValue());
		}
		if (numberOfBitsNode != null) {
			comUsbSettings.setNumberOfBits(numberOfBitsNode.getIntValue());
		}
		if (partyNode != null) {
			// The PARTY tag supplies the parity value, mapped through Parity.fromCode.
			comUsbSettings.setParity(CashboxSettings.ComUsbSettings.Parity.fromCode(partyNode.getIntValue()));
		}
		if (stopBitsNode != null) {
			comUsbSettings.setStopBits(CashboxSettings.ComUsbSettings.StopBits.fromCode(stopBitsNode.getIntValue()));
		}
		return comUsbSettings;
	}

	/**
	 * Fills Bluetooth settings; the name and PIN are kept as text, and the two flags are
	 * nonzero-means-true integers.
	 */
	public static CashboxSettings.BluetoothSettings parseBluetoothSettings(BerTlv node) {
		CashboxSettings.BluetoothSettings bluetoothSettings = new CashboxSettings.BluetoothSettings();
		BerTlv deviceNameNode = node.find(new BerTag(BluetoothSettingKey.DEVICE_NAME.getCode()));
		BerTlv requirePinCodNode = node.find(new BerTag(BluetoothSettingKey.REQUIRE_PIN_COD.getCode()));
		BerTlv pinCodeNode = node.find(new BerTag(BluetoothSettingKey.PIN_CODE.getCode()));
		BerTlv deviceVisibilityIndicatorNode = node.find(new BerTag(BluetoothSettingKey.DEVICE_VISIBILITY_INDICATOR.getCode()));
		if (deviceNameNode != null) {
			bluetoothSettings.setDeviceName(deviceNameNode.getTextValue());
		}
		if (requirePinCodNode != null) {
			bluetoothSettings.setRequirePinCode(requirePinCodNode.getIntValue() != 0);
		}
		if (pinCodeNode != null) {
			// The PIN is stored even when the require-PIN flag is absent or 0; the two fields are
			// set independently.
			bluetoothSettings.setPinCode(pinCodeNode.getTextValue());
		}
		if (deviceVisibilityIndicatorNode != null) {
			bluetoothSettings.setDeviceVisibilityIndicator(deviceVisibilityIndicatorNode.getIntValue() != 0);
		}
		return bluetoothSettings;
	}

	/**
	 * Fills Ethernet settings from up to eleven child tags, each optional and applied only when
	 * found.
	 */
	public static CashboxSettings.EthernetSettings parseEthernetSettings(BerTlv node) {
		CashboxSettings.EthernetSettings ethernetSettings = new CashboxSettings.EthernetSettings();
		BerTlv whoIsInitiatorOfConnectionNode = node.find(new BerTag(EthernetSettingKey.WHO_IS_INITIATOR_OF_CONNECTION.getCode()));
		BerTlv equalsNetworkInterfaceNode = node.find(new BerTag(EthernetSettingKey.EQUALS_NETWORK_INTERFACE.getCode()));
		BerTlv useDHCPNode = node.find(new BerTag(EthernetSettingKey.USE_DHCP.getCode()));
		BerTlv terminalIpNode = node.find(new BerTag(EthernetSettingKey.TERMINAL_IP.getCode()));
		BerTlv subnetMaskNode = node.find(new BerTag(EthernetSettingKey.SUBNET_MASK.getCode()));
		BerTlv defaultGatewayNode = node.find(new BerTag(EthernetSettingKey.DEFAULT_GATEWAY.getCode()));
		BerTlv mainDNSNode = node.find(new BerTag(EthernetSettingKey.MAIN_DNS.getCode()));
		BerTlv secondDNSNode = node.find(new BerTag(EthernetSettingKey.SECOND_DNS.getCode()));
		BerTlv cashierIpNode = node.find(new BerTag(EthernetSettingKey.IP_ADDRESS_OF_CASH_REGISTER.getCode()));
		BerTlv tcpIpPortNode = node.find(new BerTag(EthernetSettingKey.TCP_IP_PORT.getCode()));
		BerTlv timeoutNode = node.find(new BerTag(EthernetSettingKey.TIMEOUT.getCode()));
		if (whoIsInitiatorOfConnectionNode != null) {
			// A nonzero value records the cashier side as the initiator of the connection; 0
			// records the opposite.
			ethernetSettings.setConnectingInitiatorIsCashier(whoIsInitiatorOfConnectionNode.getIntValue() != 0);
		}
		if (equalsNetworkInterfaceNode != null) {
			ethernetSettings.setEqualsNetworkInterface(equalsNetworkInterfaceNode.getIntValue() != 0);
		}
		if (useDHCPNode != null) {
			ethernetSettings.setUseDHCP(useDHCPNode.getIntValue() != 0);
		}
		if (terminalIpNode != null) {
			// Address strings are copied as text with no format check here, so a malformed IP
			// reaches the settings unchanged.
			ethernetSettings.setTerminalIp(terminalIpNode.getTextValue());
		}
		if (subnetMaskNode != null) {
			ethernetSettings.setSubnetMask(subnetMaskNode.getTextValue());
		}
		if (defaultGatewayNode != null) {
			ethernetSettings.setDefaultGateway(defaultGatewayNode.getTextValue());
		}
		if (mainDNSNode != null) {
			ethernetSettings.setMainDNS(mainDNSNode.getTextValue());
		}
		if (secondDNSNode != null) {
			ethernetSettings.setSecondDNS(secondDNSNode.getTextValue());
		}
		if (cashierIpNode != null) {
			ethernetSettings.setCashierIp(cashierIpNode.getTextValue());
		}
		if (tcpIpPortNode != null) {
			// Port and timeout are kept as text, not numbers, so any conversion is left to whoever
			// reads them.
			ethernetSettings.setTcpIpPort(tcpIpPortNode.getTextValue());
		}
		if (timeoutNode != null) {
			ethernetSettings.setTimeout(timeoutNode.getTextValue());
		}
		return ethernetSettings;
	}

    /**
     * Returns the currency entry whose code contains the given currency ID,
     * or an empty entry if none matches.
     * @param currencyId currencyId
     * @return currency entry
     */
    public static Currency findCurrencyEntry(Context context, String currencyId) {
        // The currency file is read and parsed again on each call; nothing is cached between
        // lookups.
        BerTlvs currencyTable = loadCurrencyTable(context);
        List<Currency> currencies = new ArrayList<Currency>();
        List<BerTlv> currencyTables = currencyTable.getList();
        for (int i = 0; i < currencyTables.size(); i++) {
            BerTlv nextCurrency = currencyTables.get(i);
            // Only constructed top-level items become Currency objects; primitive items at that
            // level are skipped.
            if (nextCurrency.isConstructed()) {
                Currency currency = new Currency();
                for ( int k = 0; k < nextCurrency.getValues().size(); k++) {
                    BerTlv tag = nextCurrency.getValues().get(k);
                    byte [] tagCode = tag.getTag().bytes;
                    // The switch compares the tag bytes as a hex string, so it matches only if
                    // Hex.toHex gives uppercase digits with no separators. Unlisted tags are
                    // ignored, and a repeated tag overwrites the earlier value.
                    switch (Hex.toHex(tagCode)) {
                        case "5F2A":
                            currency.setCode(tag.getTextValue());
                            break;
                        case "DF05":
                            // Only the title is decoded with the CP866 code page; the code and
                            // exponent use the default getTextValue decoding.
                            currency.setTitle(tag.getTextValue(Charset.forName("CP866")));
                            break;
                        case "5F36":
                            // The exponent text must be a plain integer, e.g. "2" gives 2;
                            // anything else throws NumberFormatException out of this method.
                            currency.setExponent(Integer.parseInt(tag.getTextValue()));
                            break;
                        default:
                            break;
                    }
                }
                currencies.add(currency);
            }
        }

        for (Currency cur : currencies) {
            // The match uses contains, not equals: currencyId "643" matches code "0643", and so
            // would "64". The first match in file order wins, and entries with no code are passed
            // over.
            if (cur.getCode() != null && cur.getCode().contains(currencyId)) {
                return cur;
            }
        }

        // When nothing matches, an empty Currency is returned instead of null, so callers must
        // check its fields rather than test for null.
        return new Currency();
    }

    public static BerTlvs loadCurrencyTable(Context context) {

        BerTlvParser decoder = new BerTlvParser();
        // If readFileBytes gives null, the length access on the next line throws
        // NullPointerException.
        byte [] currencyFile = FilesUtils.readFileBytes(context, "CURR.TLV");
        return decoder.parse(currencyFile, 0, currencyFile.length);
    }

    /**
     * Tag bytes for the Bluetooth section: the container tag first, then the child tags searched
     * inside it.
     */
    public enum BluetoothSettingKey {
		BLUETOOTH_SETTINGS( new byte[] {(byte) 0xFF, 0x22}),
		DEVICE_NAME( new byte[] {(byte) 0x9F, 0x2A}),
		REQUIRE_PIN_COD( new byte[] {(byte) 0x9F, 0x2B}),
		PIN_CODE( new byte[] {(byte) 0x9F, 0x2C}),
		DEVICE_VISIBILITY_INDICATOR( new byte[] {(byte) 0x9F, 0x2D});

		/**
		 * Passed straight to BerTag by the parse methods, so these bytes must be the exact encoded
		 * tag.
		 */
		public final byte[] code;

		private BluetoothSettingKey(byte[] code) {
			this.code = code;
		}

		public byte[] getCode() {
			return code;
		}

		/**
		 * Arrays.equals compares by content, since array equals compares identity; an unknown code
		 * returns null.
		 */
		public static BluetoothSettingKey fromCode(byte[] code) {
			for (BluetoothSettingKey bluetoothSettingKey : BluetoothSettingKey.values()) {
				if (Arrays.equals(bluetoothSettingKey.getCode(), code)) {
					return bluetoothSettingKey;
				}
			}
			return null;
		}

		/**
		 * Lists the same constants as values(), in declaration order, in a new array on each call.
		 */
		public static BluetoothSettingKey[] all() {
			return new BluetoothSettingKey[] {BLUETOOTH_SETTINGS, DEVICE_NAME, REQUIRE_PIN_COD, PIN_CODE, DEVICE_VISIBILITY_INDICATOR};
		}
	}

    /**
     * Tag bytes for the ECR section: a container tag, four child tags, and the separately searched
     * print flag.
     */
    public enum EcrSettingKey {
		ECR_SETTINGS( new byte[] {(byte) 0xFF, 0x20}),
		ALLOWED_TO_START_TRANSACTION( new byte[] {(byte) 0x9F, 0x20}),
		METHOD_OF_CONNECTING( new byte[] {(byte) 0x9F, 0x21}),
		CASH_REGISTER_PROTOCOL( new byte[] {(byte) 0x9F, 0x22}),
		COMMUNICATION_TYPE( new byte[] {(byte) 0x9F, 0x23}),
        /**
         * This is the only three-byte tag among the keys; the other tags are two bytes.
         */
        PRINT_CHEQUE_ON_TERMINAL( new byte[] {(byte) 0xDF, (byte) 0x80, 0x30});

		public final byte[] code;

		private EcrSettingKey(byte[] code) {
			this.code = code;
		}

		public byte[] getCode() {
			return code;
		}

		/**
		 * Returns the constant whose bytes equal the given array element by element, or null when
		 * none does.
		 */
		public static EcrSettingKey fromCode(byte[] code) {
			for (EcrSettingKey eCRSettingKey : EcrSettingKey.values()) {
				if (Arrays.equals(eCRSettingKey.getCode(), code)) {
					return eCRSettingKey;
				}
			}
			return null;
		}

		public static EcrSettingKey[] all() {
			return new EcrSettingKey[] {ECR_SETTINGS, ALLOWED_TO_START_TRANSACTION, METHOD_OF_CONNECTING, CASH_REGISTER_PROTOCOL, COMMUNICATION_TYPE, PRINT_CHEQUE_ON_TERMINAL};
		}
	}

    /**
     * Tag bytes for the COM/USB section; PARTY is the tag parseComUsbSettings maps to parity.
     */
    public enum ComUsbSettingKey {
		COM_USB_SETTINGS( new byte[] {(byte) 0xFF, 0x21}),
		PORT_NUMBER_ON_TERMINAL( new byte[] {(byte) 0x9F, 0x24}),
		BAUDRATE( new byte[] {(byte) 0x9F, 0x25}),
		NUMBER_OF_BITS( new byte[] {(byte) 0x9F, 0x26}),
		PARTY( new byte[] {(byte) 0x9F, 0x27}),
		STOP_BITS( new byte[] {(byte) 0x9F, 0x28});

		public final byte[] code;

		private ComUsbSettingKey(byte[] code) {
			this.code = code;
		}

		public byte[] getCode() {
			return code;
		}

		/**
		 * Same content lookup as the other key enums: it walks values() and returns null on no
		 * match.
		 */
		public static ComUsbSettingKey fromCode(byte[] code) {
			for (ComUsbSettingKey comUsbSettingKey : ComUsbSettingKey.values()) {
				if (Arrays.equals(comUsbSettingKey.getCode(), code)) {
					return comUsbSettingKey;
				}
			}
			return null;
		}

		public static ComUsbSettingKey[] all() {
			return new ComUsbSettingKey[] {COM_USB_SETTINGS, PORT_NUMBER_ON_TERMINAL, BAUDRATE, NUMBER_OF_BITS, PARTY, STOP_BITS};
		}
	}

    /**
     * Tag bytes for the Ethernet section: the container tag followed by eleven child tags.
     */
    public enum EthernetSettingKey {
		ETHERNET_SETTINGS( new byte[] {(byte) 0xFF, 0x23}),
		WHO_IS_INITIATOR_OF_CONNECTION( new byte[] {(byte) 0x9F, 0x30}),
		EQUALS_NETWORK_INTERFACE( new byte[] {(byte) 0x9F, 0x31}),
		USE_DHCP( new byte[] {(byte) 0x9F, 0x32}),
		TERMINAL_IP( new byte[] {(byte) 0x9F, 0x33}),
		SUBNET_MASK( new byte[] {(byte) 0x9F, 0x34}),
		DEFAULT_GATEWAY( new byte[] {(byte) 0x9F, 0x35}),
		MAIN_DNS( new byte[] {(byte) 0x9F, 0x36}),
		SECOND_DNS( new byte[] {(byte) 0x9F, 0x37}),
		IP_ADDRESS_OF_CASH_REGISTER( new byte[] {(byte) 0x9F, 0x38}),
		TCP_IP_PORT( new byte[] {(byte) 0x9F, 0x39}),
		TIMEOUT( new byte[] {(byte) 0x9F, 0x3A});

		public final byte[] code;

		private EthernetSettingKey(byte[] code) {
			this.code = code;
		}

		public byte[] getCode() {
			return code;
		}

		/**
		 * Linear search over the twelve constants comparing byte content; null means the tag is
		 * not an Ethernet key.
		 */
		public static EthernetSettingKey fromCode(byte[] code) {
			for (EthernetSettingKey ethernetSettingKey : EthernetSettingKey.values()) {
				if (Arrays.equals(ethernetSettingKey.getCode(), code)) {
					return ethernetSettingKey;
				}
			}
			return null;
		}

		/**
		 * Returns a new array, so a caller that changes it does not affect other callers.
		 */
		public static EthernetSettingKey[] all() {
			return new EthernetSettingKey[] {ETHERNET_SETTINGS, WHO_IS_INITIATOR_OF_CONNECTION, EQUALS_NETWORK_INTERFACE, USE_DHCP, TERMINAL_IP, SUBNET_MASK, DEFAULT_GATEWAY, MAIN_DNS, SECOND_DNS, IP_ADDRESS_OF_CASH_REGISTER, TCP_IP_PORT, TIMEOUT};
		}
	}
}
