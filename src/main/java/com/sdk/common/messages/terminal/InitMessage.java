/*
 * Builds and carries the initialization report a terminal sends: a configuration digest, key check
 * values, terminal model and serial, date and time, the flows passed in, a pending flow endpoint,
 * network, SIM and location details, stop-list update records, battery state, OS version and
 * external pin pad data. createMessage is the single entry point. It first applies any staged
 * upgrade, then fills each field through the private static helpers, and finally calls a native
 * hook. The collector classes share BaseInfoCollector and each writes into one TerminalInfo only
 * when its isAvailable check passes, so any unavailable value stays null. Fields marked with
 * @Expose carry the JSON key given by their @SerializedName.
 */
package com.sdk.common.messages.terminal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BasePinPad;
import com.torrovik.cardterminal.hal.cryptodevice.BaseTap2PhoneCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.utils.ConfigFileDigest;
import com.sdk.common.utils.DateFormatter;
import com.sdk.common.utils.ResultScreen;

import androidx.annotation.RequiresApi;
import app.codec4.HexUtil;
import app.command.UpgradeSwCommand;
import app.cashbox2.AppSettings;
import app.cashbox2.LocationInfo;
import app.cashbox2.TerminalStatus;
import app.data.ObjectDatabaseHolder;
import flow.FlowPreferences;
import keystore.HashUtils;
import app.receipt2.CommandAction;
import app.receipt2.InitExecFlow;
import app.receipt2.UpdateRecord;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;
import app.stoplist.StopList;
import app.storage2.FilesUtils;
import app.command4.SupplierListsCommandDetails;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Message object whose exposed fields form the init payload. Copies made through copy() or the
 * copy constructor share nested objects and lists with the source.
 */
public class InitMessage extends TerminalMessage {

    /**
     * Network, SIM and location strings gathered by WifiInfoCollector, TelephonyInfoCollector and
     * collectTerminalInfo. The private constructor limits creation to code inside InitMessage, and
     * collectTerminalInfo is the shown creator. Any value whose collector is unavailable stays
     * null.
     */
    public static class TerminalInfo {

        /**
         * On API 29 and later this is an empty string, on API 26 to 28 it comes from getImei(0),
         * and on older releases from getDeviceId(0).
         */
        @Expose
        @SerializedName("IMEI1")
        String imei1;

        /**
         * Written only when the device reports more than one maximum active subscription; on
         * single-slot devices it stays null.
         */
        @Expose
        @SerializedName("IMEI2")
        String imei2;

        /**
         * Blank on API 29 and later, otherwise the subscriber id from TelephonyManager.
         */
        @Expose
        @SerializedName("IMSI")
        String imsi;

        /**
         * Holds the SIM serial number, or, when that is null or empty, the ICC id of the first
         * active subscription; it may still end up null or empty.
         */
        @Expose
        @SerializedName("ICCID")
        String iccid;

        @Expose
        @SerializedName("GPRS_APN")
        String gprsApn;

        /**
         * Stored exactly as WifiInfo.getSSID returns it, which can include surrounding double
         * quotes.
         */
        @Expose
        @SerializedName("WIFI_SSID")
        String wifiSsid;

        /**
         * Set from the DNS entries, not from a DHCP flag: "1" when dns1 or dns2 of the current
         * DhcpInfo is non-zero, "0" when both are zero.
         */
        @Expose
        @SerializedName("WIFI_DHCP")
        String wifiDhcp;

        /**
         * Dotted IPv4 text produced by Formatter.formatIpAddress from the connection's integer
         * address.
         */
        @Expose
        @SerializedName("WIFI_IP")
        String wifiIp;

        @Expose
        @SerializedName("WIFI_MASK")
        String wifiMask;

        @Expose
        @SerializedName("WIFI_GW")
        String wifiGw;

        /**
         * Latitude as text, set only when the GPS or network provider is enabled and the global
         * manager holds a location. The same rule applies to gpsLon.
         */
        @Expose
        @SerializedName("GPS_LAT")
        String gpsLat;
        @Expose
        @SerializedName("GPS_LON")
        String gpsLon;

        public String getGprsApn() {
            return gprsApn;
        }

        public String getGpsLat() {
            return gpsLat;
        }

        public String getGpsLon() {
            return gpsLon;
        }

        public String getIccid() {
            return iccid;
        }

        public String getImei1() {
            return imei1;
        }

        public String getImei2() {
            return imei2;
        }

        public String getImsi() {
            return imsi;
        }

        public String getWifiDhcp() {
            return wifiDhcp;
        }

        public String getWifiGw() {
            return wifiGw;
        }

        public String getWifiIp() {
            return wifiIp;
        }

        public String getWifiMask() {
            return wifiMask;
        }

        public String getWifiSsid() {
            return wifiSsid;
        }

        private TerminalInfo() {
        }

        public void setGprsApn(final String gprsApn) {
            this.gprsApn = gprsApn;
        }

        public void setGpsLat(final String gpsLat) {
            this.gpsLat = gpsLat;
        }

        public void setGpsLon(final String gpsLon) {
            this.gpsLon = gpsLon;
        }

        public void setIccid(final String iccid) {
            this.iccid = iccid;
        }

        public void setImei1(final String imei1) {
            this.imei1 = imei1;
        }

        public void setImei2(final String imei2) {
            this.imei2 = imei2;
        }

        public void setImsi(final String imsi) {
            this.imsi = imsi;
        }

        public void setWifiDhcp(final String wifiDhcp) {
            this.wifiDhcp = wifiDhcp;
        }

        public void setWifiGw(final String wifiGw) {
            this.wifiGw = wifiGw;
        }

        public void setWifiIp(final String wifiIp) {
            this.wifiIp = wifiIp;
        }

        public void setWifiMask(final String wifiMask) {
            this.wifiMask = wifiMask;
        }

        public void setWifiSsid(final String wifiSsid) {
            this.wifiSsid = wifiSsid;
        }
    }

    /**
     * Saved flow position (flow id, step id and variables) read from FlowPreferences and reported
     * once by loadEndpoint.
     */
    public static class Endpoint {

        @Expose
        @SerializedName("FLOW_ID")
        private String flowId;

        @Expose
        @SerializedName("STEP_ID")
        private String stepId;

        @Expose
        @SerializedName("VARIABLES")
        private List<CommandAction.SetVar> variables;

        /**
         * No-argument form used by loadEndpoint, which then fills the fields through the setters.
         */
        public Endpoint() {
        }

        public String getFlowId() {
            return flowId;
        }

        public String getStepId() {
            return stepId;
        }

        public List<CommandAction.SetVar> getVariables() {
            return variables;
        }

        /**
         * Stores the given list reference as is; later changes to that list show up in this
         * endpoint.
         */
        public Endpoint(String flowId, String stepId, List<CommandAction.SetVar> variables) {
            this.flowId = flowId;
            this.stepId = stepId;
            this.variables = variables;
        }

        public void setFlowId(final String flowId) {
            this.flowId = flowId;
        }

        public void setStepId(final String stepId) {
            this.stepId = stepId;
        }

        public void setVariables(final List<CommandAction.SetVar> variables) {
            this.variables = variables;
        }

        /**
         * Copies the two ids and shares the same variables list with dup, so changing the list
         * through either object affects both.
         */
        public Endpoint(Endpoint dup) {
            this.flowId = dup.flowId;
            this.stepId = dup.stepId;
            this.variables = dup.variables;
        }
    }

    /**
     * Battery snapshot with no setters. level is a percentage as text and onCharge is "1" or "0",
     * both built by collectBatteryInfo.
     */
    public static class BatteryInfo {

        @Expose
        @SerializedName("LEVEL")
        String level;

        @Expose
        @SerializedName("ON_CHARGE")
        String onCharge;

        public String getLevel() {
            return this.level;
        }

        public String getOnCharge() {
            return this.onCharge;
        }

        /**
         * Takes already formatted strings; no range check is done here.
         */
        public BatteryInfo(final String level,
                           final String onCharge) {
            this.level = level;
            this.onCharge = onCharge;
        }
    }

    /**
     * Version descriptor serialized under short keys. createVersions sets only osVersion, so every
     * other field except osType stays null in the generated message.
     */
    public static class VersionInfo {

        /**
         * Fixed value that each instance carries; the copy constructor has no need to copy it
         * because every instance gets the same initializer.
         */
        @Expose
        @SerializedName("ot")
        private final String osType="Android";

        @Expose
        @SerializedName("vn")
        private String versionName;

        public String getVersionSum() {
            return versionSum;
        }

        @Expose
        @SerializedName("vh")
        private String versionHash;

        @Expose
        @SerializedName("vs")
        private String versionSum;

        @Expose
        @SerializedName("ov")
        private String osVersion;

        @Expose
        @SerializedName("or")
        private String osRelease;

        @Expose
        @SerializedName("fw")
        private String firmwareVersion;

        @Expose
        @SerializedName("fb")
        private String firmwareBuild;

        @Expose
        @SerializedName("fk")
        private String firmwareKey;

        @Expose
        @SerializedName("ff")
        private String firmwareFlag;

        @Expose
        @SerializedName("fr")
        private String firmwareRevision;

        @Expose
        @SerializedName("fl")
        private String firmwareLabel;

        @Expose
        @SerializedName("fd")
        private String firmwareDate;

        @Expose
        @SerializedName("fm")
        private String firmwareModel;

        @Expose
        @SerializedName("fs")
        private String firmwareSerial;

        @Expose
        @SerializedName("fh")
        private String firmwareHash;

        @Expose
        @SerializedName("ai")
        private String appId;

        @Expose
        @SerializedName("ap")
        private String appPackage;

        @Expose
        @SerializedName("av")
        private String appVersion;

        @Expose
        @SerializedName("mf")
        private String manufacturer;

        @Expose
        @SerializedName("mp")
        private String modelProduct;

        @Expose
        @SerializedName("mr")
        private String modelRevision;

        @Expose
        @SerializedName("mv")
        private String modelVersion;

        @Expose
        @SerializedName("crt")
        private String cryptoRevision;

        @Expose
        @SerializedName("cct")
        private String cryptoType;

        @Expose
        @SerializedName("cce")
        private String cryptoEngine;

        @Expose
        @SerializedName("cte")
        private String cryptoTable;

        public String getAppId() {
            return this.appId;
        }

        public String getAppPackage() {
            return this.appPackage;
        }

        public String getAppVersion() {
            return this.appVersion;
        }

        public String getCryptoEngine() {
            return this.cryptoEngine;
        }

        public String getCryptoType() {
            return this.cryptoType;
        }

        public String getCryptoRevision() {
            return this.cryptoRevision;
        }

        public String getCryptoTable() {
            return this.cryptoTable;
        }

        public String getFirmwareBuild() {
            return this.firmwareBuild;
        }

        public String getFirmwareDate() {
            return this.firmwareDate;
        }

        public String getFirmwareFlag() {
            return this.firmwareFlag;
        }

        public String getFirmwareHash() {
            return this.firmwareHash;
        }

        public String getFirmwareKey() {
            return this.firmwareKey;
        }

        public String getFirmwareLabel() {
            return this.firmwareLabel;
        }

        public String getFirmwareModel() {
            return this.firmwareModel;
        }

        public String getFirmwareRevision() {
            return this.firmwareRevision;
        }

        public String getFirmwareSerial() {
            return this.firmwareSerial;
        }

        public String getFirmwareVersion() {
            return this.firmwareVersion;
        }

        public String getManufacturer() {
            return this.manufacturer;
        }

        public String getModelProduct() {
            return this.modelProduct;
        }

        public String getModelRevision() {
            return this.modelRevision;
        }

        public String getModelVersion() {
            return this.modelVersion;
        }

        public String getOsRelease() {
            return this.osRelease;
        }

        public String getOsType() {
            return osType;
        }

        public String getOsVersion() {
            return this.osVersion;
        }

        public String getVersionHash() {
            return this.versionHash;
        }

        public String getVersionName() {
            return this.versionName;
        }

        public void setAppId(final String appId) {
            this.appId = appId;
        }

        public void setAppPackage(final String appPackage) {
            this.appPackage = appPackage;
        }

        public void setAppVersion(final String appVersion) {
            this.appVersion = appVersion;
        }

        public void setCryptoEngine(final String cryptoEngine) {
            this.cryptoEngine = cryptoEngine;
        }

        public void setCryptoType(final String cryptoType) {
            this.cryptoType = cryptoType;
        }

        public void setCryptoRevision(final String cryptoRevision) {
            this.cryptoRevision = cryptoRevision;
        }

        public void setCryptoTable(final String cryptoTable) {
            this.cryptoTable = cryptoTable;
        }

        public void setFirmwareBuild(final String firmwareBuild) {
            this.firmwareBuild = firmwareBuild;
        }

        public void setFirmwareDate(final String firmwareDate) {
            this.firmwareDate = firmwareDate;
        }

        public void setFirmwareFlag(final String firmwareFlag) {
            this.firmwareFlag = firmwareFlag;
        }

        public void setFirmwareHash(final String firmwareHash) {
            this.firmwareHash = firmwareHash;
        }

        public void setFirmwareKey(final String firmwareKey) {
            this.firmwareKey = firmwareKey;
        }

        public void setFirmwareLabel(final String firmwareLabel) {
            this.firmwareLabel = firmwareLabel;
        }

        public void setFirmwareModel(final String firmwareModel) {
            this.firmwareModel = firmwareModel;
        }

        public void setFirmwareRevision(final String firmwareRevision) {
            this.firmwareRevision = firmwareRevision;
        }

        public void setFirmwareSerial(final String firmwareSerial) {
            this.firmwareSerial = firmwareSerial;
        }

        public void setFirmwareVersion(final String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
        }

        public void setManufacturer(final String manufacturer) {
            this.manufacturer = manufacturer;
        }

        public void setModelProduct(final String modelProduct) {
            this.modelProduct = modelProduct;
        }

        public void setModelRevision(final String modelRevision) {
            this.modelRevision = modelRevision;
        }

        public void setModelVersion(final String modelVersion) {
            this.modelVersion = modelVersion;
        }

        public void setOsRelease(final String osRelease) {
            this.osRelease = osRelease;
        }

        public void setOsVersion(final String osVersion) {
            this.osVersion = osVersion;
        }

        public void setVersionHash(final String versionHash) {
            this.versionHash = versionHash;
        }

        public void setVersionName(final String versionName) {
            this.versionName = versionName;
        }

        public void setVersionSum(final String versionSum) {
            this.versionSum = versionSum;
        }

        /**
         * Field-by-field copy of every mutable field. osType is left out because it is final and
         * already initialized.
         */
        public VersionInfo(final VersionInfo message) {
            this.versionName = message.versionName;
            this.versionHash = message.versionHash;
            this.versionSum =message.versionSum;
            this.osVersion = message.osVersion;
            this.osRelease = message.osRelease;
            this.firmwareVersion = message.firmwareVersion;
            this.firmwareBuild = message.firmwareBuild;
            this.firmwareKey = message.firmwareKey;
            this.firmwareFlag = message.firmwareFlag;
            this.firmwareRevision = message.firmwareRevision;
            this.firmwareLabel = message.firmwareLabel;
            this.firmwareDate = message.firmwareDate;
            this.firmwareModel = message.firmwareModel;
            this.firmwareSerial = message.firmwareSerial;
            this.firmwareHash = message.firmwareHash;
            this.appId = message.appId;
            this.appPackage = message.appPackage;
            this.appVersion = message.appVersion;
            this.manufacturer = message.manufacturer;
            this.modelProduct = message.modelProduct;
            this.modelRevision = message.modelRevision;
            this.modelVersion = message.modelVersion;
            this.cryptoRevision = message.cryptoRevision;
            this.cryptoType = message.cryptoType;
            this.cryptoEngine = message.cryptoEngine;
            this.cryptoTable = message.cryptoTable;
        }

        /**
         * Empty descriptor; createVersions fills only the OS version after this.
         */
        public VersionInfo() {
        }
    }

    /**
     * Fills IMSI, IMEI1, IMEI2 and ICCID in a TerminalInfo. The values depend on the API level,
     * and nothing is written without READ_PHONE_STATE.
     */
    public static class TelephonyInfoCollector extends BaseInfoCollector {

        /**
         * These initializers run after the BaseInfoCollector constructor returns, so the context
         * that getSystemService uses is already set.
         */
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        SubscriptionManager subscriptionManager = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

        /**
         * SubscriptionManager and its subscription queries need API 22, which is why the
         * constructor carries this requirement.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
        public TelephonyInfoCollector(Context context) {
            super(context);
        }

        /**
         * Returns without touching tInfo when permission is missing, so every telephony field
         * stays null in that case.
         */
        @SuppressLint({"NewApi", "LocalSuppress", "MissingPermission", "HardwareIds"})
        @Override
        public void collect(TerminalInfo tInfo) {
            if(!isAvailable()) {
                return;
            }
            String simSerialNumber = null;
            // Counts SIM slots, not inserted cards. A dual-slot phone with one SIM gives a maximum
            // of 2, so isDualSIM is true and IMEI2 is still written.
            boolean isDualSIM = subscriptionManager.getActiveSubscriptionInfoCountMax() > 1;
            // From Android 10 these identifiers are withheld from ordinary apps, so blanks are
            // sent. The empty serial then always sends the code into the subscription fallback
            // below.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                simSerialNumber = "";
                tInfo.setImsi("");
                tInfo.setImei1("");
                if(isDualSIM)
                    tInfo.setImei2("");
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                simSerialNumber = telephonyManager.getSimSerialNumber();
                tInfo.setImsi(telephonyManager.getSubscriberId());
                tInfo.setImei1(telephonyManager.getImei(0));
                if(isDualSIM)
                    tInfo.setImei2(telephonyManager.getImei(1));
            } else {
                simSerialNumber = telephonyManager.getSimSerialNumber();
                tInfo.setImsi(telephonyManager.getSubscriberId());
                tInfo.setImei1(telephonyManager.getDeviceId(0));
                if(isDualSIM)
                    tInfo.setImei2(telephonyManager.getDeviceId(1));
            }
            // Covers both a null serial and the empty string set on API 29 and later. Only the
            // first entry of the active subscription list is consulted.
            if (simSerialNumber == null || simSerialNumber.isEmpty()) {
                List subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                if (subscriptionInfoList != null && subscriptionInfoList.size() > 0) {
                    SubscriptionInfo subscriptionInfo = (SubscriptionInfo) subscriptionInfoList.get(0);
                    if (subscriptionInfo != null) {
                        simSerialNumber = subscriptionInfo.getIccId();
                    }
                }
            }
            // Written whatever the outcome, so ICCID can be null, empty, or the value found by
            // either route.
            tInfo.setIccid(simSerialNumber);
        }

        /**
         * Availability here means only that READ_PHONE_STATE is granted; it says nothing about
         * whether a SIM is present.
         */
        @Override
        public boolean isAvailable() {
            return getContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Shared base for the collectors. It holds the context and a ConnectivityManager, and
     * subclasses implement isAvailable and collect. Both shown subclasses check isAvailable at the
     * start of collect and leave TerminalInfo untouched when it is false.
     */
    public abstract static class BaseInfoCollector {
        private Context context;
        private ConnectivityManager connectivityManager;

        public ConnectivityManager getConnectivityManager() {
            return connectivityManager;
        }

        public Context getContext() {
            return context;
        }

        public BaseInfoCollector(Context context) {
            this.context = context;
            // context must be assigned on the line above first, because getSystemService reads it;
            // reversing the two lines would dereference a null context.
            connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        public abstract boolean isAvailable();

        public abstract void collect(TerminalInfo tInfo);

        /**
         * Resolves services through the application context rather than through the context passed
         * in. It is final, so subclasses always get this lookup.
         */
        public final Object getSystemService(String serviceName) {
            return context.getApplicationContext().getSystemService(serviceName);
        }
    }

    /**
     * Fills SSID, DHCP flag, IP, netmask and gateway when Wi-Fi is enabled and is the active
     * network.
     */
    public static class WifiInfoCollector extends BaseInfoCollector {

        /**
         * Initialized after the superclass constructor has stored the context, which
         * getSystemService relies on.
         */
        private WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);

        public WifiInfoCollector(Context context) {
            super(context);
        }

        @Override
        public void collect(TerminalInfo tInfo) {
            if(!isAvailable()) {
                return;
            }

            tInfo.setWifiSsid(wifiManager.getConnectionInfo().getSSID());

            // Starts from "0" and switches to "1" only if a DNS server is present.
            tInfo.setWifiDhcp("0");
            if (wifiManager.getDhcpInfo().dns1 != 0 || wifiManager.getDhcpInfo().dns2 != 0) {
                tInfo.setWifiDhcp("1");
            }

            tInfo.setWifiIp(Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress()));
            tInfo.setWifiMask(Formatter.formatIpAddress(wifiManager.getDhcpInfo().netmask));
            tInfo.setWifiGw(Formatter.formatIpAddress(wifiManager.getDhcpInfo().gateway));
        }

        /**
         * Requires both the Wi-Fi radio to be enabled and Wi-Fi to carry the connection. On API 23
         * and later only the active default network is checked, so a phone whose default route is
         * cellular returns false even while joined to Wi-Fi.
         */
        @Override
        public boolean isAvailable() {
            boolean isWifiConnected;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network activeNetwork = getConnectivityManager().getActiveNetwork();
                NetworkCapabilities capabilities = activeNetwork != null ? getConnectivityManager().getNetworkCapabilities(activeNetwork) : null;
                isWifiConnected = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            } else {
                // Before API 23 the Wi-Fi NetworkInfo's connected flag is used instead of the
                // active network's capabilities.
                isWifiConnected = getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
            }
            return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED && isWifiConnected;
        }
    }

    /**
     * Delegates to the copy constructor, so the result shares nested objects and lists with this
     * message.
     */
    @Override
    public TerminalMessage copy() {
        return new InitMessage(this);
    }

    public String getConfHash() {
        return confHash;
    }

    public List<InitExecFlow> getFlows() {
        return flows;
    }

    public String getKcvKLK() {
        return kcvKLK;
    }

    public String getKcvMMAC() {
        return kcvMMAC;
    }

    public String getKcvMPIN() {
        return kcvMPIN;
    }

    public String getKcvSMAC() {
        return kcvSMAC;
    }

    public String getKeysAlg() {
        return keysAlg;
    }

    public String getModelP() {
        return modelP;
    }

    public String getPaperState() {
        return paperState;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getSnP() {
        return snP;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public SupplierListsCommandDetails getStopListsDetails() {
        return stopListsDetails;
    }

    public String getTid() {
        return tid;
    }

    public TerminalInfo getTInfo() {
        return tInfo;
    }

    public String getTerminalModel() {
        return terminalModel;
    }

    public String getTime() {
        return time;
    }

    public String getVersionP() {
        return versionP;
    }

    public List<VersionInfo> getVersions() {
        return versions;
    }

    /**
     * Lists the exposed fields through their getters. TerminalInfo, Endpoint, BatteryInfo and
     * VersionInfo define no toString, so they print as class name and hash code.
     */
    @Override
    public String toString() {
        return "InitMessage(TID=" + this.getTid() + ", confHash=" + this.getConfHash() + ", kcvKLK=" + this.getKcvKLK() + ", kcvMMAC=" + this.getKcvMMAC() + ", kcvMPIN=" + this.getKcvMPIN() + ", kcvSMAC=" + this.getKcvSMAC() + ", terminalModel=" + this.getTerminalModel() + ", paperState=" + this.getPaperState() + ", softwareVersion=" + this.getSoftwareVersion() + ", time=" + this.getTime() + ", date=" + this.getDate() + ", protocol=" + this.getProtocol() + ", flows=" + this.getFlows() + ", tInfo=" + this.getTInfo() + ", endpoint=" + this.getEndpoint() + ", stopListsDetails=" + this.getStopListsDetails() + ", batteryInfo=" + this.getBatteryInfo() + ", versions=" + this.getVersions() + ", keysAlg=" + this.getKeysAlg() + ", modelP=" + this.getModelP() + ", snP=" + this.getSnP() + ", versionP=" + this.getVersionP() + ")";
    }

    /**
     * super(copy) runs before the null check, so the superclass receives null too. For a null
     * source every field here stays null. Otherwise references are copied, not the objects they
     * point to.
     */
    public InitMessage(final InitMessage copy) {
        super(copy);
        if (copy == null) {
            return;
        }
        this.confHash = copy.confHash;
        this.kcvKLK = copy.kcvKLK;
        this.kcvMMAC = copy.kcvMMAC;
        this.kcvMPIN = copy.kcvMPIN;
        this.kcvSMAC = copy.kcvSMAC;
        this.terminalModel = copy.terminalModel;
        this.paperState = copy.paperState;
        this.softwareVersion = copy.softwareVersion;
        this.time = copy.time;
        this.date = copy.date;
        this.tid = copy.tid;
        this.flows = copy.flows;
        this.protocol = copy.protocol;
        this.tInfo = copy.tInfo;
        this.endpoint = copy.endpoint;
        this.stopListsDetails = copy.stopListsDetails;
        this.batteryInfo = copy.batteryInfo;
        this.versions = copy.versions;
        this.keysAlg = copy.keysAlg;
        this.modelP = copy.modelP;
        this.snP = copy.snP;
        this.versionP = copy.versionP;
    }

    /**
     * Empty message; createMessage fills it through the setters.
     */
    public InitMessage() {
    }

    /**
     * Native hook called last in createMessage. If no loaded library registers it, that call
     * throws UnsatisfiedLinkError.
     */
    private static native void CreateInitMessage();

    /**
     * Hex-encodes the digest that ConfigFileDigest computes over the configuration for this
     * context; it becomes the CONF_HASH value.
     */
    private static String getDeviceHash(Context context) {
        ConfigFileDigest cfd = new ConfigFileDigest();
        byte [] digest = cfd.computeDigest(context, false);
        return HexUtil.bytesToHex(digest);
    }

    /**
     * Despite its name, it passes the terminal serial number's bytes (platform default charset) to
     * HashUtils.verifyHash under the VSN key. It is skipped when the terminal reports no serial
     * and is called only on the tap-to-phone path.
     */
    private static void saveSerialNumber(Context context) {
        final String instrumentSN = AbstractTerminal.getInstance().getSN();
        if(instrumentSN != null) {
            HashUtils.verifyHash(context, HashUtils.PreferenceHashKey.VSN, instrumentSN.getBytes());
        }
    }

    /**
     * One-shot read. When the need-send flag is set it builds an Endpoint from the stored flow id,
     * step id and variables and clears the flag at once. A second call then returns null until
     * something sets the flag again.
     */
    private static Endpoint loadEndpoint(Context context)
    {
        FlowPreferences flowPreferences = FlowPreferences.getInstance();
        if (flowPreferences.isNeedSendEndpoint(context)) {
            Endpoint endpoint = new Endpoint();
            endpoint.setFlowId(flowPreferences.getFlowId(context));
            endpoint.setStepId(flowPreferences.getStepId(context));
            endpoint.setVariables(flowPreferences.getVariables(context));
            flowPreferences.saveNeedSendEndpoint(context, false);
            return endpoint;
        }
        return null;
    }

    /**
     * Wi-Fi is collected before telephony; the two write disjoint fields, so the order does not
     * change the result.
     */
    @SuppressLint({"HardwareIds", "NewApi"})
    private static TerminalInfo collectTerminalInfo( Context context )
    {
        TerminalInfo terminalInfo = new TerminalInfo();
        new WifiInfoCollector(context).collect(terminalInfo);

        new TelephonyInfoCollector(context).collect(terminalInfo);

        // Enabled providers act only as a gate. The coordinates come from the location cached by
        // StateRouter's global manager, not from LocationManager.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if(isGPSEnable || isNetworkEnable) {
            LocationInfo locationInfo = StateRouter.getInstance().getGlobalManager().getLocation();
            if (locationInfo != null) {
                terminalInfo.setGpsLat(String.valueOf(locationInfo.getLatitude()));
                terminalInfo.setGpsLon(String.valueOf(locationInfo.getLongitude()));
            }
        }
        return terminalInfo;
    }

    /**
     * Returns a BatteryInfo, or null when the pre-API-23 sticky broadcast is unavailable.
     */
    private static BatteryInfo collectBatteryInfo( Context context )
    {
        // On API 23 and later the level is BatteryManager's capacity property and charging comes
        // from isCharging.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BatteryManager bm = (BatteryManager)context.getSystemService(Context.BATTERY_SERVICE);

            String bi_level = String.valueOf(bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
            String bi_on_charge = "0";
            if(bm.isCharging()) bi_on_charge = "1";
            return new BatteryInfo(bi_level, bi_on_charge);

        } else {

            IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Passing a null receiver registers nothing and just returns the last sticky battery
            // intent.
            Intent batteryStatus = context.registerReceiver(null, iFilter);

            if (batteryStatus!=null) {
                int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

                // A full battery counts as on charge on this path, unlike the isCharging check on
                // newer releases.
                boolean onCharge = status == BatteryManager.BATTERY_STATUS_CHARGING
                        || status == BatteryManager.BATTERY_STATUS_FULL;

                // The level is level divided by scale, times 100, truncated to an int. For level
                // 45 and scale 100 this gives "45"; for level 7 and scale 8 it gives 87.5, which
                // becomes "87".
                String bi_level = String.valueOf((int) ((double) batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) / batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) * 100));
                String bi_on_charge = "0";
                if(onCharge) bi_on_charge = "1";
                return new BatteryInfo(bi_level, bi_on_charge);
            }
        }
        return null;
    }

    /**
     * Turns the stored stop lists into one UpdateRecord each, holding the server update time and
     * type. It returns null when no list is stored, so STOPLISTS is then null.
     */
    private static SupplierListsCommandDetails collectStopLists( Context context )
    {
        // The cast requires the DAO to return an ArrayList.
        List <StopList> allData = (ArrayList<StopList>) ObjectDatabaseHolder.getInstance().getService().getStopListDao().getAll();

        if (allData.isEmpty()) {
            return null;
        }

        ArrayList <UpdateRecord> stopListCommandDetails = new ArrayList<>();
        SupplierListsCommandDetails supplierListsCommandDetails = new SupplierListsCommandDetails();

        for (int i = 0; i < allData.size(); i++) {
            // Inserting at index i equals appending, because i always equals the current size; the
            // records keep the DAO's order.
            stopListCommandDetails.add(i, new UpdateRecord(allData.get(i).getServerLastUpdate(), allData.get(i).getType()));
        }

        // The supplier is taken from the first stored list only; the other lists' suppliers are
        // not checked.
        supplierListsCommandDetails.setSupplier(allData.get(0).getSupplier());
        supplierListsCommandDetails.setLists(stopListCommandDetails);

        return supplierListsCommandDetails;
    }

    /**
     * Always a one-element list whose only set field is the SDK level as text, for example "30" on
     * API 30.
     */
    private static List<VersionInfo> createVersions() {
        VersionInfo vi = new VersionInfo();
        vi.setOsVersion(String.valueOf(Build.VERSION.SDK_INT));

        final List<VersionInfo> versions = new ArrayList();
        versions.add(vi);
        return versions;
    }

    public void setKeysAlg(final String keysAlg) {
        this.keysAlg = keysAlg;
    }

    public void setModelP(final String modelP) {
        this.modelP = modelP;
    }

    public void setPaperState(final String paperState) {
        this.paperState = paperState;
    }

    public void setProtocol(final String protocol) {
        this.protocol = protocol;
    }

    public void setSnP(final String snP) {
        this.snP = snP;
    }

    public void setSoftwareVersion(final String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setTid(final String tid) {
        this.tid = tid;
    }

    public void setTerminalModel(final String terminalModel) {
        this.terminalModel = terminalModel;
    }

    public void setTime(final String time) {
        this.time = time;
    }

    public void setVersionP(final String versionP) {
        this.versionP = versionP;
    }

    /**
     * Builds the init message. It first applies any staged upgrade, then sets protocol and key
     * algorithm, hash, date and time, model and serial, software version, flows, endpoint,
     * terminal info, stop lists, battery, versions, key check values, paper state and pin pad
     * data. The native hook runs last. CryptoDeviceException from the key check values is handled
     * here; other exceptions from the helpers reach the caller.
     */
    public static InitMessage createMessage( Context context, List<InitExecFlow> initExecFlow )
    {

        // Only after a successful upgrade are the staged pin pad firmware and APK from the
        // conffiles folder applied. Firmware goes first, and each step is skipped when its file is
        // null.
        if (TerminalStatus.getInstance().getUpgradeStatus() == UpgradeSwCommand.UpgradeStatus.SUCCESS) {
            File fileInternalApk = FilesUtils.getFile(context, "conffiles", "aria.apk");
            File fileInternalFirmware = FilesUtils.getFile(context, "conffiles", "pinpad.bin");

            String firmwareKey = TerminalStatus.pinPadKey;

            if (fileInternalFirmware != null && context != null)
                AbstractTerminal.getInstance().updateFirmwarePinPad(context, fileInternalFirmware, firmwareKey);

            if (fileInternalApk != null && context != null)
                AbstractTerminal.getInstance().updateSoftware(context, fileInternalApk);
        }

        InitMessage msg = new InitMessage();

        // One timestamp feeds both DATE and TIME, so they always describe the same instant.
        long now = System.currentTimeMillis();

        // Tap-to-phone terminals report protocol "1.0" with the crypto device's algorithm type and
        // run saveSerialNumber. All others report "1.2" and leave keysAlg null. The cast requires
        // the crypto device to be a BaseTap2PhoneCryptoDevice when the flag is set.
        boolean isTap2Phone = AppSettings.tap2Phone;
        if(isTap2Phone) {
            msg.setProtocol("1.0");
            BaseTap2PhoneCryptoDevice cryptoDevice = (BaseTap2PhoneCryptoDevice)AbstractTerminal.getInstance().getCryptoDevice();
            msg.setKeysAlg(cryptoDevice.getAlgType());

            saveSerialNumber(context);
        }else
            msg.setProtocol("1.2");

        msg.setConfHash(getDeviceHash(context));
        msg.setDate(DateFormatter.formatDate(now));
        msg.setTime(DateFormatter.formatTime(now));

        msg.setTerminalModel(AbstractTerminal.getInstance().getModel());
        // The serial number goes to a TerminalMessage field; TID is not set anywhere in this
        // method.
        msg.setTerminalSN(AbstractTerminal.getInstance().getSN());

        msg.setSoftwareVersion(AppSettings.versionName);

        msg.setFlows(initExecFlow);
        // Through loadEndpoint, building a message consumes the pending endpoint flag.
        msg.setEndpoint(loadEndpoint(context));
        msg.setTInfo(collectTerminalInfo(context));
        msg.setStopListsDetails(collectStopLists(context));
        msg.setBatteryInfo(collectBatteryInfo(context));
        msg.setVersions(createVersions());

        // The four check values are read in order, and the first exception skips the rest. For
        // example, if MMAC throws, KLK is set while MMAC, MPIN and SMAC stay null.
        try {
            BaseKeyManager keyManager = AbstractTerminal.getInstance().getCryptoDevice().getKeyManager();
            msg.setKcvKLK(keyManager.getKeyKcvStr(new KeyParams(KeyType.KLK, null)));
            msg.setKcvMMAC(keyManager.getKeyKcvStr(new KeyParams(KeyType.MMAC, null)));
            msg.setKcvMPIN(keyManager.getKeyKcvStr(new KeyParams(KeyType.MPIN, null)));
            msg.setKcvSMAC(keyManager.getKeyKcvStr(new KeyParams(KeyType.SMAC, null)));
        } catch(CryptoDeviceException e) {
            // The NOT_CALC_KCV_KLK error is passed over without a dialog. Any other crypto error
            // shows a ResultScreen with the value 5000, and message building continues.
            if (e.getErrorCode().getValue() != CryptoDeviceErrors.NOT_CALC_KCV_KLK.getValue()) {
                ResultScreen resultDialog = new ResultScreen(e, 5000);
                resultDialog.show();
            }
        }

        // Defaults to "1" and becomes "0" only when the printer reports missing paper.
        msg.setPaperState("1");
        if (AbstractTerminal.getInstance().getPrinter().isPaperMissing() == true)
            msg.setPaperState("0");

        // Pin pad fields are filled last; the native hook then runs before the message is
        // returned.
        fillPinPadInfo(msg);
        CreateInitMessage();

        return msg;
    }


    public BatteryInfo getBatteryInfo() {
        return batteryInfo;
    }

    public void setDate(final String date) {
        this.date = date;
    }

    public void setVersions(final List<VersionInfo> versions) {
        this.versions = versions;
    }

    public void setKcvKLK(final String kcvKLK) {
        this.kcvKLK = kcvKLK;
    }

    public String getDate() {
        return date;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public void setKcvMMAC(final String kcvMMAC) {
        this.kcvMMAC = kcvMMAC;
    }

    public void setKcvMPIN(final String kcvMPIN) {
        this.kcvMPIN = kcvMPIN;
    }

    public void setKcvSMAC(final String kcvSMAC) {
        this.kcvSMAC = kcvSMAC;
    }

    /**
     * Leaves VERSION_P, SN_P and MODEL_P null when the external pin pad is not connected.
     */
    private static void fillPinPadInfo(InitMessage msg)
    {
        BasePinPad pinPad = AbstractTerminal.getInstance().getPinPad();
        if (!pinPad.isConnected())
            return;

        msg.setVersionP(pinPad.getExternalPinpadVersion());
        msg.setSnP(pinPad.getExternalPinpadSerialNumber());
        msg.setModelP(pinPad.getExternalPinpadModel());
    }

    public void setBatteryInfo(final BatteryInfo batteryInfo) {
        this.batteryInfo = batteryInfo;
    }

    public void setConfHash(final String confHash) {
        this.confHash = confHash;
    }

    public void setEndpoint(final Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public void setFlows(final List<InitExecFlow> flows) {
        this.flows = flows;
    }

    public void setStopListsDetails(final SupplierListsCommandDetails stopListsDetails) {
        this.stopListsDetails = stopListsDetails;
    }

    public void setTInfo(final TerminalInfo tInfo) {
        this.tInfo = tInfo;
    }

    /**************************
     * Variables
     *************************/

    @Expose @SerializedName("CONF_HASH") private String confHash;
    @Expose @SerializedName("KCV_KLK") private String kcvKLK;
    @Expose @SerializedName("KCV_MMAC") private String kcvMMAC;
    @Expose @SerializedName("KCV_MPIN") private String kcvMPIN;
    @Expose @SerializedName("KCV_SMAC") private String kcvSMAC;
    @Expose @SerializedName("MODEL_T") private String terminalModel;
    /**
     * "1" when the printer has paper and "0" when it reports paper missing.
     */
    @Expose @SerializedName("PAPER_STATE") private String paperState;
    @Expose @SerializedName("VERSION_T") private String softwareVersion;
    @Expose @SerializedName("TIME") private String time;
    /**
     * Formatted by DateFormatter from the same instant as TIME.
     */
    @Expose @SerializedName("DATE") private String date;
    /**
     * Not filled by createMessage; only setTid or the copy constructor set it.
     */
    @Expose @SerializedName("TID") private String tid;
    @Expose @SerializedName("FLOWS") private List<InitExecFlow> flows;
    /**
     * "1.0" for tap-to-phone terminals and "1.2" otherwise.
     */
    @Expose @SerializedName("PROTOCOL") private String protocol;
    @Expose @SerializedName("T_INFO") private TerminalInfo tInfo;
    /**
     * Non-null only on the first message built after FlowPreferences marks an endpoint as pending.
     */
    @Expose @SerializedName("ENDPOINT") private Endpoint endpoint;
    /**
     * Null when the stop-list table is empty.
     */
    @Expose @SerializedName("STOPLISTS") private SupplierListsCommandDetails stopListsDetails;
    /**
     * Null when the pre-API-23 battery broadcast returns no intent.
     */
    @Expose @SerializedName("BATTERY") private BatteryInfo batteryInfo;
    @Expose @SerializedName("VERSIONS") private List<VersionInfo> versions;
    /**
     * Set only on the tap-to-phone path.
     */
    @Expose @SerializedName("KEYS_ALG") private String keysAlg;
    /**
     * This field and the two below stay null unless the external pin pad is connected.
     */
    @Expose @SerializedName("MODEL_P") private String modelP;
    @Expose @SerializedName("SN_P") private String snP;
    @Expose @SerializedName("VERSION_P") private String versionP;
}
