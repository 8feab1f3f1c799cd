/*
 * Turns check text into the two options a control form expects: the whole text under the "check"
 * control, and the first image file it names under "check_logo". Lines are classified by their
 * first character, with '~' marking an image line.
 */
package com.sdk.common.utils;

import com.sdk.common.entities.Option;

import java.util.ArrayList;

public class CheckOptionBuilder {

  public static Option buildOption(String controlId, Option.Params param) {
    Option option = new Option();
    // The control id is given the "com.torrovik.cardterminal:id/" prefix.
    option.setControlId("com.torrovik.cardterminal:id/" + controlId);
    // The params list holds only the single param passed in.
    option.setParams(new ArrayList<Option.Params>(){{add(param);}});
    return option;
  }

  public enum LineType {
    NORMAL,
    BOLD,
    IMAGE,
    IMAGE_BASE64
  };

  public static LineType lineType(String line) {
    // Needs a non-empty line, since charAt(0) throws on an empty string; buildCheckOptions checks
    // isEmpty before calling.
    switch (line.charAt(0)) {
      case '#':
      case '!':
      case '&':
        return LineType.BOLD;
      case '~':
        return LineType.IMAGE;
      case '$':
        return LineType.IMAGE_BASE64;
      default:
        return LineType.NORMAL;
    }
  }

  public static ArrayList<Option> buildCheckOptions(String check) {
    String imageFile = null;
    // The -1 limit keeps trailing empty lines, and the break means only the first image line is
    // used; if there is none, imageFile stays null.
    for (String line : check.split("\r\n", -1)) {
      if (!line.isEmpty() && (lineType(line) == LineType.IMAGE)) {
        line = line.replaceAll("~", "");
        line = line.trim();
        imageFile = line;
        break;
      }
    }

    final ArrayList<Option> options = new ArrayList<>();
    options.add(buildOption("check", new Option.Params() {{
      setParamId("CHECK_VALUE");
      setValue(check);
    }}));
    final String file = imageFile;
    options.add(buildOption("check_logo", new Option.Params() {{
      setParamId("FILE");
      setValue(file);
    }}));
    return options;
  }
}
