package com.torrovik.asap.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrovik.asap.protocol.request.SaleRequest;
import com.torrovik.asap.protocol.request.VoidRequest;
import com.torrovik.asap.protocol.response.SaleResponse;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.exceptions.SdkException;

/**
 * The ASAP message codec: the XML envelope and its FLD fields, the field formats, the signed
 * body text, and the field layouts of the older protocol versions.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolCodecTest {

    @After
    public void restoreVersion() {
        Wrapper.setVersion(API.VERSION_ASNC_FIELD_V2);
    }

    private static String requestXml(Object payload) throws SdkException {
        List<IField> fields = new FieldsSerializer().serialize(payload);
        return new RequestWrapper<>(new Head("0.2.6:2.1", "A1", ExchangeState.XCHG, "ID-1"), new Body<>(fields), new Tail("5157")).toXmlString();
    }

    @Test
    public void requestTravelsAsFldElementsAndComesBackInBothFieldLayouts() throws Exception {
        for (API version : new API[]{API.VERSION_ASNC_FIELD_V2, API.VERSION_SYNC_FIELD_V1}) {
            Wrapper.setVersion(version);
            String xml = requestXml(new SaleRequest(1250, 980, "tok", "T-77", null));

            assertTrue(xml, xml.startsWith("<REQ>"));
            assertTrue(xml, xml.contains("<TYPE>XCHG</TYPE>"));
            assertTrue(xml, xml.contains("code=\"0\" fmt=\"int\""));
            assertTrue(xml, xml.contains(">1250</FLD>"));
            assertTrue(xml, xml.contains("<TAIL><SIGN>5157</SIGN></TAIL>"));

            RequestWrapper<IField> parsed = RequestWrapper.fromData(xml.getBytes(StandardCharsets.UTF_8));
            assertEquals(ExchangeState.XCHG, parsed.getHead().getState());
            assertEquals("5157", parsed.getTail().getSign());
            SaleRequest back = new FieldsDeserializer().deserialize(parsed, SaleRequest.class);
            assertEquals(Long.valueOf(1250), back.getAmount());
            assertEquals(Integer.valueOf(980), back.getCurrency());
            assertEquals("T-77", back.getTrxNumber());
            assertEquals(1, back.getOperationCode());
        }
    }

    static class WrongFormat {
        @ASAPField(fieldCode = ASAPFieldConstants.AMOUNT_CODE, format = Format.STR)
        String amount = "12.50";
    }

    @Test
    public void fieldWithAFormatOtherThanItsCodesIsRefused() {
        try {
            new FieldsSerializer().serialize(new WrongFormat());
            fail("amount was sent as a string");
        } catch (SdkException expected) {
            assertEquals("Incorrect format (STR) for field 0", expected.getMessage());
        }
    }

    @Test
    public void signedBodyIsTheTextBetweenTheBodyTagsOfTheMessageAsReceived() throws Exception {
        String xml = requestXml(new SaleRequest(5, 980, null));
        RequestWrapper<IField> parsed = RequestWrapper.fromData(xml.getBytes(StandardCharsets.UTF_8));
        String body = parsed.xmlBody();
        assertEquals(xml.substring(xml.indexOf("<BODY>") + 6, xml.indexOf("</BODY>")), body);

        parsed.setDataXML("<REQ><body><FLD code=\"0\">7</FLD></body></REQ>");
        assertEquals("<FLD code=\"0\">7</FLD>", parsed.xmlBody());
        parsed.setDataXML("<REQ></REQ>");
        assertEquals("", parsed.xmlBody());
    }

    @Test
    public void onlyOperationTwentyOneMarksAWaitResponse() throws Exception {
        Head head = new Head("0.2.6", "A", ExchangeState.XCHG, "1");
        List<IField> wait = new FieldsSerializer().serialize(new com.torrovik.asap.protocol.response.WaitResponse());
        List<IField> sale = new FieldsSerializer().serialize(new SaleResponse());

        assertTrue(new ResponseWrapper<>(head, new Body<>(wait), new ResponseTail("", 0, "")).isWaitResponse());
        assertFalse(new ResponseWrapper<>(head, new Body<>(sale), new ResponseTail("", 0, "")).isWaitResponse());

        ResponseWrapper<IField> parsed = ResponseWrapper.fromResult(
                new ResponseWrapper<>(head, new Body<>(wait), new ResponseTail("", 400, "")).getBytes());
        assertTrue(parsed.isWaitResponse());
        assertEquals(Integer.valueOf(400), parsed.getTail().getError());
    }

    @Test
    public void voidIdentifiersMoveToTheOldFieldsBelowProtocol025AndBack() {
        VoidRequest request = new VoidRequest();
        request.setTrxNumber("TRX");
        request.setOrigInvoiceNumber("INV");

        ReformatRequestFields.serialize(request, "0.2.4", false);
        assertEquals("TRX", request.getToken());
        assertEquals("INV", request.getServerTrxId());
        assertEquals("INV", request.getTrxNumber());

        ReformatRequestFields.deserialize(request, "0.2.4");
        assertEquals("INV", request.getOrigInvoiceNumber());
        assertEquals("TRX", request.getTrxNumber());

        VoidRequest current = new VoidRequest();
        current.setTrxNumber("TRX");
        current.setOrigInvoiceNumber("INV");
        ReformatRequestFields.serialize(current, "0.2.6", false);
        assertEquals("TRX", current.getTrxNumber());
        assertNull(current.getToken());
    }

    @Test
    public void printDataIsBase64ForProtocol21AndPlainForTheV1Layout() {
        for (API version : new API[]{API.VERSION_ASNC_FIELD_V2, API.VERSION_ASNC_FIELD_V1}) {
            Wrapper.setVersion(version);
            SaleResponse response = new SaleResponse();
            response.setPrintData("ЧЕК 12.50");

            ReformatResponseFields.serialize(response, "2.1", null);
            boolean v1 = version == API.VERSION_ASNC_FIELD_V1;
            assertEquals(v1, "ЧЕК 12.50".equals(response.getPrintData()));
            if (v1) continue;

            ReformatResponseFields.deserialize(response, "2.1", null);
            assertEquals("ЧЕК 12.50", response.getPrintData());
        }
    }

    @Test
    public void plainPrintDataOfTheV1LayoutIsReadBackUnchanged() {
        Wrapper.setVersion(API.VERSION_ASNC_FIELD_V1);
        try {
            SaleResponse response = new SaleResponse();
            response.setPrintData("ЧЕК 12.50");

            ReformatResponseFields.deserialize(response, "2.1", null);
            assertEquals("ЧЕК 12.50", response.getPrintData());
        } finally {
            Wrapper.setVersion(API.VERSION_ASNC_FIELD_V2);
        }
    }

    @Test
    public void responseBuiltFromARequestAnswersWithThatRequestsOperationCode() throws Exception {
        String[] operations = {"Sale", "Void", "Refund", "Balance", "Authorisation", "AuthConfirm", "AuthCancel",
                "CardData", "Reconciliation", "Payment", "Log", "Report"};
        for (String operation : operations) {
            Class<?> requestClass = Class.forName("com.torrovik.asap.protocol.request." + operation + "Request");
            Object request = requestClass.getDeclaredConstructor().newInstance();
            for (java.lang.reflect.Method setter : requestClass.getMethods()) {
                if (setter.getName().equals("setAmount") && setter.getParameterTypes()[0] == Long.class) setter.invoke(request, 100L);
                if (setter.getName().equals("setCurrency") && setter.getParameterTypes()[0] == Integer.class) setter.invoke(request, 980);
            }
            com.torrovik.asap.protocol.response.Response response = (com.torrovik.asap.protocol.response.Response)
                    Class.forName("com.torrovik.asap.protocol.response." + operation + "Response").getConstructor(requestClass).newInstance(request);
            int requested = (Integer) requestClass.getMethod("getOperationCode").invoke(request);
            assertEquals(operation, requested, response.getOperationCode());
        }
    }
}
