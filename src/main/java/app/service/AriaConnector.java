/*
 * Connects the terminal to the ARIA web endpoints and manages how it reaches them. It stores and
 * reads connection settings in preferences, decrypts the host address from a config file, signs
 * terminal messages with a MAC and posts them as JSON. exchangeMessages drives the main path: it
 * signs each message through computeMac, serializes the list with the shared mapper, sends it
 * through the inherited sendRequest and parses the body into a ResponseMessage. Callers use the
 * single shared INSTANCE, and buildGson creates its mapper once when the object is constructed.
 */
package app.service;

import android.content.Context;

import app.cashbox2.ConfigKeys;
import app.command2.BaseCommand;
import app.command2.ResponseMessage;
import exceptions.ConnectionException;
import app.data.ConnectionConfig;
import app.exceptions.NotInitializedException;
import app.json.commands.CommandDeserializer;
import app.json.commands.CommandSerializer;
import app.json.commands.MapSerializer;
import app.network.ResolverType;
import app.network.UrlScheme;
import prefs.PreferenceStore;
import app.receipt2.CommandAction;
import app.storage2.FilesUtils;
import app.error.FileNames;
import app.codec4.HexUtil;
import keystore.HashUtils;
import keystore.KeystoreEncrypter;
import pos.json.TransactionTypeAdapter;

import com.torrovik.cardterminal.hal.BaseKeystoreEncrypter;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.services.aria.RemoteResult;
import com.sdk.common.utils.JsonHasher;
import com.sdk.common.utils.ResultScreen;

import java.io.File;
import java.util.List;
import java.util.TreeMap;

public class AriaConnector extends AbstractAriaService {

    /**
     * Shared instance that CommandServiceFactory routes to when tap2Phone mode is on.
     */
    public static final AriaConnector INSTANCE = new AriaConnector();

    /**
     * Built once when the object is created, and used both to serialize outgoing message lists and
     * to parse response bodies in exchangeMessages.
     */
    public com.google.gson.Gson mapper = buildGson();

    public AriaConnector() {
        connectTimeout = 60L;
        readTimeout = 60L;
    }

    /**
     * Writes a MAC into each message in place. A signing failure does not stop the loop: the
     * failing message gets the device error code instead of a MAC, an error screen is shown with
     * 5000 as its display argument, and the loop moves on to the next message.
     */
    public final void signMessages(List<TerminalMessage> messagesList){
        for (int i = 0; i< messagesList.size(); i++){
            try {
                messagesList.get(i).setMAC(computeMac(messagesList.get(i)));
            } catch(CryptoDeviceException cde) {
                messagesList.get(i).setErrorCode(cde.getErrorCode().code());
                new ResultScreen(cde, 5000).show();
            }
        }
    }

    public final Object createSerializer() {
        return new CommandDeserializer();
    }

    public final Object createDeserializer() {
        return new CommandSerializer();
    }

    @Override
    public String getStoredValue(Context context, String key) {
        String storedValue = PreferenceStore.get(context, key);
        if (storedValue.isEmpty()) return "";
        return storedValue;
    }

    @Override
    public String getValueOrDefault(Context context, String key, final String def) {
        // Returns def when the stored value is empty. With a null def, callers such as
        // getAddressType can tell an unset preference apart from a stored one.
        String storedValue = PreferenceStore.get(context, key);

        if(storedValue.isEmpty()) return def;
        return storedValue;
    }

    @Override
    public com.google.gson.Gson buildGson() {
        com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
        // Registers the custom adapters for operand types and for BaseCommand. Only fields marked
        // with @Expose are read or written, and characters such as < and > are written unescaped.
        builder.registerTypeAdapter(CommandAction.Condition.Operand.OperandType.class, new TransactionTypeAdapter());
        builder.registerTypeAdapter(BaseCommand.class, new CommandSerializer());
        builder.registerTypeAdapter(BaseCommand.class, new CommandDeserializer());
        builder.excludeFieldsWithoutExposeAnnotation();
        builder.disableHtmlEscaping();

        return builder.create();
    }

    @Override
    public ResolverType getAddressType(Context context) {
        // The null default makes an unset preference give a null resolver type, instead of looking
        // up a type by an empty name.
        String addressType = getValueOrDefault(context, ConfigKeys.PREF_ADDRESS_TYPE, null);
        return addressType != null ? ResolverType.fromName(addressType) : null;
    }

    @Override
    public String getAddress(Context context) {
        try {
            // A one-element array lets the anonymous callback hand back the result, because a
            // captured local must be effectively final.
            final String[] address = new String[]{""};

            KeystoreEncrypter.getDefaultInstance().lockDecrypt(
                new BaseKeystoreEncrypter.DataCallback() {
                    @Override
                    public byte[] dataForPrepare() {
                        // The host URI file holds hex text, which is decoded to bytes before
                        // decryption; an empty file yields null instead.
                        File file = FilesUtils.getFile(context, "conffiles", FileNames.ConfigFile.CONF_FILE_HOST_URI.fileName);
                        byte[] hostUri = FilesUtils.readAllBytes(file);

                        return hostUri.length == 0 ? null : HexUtil.hexToBytes(new String(hostUri));
                    }

                    @Override
                    public boolean cancelled() {
                        // Reports cancellation once preparedData has filled in a non-empty
                        // address.
                        return address[0] != null && !address[0].isEmpty();
                    }

                    @Override
                    public void preparedData(byte[] data) {
                        address[0] = new String(data);

                        // Checks the decrypted address against the stored HOST_URI hash.
                        HashUtils.verifyValue(context, HashUtils.PreferenceHashKey.HOST_URI, address[0]);
                    }
                });

            return address[0];

        } catch (Exception ex) {
            // Any failure in reading, decoding, decrypting or verifying ends up here, and the
            // method then returns an empty string.
            ex.printStackTrace();
        }
        return new String(new byte[0]);
    }

    @Override
    public void saveConnection(Context context, String address, ResolverType addressType, String port, UrlScheme protocol) {
        // Type, port and scheme are stored on every call. The address is saved under the IP or DNS
        // key that matches the type, and is not stored for any other type.
        PreferenceStore.put(context, ConfigKeys.PREF_ADDRESS_TYPE, addressType.name());
        PreferenceStore.put(context, ConfigKeys.PREF_PORT, port);
        PreferenceStore.put(context, ConfigKeys.PREF_PROTOCOL, protocol.scheme);

        if (addressType == ResolverType.IP) {
            PreferenceStore.put(context, ConfigKeys.PREF_IP, address);
        } else if (addressType == ResolverType.DNS) {
            PreferenceStore.put(context, ConfigKeys.PREF_DNS, address);
        }
    }

    @Override
    public String getDnsAddress(Context context){
        return getStoredValue(context, ConfigKeys.PREF_DNS);
    }

    @Override
    public String getIpAddress(Context context){
        return getStoredValue(context, ConfigKeys.PREF_IP);
    }

    @Override
    public String getPort(Context context){
        return getStoredValue(context, ConfigKeys.PREF_PORT);
    }

    @Override
    public UrlScheme getProtocol(Context context){
        return UrlScheme.fromScheme(getStoredValue(context, ConfigKeys.PREF_PROTOCOL));
    }

    @Override
    public Destination getDestination() {
        return Destination.ARIA;
    }

    /**
     * Computes the MAC over a canonical JSON form of a copy, so this method leaves the caller's
     * message unchanged. The copy's MAC field is first set to sixteen zero characters, so the
     * result does not depend on any MAC already present.
     */
    public final String computeMac(TerminalMessage command) throws CryptoDeviceException {
        TerminalMessage terminalMessage = command.copy();
        terminalMessage.setMAC("0000000000000000");

        com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
        // When Gson reads nested objects into Object values, it produces LinkedTreeMap instances,
        // and MapSerializer is applied to these.
        builder.registerTypeAdapter(com.google.gson.internal.LinkedTreeMap.class, new MapSerializer());
        builder.excludeFieldsWithoutExposeAnnotation();
        builder.disableHtmlEscaping();
        com.google.gson.Gson getter = builder.create();

        // Round-trip through a TreeMap so that the keys come out sorted
        String json = getter.toJson(terminalMessage, command.getClass());
        TreeMap<String, Object> msgTree = getter.fromJson(json,
                new com.google.gson.reflect.TypeToken<TreeMap<String, Object>>(){}.getType());

        // Serializing the sorted map fixes the order of the top-level keys whatever the field
        // order of the message class. For example, fields written as b then a come out as
        // {"a":…,"b":…}.
        json = getter.toJson(msgTree);

        return JsonHasher.calcMac(json);
    }

    /**
     * Signs first, so each message carries its MAC or an error code before it is serialized. The
     * list type token makes Gson serialize the elements as TerminalMessage.
     */
    public ResponseMessage exchangeMessages(List<TerminalMessage> messagesList) throws NotInitializedException, ConnectionException {
        signMessages(messagesList);

        RemoteResult result = sendRequest("aria-web/message", mapper.toJson(
            messagesList,
            new com.google.gson.reflect.TypeToken<List<TerminalMessage>>() {}.getType()
        ), Destination.ARIA);

        // The parser callback reads the body with the same mapper and is handed to the inherited
        // parseResponse.
        return parseResponse(result, new ResponseParser<ResponseMessage>() {
            @Override
            public ResponseMessage parseBody() {
                return mapper.fromJson(result.body, ResponseMessage.class);
            }
        });
    }

    public boolean downloadFile(
            final String downloadFileName,
            final String tradePointId,
            final String downloadFilePath,
            final String tmpFileName)
    {
        // The file is saved as tmpFileName inside downloadFilePath. The query is built by plain
        // formatting: for example, name "a.bin" and trade point "77" give
        // aria-web/getFile?name=a.bin&terminalSN=77.
        File tempFile = new File(downloadFilePath, tmpFileName);
        return downloadFile(
                String.format(
                        "%1$s?name=%2$s&terminalSN=%3$s",
                        "aria-web/getFile",
                        downloadFileName,
                        tradePointId
                ),
                tempFile.getAbsolutePath(),
                Destination.ARIA
        );
    }

    public boolean resumeDownload(
            final String downloadFileName,
            final String downloadFilePath,
            final String tmpFileName,
            long startFrom,
            final ConnectionConfig.CancelSignal cancellable)
    {
        return false;
    }

}
