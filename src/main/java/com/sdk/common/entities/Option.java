/*
 * Describes one input control, with its id, type, edit mask, secure flag and a list of Params,
 * read from JSON through Gson and passed between Android components as a Parcelable. Parcelling
 * carries only the four string fields, so params and value are lost on that path, while copy gives
 * a deep copy of the params list. equals and hashCode use the Gson fields and ignore value.
 */
package com.sdk.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
public class Option implements Parcelable {

    /**
     * Android rebuilds Options from a parcel through this creator, which delegates to the Parcel
     * constructor.
     */
    public static final Creator<Option> CREATOR = new Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel in) {
            return new Option(in);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };
    /**
     * Not marked for Gson and not written to a parcel, so it lives only in this object; equals and
     * hashCode ignore it, while toString shows it.
     */
    private String value;
    @Expose
    @SerializedName("CONTROL_ID")
    private String controlId;
    @Expose
    @SerializedName("CONTROL_TYPE")
    private String controlType;
    @Expose
    @SerializedName("EDIT_MASK")
    private String editMask;
    @Expose
    @SerializedName("SECURE")
    private String secure;
    @Expose
    @SerializedName("PARAMS")
    private List<Params> params;

    /**
     * Same as the copy constructor, so value is not carried over.
     */
    public Option copy() {
        return new Option(this);
    }

    /**
     * Copies the list into a fresh array of equal length; null params give null rather than an
     * empty array.
     */
    public Params[] getParamsMatrix() {
        if (params != null) {
            Params[] matrix = new Params[params.size()];
            params.toArray(matrix);
            return matrix;
        } else {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison means a subclass instance is never equal to an Option, which
        // keeps equals symmetric.
        if (o != null && getClass() == o.getClass()) {
            Option option = (Option) o;
            return Objects.equals(controlId, option.controlId) && Objects.equals(controlType, option.controlType)
                    && Objects.equals(editMask, option.editMask) && Objects.equals(params, option.params)
                    && Objects.equals(secure, option.secure);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(controlId, controlType, editMask, params, secure);
    }

    @Override
    public String toString() {
        return "Option(controlId=" + getControlId() + ", controlType=" + getControlType() + ", editMask="
                + getEditMask() + ", params=" + getParams() + ", secure=" + getSecure() + ", value=" + getValue() + ")";
    }

    /**
     * The write order must match the read order in Option(Parcel); params and value are not
     * written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(controlId);
        parcel.writeString(controlType);
        parcel.writeString(editMask);
        parcel.writeString(secure);
    }

    @ToString
    @Getter
    @Setter
    public static class Params implements Parcelable {

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel in) {
                return new Params(in);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
        @Expose
        @SerializedName("PARAM_ID")
        private String paramId;
        @Expose
        @SerializedName("VALUE")
        private String value;
        @Expose
        @SerializedName("IMAGE")
        private String image;

        /**
         * Field-for-field copy; a null source throws NullPointerException.
         */
        public Params(Params other) {
            paramId = other.paramId;
            value = other.value;
            image = other.image;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o != null && getClass() == o.getClass()) {
                Params other = (Params) o;
                return Objects.equals(paramId, other.paramId) && Objects.equals(value, other.value)
                        && Objects.equals(image, other.image);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(paramId, value, image);
        }

        /**
         * Writes paramId, value and image; the Params(Parcel) constructor reads them back in this
         * same order.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(paramId);
            parcel.writeString(value);
            parcel.writeString(image);
        }

        public Params(Parcel in) {
            paramId = in.readString();
            value = in.readString();
            image = in.readString();
        }

        public Params() {}
    }

    /**
     * Stores the number as decimal text, so 42 becomes the string 42.
     */
    public void setControlId(int controlId) {
        this.controlId = String.valueOf(controlId);
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public Option(){};

    /**
     * Reads the four strings in the order writeToParcel wrote them; params and value stay null.
     */
    public Option(Parcel in) {
        controlId = in.readString();
        controlType = in.readString();
        editMask = in.readString();
        secure = in.readString();
    }

    /**
     * Builds a new params list holding a new Params for each entry, so changing the copy's list or
     * entries leaves the source untouched; a null params list stays null, and value is not copied.
     */
    public Option(Option other) {
        controlId = other.controlId;
        controlType = other.controlType;
        editMask = other.editMask;
        secure = other.secure;
        if (other.params != null) {
            params = new ArrayList<>();
            for (Params param : other.params) {
                params.add(new Params(param));
            }
        }
    }
}
