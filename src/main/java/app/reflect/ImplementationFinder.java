/*
 * Acts as a JUnit suite runner over the public member classes of the class it is given. It drops
 * abstract ones so that only instantiable classes are passed to the suite.
 */
package app.reflect;

import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.junit.runners.Suite;

import org.junit.runners.model.RunnerBuilder;

public class ImplementationFinder extends Suite{
	public ImplementationFinder(Class<?> tgtPathEntryClazz, RunnerBuilder host) throws Throwable {
		super(host,tgtPathEntryClazz,filterConcrete(tgtPathEntryClazz.getClasses()));
	}
	/**
	 * Keeps input order. Interfaces carry the abstract modifier, so they are dropped too, and an
	 * empty input gives an empty array.
	 */
	public static Class<?>[] filterConcrete(Class<?>[] tgtClasses) {
		ArrayList<Class<?>> result = new ArrayList<Class<?>>(tgtClasses.length);
		for (Class<?> clazz:tgtClasses) {
			if (!Modifier.isAbstract(clazz.getModifiers()))
				result.add(clazz);
		}
		Class<?>[] array=new Class<?>[result.size()];
		array=result.toArray(array);
		return array;
	}

}
