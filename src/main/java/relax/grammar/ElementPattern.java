package relax.grammar;

import com.sun.msv.grammar.relax.RELAXModule;
import com.sun.msv.reader.ChildlessState;
import com.sun.msv.reader.State;
import com.sun.msv.reader.relax.core.InterfaceState;
import com.sun.msv.util.StartTagInfo;

/**
 * The interface state of RelaxGrammarReader: besides element rules, "export" marks an attPool
 * role and "hedgeExport" a hedge rule label as exported, so other islands can refer to them.
 */
public class ElementPattern extends InterfaceState {

    @Override
    protected State createChildState(StartTagInfo tag) {
        RelaxGrammarReader reader = (RelaxGrammarReader) this.reader;
        if (!"http://www.xml.gr.jp/xmlns/relaxCore".equals(tag.namespaceURI)) {
            return null;
        }
        if (tag.localName.equals("div")) {
            return new ElementPattern();
        }
        RELAXModule module = reader.getRoot();
        if (tag.localName.equals("export")) {
            String role = tag.getAttribute("role");
            if (role != null) {
                module.attPools.getOrCreate(role).exported = true;
                return new ChildlessState();
            }
        }
        if (tag.localName.equals("hedgeExport")) {
            String label = tag.getAttribute("label");
            if (label == null) {
                reader.reportError("GrammarReader.MissingAttribute", "hedgeExport", "label");
            } else {
                module.hedgeRules.getOrCreate(label).exported = true;
            }
            return new ChildlessState();
        }
        return super.createChildState(tag);
    }
}
