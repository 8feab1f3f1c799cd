/*
 * Builds receipt text and prints it the requested number of times, or hands it to a check-options
 * form when the tap2Phone setting is on. performCommand gets the text from getReceiptText, which
 * prefers a ready receipt in the details and otherwise renders the XML template through
 * buildReceipt. buildReceipt walks the template with a pull parser, keeping a stack of ParseState
 * values so that div, field, fill, image, foreach and ifset/ifnotset tags nest correctly, and
 * fills fields from the details' non-empty field map. addLine then expands foreach rows and wraps
 * long lines before every Line is rendered and joined.
 */
package app.command;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.cardterminal.hal.exception.printer.PrinterErrors;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogic;
import com.sdk.common.messages.terminal.PrintMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.utils.CheckOptionBuilder;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import app.command2.BaseCommand;
import app.command2.Printable;
import app.command4.BaseFlowCommandDetails;
import app.command4.OfflinePrintCommandDetails;
import app.cashbox2.AppSettings;
import app.error.ErrorCode;
import app.log.Logger;
import app.receipt2.Line;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ReceiptPrintCommand extends BaseCommand<OfflinePrintCommandDetails> implements Printable {

    public final static String logTag = "com.sdk.common.messages.aria.commands.PrintCommand";

    /**
     * Marks what the innermost open tag is: TEXT events are kept only in DIV and FILL, and IGNORED
     * covers everything inside a hidden if block.
     */
    public enum ParseState {
        FILL, FIELD, DIV, IMAGE, FOREACH, IGNORED;
    }

    public ReceiptPrintCommand(ReceiptPrintCommand printCommand) {
        super(printCommand);
    }

    public ReceiptPrintCommand(BaseCommand b) {
        super(b);
    }

    @Override
    public BaseCommand copy() {
        return new ReceiptPrintCommand((BaseCommand) this);
    }

    @Override
    public TerminalMessage performCommand(StateRouter stateRouter, CommandExecutorTransactionContext transactionContext) {
        final Context context = RouterContext.getContext(stateRouter);
        TerminalFragmentLogic tfl = stateRouter.getPaymentLogic().getTerminalFragmentLogic();
        // The text is appended to the global receipt before printing, whatever the print outcome,
        // and form 104 is shown while printing runs.
        String receiptText = getReceiptText(context);
        stateRouter.getGlobalManager().appendReceipt(receiptText);
        tfl.showForm(104);
        int count = 0;
        // A copies value that is missing, not a number or zero becomes one copy; for example "3"
        // prints three and "x" prints one.
        try {
            count = Integer.parseInt(details.getCopies());
        } catch (Exception e) {
            count = 0;
        }
        if (count == 0) {
            count = 1;
        }

        ErrorCode resultCode;
        // With tap2Phone on, the printer is not used: success is reported at once and form 301
        // shows check options built from the text, with a 30000 timeout.
        if (AppSettings.tap2Phone) {
            resultCode = ErrorCode.CommonError.ERROR_OK;
            tfl.showFormWithResult(301, CheckOptionBuilder.buildCheckOptions(receiptText), 30000L);
        }else{
            resultCode = printCopies(stateRouter, context, receiptText, count);
        }

        TerminalMessage printMessage = new PrintMessage();
        printMessage.setCommandId(details.getCommandId());
        printMessage.setTerminalSN(AbstractTerminal.getInstance().getSN());
        // The reply carries the print result, so a paper-out or printer error reaches the caller
        // here.
        printMessage.setErrorCode(resultCode.code());
        return printMessage;
    }

    @Override
    public long getDefaultTimeout() {
        return 0L;
    }

    /**
     * Prints the text count times and stops at the first failure, returning that error; copies
     * already printed stay printed. When the global manager says no cheque should be printed, it
     * returns success without touching the printer.
     */
    public final ErrorCode printCopies(StateRouter stateRouter, Context context, String receiptText, int count) {
        ErrorCode result = ErrorCode.CommonError.ERROR_OK;
        if(!stateRouter.getGlobalManager().isPrintCheque()){
            Logger.getInstance().info(logTag, "Cheque not need print on terminal");
            return result;
        }
        for (int i = 0; i < count; i++) {
            try {
                // Paper is checked before each copy, so a roll that runs out between copies ends
                // the loop with the paper-out error.
                if(AbstractTerminal.getInstance().getPrinter().isPaperMissing()) {
                    result = PrinterErrors.ERROR_PRN_PAPEROUT;
                    break;
                }
                AbstractTerminal.getInstance().getPrinter().print(context, receiptText);
            } catch (PrintException e) {
                result = e.getErrorCode();
                break;
            }
            // Between copies, not after the last, form 177 is shown with a 2500 timeout and then
            // form 104 again; with count 3 this happens twice.
            if (i < count - 1) {
                TerminalFragmentLogic tfl = stateRouter.getPaymentLogic().getTerminalFragmentLogic();
                tfl.showFormWithResult(177, null, 2500L);
                tfl.showForm(104);
            }
        }
        return result;
    }

    /**
     * A non-null receipt in the details always wins, even an empty one; a template is parsed only
     * when no receipt is set, and a parse or read error falls back to an empty string.
     */
    public final String getReceiptText(Context context) {
        if (details.getReceipt() != null) {
            return details.getReceipt();
        }
        BaseFlowCommandDetails.Template template = getDetails().getTemplates();
        if (template != null) {
            try {
                return buildReceipt(template.getTemplateBody(), context);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Pops the closing tag's state and returns the new top, or null once the stack is empty, since
     * peek then throws; with [DIV, FIELD], popping returns DIV.
     */
    public final ParseState popState(Stack<ParseState> stack) {
        stack.pop();
        ParseState state;
        try {
            state = stack.peek();
        } catch (Exception e) {
            state = null;
        }
        return state;
    }

    public final String buildReceipt(String xmlRows, Context context) throws XmlPullParserException, IOException {
        // Field values come from the details' non-empty field map; a missing key reads as null and
        // is treated like an unset field.
        Map<String, String> nonEmptyFieldMap = getDetails().getNonEmptyFields();

        XmlPullParserFactory factory = null;
        try {
            factory = XmlPullParserFactory.newInstance();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        XmlPullParser parser = null;
        try {
            parser = factory.newPullParser();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        parser.setInput(new StringReader(xmlRows));
        ArrayList<Line> lines = new ArrayList<>();
        Line line = null;
        ParseState currentState = null;
        Stack<ParseState> parseStates = new Stack<>();
        String forEachFieldName = null;
        String forEachFieldIdSuffixName = null;
        // Each pass handles the current event and then advances, so the loop stops only when the
        // parser reports the end of the document.
        while (true) {
            try {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    // A div opens a fresh Line styled by its attributes; its text and fields are
                    // collected until the matching end tag.
                    if (isDiv(parser)) {
                        if (currentState != ParseState.IGNORED) {
                            line = new Line();
                            applyLineAttributes(parser, line);
                            currentState = ParseState.DIV;
                            parseStates.push(currentState);
                        }
                    } else if (isField(parser)) {
                        if (currentState != ParseState.IGNORED) {
                            currentState = ParseState.FIELD;
                            parseStates.push(currentState);
                            addFieldText(parser, line, nonEmptyFieldMap);
                            if (forEachFieldName != null) {
                                forEachFieldIdSuffixName = getIdSuffix(parser);
                            }
                        }
                    } else if (isFill(parser)) {
                        if (currentState != ParseState.IGNORED) {
                            currentState = ParseState.FILL;
                            parseStates.push(currentState);
                        }
                    } else if (isIfTag(parser)) {
                        // Inside a hidden block every if tag pushes IGNORED, so its end tag pops
                        // it. Elsewhere only a hidden result pushes IGNORED.
                        if (currentState == ParseState.IGNORED || isIfBlockHidden(parser, nonEmptyFieldMap)) {
                            currentState = ParseState.IGNORED;
                            parseStates.push(currentState);
                        }
                    } else if (isImage(parser)) {
                        if (currentState != ParseState.IGNORED) {
                            line = new Line();
                            applyImage(parser, line, nonEmptyFieldMap);
                            currentState = ParseState.IMAGE;
                            parseStates.push(currentState);
                        }
                    } else if (isForeach(parser)) {
                        if (currentState != ParseState.IGNORED) {
                            currentState = ParseState.FOREACH;
                            forEachFieldName = getForeachField(parser);
                        }
                        parseStates.push(currentState);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Closing a div hands the line to addLine, which may expand or wrap it, and
                    // clears line so text outside any div is dropped.
                    if (isDiv(parser)) {
                        if (currentState != ParseState.IGNORED) {
                            addLine(line, lines, nonEmptyFieldMap, forEachFieldName, forEachFieldIdSuffixName);
                            currentState = popState(parseStates);
                            line = null;
                        }
                    } else if (isField(parser)) {
                        if (currentState != ParseState.IGNORED) {
                            currentState = popState(parseStates);
                        }
                    } else if (isFill(parser)) {
                        if (currentState != ParseState.IGNORED) {
                            currentState = popState(parseStates);
                        }
                    } else if (isIfTag(parser)) {
                        if (currentState == ParseState.IGNORED) {
                            currentState = popState(parseStates);
                        }
                    } else if (isImage(parser)) {
                        // An image line is added directly, without the expansion and wrapping that
                        // addLine applies to divs.
                        if (currentState != ParseState.IGNORED) {
                            if (line != null) {
                                lines.add(line);
                            }
                            currentState = popState(parseStates);
                            line = null;
                        }
                    } else if (isForeach(parser)) {
                        currentState = popState(parseStates);
                        forEachFieldName = null;
                        forEachFieldIdSuffixName = null;
                    }
                    break;
                case XmlPullParser.TEXT:
                    // Text counts only when a line is open and the state is DIV or FILL; DIV text
                    // becomes a TEXT block and FILL text a FILL block, and text directly inside
                    // field or image tags is dropped.
                    if (line != null && currentState != ParseState.IGNORED) {
                        String lineText = parser.getText();
                        if (lineText != null) {
                            if (currentState == ParseState.DIV) {
                                line.addTextBlock(new Line.TextBlock(lineText, Line.TextBlock.BlockType.TEXT));
                            } else if (currentState == ParseState.FILL) {
                                line.addTextBlock(new Line.TextBlock(lineText, Line.TextBlock.BlockType.FILL));
                            }
                        }
                    }
                    break;
            }
            try {
                parser.next();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        StringBuilder builder = new StringBuilder();
        for (Line line2 : lines) {
            builder.append(line2.render(context));
        }
        builder.append("\r\n");
        builder.append("\r\n");
        builder.append("\r\n");
        builder.append("\r\n");
        builder.append("\r\n");
        return builder.toString();

    }

    public final String getVar(String id, Map<String, String> nonEmptyFieldMap) {
        return nonEmptyFieldMap.get(id);
    }

    /**
     * The tag tests compare the exact, case-sensitive element name; on TEXT events getName returns
     * null, so all of them are false.
     */
    public final boolean isDiv(XmlPullParser parser) {
        return "div".equals(parser.getName());
    }

    public final boolean isField(XmlPullParser parser) {
        return "field".equals(parser.getName());
    }

    public final boolean isFill(XmlPullParser parser) {
        return "fill".equals(parser.getName());
    }

    public final boolean isIfTag(XmlPullParser parser) {
        String name = parser.getName();
        return "ifset".equals(name) || "ifnotset".equals(name);
    }

    public final boolean isImage(XmlPullParser parser) {
        return "image".equals(parser.getName());
    }

    public final boolean isForeach(XmlPullParser parser) {
        return "foreach".equals(parser.getName());
    }

    /**
     * Reads each attribute of a div: big or tall sets bold, with the later one winning if both
     * appear; fit="true" turns multiline off and any other fit value turns it on; an align that
     * fromValue does not recognise leaves the alignment unchanged.
     */
    public final void applyLineAttributes(XmlPullParser parser, Line line) {
        int attrCount = parser.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            String attrName = parser.getAttributeName(i);
            if ("big".equals(attrName) || "tall".equals(attrName)) {
                String bigString = parser.getAttributeValue(i);
                boolean big = false;
                try {
                    // Boolean.parseBoolean never throws; anything but a case-insensitive "true",
                    // including null, yields false.
                    big = Boolean.parseBoolean(bigString);
                } catch (Exception ignore) {
                }
                line.bold = big;
            }
            if ("fit".equals(attrName)) {
                String fitString = parser.getAttributeValue(i);
                boolean fit = false;
                try {
                    fit = Boolean.parseBoolean(fitString);
                } catch (Exception ignore) {
                }
                line.multiline = !fit;
            }
            if ("align".equals(attrName)) {
                String positionString = parser.getAttributeValue(i);
                if (positionString != null) {
                    Line.Align2 align2 = Line.Align2.fromValue(positionString);
                    if (align2 != null) {
                        line.align = align2;
                    }
                }
            }
            if ("inverted".equals(attrName)) {
                String value = parser.getAttributeValue(i);
                if (value != null) {
                    boolean isInverted = Boolean.parseBoolean(value);
                    line.inverted = isInverted;
                }
            }
        }
    }

    /**
     * Every id attribute is looked up in the field map, and only a non-empty value adds a TEXT
     * block; a missing field adds nothing, leaving an empty line that addLine may expand in a
     * foreach.
     */
    public final void addFieldText(XmlPullParser parser, Line line, Map<String, String> nonEmptyFieldMap) {
        int attrCount = parser.getAttributeCount();
        if (attrCount > 0) {
            for (int i = 0; i < attrCount; i++) {
                if ("id".equals(parser.getAttributeName(i))) {
                    String value = getVar(parser.getAttributeValue(i), nonEmptyFieldMap);
                    if (value != null && !value.isEmpty()) {
                        line.addTextBlock(new Line.TextBlock(value, Line.TextBlock.BlockType.TEXT));
                    }
                }
            }
        }
    }

    public final void addLine(Line line, List<Line> lines, Map<String, String> nonEmptyFieldMap, String forEachFieldName, String forEachFieldIdSuffixName) {
        if (line == null) return;
        // An empty line is either expanded over a foreach or kept as is, for instance as a blank
        // row; lines with text go on to the width check.
        if (line.getTextBlocks().isEmpty()) {
            if (forEachFieldName != null && forEachFieldIdSuffixName != null) {
                // repeat the line for every indexed value "<field>.<n><suffix>"
                int counter = 1;
                // With field "items" and suffix ".name", the loop looks up "items.1.name",
                // "items.2.name" and so on, emitting a line per index and stopping at the first
                // index that has no key, so a gap ends the list.
                while (true) {
                    String fieldName = forEachFieldName + "." + counter + forEachFieldIdSuffixName;
                    boolean updateCounter = false;
                    Iterator entryIterator = nonEmptyFieldMap.entrySet().iterator();
                    while (entryIterator.hasNext()) {
                        Map.Entry pair = (Map.Entry) entryIterator.next();
                        if (pair.getKey().equals(fieldName)) {
                            updateCounter = true;
                            line.addTextBlock(new Line.TextBlock((String) pair.getValue(), Line.TextBlock.BlockType.TEXT));
                        }
                    }
                    if (!updateCounter) break;
                    // A new Line is built from the filled one before clear() empties it for the
                    // next index.
                    lines.add(new Line(line, true));
                    line.clear();
                    counter++;
                }
            } else {
                lines.add(line);
            }
            return;
        }
        if (line != null) {
            // A line shorter than LINE_WIDTH goes in whole; only longer ones are split.
            if (line.getLength() < Line.LINE_WIDTH) {
                lines.add(line);
            } else {
                // wrap text blocks into lines of at most 32 characters
                Line currentLine = new Line(line, false);
                boolean addCurrentLine = true;
                for (Line.TextBlock block : line.getTextBlocks()) {
                    // Blocks that fit are added whole; a block that overflows is cut into pieces
                    // that fill the rest of the row. For example, with width 32, "Total:" (6
                    // chars) then a 40-char block gives a row of 6+26, then a row of the last 14
                    // chars.
                    if (currentLine.getLength() + block.getText().length() <= Line.LINE_WIDTH) {
                        currentLine.addTextBlock(block);
                        addCurrentLine = true;
                    } else {
                        StringBuilder text = new StringBuilder(block.getText());
                        while (true) {
                            if (text.toString().isEmpty()) {
                                break;
                            }
                            int cut = Line.LINE_WIDTH - currentLine.getLength();
                            // The last piece of a split block always closes its row and starts an
                            // empty one, so the next block begins on a new row even when space is
                            // left.
                            if (cut > text.length()) {
                                currentLine.addTextBlock(new Line.TextBlock(text.substring(0), block.getType()));
                                lines.add(currentLine);
                                currentLine = new Line(line, false);
                                addCurrentLine = false;
                                break;
                            } else {
                                currentLine.addTextBlock(new Line.TextBlock(text.substring(0, cut), block.getType()));
                                text.delete(0, cut);
                                lines.add(currentLine);
                                currentLine = new Line(line, false);
                                addCurrentLine = false;
                            }
                        }
                    }
                }
                // The final row is added only when the last block was placed whole; after a split
                // the trailing row is empty and is dropped.
                if (addCurrentLine) {
                    lines.add(currentLine);
                }
            }
        }
    }

    /**
     * ifset hides its block when the named field is missing or empty, and ifnotset when it has a
     * non-empty value; a tag without a field attribute never hides anything.
     */
    public final boolean isIfBlockHidden(XmlPullParser parser, Map<String, String> nonEmptyFieldMap) {
        boolean ifBlockHidden = false;
        int attrCount = parser.getAttributeCount();
        if (attrCount > 0) {
            for (int i = 0; i < attrCount; i++) {
                if ("field".equals(parser.getAttributeName(i))) {
                    String value = getVar(parser.getAttributeValue(i), nonEmptyFieldMap);
                    if ("ifset".equals(parser.getName())) {
                        if (value == null || value.isEmpty()) {
                            ifBlockHidden = true;
                        }
                    } else if ("ifnotset".equals(parser.getName())) {
                        if (value != null && !value.isEmpty()) {
                            ifBlockHidden = true;
                        }
                    }
                }
            }
        }
        return ifBlockHidden;
    }

    /**
     * Returns the first field attribute, or null when there is none, which leaves forEachFieldName
     * null and turns expansion off.
     */
    public final String getForeachField(XmlPullParser parser) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if ("field".equals(parser.getAttributeName(i))) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    /**
     * Returns the id from its last dot on: "items.name" gives ".name" and "a.b.c" gives ".c"; an
     * id without a dot gives null, which stops addLine from expanding.
     */
    public final String getIdSuffix(XmlPullParser parser) {
        int attrCount = parser.getAttributeCount();
        if (attrCount > 0) {
            for (int i = 0; i < attrCount; i++) {
                if ("id".equals(parser.getAttributeName(i))) {
                    String id = parser.getAttributeValue(i);
                    if (id != null && id.contains(".")) {
                        return id.substring(id.lastIndexOf('.'));
                    }
                }
            }
        }
        return null;
    }

    /**
     * A file attribute yields a FILE image whose source is the name wrapped in tildes; a field
     * attribute yields a BITMAP whose source is the field value, possibly null; if both appear,
     * the later one sets the type and source.
     */
    public final void applyImage(XmlPullParser parser, Line line, Map<String, String> nonEmptyFieldMap) {
        Line.Image2 image = new Line.Image2();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (parser.getAttributeName(i).equals("file")) {
                image.imageType = Line.Image2.ImageType.FILE;
                image.src = "~" + parser.getAttributeValue(i) + "~";
            } else if (parser.getAttributeName(i).equals("field")) {
                image.imageType = Line.Image2.ImageType.BITMAP;
                image.src = getVar(parser.getAttributeValue(i), nonEmptyFieldMap);
            }
        }
        line.image = image;
    }
}
