/*
 * Acts as the Gson deserializer for the abstract PrivateRequest type by choosing a concrete class
 * from the request's method string. deserialize reads the top-level method field and asks
 * needsSystemPrefix whether a ServiceMessage should become SYSTEM_ServiceMessage. It then looks
 * the name up in the static commandClasses table and has a new Gson parse the whole element into
 * that class. The table is filled once in the static initializer, and several method names share a
 * class.
 */
package app.cashbox.protocol;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

import app.command3.ConfigCommand;
import app.command3.FirmwareCommand;
import app.command3.PaymentCommand;
import app.command3.PrintReceiptCommand;
import app.command3.StatusReplyCommand;
import app.command3.SystemCommand;
import app.processing.ReadCardProcessor;
import ecr.BalanceRequest2;
import ecr.VoidRequest2;
import app.refund.RefundPrivateRequest;
import app.refund.ServicePartlyRefPbIPrivateRequest;
import app.refund.ServicePartlyRefPbPPrivateRequest;
import app.refund.ServicePartlyRefPbPperiodPrivateRequest;
import app.refund.ServiceRefPbIActPrivateRequest;
import app.refund.ServiceRefPbIPrivateRequest;
import app.refund.ServiceRefPbPPrivateRequest;
import app.refund.ServiceRefPbPperiodPrivateRequest;
import app.request.MerchantIdRequest;
import app.request.MessageTypeRequest;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import purchase.PurchasePrivateRequest;
import purchase.ServiceInstantPbIPrivateRequest;
import purchase.ServicePbIActPrivateRequest;
import purchase.ServicePbPPrivateRequest;
import purchase.ServicePbPperiodPrivateRequest;
import request.PrivateRequest;
import transaction.ReconciliationTransaction;
import transaction.SaleTransaction;

public class MessageRegistry implements JsonDeserializer<PrivateRequest> {

    /**
     * Keyed by the exact method string. SYSTEM_ServiceMessage is the only key that never arrives
     * on the wire; deserialize builds it.
     */
    public static Map<String, Class> commandClasses = new TreeMap<>();

    static {
        commandClasses.put("CheckConnection", StatusReplyCommand.class);
        commandClasses.put("GetBalance", BalanceRequest2.class);
        commandClasses.put("GetTerminalInfo", FirmwareCommand.class);
        commandClasses.put("PingDevice", ConfigCommand.class);
        commandClasses.put("Purchase", PurchasePrivateRequest.class);
        commandClasses.put("Refund", RefundPrivateRequest.class);
        commandClasses.put("ServiceGeneric", PaymentCommand.class);
        // Reached only through the SYSTEM_ prefix added in deserialize; the plain ServiceMessage
        // entry below serves merchant and mask list requests.
        commandClasses.put("SYSTEM_ServiceMessage", SystemCommand.class);
        commandClasses.put("ServiceMessage", MessageTypeRequest.class);
        commandClasses.put("Verify", ReconciliationTransaction.class);
        commandClasses.put("Withdrawal", VoidRequest2.class);
        // Partial withdrawal shares the full-withdrawal class, just as both card-read methods
        // share ReadCardProcessor.
        commandClasses.put("WithdrawalPartly", VoidRequest2.class);
        commandClasses.put("PrintHTML", PrintReceiptCommand.class);
        commandClasses.put("VerifyCopy", MerchantIdRequest.class);
        commandClasses.put("ReadCardBank", ReadCardProcessor.class);
        commandClasses.put("ReadCardDiscount", ReadCardProcessor.class);

        commandClasses.put("ServicePbPPrivateRequest", ServicePbPPrivateRequest.class);
        commandClasses.put("ServicePbPperiodPrivateRequest", ServicePbPperiodPrivateRequest.class);
        commandClasses.put("ServicePbIActPrivateRequest", ServicePbIActPrivateRequest.class);
        commandClasses.put("ServiceInstantPbIPrivateRequest", ServiceInstantPbIPrivateRequest.class);

        commandClasses.put("ServiceRefPbIActPrivateRequest", ServiceRefPbIActPrivateRequest.class);
        commandClasses.put("ServicePartlyRefPbPPrivateRequest", ServicePartlyRefPbPPrivateRequest.class);
        commandClasses.put("ServicePartlyRefPbPperiodPrivateRequest", ServicePartlyRefPbPperiodPrivateRequest.class);
        commandClasses.put("ServicePartlyRefPbIPrivateRequest", ServicePartlyRefPbIPrivateRequest.class);
        commandClasses.put("ServiceRefPbPPrivateRequest", ServiceRefPbPPrivateRequest.class);
        commandClasses.put("ServiceRefPbPperiodPrivateRequest", ServiceRefPbPperiodPrivateRequest.class);
        commandClasses.put("ServiceRefPbIPrivateRequest", ServiceRefPbIPrivateRequest.class);

        commandClasses.put("Audit", SaleTransaction.class);
    }



    /**
     * Returns null when the method has no entry. When deserializing into its class throws, the
     * exception is rethrown as a JsonParseException carrying the method name and the cause.
     */
    public PrivateRequest deserialize(JsonElement json, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {

        // A missing method field makes get return null, so getAsString throws NullPointerException
        // before any lookup. A json value that is not an object throws IllegalStateException.
        String method = json.getAsJsonObject().get("method").getAsString();

        // service messages other than merchant/mask list requests are handled as system messages
        if (method != null && method.equals(CommandNames.SERVICE_MESSAGE) && needsSystemPrefix(json)) {
            method = "SYSTEM_" + method;
        }

        // A method with no entry falls through to return null instead of throwing.
        Class commandClass = commandClasses.get(method);

        if (commandClass != null) {
            try {
                // registerTypeAdapter binds only the exact PrivateRequest type, so parsing into
                // the concrete class does not call back into this method at the top level. Unlike
                // PrivatRequestHandler.parseRequest, this Gson does not exclude fields without
                // @Expose.
                GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(PrivateRequest.class, new MessageRegistry());
                return (PrivateRequest) builder.create().fromJson(json, commandClass);
            } catch (Exception e) {
                throw new JsonParseException("Failed to deserialize request for method " + method, e);
            }
        }
        return null;
    }

    /**
     * Returns false only when params.msgType is getMerchantList or getMaskList. Example:
     * getMaskList keeps ServiceMessage, which maps to MessageTypeRequest, while any other msgType
     * leads to SystemCommand. A missing params or msgType throws NullPointerException outside
     * deserialize's try.
     */
    public final boolean needsSystemPrefix(JsonElement json) {
        String msgType = json.getAsJsonObject().get("params").getAsJsonObject().get("msgType").getAsString();

        return !(msgType.equals(MerchantListCommand.GET_MERCHANT_LIST.getValue()) ||
                msgType.equals(MerchantListCommand.GET_MASK_LIST.getValue()));
    }

    /**
     * Passes its arguments straight to deserialize.
     */
    public PrivateRequest d(JsonElement json, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        return deserialize(json, type, jsonDeserializationContext);
    }
}
