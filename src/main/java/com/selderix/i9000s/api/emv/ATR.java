/*
 * Parses an answer-to-reset byte sequence held in buffer into TS, T0, the interface bytes
 * TA1..TD4, TCK and the historical bytes. checkATR is the main entry. It copies the raw bytes in,
 * resets every parsed field and calls parseATR. parseATR accepts only TS 0x3B or 0x3F and runs
 * parse7816 once, guarded by mbATRParsed. parse7816 walks the interface bytes by the presence bits
 * in T0 and each TDi, takes card type flags from TA3, and copies the historical bytes into
 * THistory. parseHistoricalBytes then checks those bytes as compact TLV objects through
 * compactTLV, and the two share the cursor currentIndex.
 */
package com.selderix.i9000s.api.emv;

public class ATR {
	/**
	 * Bit flags ORed into mCardType by parseCardType. Each uses a separate bit, so one card can
	 * report several types at once.
	 */
	public static final int   CARD_TYPE_UNKNOWN     =  (0x00000000);
	public static final int   CARD_TYPE_A           =  (0x00000001);
	public static final int   CARD_TYPE_B           =  (0x00000010);
	public static final int   CARD_TYPE_C           =  (0x00000100);
	
    /**
     * Raw ATR bytes, of which only the first nLength count. The no-argument constructor allocates
     * ATR_BUFFER_LENGTH bytes, while ATR(byte[]) uses the caller's array itself.
     */
    public byte [] buffer;
    public int nLength;
    
    public byte TS;
    public byte T0;

    public byte TA1;
    public byte TB1;
    public byte TC1;
    public byte TD1;

    public byte TA2;
    public byte TB2;
    public byte TC2;
    public byte TD2;

    public byte TA3;
    public byte TB3;
    public byte TC3;
    public byte TD3;

    public byte TA4;
    public byte TB4;
    public byte TC4;
    public byte TD4;

    public byte TCK;
    /**
     * Sized from the low nibble of T0, and stays null when that nibble is zero.
     */
    public byte [] THistory;
    
    /**
     * Stays CARD_TYPE_UNKNOWN unless TA3 is present with any of its low three bits set.
     */
    private int         mCardType = CARD_TYPE_UNKNOWN;    
    private boolean     mbATRParsed;
    /**
     * Set to 0 when TD1 is absent and to 1 when TD2 is present; otherwise it keeps its reset
     * value.
     */
    public  byte        protocol = 0;

    /**
     * Cleared only when T0 has no TD1 bit. While it is set, the last buffer byte is taken as TCK
     * and kept out of the historical bytes.
     */
    private boolean     mbHasTCK = true;

    public static int ATR_BUFFER_LENGTH = 64;

    /**
     * Renders b as eight '0'/'1' characters, most significant bit first; for example, 0xA5 gives
     * "10100101". The leading empty string makes each + a string concatenation rather than numeric
     * addition of bytes.
     */
    public static String byteToBit(byte b)
    {

        return
            ""+(byte)((b >> 7) & 0x1) +
            (byte)((b >> 6) & 0x1) +
            (byte)((b >> 5) & 0x1) +
            (byte)((b >> 4) & 0x1) +
            (byte)((b >> 3) & 0x1) +
            (byte)((b >> 2) & 0x1) +
            (byte)((b >> 1) & 0x1) +
            (byte)((b >> 0) & 0x1);
    }

    // abcdExist[0..3] 分别表示 TAi、TBi、TCi、TDi 是否存在
    private void checkABCDExist(boolean[] abcdExist, byte cTD) {
            // Every flag is cleared first, so bits absent from cTD never keep values from an
            // earlier call. Bits 0x10, 0x20, 0x40 and 0x80 then set the TA, TB, TC and TD flags.
            for (int i = 0;i<abcdExist.length;i++) {
                    abcdExist[i] = false;
            }

                if((cTD&0x80)==0x80) {
                        abcdExist[3]=true;
                }
                if((cTD&0x40)==0x40) {
                        abcdExist[2]=true;
                }
                if((cTD&0x20)==0x20) {
                        abcdExist[1]=true;
                }
                if((cTD&0x10)==0x10) {
                        abcdExist[0]=true;
                }
        }

        /**
         * Cursor into THistory shared with parseHistoricalBytes, which resets it before each walk;
         * compactTLV advances it.
         */
        int currentIndex = 0;

        /**
         * Checks one compact TLV object at currentIndex: the high nibble of its first byte is the
         * tag y and the low nibble the length v. linkLen bytes at the end of THistory are
         * reserved, so lastIndex is the last usable index. Each true path advances currentIndex by
         * v+1, at least one, so the callers' loops end. Example: with 10 history bytes and linkLen
         * 3, lastIndex is 6; byte 0x45 at index 2 gives y 4 and v 5, and 2+5 exceeds 6, so the
         * result is false.
         */
        private boolean compactTLV(int linkLen) {
            // 思路：currentIndex是按照3816-4 标准Table 7中的格式
            // 首先，取出Y， 看是否符合Y对应的条件
            // 再看Length 是不是Y对应的长度
            // 最后，currentIndex [Y Length] T[Y字节长度] 看是不是指向下一个TLV的格式正确
            // 都正确则currentIndex更新到下一个TLV，并返回true，否则return false.

                int y = (byte)  ((THistory[currentIndex] & 0xff) >> 4);
                int v = (byte)  (THistory[currentIndex] & 0x0f);
                int lastIndex = THistory.length-1-linkLen;
                // Tags 0x9 through 0xE reach default and fail.
                switch (y) {
                // Skips the header and v data bytes without comparing against lastIndex. If that
                // moves currentIndex past the caller's limit, the caller's loop simply ends.
                case 0x00:
                    //** xxxxxxxx type of historical byte :
                    // 直接在??此不用考虑了，从下一个Y??
                    currentIndex += (v+1);
                    return true;
                // Only lengths 1 to 3 are accepted, each bounded by lastIndex; any other length
                // fails.
                case 0x08:
                    //** 1000xxxx type of historical byte :
                    //是指示位，后面必然是00或者80，00的话表示下一个Y;
                    //若是Y为1000，则表示Y的切换，后面必然是Y的低4位，则又是一个Y 轮回
                    if (v==1) {
                            //10001 00010
                            if (currentIndex+1>lastIndex) {
                                    return false;
                            } else {
                                    currentIndex += (v+1);
                                    return true;
                            }
                    } else if (v==2 && currentIndex+v<=lastIndex) {
                            currentIndex += (v+1);
                            return true;
                    } else if (v==3 && currentIndex+v<=lastIndex) {
                            currentIndex += (v+1);
                            return true;
                    }
                    return false;
                case 0x0f:
                    //** 1111xxxx type of historical byte :
                    //跳过本字节及其后v个字节
                    currentIndex +=(v+1);
                    return true;
                // Same rule as tag 0x8: only lengths 1 to 3, each bounded by lastIndex.
                case 0x07:
                    //** 0111xxxx type of historical byte :
                    if (v==1) {
                            //** Mandatory Country Code
                            if (currentIndex+1<=lastIndex) {
                                    currentIndex += (v+1);
                                    return true;
                            } else {
                                    return false;
                            }
                    } else if (v==2 && currentIndex+v<=lastIndex) {
                            //** Mandatory Device type code (Device Identifier)
                            currentIndex += (v+1);
                            return true;
                    } else if (v==3 && currentIndex+v<=lastIndex) {
                            //** Mandatory Issuer Identifier (IIN) and Issuer specific data
                            currentIndex += (v+1);
                            return true;
                    }
                    return false;
                case 0x02:
                    //** 0010xxxx type of historical byte :
                    if (currentIndex+v<=lastIndex) {
                            currentIndex +=(v+1);//check the finally value
                            return true;
                    }
                    return false;
                case 0x01:
                    //** 0001xxxx type of historical byte :
                    if (currentIndex+v<=lastIndex) {
                            currentIndex +=(v+1);//check the finally value
                            return true;
                    }
                    return false;
                case 0x03:
                    //** 0011xxxx type of historical byte :
                    if (currentIndex+1<=lastIndex) {
                            currentIndex+=(v+1);
                            return true;
                    }
                    return false;
                case 0x04:
                    //** 0100xxxx type of historical byte :
                    if (currentIndex+v<=lastIndex) {
                            currentIndex +=(v+1);//point to Tk+1
                            return true;
                    }
                    return false;
                case 0x05:
                    //** 0101xxxx type of historical byte :
                    if (currentIndex+v<=lastIndex) {
                            currentIndex +=(v+1);//point to Tk+1
                            return true;
                    }
                    return false;
                case 0x06://** 0110xxxx type of historical byte :
                    if (currentIndex+v<=lastIndex) {
                            currentIndex +=(v+1);//point to Tk+1
                            return true;
                    }
                    return false;
                default:
                    break;
                }
                return false;
        }

    /**
     * TA3 bits 0, 1 and 2 add CARD_TYPE_A, B and C. The flags are only ORed in, so mCardType must
     * be reset before a new parse, as checkATR does.
     */
    private void parseCardType() {
            byte TA3Bits = TA3;
            if ((TA3Bits&0x01)==0x01) {
                    mCardType|=CARD_TYPE_A;
            }
            if ((TA3Bits&0x02)==0x02) {
                    mCardType|=CARD_TYPE_B;
            }
            if ((TA3Bits&0x04)==0x04) {
                    mCardType|=CARD_TYPE_C;
            }
    }

    /**
     * Reads interface bytes in the order TAi, TBi, TCi, TDi for up to four groups, and pos moves
     * one byte for each byte present. Each group's presence flags come from the previous TD byte
     * (T0 for group 1), and each flag is cleared once its byte is read. buffer must hold every
     * byte these flags announce.
     */
    private void parse7816() {
            T0 = buffer[1];
            int lowt0 = T0&0x0f;
            // With a zero low nibble, THistory keeps the null set by checkATR, so no historical
            // bytes are copied or checked.
            if (lowt0 != 0) {
                    THistory = new byte[lowt0];
            }
                int pos = 2;
                boolean hasTAi, hasTBi, hasTCi, hasTDi;
                boolean[] abcdExist = new boolean[4];
                checkABCDExist(abcdExist, T0);

                hasTAi = abcdExist[0];
                if (hasTAi) {
                        TA1 = buffer[pos];
                        pos++;
                        abcdExist[0] = false;
                }
                hasTBi = abcdExist[1];
                if (hasTBi) {
                        TB1 = buffer[pos];
                        pos++;
                        abcdExist[1] = false;
                }
                hasTCi = abcdExist[2];
                if (hasTCi) {
                        TC1 = buffer[pos];
                        pos++;
                        abcdExist[2] = false;
                }
                hasTDi = abcdExist[3];
                if (hasTDi) {
                        TD1 = buffer[pos];
                        pos++;
                        abcdExist[3] = false;
                        checkABCDExist(abcdExist, TD1);
                } else {
        protocol = 0;

                        // Without TD1 there are no further groups and no TCK byte.
                        mbHasTCK = false;
                }
                // When TD1 is absent it still holds 0 from the reset, so this call clears every
                // flag and groups 2 to 4 read nothing.
                checkABCDExist(abcdExist, TD1);
        // TD2
        hasTAi = abcdExist[0];
        if (hasTAi) {
            TA2 = buffer[pos];
            pos++;
            abcdExist[0] = false;
        }
        hasTBi = abcdExist[1];
        if (hasTBi) {
            TB2 = buffer[pos];
            pos++;
            abcdExist[1] = false;
        }
        hasTCi = abcdExist[2];
        if (hasTCi) {
            TC2 = buffer[pos];
            pos++;
            abcdExist[2] = false;
        }

                hasTDi = abcdExist[3];
                if (hasTDi) {
                        TD2 = buffer[pos];
                        pos++;
                        abcdExist[3] = false;
            protocol = 1;
                checkABCDExist(abcdExist, TD2);
                }
                // Likewise, an absent TD2 is still 0 here, which clears every flag before group 3.
                checkABCDExist(abcdExist, TD2);

        // TD3
                hasTAi = abcdExist[0];
                if (hasTAi) {
                        TA3 = buffer[pos];
                        // parseCardType reads the TA3 field, so TA3 must be stored before this
                        // call.
                        parseCardType();
                        pos++;
                        abcdExist[0] = false;
                }
                hasTBi = abcdExist[1];
                if (hasTBi) {
                        TB3 = buffer[pos];
                        pos++;
                        abcdExist[1] = false;
                }
                hasTCi = abcdExist[2];
                if (hasTCi) {
                        TC3 = buffer[pos];
                        pos++;
                        abcdExist[2] = false;
                }

                hasTDi = abcdExist[3];
                if (hasTDi) {
                        TD3 = buffer[pos];
                        pos++;
                        abcdExist[3] = false;
                        checkABCDExist(abcdExist, TD3);
                }
        // TD4
                hasTAi = abcdExist[0];
                if (hasTAi) {
                        TA4 = buffer[pos];
                        pos++;
                        abcdExist[0] = false;
                }
                hasTBi = abcdExist[1];
                if (hasTBi) {
                        TB4 = buffer[pos];
                        pos++;
                        abcdExist[1] = false;
                }
                hasTCi = abcdExist[2];
                if (hasTCi) {
                        TC4 = buffer[pos];
                        pos++;
                        abcdExist[2] = false;
                }
                hasTDi = abcdExist[3];
                if (hasTDi) {
                        TD4 = buffer[pos];
                        pos++;
                        abcdExist[3] = false;
                }
        // check TCK
                int lastpos = nLength-1;
                if (mbHasTCK) {
                        TCK = buffer[lastpos--];//last point to Historical Bytes
                }
                // Historical Bytes
                if (THistory != null) {
                        if (THistory.length != 0) {
                            // Copies bytes from pos through lastpos, capped at THistory.length. If
                            // fewer bytes remain, the tail of THistory keeps zeros.
                            for ( int m = pos; m <= lastpos; m++ ) {
                                if ( (m-pos)<THistory.length ) {
                                THistory[m-pos] = buffer[m];
                                }
                            }
                        }
                }
    }

    /**
     * Parses a 4- or 8-character binary string. An 8-character string with a leading '1' is read
     * as two's complement, so "11111111" gives 255-256 = -1, while "1010" gives 10. null or any
     * other length gives 0, and characters other than 0 and 1 make Integer.parseInt throw
     * NumberFormatException.
     */
    public static byte decodeBinaryString(String byteValue) {
            if (byteValue == null)
                    return 0;
            int re, len;
            len = byteValue.length();
            if (len != 4 && len != 8)
            {
                    return 0;
            }
            if (len == 8) {// 8 bit
                    if (byteValue.charAt(0) == '0')
                    {// 正数
                            re = Integer.parseInt(byteValue, 2);
                    } else {// 负数
                            re = Integer.parseInt(byteValue, 2) - 256;
                    }
            } else {// 4 bit
                    re = Integer.parseInt(byteValue, 2);
            }
            return (byte) re;
    }

    /**
     * Splits b into eight 0/1 bytes with array[0] holding the most significant bit; for example,
     * 0x05 gives 0,0,0,0,0,1,0,1. The signed shift copies the sign bit in, but each of the eight
     * passes keeps only the low bit.
     */
    public static byte[] getBooleanArray(byte b)
    {
         byte[] array=new byte[8];
         for(int i=7;i>=0;i--)
         {
            array[i]=(byte)(b&1);
            b=(byte) (b >> 1);
         }
         return array;
    }



    /**
     * Parses at most once until mbATRParsed is reset. An unrecognised TS leaves the flag false, so
     * later calls retry and callers see an unparsed ATR.
     */
    public void parseATR()
{
        if (!mbATRParsed ) {
            TS = buffer[0];
            if ((TS == (byte)0x3B)||(TS == (byte)0x3f)) {
                parse7816();
                mbATRParsed = true;
            }
        }
    }

        /**
         * Returns -1 when TB1's high nibble is non-zero or a TLV object fails. Returns 1 when
         * there are no historical bytes, or when the category byte is 0x10 with fewer than two
         * bytes. Otherwise it returns 0. parse7816 must run first, because this reads TB1 and
         * THistory.
         */
        public int parseHistoricalBytes() {
                int category = (TB1&0xf0)>>4;
                if (category != 0) {
                        return -1;
                }
            currentIndex = 0;
            if (THistory!=null) {
                    int histroicLen = THistory.length;
                    // The first historical byte is the category indicator. Masking and casting
                    // back leaves the byte signed, which is why 0x80 is matched through a (byte)
                    // case label.
                    byte categoryIndicator = (byte) (THistory[0]&0xff);
                    switch (categoryIndicator) {
                    case 0x00:
                        //** Status indicator present and status information may be present
                        if ((histroicLen-1)<3) {//必须含有A00000地址?
                                return -1;
                        }
                        if(THistory[histroicLen-2]==(byte)0x90 && THistory[histroicLen-1]==(byte)0x00){
                            currentIndex = 1;
                            while(currentIndex<(histroicLen-3)){
                                if (!compactTLV(3)) {
                                        return -1;
                                }
                            }
                        } else {
                            currentIndex = 1;
                            while(currentIndex<(histroicLen-3)){
                                 if (!compactTLV(3)) {
                                         return -1;
                                 }
                            }
                        }
                        return 0;
                    case (byte) 0x80:
                        //** Compact TLV data only
                        currentIndex = 1;
                        while(currentIndex<histroicLen){
                            if (!compactTLV(0)) {
                                         return -1;
                            }
                        }
                        return 0;
                    case 0x10:
                        //** 10xxxxxx type of historical byte :
                        if(histroicLen<2) {
                            return 1;
                        } else {
                            return 0;
                        }
                    default:
                        return 0;
                    }
            } else {
                   return 1;
            }
        }

        /**
         * Copies uiDataLen bytes into buffer, which must be at least that long (64 bytes from the
         * default constructor), or System.arraycopy throws. Every parsed field is reset because
         * parseATR skips work while mbATRParsed is set, and parse7816 writes only the fields whose
         * bytes are present. Returns -1 for an unrecognised TS, the parseHistoricalBytes result
         * when historical bytes exist, and 0 otherwise.
         */
        public int checkATR(byte [] pucData, int uiDataLen) {
            System.arraycopy(pucData, 0, this.buffer, 0, uiDataLen);
            nLength = uiDataLen;
            mbATRParsed = false;
            THistory = null;
            mbHasTCK = true;
            mCardType = CARD_TYPE_UNKNOWN;
            TA1 = TB1 = TC1 = TD1 = TA2 = TB2 = TC2 = TD2 = TA3 = TB3 = TC3 = TD3 = TA4 = TB4 = TC4 = TD4 = TCK = protocol = 0;
            parseATR();
            if (!mbATRParsed) {
                    return -1;
            }
                if (THistory!= null) {
                        return parseHistoricalBytes() ;
                }
            return 0;
        }

        public ATR() {
            buffer = new byte[ATR_BUFFER_LENGTH];
            nLength = 0;
        }
        public ATR(byte[] atr) {
            // Keeps a reference to atr without copying it, so later writes to that array,
            // including a checkATR copy, change the caller's array.
            this.nLength = atr.length;
            this.buffer = atr;
            parseATR();
        }


        public void destroy() {
            // After this, checkATR, and toString with a non-zero nLength, throw
            // NullPointerException until buffer is replaced.
            buffer = null;
        }

        
        /**
         * Parses on demand, and returns CARD_TYPE_UNKNOWN when TS is not recognised or TA3 is
         * absent.
         */
        public int getCardType() {
           if (!this.mbATRParsed)
              this.parseATR();
           return this.mCardType;
        }

        @Override
        public String toString()
        {
                // The first nLength raw bytes are always dumped. Parsed fields are appended only
                // after a successful parse, and TCK only when one was expected.
                StringBuffer sb = new StringBuffer("0x");
                for(int i =0; i < nLength; i++) {
                        sb.append(String.format("%02X ", buffer[i]));
                }
            if (!mbATRParsed)
                return sb.toString();

            sb.append("\n"+"parsed ATR:");                        
                
            sb.append("TS=" + String.format("0x%02X ", TS));
            sb.append(" T0=" + String.format("0x%02X ", T0));
            sb.append(" cardType="+mCardType);
                        if (THistory!=null) {
                                sb.append(" History:0x");
                                for (int i = 0; i < THistory.length; i++) {
                                        sb.append(String.format("%02X ", THistory[i]));
                                }
                        }
                        if (mbHasTCK) {
                                sb.append(" TCK=" + String.format("0x%02X ", TCK));
                        }
                        
                       
                        
                
                return sb.toString();
        }

}
