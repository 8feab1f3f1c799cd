/*
 * Lists the two ServiceMessage msgType values that MessageRegistry leaves under the plain
 * ServiceMessage class instead of the system-message class. Each constant keeps its wire string in
 * @SerializedName and in value.
 */
package app.cashbox.protocol;

import com.google.gson.annotations.SerializedName;

public enum MerchantListCommand {

    @SerializedName("getMerchantList")
    GET_MERCHANT_LIST("getMerchantList"),
    @SerializedName("getMaskList")
    GET_MASK_LIST("getMaskList");

    public final String value;

    MerchantListCommand(String data) {
        value = data;
    }

    /**
     * Case-sensitive linear match over allCommands; any other string, or null, gives null.
     */
    public static MerchantListCommand fromValue(String data) {
        for (MerchantListCommand command : MerchantListCommand.allCommands()) {
            if (command.getValue().equals(data)) {
                return command;
            }
        }
        return null;
    }

    public static MerchantListCommand[] allCommands()
    {
        return new MerchantListCommand[]{GET_MERCHANT_LIST, GET_MASK_LIST};
    }

    public String getValue() {
        return this.value;
    }
}
