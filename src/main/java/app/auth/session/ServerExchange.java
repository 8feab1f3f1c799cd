/*
 * Runs the XCHG stage for RequestDispatcher. It validates the request head, checks the tail
 * signature against the session token, maps the operation-code field to one ProtocolApi call, and
 * wraps the outcome in a signed XCHG response. Outcomes are kept in errorCode and result rather
 * than returned. RequestDispatcher therefore calls reset, setCryptoProvider, validateRequest,
 * setSignKey, checkSignature and processRequest in that order, reading getErrorCode and getResult
 * after each check. Error responses are signed the same way as successful ones.
 */
package app.auth.session;

import android.content.Context;
import android.util.Log;

import com.torrovik.asap.protocol.ASAPFieldConstants;
import com.torrovik.asap.protocol.ASAPOperationCodes;
import com.torrovik.asap.protocol.ExchangeState;
import com.torrovik.asap.protocol.FieldsDeserializer;
import com.torrovik.asap.protocol.Head;
import com.torrovik.asap.protocol.IField;
import com.torrovik.asap.protocol.ReformatRequestFields;
import com.torrovik.asap.protocol.ReformatResponseFields;
import com.torrovik.asap.protocol.RequestWrapper;
import com.torrovik.asap.protocol.ResponseTail;
import com.torrovik.asap.protocol.ResponseWrapper;
import com.torrovik.asap.protocol.Tail;
import com.torrovik.asap.protocol.request.AuthCancelRequest;
import com.torrovik.asap.protocol.request.AuthConfirmRequest;
import com.torrovik.asap.protocol.request.AuthorisationRequest;
import com.torrovik.asap.protocol.request.BalanceRequest;
import com.torrovik.asap.protocol.request.CardDataRequest;
import com.torrovik.asap.protocol.request.EmergencyVoidRequest;
import com.torrovik.asap.protocol.request.LogRequest;
import com.torrovik.asap.protocol.request.PaymentRequest;
import com.torrovik.asap.protocol.request.ReconciliationRequest;
import com.torrovik.asap.protocol.request.RefundRequest;
import com.torrovik.asap.protocol.request.ReportRequest;
import com.torrovik.asap.protocol.request.SaleRequest;
import com.torrovik.asap.protocol.request.StatusRequest;
import com.torrovik.asap.protocol.request.VoidRequest;
import com.torrovik.asap.protocol.response.Response;

import app.crypto2.CryptoProvider;

import sdk.exceptions.PrinterException;
import sdk.exceptions.SdkException;

import util.DebugLog;
import util.Hex;

import java.util.List;

public class ServerExchange extends RequestHandler {
    /**
     * Tag passed to the DebugLog calls.
     */
    public final String className;
    public CryptoProvider cryptoProvider;
    /**
     * The session token set by setSignKey. It is used both to verify the request tail and to sign
     * every response built here. It is null after reset until set again.
     */
    public String signKey;
    /**
     * Zero after reset and after processRequest finishes without an exception, and 1 when
     * processing throws. Otherwise it holds the SdkException code from a failed head or signature
     * check.
     */
    public int errorCode;
    public ExchangeResult result;
    public Context context;

    public ServerExchange() {
        super(0);
        this.className = ServerExchange.class.getCanonicalName();
        this.errorCode = 0;
    }

    /**
     * A missing tail, a missing sign or an empty sign fails with code 300 exactly as a hash
     * mismatch does. So an unsigned request never reaches processRequest through
     * RequestDispatcher.
     */
    private void verifySignature(RequestWrapper<?> request) throws SdkException {
        Tail tail = request.getTail();
        if (tail != null && tail.getSign() != null && !tail.getSign().isEmpty()) {
            // The hash covers only request.xmlBody(), checked against the session token held in
            // signKey.
            String body = request.xmlBody();
            if (!this.cryptoProvider.verifyHash(this.signKey, body, request.getTail().getSign())) {
                throw new SdkException(300);
            }
        } else {
            throw new SdkException(300);
        }
    }

    /**
     * Builds an XCHG response that echoes the request's auth and id, with protocol version 0.2.6
     * and the given status in the tail. It then signs the response's XML body with signKey.
     */
    public ResponseWrapper<?> buildResponse(RequestWrapper<?> request, Response message, int status) {
        Head head = request.getHead();
        ResponseWrapper<?> response = request.getResponseWrapper(new Head("0.2.6", head.getAuth(), ExchangeState.XCHG, head.getId()), message, new ResponseTail("", status, ""));

        byte[] hash;
        try {
            // With no provider, or when hashing throws PrinterException, the sign becomes the hex
            // of an empty array rather than the response failing.
            hash = this.cryptoProvider == null ? new byte[0] : this.cryptoProvider.computeHash(this.signKey, response.xmlBody());
        } catch (PrinterException e) {
            hash = new byte[0];
        }

        response.getTail().setSign(Hex.toHex(hash));
        return response;
    }

    /**
     * Also clears the provider and the sign key, so both must be set again before checkSignature
     * or a signed buildResponse.
     */
    public void reset() {
        this.errorCode = 0;
        this.result = null;
        this.signKey = null;
        this.cryptoProvider = null;
    }

    /**
     * Scans the body fields for the first operation-code field, parses its data as an int and
     * passes the deserialized request to the matching ProtocolApi method. Most request types first
     * go through ReformatRequestFields with merchantKey. CARDDATA, STATUS and LOG go straight from
     * the deserializer.
     */
    public void processRequest(Context context, RequestWrapper<?> request, ProtocolApi processor, String merchantId, String merchantKey) {
        List<?> fields = request.getBody().getFields();
        Response res = null;

        try {
            for (IField field : (List<IField>) (List) fields) {

                // Field 25 selects the operation to run.
                if (field.getCode() != ASAPFieldConstants.OPERATION_CODE_CODE) {
                    continue;
                }
                DebugLog.info(context, this.className, "BEGIN SERVER XCHG:" + field.getCode());
                // Non-numeric data makes Integer.parseInt throw, which the catch below turns into
                // errorCode 1. An unknown code hits default and leaves res null.
                switch (Integer.parseInt(field.getData())) {
                    case ASAPOperationCodes.SALE:
                        res = processor.processSale((SaleRequest) ReformatRequestFields.deserialize(
                                (new FieldsDeserializer()).deserialize(request, SaleRequest.class), merchantKey));
                        break;
                    case ASAPOperationCodes.VOID:
                        res = processor.processVoid((VoidRequest) ReformatRequestFields.deserialize(
                                (new FieldsDeserializer()).deserialize(request, VoidRequest.class), merchantKey));
                        break;
                    case ASAPOperationCodes.EMERGENCYVOID:
                        res = processor.processEmergencyVoid((EmergencyVoidRequest) ReformatRequestFields.deserialize(
                                (new FieldsDeserializer()).deserialize(request, EmergencyVoidRequest.class), merchantKey));
                        break;
                    case ASAPOperationCodes.BALANCE:
                        res = processor.processBalance((BalanceRequest) ReformatRequestFields.deserialize(
                                (new FieldsDeserializer()).deserialize(request, BalanceRequest.class), merchantKey));
                        break;
                    case ASAPOperationCodes.AUTHORISATION:
                        res = processor.processAuthorisation((AuthorisationRequest) ReformatRequestFields.deserialize(
                                (new FieldsDeserializer()).deserialize(request, AuthorisationRequest.class), merchantKey));
                        break;
                    case ASAPOperationCodes.AUTHCONFIRM:
                        res = processor.processAuthConfirm((AuthConfirmRequest) ReformatRequestFields.deserialize(
                                (new FieldsDeserializer()).deserialize(request, AuthConfirmRequest.class), merchantKey));
                        break;
                    case ASAPOperationCodes.AUTHCANCEL:
                        res = processor.processAuthCancel((AuthCancelRequest) ReformatRequestFields.deserialize(
                                (new FieldsDeserializer()).deserialize(request, AuthCancelRequest.class), merchantKey));
                        break;
                    case ASAPOperationCodes.REFUND:
                        res = processor.processRefund((RefundRequest) ReformatRequestFields.deserialize(
                                (new FieldsDeserializer()).deserialize(request, RefundRequest.class), merchantKey));
                        break;
                    case ASAPOperationCodes.CARDDATA:
                        res = processor.processCardData((new FieldsDeserializer()).deserialize(request, CardDataRequest.class));
                        break;
                    case ASAPOperationCodes.STATUS:
                        res = processor.processStatus((new FieldsDeserializer()).deserialize(request, StatusRequest.class));
                        break;
                    case ASAPOperationCodes.RECONCILIATION:
                        res = processor.processReconciliation((ReconciliationRequest) ReformatRequestFields.deserialize(
                                (new FieldsDeserializer()).deserialize(request, ReconciliationRequest.class), merchantKey));
                        break;
                    case ASAPOperationCodes.PAYMENT:
                        res = processor.processPayment((PaymentRequest) ReformatRequestFields.deserialize(
                                (new FieldsDeserializer()).deserialize(request, PaymentRequest.class), merchantKey));
                        break;
                    case ASAPOperationCodes.LOG:
                        res = processor.processLog((new FieldsDeserializer()).deserialize(request, LogRequest.class));
                        break;
                    case ASAPOperationCodes.REPORT:
                        res = processor.processReport((ReportRequest) ReformatRequestFields.deserialize(
                                (new FieldsDeserializer()).deserialize(request, ReportRequest.class), merchantKey));
                        break;
                    default:
                        break;
                }
                // Only the first operation-code field is acted on. The loop stops after it,
                // whatever its value.
                break;
            }

            // Also reached when no operation-code field exists at all, giving status 0 with a null
            // message.
            this.errorCode = 0;
        } catch (Exception e) {
            DebugLog.error(context, this.className, String.format("Failed to deserialize request. Error:%s", Log.getStackTraceString(e)));
            this.errorCode = 1;
        }
        // Runs on failure too. res is then still null, because each assignment to it is the last
        // throwing step inside the try.
        res = ReformatResponseFields.serialize(res, merchantId, merchantKey);

        ExchangeResult exchange = new ExchangeResult();
        this.context = context;
        // errorCode becomes the tail status, so a processed request is answered with status 0 and
        // a failed one with status 1.
        exchange.setResponse(this.buildResponse(request, res, this.errorCode));
        this.result = exchange;
    }

    public void setCryptoProvider(CryptoProvider cryptoProvider) {
        this.cryptoProvider = cryptoProvider;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * Delegates to verifyRequestHead from RequestHandler. On success, errorCode and result stay as
     * reset left them.
     */
    public void validateRequest(RequestWrapper<?> request) {
        try {
            this.verifyRequestHead(request);
        } catch (SdkException e) {
            ExchangeResult exchange = new ExchangeResult();
            exchange.setResponse(this.buildResponse(request, null, e.getErrorCode()));
            this.result = exchange;
            this.errorCode = e.getErrorCode();
        }
    }

    public ExchangeResult getResult() {
        return this.result;
    }

    /**
     * On failure the error response is built and signed with the same signKey the request was
     * checked against.
     */
    public void checkSignature(RequestWrapper<?> wrapper) {
        try {
            this.verifySignature(wrapper);
        } catch (SdkException e) {
            ExchangeResult exchange = new ExchangeResult();
            exchange.setResponse(this.buildResponse(wrapper, null, e.getErrorCode()));
            this.result = exchange;
            this.errorCode = e.getErrorCode();
        }
    }

    /**
     * These three builders differ only in status and carry no message. RequestDispatcher sends
     * status 200 for an expired AUTH timeout, 400 for a pending host request, and 100 for an
     * unknown or expired INIT session.
     */
    public ResponseWrapper<?> buildOkResponse(RequestWrapper<?> request) {
        return this.buildResponse(request, null, 200);
    }

    public ResponseWrapper<?> buildErrorResponse(RequestWrapper<?> request) {
        return this.buildResponse(request, null, 400);
    }

    public ResponseWrapper<?> buildContinueResponse(RequestWrapper<?> request) {
        return this.buildResponse(request, null, 100);
    }

    /**
     * Non-static holder for the response a step produced. getResult returns null until a failing
     * check or processRequest stores one.
     */
    public class ExchangeResult {
        public ResponseWrapper<?> response;

        public ExchangeResult() {
        }

        public ResponseWrapper<?> getResponse() {
            return this.response;
        }

        public void setResponse(ResponseWrapper<?> response) {
            this.response = response;
        }
    }
}
