/*
 * Turns receipt markup in a small HTML subset into printable text. parseHtml walks the markup with
 * a relaxed XmlPullParser, collects text into Line objects and concatenates what each Line renders
 * for the given Context. Start tags for p, br and img close the current line and open a new one.
 * The b, i and font tags style the current line or create one, and the read/apply helpers copy
 * align, size and image attributes onto that line. A stack of HtmlState values is pushed and
 * popped along with the tags, and the lineAdded flag makes sure each line enters the output list
 * only once.
 */
package app.cashbox.protocol;

import android.content.Context;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.log.Logger;
import app.receipt2.Line;
import app.receipt2.Line.Align2;
import app.receipt2.Line.Size2;
import app.receipt2.Line.TextBlock;

public class HtmlParser {

    /**
     * Tag passed to Logger for every debug message written while parsing.
     */
    public static final String LOG_TAG = "com.sdk.common.cashbox.privat.a";

    public static final String TAG_P = "p";
    public static final String TAG_BOLD = "b";
    public static final String TAG_ITALIC = "i";
    public static final String TAG_SMALL = "small";
    public static final String TAG_SUB = "sub";
    public static final String TAG_SUP = "sup";
    public static final String TAG_HR = "hr";
    public static final String TAG_BR = "br";
    public static final String TAG_UL = "ul";
    public static final String TAG_LI = "li";
    public static final String TAG_FONT = "font";
    public static final String TAG_IMG = "img";
    /**
     * b1 and b6 push and pop the IGNORED state only; the current line is left as it is, and text
     * inside them still reaches it.
     */
    public static final String TAG_IGNORED_B1 = "b1";
    public static final String TAG_IGNORED_B6 = "b6";

    /**
     * The apply helpers match these attribute names exactly and case-sensitively.
     */
    public static final String ATTR_ALIGN = "align";
    public static final String ATTR_SIZE = "size";
    public static final String ATTR_WIDTH = "width";
    public static final String ATTR_HEIGHT = "height";
    public static final String ATTR_SRC = "src";

    public enum HtmlState {
        BOLD,
        PARAGRAPHS,
        FONT,
        IMAGE,
        IGNORED;

        /**
         * Returns a new array on every call, in declaration order.
         */
        public static HtmlState[] allStates() {
            return new HtmlState[]{BOLD, PARAGRAPHS, FONT, IMAGE, IGNORED};
        }
    }

    /**
     * Returns the rendered lines followed by five CRLF pairs. If no tag ever creates a line, only
     * those trailing breaks come back. Parser errors on input that even relaxed mode rejects
     * propagate as XmlPullParserException or IOException.
     */
    public static String parseHtml(String data, Context context) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        // Relaxed mode is an xmlpull feature that tolerates input which is not well-formed XML,
        // which HTML-like receipt markup often is not.
        parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
        parser.setInput(new StringReader(data));

        List<Line> lines = new ArrayList<>();
        // Invariant: lineAdded is false exactly when line is non-null but not yet in lines. It
        // starts true because there is no line yet.
        boolean lineAdded = true;
        Stack<HtmlState> htmlStateStack = new Stack<>();
        // The line that receives text; it may already be in lines, since later text still changes
        // the same object.
        Line line = null;
        // Reads the current event with getEventType and advances with next at the bottom of the
        // loop, so START_DOCUMENT is handled once before the first tag.
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_DOCUMENT:
                    Logger.getInstance().debug(LOG_TAG, "START_DOCUMENT");
                    break;
                case XmlPullParser.START_TAG:
                    Logger.getInstance().debug(LOG_TAG,
                            "START_TAG: name = " + parser.getName()
                                    + (", depth = " + parser.getDepth())
                                    + (", attrCount = " + parser.getAttributeCount()));

                    // Each branch matches one tag name; a start tag not listed here changes
                    // neither the line nor the stack.
                    if (isIgnoredTag(parser)) {
                        htmlStateStack.push(HtmlState.IGNORED);
                    } else  if (isPTag(parser)) {
                        // The pending line is flushed before it is replaced so that its text is
                        // kept. Example: <p>a<p>b gives the two lines a and b; the second is added
                        // after the loop.
                        if (!lineAdded) {
                            lines.add(line);
                        }
                        // PARAGRAPHS is pushed and popped at once, so a p leaves the stack as it
                        // found it, and its end tag needs no branch below.
                        htmlStateStack.push(HtmlState.PARAGRAPHS);
                        line = new Line();
                        readParagraphAttributes(parser, line);
                        popState(htmlStateStack);
                        lineAdded = false;
                    } else if (isBoldTag(parser)) {
                        htmlStateStack.push(HtmlState.BOLD);
                        // A b outside any line starts one for the text that follows. Inside a
                        // line, readBoldTag marks the whole line bold, not just the enclosed
                        // words.
                        if (line == null) {
                            line = new Line();
                            lineAdded = false;
                        }
                        readBoldTag(parser, line);
                    } else if (isItalicTag(parser)) {
                        htmlStateStack.push(HtmlState.BOLD);
                        if (line == null) {
                            line = new Line();
                            lineAdded = false;
                        }
                        readItalicTag(parser, line);
                    } else if (isSmallTag(parser)) {
                        htmlStateStack.push(HtmlState.IGNORED);
                    } else if (isSubTag(parser)) {
                        htmlStateStack.push(HtmlState.IGNORED);
                    } else if (isSupTag(parser)) {
                        htmlStateStack.push(HtmlState.IGNORED);
                    } else if (isHrTag(parser)) {
                        htmlStateStack.push(HtmlState.IGNORED);
                    } else if (isBrTag(parser)) {
                        // br flushes the pending line and then adds a new aligned line straight to
                        // the list. Text after the br therefore lands in an already listed line,
                        // and lineAdded is true. Example: <p>a<br/>b</p> gives the lines a and b.
                        if (!lineAdded) {
                            lines.add(line);
                        }
                        htmlStateStack.push(HtmlState.PARAGRAPHS);
                        line = new Line();
                        readAlignAttributes(parser, line);
                        lines.add(line);
                        popState(htmlStateStack);
                        lineAdded = true;
                    } else if (isUlTag(parser)) {
                        htmlStateStack.push(HtmlState.IGNORED);
                    } else if (isLiTag(parser)) {
                        htmlStateStack.push(HtmlState.IGNORED);
                    } else if (isFontTag(parser)) {
                        // font styles the current line, creating one if there is none, and takes
                        // size as well as align from its attributes.
                        htmlStateStack.push(HtmlState.FONT);
                        if (line == null) {
                            line = new Line();
                            lineAdded = false;
                        }
                        readFontAttributes(parser, line);
                    } else if (isImgTag(parser)) {
                        // An image always gets its own line. The pending line is flushed, and the
                        // new image line stays pending until the img end tag or the next flushing
                        // start tag.
                        if (!lineAdded) {
                            lines.add(line);
                        }
                        htmlStateStack.push(HtmlState.IMAGE);
                        line = new Line();
                        readImgAttributes(parser, line);
                        lineAdded = false;
                    }
                    break;
                case XmlPullParser.TEXT:
                    Logger.getInstance().debug(LOG_TAG, "text = " + parser.getText());
                    String text = parser.getText();
                    // Text goes to whatever line is current, whatever the stack state. Text before
                    // the first p, br, img, b, i or font is dropped because line is still null. A line already
                    // in the list still receives text, since the list holds the same object.
                    if (text != null) {
                        if (line != null) {
                            line.addTextBlock(new TextBlock(text, TextBlock.BlockType.TEXT));
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    Logger.getInstance().debug(LOG_TAG, "END_TAG: name = " + parser.getName());
                    // End tags of b, i, font and img add the pending line if there is one. The
                    // next text still appends to that same listed line unless a p, br or img start
                    // tag replaces it.
                    if (isIgnoredTag(parser)) {
                        popState(htmlStateStack);
                    } else if (isBoldTag(parser)) {
                        if (line != null) {
                            if (!lineAdded) {
                                lines.add(line);
                                lineAdded = true;
                            }
                        }
                        popState(htmlStateStack);
                    } else if (isItalicTag(parser)) {
                        if (line != null) {
                            if (!lineAdded) {
                                lines.add(line);
                                lineAdded = true;
                            }
                        }
                        popState(htmlStateStack);
                    } else if (isSmallTag(parser)) {
                        popState(htmlStateStack);
                    } else if (isSubTag(parser)) {
                        popState(htmlStateStack);
                    } else if (isSupTag(parser)) {
                        popState(htmlStateStack);
                    } else if (isUlTag(parser)) {
                        popState(htmlStateStack);
                    } else if (isLiTag(parser)) {
                        popState(htmlStateStack);
                    } else if (isFontTag(parser)) {
                        if (line != null) {
                            if (!lineAdded) {
                                lines.add(line);
                                lineAdded = true;
                            }
                        }
                        popState(htmlStateStack);
                    } else if (isImgTag(parser)) {
                        // With a self-closing <img/> the end tag comes right after the start tag,
                        // so the image line is listed at once, and text that follows is appended
                        // to it.
                        if (line != null) {
                            if (!lineAdded) {
                                lines.add(line);
                                lineAdded = true;
                            }
                        }
                        popState(htmlStateStack);
                    }
                    break;
            }
            // Advances to the next event; the loop stops once END_DOCUMENT is reached.
            parser.next();
        }
        Logger.getInstance().debug(LOG_TAG, "END_DOCUMENT");
        // The line still open at the end of the document belongs to the receipt too.
        if (!lineAdded) {
            lines.add(line);
        }
        // Each Line renders itself with the Context, and the results are joined with nothing
        // between them.
        StringBuilder sb = new StringBuilder();
        for (Line l : lines) {
            sb.append(l.render(context));
        }

        // Five CRLF pairs are appended after the last rendered line, even when there are no lines.
        sb.append("\r\n\r\n\r\n\r\n\r\n");
        return sb.toString();
    }

    /**
     * Each is*Tag check compares the current tag name exactly and case-sensitively. It is only
     * called on START_TAG and END_TAG events, where getName is non-null.
     */
    public static boolean isPTag(XmlPullParser parser) {
        return parser.getName().equals(TAG_P);
    }

    public static boolean isBoldTag(XmlPullParser parser) {
        return parser.getName().equals(TAG_BOLD);
    }

    public static boolean isItalicTag(XmlPullParser parser) {
        return parser.getName().equals(TAG_ITALIC);
    }

    public static boolean isSmallTag(XmlPullParser parser) {
        return parser.getName().equals(TAG_SMALL);
    }

    public static boolean isSubTag(XmlPullParser parser) {
        return parser.getName().equals(TAG_SUB);
    }

    public static boolean isSupTag(XmlPullParser parser) {
        return parser.getName().equals(TAG_SUP);
    }

    public static boolean isHrTag(XmlPullParser parser) {
        return parser.getName().equals(TAG_HR);
    }

    public static boolean isBrTag(XmlPullParser parser) {
        return parser.getName().equals(TAG_BR);
    }

    public static boolean isUlTag(XmlPullParser parser) {
        return parser.getName().equals(TAG_UL);
    }

    public static boolean isLiTag(XmlPullParser parser) {
        return parser.getName().equals(TAG_LI);
    }

    public static boolean isFontTag(XmlPullParser parser) {
        return parser.getName().equals(TAG_FONT);
    }

    public static boolean isImgTag(XmlPullParser parser) {
        return parser.getName().equals(TAG_IMG);
    }

    /**
     * b1 and b6 both count as ignored tags.
     */
    public static boolean isIgnoredTag(XmlPullParser parser) {
        return (parser.getName().equals(TAG_IGNORED_B1))
                || (parser.getName().equals(TAG_IGNORED_B6));
    }

    /**
     * p, b, i and br read only align; font also reads size, and img also reads width, height and
     * src.
     */
    public static void readParagraphAttributes(XmlPullParser parser, Line line) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            applyAlignAttribute(parser.getAttributeName(i), parser.getAttributeValue(i), line);
        }
    }

    public static void readBoldTag(XmlPullParser parser, Line line) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            applyAlignAttribute(parser.getAttributeName(i), parser.getAttributeValue(i), line);
        }
        line.bold = true;
    }

    public static void readItalicTag(XmlPullParser parser, Line line) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            applyAlignAttribute(parser.getAttributeName(i), parser.getAttributeValue(i), line);
        }
        line.bold = true;
    }

    public static void readAlignAttributes(XmlPullParser parser, Line line) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            applyAlignAttribute(parser.getAttributeName(i), parser.getAttributeValue(i), line);
        }
    }

    public static void readFontAttributes(XmlPullParser parser, Line line) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            applyAlignAttribute(parser.getAttributeName(i), parser.getAttributeValue(i), line);
            applySizeAttribute(parser.getAttributeName(i), parser.getAttributeValue(i), line);
        }
    }

    /**
     * The Image2 is created before the loop, so the width, height and src setters have a target.
     * Every attribute is offered to all four appliers, and each acts only on its own name.
     */
    public static void readImgAttributes(XmlPullParser parser, Line line) {
        line.image = new Line.Image2();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            applyAlignAttribute(parser.getAttributeName(i), parser.getAttributeValue(i), line);
            applyWidthAttribute(parser.getAttributeName(i), parser.getAttributeValue(i), line);
            applyHeightAttribute(parser.getAttributeName(i), parser.getAttributeValue(i), line);
            applySrcAttribute(parser.getAttributeName(i), parser.getAttributeValue(i), line);
        }
    }

    /**
     * Each apply helper changes the line only when the name matches and the value is non-null;
     * Align2.fromValue decides how the text maps to an alignment.
     */
    public static void applyAlignAttribute(final String name, final String value, Line line) {
        if (name.equals(ATTR_ALIGN)) {
            if (value != null) {
                line.align = Align2.fromValue(value);
            }
        }
    }

    public static void applySizeAttribute(final String name, final String value, Line line) {
        if (name.equals(ATTR_SIZE)) {
            if (value != null) {
                line.size = Size2.fromValue(value);
            }
        }
    }

    /**
     * Requires line.image to be set beforehand, which readImgAttributes does before calling this.
     */
    public static void applyWidthAttribute(final String name, final String value, Line line) {
        if (name.equals(ATTR_WIDTH)) {
            if (value != null) {
                line.image.setWidth(value);
            }
        }
    }

    public static void applyHeightAttribute(final String name, final String value, Line line) {
        if (name.equals(ATTR_HEIGHT)) {
            if (value != null) {
                line.image.setHeight(value);
            }
        }
    }

    public static void applySrcAttribute(final String name, final String value, Line line) {
        if (name.equals(ATTR_SRC)) {
            if (value != null) {
                line.image.setSrc(value);
            }
        }
    }

    /**
     * Removes the top state. pop sits outside the try, so an empty stack raises
     * EmptyStackException out of parseHtml; only an exception from the peek is caught.
     */
    public static void popState(Stack<HtmlState> states) {
        states.pop();
        try {
            HtmlState state = states.peek(); // check if there was a state before it
        } catch (Exception exception) {
            // no state
        }
    }

}
