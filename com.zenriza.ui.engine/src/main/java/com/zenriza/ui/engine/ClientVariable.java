/*
 * Holds one named, typed variable whose value arrives as a string. The types "Integer" and "Long"
 * also keep a long copy, and in cumulative mode each new value is added to a running total.
 * setValue stores the string as both value and source, while setValueOnly stores only value. Both
 * add to the total when cumulative and then refresh longValue. getShortName and getActionName
 * cache the two halves of the name split at its last slash, and setName and clear reset those
 * caches.
 */
package com.zenriza.ui.engine;

import com.zenriza.engine.core.common.objects2.IVariable;

import java.util.Map;

public class ClientVariable implements IVariable {
	private String name = null;
	private String value = null;
	private String type = null;
	private boolean realTimeReport = false;
	private String source = null;
	private long longValue;
	private long precLongValue;
	private Object cumulativeValue = null;
	/* type object = value or cumulative value*/

	public long getLongValue() {
		// Value stored by the last setter run. For a cumulative variable it is the running total,
		// not the latest value.
		return longValue;
	}

	/**
	 * Copies the map entries as they are. isCumulative stays false and longValue is not computed,
	 * so a cumulativeValue read from the map does not feed getLongValue until a setter runs.
	 */
	@SuppressWarnings("unchecked")
	public ClientVariable(Map<String, Object> map) {
		this.cumulativeValue = map.get("cumulativeValue");
		this.name = (String) map.get("name");
		this.realTimeReport = (Boolean) map.get("realTimeReport");
		this.source = (String) map.get("source");
		this.type = (String) map.get("type");
		this.value = (String) map.get("value");
	}

	public ClientVariable() {
		super();
		this.realTimeReport = false;
	}

	public Map<String, Object> toMap() {
		return null;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
		// Both cached names come from name, so they are cleared here and rebuilt on the next call.
		shortName = null;
		actionName = null;
	}

	@Override
	public String getValue() {
		return this.value;
	}

	/**
	 * Parses value by type, with "Float" giving a Double. An unknown type gives null. A null type,
	 * a null value or unparsable text throws inside the try and also gives null. For example, type
	 * "Long" with "12" gives 12L.
	 */
	public Object getTypedValue() {
		try {
			if (this.getType().equals("Integer"))
				return Integer.valueOf(this.value);
			if (this.getType().equals("Long"))
				return Long.valueOf(this.value);
			if (this.getType().equals("Float"))
				return Double.valueOf(this.value);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * The first value seeds the total and later values add to it. For example, Integer values "3"
	 * then "4" give 3, then 7. A parse failure prints the trace and leaves the total unchanged.
	 */
	private void cumulValue() {
		if (this.value == null)
			return;
		try {
			if (this.cumulativeValue == null) {
				// cumulative at 0
				if (this.type.equals("Integer"))
					this.cumulativeValue = Integer.valueOf(this.value);
				else if (this.type.equals("Long"))
					this.cumulativeValue = Long.valueOf(this.value);
				else if (this.type.equals("Float"))
					this.cumulativeValue = Double.valueOf(this.value);
			} else {
				// cumulative >0
				if (this.type.equals("Integer"))
					this.cumulativeValue = ((Integer) this.cumulativeValue)
							.intValue() + Integer.valueOf(this.value).intValue();
				else if (this.type.equals("Long"))
					this.cumulativeValue = (Long) this.cumulativeValue
							+ Long.valueOf(this.value);
				else if (this.type.equals("Float"))
					this.cumulativeValue = (Double) this.cumulativeValue
							+ Double.valueOf(this.value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Set by the two-argument setters and kept until setValue(String, boolean) is called with
	 * false.
	 */
	boolean isCumulative = false;

	public void setValue(String pValue, boolean cumulative) {
		this.isCumulative = cumulative;
		setValue(pValue);
	}

	public void setValue(String pValue) {

		// source follows every value set through setValue, but setValueOnly leaves it unchanged.
		this.source = pValue;
		setValueOnly(pValue);

	}

	public void setValueOnly(String pValue) {
		this.value = pValue;
		// cumulative
		if (this.isCumulative)
			cumulValue();
		// Runs after the cumulation so that longValue reflects the updated total.
		setLongValue();
	}

	boolean toUpdate = false;

	private void setLongValue() {
		if (isNumeric()) {
			// Keeps the previous long before overwriting it. Non-numeric types leave both fields
			// untouched.
			this.precLongValue = this.longValue;
			this.longValue = getLongvalue();
		}
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isRealTimeReport() {
		return this.realTimeReport;
	}

	public void setRealTimeReport(boolean realTimeReport) {
		this.realTimeReport = realTimeReport;
	}

	public String getSource() {
		return this.source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public Object getCumulativeValue() {
		return this.cumulativeValue;
	}

	/**
	 * A non-null cumulativeValue replaces the total instead of having lastValue added to it. A
	 * null one delegates to setValue, where the current isCumulative flag decides whether
	 * lastValue is added.
	 */
	public void setValue(String lastValue, Object cumulativeValue) {
		if (cumulativeValue == null)
			setValue(lastValue);
		else {
			this.isCumulative = true;
			this.source = lastValue;
			this.value = lastValue;
			this.cumulativeValue = cumulativeValue;
			setLongValue();
		}
	}

	/**
	 * Resets the fields and caches but leaves isCumulative, realTimeReport and the long values as
	 * they were.
	 */
	public void clear() throws Exception {
		this.name = null;
		this.value = null;
		this.type = null;
		this.source = null;
		this.cumulativeValue = null;
		shortName = null;
		actionName = null;
	}

	public String toString() {
		String ret = null;
		ret = "Variable : " + "\tName:" + this.name + "\n" + "\tValue:" + this.value + "\n" + "\tType:" + this.type + "\n";
		return ret;
	}

	/**
	 * A null map gives null instead of an empty variable.
	 */
	public static IVariable getVariable(Map<String, Object> map) {
		if (map != null)
			return new ClientVariable(map);
		else
			return null;
	}

	private String shortName;
	private String actionName;
	private String oldValue;

	public String getShortName() {
		if (this.shortName == null) {
			// For example, "a/b/c" gives "c", and a name without a slash is used whole.
			int index = this.name.lastIndexOf("/");
			if (index > -1)
				this.shortName = this.name.substring(index + 1);
			else
				this.shortName = this.name;
		}
		return this.shortName;
	}

	public String getActionName() {
		if (this.actionName == null) {
			int index = getName().lastIndexOf("/");
			// For example, "a/b/c" gives "a/b". Without a slash the field stays null, so the
			// lookup is repeated on every call.
			if (index > -1)
				this.actionName = getName().substring(0, index);
		}
		return this.actionName;
	}

	public boolean isCore() {
		return getShortName().startsWith("CORE_");
	}

	/**
	 * "Float" is not numeric here, so no long value is kept for it.
	 */
	public boolean isNumeric() {
		if (getType() != null) {
			if (getType().equals("Integer") || getType().equals("Long")) {
				return true;
			}
		}
		return false;
	}

	private long getLongvalue() {
		if (this.value == null)
			return 0l;
		Object value = null;
		// A cumulative variable reports its running total. If the total is null, the parsed value
		// is used instead.
		if (this.isCumulative)
			try {
				value = getCumulativeValue();
			} catch (Exception e) {
				// nothing
			}
		if (value == null)
			value = getTypedValue();
		if (value != null) {
			// For example, an Integer total of 7 gives 7L.
			if (getType().equals("Integer")) {
				return ((Integer) value).longValue();
			} else if (getType().equals("Long")) {
				return (Long) value;
			}
		}
		return 0l;
	}

}
