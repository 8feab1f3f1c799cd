package xml.entity;

import java.io.IOException;
import java.io.Writer;
import java.net.URL;

import com.ctc.wstx.api.ReaderConfig;
import com.ctc.wstx.io.WstxInputSource;
import javax.xml.stream.XMLResolver;
import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamException;

/**
 * object that represents external entity included in document content.
 *
 */
public abstract class ExternalEntity extends AbstractEntity {
    /**
     * Either id may be null; the getters return them exactly as given.
     */
    public final String publicId;
    public final String systemId;

    public ExternalEntity(Location root, String name,
                             URL basePath, String publicId, String systemId) {
        super(root, name, basePath);
        this.publicId = publicId;
        this.systemId = systemId;
    }

    /**
     * An external entity has no inline text, so valueLength() is always 0 for it.
     */
    @Override
    public String getReplacementText() {
        return null;
    }

    /**
     * Get the public ID (as string).
     *
     * @return ID, or null if none has been assigned
     */
    @Override
    public String getPublicId() {
        return publicId;
    }

    /**
     * Get the system ID (as string)
     *
     * @return ID, or null if none has been assigned
     */
    @Override
    public String getSystemId() {
        return systemId;
    }

    /**
     * There is no char content to hand out; the text only becomes available through expand.
     */
    @Override
    public char[] getCharArray() {
        return null;
    }

    /**
     * Writes nothing and reports 0 characters written.
     */
    @Override
    public int writeContent(Writer writer) {
        return 0;
    }

    @Override
    public boolean isExternal() {
        return true;
    }

    /**
     * Method called to resolve the text of this entity.
     */
    @Override
    public abstract WstxInputSource expand(WstxInputSource input, XMLResolver iocontext, ReaderConfig h, int maxLen)
            throws IOException, XMLStreamException;

    @Override
    public abstract boolean isGeneral();

    @Override
    public abstract String getNotationName();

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
}
