package app.emv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pos.sdk.cardreader.PosCardReaderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.emv2.KernelType;
import app.emv2.StartKernelParam;

/**
 * The answers the contactless kernel gets to its callback commands (KernelProcessor.exchange):
 * hex text of TLV in, hex text out.
 */
@RunWith(RobolectricTestRunner.class)
public class KernelProcessorTest {

    private final KernelProcessor processor = new KernelProcessor();

    @Test
    public void randomDataFixedReaderDataAndKernelSelection() {
        String random = processor.exchange(0xD1, "DF030108".getBytes(), 8);
        assertEquals(16, random.length());
        assertTrue(random.matches("[0-9A-F]+"));

        assertEquals("DF040182", processor.exchange(0xD2, "00".getBytes(), 2));

        processor.exchange(0xE3, "DF0F0103".getBytes(), 8);
        assertEquals(KernelType.MastrtKernel, KernelProcessor.kernelManager.getConfig());
    }

    @Test
    public void anApduWithoutACardInTheFieldAnswersReaderFailure() {
        PosCardReaderManager.removeAll();
        KernelProcessor.kernelManager.setDone(false);
        assertEquals("DF050101", processor.exchange(0xE2, "DF010500A4040000".getBytes(), 16));
        assertTrue(KernelProcessor.kernelManager.isDone());
        KernelProcessor.kernelManager.setDone(false);
    }

    @Test
    public void aHostAnswerLeftFromAnAbortedTransactionDoesNotAnswerTheNextOne() throws Exception {
        KernelProcessor.kernelManager.setConfig(KernelType.RupayKernel);
        // The host approves after the earlier transaction was given up.
        KernelProcessor.offerOnlineData(new Intent().putExtra("respCode", "00"));
        Thread abort = new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            KernelProcessor.markOnlineAbort();
        });
        abort.start();
        String answer = processor.handleRupayOnline(app.util.HexUtil.hexToBytes("9F72080000000000000000"));
        abort.join();
        assertEquals("DF0B023035", answer);
    }

    @Test
    public void theKernelStartAmountsGoOutAsNumericBytesAndReadBackUnchanged() {
        StartKernelParam param = new StartKernelParam();
        param.parse("9F02060000000001009F0306000000000050");
        String built = app.util.HexUtil.toHex(param.build()).toUpperCase();
        assertTrue(built, built.contains("9F0206000000000100") && built.contains("9F0306000000000050"));

        StartKernelParam again = new StartKernelParam();
        again.parse(built);
        assertEquals("000000000100", again.getAmountAuthorized());
        assertEquals("000000000050", again.getAmountOther());
    }

    @Test
    public void theKernelStartTransactionTypeReadsBackAsItIsBuilt() {
        StartKernelParam param = new StartKernelParam();
        param.parse("9C0120");
        assertEquals(20, param.getTransactionType());
        assertTrue(app.util.HexUtil.toHex(param.build()).toUpperCase().startsWith("9C0120"));
    }
}
