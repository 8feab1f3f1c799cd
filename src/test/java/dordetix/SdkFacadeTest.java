package dordetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.sdk.common.logics.sdk.AriaPaymentActivity;
import com.sdk.common.logics.sdk.AsapExecutor;
import com.sdk.common.logics.sdk.ErrorCode;
import com.sdk.common.logics.sdk.SDKConfig;
import com.sdk.common.logics.sdk.SDKException;
import com.torrovik.cardterminal.hal.InitCallback;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.network.UrlScheme;
import app.response.ErrorReason2;
import app.response.Response2;
import app.response.SaleResponse2;

@RunWith(RobolectricTestRunner.class)
public class SdkFacadeTest {

    private static ErrorCode initializeWith(SdkConfig config) {
        AtomicReference<Throwable> error = new AtomicReference<>();
        SdkFacade.getInstance().initialize(config, new InitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Throwable th) {
                error.set(th);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return ((SDKException) error.get()).getErrorCode();
    }

    /** Rules: initialize reports an incomplete config through the callback, field by field. */
    @Test
    public void initializeRejectsAnIncompleteConfig() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SdkConfig config = new SdkConfig(host);
        assertEquals("com.integration.multihal", config.getApplication().getId());
        config.setDebug(true);

        assertEquals(ErrorCode.NOT_CONFIGURABLE_PACKAGE_NAME, initializeWith(config));
        assertFalse(config.isDebug());

        config.setPackageName("com.integration.multihal");
        assertEquals(ErrorCode.NOT_CONFIGURABLE_ARIA_ADDRESS, initializeWith(config));
        config.setAriaAddress(new SDKConfig.Address("127.0.0.1", ""));
        assertEquals(ErrorCode.NOT_CONFIGURABLE_ARIA_ADDRESS, initializeWith(config));

        config.setAriaAddress(new SDKConfig.Address("127.0.0.1", "7777"));
        config.setCaAddress(new SDKConfig.Address("127.0.0.1", "5443", UrlScheme.fromScheme("HTTPS")));
        assertEquals(ErrorCode.NOT_CONFIGURABLE_CA_ADDRESS, initializeWith(config));
    }

    /** A transaction call gives an Initable that opens the payment screen with the operation. */
    @Test
    public void startedTransactionOpensThePaymentScreenWithItsOperation() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SdkFacade.getInstance().resetTerminal(false);

        SdkFacade.getInstance().startVoidTransactionWithTags("1500", "643", "42").start(host, 7);

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(AriaPaymentActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(7, started.requestCode);
        Bundle operation = started.intent.getBundleExtra(AsapExecutor.BundleInitable.BUNDLE_KEY);
        assertEquals("SALE", operation.getString("operation"));
        assertEquals(1500L, operation.getLong("amount"));
        assertEquals(643, operation.getInt("currency"));
        assertEquals("42", operation.getString("trxNumber"));
    }

    /** Rules: the result intent becomes the operation's response; without one there is none. */
    @Test
    public void resultIntentIsMappedToTheResponseOfItsOperation() {
        SdkFacade.getInstance().resetTerminal(false);
        Bundle response = new Bundle();
        response.putLong("amount", 1500);
        response.putInt("currency", 643);
        response.putString("authCode", "A1B2C3");
        response.putBoolean("success", true);
        response.putInt("errorReason", ErrorReason2.NO_ERROR.code);

        Response2 sale = SdkFacade.getInstance().getTransactionFromIntent(new Intent()
                .putExtra("response", response).putExtra("operation", AsapExecutor.Operation.SALE));
        assertTrue(sale instanceof SaleResponse2);
        assertEquals(1500L, ((SaleResponse2) sale).amount);
        assertEquals("A1B2C3", ((SaleResponse2) sale).authCode);
        assertTrue(sale.isSuccess());
        assertEquals(ErrorReason2.NO_ERROR, sale.getErrorReason());

        response.remove("success");
        assertFalse(SdkFacade.getInstance().getTransactionFromIntent(new Intent()
                .putExtra("response", response).putExtra("operation", AsapExecutor.Operation.SALE)).isSuccess());
        assertNull(SdkFacade.getInstance().getTransactionFromIntent(new Intent()
                .putExtra("operation", AsapExecutor.Operation.SALE)));
        assertNull(SdkFacade.getInstance().getTransactionFromIntent(new Intent()
                .putExtra("response", response).putExtra("operation", AsapExecutor.Operation.UNKNOWN)));
        assertNull(SdkFacade.getInstance().getTransactionFromIntent(null));
    }
}
