/*
 * Declares the fourteen operations a protocol back end must provide, each taking one typed request
 * object and returning its matching response type. Every request kind has its own pair of classes,
 * so adding a kind means adding a method here and implementing it in every implementer.
 */
package app.auth.session;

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
import com.torrovik.asap.protocol.response.AuthCancelResponse;
import com.torrovik.asap.protocol.response.AuthConfirmResponse;
import com.torrovik.asap.protocol.response.AuthorisationResponse;
import com.torrovik.asap.protocol.response.BalanceResponse;
import com.torrovik.asap.protocol.response.CardDataResponse;
import com.torrovik.asap.protocol.response.EmergencyVoidResponse;
import com.torrovik.asap.protocol.response.LogResponse;
import com.torrovik.asap.protocol.response.PaymentResponse;
import com.torrovik.asap.protocol.response.ReconciliationResponse;
import com.torrovik.asap.protocol.response.RefundResponse;
import com.torrovik.asap.protocol.response.ReportResponse;
import com.torrovik.asap.protocol.response.SaleResponse;
import com.torrovik.asap.protocol.response.StatusResponse;
import com.torrovik.asap.protocol.response.VoidResponse;

/**
 * Has no default methods, so each implementer must supply all fourteen.
 */
public  interface ProtocolApi {
    SaleResponse processSale(SaleRequest content);

    /**
     * Emergency void is a separate operation from the plain void below, with its own request and
     * response types.
     */
    EmergencyVoidResponse processEmergencyVoid(EmergencyVoidRequest content);

    PaymentResponse processPayment(PaymentRequest content);

    CardDataResponse processCardData(CardDataRequest content);

    RefundResponse processRefund(RefundRequest content);

    /**
     * Cancelling, confirming and requesting an authorisation are three separate calls, each with
     * its own request and response classes.
     */
    AuthCancelResponse processAuthCancel(AuthCancelRequest content);

    StatusResponse processStatus(StatusRequest content);

    /**
     * Reconciliation, report and log calls likewise return their own response types rather than a
     * shared one.
     */
    ReconciliationResponse processReconciliation(ReconciliationRequest reconciliationRequest);

    ReportResponse processReport(ReportRequest reportRequest);

    AuthConfirmResponse processAuthConfirm(AuthConfirmRequest authConfirmRequest);

    VoidResponse processVoid(VoidRequest voidRequest);

    LogResponse processLog(LogRequest logRequest);

    AuthorisationResponse processAuthorisation(AuthorisationRequest authorisationRequest);

     BalanceResponse processBalance(BalanceRequest balanceRequest);
}
