/*
 * Holds one element's list of namespace bindings on top of an optional parent NamespaceContext,
 * answering prefix and URI lookups locally first and then from the parent. Lookups by prefix and
 * by URI use maps built from the bindings on first use and kept in prefixMap and uriMap. The maps
 * are not rebuilt afterwards, so later changes to the list are not seen. Prefix enumeration scans
 * the bindings directly and appends the parent's prefixes. The same bindings are written out as
 * xmlns declarations, either as text or through an XMLStreamWriter.
 */
package xmlevent;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

import org.codehaus.stax2.ri.EmptyIterator;
import com.ctc.wstx.util.BaseNsContext;

import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.XMLStreamException;

import javax.xml.stream.events.Namespace;

public class NamespaceStack extends BaseNsContext {

	/** 上下文指定前缀名字空间 */
    public final NamespaceContext parentContext;

    /** 绑定的名字空间 */
	public final List<Namespace> bindings;

	public Map<String, Namespace> prefixMap = null;
	public Map<String, Namespace> uriMap = null;

	public NamespaceStack(NamespaceContext parentCtxt, List<Namespace> origBindings)
	{
		super();
	    this.parentContext = parentCtxt;
		// A null list becomes an empty list, so every method can iterate bindings without a null
		// check.
		if (origBindings == null) {
			bindings = Collections.<Namespace>emptyList();
		} else {
			bindings = origBindings;
		}
	}

	public static BaseNsContext create(NamespaceContext nsCtxt,
			List<Namespace> origBindings) {
		return new NamespaceStack(nsCtxt, origBindings);
	}
	
	/**
	 * 实现父类NamespaceContext接口关联方法：根据前缀获取URI
	 */
	@Override
	public String doGetNamespaceURI(String prefix) {
	    if (prefixMap == null){
	        prefixMap = buildPrefixMap();
	    }
	    Namespace entry = prefixMap.get(prefix);
	    // Only a prefix absent from the local bindings falls through to the parent; with no parent
	    // the lookup yields null.
	    if (entry == null) {
	        if (parentContext != null) {
	            return parentContext.getNamespaceURI(prefix);
	        }
	    }
	    return entry == null ? null : entry.getNamespaceURI();
	}

	/**
	 * 实现父类NamespaceContext接口关联方法：根据URI获取前缀
	 */
	@Override
	public String doGetPrefix(String namespaceURI) {
	    if (uriMap == null){
	        uriMap = buildUriMap();
	    }
	    Namespace entry = uriMap.get(namespaceURI);
	    // Same fallback as doGetNamespaceURI, keyed by URI instead of prefix.
	    if (entry == null) {
	        if (parentContext != null) {
	            return parentContext.getPrefix(namespaceURI);
	        }
	    }
	    return entry == null ? null : entry.getPrefix();
	}

	/**
	 * 获取所有前缀
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Iterator<String> doGetPrefixes(String namespaceURI) {
		ArrayList<String> ret = null;
		for (int i = 0, len = bindings.size(); i < len; i++) {
			Namespace ns = bindings.get(i);
    		String URI = ns.getNamespaceURI();
    		// Null URIs and prefixes are turned into the empty string, matching the keys used by
    		// buildUriMap and buildPrefixMap.
    		if (URI == null) {
    			URI = "";
    		}
    		if (URI.equals(namespaceURI)) { // match
    			if (ret == null) { // lazy creation of result
    				ret = new ArrayList<String>();
    			}
    			String prefix = ns.getPrefix();
    			if (prefix == null) {
    				prefix = "";
    			}
    			ret.add(prefix);
			}
		}
		if (parentContext != null) {
			Iterator<String> it = parentContext.getPrefixes(namespaceURI);
			// With no local match the parent's iterator is returned as is; otherwise the local
			// prefixes come first, followed by the parent's.
			if (ret == null) {
				return it;
			}
			while (it.hasNext()) {
				ret.add(it.next());
			}
		}
		return ret == null ? EmptyIterator.getInstance() : ret.iterator();
	}

	@Override
	public Iterator<Namespace> getNamespaces() {
		return bindings.iterator();
	}

	@Override
	public void outputNamespaceDeclarations(Writer w) throws IOException {
		for (int i = 0, len = bindings.size(); i < len; i++) {
    		Namespace ns = bindings.get(i);
    		w.write(' ');
        	w.write("xmlns");
        	// A default declaration is written as bare xmlns, e.g. xmlns="u"; a prefixed one is
        	// written as xmlns:p="u".
        	if (!ns.isDefaultNamespaceDeclaration()) {
        		w.write(':');
				w.write(ns.getPrefix());
        	}
        	w.write("=\"");
        	w.write(ns.getNamespaceURI());
        	w.write('"');
        }
	}

	@Override
	public void outputNamespaceDeclarations(XMLStreamWriter w) throws XMLStreamException {
		for (int i = 0, len = bindings.size(); i < len; i++) {
    		Namespace ns = bindings.get(i);
    		if (ns.isDefaultNamespaceDeclaration()) {
				w.writeDefaultNamespace(ns.getNamespaceURI());
    		} else {
    			w.writeNamespace(ns.getPrefix(), ns.getNamespaceURI());
    		}
		}
	}

	/**
	 * Builds a map from namespace URI to namespace binding.
	 */
	public final Map<String, Namespace> buildUriMap()
	{
		int count = bindings.size();
		if (count == 0) {
			return Collections.<String,Namespace>emptyMap();
		}
		// Capacity is count plus half of count plus one, e.g. 4 bindings give 4+2+1=7. When two
		// bindings share a URI, the later one replaces the earlier.
		Map<String,Namespace> m = new LinkedHashMap<String,Namespace>(count+1+(count>>1));
		for (int i = 0; i < count; i++) {
			Namespace ns = bindings.get(i);
			String URI = ns.getNamespaceURI();
			if (URI == null) {
				URI = "";
			}
			m.put(URI, ns);
		}
		return m;
	}

	/**
	 * Builds a map from prefix to namespace binding.
	 */
	public final Map<String, Namespace> buildPrefixMap()
	{
		int count = bindings.size();
		if (count == 0) {
			return Collections.<String,Namespace>emptyMap();
		}
		Map<String,Namespace> m = new LinkedHashMap<String,Namespace>(count+1+(count>>1));
		for (int i = 0; i < count; i++) {
		    Namespace ns = bindings.get(i);
			String prefix = ns.getPrefix();
			if (prefix == null) {
				prefix = "";
			}
			// A repeated prefix keeps only the last binding with that prefix in the list.
			m.put(prefix, ns);
		}
		return m;
	}

}
