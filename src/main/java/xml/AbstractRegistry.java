package xml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import dispatch.ComponentSource;
import dispatch.Registry;

public abstract class AbstractRegistry implements Registry {

	public final Map entries = new HashMap();

	public ComponentSource find( String namespaceUri ) {
		return (ComponentSource) entries.get(namespaceUri);
	}

	public Iterator names() {
		return entries.keySet().iterator();
	}

	public ComponentSource[] all() {
		// Order follows HashMap iteration and is unspecified.
		ComponentSource[] dst = new ComponentSource[entries.size()];
		entries.values().toArray(dst);
		return dst;
	}

	public void register( String namespaceUri, ComponentSource source ) {
		// Each namespace URI can be registered once. A duplicate throws and the first source
		// stays.
		if( entries.containsKey(namespaceUri) )
			throw new IllegalArgumentException();
		entries.put( namespaceUri, source );
	}
}
