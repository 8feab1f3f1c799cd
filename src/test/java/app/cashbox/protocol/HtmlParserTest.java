package app.cashbox.protocol;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * PrintHTML: the receipt HTML of the cash register becomes printer lines.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlParserTest {

    private static String lines(String html) throws Exception {
        return HtmlParser.parseHtml(html, RuntimeEnvironment.getApplication()).replace("\r\n", "|");
    }

    @Test
    public void everyParagraphAndLineBreakGivesOneLineIncludingTheLast() throws Exception {
        assertEquals("a|b||||||", lines("<html><body><p>a</p><p>b</p></body></html>"));
        assertEquals("a|b|c||||||", lines("<html><body><p>a<br/>b</p><p>c</p></body></html>"));
    }

    @Test
    public void boldTextBeforeTheFirstParagraphIsPrinted() throws Exception {
        assertEquals("!Total|a||||||", lines("<html><body><b>Total</b><p>a</p></body></html>"));
    }

    @Test
    public void aLineWiderThanThePaperKeepsItsText() throws Exception {
        String text = "Merchant 0123456789 Address 0123456789";
        assertEquals(text + "||||||", lines("<html><body><p>" + text + "</p></body></html>"));
    }
}
