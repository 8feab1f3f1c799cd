/*
 * Configures the shared AsapClient for tap2phone. It sets the transport timeout, turns off client
 * logging, and sets the card terminal package from resources. It then hands over a client,
 * intermediate and root certificate chain plus an RSA private key, each read from an encrypted
 * file keyed by "rkl" and decoded from PEM. Most loading failures are printed and become null
 * values instead of exceptions, so configureTerminal can pass nulls on to the client.
 */
package com.sdk.common.logics.sdk.tap2phone.standard;

import android.content.Context;

import com.torrovik.asap.TransportConfig;
import com.torrovik.common.NativeChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.crypto.BufferedBlockCipher;

import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMParser;

import org.bouncycastle.openssl.PEMDecryptorProvider;

import app.error.DecryptingInputStream;
import app.error.FileNames;

import keystore.CertificateStore;
import keystore.KeystoreEncrypter;

import org.bouncycastle.asn1.x509.Certificate;

import org.bouncycastle.util.io.pem.PemReader;
import org.bouncycastle.util.io.pem.PemObject;

import app.client.AsapClient;
import app.storage2.FilesUtils;
import sdk.exceptions.StatusException;
import res.R;

public class Tap2PhoneCertificates {

    private void setConnectionTimeout(){
        // 240 * 1000 = 240000 is computed in int arithmetic and then widened to long; it is far
        // from int overflow.
        long TIMEOUT_CONNECTION = 240 * 1000;
        TransportConfig.setTimeout(TIMEOUT_CONNECTION);
    }

    /**
     * The timeout, logging and package settings are applied before any file is read, so they take
     * effect even when certificate or key loading fails.
     */
    public void configureTerminal(Context context){

        final AsapClient asapClient = AsapClient.getInstance();

        setConnectionTimeout();
        asapClient.disableLogging(context);
        asapClient.setCardTerminalPackage(context.getResources().getString(R.string.card_terminal_package));
        final ArrayList<Certificate> certificates = new ArrayList<>();

        // The chain is collected in the order client, intermediate, root, and setDataFields
        // receives that order. Each loader catches its own exceptions and returns null, so a
        // missing or unreadable file leaves a null in the list instead of stopping the sequence.
        // setSettings may likewise receive a null key.
        try {
            final Certificate clientCertificate = loadClientCertificate(context);
            certificates.add(clientCertificate);

            final Certificate interCertificate = loadInterCertificate(context);
            certificates.add(interCertificate);

            final Certificate rootCertificate = loadRootCertificate(context);
            certificates.add(rootCertificate);

            asapClient.setDataFields(certificates);
            asapClient.setSettings(loadPrivateKey(context));
        }catch (StatusException error){
            // Besides printing, a StatusException triggers this native channel send;
            // loadCertificate makes the same send when an encrypted certificate cannot be read.
            new NativeChannel(0).send((byte) 0x08, (byte) 0x10);
            error.printStackTrace();
        }catch (Exception error){
            error.printStackTrace();
        }
    }

    /**
     * Returns null instead of throwing when the file is missing or cannot be parsed. The
     * intermediate and root loaders below follow the same pattern for their own files.
     */
    private Certificate loadClientCertificate(Context context){
        Certificate clientCertificate = null;
        try{
            clientCertificate = loadCertificate(context, FileNames.ConfigFile.CERT_FILE_ASAP_CLIENT);
        }catch (Exception e){
            e.printStackTrace();
        }

        return clientCertificate;
    }

    private Certificate loadInterCertificate(Context context){
        Certificate clientCertificate = null;
        try{
            clientCertificate = loadCertificate(context, FileNames.ConfigFile.CERT_FILE_ASAP_INTER);
        }catch (Exception e){
            e.printStackTrace();
        }

        return clientCertificate;
    }

    private Certificate loadRootCertificate(Context context){
        Certificate clientCertificate = null;
        try{
            clientCertificate = loadCertificate(context, FileNames.ConfigFile.CERT_FILE_ASAP_ROOT);
        }catch (Exception e){
            e.printStackTrace();
        }

        return clientCertificate;
    }

    /**
     * The key is protected twice. The file bytes pass through the keystore's decrypt cipher, and
     * the PEM text inside must then be an encrypted key pair. That pair is opened with the
     * passphrase built below and reduced to its RSA private key.
     */
    private RSAPrivateKey loadPrivateKey(Context context) {
        DecryptingInputStream in = null;
        Reader reader = null;
        PEMParser pemReader = null;
        ByteArrayOutputStream out =null;
        try{
            // The key path is built directly as getFilesDir()/rkl, while certificates are located
            // through FilesUtils.getFile. A missing key file makes FileInputStream throw, and the
            // catch turns that into a null result.
            final File fileDir = new File(context.getFilesDir(), "rkl");
            final File keyFile = new File(fileDir,FileNames.ConfigFile.ASAP_PRIVATE_KEY.fileName);

            // The key file is stored encrypted with the keystore cipher
            final BufferedBlockCipher cipher = KeystoreEncrypter.getDefaultInstance().decryptCipher();
            final FileInputStream codedStream =new FileInputStream(keyFile);

            in = new DecryptingInputStream(codedStream, cipher);
            reader = new InputStreamReader(in);

            pemReader = new PEMParser(reader);
            // readObject returns the first PEM object in the decrypted text, or null if there is
            // none.
            final Object obj = pemReader.readObject();

            final PEMDecryptorProvider keyDecryptor = new org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder().build("CHANGE_ME".toCharArray());
            // Only a passphrase-protected key pair yields a key. Any other object, including an
            // unencrypted key pair or null, falls through to the final return null.
            if(obj instanceof PEMEncryptedKeyPair){
                out = new ByteArrayOutputStream();
                final PEMEncryptedKeyPair ek = (PEMEncryptedKeyPair) obj;

                final RSAPrivateKey privateKey = RSAPrivateKey.getInstance(
                        ek.decryptKeyPair(keyDecryptor).getPrivateKeyInfo().parsePrivateKey());

                return privateKey;
            }

        }catch (Exception e){
            e.printStackTrace();
            return null;
        }finally {
            // Errors while closing are swallowed, so they never replace the method's return value.
            try{
                if(pemReader!=null)
                    pemReader.close();
                if(out!=null)
                    out.close();
                if(in!=null)
                    in.close();
            }catch (IOException e){
            }
        }

        return null;
    }

    /**
     * Throws FileNotFoundException when FilesUtils returns no file. A decryption failure does not
     * throw here: it leaves buf empty, and parsing then fails with a NullPointerException because
     * no PEM block is found.
     */
    private Certificate loadCertificate(
            final Context context, final FileNames.ConfigFile certificateName
    ) throws IOException {

        final File certFile = 	FilesUtils.getFile(context,"rkl", certificateName.fileName);
        if(certFile == null)
            throw new FileNotFoundException();

        byte[] buf = new byte[0];
        try {
            buf = CertificateStore.readEncryptedFile(context, certFile);
        }catch (Exception exc){
            new NativeChannel(0).send((byte) 0x08, (byte) 0x10);
            exc.printStackTrace();
        }

        // new String(buf) uses the platform default charset, UTF-8 on Android. PEM text is ASCII,
        // so it decodes unchanged.
        final StringReader sourceReader = new StringReader(new String(buf));
        return parseCertificate(sourceReader);
    }

    /**
     * Only the first PEM block is read, and its DER content is decoded as an X.509 certificate
     * structure. The reader is closed even if reading fails. With no block, readPemObject returns
     * null and getContent throws NullPointerException.
     */
    private Certificate parseCertificate(Reader reader) throws IOException {
        final PemReader p = new PemReader(reader);
        final PemObject obj;
        try {
            obj = p.readPemObject();
        }
        finally{
            try{
                p.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return Certificate.getInstance(obj.getContent());
    }
}
