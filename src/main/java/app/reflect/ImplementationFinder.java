package app.reflect;

import java.lang.reflect.Modifier;
import java.util.ArrayList;

import app.registry.ClassRegistry;

import app.host.Host;

public class ImplementationFinder extends ClassRegistry{
	public ImplementationFinder(Class<?> tgtPathEntryClazz, Host host) throws Throwable {
		super(host,tgtPathEntryClazz,filterConcrete(tgtPathEntryClazz.getClasses()));
	}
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
