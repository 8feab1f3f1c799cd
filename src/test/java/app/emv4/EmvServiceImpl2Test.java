package app.emv4;

import static org.junit.Assert.assertEquals;

import app.reader.ReaderSession;

import app.reader.SlotType;

import com.dorvovan.libpboc.EmvL2;
import com.dorvovan.libpboc.EmvTransData;
import com.dorvovan.libpboc.EmvL2.TransactionCallback;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import smartcard.CardPowerRegistry;

/** The N5 EMV service over EmvL2: the caller's answers to the kernel's steps reach the kernel. */
@RunWith(RobolectricTestRunner.class)
public class EmvServiceImpl2Test {

    @BeforeClass
    public static void loadKernel() {
        System.loadLibrary("dorvovan_sdkemvjni");
    }

    /** A listener that answers no step. */
    static class NoAnswers implements EmvCallback2 {
        public void onRequestAmount() {}
        public void onSelectApp(List<String> aids, List<CandidateApp> candidates, boolean partialMatch) {}
        public void onConfirmEcSwitch() {}
        public void onAfterFinalSelectedApp() {}
        public void onConfirmCardNo(ReaderSession session) {}
        public void onRequestInputPin(boolean offline, int tryCount) {}
        public void onConfirmCert(String certType, String certNo) {}
        public void onRequestOnline() {}
        public void onReadCardAgain() {}
        public void onPrompt(EmvPrompt prompt) {}
        public void onRemoveCard() {}
        public void onProcessFinish(int resultCode, EmvDataSet dataSet) {}
    }

    @After
    public void tearDown() {
        EmvL2.callback = null;
    }

    @Test
    public void refusingTheStepAfterFinalAppSelectionTellsTheKernelToStop() {
        final EmvServiceImpl2 service = new EmvServiceImpl2();
        service.callback = new NoAnswers() {
            @Override
            public void onAfterFinalSelectedApp() { service.setAfterFinalSelectedAppResponse(false); }
        };
        EmvL2.callback = service.emvListener;

        assertEquals("-1", EmvL2.getInstance().queryAppData());
    }

    @Test
    public void readingTheLoadLogOfAContactlessCardTellsTheKernelTheCardIsContactless() throws Exception {
        final EmvServiceImpl2 service = new EmvServiceImpl2();
        final byte[] source = {-1};
        final CountDownLatch finished = new CountDownLatch(1);
        service.emvL2 = new EmvL2() {
            @Override
            public int startTransaction(EmvTransData transData, TransactionCallback callback1) {
                source[0] = transData.m;
                return -1;
            }
        };
        CardPowerRegistry.getInstance().setState(SlotType.RF, true);
        try {
            service.getEcLoadLog(CardSource.FROM_PICC, new NoAnswers() {
                @Override
                public void onProcessFinish(int resultCode, EmvDataSet dataSet) { finished.countDown(); }
            });
            finished.await(10, TimeUnit.SECONDS);
        } finally {
            CardPowerRegistry.getInstance().setState(SlotType.RF, false);
        }

        assertEquals(1, source[0]);
    }
}
