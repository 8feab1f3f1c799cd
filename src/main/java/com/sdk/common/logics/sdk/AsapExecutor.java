/*
 * Packs payment operations into bundles and executes them against AsapClient, turning each outcome
 * into an activity result. The init methods store an operation name and its arguments in a
 * BundleInitable, and start launches AriaPaymentActivity with that bundle. execute runs on a
 * cached pool. It checks onboarding certificates, reads the bundle, and uses getDataByOperation to
 * pair a request with a prebuilt response and response class. It then calls AsapClient.executeSync
 * and, in its finally block, flattens the response with responseToBundle before calling
 * callback.onResult. On failure it marks the prebuilt response failed, passes a message to
 * callback.showMessage and logs. The instance and the certificate-checked flag are shared statics.
 */
package com.sdk.common.logics.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.torrovik.asap.protocol.Body;
import com.torrovik.asap.protocol.FieldsSerializer;
import com.torrovik.asap.protocol.Format;
import com.torrovik.asap.protocol.request.BalanceRequest;
import com.torrovik.asap.protocol.request.CardDataRequest;
import com.torrovik.asap.protocol.request.LogRequest;
import com.torrovik.asap.protocol.request.PaymentRequest;
import com.torrovik.asap.protocol.request.ReconciliationRequest;
import com.torrovik.asap.protocol.request.RefundRequest;
import com.torrovik.asap.protocol.request.ReportRequest;
import com.torrovik.asap.protocol.request.Request;
import com.torrovik.asap.protocol.request.SaleRequest;
import com.torrovik.asap.protocol.request.StatusRequest;
import com.torrovik.asap.protocol.request.VoidRequest;
import com.torrovik.asap.protocol.response.BalanceResponse;
import com.torrovik.asap.protocol.response.CardDataResponse;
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
import com.sdk.common.Translator;
import com.sdk.common.logics.common.staterouter.StateRouter;

import app.client.AsapClient;
import sdk.exceptions.SdkException;
import app.log.Logger;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import errors.BusyException;
import app.auth.session.AsapServer;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class AsapExecutor {

    private final static String TAG = AsapExecutor.class.getCanonicalName();

    /**
     * Keys shared by the init writers and the getDataByOperation readers; a key renamed on one
     * side only is read back as its default (0 or null).
     */
    private static final String AMOUNT = "amount";
    private static final String CURRENCY = "currency";
    private static final String RRN = "rrn";
    private static final String TRX_NUMBER = "trxNumber";
    private static final String TOKEN = "token";
    private static final String RECEIPT = "receipt";
    private static final String COMMAND_MODE = "commandMode";
    private static final String OPERATION = "operation";

    public interface Initable {
        void start(Activity caller, int requestCode);
    }

    /**
     * The constructor is private, so only the init methods create these, always with a bundle
     * already set.
     */
    public static final class BundleInitable implements Initable {
        public static final String BUNDLE_KEY = "bundle";

        public Bundle bundle;

        private BundleInitable() {
        }

        public void setBundle(Bundle bundle) {
            this.bundle = bundle;
        }

        @Override
        public void start(Activity caller, int requestCode) {
            Intent i = new Intent(caller, AriaPaymentActivity.class);
            i.putExtra(BUNDLE_KEY, bundle);
            // The result reaches the caller's onActivityResult under requestCode, with the
            // "operation" extra and, when a response exists, a "response" extra set by execute.
            caller.startActivityForResult(i, requestCode);
        }
    }

    public interface Callback {
        void showMessage(String message, long timeout);

        void onResult(int resultCode, Intent data);
    }

    /**
     * A cached pool starts a thread for each submission that finds no idle one, so concurrent
     * execute calls run in parallel.
     */
    private static ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();

    /**
     * Lombok generates a static isServerCertificatesChecked() getter for this static field.
     */
    @Getter
    private static boolean isServerCertificatesChecked = false;

    public static void setServerCertificatesChecked(final boolean serverCertificatesChecked) {
        isServerCertificatesChecked = serverCertificatesChecked;
    }

    private static AsapExecutor instance = null;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static AsapExecutor getInstance() {
        if (instance == null) {
            instance = new AsapExecutor();
        }
        return instance;
    }

    /**
     * Onboarding is queried only while the flag is false. A true result is cached for all later
     * calls. A false result keeps the flag false, so the next execute checks again, and the
     * exception makes execute report an error.
     */
    private void checkServerCertificates() throws Exception {
        if (!isServerCertificatesChecked()) {
            setServerCertificatesChecked(StateRouter.getInstance().getOnboardingMediator().checkOnboarding());
            if (!isServerCertificatesChecked()) {
                throw new Exception("Invalid certificates. Do onboarding at first");
            }
        }
    }

    public static Initable initSale(long amount, int currency, String trxNumber) {
        BundleInitable bi = new BundleInitable();
        Bundle bundle = new Bundle();
        // The operation is stored by enum name and read back with Operation.fromName, so the name
        // strings must match exactly.
        bundle.putString(OPERATION, Operation.SALE.name());
        bundle.putLong(AMOUNT, amount);
        bundle.putInt(CURRENCY, currency);
        bundle.putString(TRX_NUMBER, trxNumber);
        bi.setBundle(bundle);
        return bi;
    }

    public static Initable initPayment(long amount, int currency, String trxNumber) {
        BundleInitable bi = new BundleInitable();
        Bundle bundle = new Bundle();
        bundle.putString(OPERATION, Operation.PAYMENT.name());
        bundle.putLong(AMOUNT, amount);
        bundle.putInt(CURRENCY, currency);
        bundle.putString(TRX_NUMBER, trxNumber);
        bi.setBundle(bundle);
        return bi;
    }

    public static Initable initRefund(long amount, int currency, String rrn, String trxNumber) {
        BundleInitable bi = new BundleInitable();
        Bundle bundle = new Bundle();
        bundle.putString(OPERATION, Operation.REFUND.name());
        bundle.putLong(AMOUNT, amount);
        bundle.putInt(CURRENCY, currency);
        bundle.putString(RRN, rrn);
        bundle.putString(TRX_NUMBER, trxNumber);
        bi.setBundle(bundle);
        return bi;
    }

    public static Initable initVoid(long amount, int currency, String receipt, String trxNumber) {
        BundleInitable bi = new BundleInitable();
        Bundle bundle = new Bundle();
        bundle.putString(OPERATION, Operation.VOID.name());
        bundle.putLong(AMOUNT, amount);
        bundle.putInt(CURRENCY, currency);
        bundle.putString(RECEIPT, receipt);
        bundle.putString(TRX_NUMBER, trxNumber);
        bi.setBundle(bundle);
        return bi;
    }

    public static Initable initBalance(int currency, String trxNumber) {
        BundleInitable bi = new BundleInitable();
        Bundle bundle = new Bundle();
        bundle.putString(OPERATION, Operation.BALANCE.name());
        bundle.putInt(CURRENCY, currency);
        bundle.putString(TRX_NUMBER, trxNumber);
        bi.setBundle(bundle);
        return bi;
    }

    /**
     * Only the operation is stored, so getDataByOperation builds the card-data request from the
     * defaults 0, 0 and null.
     */
    public static Initable initCardData() {
        BundleInitable bi = new BundleInitable();
        Bundle bundle = new Bundle();
        bundle.putString(OPERATION, Operation.CARD_DATA.name());
        bi.setBundle(bundle);
        return bi;
    }

    /**
     * STATUS carries no arguments; its request is constructed directly.
     */
    public static Initable initStatus() {
        BundleInitable bi = new BundleInitable();
        Bundle bundle = new Bundle();
        bundle.putString(OPERATION, Operation.STATUS.name());
        bi.setBundle(bundle);
        return bi;
    }

    public static Initable initReconciliation(String trxNumber) {
        BundleInitable bi = new BundleInitable();
        Bundle bundle = new Bundle();
        bundle.putString(OPERATION, Operation.RECONCILIATION.name());
        bundle.putString(TRX_NUMBER, trxNumber);
        bi.setBundle(bundle);
        return bi;
    }

    public static Initable initLog(String trxNumber) {
        BundleInitable bi = new BundleInitable();
        Bundle bundle = new Bundle();
        bundle.putString(OPERATION, Operation.LOG.name());
        bundle.putString(TRX_NUMBER, trxNumber);
        bi.setBundle(bundle);
        return bi;
    }

    /**
     * getDataByOperation builds the REPORT request from commandMode alone.
     */
    public static Initable initReport(String trxNumber, int commandMode) {
        BundleInitable bi = new BundleInitable();
        Bundle bundle = new Bundle();
        bundle.putString(OPERATION, Operation.REPORT.name());
        bundle.putString(TRX_NUMBER, trxNumber);
        bundle.putInt(COMMAND_MODE, commandMode);
        bi.setBundle(bundle);
        return bi;
    }

    /**
     * Returns at once; all work and both callback calls happen on a pool thread.
     */
    public void execute(final Intent requestIntent, final Callback callback) {
        executor.submit(() -> {
            Intent intent = new Intent();
            // Starts empty, so a failure before getDataByOperation leaves no response, and the
            // result then carries only the "operation" extra.
            RequestResponseData requestResponseData = new RequestResponseData();
            // Stays null if the failure happens before the bundle is parsed, and that null is what
            // the "operation" extra then holds.
            Operation op = null;
            try {
                checkServerCertificates();

                Bundle extras = requestIntent.getExtras();

                if (extras == null) {
                    throw new Exception("Bad request. No extras");
                }
                Bundle bundle = extras.getBundle(BundleInitable.BUNDLE_KEY);
                if (bundle == null) {
                    throw new Exception("Bad request. Empty operation bundle");
                }
                // A missing operation key gives a null name, which matches no constant and yields
                // UNKNOWN.
                op = Operation.fromName(bundle.getString(OPERATION));
                if (op == Operation.UNKNOWN) {
                    throw new Exception("Bad request. Lookup operation is failed");
                }

                // The response is built before the network call so that setError has an object to
                // mark as failed if executeSync throws.
                requestResponseData = getDataByOperation(op, bundle);

                // Blocks this pool thread until the client returns, then replaces the prebuilt
                // response with the one it returned.
                requestResponseData.setResponse(AsapClient.getInstance().executeSync(
                        StateRouter.getInstance().getGlobalManager().getStore().getContext(),
                        requestResponseData.getRequest(),
                        requestResponseData.getResponseClass()));
            } catch (Exception ex) {
                // A BusyException becomes the translated OPERATION_IN_PROGRESS text, and the exact
                // message "Certificate expired" becomes CERT_EXPIRE_MSG. Any other exception that
                // is not an SdkException has its stack trace kept for the log and resets the
                // client and the server processors. An SdkException keeps its own message and
                // triggers no reset.
                String errorMessage = ex.getMessage();
                String errorStackTrace = "";
                if (ex instanceof BusyException) {
                    errorMessage = Translator.getInstance().get("OPERATION_IN_PROGRESS");
                } else if ("Certificate expired".equals(errorMessage)) {
                    errorMessage = Translator.getInstance().get("CERT_EXPIRE_MSG");
                } else if (!(ex instanceof SdkException)) {
                    errorStackTrace = Log.getStackTraceString(ex);
                    AsapClient.getInstance().reset();
                    AsapServer.getInstance().resetProcessors();
                }

                // Has an effect only when a response was prepared; a failure in the certificate
                // check or bundle parsing leaves nothing to mark.
                setError(requestResponseData.getResponse(), errorMessage);

                // In AriaPaymentActivity this call sleeps this thread for the 5000 ms, which
                // delays the finally block and the result.
                callback.showMessage(errorMessage, 5000);
                Logger.getInstance().warn(TAG, String.format("Get exception while proccess operation: %s\n%s", errorMessage, errorStackTrace));

                // The finally block still runs after this return, so the caller always receives
                // onResult, on errors too.
                return;
            }
            finally {
                // The caller always gets a result, with the response when there is one
                if (requestResponseData.getResponse() != null) {
                    intent.putExtra("response", responseToBundle(requestResponseData.getResponse()));
                }

                intent.putExtra("operation", op);
                // The code is always RESULT_OK; success or failure travels in the response
                // bundle's "success" and "errorReason" entries.
                callback.onResult(Activity.RESULT_OK, intent);
            }
        });
    }

    /**
     * Every constant except UNKNOWN has a case, and execute rejects UNKNOWN first, so request,
     * response and class are always set. Missing numeric extras read as 0 and missing strings as
     * null.
     */
    private RequestResponseData getDataByOperation(Operation op, Bundle extras) {
        Request request = null;
        Response response = null;
        Class responseClass = null;
        switch (op) {
            case SALE: {
                request = SaleRequest.getDefault(
                        extras.getLong(AMOUNT, 0),
                        extras.getInt(CURRENCY, 0),
                        extras.getString(TRX_NUMBER, null));
                response = new SaleResponse((SaleRequest) request);
                responseClass = SaleResponse.class;
                break;
            }
            case PAYMENT: {
                request = PaymentRequest.getDefault(
                        extras.getLong(AMOUNT, 0),
                        extras.getInt(CURRENCY, 0),
                        extras.getString(TRX_NUMBER, null));
                response = new PaymentResponse((PaymentRequest) request);
                responseClass = PaymentResponse.class;
                break;
            }
            case REFUND: {
                request = RefundRequest.getDefault(
                        extras.getLong(AMOUNT, 0),
                        extras.getInt(CURRENCY, 0),
                        extras.getString(RRN),
                        extras.getString(TRX_NUMBER, null));
                response = new RefundResponse((RefundRequest) request);
                responseClass = RefundResponse.class;
                break;
            }
            case VOID: {
                request = VoidRequest.getDefault(
                        extras.getLong(AMOUNT, 0),
                        extras.getInt(CURRENCY, 0),
                        extras.getString(RECEIPT),
                        extras.getString(TRX_NUMBER, null));
                response = new VoidResponse((VoidRequest) request);
                responseClass = VoidResponse.class;
                break;
            }
            case BALANCE: {
                request = BalanceRequest.getDefault(
                        extras.getInt(CURRENCY, 0),
                        extras.getString(TRX_NUMBER, null));
                response = new BalanceResponse((BalanceRequest) request);
                responseClass = BalanceResponse.class;
                break;
            }
            case CARD_DATA: {
                request = CardDataRequest.getDefault(
                        extras.getLong(AMOUNT, 0),
                        extras.getInt(CURRENCY, 0),
                        extras.getString(TRX_NUMBER, null));
                // Unlike most cases, this response is built without its request.
                response = new CardDataResponse();
                responseClass = CardDataResponse.class;
                break;
            }
            case STATUS: {
                request = new StatusRequest();
                response = new StatusResponse();
                responseClass = StatusResponse.class;
                break;
            }
            case RECONCILIATION: {
                request = ReconciliationRequest.getDefault(
                        extras.getString(TRX_NUMBER, null));
                response = new ReconciliationResponse((ReconciliationRequest) request);
                responseClass = ReconciliationResponse.class;
                break;
            }
            case LOG: {
                request = LogRequest.getDefault(
                        extras.getString(TRX_NUMBER));
                response = new LogResponse((LogRequest) request);
                responseClass = LogResponse.class;
                break;
            }
            case REPORT: {
                request = ReportRequest.getDefault(extras.getInt(COMMAND_MODE));
                response = new ReportResponse((ReportRequest) request);
                responseClass = ReportResponse.class;
                break;
            }
        }

        return new RequestResponseData(request, response, responseClass);
    }

    /**
     * Only success and the reason OTHER_ERROR are set; the message reaches the user through
     * callback.showMessage.
     */
    private void setError(Response response, String errorMessage) {
        if (response == null) {
            return;
        }
        response.setSuccess(false);
        response.setErrorReason(ErrorReason.OTHER_ERROR);
    }

    /**
     * FieldsSerializer turns the response into named fields, and each is copied under its own
     * name. STR and B64 fields become strings. INT fields become a long when their code is 0 and
     * an int otherwise; for example, an INT field with code 0 and data "1500" is stored as 1500L.
     * If serialization throws an SdkException, the fields already copied remain.
     */
    private Bundle responseToBundle(Response response) {
        Bundle bundle = new Bundle();

        try {
            FieldsSerializer fi = new FieldsSerializer();
            List<Body.Field_V2> fields = fi.serialize(response);
            for (int i = 0; i < fields.size(); i++) {
                Body.Field_V2 field = fields.get(i);
                if (field.getFormat() == Format.STR) {
                    bundle.putString(field.getName(), field.getData());
                } else if (field.getFormat() == Format.INT) {
                    if (field.getCode() == 0) {
                        bundle.putLong(field.getName(), Long.parseLong(field.getData()));
                    } else {
                        bundle.putInt(field.getName(), Integer.parseInt(field.getData()));
                    }
                } else if (field.getFormat() == Format.B64) {
                    bundle.putString(field.getName(), field.getData());
                }
            }
        } catch (SdkException e) {
            e.printStackTrace();
        }

        // Added after the fields, so these two entries are present even when serialization fails,
        // and they overwrite any field with the same name.
        bundle.putBoolean("success", response.isSuccess());
        bundle.putInt("errorReason", response.getErrorReason().value);

        return bundle;
    }

    /**
     * fromCode matches the numeric code and fromName the exact, case-sensitive constant name; both
     * fall back to UNKNOWN, and fromCode(0) also yields UNKNOWN.
     */
    public enum Operation {
        SALE(1), VOID(4), BALANCE(13), REFUND(29), CARD_DATA(30), STATUS(31), RECONCILIATION(59), PAYMENT(61), LOG(101), REPORT(102), UNKNOWN(0);

        private final int code;

        Operation(int code) {
            this.code = code;
        }

        public static Operation fromCode(int code) {
            for (Operation o : values()) {
                if (o.code == code) {
                    return o;
                }
            }

            return UNKNOWN;
        }

        public static Operation fromName(String name) {
            for (Operation o : values()) {
                if (o.name().equals(name)) {
                    return o;
                }
            }

            return UNKNOWN;
        }
    }

    /**
     * An inner, non-static class, so each instance belongs to an AsapExecutor; Lombok generates
     * its accessors, toString and the no-argument constructor that execute uses for the empty
     * starting value.
     */
    @ToString
    @Getter
    @Setter
    @NoArgsConstructor
    public class RequestResponseData {

        private Request request;
        private Response response;
        private Class<? extends Response> responseClass;

        public RequestResponseData(final Request request, final Response response, final Class<? extends Response> responseClass) {
            this.request = request;
            this.response = response;
            this.responseClass = responseClass;
        }
    }
}
