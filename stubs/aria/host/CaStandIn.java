/*
 * Stand-in for the certification authority (CA) that signs the terminal's certificate request. It
 * holds its own root and CAD key pairs (made at start, its root is its own and not the one the
 * terminal pins) and signs each PKCS#10 request (PEM) into the chain the CA answers with:
 * {"certificate": terminal, "cad_certificate": CAD, "root_certificate": root}. Hand it to
 * AriaHostStandIn.signCertificatesWith, which serves aria-web/getCadCert on 127.0.0.1. serve() also
 * answers the Tap2Phone registration calls of RegistrationService on 127.0.0.1: reg/init and
 * reg/hello check the terminal's chain (pos-pem) and answer a nonce and the CA's chain (ca-pem);
 * reg/certs and reg/check take a nonce it gave and sign the CSR into the chain root, CAD,
 * terminal (pos-pem).
 */
package aria.host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

public class CaStandIn implements Function<String, String> {

    private static final X500Name ROOT = new X500Name("CN=Stand-in CA Root, O=Stand-in CA");
    private static final X500Name CAD = new X500Name("CN=Stand-in CAD, O=Stand-in CA");

    private final KeyPair rootKeys;
    private final KeyPair cadKeys;
    private final String rootPem;
    private final String cadPem;
    private final AtomicLong serial = new AtomicLong(1);
    private final Set<String> nonces = Collections.synchronizedSet(new HashSet<>());
    private final List<String> signed = Collections.synchronizedList(new ArrayList<>());
    private final List<String> answered = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public CaStandIn() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        rootKeys = generator.generateKeyPair();
        cadKeys = generator.generateKeyPair();
        try {
            rootPem = pem(issue(rootKeys, new JcaX509v3CertificateBuilder(ROOT, next(), from(), to(), ROOT, rootKeys.getPublic())));
            cadPem = pem(issue(rootKeys, new JcaX509v3CertificateBuilder(ROOT, next(), from(), to(), CAD, cadKeys.getPublic())));
        } catch (Exception e) {
            throw new GeneralSecurityException(e);
        }
    }

    public String getRootPem() {
        return rootPem;
    }

    public String getCadPem() {
        return cadPem;
    }

    /** Signs the request's subject and public key with the CAD key; the answer is the chain as JSON. */
    @Override
    public String apply(String csrPem) {
        try (PEMParser parser = new PEMParser(new StringReader(csrPem))) {
            PKCS10CertificationRequest csr = (PKCS10CertificationRequest) parser.readObject();
            String terminal = pem(issue(cadKeys, new X509v3CertificateBuilder(CAD, next(), from(), to(),
                    csr.getSubject(), csr.getSubjectPublicKeyInfo())));
            JsonObject chain = new JsonObject();
            chain.addProperty("certificate", terminal);
            chain.addProperty("cad_certificate", cadPem);
            chain.addProperty("root_certificate", rootPem);
            signed.add(csrPem);
            return chain.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException("not a certificate request", e);
        }
    }

    /** Starts answering reg/init, reg/hello, reg/certs and reg/check on 127.0.0.1; returns the port. */
    public synchronized int serve() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/reg/init", this::register);
        server.createContext("/reg/hello", this::register);
        server.createContext("/reg/certs", this::certify);
        server.createContext("/reg/check", this::certify);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The reg/* calls it answered with success, in order (their paths). */
    public List<String> getAnswered() {
        return new ArrayList<>(answered);
    }

    /** The CSRs (PEM) it signed. */
    public List<String> getSignedRequests() {
        return new ArrayList<>(signed);
    }

    /** reg/init, reg/hello: the terminal's chain must hold together; the answer is a nonce and the CA's chain. */
    private void register(HttpExchange exchange) throws IOException {
        JsonObject request = read(exchange);
        JsonObject data = new JsonObject();
        try (PEMParser parser = new PEMParser(new StringReader(request.get("pos-pem").getAsString()))) {
            X509CertificateHolder root = (X509CertificateHolder) parser.readObject();
            X509CertificateHolder cad = (X509CertificateHolder) parser.readObject();
            X509CertificateHolder terminal = (X509CertificateHolder) parser.readObject();
            JcaContentVerifierProviderBuilder verifiers = new JcaContentVerifierProviderBuilder();
            if (!cad.isSignatureValid(verifiers.build(root)) || !terminal.isSignatureValid(verifiers.build(cad))) {
                answer(exchange, "error", data);
                return;
            }
            byte[] salt = new byte[32];
            new SecureRandom().nextBytes(salt);
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            digest.update(terminal.getEncoded());
            StringBuilder nonce = new StringBuilder();
            for (byte b : digest.digest(salt)) {
                nonce.append(String.format("%02x", b));
            }
            nonces.add(nonce.toString());
            data.addProperty("nonce", nonce.toString());
            data.addProperty("ca-pem", rootPem + cadPem);
            answer(exchange, "success", data);
        } catch (Exception e) {
            answer(exchange, "error", data);
        }
    }

    /** reg/certs, reg/check: for a nonce it gave, the CSR signed into the chain root, CAD, terminal. */
    private void certify(HttpExchange exchange) throws IOException {
        JsonObject request = read(exchange);
        JsonObject data = new JsonObject();
        if (!nonces.remove(request.get("nonce").getAsString())) {
            answer(exchange, "error", data);
            return;
        }
        JsonObject chain = JsonParser.parseString(apply(request.get("csr").getAsString())).getAsJsonObject();
        data.addProperty("pos-pem", rootPem + cadPem + chain.get("certificate").getAsString());
        answer(exchange, "success", data);
    }

    private static JsonObject read(HttpExchange exchange) throws IOException {
        return JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private void answer(HttpExchange exchange, String status, JsonObject data) throws IOException {
        JsonObject response = new JsonObject();
        response.addProperty("status", status);
        if (status.equals("success")) {
            answered.add(exchange.getRequestURI().getPath());
        }
        response.add("data", data);
        byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private BigInteger next() {
        return BigInteger.valueOf(serial.getAndIncrement());
    }

    private static Date from() {
        return new Date(System.currentTimeMillis() - 60000L);
    }

    private static Date to() {
        return new Date(System.currentTimeMillis() + 365L * 86400000L);
    }

    private static X509CertificateHolder issue(KeyPair issuerKeys, X509v3CertificateBuilder builder) throws Exception {
        return builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKeys.getPrivate()));
    }

    private static String pem(X509CertificateHolder certificate) throws Exception {
        StringWriter out = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(out)) {
            writer.writeObject(certificate);
        }
        return out.toString();
    }
}
