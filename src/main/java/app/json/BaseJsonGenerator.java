/*
 * Supplies shared configuration for a JSON generator built on Jackson's GeneratorBase. It keeps
 * the escape table, the highest character written without escaping, the separator between
 * root-level values, and an unquotedNames flag. That flag holds the inverse of QUOTE_FIELD_NAMES,
 * and the constructor, enable, disable and overrideStdFeatures each recompute it after the feature
 * bits change. writeValue maps the write context's status to the matching pretty-printer callback,
 * or reports an error when a field name was expected.
 */
package app.json;

import com.fasterxml.jackson.core.util.VersionUtil;

import java.io.IOException;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.core.SerializableString;
import com.fasterxml.jackson.core.StreamWriteCapability;

public abstract class BaseJsonGenerator extends com.fasterxml.jackson.core.base.GeneratorBase
{
   
    /**
     * Jackson's escape codes for 7-bit characters, used whenever no custom CharacterEscapes object
     * is installed.
     */
    public static final int[] DEFAULT_ESCAPES = com.fasterxml.jackson.core.io.CharTypes.get7BitOutputEscapes();

    public final com.fasterxml.jackson.core.io.IOContext ioContext;
    public int[] outputEscapes = DEFAULT_ESCAPES;

    /**
     * Stays 0 unless ESCAPE_NON_ASCII is enabled at construction or setHighestNonEscapedChar is
     * called.
     */
    public int maxNonEscaped;
    public SerializableString rootValueSeparator;
    /**
     * Kept as the inverse of the QUOTE_FIELD_NAMES bit, so writers can test it without decoding
     * _features.
     */
    public boolean unquotedNames;
    public com.fasterxml.jackson.core.io.CharacterEscapes characterEscapes;

    public static final com.fasterxml.jackson.core.util.JacksonFeatureSet<StreamWriteCapability> DEFAULT_WRITE_CAPABILITIES
        = com.fasterxml.jackson.core.JsonGenerator.DEFAULT_WRITE_CAPABILITIES;
    
    public BaseJsonGenerator(com.fasterxml.jackson.core.io.IOContext ioCtx, int features, ObjectCodec codec) {
        super(features, codec);

        this.ioContext = ioCtx;
       
        rootValueSeparator = com.fasterxml.jackson.core.util.DefaultPrettyPrinter.DEFAULT_ROOT_VALUE_SEPARATOR;
       
        // The limit is raised to 127 only when non-ASCII escaping is requested; otherwise the
        // field keeps its default of 0.
        if (com.fasterxml.jackson.core.JsonGenerator.Feature.ESCAPE_NON_ASCII.enabledIn(features)) {
            maxNonEscaped = 127;
        }
        unquotedNames = !com.fasterxml.jackson.core.JsonGenerator.Feature.QUOTE_FIELD_NAMES.enabledIn(features);
    }

    @Override
    public com.fasterxml.jackson.core.JsonGenerator overrideStdFeatures(int values, int mask)
    {
        // The base class applies the mask first, because the flag is recomputed from the updated
        // _features; for example, values 0 with a mask holding QUOTE_FIELD_NAMES clears that bit
        // and sets unquotedNames to true.
        super.overrideStdFeatures(values, mask);
       
        unquotedNames = !com.fasterxml.jackson.core.JsonGenerator.Feature.QUOTE_FIELD_NAMES.enabledIn(_features);
        return this;
    }
    

    public void reportFieldNameError(String op) throws IOException {
        // The message names the attempted operation and describes the current write context;
        // _reportError then throws it as a generation exception.
        _reportError(String.format("Can not %s, expecting field name (context: %s)", op, _writeContext.typeDesc()));
    }
    
    // Dispatches on the write status of the current context.
    public void writeValue(final String where, final int id) throws IOException {
    	// Each status selects the separator the pretty printer emits before the next value: start
    	// of array or object entries, after a comma, after a colon, or between root values.
    	switch (id) {
		case com.fasterxml.jackson.core.json.JsonWriteContext.STATUS_OK_AS_IS: 
			if (_writeContext.inArray()) {
				_cfgPrettyPrinter.beforeArrayValues(this);
			} else if (_writeContext.inObject()) {
				_cfgPrettyPrinter.beforeObjectEntries(this);
			}
			break;
			
		case com.fasterxml.jackson.core.json.JsonWriteContext.STATUS_OK_AFTER_COMMA:
			_cfgPrettyPrinter.writeArrayValueSeparator(this);
			break;
		case com.fasterxml.jackson.core.json.JsonWriteContext.STATUS_OK_AFTER_COLON:
			_cfgPrettyPrinter.writeObjectFieldValueSeparator(this);
			break;
		case com.fasterxml.jackson.core.json.JsonWriteContext.STATUS_OK_AFTER_SPACE:
			_cfgPrettyPrinter.writeRootValueSeparator(this);
			break;
		// STATUS_EXPECT_VALUE has no case, so it goes to the default branch along with any other unlisted
		// value.
		case com.fasterxml.jackson.core.json.JsonWriteContext.STATUS_EXPECT_NAME: 
			// A value written where the object expects a field name is an error, and where
			// describes the attempted write in the message.
			reportFieldNameError(where);
			break;
		// Any other status is an unexpected context state, so an internal error is thrown.
		default: VersionUtil.throwInternal();
		}
		
	}
    @Override
  public com.fasterxml.jackson.core.util.JacksonFeatureSet<StreamWriteCapability> getWriteCapabilities() {
  	return DEFAULT_WRITE_CAPABILITIES;
  }
    @Override
    public com.fasterxml.jackson.core.JsonGenerator setCharacterEscapes(com.fasterxml.jackson.core.io.CharacterEscapes con)  {
        this.characterEscapes = con;
        // A null argument restores the default 7-bit table; otherwise the ASCII escape codes of
        // the supplied object replace it, and getCharacterEscapes returns that object.
        if (con == null) {
            outputEscapes = DEFAULT_ESCAPES;
        } else {
            outputEscapes = con.getEscapeCodesForAscii();
        }
        return this;
    }
    
    @Override
    public com.fasterxml.jackson.core.JsonGenerator enable(com.fasterxml.jackson.core.JsonGenerator.Feature f)
    {
        // The base class updates the feature bits first; only QUOTE_FIELD_NAMES also changes the
        // local flag.
        super.enable(f);
     
        if (f == com.fasterxml.jackson.core.JsonGenerator.Feature.QUOTE_FIELD_NAMES) { 
            unquotedNames = false;
        }
        return this;
    }

    @Override
    public com.fasterxml.jackson.core.JsonGenerator disable(com.fasterxml.jackson.core.JsonGenerator.Feature f)
    {
    	
        super.disable(f);

        if (f == com.fasterxml.jackson.core.JsonGenerator.Feature.QUOTE_FIELD_NAMES) {
            unquotedNames = true;
        }
        return this;
    }
    @Override
    public com.fasterxml.jackson.core.io.CharacterEscapes getCharacterEscapes() {
        return characterEscapes;
    }

    @Override
    public com.fasterxml.jackson.core.JsonGenerator setHighestNonEscapedChar(int maxNonEscaped) {
        // Negative values are clamped to 0; for example, -5 becomes 0 while 200 is kept.
        this.maxNonEscaped = (maxNonEscaped < 0 ? 0 : maxNonEscaped);
        return this;
    }
    
    
    @Override
    public com.fasterxml.jackson.core.JsonGenerator setRootValueSeparator(SerializableString separator) {
        rootValueSeparator = separator;
        return this;
    }
    
    @Override
    public Version version() {
        // Looks up version information for the runtime class, not for this base class.
        return VersionUtil.versionFor(getClass());
    }
    @Override
    public int getHighestEscapedChar() { 
    return maxNonEscaped; 
    }
}
