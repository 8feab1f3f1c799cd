// Stand-in for the zfzf mPOS SDK bean com.zfzf.depend.entity.InputInfoEntity (not available here): what the host asks the reader's keypad for (0 amount, 1 PIN).
package com.zfzf.depend.entity;

public class InputInfoEntity {
    private int inputType;
    private int timeout;
    private String pan;

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }
}
