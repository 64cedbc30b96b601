// Stand-in for jacob's COM dispatch handle (com.jacob.com.Dispatch). COM automation of Word/WPS needs Windows and
// the Office program, which this installation has not: every object behaves as an empty document object.
// Properties that were put are read back; any other property or call gives a further empty object, "Count" gives 0
// and calls answering a condition (Find.Execute, HasText) give false, so the calling code runs to its end.
package com.jacob.com;

import java.util.HashMap;
import java.util.Map;

public class Dispatch {
	private Map properties = new HashMap();

	public static Variant call(Dispatch target, String name, Object... args) {
		return new Variant(new Dispatch());
	}

	public static Variant get(Dispatch target, String name) {
		if (target.properties.containsKey(name)) {
			return new Variant(target.properties.get(name));
		}
		if ("Count".equalsIgnoreCase(name)) {
			return new Variant(Integer.valueOf(0));
		}
		return new Variant(new Dispatch());
	}

	public static void put(Dispatch target, String name, Object value) {
		target.properties.put(name, value instanceof Variant ? ((Variant) value).getValue() : value);
	}
}
