/*
 * Static helpers for equals, hashCode and toString. ToStringHelper collects "name=value" strings
 * and joins them under the instance's simple class name.
 */
package auth.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;

@Keep
public final class ObjectUtils {
	/**
	 * Arrays.hashCode over the varargs array: order matters, and a call with no arguments gives 1.
	 */
	@Keep
	public static int hashCode(Object... values) {
		return Arrays.hashCode(values);
	}

	@Keep
	public static boolean equal(@Nullable Object value1, @Nullable Object value2) {
		// Identical references, including two nulls, are equal; a null first argument with a
		// non-null second is not.
		return value1 == value2 || value1 != null && value1.equals(value2);
	}

	@Keep
	public static ToStringHelper toStringHelper(Object value) {
		return new ToStringHelper(value);
	}

	public ObjectUtils() {
		throw new AssertionError("Uninstantiable");
	}

	@Keep
	public static final class ToStringHelper {
		public final List<String> fieldList;
		public final Object instance;

		public ToStringHelper(Object value) {
			Preconditions.checkNotNull(value);
			this.instance = value;
			this.fieldList = new ArrayList();
		}

		/**
		 * String.valueOf turns a null value into "null"; the builder capacity is exactly name, '='
		 * and value lengths.
		 */
		@Keep
		public final ToStringHelper add(String name, @Nullable Object value) {
			List fields = this.fieldList;
			Preconditions.checkNotNull(name);
			String valueString = String.valueOf(value);
			int nameLength = name.length() + 1;
			int capacity = valueString.length() + nameLength;
			StringBuilder builder = (new StringBuilder(capacity)).append(name).append("=").append(valueString);
			fields.add(builder.toString());
			return this;
		}

		/**
		 * Example: an instance of class Foo with add("a", 1) and add("b", null) gives Foo{a=1,
		 * b=null}; with no fields it gives Foo{}.
		 */
		@Override
		@Keep
		public final String toString() {
			StringBuilder builder = new StringBuilder(100);
			String className = this.instance.getClass().getSimpleName();
			builder.append(className);
			builder.append('{');
			int size = this.fieldList.size();
			int i = 0;

			while (i < size) {
				Object field = this.fieldList.get(i);
				builder.append((String) field);
				if (i < size - 1) {
					builder.append(", ");
				}

				++i;
			}

			builder.append('}');
			return builder.toString();
		}
	}
}
