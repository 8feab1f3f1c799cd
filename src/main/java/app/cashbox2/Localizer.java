/*
 * A singleton wrapper that passes a resource key to the shared Translator and returns its lookup
 * result unchanged.
 */
package app.cashbox2;

import com.sdk.common.Translator;

public class Localizer {
    public static Localizer instance = new Localizer();

    public static Localizer getInstance() {
        return instance;
    }

    public String translate(String resource) {
        return Translator.getInstance().get(resource);
    }
}
