/*
 * Builds the expression for a RELAX Core anyOtherElement tag from its includeNamespace and
 * excludeNamespace attributes. The resulting AnyOtherElementExp is added to the owning
 * RelaxGrammarReader's namespaces set, which getSchema later passes on, and it is also returned.
 */
package relax.grammar;

import com.sun.msv.grammar.Expression;
import com.sun.msv.relaxns.grammar.relax.AnyOtherElementExp;

import org.xml.sax.Locator;

import com.sun.msv.reader.ExpressionWithoutChildState;

public class AnyOtherElement extends ExpressionWithoutChildState {

    @Override
    public Expression makeExpression() {
        String include = startTag.getAttribute("includeNamespace");
        String exclue = startTag.getAttribute("excludeNamespace");
        if (include != null && exclue != null) {
            reader.reportError("GrammarReader.ConflictingAttribute",
                    new Object[] { "includeNamespace", "excludeNamespace" },
                    null, new Locator[] { location });
            // Dropping the exclusion makes the conflicting case behave as if only includeNamespace
            // were given.
            exclue = null;
        }
        // Without either attribute every namespace is accepted.
        if (include == null && exclue == null) {
            exclue = "";
        }
        AnyOtherElementExp undefinedElement = new AnyOtherElementExp(location, include, exclue);
        ((RelaxGrammarReader) reader).namespaces.add(undefinedElement);
        return undefinedElement;
    }

}
