/*
 * Supplies table cell text for variables. Column 0 shows the name, cut to the part after the last
 * slash unless fullName is set. Column 1 shows the value; Integer, Long and Double values are
 * reformatted with grouping, and a cumulative value that formats differently is appended in
 * parentheses. Column 2 shows the type name, and no images are supplied.
 */
package com.zenriza.ui.engine.variable;

import com.zenriza.engine.core.common.objects2.IVariable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Viewer labels
 *
 */
public class VariableLabelProviderMode1 extends LabelProvider implements ITableLabelProvider {
	boolean fullName = false;

	public VariableLabelProviderMode1(boolean fullName) {
		this.fullName = fullName;
	}

	static DecimalFormatSymbols dfs = new DecimalFormatSymbols();
	static DecimalFormat df2 = new DecimalFormat("",dfs); //$NON-NLS-1$
	static DecimalFormat df;
	static {
		df2.setGroupingUsed(true);
		dfs.setGroupingSeparator(' ');
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
		df = (DecimalFormat)nf;
		// Pattern ###,### groups thousands with no fraction digits using the default locale's
		// symbols, so 1234567 becomes 1,234,567 in an English locale and a Double of 1234.6 prints
		// as 1,235.
		df.applyPattern("###,###"); //$NON-NLS-1$
	}

	public String getColumnText(Object element, int columnIndex) {
		String result = ""; //$NON-NLS-1$
		IVariable var = (IVariable) element;

		if (var != null)
		{
			switch (columnIndex) {
			case 0 :
				if (var.getName() != null) {
					// For "a/b/c" this yields "c"; a name without a slash gives lastIndexOf -1, so
					// the whole name is kept.
					if (!fullName)
						result = var.getName().substring(var.getName().lastIndexOf("/") + 1); //$NON-NLS-1$
					else
						result = var.getName();
				}
				break;
			case 1 :
				if (var.getValue() != null) {
					result = var.getValue().toString();
					// Any failure inside, such as a null type or a value that does not parse, is
					// swallowed and leaves result as last assigned: either the raw value or its
					// formatted form.
					try {
						if (var.getType().equals("Integer")) { //$NON-NLS-1$
							result = df.format(Integer.parseInt(result));
						}
						else if (var.getType().equals("Long")) { //$NON-NLS-1$
							result = df.format(Long.parseLong(result));
						}
						else if (var.getType().equals("Double")) { //$NON-NLS-1$
							result = df.format(Double.parseDouble(result));
						}

						Object o = var.getCumulativeValue();
						if (o != null) {
							String tmp = df.format(o);
							if (!tmp.equals(result)) {
								result +=" ("+df.format(o)+")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							}
						}

					} catch (Exception e) { }
				}
				break;
			case 2 :
				result = var.getType();
				break;
			}
		}

		return result;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
