/*
 * Builds the option list for a result form showing a code, a message and a timeout, and hands it
 * to the state router's terminal fragment logic. Each of the three entries comes from
 * createOption, which keys the entry on its index. It picks the value by comparing that index with
 * codeIndex and messageIndex.
 */
package com.sdk.common.utils;

import com.sdk.common.Translator;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;

import app.error.CodedException;
import app.error.ErrorCode;

import java.util.ArrayList;

public class ResultScreen {
  public int codeIndex = 1;
  public int messageIndex = 2;
  public int timeoutIndex = 3;
  public String code;
  public String message;
  public int timeout;
  public ArrayList<Option> options = new ArrayList<>();

  /**
   * The static accessors read from the given instance; getOption builds a fresh Option rather than
   * returning one from options.
   */
  public static int getCodeIndex(ResultScreen r) { return r.codeIndex; }
  public static int getMessageIndex(ResultScreen r) { return r.messageIndex; }
  public static int getTimeoutIndex(ResultScreen r) { return r.timeoutIndex; }
  public static String getCode(ResultScreen r) { return r.code; }
  public static String getMessage(ResultScreen r) { return r.message; }
  public static Option getOption(ResultScreen r, int index) { return r.createOption(index);}

  public static ArrayList<Option> buildOptions(String value) {
    Option option = new Option() {{setControlId("7");
      setParams(new ArrayList<Params>() {{
        add(new Params() {{
          setParamId("1");
          setValue(value);
        }});
      }});
    }};
    return new ArrayList<Option>(){{add(option);}};
  }

  /**
   * Entries other than the timeout index get control type STATIC. The timeout entry carries an
   * empty value, and the timeout number goes to show() instead.
   */
  public final Option createOption(final int index) {
    Option option = new Option() {{
      setControlId(String.valueOf(index));
      if (index != timeoutIndex) setControlType("STATIC");
    }};
    final ArrayList<Option.Params> params = new ArrayList<>();
    params.add(new Option.Params() {{
      setParamId("1");
      setValue(index == codeIndex? code :
                         index == messageIndex? message :
                         "");
    }});
    option.setParams(params);
    return option;
   }

  /**
   * Field initialisers run before this body, so createOption sees codeIndex 1, messageIndex 2 and
   * timeoutIndex 3 here. A null message is stored as "".
   */
  public ResultScreen(String code, String message, int timeout) {
    this.code = code;
    this.message = message == null ? "" : message;
    this.timeout = timeout;
    this.options = new ArrayList<Option>(){{
      add(createOption(codeIndex));
      add(createOption(messageIndex));
      add(createOption(timeoutIndex));
    }};
  }

  public ResultScreen(ErrorCode errorCode, String message, int timeout) {
    this(errorCode.code(), message, timeout);
  }

  public ResultScreen(CodedException ex, int timeout) {
    // The exception message is passed through Translator before it is displayed.
    this(ex.getErrorCode(), Translator.getInstance().get(ex.getMessage()), timeout);
  }

  public void show() {
    StateRouter.getInstance().getPaymentLogic().getTerminalFragmentLogic()
        .showFormWithResult(106, options, timeout);
  }
}
