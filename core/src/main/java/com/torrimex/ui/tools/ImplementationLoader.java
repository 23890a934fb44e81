package com.torrimex.ui.tools;

/**
 * Finds the implementation of a type by name: the class <code>&lt;type name&gt;Impl</code>, loaded
 * by the type's own class loader.
 */
public class ImplementationLoader {

	/**
	 * @return a new instance of the type's implementation, made with its no-argument constructor
	 * @throws IllegalStateException when the implementation is missing or cannot be made
	 */
	public static Object newInstance(Class<?> type) {
		String name = type.getName() + "Impl";
		try {
			return type.getClassLoader().loadClass(name).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("No implementation " + name, e);
		}
	}
}
