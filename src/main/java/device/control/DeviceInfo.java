package device.control;

/**
 * The type Device info.
 */
public class DeviceInfo {
    /**
     * Fields left unset keep Java defaults: status is 0, timeout and scale are 0.0, and every
     * string is null. The fields are public, so callers can bypass the setters.
     */
    public int status;
    public String message;
    public String title;
    public String label;
    public String summary;
    public String version;
    public String remark;
    public String code;
    /**
     * Nothing here checks a range or unit for timeout and scale. Any double, including NaN or a
     * negative value, is stored as given.
     */
    public double timeout;
    public double scale;

    /**
     * Gets title.
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets timeout.
     *
     * @param timeout the timeout
     */
    public void setTimeout(double timeout) {
        // The setters only assign and return nothing. A value passed in replaces the old one, and
        // a null string is kept as null.
        this.timeout = timeout;
    }

    /**
     * Sets status.
     *
     * @param status the status
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Sets title.
     *
     * @param titile the title
     */
    public void setTitle(String titile) {
        this.title = titile;
    }

    /**
     * Gets message.
     *
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets scale.
     *
     * @param scale the scale
     */
    public void setScale(double scale) {
        this.scale = scale;
    }

    /**
     * Sets message.
     *
     * @param message the message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Gets code.
     *
     * @return the code
     */
    public String getCode() {
        return code;
    }

    /**
     * Sets code.
     *
     * @param code the code
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Gets label.
     *
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets label.
     *
     * @param label the label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Gets timeout.
     *
     * @return the timeout
     */
    public double getTimeout() {
        return timeout;
    }

    /**
     * Sets summary.
     *
     * @param summary the summary
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Gets scale.
     *
     * @return the scale
     */
    public double getScale() {
        return scale;
    }

    /**
     * Sets version.
     *
     * @param version the version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Gets summary.
     *
     * @return the summary
     */
    public String getSummary() {
        return summary;
    }

    /**
     * Sets remark.
     *
     * @param remark the remark
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Gets status.
     *
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * Gets version.
     *
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Gets remark.
     *
     * @return the remark
     */
    public String getRemark() {
        return remark;
    }
}
