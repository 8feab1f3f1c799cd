package relax.grammar;

import grammar.Expression;
import nameclass.IncludeNameClass;

import org.xml.sax.Locator;

import parsing.GrammarParser;

public class AnyOtherElement extends GrammarParser {

    @Override
    public Expression build() {
        String include = startTag.getAttribute("includeNamespace");
        String exclue = startTag.getAttribute("excludeNamespace");
        // Both attributes together is an error; after reporting it, include is kept and the
        // exclusion dropped so building continues.
        if (include != null && exclue != null) {
            reader.reportError("GrammarReader.ConflictingAttribute",
                    new Object[] { "includeNamespace", "excludeNamespace" },
                    null, new Locator[] { location });
            exclue = null;
        }
        // Without either attribute every namespace is accepted.
        if (include == null && exclue == null) {
            exclue = "";
        }
        IncludeNameClass undefinedElement = new IncludeNameClass(location, include, exclue);
        ((RelaxGrammarReader) reader).namespaces.add(undefinedElement);
        return undefinedElement;
    }

}
