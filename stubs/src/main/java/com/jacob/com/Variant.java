// Stand-in for jacob's COM value (com.jacob.com.Variant): holds a plain Java value (see Dispatch).
package com.jacob.com;

public class Variant {
	private Object value;

	public Variant(Object value) {
		this.value = value;
	}

	Object getValue() {
		return value;
	}

	public Dispatch toDispatch() {
		return value instanceof Dispatch ? (Dispatch) value : new Dispatch();
	}

	public boolean getBoolean() {
		return toBoolean();
	}

	public boolean toBoolean() {
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		return value instanceof String && Boolean.valueOf((String) value).booleanValue();
	}

	/**
	 * Converts any held value as toInt does, giving 0 on failure; jacob's getInt throws unless the
	 * Variant holds an int.
	 */
	public int getInt() {
		return toInt();
	}

	public int toInt() {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String toString() {
		return value instanceof Dispatch ? "" : String.valueOf(value);
	}
}
