package com.sdk.common.utils;

import com.sdk.common.entities.Option;

import java.util.ArrayList;

/**
 * Options of the terminal's message forms (e.g. form 104, the wait screen).
 */
public class ErrorForm {

    /** The message option shown on the wait screen. */
    public static ArrayList<Option> createWaitScreenMessageOption(String message) {
        return ResultScreen.buildOptions(message);
    }
}
