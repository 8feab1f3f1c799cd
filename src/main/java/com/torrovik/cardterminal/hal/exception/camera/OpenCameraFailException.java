package com.torrovik.cardterminal.hal.exception.camera;

public class OpenCameraFailException extends Exception {

    public OpenCameraFailException(final String message) {
        super(message);
    }
}
