/*
 * Assembles a PinEntryParams key description through a fluent Builder and wraps it for
 * CryptoService.loadKey. The Builder starts with a fixed data array, length 0, auto-increment on,
 * and mode, use count and role all at 0; each setter then overwrites one field and returns the
 * builder for chaining. build wraps the Builder's own PinEntryParams object, not a copy. As a
 * result, setters called after build still change the KeyParams2 already built, and several builds
 * from one Builder share that object.
 */
package crypto4;

import app.util.HexUtil;

import com.pos.sdk.pinpad.PinEntryParams;

public class KeyParams2 {
    
    /**
     * Exposed both directly and through the accessors; CryptoService reads the key index from it
     * and sends it whole.
     */
    public PinEntryParams keyData;
    
    /**
     * Sets the key value with type VALUE_2, which through setKeyValue also turns the flag ON.
     */
    public static Builder builderFor(String kcv) {
        return new Builder()
                .setKeyValue(kcv, KeyType2.VALUE_2);
    }
    
    public PinEntryParams getKeyData() {
        return keyData;
    }
    
    public void setKeyData(PinEntryParams keyData) {
        this.keyData = keyData;
    }
    
    public KeyParams2(PinEntryParams keyData) {
        this.keyData = keyData;
    }
    
    
    public static class Builder {
        public PinEntryParams keyData = new PinEntryParams();
        
        public Builder() {
            // Default data bytes, replaced as a whole by setData.
            keyData.setData(new byte[]{0, 4, 5, 6, 7, 8, 9, 10, 11, 12});
            keyData.setLength(CryptoConstants.BinaryOption.DISABLED);
            keyData.setAutoIncrement(true);
            // These defaults use ordinals; MODE_ZERO, ONECE and WORK_KEY come first in their
            // enums, so each stores 0.
            keyData.setMode((byte) KeyMode.MODE_ZERO.ordinal());
            keyData.setUseCount((byte) UseCount.ONECE.ordinal());
            keyData.setRole((byte) KeyRole.WORK_KEY.ordinal());
        }
        
        public Builder setDirty(boolean isDark) {
            keyData.setDirty(isDark);
            return this;
        }
        
        public Builder setFlagEnabled(boolean enabled) {
            keyData.setFlag(enabled ?
                    CryptoConstants.ToggleFlag.ON :
                    CryptoConstants.ToggleFlag.OFF);
            return this;
        }
        
        public Builder setRole(KeyRole role) {
            // The role is compared with ==, so a null role takes the else branch and stores 0
            // instead of throwing; only PROCESS_KEY stores 1.
            if (role == KeyRole.PROCESS_KEY) {
                keyData.setRole((byte) 1);
            } else {
                keyData.setRole((byte) 0);
            }
            return this;
        }
        
        public Builder setAutoIncrement(boolean isAutoInc) {
            keyData.setAutoIncrement(isAutoInc);
            return this;
        }
        
        public Builder setEnabled(boolean enabled) {
            keyData.setEnabled(enabled);
            return this;
        }
        
        public Builder setReset(boolean isReset) {
            keyData.setReset(isReset);
            return this;
        }
        
        public Builder setMode(KeyMode mode) {
            // Each listed constant stores its ordinal, for example MODE_THREE gives 3; a null mode
            // makes the switch throw NullPointerException.
            switch (mode) {
                case MODE_ZERO:
                    keyData.setMode((byte) 0);
                    break;
                case MODE_ONE:
                    keyData.setMode((byte) 1);
                    break;
                case MODE_TWO:
                    keyData.setMode((byte) 2);
                    break;
                case MODE_THREE:
                    keyData.setMode((byte) 3);
                    break;
                case MODE_FOUR:
                    keyData.setMode((byte) 4);
                    break;
                default:
                    keyData.setMode((byte) 1);
            }
            return this;
        }
        
        public Builder setUseCount(UseCount count) {
            // ONECE stores 0 and TWICE stores 1; a null count makes the switch throw
            // NullPointerException.
            switch (count) {
                case ONECE:
                    keyData.setUseCount((byte) 0);
                    break;
                case TWICE:
                    keyData.setUseCount((byte) 1);
                    break;
                default:
                    keyData.setUseCount((byte) 0);
            }
            return this;
        }
        
        public Builder setVersion(int version) {
            keyData.setVersion(version);
            return this;
        }
        
        public Builder setCounter(int count) {
            keyData.setCounter(count);
            return this;
        }
        
        public Builder setKeyIndex(int index) {
            keyData.setKeyIndex(index);
            return this;
        }
        
        /**
         * Forwards to setKeyValue with type VALUE_2, so the given string becomes the key value and
         * the flag is set ON.
         */
        public Builder withName(String name) {
            return setKeyValue(name, KeyType2.VALUE_2);
        }
        
        public Builder setLength(int len) {
            // Narrowed to a byte, so values above 127 wrap; 300 is stored as 44.
            keyData.setLength((byte) len);
            return this;
        }
        
        public Builder setData(byte[] bytes) {
            keyData.setData(bytes);
            return this;
        }
        
        /**
         * The flag is forced ON after the value and type are stored, so an earlier
         * setFlagEnabled(false) is overwritten; to keep the flag off, call setFlagEnabled(false)
         * afterwards.
         */
        public Builder setKeyValue(String keyValue, int keyType) {
            keyData.setKeyValue(keyValue);
            keyData.setKeyType(keyType);
            setFlagEnabled(true);
            return this;
        }
        
        public Builder setIv(byte[] vec) {
            // The IV is stored as a hex string produced by HexUtil; null clears it instead of
            // being converted.
            if (vec == null) {
                keyData.setIv(null);
            } else {
                String hex = HexUtil.bytesToHexString(vec);
                keyData.setIv(hex);
            }
            return this;
        }
        
        public Builder setCheck(boolean flag) {
            keyData.setCheck(flag);
            return this;
        }
        
        public KeyParams2 build() {
            return new KeyParams2(keyData);
        }
    }
    
    public enum KeyMode {
        MODE_ZERO,
        MODE_ONE,
        MODE_TWO,
        MODE_THREE,
        MODE_FOUR
    }
    
    public enum KeyRole {
        WORK_KEY,
        PROCESS_KEY
    }
    
    public enum UseCount {
        ONECE,
        TWICE
    }
}
