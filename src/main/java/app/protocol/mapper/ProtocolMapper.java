/*
 * Translates between the terminal protocol's request and response objects and the ECR layer:
 * execute turns an incoming Request into an EcrCommand, and buildResponse turns the EcrResult that
 * closes an operation back into a protocol Response. Both entry points dispatch by kind to one
 * helper per operation: execute by the request's runtime class, buildResponse by the result's
 * TransactionType. The class has no fields, so each mapping depends only on its arguments and
 * calls share no state. Command helpers copy request getters into EcrCommand.builder(). Response
 * helpers copy result getters into setters and parse the numeric strings, falling back to 0.
 */
package app.protocol.mapper;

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
import com.torrovik.asap.protocol.request.Request;
import com.torrovik.asap.protocol.request.SaleRequest;
import com.torrovik.asap.protocol.request.StatusRequest;
import com.torrovik.asap.protocol.request.VoidRequest;
import com.torrovik.asap.protocol.response.AuthCancelResponse;
import com.torrovik.asap.protocol.response.AuthConfirmResponse;
import com.torrovik.asap.protocol.response.AuthorisationResponse;
import com.torrovik.asap.protocol.response.BalanceResponse;
import com.torrovik.asap.protocol.response.CardDataResponse;
import com.torrovik.asap.protocol.response.EmergencyVoidResponse;
import com.torrovik.asap.protocol.response.ErrorReason;
import com.torrovik.asap.protocol.response.LogResponse;
import com.torrovik.asap.protocol.response.PaymentResponse;
import com.torrovik.asap.protocol.response.ReconciliationResponse;
import com.torrovik.asap.protocol.response.RefundResponse;
import com.torrovik.asap.protocol.response.ReportResponse;
import com.torrovik.asap.protocol.response.Response;
import com.torrovik.asap.protocol.response.SaleResponse;
import com.torrovik.asap.protocol.response.StatusResponse;
import com.torrovik.asap.protocol.response.VoidResponse;

import app.command.EcrCommand;

import app.receipt2.TransactionType;

import com.sdk.common.entities.EcrResult;

import cashbox.RequestHandler;

/**
 * The two overrides form a pair: execute builds the command sent to the ECR side, and
 * buildResponse maps the result that the command closes with into the protocol reply.
 */
public class ProtocolMapper implements RequestHandler<Request, Response>
{
    /**
     * Nothing to initialise, since the class has no fields; any instance maps the same way as any
     * other.
     */
    public ProtocolMapper()
    {
    }

    public ProtocolMapper(int i)
    {
    }

    /**
     * Tests fourteen request classes in turn and calls the helper for the first match. Each helper
     * casts back to the class that was matched, so the cast cannot fail on this path. Example: a
     * RefundRequest fails the first four tests and reaches toRefundCommand, which stamps
     * TransactionType.REFUND on the command.
     */
    @Override
    public EcrCommand execute(Request request)
    {
        if (request instanceof SaleRequest)
            return toSaleCommand(request);
        else if (request instanceof PaymentRequest)
            return toPaymentCommand(request);
        else if (request instanceof VoidRequest)
            return toVoidCommand(request);
        else if (request instanceof EmergencyVoidRequest)
            return toEmergencyVoidCommand(request);
        else if (request instanceof RefundRequest)
            return toRefundCommand(request);
        else if (request instanceof BalanceRequest)
            return toBalanceCommand(request);
        else if (request instanceof ReconciliationRequest)
            return toReconciliationCommand(request);
        else if (request instanceof LogRequest)
            return toLogCommand(request);
        else if (request instanceof ReportRequest)
            return toReportCommand(request);
        else if (request instanceof CardDataRequest)
            return toCardDataCommand(request);
        else if (request instanceof StatusRequest)
            return toStatusCommand(request);
        else if (request instanceof AuthorisationRequest)
            return toAuthorisationCommand(request);
        else if (request instanceof AuthConfirmRequest)
            return toAuthConfirmCommand(request);
        else if (request instanceof AuthCancelRequest)
            return toAuthCancelCommand(request);

        // Reached for a null request, because instanceof is false for null, and for any Request
        // subtype not tested above. Callers get null rather than an exception and must check for
        // it before sending the command.
        return null;
    }

    /**
     * Chooses the response class from the result's TransactionType alone. Each command helper
     * below stamps a type on its command; when the result reports that same type, the reply class
     * matches the request class. Example: SaleRequest, then SALE, then toSaleResponse.
     */
    @Override
    public Response buildResponse(EcrResult closeCondition, Request originalRequest)
    {
        TransactionType transactionType = closeCondition.getTransactionType();
        // Switching on a null enum reference throws NullPointerException. A result with no
        // transaction type therefore fails here and never reaches default.
        switch (transactionType)
        {
            case SALE: return toSaleResponse(closeCondition);
            case PAYMENT: return toPaymentResponse(closeCondition);
            case REFUND: return toRefundResponse(closeCondition);
            case STATUS: return toStatusResponse(closeCondition);
            case VOID: return toVoidResponse(closeCondition);
            case LOG: return toLogResponse(closeCondition);
            case BALANCE: return toBalanceResponse(closeCondition);
            case RECONCILIATION: return toReconciliationResponse(closeCondition);
            case EMERGENCY_VOID: return toEmergencyVoidResponse(closeCondition);
            case AUTHORISATION: return toAuthorisationResponse(closeCondition);
            case AUTH_CANCEL: return toAuthCancelResponse(closeCondition);
            case AUTH_CONFIRM: return toAuthConfirmResponse(closeCondition);
            case CARD_DATA: return toCardDataResponse(closeCondition);
            case REPORT: return toReportResponse(closeCondition);
            // Any TransactionType constant not listed yields null, in the same way that execute
            // yields null for an unknown request.
            default: return null;
        }
    }

    /**
     * Fills the same fields as toVoidResponse and toEmergencyVoidResponse, plus the approval code
     * as authCode. serverTrxId and refNumber are both read from getRrn(), so the reply always
     * carries the same value in both.
     */
    public final Response toAuthCancelResponse(EcrResult closeCondition) {
        AuthCancelResponse resp = new AuthCancelResponse();
        resp.setSuccess(closeCondition.isSuccess());
        resp.setPrintData(closeCondition.getReceipt());
        resp.setRespCode(closeCondition.getRespCode());
        resp.setUniqTrxNumber(closeCondition.getTrn());
        resp.setServerTrxId(closeCondition.getRrn());
        resp.setExtDeviceId(closeCondition.getTid());
        resp.setMerchantId(closeCondition.getMid());
        resp.setTrxStatus(closeCondition.getAriaErrCode());
        resp.setToken(closeCondition.getToken());
        resp.setAuthCode(closeCondition.getApprovalCode());
        resp.setRefNumber(closeCondition.getRrn());
        // The protocol ErrorReason is looked up from the code field of the result's own error
        // reason, so the two sides are linked only through that code value. Every response helper
        // in this class uses this same line.
        resp.setErrorReason(ErrorReason.fromValue(closeCondition.getErrorReason().code));

        // The amount arrives as a string. Any parse failure leaves 0: null, empty text, a decimal
        // point, or a value outside int range. Example: "1250" gives 1250, while "12.50" throws
        // NumberFormatException and gives 0. After this step a failed parse cannot be told apart
        // from a real zero amount.
        int amount = 0;
        try {
            amount = Integer.parseInt(closeCondition.getAmount());
        }
        catch (Exception ignored) { }
        resp.setAmount(amount);

        // The currency gets the same fallback. A numeric string such as "978" becomes 978; null,
        // letters or spaces give 0.
        int currency = 0;
        try {
            currency = Integer.parseInt(closeCondition.getCurrency());
        }
        catch (Exception ignored) { }
        resp.setCurrency(currency);

        resp.setExtDeviceDateTime(closeCondition.getExtDeviceDateTime());
        resp.setAcquiringBank(closeCondition.getAcquiringBank());
        resp.setInvoiceNumber(closeCondition.getInvoice());
        resp.setOrigTrxNumber(closeCondition.getOrigTrn());
        return resp;
    }

    /**
     * Carries no amount, currency, card or terminal fields. Besides status and receipt text, it
     * returns the command mode that toReportCommand passed in as the ECR parameter.
     */
    public final Response toReportResponse(EcrResult closeCondition)
    {
        ReportResponse resp = new ReportResponse();
        resp.setSuccess(closeCondition.isSuccess());
        resp.setPrintData(closeCondition.getReceipt());
        resp.setUniqTrxNumber(closeCondition.getTrn());
        resp.setTrxStatus(closeCondition.getAriaErrCode());
        resp.setErrorReason(ErrorReason.fromValue(closeCondition.getErrorReason().code));
        // Unlike the amount and currency fields, this parse has no try/catch. A null or
        // non-numeric command mode throws NumberFormatException out of buildResponse instead of
        // defaulting to 0.
        resp.setCommandMode(Integer.parseInt(closeCondition.getCommandMode()));

        return resp;
    }

    /**
     * Returns card identity data, the masked PAN and its hash, along with the amount, currency and
     * read type. It sets no receipt text, RRN, terminal id or merchant id.
     */
    public final Response toCardDataResponse(EcrResult closeCondition)
    {
        CardDataResponse resp = new CardDataResponse();
        resp.setSuccess(closeCondition.isSuccess());
        resp.setPan(closeCondition.getPanMasked());
        resp.setRespCode(closeCondition.getRespCode());
        resp.setUniqTrxNumber(closeCondition.getTrn());
        resp.setTrxStatus(closeCondition.getAriaErrCode());
        resp.setErrorReason(ErrorReason.fromValue(closeCondition.getErrorReason().code));

        int amount = 0;
        try {
            amount = Integer.parseInt(closeCondition.getAmount());
        }
        catch (Exception ignored) { }
        resp.setAmount(amount);

        int currency = 0;
        try {
            currency = Integer.parseInt(closeCondition.getCurrency());
        }
        catch (Exception ignored) { }
        resp.setCurrency(currency);

        // The entry mode is parsed into the read type with the same 0 fallback. Example: "5" gives
        // 5, while a null or alphabetic entry mode gives 0.
        int readType = 0;
        try
        {
            readType = Integer.parseInt(closeCondition.getEntryMode());
        }
        catch (Exception ignored) { }
        resp.setReadType(readType);

        resp.setPanHash(closeCondition.getPanHash());

        return resp;
    }

    /**
     * Sets exactly the same fields from the same getters as toAuthCancelResponse, including the
     * original transaction number and the duplicated RRN. Only the response class differs.
     */
    public final Response toAuthConfirmResponse(EcrResult closeCondition) {
        AuthConfirmResponse resp = new AuthConfirmResponse();
        resp.setSuccess(closeCondition.isSuccess());
        resp.setPrintData(closeCondition.getReceipt());
        resp.setRespCode(closeCondition.getRespCode());
        resp.setUniqTrxNumber(closeCondition.getTrn());
        resp.setServerTrxId(closeCondition.getRrn());
        resp.setExtDeviceId(closeCondition.getTid());
        resp.setMerchantId(closeCondition.getMid());
        resp.setTrxStatus(closeCondition.getAriaErrCode());
        resp.setToken(closeCondition.getToken());
        resp.setAuthCode(closeCondition.getApprovalCode());
        resp.setRefNumber(closeCondition.getRrn());
        resp.setErrorReason(ErrorReason.fromValue(closeCondition.getErrorReason().code));

        int amount = 0;
        try {
            amount = Integer.parseInt(closeCondition.getAmount());
        }
        catch (Exception ignored) { }
        resp.setAmount(amount);

        int currency = 0;
        try {
            currency = Integer.parseInt(closeCondition.getCurrency());
        }
        catch (Exception ignored) { }
        resp.setCurrency(currency);

        resp.setExtDeviceDateTime(closeCondition.getExtDeviceDateTime());
        resp.setAcquiringBank(closeCondition.getAcquiringBank());
        resp.setInvoiceNumber(closeCondition.getInvoice());
        resp.setOrigTrxNumber(closeCondition.getOrigTrn());
        return resp;
    }

    /**
     * Field for field the same as toSaleResponse and toPaymentResponse: host time, masked PAN,
     * read type and approval code. It sets no original transaction number. serverTrxId and
     * refNumber again share getRrn().
     */
    public final Response toAuthorisationResponse(EcrResult closeCondition) {
        AuthorisationResponse resp = new AuthorisationResponse();
        resp.setPrintData(closeCondition.getReceipt());
        resp.setSuccess(closeCondition.isSuccess());
        resp.setHostDateTime(closeCondition.getHostTime());
        resp.setPan(closeCondition.getPanMasked());
        resp.setRespCode(closeCondition.getRespCode());
        resp.setUniqTrxNumber(closeCondition.getTrn());
        resp.setServerTrxId(closeCondition.getRrn());
        resp.setExtDeviceId(closeCondition.getTid());
        resp.setMerchantId(closeCondition.getMid());
        resp.setTrxStatus(closeCondition.getAriaErrCode());
        resp.setToken(closeCondition.getToken());
        resp.setAuthCode(closeCondition.getApprovalCode());
        resp.setRefNumber(closeCondition.getRrn());
        resp.setExtDeviceDateTime(closeCondition.getExtDeviceDateTime());
        resp.setErrorReason(ErrorReason.fromValue(closeCondition.getErrorReason().code));

        int amount = 0;
        try {
            amount = Integer.parseInt(closeCondition.getAmount());
        }
        catch (Exception ignored) { }
        resp.setAmount(amount);

        int currency = 0;
        try {
            currency = Integer.parseInt(closeCondition.getCurrency());
        }
        catch (Exception ignored) { }
        resp.setCurrency(currency);

        int readType = 0;
        try
        {
            readType = Integer.parseInt(closeCondition.getEntryMode());
        }
        catch (Exception ignored) { }
        resp.setReadType(readType);

        resp.setAcquiringBank(closeCondition.getAcquiringBank());
        resp.setInvoiceNumber(closeCondition.getInvoice());
        return resp;
    }

    /**
     * Same fields as toVoidResponse. Neither of them sets an auth code, host time, PAN or read
     * type, so only amount and currency go through the lenient parse.
     */
    public final Response toEmergencyVoidResponse(EcrResult closeCondition)
    {
        EmergencyVoidResponse resp = new EmergencyVoidResponse();
        resp.setSuccess(closeCondition.isSuccess());
        resp.setPrintData(closeCondition.getReceipt());
        resp.setRespCode(closeCondition.getRespCode());
        resp.setUniqTrxNumber(closeCondition.getTrn());
        resp.setServerTrxId(closeCondition.getRrn());
        resp.setExtDeviceId(closeCondition.getTid());
        resp.setMerchantId(closeCondition.getMid());
        resp.setTrxStatus(closeCondition.getAriaErrCode());
        resp.setToken(closeCondition.getToken());
        resp.setRefNumber(closeCondition.getRrn());
        resp.setErrorReason(ErrorReason.fromValue(closeCondition.getErrorReason().code));

        int amount = 0;
        try {
            amount = Integer.parseInt(closeCondition.getAmount());
        }
        catch (Exception ignored) { }
        resp.setAmount(amount);

        int currency = 0;
        try {
            currency = Integer.parseInt(closeCondition.getCurrency());
        }
        catch (Exception ignored) { }
        resp.setCurrency(currency);

        resp.setExtDeviceDateTime(closeCondition.getExtDeviceDateTime());
        resp.setAcquiringBank(closeCondition.getAcquiringBank());
        resp.setInvoiceNumber(closeCondition.getInvoice());
        resp.setOrigTrxNumber(closeCondition.getOrigTrn());
        return resp;
    }

    /**
     * Sets no amount, currency, RRN or card fields, so nothing in this mapping is parsed and no 0
     * fallback can occur. Terminal id, merchant id and token are still returned.
     */
    public final Response toReconciliationResponse(EcrResult closeCondition)
    {
        ReconciliationResponse resp = new ReconciliationResponse();
        resp.setSuccess(closeCondition.isSuccess());
        resp.setPrintData(closeCondition.getReceipt());
        resp.setRespCode(closeCondition.getRespCode());
        resp.setUniqTrxNumber(closeCondition.getTrn());
        resp.setExtDeviceId(closeCondition.getTid());
        resp.setMerchantId(closeCondition.getMid());
        resp.setTrxStatus(closeCondition.getAriaErrCode());
        resp.setExtDeviceDateTime(closeCondition.getExtDeviceDateTime());
        resp.setToken(closeCondition.getToken());
        resp.setErrorReason(ErrorReason.fromValue(closeCondition.getErrorReason().code));

        return resp;
    }

    /**
     * Returns the amount, currency and token, but no terminal id, merchant id, RRN or invoice
     * number. The amount is parsed with the same 0 fallback, so a missing balance reads as 0.
     */
    public final Response toBalanceResponse(EcrResult closeCondition)
    {
        BalanceResponse resp = new BalanceResponse();
        resp.setSuccess(closeCondition.isSuccess());
        resp.setPrintData(closeCondition.getReceipt());
        resp.setRespCode(closeCondition.getRespCode());
        resp.setTrxStatus(closeCondition.getAriaErrCode());
        resp.setToken(closeCondition.getToken());
        resp.setExtDeviceDateTime(closeCondition.getExtDeviceDateTime());
        resp.setErrorReason(ErrorReason.fromValue(closeCondition.getErrorReason().code));

        int amount = 0;
        try
        {
            amount = Integer.parseInt(closeCondition.getAmount());
        }
        catch (Exception ignored) { }
        resp.setAmount(amount);

        int currency = 0;
        try
        {
            currency = Integer.parseInt(closeCondition.getCurrency());
        }
        catch (Exception ignored) { }
        resp.setCurrency(currency);

        resp.setUniqTrxNumber(closeCondition.getTrn());

        return resp;
    }

    /**
     * Returns host time, masked PAN, read type, approval code and RRN-based ids. It sets no
     * original transaction number, even though toLogCommand puts one into the command.
     */
    public final Response toLogResponse(EcrResult closeCondition)
    {
        LogResponse resp = new LogResponse();
        resp.setSuccess(closeCondition.isSuccess());
        resp.setPrintData(closeCondition.getReceipt());
        resp.setHostDateTime(closeCondition.getHostTime());
        resp.setPan(closeCondition.getPanMasked());
        resp.setRespCode(closeCondition.getRespCode());
        resp.setUniqTrxNumber(closeCondition.getTrn());
        resp.setExtDeviceId(closeCondition.getTid());
        resp.setMerchantId(closeCondition.getMid());
        resp.setTrxStatus(closeCondition.getAriaErrCode());
        resp.setAuthCode(closeCondition.getApprovalCode());
        resp.setRefNumber(closeCondition.getRrn());
        resp.setExtDeviceDateTime(closeCondition.getExtDeviceDateTime());
        resp.setErrorReason(ErrorReason.fromValue(closeCondition.getErrorReason().code));

        int amount = 0;
        try
        {
            amount = Integer.parseInt(closeCondition.getAmount());
        }
        catch (Exception ignored) { }
        resp.setAmount(amount);

        int currency = 0;
        try
        {
            currency = Integer.parseInt(closeCondition.getCurrency());
        }
        catch (Exception ignored) { }
        resp.setCurrency(currency);

        int readType = 0;
        try
        {
            readType = Integer.parseInt(closeCondition.getEntryMode());
        }
        catch (Exception ignored) { }
        resp.setReadType(readType);

        resp.setAcquiringBank(closeCondition.getAcquiringBank());
        resp.setInvoiceNumber(closeCondition.getInvoice());
        // serverTrxId here and refNumber above are both read from getRrn(), so they carry the same
        // value even though they are set far apart.
        resp.setServerTrxId(closeCondition.getRrn());
        resp.setToken(closeCondition.getToken());

        return resp;
    }

    /**
     * Identifies the voided operation back to the caller through origTrxNumber and the duplicated
     * RRN. It returns no approval code or card data.
     */
    public final Response toVoidResponse(EcrResult closeCondition)
    {
        VoidResponse resp = new VoidResponse();
        resp.setSuccess(closeCondition.isSuccess());
        resp.setPrintData(closeCondition.getReceipt());
        resp.setRespCode(closeCondition.getRespCode());
        resp.setUniqTrxNumber(closeCondition.getTrn());
        resp.setServerTrxId(closeCondition.getRrn());
        resp.setExtDeviceId(closeCondition.getTid());
        resp.setMerchantId(closeCondition.getMid());
        resp.setTrxStatus(closeCondition.getAriaErrCode());
        resp.setToken(closeCondition.getToken());
        resp.setRefNumber(closeCondition.getRrn());
        resp.setErrorReason(ErrorReason.fromValue(closeCondition.getErrorReason().code));

        int amount = 0;
        try
        {
            amount = Integer.parseInt(closeCondition.getAmount());
        }
        catch (Exception ignored) { }
        resp.setAmount(amount);

        int currency = 0;
        try
        {
            currency = Integer.parseInt(closeCondition.getCurrency());
        }
        catch (Exception ignored) { }
        resp.setCurrency(currency);

        resp.setExtDeviceDateTime(closeCondition.getExtDeviceDateTime());
        resp.setAcquiringBank(closeCondition.getAcquiringBank());
        resp.setInvoiceNumber(closeCondition.getInvoice());
        resp.setOrigTrxNumber(closeCondition.getOrigTrn());

        return resp;
    }

    /**
     * The only helper that fills trxStatus from getRespCodeDesc(); all thirteen others use
     * getAriaErrCode(). A status reply therefore carries the response-code description in that
     * field. No ids, amounts or references are set, which matches toStatusCommand sending neither.
     */
    public final Response toStatusResponse(EcrResult closeCondition)
    {
        StatusResponse resp = new StatusResponse();
        resp.setRespCode(closeCondition.getRespCode());
        resp.setTrxStatus(closeCondition.getRespCodeDesc());
        resp.setPrintData(closeCondition.getReceipt());
        resp.setSuccess(closeCondition.isSuccess());
        resp.setErrorReason(ErrorReason.fromValue(closeCondition.getErrorReason().code));

        return resp;
    }

    /**
     * Sets the most fields of any response helper here, twenty-one. It combines the void-style
     * reference field origTrxNumber with the sale-style card fields: host time, PAN, read type and
     * approval code. Three strings go through the lenient parse, each falling back to 0 on its
     * own.
     */
    public final Response toRefundResponse(EcrResult closeCondition)
    {
        RefundResponse resp = new RefundResponse();
        resp.setSuccess(closeCondition.isSuccess());
        resp.setPrintData(closeCondition.getReceipt());
        resp.setRespCode(closeCondition.getRespCode());
        resp.setUniqTrxNumber(closeCondition.getTrn());
        resp.setServerTrxId(closeCondition.getRrn());
        resp.setExtDeviceId(closeCondition.getTid());
        resp.setMerchantId(closeCondition.getMid());
        resp.setTrxStatus(closeCondition.getAriaErrCode());
        resp.setToken(closeCondition.getToken());
        resp.setExtDeviceDateTime(closeCondition.getExtDeviceDateTime());
        resp.setErrorReason(ErrorReason.fromValue(closeCondition.getErrorReason().code));

        int amount = 0;
        try
        {
            amount = Integer.parseInt(closeCondition.getAmount());
        }
        catch (Exception ignored) { }

        // The currency is parsed separately, so an unparsable amount does not stop a valid
        // currency from being set.
        resp.setAmount(amount);

        int currency = 0;
        try
        {
            currency = Integer.parseInt(closeCondition.getCurrency());
        }
        catch (Exception ignored) { }
        resp.setCurrency(currency);

        resp.setAcquiringBank(closeCondition.getAcquiringBank());
        resp.setInvoiceNumber(closeCondition.getInvoice());
        resp.setOrigTrxNumber(closeCondition.getOrigTrn());
        resp.setHostDateTime(closeCondition.getHostTime());
        resp.setPan(closeCondition.getPanMasked());

        int readType = 0;
        try
        {
            readType = Integer.parseInt(closeCondition.getEntryMode());
        }
        catch (Exception ignored) { }

        // The read type falls back to 0 independently of the amount and currency. Example: a
        // result with amount "abc", currency "978" and entry mode "7" yields 0, 978 and 7.
        resp.setReadType(readType);
        resp.setAuthCode(closeCondition.getApprovalCode());
        resp.setRefNumber(closeCondition.getRrn());

        return resp;
    }

    /**
     * Same field set as toSaleResponse and toAuthorisationResponse; only the response class
     * differs. A change to one leaves the other two unchanged.
     */
    public final Response toPaymentResponse(EcrResult closeCondition)
    {
        PaymentResponse resp = new PaymentResponse();
        resp.setPrintData(closeCondition.getReceipt());
        resp.setSuccess(closeCondition.isSuccess());
        resp.setHostDateTime(closeCondition.getHostTime());
        resp.setPan(closeCondition.getPanMasked());
        resp.setRespCode(closeCondition.getRespCode());
        resp.setUniqTrxNumber(closeCondition.getTrn());
        resp.setServerTrxId(closeCondition.getRrn());
        resp.setExtDeviceId(closeCondition.getTid());
        resp.setMerchantId(closeCondition.getMid());
        resp.setTrxStatus(closeCondition.getAriaErrCode());
        resp.setToken(closeCondition.getToken());
        resp.setAuthCode(closeCondition.getApprovalCode());
        resp.setRefNumber(closeCondition.getRrn());
        resp.setExtDeviceDateTime(closeCondition.getExtDeviceDateTime());
        resp.setErrorReason(ErrorReason.fromValue(closeCondition.getErrorReason().code));

        int amount = 0;
        try
        {
            amount = Integer.parseInt(closeCondition.getAmount());
        }
        catch (Exception ignored) { }
        resp.setAmount(amount);

        int currency = 0;
        try
        {
            currency = Integer.parseInt(closeCondition.getCurrency());
        }
        catch (Exception ignored) { }
        resp.setCurrency(currency);

        int readType = 0;
        try
        {
            readType = Integer.parseInt(closeCondition.getEntryMode());
        }
        catch (Exception ignored) { }
        resp.setReadType(readType);

        resp.setAcquiringBank(closeCondition.getAcquiringBank());
        resp.setInvoiceNumber(closeCondition.getInvoice());

        return resp;
    }

    /**
     * Returns the twenty fields shared with payment and authorisation replies. Three numeric
     * strings go through the lenient parse, each with its own 0 fallback.
     */
    public final Response toSaleResponse(EcrResult closeCondition)
    {
        SaleResponse resp = new SaleResponse();
        resp.setPrintData(closeCondition.getReceipt());
        resp.setSuccess(closeCondition.isSuccess());
        resp.setHostDateTime(closeCondition.getHostTime());
        resp.setPan(closeCondition.getPanMasked());
        resp.setRespCode(closeCondition.getRespCode());
        resp.setUniqTrxNumber(closeCondition.getTrn());
        resp.setServerTrxId(closeCondition.getRrn());
        resp.setExtDeviceId(closeCondition.getTid());
        resp.setMerchantId(closeCondition.getMid());
        resp.setTrxStatus(closeCondition.getAriaErrCode());
        resp.setToken(closeCondition.getToken());
        resp.setAuthCode(closeCondition.getApprovalCode());
        resp.setRefNumber(closeCondition.getRrn());
        resp.setExtDeviceDateTime(closeCondition.getExtDeviceDateTime());
        resp.setErrorReason(ErrorReason.fromValue(closeCondition.getErrorReason().code));

        int amount = 0;
        try
        {
            amount = Integer.parseInt(closeCondition.getAmount());
        }
        catch (Exception ignored) { }
        resp.setAmount(amount);

        int currency = 0;
        try
        {
            currency = Integer.parseInt(closeCondition.getCurrency());
        }
        catch (Exception ignored) { }
        resp.setCurrency(currency);

        int readType = 0;
        try
        {
            readType = Integer.parseInt(closeCondition.getEntryMode());
        }
        catch (Exception ignored) { }
        resp.setReadType(readType);

        resp.setAcquiringBank(closeCondition.getAcquiringBank());
        resp.setInvoiceNumber(closeCondition.getInvoice());

        return resp;
    }

    /**
     * The cast relies on execute having matched SaleRequest; called directly with any other
     * Request, it throws ClassCastException. The amount and currency pass straight from the
     * request to the builder, with none of the string parsing used on the response side.
     */
    public final EcrCommand toSaleCommand(Request request)
    {
        SaleRequest saleReq = (SaleRequest)request;
        return EcrCommand.builder()
            .setAmount(saleReq.getAmount())
            .setCurrency(saleReq.getCurrency())
            .setOperation(saleReq.getOperationCode())
            .setTransactionType(TransactionType.SALE)
            .setTrn(saleReq.getTrxNumber())
            .setToken(saleReq.getToken())
            .setMerchantId(saleReq.getMerchantId())
            .build();
    }

    /**
     * Same fields as toSaleCommand; only the TransactionType differs. That type decides which
     * response helper buildResponse picks later.
     */
    public final EcrCommand toPaymentCommand(Request request)
    {
        PaymentRequest payReq = (PaymentRequest)request;
        return EcrCommand.builder()
            .setAmount(payReq.getAmount())
            .setCurrency(payReq.getCurrency())
            .setOperation(payReq.getOperationCode())
            .setTransactionType(TransactionType.PAYMENT)
            .setTrn(payReq.getTrxNumber())
            .setToken(payReq.getToken())
            .setMerchantId(payReq.getMerchantId())
            .build();
    }

    /**
     * Besides the sale fields, a void names its target three ways: the original invoice number as
     * the receipt number, the server transaction id as the RRN, and the original transaction
     * number. toAuthConfirmCommand and toAuthCancelCommand copy the same set.
     */
    public final EcrCommand toVoidCommand(Request request)
    {
        VoidRequest voidReq = (VoidRequest)request;
        return EcrCommand.builder()
            .setAmount(voidReq.getAmount())
            .setCurrency(voidReq.getCurrency())
            .setOperation(voidReq.getOperationCode())
            .setTransactionType(TransactionType.VOID)
            .setReceiptNum(voidReq.getOrigInvoiceNumber())
            .setRrn(voidReq.getServerTrxId())
            .setTrn(voidReq.getTrxNumber())
            .setToken(voidReq.getToken())
            .setMerchantId(voidReq.getMerchantId())
            .setOrigTrn(voidReq.getOrigTrxNumber())
            .build();
    }

    /**
     * Sends only the operation, the type, the transaction number and the merchant id. No amount,
     * currency, token or reference to an original operation goes into the command.
     */
    public final EcrCommand toEmergencyVoidCommand(Request request)
    {
        EmergencyVoidRequest emergencyVoidReq = (EmergencyVoidRequest)request;
        return EcrCommand.builder()
            .setOperation(emergencyVoidReq.getOperationCode())
            .setTransactionType(TransactionType.EMERGENCY_VOID)
            .setTrn(emergencyVoidReq.getTrxNumber())
            .setMerchantId(emergencyVoidReq.getMerchantId())
            .build();
    }

    /**
     * Names the original by server transaction id and original transaction number but, unlike a
     * void, not by invoice number, so the command's receipt number keeps the builder default.
     */
    public final EcrCommand toRefundCommand(Request request)
    {
        RefundRequest refundReq = (RefundRequest)request;
        return EcrCommand.builder()
            .setAmount(refundReq.getAmount())
            .setCurrency(refundReq.getCurrency())
            .setOperation(refundReq.getOperationCode())
            .setTransactionType(TransactionType.REFUND)
            .setRrn(refundReq.getServerTrxId())
            .setTrn(refundReq.getTrxNumber())
            .setToken(refundReq.getToken())
            .setMerchantId(refundReq.getMerchantId())
            .setOrigTrn(refundReq.getOrigTrxNumber())
            .build();
    }

    /**
     * Sends a currency without an amount, alongside the token, transaction number and merchant id.
     */
    public final EcrCommand toBalanceCommand(Request request)
    {
        BalanceRequest balanceReq = (BalanceRequest)request;
        return EcrCommand.builder()
            .setCurrency(balanceReq.getCurrency())
            .setOperation(balanceReq.getOperationCode())
            .setTransactionType(TransactionType.BALANCE)
            .setTrn(balanceReq.getTrxNumber())
            .setToken(balanceReq.getToken())
            .setMerchantId(balanceReq.getMerchantId())
            .build();
    }

    /**
     * Sends no amount, currency or original reference; the command carries the transaction number,
     * the token and the merchant id.
     */
    public final EcrCommand toReconciliationCommand(Request request)
    {
        ReconciliationRequest reconcilationReq = (ReconciliationRequest)request;
        return EcrCommand.builder()
            .setOperation(reconcilationReq.getOperationCode())
            .setTransactionType(TransactionType.RECONCILIATION)
            .setTrn(reconcilationReq.getTrxNumber())
            .setToken(reconcilationReq.getToken())
            .setMerchantId(reconcilationReq.getMerchantId())
            .build();
    }

    /**
     * Sends no token, but carries both the new and the original transaction numbers. The original
     * number is not mapped back in toLogResponse.
     */
    public final EcrCommand toLogCommand(Request request)
    {
        LogRequest logReq = (LogRequest)request;
        return EcrCommand.builder()
            .setOperation(logReq.getOperationCode())
            .setTransactionType(TransactionType.LOG)
            .setMerchantId(logReq.getMerchantId())
            .setOrigTrn(logReq.getOrigTrxNumber())
            .setTrn(logReq.getTrxNumber())
            .build();
    }

    /**
     * Status passes only the operation and the STATUS transaction type; every other field keeps
     * the builder's default.
     */
    public final EcrCommand toStatusCommand(Request request)
    {
        StatusRequest statusReq = (StatusRequest)request;
        return EcrCommand.builder()
            .setOperation(statusReq.getOperationCode())
            .setTransactionType(TransactionType.STATUS)
            .build();
    }

    /**
     * Forwards the request's command mode as the command's ECR parameter. toReportResponse later
     * reads a command mode from the result and parses it without a fallback.
     */
    public final EcrCommand toReportCommand(Request request)
    {
        ReportRequest statusReq = (ReportRequest)request;
        return EcrCommand.builder()
            .setOperation(statusReq.getOperationCode())
            .setTransactionType(TransactionType.REPORT)
            .setTrn(statusReq.getTrxNumber())
            .setMerchantId(statusReq.getMerchantId())
            .setEcrParam(statusReq.getCommandMode())
            .build();
    }

    /**
     * Sends the amount, currency and merchant id but no transaction number or token, so the
     * command carries no trn of its own.
     */
    public final EcrCommand toCardDataCommand(Request request)
    {
        CardDataRequest cardDataReq = (CardDataRequest)request;
        return EcrCommand.builder()
            .setAmount(cardDataReq.getAmount())
            .setCurrency(cardDataReq.getCurrency())
            .setOperation(cardDataReq.getOperationCode())
            .setTransactionType(TransactionType.CARD_DATA)
            .setMerchantId(cardDataReq.getMerchantId())
            .build();
    }

    /**
     * Same fields as toSaleCommand under the AUTHORISATION type. Like a sale, it carries no
     * reference to an earlier operation.
     */
    public final EcrCommand toAuthorisationCommand(Request request) {
        AuthorisationRequest authRequest = (AuthorisationRequest)request;
        return EcrCommand.builder()
            .setAmount(authRequest.getAmount())
            .setCurrency(authRequest.getCurrency())
            .setOperation(authRequest.getOperationCode())
            .setTransactionType(TransactionType.AUTHORISATION)
            .setTrn(authRequest.getTrxNumber())
            .setToken(authRequest.getToken())
            .setMerchantId(authRequest.getMerchantId())
            .build();
    }

    /**
     * Copies the three references to the original operation exactly as toVoidCommand does: invoice
     * as receipt number, server id as RRN, and the original transaction number.
     */
    public final EcrCommand toAuthConfirmCommand(Request request) {
        AuthConfirmRequest authConfirmReq = (AuthConfirmRequest)request;
        return EcrCommand.builder()
            .setAmount(authConfirmReq.getAmount())
            .setCurrency(authConfirmReq.getCurrency())
            .setOperation(authConfirmReq.getOperationCode())
            .setTransactionType(TransactionType.AUTH_CONFIRM)
            .setReceiptNum(authConfirmReq.getOrigInvoiceNumber())
            .setRrn(authConfirmReq.getServerTrxId())
            .setTrn(authConfirmReq.getTrxNumber())
            .setToken(authConfirmReq.getToken())
            .setMerchantId(authConfirmReq.getMerchantId())
            .setOrigTrn(authConfirmReq.getOrigTrxNumber())
            .build();
    }

    /**
     * Identical to toAuthConfirmCommand except for the AUTH_CANCEL type. Both replies are then
     * built with the same field set.
     */
    public final EcrCommand toAuthCancelCommand(Request request) {
        AuthCancelRequest authCancelReq = (AuthCancelRequest)request;
        return EcrCommand.builder()
            .setAmount(authCancelReq.getAmount())
            .setCurrency(authCancelReq.getCurrency())
            .setOperation(authCancelReq.getOperationCode())
            .setTransactionType(TransactionType.AUTH_CANCEL)
            .setReceiptNum(authCancelReq.getOrigInvoiceNumber())
            .setRrn(authCancelReq.getServerTrxId())
            .setTrn(authCancelReq.getTrxNumber())
            .setToken(authCancelReq.getToken())
            .setMerchantId(authCancelReq.getMerchantId())
            .setOrigTrn(authCancelReq.getOrigTrxNumber())
            .build();
    }
}
