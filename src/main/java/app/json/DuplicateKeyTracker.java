/*
 * Detects repeated names within one scope and holds the parser or generator it belongs to, so a
 * caller can report where a duplicate occurred. The first two names sit in plain fields, and a
 * HashSet is created only on the third distinct name, so small scopes allocate no set. reset
 * clears every name for reuse.
 */
package app.json;

import java.util.HashSet;

import com.fasterxml.jackson.core.JsonParser;

public class DuplicateKeyTracker {
	    public final Object source; 
	    public String firstName;
	    public String secondName;
	   
	    public HashSet<String> names;

	    public DuplicateKeyTracker(Object src) {
	        source = src;
	    }

	    public static DuplicateKeyTracker ofGenerator(com.fasterxml.jackson.core.JsonGenerator generator) {
	        return new DuplicateKeyTracker(generator);
	    }

	    public static DuplicateKeyTracker ofNode(JsonParser node) {
	        return new DuplicateKeyTracker(node);
	    }

	    /**
	     * The copy shares the source but starts with no names registered.
	     */
	    public DuplicateKeyTracker copy() {
	        return new DuplicateKeyTracker(source);
	    }

	    public com.fasterxml.jackson.core.JsonLocation getToken() {
	        // Returns null for any source that is not a JsonParser.
	        return (source instanceof JsonParser) ? ((JsonParser) source).currentLocation() : null;
	    }

	    public Object getValue() {
	        return source;
	    }

	    // Returns true if the name was already registered.
	    public boolean registerName(String name) throws com.fasterxml.jackson.core.JsonParseException {
	        // For example, registering a, b, a returns false, false, true; registering c next
	        // builds the set {a, b}, adds c and returns false.
	        if (firstName == null) {
	            firstName = name;
	            return false;
	        }
	        if (name.equals(firstName)) {
	            return true;
	        }
	        if (secondName == null) {
	            secondName = name;
	            return false;
	        }
	        if (name.equals(secondName)) {
	            return true;
	        }
	        if (names == null) {
	            names = new HashSet<>(16);
	            names.add(firstName);
	            names.add(secondName);
	        }
	        return !names.add(name);
	    }

	    public void reset() {
	         firstName = null;
	        secondName = null;
	        names = null;
	    }
	}
