/*
 * Supplies JUnit theory arguments from the IntArrayParam annotation on a parameter, one candidate
 * per listed int, in declaration order.
 */
package app.annotation;

import org.junit.experimental.theories.ParameterSignature;
import org.junit.experimental.theories.ParameterSupplier;
import org.junit.experimental.theories.PotentialAssignment;

import java.util.ArrayList;
import java.util.List;

public class IntArrayParamResolver extends ParameterSupplier {

    public IntArrayParamResolver() {
        super();
    }

    @Override
    public List<PotentialAssignment> getValueSources(ParameterSignature parameter) {
        List<PotentialAssignment> arrayList = new ArrayList<PotentialAssignment>();
        // The parameter is expected to carry IntArrayParam; an empty ints array yields an empty
        // list.
        IntArrayParam intArrayParam = parameter.getAnnotation(IntArrayParam.class);
        for (int i : intArrayParam.ints()) {
            // Each value is boxed and labelled ints, so all candidates share one name.
            arrayList.add(PotentialAssignment.forValue("ints", Integer.valueOf(i)));
        }
        return arrayList;
    }
}
