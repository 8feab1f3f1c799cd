/*
 * Models a currency as a code, a title and an exponent, and builds an array of them from parsed
 * BER-TLV data: each constructed top-level node becomes one Currency whose fields are filled from
 * the child tags it carries.
 */
package com.sdk.common.entities;

import com.payneteasy.tlv.BerTlvs;
import com.payneteasy.tlv.BerTlv;
import util.Hex;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class Currency {
    private static final String DELIMITER = ";";
    private String code;
    private String title;
    private int exponent;

    public Currency(final String code, final String title, final int exponent) {
        this.code = code;
        this.title = title;
        this.exponent = exponent;
    }

    @Override
    public String toString() {
        return "Currency(code=" + this.getCode() + ", title=" + this.getTitle() + ", exponent=" + this.getExponent() + ")";
    }

    public String getCode() {
        return this.code;
    }

    public int getExponent() {
        return this.exponent;
    }

    public String getTitle() {
        return this.title;
    }


    /**
     * Starts with an empty code and title and an exponent of 0, which are the values a Currency
     * from fromTlvs keeps for any tag its node lacks.
     */
    public Currency() {
        code = "";
        title = "";
    }

    /**
     * Null input gives an empty array; primitive top-level nodes are skipped, unknown child tags
     * are ignored, and a repeated tag overwrites the earlier value.
     */
    public static Currency[] fromTlvs(BerTlvs tlvs) {
        if (tlvs == null) {
            return new Currency[0];
        }

        List<Currency> currencies = new ArrayList<>();

        for (int n = 0; n < tlvs.getList().size(); n++) {
            BerTlv node = tlvs.getList().get(n);
            if (node.isConstructed()) {
                Currency currency = new Currency();
                for (int m = 0; m < node.getValues().size(); m++) {
                    BerTlv item = node.getValues().get(m);
                    String tag = Hex.toHex(item.getTag().bytes);
                    switch (tag) {
                        case "5F2A":
                            currency.setCode(item.getHexValue());
                            break;
                        case "DF05":
                            currency.setTitle(item.getTextValue(Charset.forName("CP866")));
                            break;
                        case "5F36":
                            // The hex text is read as a decimal number, so a value byte 02 gives
                            // 2; hex digits A to F make parseInt throw NumberFormatException,
                            // which propagates out of the method.
                            currency.setExponent(Integer.parseInt(item.getHexValue()));
                            break;
                    }
                }

                currencies.add(currency);
            }
        }

        return currencies.toArray(new Currency[0]);
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public void setExponent(final int exponent) {
        this.exponent = exponent;
    }

}
