/*
 * Reads single configuration values from XML files in the Android assets and maps
 * communication-type names to small integer codes. readIntConfig and readStringConfig open the
 * asset and delegate to parseIntTag or parseStringTag. Those walk the whole document and keep the
 * text right after the last element named tag. Failures surface as DatabaseException with code 0
 * when the file cannot be opened and code 1 for anything later.
 */
package app.trace;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

import errors.DatabaseException;
import logging.Logger;

public class XmlConfigReader {

    public XmlConfigReader() {
    }

    public XmlConfigReader(int i) {
    }

    /**
     * @param tagInt : XML tag
     * @return int :
     * 0:comm type is socket
     * 1:comm type is http
     * 2:comm type is bluetooth
     * 3:comm type is dial
     * 4:comm type is sound
     * 5:comm type is webservice
     * Exception :
     * comm type is unknown
     */
    public int parseCommType(String tagInt) throws Exception {
        // The input is trimmed but matched case-sensitively, so " http " gives 1 while "HTTP"
        // throws; a null input throws a NullPointerException.
        if (tagInt.trim().equals("socket")) {
            return 0;
        } else if (tagInt.trim().equals("http")) {
            return 1;
        } else if (tagInt.trim().equals("bluetooth")) {
            return 2;
        } else if (tagInt.trim().equals("dial")) {
            return 3;
        } else if (tagInt.trim().equals("sound")) {
            return 4;
        } else if (tagInt.trim().equals("webservice")) {
            return 5;
        } else {
            // Any name other than the six listed is rejected with code 1.
            throw new DatabaseException(1,
                    "The communication type is Unknown ");
        }
    }

    public int readIntConfig(Context context, String file, String tag)
            throws DatabaseException {
        InputStream inputStream;
        int value;
        try {
            inputStream = context.getAssets().open(file);
        } catch (IOException e) {
            // Code 0 marks an asset that could not be opened, distinguishing it from parse
            // problems.
            throw new DatabaseException(0,
                    "The XML configuration file does not exist");
        }

        try {
            value = parseIntTag(inputStream, tag);
            inputStream.close();
            // -12345 is parseIntTag's value for an absent element. A file that really contains
            // -12345 is reported as missing too.
            if (value == -12345) {
                throw new DatabaseException(1,
                        "The XML configuration parameters does not exist.");
            }
        } catch (Exception e) {
            // Every parse or lookup failure, including the one just thrown, is rewrapped as code 1
            // with its original message.
            throw new DatabaseException(1, e.getMessage());
        } finally {
            // Closing again in finally also covers paths where parsing threw before the first
            // close.
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        return value;
    }

    public String readStringConfig(Context context, String file, String tag)
            throws DatabaseException {
        String value;
        InputStream inputStream;
        try {
            inputStream = context.getAssets().open(file);
        } catch (Exception e) {
            // Any failure opening the asset maps to code 0, not just IOException.
            throw new DatabaseException(0,
                    "The XML configuration file does not exist.");
        }
        try {
            value = parseStringTag(inputStream, tag);
            inputStream.close();
            if (value == null) {
                throw new DatabaseException(1,
                        "The XML configuration parameters do not exist.");
            }
        } catch (Exception e) {
            // Unlike readIntConfig, the original message is dropped, so a missing element and
            // malformed XML look the same here.
            throw new DatabaseException(1,
                    "There are errors in the XML configuration parameters.");
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        return value;
    }

    public int parseIntTag(InputStream xml, String tag) throws Exception {
        // Sentinel returned when no element named tag is found.
        int tagInt = -12345;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(xml, "UTF-8");
        String temp = null;
        int event = parser.getEventType();
        String tagName;
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    tagName = parser.getName();
                    Logger.debug(XmlConfigReader.class,
                            "XmlPullParser.START_TAG = " + tagName);
                    // The parser is moved one event forward and the text of that event is taken.
                    // When several elements match, later ones overwrite temp, so the last wins.
                    if (parser.getName().equals(tag)) {
                        parser.next();
                        temp = parser.getText();
                        TaggedLog.logWithTag("tagInt = ", temp,
                                XmlConfigReader.class);
                    }
                    break;
            }
            event = parser.next();// read next
        }
        if (temp != null) {
            // Text is parsed as is, so surrounding whitespace or non-digits throw
            // NumberFormatException; e.g. <port>8080</port> with tag port gives 8080.
            tagInt = Integer.parseInt(temp);
        }
        return tagInt;
    }

    public String parseStringTag(InputStream xml, String tag) throws Exception {

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(xml, "UTF-8");
        String value = null;
        int event = parser.getEventType();

        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:

                    // Same lookup as parseIntTag: the last matching element wins, and null is
                    // returned when none matches.
                    if (parser.getName().equals(tag)) {
                        parser.next();
                        value = parser.getText();
                    }
                    break;
            }
            event = parser.next();// read next
        }
        return value;
    }
}
