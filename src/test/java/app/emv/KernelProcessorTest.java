package app.emv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pos.sdk.cardreader.PosCardReaderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.emv2.KernelType;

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
}
