package xml.entity;

import java.io.IOException;
import java.io.Writer;
import java.net.URL;

import com.ctc.wstx.api.ReaderConfig;
import com.ctc.wstx.io.WstxInputSource;
import com.ctc.wstx.io.DefaultInputResolver;
import javax.xml.stream.XMLResolver;
import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamException;

/**
 * A general parsed external entity. It never has a notation.
 */
public class ParsedExternalEntity extends ExternalEntity {
    /**
     *
     * @param p
     *        the context passed to the base class.
     * @param name
     *        The name of the ParsedExternalEntity.
     * @param baseUrl
     *        the base URL used when expanding {@code this}.
     * @param publicId
     *        The public identifier (FPI) of the ParsedExternalEntity.
     * @param systemId
     *        The system identifier (URI) of the ParsedExternalEntity.
     */
    public ParsedExternalEntity(Location p, String name,
                                URL baseUrl, String publicId, String systemId) {
        super(p, name, baseUrl, publicId, systemId);
    }

    /**
     * Creates a new ParsedExternalEntity.
     *
     * @param context The context passed to the base class.
     * @param name The name of this ParsedExternalEntity.
     * @param baseUrl The current URL of the processed entity.
     * @param publicId The public identifier (FPI) of the ParsedExternalEntity.
     * @param systemId The system identifier (URI) of the ParsedExternalEntity
     * @param bufferSize Not used
     */
    public ParsedExternalEntity(Location context, String name, URL baseUrl,
            String publicId, String systemId, int bufferSize) {
        // bufferSize is ignored, so this is the same as the five-argument constructor.
        super(context, name, baseUrl, publicId, systemId);
    }

    /**
     * Returns the notation name; a parsed entity has none.
     *
     * @return {@code null}
     */
    @Override
    public String getNotationName() {
        return null;
    }

    @Override
    public boolean isGeneral() {
        return true;
    }

    /**
     * Writes the entity declaration so that it can be written
     * to a DTD.
     *
     * @param w
     *        The writer to which the entity declaration is to be
     *        written.
     * @throws IOException
     *         If an I/O problem occurs
     */
    @Override
    public void writeEnc(Writer w) throws IOException {
        w.write("<!ENTITY ");
        w.write(name);

        // Uses PUBLIC when a public id exists, otherwise SYSTEM. Example: name "ch" with system id
        // "c.xml" gives <!ENTITY ch SYSTEM "c.xml">. Adding public id "P" gives <!ENTITY ch PUBLIC
        // "P" "c.xml">. Neither id is escaped.
        String pid = getPublicId();

        if (pid != null) {
            w.write(" PUBLIC \"");
            w.write(pid);
            w.write("\" ");
        } else {
            w.write(" SYSTEM ");
        }

        w.write('"');
        // Writer.write(String) throws on null, so a system id is required here.
        w.write(getSystemId());
        w.write("\">");
    }

    /**
     * Expands the external entity; a maximum length of 0 falls back to 256.
     */
    @Override
    public WstxInputSource expand(WstxInputSource input, XMLResolver iocontext, ReaderConfig h, int maxLen)
            throws IOException, XMLStreamException {
        // Only 0 is replaced by 256. Negative values pass through unchanged.
        int bufSize = (maxLen == 0) ? 0x100 : maxLen;
        return DefaultInputResolver.resolveEntity(input,
            baseUrl, name, getPublicId(), getSystemId(),
            iocontext, h, bufSize);
    }
}
