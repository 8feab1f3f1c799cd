/*
 * Declares the card operations served by CardApiImpl; each returns a map that always holds a
 * response code and a description, plus a nested map of output fields when any were read from the
 * reply.
 */
package card.ktc;

import java.util.Map;

/**
 * KTC API
 */
public interface CardApi {

    Map<String, Object> encryptBlock(String encData);

    Map<String, Object> loadKey(String pinKey);

    Map<String, Object> verifyPin(String pinBlock);

    Map<String, Object> mutualAuth(String destAuth, String initVect);

    Map<String, Object> getKeyVersion();

    Map<String, Object> getFk(int id);

    Map<String, Object> encryptData(String plain);

    Map<String, Object> calcMac(String initVect, String data);

    /**
     * In the shown implementation pKey, ksn and aKeySource are hex-decoded into tags 1, 2 and 4,
     * and the KSN byte count goes in tag 3.
     */
    Map<String, Object> deriveIpek(String pKey, String ksn, String aKeySource);

    Map<String, Object> getVersion();

    Map<String, Object> decryptData(String encrypted);

    Map<String, Object> getPublicKey();

    Map<String, Object> getDeviceInfo();

    Map<String, Object> getKek();

    Map<String, Object> getAhsData();

    Map<String, Object> encryptPin(String pinblock, String initVect);

    Map<String, Object> signData(String pipher, String tid);

    Map<String, Object> resetCard(String parm);

    Map<String, Object> readCardInfo(String pin, String command);

    Map<String, Object> sha256Digest(String data);

    Map<String, Object> getSerial(String chal_typ);

    Map<String, Object> generateRandomKey(String key, String keyType);

    Map<String, Object> selfTest(String challengeA);

}
