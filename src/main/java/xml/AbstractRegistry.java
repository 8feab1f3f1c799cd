/*
 * Maps namespace URIs to island schemas for dispatching, leaving the top-level verifier to
 * subclasses; a lookup of an unregistered namespace returns null.
 */
package xml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.iso_relax.dispatcher.IslandSchema;
import org.iso_relax.dispatcher.SchemaProvider;

public abstract class AbstractRegistry implements SchemaProvider {

	public final Map entries = new HashMap();

	public IslandSchema getSchemaByNamespace( String namespaceUri ) {
		return (IslandSchema) entries.get(namespaceUri);
	}

	public Iterator iterateNamespace() {
		return entries.keySet().iterator();
	}

	public IslandSchema[] getSchemata() {
		IslandSchema[] dst = new IslandSchema[entries.size()];
		entries.values().toArray(dst);
		return dst;
	}

	public void register( String namespaceUri, IslandSchema source ) {
		// A namespace can be registered once; a second registration throws and keeps the first
		// schema.
		if( entries.containsKey(namespaceUri) )
			throw new IllegalArgumentException();
		entries.put( namespaceUri, source );
	}
}
