package app.json;

import java.util.HashSet;

import ra.n_2;

/**
 * Finds repeated names within one source, keeping the first two names in fields and building a set
 * only when a third distinct name arrives.
 */
public class DuplicateKeyTracker {
	    public final Object source; 
	    public String firstName;
	    public String secondName;
	   
	    public HashSet<String> names;

	    public DuplicateKeyTracker(Object src) {
	        source = src;
	    }

	    public static DuplicateKeyTracker ofGenerator(ra.k_2 generator) {
	        return new DuplicateKeyTracker(generator);
	    }

	    public static DuplicateKeyTracker ofNode(n_2 node) {
	        return new DuplicateKeyTracker(node);
	    }

	    /**
	     * The copy keeps the same source but starts with no registered names.
	     */
	    public DuplicateKeyTracker copy() {
	        return new DuplicateKeyTracker(source);
	    }

	    public ra.l_2 getToken() {
	        // Returns null for any source that is not an n_2.
	        return (source instanceof n_2) ? ((n_2) source).U0() : null;
	    }

	    public Object getValue() {
	        return source;
	    }

	    // Returns true if the name was already registered.
	    public boolean registerName(String name) throws ra.m_2 {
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
	        // The set is seeded with both field names so they are still caught later. For example,
	        // "a", "b", "c" gives {a, b, c}, and a later "a" returns true.
	        if (names == null) {
	            names = new HashSet<>(16);
	            names.add(firstName);
	            names.add(secondName);
	        }
	        return !names.add(name);
	    }

	    /**
	     * Clears every name so the tracker can be reused for the next object with the same source.
	     */
	    public void reset() {
	         firstName = null;
	        secondName = null;
	        names = null;
	    }
	}
