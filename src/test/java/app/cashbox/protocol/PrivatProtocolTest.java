package app.cashbox.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sdk.common.entities.EcrResult;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.command.EcrCommand;
import app.receipt2.TransactionType;
import cashbox.Converter;

/**
 * The PRIVAT JSON protocol: a request of the cash register becomes a terminal command through the
 * cashbox listener and its result comes back as a JSON reply ended by a zero byte.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivatProtocolTest {

    private static JsonObject reply(byte[] bytes) {
        assertEquals(0, bytes[bytes.length - 1]);
        return JsonParser.parseString(new String(bytes, 0, bytes.length - 1, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @SuppressWarnings("unchecked")
    private static Converter<String, byte[]> handler(PrivatRequestHandler cashbox) {
        return (Converter<String, byte[]>) cashbox.getHandler();
    }

    @Test
    public void purchaseBecomesASaleCommandAndItsResultTheReply() {
        List<EcrCommand> commands = new ArrayList<>();
        PrivatRequestHandler cashbox = new PrivatRequestHandler();
        cashbox.setListener(command -> {
            commands.add(command);
            EcrResult result = new EcrResult();
            result.setSuccess(true);
            result.setAmount("12.50");
            result.setApprovalCode("A1B2C3");
            result.setRespCode("000");
            result.setPanMasked("4111********1111");
            return result;
        });

        JsonObject json = reply(handler(cashbox).transform(
                "{\"method\":\"Purchase\",\"step\":0,\"params\":{\"amount\":\"12,50\",\"discount\":\"\",\"merchantId\":\"7\"}}"));

        assertEquals(1, commands.size());
        assertEquals(Long.valueOf(1250), commands.get(0).getAmount());
        assertEquals(Integer.valueOf(980), commands.get(0).getCurrency());
        assertEquals("7", commands.get(0).getMerchantId());
        assertEquals(TransactionType.SALE, commands.get(0).getTransactionType());
        assertEquals("Purchase", json.get("method").getAsString());
        assertEquals(false, json.get("error").getAsBoolean());
        assertEquals("A1B2C3", json.getAsJsonObject("params").get("approvalCode").getAsString());
        assertEquals("4111********1111", json.getAsJsonObject("params").get("pan").getAsString());
    }

    @Test
    public void purchaseAmountKeepsItsKopecks() {
        List<EcrCommand> commands = new ArrayList<>();
        PrivatRequestHandler cashbox = new PrivatRequestHandler();
        cashbox.setListener(command -> {
            commands.add(command);
            EcrResult result = new EcrResult();
            result.setSuccess(true);
            return result;
        });

        handler(cashbox).transform(
                "{\"method\":\"Purchase\",\"step\":0,\"params\":{\"amount\":\"150000.01\",\"merchantId\":\"7\"}}");

        assertEquals(1, commands.size());
        assertEquals(Long.valueOf(15000001), commands.get(0).getAmount());
    }

    @Test
    public void pingAnswersAtOnceAndAnUnknownMethodGetsNoReply() {
        PrivatRequestHandler cashbox = new PrivatRequestHandler();
        cashbox.setListener(command -> {
            throw new AssertionError("no terminal command expected");
        });

        JsonObject ping = reply(handler(cashbox).transform("{\"method\":\"PingDevice\",\"step\":0}"));
        assertEquals("PingDevice", ping.get("method").getAsString());
        assertEquals(false, ping.get("error").getAsBoolean());

        assertNull(handler(cashbox).transform("{\"method\":\"Dance\",\"step\":0}"));
    }

    @Test
    public void amountThatIsNotANumberIsAnsweredAsAnError() {
        PrivatRequestHandler cashbox = new PrivatRequestHandler();
        cashbox.setListener(command -> {
            throw new AssertionError("no terminal command expected");
        });

        JsonObject json = reply(handler(cashbox).transform(
                "{\"method\":\"Purchase\",\"step\":3,\"params\":{\"amount\":\"twelve\",\"merchantId\":\"7\"}}"));

        assertEquals(true, json.get("error").getAsBoolean());
        assertEquals(3, json.get("step").getAsInt());
        assertEquals("\u041e\u043f\u0435\u0440\u0446\u0456\u044f \u043d\u0435\u043c\u043e\u0436\u043b\u0438\u0432\u0430", json.get("errorDescription").getAsString());
    }

    @Test
    public void secondCardRequestWhileOneRunsGetsTheBusyReply() throws Exception {
        CountDownLatch inTerminal = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        PrivatRequestHandler cashbox = new PrivatRequestHandler();
        cashbox.setListener(command -> {
            inTerminal.countDown();
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            EcrResult result = new EcrResult();
            result.setSuccess(true);
            return result;
        });
        String purchase = "{\"method\":\"Purchase\",\"step\":0,\"params\":{\"amount\":\"1\",\"merchantId\":\"7\"}}";
        Thread first = new Thread(() -> handler(cashbox).transform(purchase));
        first.start();
        assertTrue(inTerminal.await(5, TimeUnit.SECONDS));

        JsonObject busy = reply(handler(cashbox).transform(purchase));

        release.countDown();
        first.join(5000);
        assertEquals("deviceBusy", busy.getAsJsonObject("params").get("msgType").getAsString());
    }

    @Test
    public void balanceAndWithdrawalBecomeTheirTerminalCommands() {
        List<EcrCommand> commands = new ArrayList<>();
        PrivatRequestHandler cashbox = new PrivatRequestHandler();
        cashbox.setListener(command -> {
            commands.add(command);
            EcrResult result = new EcrResult();
            result.setSuccess(true);
            result.setAmount("99.00");
            result.setRespCode("000");
            return result;
        });

        JsonObject balance = reply(handler(cashbox).transform("{\"method\":\"GetBalance\",\"step\":0,\"merchantId\":\"7\"}"));
        JsonObject withdrawal = reply(handler(cashbox).transform(
                "{\"method\":\"Withdrawal\",\"step\":1,\"params\":{\"invoiceNumber\":\"000123\"}}"));

        assertEquals(TransactionType.BALANCE, commands.get(0).getTransactionType());
        // the operation is the balance request's, 980 is the hryvnia's code
        assertEquals(TransactionType.BALANCE.code, commands.get(0).getOperation());
        assertEquals(Integer.valueOf(980), commands.get(0).getCurrency());
        assertEquals("7", commands.get(0).getMerchantId());
        assertEquals("99.00", balance.getAsJsonObject("params").get("balance").getAsString());
        assertEquals(TransactionType.VOID, commands.get(1).getTransactionType());
        assertEquals(TransactionType.VOID.code, commands.get(1).getOperation());
        assertEquals("000123", commands.get(1).getReceiptNum());
        assertEquals("Withdrawal", withdrawal.get("method").getAsString());
        assertEquals(false, withdrawal.get("error").getAsBoolean());
    }
}
