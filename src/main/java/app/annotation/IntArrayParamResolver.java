package app.annotation;

import g50.d_2;
import g50.e_2;
import g50.g_2;

import java.util.ArrayList;
import java.util.List;

public class IntArrayParamResolver extends e_2 {

    public IntArrayParamResolver() {
        super(0);
    }

    @Override
    public List<g_2> a(d_2 parameter) {
        List<g_2> arrayList = new ArrayList<g_2>();
        IntArrayParam intArrayParam = parameter.g(IntArrayParam.class);
        for (int i : intArrayParam.ints()) {
            arrayList.add(new g_2.a(Integer.valueOf(i), "ints"));
        }
        return arrayList;
    }
}
