/*
 * Holds six strings for one screen (title, subtitle, code, detail, message and hint), set together
 * by the constructor or one at a time through setters, with no checks, so any of them may be null.
 */
package app.card;

public class ScreenText {
  public String title;
  public String subtitle;
  public String code;
  public String detail;
  public String message;
  public String hint;

  /**
   * All six parameters are Strings, so swapping two arguments compiles without complaint; pass
   * them in field order.
   */
  public ScreenText(String title, String subtitle, String code, String detail, String message,
      String hint) {
    this.title = title;
    this.subtitle = subtitle;
    this.code = code;
    this.detail = detail;
    this.message = message;
    this.hint = hint;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getDetail() {
    return detail;
  }

  public void setDetail(String detail) {
    this.detail = detail;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getHint() {
    return hint;
  }

  public void setHint(String hint) {
    this.hint = hint;
  }
}
