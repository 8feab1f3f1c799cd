package pinpad;

import com.xinguodu.ddiinterface.Ddi;
import apdu.TransferBuffer;
import app.printer.GeneralDdi;
import common.MathUtil;
import storage.KeyDbAccess;
import entity.KeySlot;
import app.util.HexUtil;
import util3.Logger;
import java.util.Arrays;
import java.util.List;

public class HsmCrypto implements PinpadDevice {
    public ClearMode clearMode;
    public RandomMode randomMode;
    public DeviceMode deviceMode;
    public ExternalPinpad externalDevice;
    public byte[] iv;
    public boolean chunkedMode = false;
    public CipherAlgorithm keyAlgorithm = CipherAlgorithm.DES;
    public CipherAlgorithm2 dukptAlgorithm = CipherAlgorithm2.DES;
    public DukptAesKeyType dukptKeyType = null;
    public CipherModeOwf cipherMode = CipherModeOwf.ECB;
    public int inputTimeout = 32;
    public int keyIndex = 0;

    public final byte getAlgorithmCode(CipherAlgorithm algorithmMode,int keyLen){
        switch (algorithmMode){
            case DES:
                if (keyLen == 8){
                    return 0;
                }else if (keyLen == 16){
                    return 1;
                }else {
                    return 2;
                }
            case SM4:
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public int readMac(int idx, byte[] cipherKey, int keyLen, int kekIdx) {
        //名称交换
        int  mkIndex = idx;
        int decMKeyIdx = kekIdx;
        int keyMode;
        byte[] mkeyData = cipherKey;
        int  mkeyDataLen = keyLen;

        try {
            //check
            if (mkeyData == null|| mkeyData.length <= 0||mkIndex<0||decMKeyIdx<0){
                return -2;
            }
            if (mkIndex >= KeyConstants.KEY_CAPACITY
                    || decMKeyIdx >= KeyConstants.KEY_CAPACITY) {
                return -7002;
            }
            if (mkeyDataLen < 8
                    || (mkeyDataLen %8) > 0
                    || mkeyDataLen> mkeyData.length){
                return -7008;
            }
            Logger.debug("writeMKey cipher keyData {}", HexUtil.encodeHex(mkeyData));

            if (deviceMode == DeviceMode.EXTERNAL){
                return externalDevice.loadEncryptedMasterKey(mkIndex,Arrays.copyOf(mkeyData,mkeyDataLen),decMKeyIdx,keyAlgorithm);
            }
            KeyDbAccess keyDbAccess = new KeyDbAccess();
            KeySlot keySlot = keyDbAccess.findByIndex(decMKeyIdx);
            //如果用于解密的密钥不存在，返回错误
            if (keySlot == null){
                if(chunkedMode){//底层加密，需判断，密钥对应的索引是否存在
                    Ddi.ddi_innerkey_open();
                    int ret = Ddi.g(0, decMKeyIdx);//KeyType 0：用于存放主密钥
                    Ddi.ddi_innerkey_close();
                    if (ret==0){
                        Logger.debug("底层存在索引为{}的主密钥，插入数据库",decMKeyIdx);
                        keySlot = new KeySlot(decMKeyIdx, decMKeyIdx, 0);
                        keyDbAccess.save(keySlot);
                    }else {//索引不存在
                        keyDbAccess.close();
                        return -7001;
                    }

                }else {
                    keyDbAccess.close();
                    return -7001;
                }
            }
            if (!chunkedMode){
                if (keyAlgorithm == CipherAlgorithm.SM4){
                    return -1;
                }
                byte[] tempResult = new byte[mkeyDataLen];
                /**
                 * 根据传入的key数据，判断是单倍还是双倍密钥
                 */
                if (mkeyDataLen ==8){
                    keyMode = 0;//单倍长密钥
                }else {
                    keyMode = 1;//双倍长密钥
                }

                int ret;
                Logger.debug("writeMKey decMKeyIdx {} decMKeyRealIdx {}",decMKeyIdx,keySlot.getRealIndex());
                //解密
                Ddi.ddi_innerkey_open();

                ret = Ddi.ddi_innerkey_decrypt(keySlot.getKeyType() == 1 ? 1 : 0, keySlot.getRealIndex(), mkeyDataLen, mkeyData, tempResult);
                if (ret == 0){
                    int mKeyRealIdx = KeyConstants.getRealIndex(0, keyMode, mkIndex);
                    Logger.debug("writeMKey mKeyRealIdx {}", mKeyRealIdx);
                    //InnerkeyType_0:用于保存主密钥
                    ret = Ddi.X(0, mKeyRealIdx);

                    if (ret == 0) {
                        keySlot = new KeySlot(mkIndex, mKeyRealIdx,0);
                        keyDbAccess.save(keySlot);
                    }

                }
                Ddi.ddi_innerkey_close();
                keyDbAccess.close();
                if (ret!=0){
                    return -1;
                }
            }else {
                /**
                 * 另走一套逻辑，按当前算法调用sdk解密
                 */
                byte[] outData = new byte[mkeyDataLen];
                int[] outDataLenInOut  =  new int[1];
                int ret;
                Ddi.ddi_innerkey_open();
                switch (keyAlgorithm){
                    case DES:
                        ret = Ddi.ddi_innerkey_des_decrypt(0,
                                keySlot.getRealIndex()
                                , mkIndex
                                , this.createModeFlag(cipherMode)
                                , iv
                                , cipherKey
                                , keyLen
                                , outData);
                        iv =  null;
                        break;
                    case SM4:
                        ret = Ddi.ddi_innerkey_nes_sm4_decrypt(0,
                                keySlot.getRealIndex()
                                , mkIndex
                                , this.createModeFlag(cipherMode)
                                , iv
                                , cipherKey
                                , keyLen
                                , outData
                                , outDataLenInOut);
                        iv =  null;
                        break;
                    default:
                        ret = -1;
                        break;
                }

                if (ret ==0){
                    keySlot = new KeySlot(mkIndex, mkIndex,0);
                    keyDbAccess.save(keySlot);
                    keyDbAccess.close();
                }
                Ddi.ddi_innerkey_close();
                if (ret!=0){
                    return -1;
                }
            }
            return 0;
        }catch (Exception| NoSuchMethodError | UnsatisfiedLinkError e ){
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public byte[] wrapKey(int uiPinMode, CipherMode2 ucAlgMode, MessageDirection keyAlgMode, byte[] pbInData) {
        if(!chunkedMode){
            return null;
        }
        int  keyIndex = uiPinMode;
        CipherMode2 algMode = ucAlgMode;
        MessageDirection algDirection = keyAlgMode;
        byte[] data = pbInData;
        //check
        if (keyIndex > 19
                ||data == null
                || keyIndex < 0
                || algMode == null
                || algDirection == null){
            return null;
        }
        // 0-9 和 10-19 分属两组DUKPT密钥
        int dukptKeyType;
        int  innerKeyIndex;
        if (keyIndex < 10){
            innerKeyIndex = keyIndex;
            dukptKeyType = 0;
        }else {
            innerKeyIndex = keyIndex - 10;
            dukptKeyType = 1;
        }
        if (dukptAlgorithm == CipherAlgorithm2.AES){
            DukptAesKeyType aesKeyType = this.dukptKeyType;
            if (aesKeyType != null){
                return DukptApi.calculateMac(keyIndex, algDirection, data, ucAlgMode, aesKeyType);
            }
            Logger.debug("dukptAESGenerateKeyTypeEnum is null");
            return null;
        }else {//DES

            int mode;
            switch (algMode){
                case CBC:
                    mode =  4;
                    break;
                case X919:
                    mode =  5;
                    break;
                default:
                    mode =  3;
                    break;
            }
            int pKeyAlgMode;
            switch (algDirection){
                case RESPONSE:
                    pKeyAlgMode =  0x01;
                    break;
                default:
                    pKeyAlgMode =  0x00;
                    break;
            }

            byte[] output = new byte[8];
            Ddi.ddi_dukpt_open();
            Logger.debug("alg {},mode {}",mode,pKeyAlgMode);
            int ret = Ddi.ddi_dukpt_get_mac((byte) dukptKeyType, innerKeyIndex, mode, pKeyAlgMode, data, data.length, output);
            Ddi.ddi_dukpt_close();
            if (ret == 0){
                return output;
            }
            return null;

        }
    }

    @Override
    public byte[] getKeyInfo() {
        if (deviceMode == DeviceMode.EXTERNAL){
            return null;
        }
        int mode =  0;
        byte[] kcvAfterWrite = SecureKeyEntryUtil.processKeyComponent(mode);
        if (kcvAfterWrite!=null){
            int realIndex = KeyConstants.getRealIndex(0, inputTimeout / 2, keyIndex);
            KeyDbAccess keyDbAccess = new KeyDbAccess();
            KeySlot keySlot = new KeySlot(keyIndex, realIndex, 0);
            keyDbAccess.save(keySlot);
            keyDbAccess.close();
        }
        return kcvAfterWrite;
    }

    @Override
    public int writeKeyInfo(int gkmKeyIndex, byte[] gkmKeyData, int gkmKeyDataLen, int bseedKeyIndex) {

        try {
            if(gkmKeyData == null || gkmKeyData.length <= 0
                    || gkmKeyIndex < 0 || bseedKeyIndex < 0){
                return -2;
            }
            if (gkmKeyIndex >= KeyConstants.KEY_CAPACITY || bseedKeyIndex >= KeyConstants.KEY_CAPACITY
                    || gkmKeyIndex == bseedKeyIndex ) {
                return -7002;
            }
            if (gkmKeyDataLen < 8 || (gkmKeyDataLen%8) > 0 || gkmKeyDataLen > gkmKeyData.length){
                return -7008;
            }
            Logger.debug("writeBseedKey, bseedKeyIndex:{} bseedKeyData:{} bseedKeyDataLen:{} kekIndex:{}",
                    gkmKeyIndex, HexUtil.toHexString(gkmKeyData), gkmKeyDataLen, bseedKeyIndex);


            if (deviceMode == DeviceMode.EXTERNAL) {//外置模块无此功能
                return -5;
            }
            int decMKeyIndex = gkmKeyIndex;
            byte[] keyData   = gkmKeyData;
            int kekIdx        = bseedKeyIndex;
            int result =  KeyOperations.writeBseedKey(kekIdx, decMKeyIndex, keyData, iv);
            iv =  null;
            return result;
        }catch (Exception| NoSuchMethodError | UnsatisfiedLinkError e ) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int getStatus() {
        return SecureKeyEntryUtil.exitSecureKeyEntry();
    }

    @Override
    public boolean checkKey(int keyIndex, KeyType2 keyType) {
        if (keyIndex <0 || keyType == null){
            return false;
        }
        try {
            if (deviceMode == DeviceMode.EXTERNAL) {
                byte[] codes = new byte [16];
                byte[] result = externalDevice.cryptDesWithWorkKey(keyIndex, keyType, codes,  codes.length, KeyScope.KEY_ALL, CryptoDirection.ENCRYPT);
                if (result == null){
                    return false;
                }
                return true;
            }
            KeyDbAccess keyDbAccess = new KeyDbAccess();
            KeySlot keySlot = keyDbAccess.findByIndex(keyIndex);
            keyDbAccess.close();

            if (keySlot == null){
                return false;
            }

            int ret;
            Ddi.ddi_innerkey_open();
            // KeyType_1：工作密钥
            switch (keyType){
                case PINKEY:
                    ret = Ddi.g(1, keySlot.getPinKeyIndex());
                    break;
                case MACKEY:
                    ret = Ddi.g(1, keySlot.getMacKeyIndex());
                    break;
                case TDKEY:
                    ret = Ddi.g(1, keySlot.getTdKeyIndex());
                    break;
                case ENCRYPTIONKEY:
                    ret = Ddi.g(1, keySlot.getEncKeyIndex());
                    break;
                default:
                    ret =  -1;
                    break;
            }
            Ddi.ddi_innerkey_close();
            if (ret == 0){
                return true;
            }else {
                return false;
            }

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public int runCrypto(int sKeyIndex, KeyType2 wKeyType,byte[] csn, byte[] can, byte[] trun, int gkmKeyIndex, int bseedKeyIndex, CryptoDirection calcMode) {
        if (csn == null || can == null || trun == null || wKeyType == null || sKeyIndex < 0 || gkmKeyIndex < 0 ||bseedKeyIndex < 0){
            return -2;
        }
        try {
            //check
            if (cipherMode == null || calcMode == null){
                return -2;
            }
            if (csn.length != 8 || can.length != 8 || trun.length != 16){
                return -7008;
            }
            if (sKeyIndex >= KeyConstants.KEY_CAPACITY || gkmKeyIndex >= KeyConstants.KEY_CAPACITY){
                return -7002;
            }
            Logger.debug("generateSessionKey, sessionKeyIndex:{} wKeyType:{} gkmKeyIndex:{} bseedKeyIndex:{}",
                    sKeyIndex, wKeyType, gkmKeyIndex, bseedKeyIndex);
            Logger.debug("csn:{} can:{} trnCrn:{}",
                    HexUtil.toHexString(csn), HexUtil.toHexString(can), HexUtil.toHexString(trun));
            Logger.debug("CipherMode:{} CalcMode:{}",cipherMode, calcMode);


            if (deviceMode == DeviceMode.EXTERNAL) {//外置模块无此功能
                return -5;
            }
            int result =  KeyOperations.generateSessionKey(gkmKeyIndex, bseedKeyIndex, csn, can, trun,iv, wKeyType, sKeyIndex, cipherMode, calcMode);
            iv =  null;
            return result;
        }catch (Exception| NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public void setBlockMode(CipherModeOwf ucCbcMode) {

        if (ucCbcMode == null){
            return;
        }
        cipherMode = ucCbcMode;
    }

    @Override
    public boolean format() {
        try {
            KeyDbAccess keyDbAccess = new KeyDbAccess();
            if (chunkedMode) {
                List<KeySlot> mkeyList = keyDbAccess.queryAll();
                    if (mkeyList != null){
                        Ddi.ddi_innerkey_open();
                        for (KeySlot keySlot : mkeyList){
                            Logger.debug("del mkey idx {},{}",keySlot.getIndex(),keySlot.getRealIndex());
                            //KeyType_0:主密钥
                            Ddi.ddi_innerkey_delete_key(0, keySlot.getIndex());
                            // 删除主密钥保存的真实索引
                            Ddi.ddi_innerkey_delete_key(0, keySlot.getRealIndex());
                            //KeyType_1：工作密钥
                            Ddi.ddi_innerkey_delete_key(1, keySlot.getMacKeyIndex());
                            Ddi.ddi_innerkey_delete_key(1, keySlot.getTdKeyIndex());
                            Ddi.ddi_innerkey_delete_key(1, keySlot.getEncKeyIndex());
                            Ddi.ddi_innerkey_delete_key(1, keySlot.getPinKeyIndex());

                        }
                        Ddi.ddi_innerkey_close();
                    }
            }
            keyDbAccess.deleteAll();
            keyDbAccess.close();

            return true;
        } catch (Exception| NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int getKeyCheckValue(int wKeyIndex, KeyType2 wKeyType, byte[] wrapKey, int wrapKeyLen) {
        //名称交换
        int  Index = wKeyIndex;
        int  algMode =  0;
        KeyType2 keyType = wKeyType;
        byte[] pbInKeyData = wrapKey;
        int  pIntKeyLen = wrapKeyLen;
        try {
            //check
            if (pbInKeyData == null||pbInKeyData.length <=0||Index<0){
                return -2;
            }
            if (pIntKeyLen < 8 || (pIntKeyLen %8) >  0||pIntKeyLen >  pbInKeyData.length){
                return -7008;
            }
            if (Index >= KeyConstants.KEY_CAPACITY){
                return -7002;
            }

            Logger.debug("writeWKey keyData {},keyType {}", HexUtil.encodeHex(pbInKeyData),keyType);
            //1、写入密钥
            KeyDbAccess keyDbAccess = new KeyDbAccess();
            KeySlot keySlot = keyDbAccess.findByIndex(Index);
            //如果用于解密的密钥不存在，返回错误
            if (keySlot == null){
                if(chunkedMode){//底层加密，需判断，密钥对应的索引是否存在
                    Ddi.ddi_innerkey_open();
                    int ret = Ddi.g(0, Index);//KeyType 0：用于存放主密钥
                    Ddi.ddi_innerkey_close();
                    if (ret==0){
                        Logger.debug("底层存在索引为{}的主密钥，插入数据库",Index);
                        keySlot = new KeySlot(Index, Index, 0);
                        keyDbAccess.save(keySlot);
                    }else {//索引不存在
                        keyDbAccess.close();
                        return -7001;
                    }

                }else {
                    keyDbAccess.close();
                    return -7001;
                }
            }
            int keyIndex ;
            Ddi.ddi_innerkey_open();
            if (keyType == KeyType2.MACKEY){
                keyIndex = Index * 4;
                keySlot.setMacKeyIndex(keyIndex);
                Logger.debug("wKey is tak,idx {}",keyIndex);
            }else if (keyType == KeyType2.PINKEY) {
                keyIndex = Index * 4 + 1;
                keySlot.setPinKeyIndex(keyIndex);
                Logger.debug("wKey is tpk,idx {}",keyIndex);
            }else if (keyType == KeyType2.TDKEY){
                keyIndex = Index * 4 + 2;
                keySlot.setTdKeyIndex(keyIndex);
                Logger.debug("wKey is tdk,idx {}",keyIndex);
            }else {//其余工作密钥规划到第4个片区
                keyIndex = Index * 4 + 3;
                keySlot.setEncKeyIndex(keyIndex);
                Logger.debug("wKey is tek,idx {}",keyIndex);
            }

            int[] object = new int[10];
            int ret = Ddi.ddi_pinpad_opendevice(0,object);//pinType:0
            Logger.debug("ddi_pinpad_opendevice ret:{}",ret);

            if (ret!=0){
                keyDbAccess.close();//       释放数据库连接权
                return -1;
            }
            byte[] tempWrapKey = new byte[512];
            int tempIndex =  0;
            tempWrapKey[tempIndex++] = (byte) 0x01;
            tempWrapKey[tempIndex++] = (byte) 0x00;
            tempWrapKey[tempIndex++] = (byte) 0x01;
            tempWrapKey[tempIndex++] = (byte) keySlot.getRealIndex();

            tempWrapKey[tempIndex++] = 0x02;
            tempWrapKey[tempIndex++] = 0x00;
            tempWrapKey[tempIndex++] = 0x01;
            tempWrapKey[tempIndex++] = 0x00;

            tempWrapKey[tempIndex++] = 0x05;
            tempWrapKey[tempIndex++] = 0x00;
            tempWrapKey[tempIndex++] = 0x01;
            if (cipherMode == CipherModeOwf.CBC){
                tempWrapKey[tempIndex++] = 0x01;//使用CBC模式
            }else {
                tempWrapKey[tempIndex++] = 0x00;//使用ECB模式
            }

            tempWrapKey[tempIndex++] = 0x06;
            tempWrapKey[tempIndex++] = 0x00;
            tempWrapKey[tempIndex++] = 0x01;
            tempWrapKey[tempIndex++] = (byte) keyIndex;

            tempWrapKey[tempIndex++] = 0x07;
            tempWrapKey[tempIndex++] = 0x00;
            tempWrapKey[tempIndex++] = 0x01;
            tempWrapKey[tempIndex++] = (byte) algMode;
            tempWrapKey[tempIndex++] = 0x08;

            byte[] msgKeyLenHex = HexUtil.shortToBytes((short) pIntKeyLen);
            tempWrapKey[tempIndex++] = msgKeyLenHex[0];
            tempWrapKey[tempIndex++] = msgKeyLenHex[1];
            System.arraycopy(pbInKeyData, 0, tempWrapKey, tempIndex, pIntKeyLen);
            tempIndex += pIntKeyLen;

            //CBC模式下，用iv解密
            if (cipherMode == CipherModeOwf.CBC){
                //iv拼上去
                if (iv == null||iv.length<8){
                    iv = new byte[8];
                    Arrays.fill(iv, (byte) 0x00);
                }
                tempWrapKey[tempIndex++] = 0x09;
                tempWrapKey[tempIndex++] = 0x00;
                tempWrapKey[tempIndex++] = (byte) 0x08;
                System.arraycopy(iv, 0, tempWrapKey, tempIndex, 8);
                tempIndex += 8;
            }

            byte[] kcvData = new byte[16];
            Arrays.fill(kcvData, (byte) 0x00);
            tempWrapKey[tempIndex++] = 0x0A;
            tempWrapKey[tempIndex++] = 0x00;
            tempWrapKey[tempIndex++] = (byte) 16;
            System.arraycopy(kcvData, 0, tempWrapKey, tempIndex, 16);
            tempIndex += 16;

            Logger.debug("wk Len:{} data:{}",tempIndex,HexUtil.toHexString(Arrays.copyOf(tempWrapKey, tempIndex)));
            byte[] tmpResult = new byte[256];
            int[] object1 = new int[1];
            ret = Ddi.ddi_pinpad_deal_cmd(object[0], 0x15, 0x02, tempIndex, tempWrapKey, object1, tmpResult);
            Logger.debug("ddi_pinpad_deal_cmd ret:{}",ret);
            Logger.debug("ddi_pinpad_deal_cmd tmpResult:{}",HexUtil.toHexString(tmpResult));


            if (ret==0){
                //写入密钥数据
                keyDbAccess.save(keySlot);
                keyDbAccess.close();
                ret = Ddi.ddi_pinpad_closedevice(0,object);
                Logger.debug("ddi_pinpad_closedevice ret:{}",ret);
                return 0;//succ
            }else {
                keyDbAccess.close();
                return -1;
            }

        }catch (Exception| NoSuchMethodError | UnsatisfiedLinkError e){
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public byte[] decryptBlock(int keyIndex, KeyType2 keyType, byte[] input, int inputLen, KeyScope keyScope,CryptoDirection direction) {
        if (deviceMode == DeviceMode.EXTERNAL) {
            return externalDevice.cryptDesWithWorkKey(keyIndex,keyType,input,inputLen,keyScope,direction);
        }
        if (keyScope == KeyScope.KEY_ALL){
            return cryptDirect(keyIndex, keyType, input, inputLen, direction);
        }
        if (input == null || input.length ==0||keyIndex<0||keyScope ==null||direction ==null){
            return null;
        }
        if (inputLen > input.length){
            return null;
        }
        int finalLen = MathUtil.roundUp(inputLen, 7, 8, 8);
        byte[] src = new byte[finalLen];
        System.arraycopy(input, 0, src, 0, inputLen);
        KeyDbAccess keyDbAccess = new KeyDbAccess();
        KeySlot slot = keyDbAccess.findByIndex(keyIndex);
        keyDbAccess.close();
        if (slot == null){
            return null;
        }
        byte[] result = new byte[finalLen];
        int ret = -1;
        int keyRealIndex;
        if (keyType == KeyType2.MACKEY){
             keyRealIndex = slot.getMacKeyIndex();
        } else if (keyType == KeyType2.TDKEY) {
            keyRealIndex = slot.getTdKeyIndex();
        }else if (keyType == KeyType2.PINKEY){
            keyRealIndex = slot.getPinKeyIndex();
        }else {
            keyRealIndex = slot.getEncKeyIndex();

        }
        Logger.debug("realIdx {}", keyRealIndex);
        //使用工作密钥加解密,按512字节分块处理
        Ddi.ddi_innerkey_open();
        int DATA_BLOCK_MAX_SIZE = 512;
        int blockCount = (finalLen+DATA_BLOCK_MAX_SIZE-1)/DATA_BLOCK_MAX_SIZE;
        TransferBuffer transferBuffer = null;

            for (int i = 0;i < blockCount;i++){
                int blockLen = DATA_BLOCK_MAX_SIZE;
                int from = i*blockLen;
                int to = from + blockLen;
                if (to > finalLen){
                    blockLen = finalLen - from;
                    to = finalLen;
                }
                byte[] dataBlock = Arrays.copyOfRange(src, from,to);
                transferBuffer = new TransferBuffer();
                transferBuffer.keyIndex = keyRealIndex;
                transferBuffer.data = dataBlock;
                transferBuffer.length = blockLen;
                transferBuffer.mode = keyScope == KeyScope.KEY_FIRST ? 0 : 1;
                transferBuffer.useMasterKey = 1;//总是使用主密钥
                if (direction == CryptoDirection.ENCRYPT){//encrypt
                    ret = Ddi.Z(transferBuffer);
                }else {//decrypt
                    ret = Ddi.u(transferBuffer);
                }
                if (ret == 0){//success
                    System.arraycopy(transferBuffer.result,0,result,from,blockLen);
                }else {//fail
                    break;
                }
            }
        Ddi.ddi_innerkey_close();
        if (ret!=0){
            return null;
        }


        return result;
    }

    public final int calculatePinBlock(CipherAlgorithm AlgorithmMode, PinBlockFormat PinMode, int keyIndex, String cardNumber, byte[] pinBlock){
        Logger.debug("calculatePinBlock AlgorithmMode:{} PinMode:{} keyIndex:{}",AlgorithmMode, PinMode,keyIndex);
        Logger.debug("calculatePinBlock cardNumber:{}",cardNumber);

        int algorithmMode = 0;
        int pinMode       = 0;
        byte[] cardNo     = null;
        int[] extAgrLen = new int[1];
        int[] object = new int[10];
        int ret = Ddi.ddi_pinpad_opendevice(0,object);//pinType:0
        Logger.debug("ddi_pinpad_opendevice ret:{}",ret);
        if (ret != 0){
            return -7010;
        }

        switch (AlgorithmMode){
            case DES:
                algorithmMode  =  0;
                break;
            case AES:
                algorithmMode  =  4;
                break;
            case SM4:
                algorithmMode  =  3;
                break;
            default:
                return -2;
        }

        if (PinMode != null){
            switch (PinMode){
                case ISO9564FMT1:
                    pinMode  =  1 << 8;
                    break;
                case ISO9564FMT2:
                    pinMode  =  2 << 8;
                    break;
                case ISO9564FMT3:
                    pinMode  =  3 << 8;
                    break;
                case ISO9564FMT4:
                    pinMode  =  4 << 8;
                    break;
                default:

                    break;
            }
        }

        int mode = 0x80000000|pinMode|algorithmMode;
        cardNo = cardNumber.getBytes();
        extAgrLen[0] = pinBlock.length;
        ret = GeneralDdi.readExtendedData(object[0],mode, 0, keyIndex, cardNo.length, cardNo, extAgrLen,pinBlock);
        Logger.debug("ddi_pinpad_getpinblock ret:{}",ret);
        Ddi.ddi_pinpad_closedevice(0,object);
        return ret;
    }
}
