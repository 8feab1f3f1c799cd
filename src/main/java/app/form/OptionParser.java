/*
 * Contract taking an XML resource parser with an Option, plus a string id setter.
 */
package app.form;

import android.content.res.XmlResourceParser;

import com.sdk.common.entities.Option;

public interface OptionParser {
    void parse(XmlResourceParser xmlResourceParser, Option option);

    void setId(String id);
}
