package app.emv4;

import static org.junit.Assert.assertEquals;

import app.reader.ReaderSession;

import com.dorvovan.libpboc.EmvL2;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The N5 EMV service over EmvL2: the caller's answers to the kernel's steps reach the kernel. */
@RunWith(RobolectricTestRunner.class)
public class EmvServiceImpl2Test {

    @BeforeClass
    public static void loadKernel() {
        System.loadLibrary("dorvovan_sdkemvjni");
    }

    @After
    public void tearDown() {
        EmvL2.callback = null;
    }

    @Test
    public void refusingTheStepAfterFinalAppSelectionTellsTheKernelToStop() {
        final EmvServiceImpl2 service = new EmvServiceImpl2();
        service.callback = new EmvCallback2() {
            public void onRequestAmount() {}
            public void onSelectApp(List<String> aids, List<CandidateApp> candidates, boolean partialMatch) {}
            public void onConfirmEcSwitch() {}
            public void onAfterFinalSelectedApp() { service.setAfterFinalSelectedAppResponse(false); }
            public void onConfirmCardNo(ReaderSession session) {}
            public void onRequestInputPin(boolean offline, int tryCount) {}
            public void onConfirmCert(String certType, String certNo) {}
            public void onRequestOnline() {}
            public void onReadCardAgain() {}
            public void onPrompt(EmvPrompt prompt) {}
            public void onRemoveCard() {}
            public void onProcessFinish(int resultCode, EmvDataSet dataSet) {}
        };
        EmvL2.callback = service.emvListener;

        assertEquals("-1", EmvL2.getInstance().queryAppData());
    }
}
