package xml.entity;

import java.io.IOException;
import java.io.Writer;
import java.net.URL;

import com.ctc.wstx.api.ReaderConfig;
import com.ctc.wstx.io.WstxInputSource;
import javax.xml.stream.XMLResolver;
import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamException;
import com.ctc.wstx.evt.WEntityDeclaration;

/**
 * 各类entity的基类
 *
 */
public abstract class AbstractEntity extends WEntityDeclaration {
    /**
     * Base for entities. name and baseUrl are fixed at construction.
     */
    public final String    name;
    public final URL       baseUrl;
    /**
     * Only ever set here, never cleared.
     */
    public boolean consumed = false;

    public AbstractEntity(Location root, String name, URL baseUrl) {
        super(root);
        this.name = name;
        this.baseUrl = baseUrl;
    }

    public void markConsumed() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }

    @Override
    public final String getBaseURI() {
        // Requires a non-null baseUrl. Entities built by InternalEntity.ofChars have a null one.
        return baseUrl.toExternalForm();
    }

    @Override
    public final String getName() {
        return name;
    }

    /**
     * getReplacementText的长度
     */
    public final int valueLength() {
        // A null value text, as returned by every ExternalEntity, counts as length 0.
        String valueString = getReplacementText();
        return valueString == null
                ? 0 : valueString.length();
    }

    public abstract boolean isGeneral();

    /**
     *
     * @return value object for this entity, in string format
     */
    @Override
    public abstract String getReplacementText();

    @Override
    public abstract String getNotationName();

    /**
     * Get the public ID (as string).
     *
     * @return ID, or null if none has been assigned
     */
    @Override
    public abstract String getPublicId();

    /**
     * Get the system ID (as string)
     *
     * @return ID, or null if none has been assigned
     */
    @Override
    public abstract String getSystemId();

    /**
     * Writes the entity declaration so that it can be written to a DTD.
     *
     * @param w
     *        The writer to which the entity declaration is to be
     *        written.
     * @throws IOException
     *         If an I/O problem occurs
     */
    @Override
    public abstract void writeEnc(Writer w) throws IOException;

    /**
     * Method called to resolve the text of this entity.
     */
    public abstract WstxInputSource expand(WstxInputSource input, XMLResolver iocontext, ReaderConfig h, int maxLen)
            throws IOException, XMLStreamException;

    public abstract char[] getCharArray();

    public abstract int writeContent(Writer w) throws IOException;

    /**
     *
     * @return True, is entity is external
     */
    public abstract boolean isExternal();
}
