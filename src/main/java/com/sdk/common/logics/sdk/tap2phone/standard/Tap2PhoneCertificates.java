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

import keys.RsaPrivateKey;

import pem.EncryptedPrivateKey;
import pem.PemReader;

import decryption.KeyDecryptor;

import app.error.DecryptingInputStream;
import app.error.FileNames;

import keystore.CertificateStore;
import keystore.KeystoreEncrypter;

import cert.BcCertificate;

import parsing.PemParser;
import parsing.PemObject;

import app.client.AsapClient;
import app.storage2.FilesUtils;
import sdk.exceptions.StatusException;
import res.R;

/**
 * Loads the client, intermediate and root certificates and the private key from the app's "rkl"
 * files directory, and hands them to AsapClient.
 */
public class Tap2PhoneCertificates {

    private void setConnectionTimeout(){
        // 240 * 1000 = 240000, passed unchanged to TransportConfig.setTimeout.
        long TIMEOUT_CONNECTION = 240 * 1000;
        TransportConfig.setTimeout(TIMEOUT_CONNECTION);
    }

    public void configureTerminal(Context context){

        final AsapClient asapClient = AsapClient.getInstance();

        // Timeout, logging and package settings are applied before any file is read, so they take
        // effect even when loading fails below.
        setConnectionTimeout();
        asapClient.disableLogging(context);
        asapClient.setCardTerminalPackage(context.getResources().getString(R.string.card_terminal_package));
        // Order is client, intermediate, root, as handed to setDataFields. Each loader returns
        // null on failure, so entries can be null.
        final ArrayList<BcCertificate> certificates = new ArrayList<>();

        try {
            final BcCertificate clientCertificate = loadClientCertificate(context);
            certificates.add(clientCertificate);

            final BcCertificate interCertificate = loadInterCertificate(context);
            certificates.add(interCertificate);

            final BcCertificate rootCertificate = loadRootCertificate(context);
            certificates.add(rootCertificate);

            asapClient.setDataFields(certificates);
            // Reached only if setDataFields did not throw. loadPrivateKey can return null.
            asapClient.setSettings(loadPrivateKey(context));
        }catch (StatusException error){
            // Only StatusException sends this NativeChannel signal. Every other exception is only
            // printed.
            new NativeChannel(0).send((byte) 0x08, (byte) 0x10);
            error.printStackTrace();
        }catch (Exception error){
            error.printStackTrace();
        }
    }

    /**
     * Returns null instead of throwing when the file is missing or unreadable. The same holds for
     * the two loaders below.
     */
    private BcCertificate loadClientCertificate(Context context){
        BcCertificate clientCertificate = null;
        try{
            clientCertificate = loadCertificate(context, FileNames.ConfigFile.CERT_FILE_ASAP_CLIENT);
        }catch (Exception e){
            e.printStackTrace();
        }

        return clientCertificate;
    }

    private BcCertificate loadInterCertificate(Context context){
        BcCertificate clientCertificate = null;
        try{
            clientCertificate = loadCertificate(context, FileNames.ConfigFile.CERT_FILE_ASAP_INTER);
        }catch (Exception e){
            e.printStackTrace();
        }

        return clientCertificate;
    }

    private BcCertificate loadRootCertificate(Context context){
        BcCertificate clientCertificate = null;
        try{
            clientCertificate = loadCertificate(context, FileNames.ConfigFile.CERT_FILE_ASAP_ROOT);
        }catch (Exception e){
            e.printStackTrace();
        }

        return clientCertificate;
    }

    private RsaPrivateKey loadPrivateKey(Context context) {
        DecryptingInputStream in = null;
        Reader reader = null;
        PemReader pemReader = null;
        ByteArrayOutputStream out =null;
        try{
            // Same "rkl" directory that loadCertificate reads the certificates from.
            final File fileDir = new File(context.getFilesDir(), "rkl");
            final File key_file = new File(fileDir,FileNames.ConfigFile.ASAP_PRIVATE_KEY.fileName);

            // The key file is stored encrypted with the keystore cipher
            final FileInputStream codedStream =new FileInputStream(key_file);

            in = new DecryptingInputStream(codedStream, KeystoreEncrypter.getDefaultInstance().decryptCipher());
            reader = new InputStreamReader(in);

            pemReader = new PemReader(reader);
            final Object obj = pemReader.readObject();

            final KeyDecryptor keyDecryptor = new KeyDecryptor("CHANGE_ME".toCharArray());
            // Only an encrypted PEM private key is accepted. Any other object falls through to the
            // final return null.
            if(obj instanceof EncryptedPrivateKey){
                out = new ByteArrayOutputStream();
                final EncryptedPrivateKey ek = (EncryptedPrivateKey) obj;

                final RsaPrivateKey privateKey = RsaPrivateKey.getInstance(
                        ek.decryptKeyPair(keyDecryptor).getPrivateKeyInfo().parsePrivateKey());

                return privateKey;
            }

        }catch (Exception e){
            e.printStackTrace();
            return null;
        }finally {
            // Close failures are ignored so that they never replace the method's result.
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

    private BcCertificate loadCertificate(
            final Context context, final FileNames.ConfigFile certificateName
    ) throws IOException {

        // A null from FilesUtils.getFile becomes FileNotFoundException, which the load*Certificate
        // callers turn into null.
        final File cert_file = 	FilesUtils.getFile(context,"rkl", certificateName.fileName);
        if(cert_file == null)
            throw new FileNotFoundException();

        // When decryption fails, buf stays empty. The failure is signalled over NativeChannel and
        // parsing still runs on empty text.
        byte[] buf = new byte[0];
        try {
            buf = CertificateStore.readEncryptedFile(context, cert_file);
        }catch (Exception exc){
            new NativeChannel(0).send((byte) 0x08, (byte) 0x10);
            exc.printStackTrace();
        }

        // new String(buf) decodes with the platform default charset.
        final StringReader sourceReader = new StringReader(new String(buf));
        return parseCertificate(sourceReader);
    }

    /**
     * Reads only the first PEM object. The parser is closed even if reading throws, and a close
     * failure is printed, not rethrown.
     */
    private BcCertificate parseCertificate(Reader reader) throws IOException {
        final PemParser p = new PemParser(reader, 0);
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
        return BcCertificate.getInstance(obj.content);
    }
}
