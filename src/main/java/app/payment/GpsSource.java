/*
 * Holds one location result and fills it from the extras of an Intent. parseIntent reads each
 * extra by a fixed, case-sensitive key. It stores text values as they are and turns the error,
 * country and city codes into ints, using 9999 when a code is absent. The getters hand the values
 * back and toString prints them all. All fields are public and mutable, so callers may also read
 * or set them directly.
 */
package app.payment;

import android.content.Intent;

/**
 * Receive GPS data registration object
 */

public class GpsSource {
    /**
     * GPS location latitude
     */
    public String latitude;
    /**
     * GPS positioning longitude
     */
    public String lontitude;
    /**
     * GPS positioning time
     */
    public String time;
    /**
     * GPS positioning accuracy
     */
    public String radius;
    /**
     * Parsed from the errorCode extra by parseIntent; 9999 when that extra is missing.
     */
    public int errorCodes;
    /**
     * GPS positioning location type
     */
    public String locationType;
    public String msg;

    /**
     * countryCode and cityCode get 9999 from parseIntent when their extras are missing, while a
     * freshly built object holds 0.
     */
    public int countryCode;
    public String country;
    public String province;
    public int cityCode;
    public String city;
    public String district;
    public String street;
    public String addr;
    public String addrDescribe;
    public String poi;
    public String describe;

    public GpsSource() {
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setErrorCodes(int errCode) {
        this.errorCodes = errCode;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public void setLontitude(String lontitude) {
        this.lontitude = lontitude;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setTime(String time) {
        this.time = time;
    }


    public String getAddr() {
        return addr;
    }

    public String getAddrDescribe() {
        return addrDescribe;
    }


    public String getCity() {
        return city;
    }

    public int getCityCode() {
        return cityCode;
    }

    public String getCountry() {
        return country;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public String getDescribe() {
        return describe;
    }

    public String getDistrict() {
        return district;
    }

    public int getErrorCodes() {
        return errorCodes;
    }

    public String getLatitude() {
        return latitude;
    }


    public String getLocationType() {
        return locationType;
    }


    public String getLontitude() {
        return lontitude;
    }


    public String getMsg() {
        return msg;
    }


    public String getPoi() {
        return poi;
    }


    public String getProvince() {
        return province;
    }


    public String getRadius() {
        return radius;
    }


    public String getStreet() {
        return street;
    }


    public String getTime() {
        return time;
    }


    /**
     * Parse received Intent
     */
    public void parseIntent(Intent data) {
        // Every field is overwritten, so reusing an object for a second Intent leaves null in any
        // text field whose extra is absent. data must be non-null.
        String addr = data.getStringExtra("addr");
        setLocationType(data.getStringExtra("locationType"));
        String country = data.getStringExtra("Country");
        setLatitude(data.getStringExtra("latitude"));
        setLontitude(data.getStringExtra("lontitude"));
        setTime(data.getStringExtra("time"));
        setRadius(data.getStringExtra("radius"));
        setMsg(data.getStringExtra("msg"));
        // getStringExtra returns null both when the key is absent and when the value was stored as
        // another type, such as an int, so both cases give 9999.
        String errorCode = data.getStringExtra("errorCode");
        if (errorCode == null) {
            errorCode = "9999";
        }
        // Integer.parseInt throws NumberFormatException for a non-numeric or out-of-range string
        // such as "12a". The exception propagates out of parseIntent, and fields set before this
        // point stay changed.
        setErrorCodes(Integer.parseInt(errorCode));

        String countryCode = data.getStringExtra("countryCode");
        if (countryCode == null) {
            countryCode = "9999";
        }
        setCountryCode(Integer.parseInt(countryCode));
        setCountry(country);
        // The key is lowercase citycode, unlike countryCode.
        String cityCode = data.getStringExtra("citycode");
        if (cityCode == null) {
            cityCode = "9999";
        }
        setCityCode(Integer.parseInt(cityCode));
        setCity(data.getStringExtra("city"));
        // Keys are case-sensitive: District, Street, Province and Poi each start with a capital
        // letter.
        setDistrict(data.getStringExtra("District"));
        setStreet(data.getStringExtra("Street"));
        setAddr(addr);
        setProvince(data.getStringExtra("Province"));
        // Describe with a capital D fills addrDescribe, while lowercase describe fills describe,
        // so a sender must not swap the two.
        setAddrDescribe(data.getStringExtra("Describe"));
        setPoi(data.getStringExtra("Poi"));
        setDescribe(data.getStringExtra("describe"));
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    @Override
    public String toString() {
        // Null text fields print as the word null, and unset int codes print as 0.
        return "GpsSource [latitude=" + latitude + ", lontitude="
                + lontitude + ",locationType=" + locationType + ", time=" + time
                + ", radius=" + radius + ", errorCodes=" + errorCodes
                + ", CountryCode=" + countryCode + ", Country=" + country
                + ", province=" + province + ", CityCode=" + cityCode
                + ", city=" + city + ", District=" + district + ", Street="
                + street + ", addr=" + addr + ", addrDescribe=" + addrDescribe
                + ", Poi=" + poi + ", describe=" + describe + ", msg=" + msg
                + "]";
    }

    public void setAddrDescribe(String addrDescribe) {
        this.addrDescribe = addrDescribe;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    /**
     * The argument is ignored, so the result matches the no-argument constructor, with null text
     * fields and zero codes.
     */
    public GpsSource(int i) {
    }

}
