package com.torrovik.cardterminal.hal.exception.camera;

public class CameraNotFoundException extends Exception {

    public CameraNotFoundException(final String message) {
        super(message);
    }
}
