package com.torrovik.asap.protocol;

/**
 * One FLD element of a message body: its numeric code and its text data.
 */
public interface IField {

    int getCode();

    String getData();
}
