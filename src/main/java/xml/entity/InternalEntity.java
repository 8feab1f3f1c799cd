package xml.entity;

import java.io.IOException;
import java.io.Writer;
import java.net.URL;

import com.ctc.wstx.api.ReaderConfig;
import com.ctc.wstx.io.WstxInputLocation;
import com.ctc.wstx.io.WstxInputSource;
import com.ctc.wstx.io.InputSourceFactory;
import com.ctc.wstx.io.TextEscaper;
import javax.xml.stream.XMLResolver;
import javax.xml.stream.Location;

/**
 * Class that represents parsed internal entities.
 *
 */
public class InternalEntity extends AbstractEntity {

    /**
     * The caller's array is stored without copying, and getCharArray returns that same array.
     */
    public final char[] chars;
    public final Location context;
    /**
     * Filled on the first getReplacementText call. Later changes to chars are not reflected in it.
     */
    public String cachedValue = null;

    /**
     *
     * @param name
     *        The name of the InternalEntity.
     * @param content
     *        The String content of the InternalEntity.
     * @return The new InternalEntity with the specified name and content.
     */
    public static InternalEntity ofString(String name, String content) {
        // content must be non-null.
        return ofChars(name, content.toCharArray());
    }

    /**
     *
     * @param name
     *        The name of the InternalEntity.
     * @param content
     *        The char[] content of the InternalEntity.
     * @return The new InternalEntity with the specified name and content.
     */
    public static InternalEntity ofChars(String name, char[] content) {
        // The empty location serves as both owning and expansion context. baseUrl is null, so
        // getBaseURI cannot be used on these entities.
        return new InternalEntity(WstxInputLocation.getEmptyLocation(), name, null,
                content, WstxInputLocation.getEmptyLocation());
    }

    /**
     * @param p
     *        the context passed to the base class.
     * @param name
     *        The name of the InternalEntity.
     * @param baseUrl
     *        the base URL returned by {@link #getBaseURI}.
     * @param chars
     *        The char[] content of the InternalEntity.
     * @param context
     *        The context in which {@link #expand} expands {@code this}.
     */
    public InternalEntity(Location p, String name,
            URL baseUrl, char[] chars, Location context) {
        super(p, name, baseUrl);
        this.chars = chars;
        this.context = context;
    }

    @Override
    public boolean isGeneral() {
        return true;
    }

    @Override
    public String getReplacementText() {
        // An empty array yields "" and is cached like any other value.
        String valueString = cachedValue;

        if (valueString == null) {
            valueString = chars.length == 0
                    ? "" : new String(chars);
            cachedValue = valueString;
        }

        return valueString;
    }

    @Override
    public String getNotationName() {
        return null;
    }

    @Override
    public String getPublicId() {
        return null;
    }

    @Override
    public String getSystemId() {
        return null;
    }

    /**
     * Produces <!ENTITY name "text">, with the text escaped and the name written as is.
     */
    @Override
    public void writeEnc(Writer w) throws IOException {
        w.write("<!ENTITY ");
        w.write(name);
        w.write(" \"");

        int len = chars.length;
        TextEscaper.outputDTDText(w, chars, 0, len);
        w.write("\">");
    }

    @Override
    public WstxInputSource expand(WstxInputSource out, XMLResolver ctxt, ReaderConfig h, int maxLen) {
        // ctxt, h and maxLen are ignored. The input always covers all of chars and uses the
        // context given at construction.
        return InputSourceFactory.constructCharArraySource(out, name, chars, 0, chars.length, context, null);
    }

    @Override
    public char[] getCharArray() {
        return chars;
    }

    @Override
    public int writeContent(Writer w) throws IOException {
        w.write(chars);
        // Reports the number of characters written, which is always the full array.
        return chars.length;
    }

    @Override
    public boolean isExternal() {
        return false;
    }
}
