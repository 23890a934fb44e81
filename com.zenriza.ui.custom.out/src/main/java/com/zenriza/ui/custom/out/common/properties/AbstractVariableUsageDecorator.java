package com.zenriza.ui.custom.out.common.properties;

import com.zenriza.ui.custom.out.Messages;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Creates a decoration in a {@link StyledText} in which variables are shown
 * with different style as soons as they are parseable.
 */
public abstract class AbstractVariableUsageDecorator implements ModifyListener, Listener, PaintListener {

	/**
	 * The preference page in which variables definitions are specified
	 */
	public final static String STRING_SUBSTITUTION_PREFERENCE_PAGE_ID = "com.zenriza.ui.custom.out.StringVariablePreferencePage"; //$NON-NLS-1$

	/**
	 * A pattern for detecting (so far) all (used) patterns
	 */
	private static Pattern ALL_PATTERN = Pattern
			.compile("(%\\{([a-zA-Z0-9_]*)\\})%|(%(\\{env:([^\\{\\}%]+)\\})%)"); //$NON-NLS-1$

	/**
	 * This matches ${name}$, where the name may also contain '/' and '.'. Group 1 spans the whole
	 * expression, including the trailing $.
	 */
	private static Pattern EXECUTION_VARIABLE_PATTERN = Pattern.compile("(\\$\\{([a-zA-Z0-9_/.]*)\\}\\$)"); //$NON-NLS-1$

	/** The cursor shown over a variable while Ctrl is held */
	final static Cursor handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
	final static Cursor cursor = new Cursor(Display.getDefault(), SWT.CURSOR_NO);

	/** The last variable hovered */
	private volatile StyleRange hoveredStyleRange = new StyleRange(-1, -1, null, null);

	/**
	 * Find a link from the current context for resolving a variable
	 * 
	 * @param context
	 *            The context of the property custom control
	 * @param mdLinkName
	 *            The name of the metadata link
	 * 
	 * @return the link if it exists
	 */
	protected abstract Object findMdLink(Object context, String mdLinkName);

	/**
	 * @return the current context for resolving the variables
	 */
	protected abstract Object getContext();

	/**
	 * Returns the target element for a metadata variable
	 * 
	 * @param mdLink
	 *            The variable representing the linked metadata
	 * @param mdLinkName
	 *            The name of the variable
	 * 
	 * @return The element in a metadata linked through the variable's link
	 */
	protected abstract Object getMdLinkTarget(Object mdLink, String mdLinkName);

	@Override
	public void paintControl(PaintEvent e) {
		if (hoveredStyleRange.start > -1) {
			try {
				// getTextBounds takes an inclusive end offset, hence the -1.
				Rectangle bounds = ((StyledText) e.widget).getTextBounds(hoveredStyleRange.start,
						hoveredStyleRange.start + hoveredStyleRange.length - 1);
				e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_BLUE));
				e.gc.setLineStyle(SWT.LINE_SOLID);
				// The underline is drawn on the last pixel row of the hovered text.
				e.gc.drawLine(bounds.x, bounds.y + bounds.height - 1, bounds.x + bounds.width,
						bounds.y + bounds.height - 1);
				// The translucent fill uses the selection color, so the text stays readable under
				// the highlight.
				e.gc.setAlpha(100);
				e.gc.setBackground(((StyledText) e.widget).getSelectionBackground());
				e.gc.fillRectangle(bounds);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void modifyText(ModifyEvent e) {
		final StyledText ctr = (StyledText) e.widget;
		// All existing styles are dropped first, so ranges left from earlier text do not persist.
		ctr.setStyleRange(null);

		final String s = new String(ctr.getText());
		// The cheap contains check skips the regex when no %{ is present.
		if (s.contains("%{")) { //$NON-NLS-1$
			Matcher m = ALL_PATTERN.matcher(s);
			while (m.find()) {
				String mdLinkName = m.group(2);
				String varName = m.group(5);

				StyleRange r = null;
				// A non-null group 2 means the %{name}% form matched. A non-null group 5 means the
				// %{env:name}% form matched.
				if (mdLinkName != null) {
					// Group 1 stops before the closing %, so one is added to cover it. For %{abc}%
					// at offset 0, group 1 has length 6 and the range length is 7.
					r = new StyleRange(m.start(1), m.end(1) - m.start(1) + 1,
							e.display.getSystemColor(SWT.COLOR_DARK_MAGENTA), null);
					final Object context = getContext();
					// Without a context no lookup is done, so the link is never marked as an
					// error.
					if (context != null) {
						final Object mdLink = findMdLink(context, mdLinkName);
						if (mdLink == null) {
							r.underlineStyle = SWT.UNDERLINE_ERROR;
							r.underline = true;
						}
					}
				} else if (varName != null) {
					r = new StyleRange(m.start(3), m.end(3) - m.start(3),
							e.display.getSystemColor(SWT.COLOR_DARK_MAGENTA), null);
					r.underline = false;
					try {
						// Passing true makes undefined variables throw. Any exception marks the
						// range with a red error underline.
						VariablesPlugin.getDefault().getStringVariableManager()
								.performStringSubstitution("${" + varName + "}", true); //$NON-NLS-1$ //$NON-NLS-2$
					} catch (Exception ex) {
						r.underline = true;
						r.underlineStyle = SWT.UNDERLINE_ERROR;
						r.underlineColor = e.display.getSystemColor(SWT.COLOR_RED);
					}
				}
				if (r != null) {
					ctr.setStyleRange(r);
				}
			}
		}

		if (s.contains("${")) { //$NON-NLS-1$
			final Matcher m = EXECUTION_VARIABLE_PATTERN.matcher(s);
			while (m.find()) {
				// Group 1 already includes the closing $, so no length adjustment is needed.
				StyleRange r = new StyleRange(m.start(1), m.end(1) - m.start(1),
						e.display.getSystemColor(SWT.COLOR_BLUE), null);
				// These ranges are applied after the % ranges. setStyleRange replaces any style
				// that overlaps them.
				ctr.setStyleRange(r);
			}
		}

	}

	StyleRange lastHoveredRange = null;

	/**
	 * Handle the mouse movements, the mouse hovers a variable
	 */
	private void handleMouseMoved(Event e) {
		final StyledText st = (StyledText) e.widget;
		final int offset = st.getOffsetAtPoint(new Point(e.x, e.y));
		StyleRange style = null;
		// A negative offset or one past the text means the pointer is not over a character.
		if (offset >= 0 && offset < st.getText().length()) {
			for (StyleRange r : st.getStyleRanges()) {
				if (r.start <= offset && offset < r.start + r.length) {
					style = r;
					break;
				}
			}
		}
		if (style == null) {
			lastHoveredRange = null;
			// The (-1, -1) sentinel means nothing is hovered. The reset and redraw run only on a
			// change, to avoid repainting on every move.
			if (hoveredStyleRange.start != -1 || hoveredStyleRange.length != -1) {
				hoveredStyleRange.start = -1;
				hoveredStyleRange.length = -1;
				st.setCursor(null);
				st.redraw();
			}
		} else {
			// Re-entering the range hovered last does not update hoveredStyleRange.
			if (style != lastHoveredRange) {
				if (hoveredStyleRange.start != style.start || hoveredStyleRange.length != style.length) {
					hoveredStyleRange.start = style.start;
					hoveredStyleRange.length = style.length;
					st.redraw();
				}
				lastHoveredRange = style;
			}
		}

	}

	/**
	 * Shows the hand cursor while Ctrl is held, once a variable has been
	 * hovered
	 */
	private void handleKeyPressed(Event e) {
		final StyledText st = (StyledText) e.widget;
		Cursor c = null;
		// Any event carrying Ctrl in its state mask selects the hand cursor. Otherwise the cursor
		// is reset to the default.
		if ((e.stateMask & SWT.CTRL) != 0) {
			c = handCursor;
		}

		if (lastHoveredRange != null) {
			st.setCursor(c);
		}
	}

	/**
	 * When the mouse is clicked on a variable, open the editor for it when the
	 * pattern is specified or open the preferences for string variables when
	 * environemnt variables
	 */
	private void handleMouseClick(Event e) {
		final StyledText st = (StyledText) e.widget;
		// A click does nothing unless a variable range is currently hovered.
		if (hoveredStyleRange.start < 0) {
			return;
		}
		final String fullExp = st.getText().substring(hoveredStyleRange.start,
				hoveredStyleRange.start + hoveredStyleRange.length);
		if (fullExp.startsWith("%{")) { //$NON-NLS-1$
			// This strips the %{ prefix and }% suffix. For %{abc}%, of length 7, substring(2, 5)
			// gives abc.
			final String exp = fullExp.substring(2, fullExp.length() - 2);
			if (exp.startsWith("env:")) { //$NON-NLS-1$
				final PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(st.getShell(),
						STRING_SUBSTITUTION_PREFERENCE_PAGE_ID, new String[] { STRING_SUBSTITUTION_PREFERENCE_PAGE_ID },
						null);
				dialog.open();
			} else {
				final String varName = exp;
				final Object context = getContext();
				final Object mdLink = findMdLink(context, varName);
				if (mdLink == null) {
					MessageDialog.openInformation(st.getShell(),
							com.zenriza.ui.custom.out.Messages.AbstractVariableUsageDecorator_11,
							com.zenriza.ui.custom.out.Messages
									.bind(com.zenriza.ui.custom.out.Messages.AbstractVariableUsageDecorator_0, varName));
				} else {
					Object trg = getMdLinkTarget(mdLink, varName);
					// Only EObject targets open an editor. Other targets are ignored.
					if (trg instanceof EObject) {
						try {
							PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(
									new URIEditorInput(EcoreUtil.getURI((EObject) trg)),
									"com.torrimex.md.presentation.MdEditorID"); //$NON-NLS-1$
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}

				}

			}

		} else {
			// Ranges not starting with %{, such as ${...}$ ones, open the variables help page.
			PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(
					"/com.zenriza.ui.help/html/seidg/Working-with-Variables.html?cp=3_5_9_0_3#SyntaxtouseMetadataVariablesinExpressions"); //$NON-NLS-1$
		}
		st.notifyListeners(SWT.MouseUp, new Event());
		// Sending Modify makes ModifyListeners, such as this decorator's modifyText when it is
		// registered, restyle the text.
		st.notifyListeners(SWT.Modify, new Event());
		st.redraw();
	}

	/**
	 * Handle the event
	 */
	@Override
	public void handleEvent(Event event) {
		if ((event.type == SWT.MouseEnter) || (event.type == SWT.MouseHover)
				|| (event.type == SWT.MouseMove || (event.type == SWT.MouseExit))) {
			handleMouseMoved(event);
		}
		if (event.type == SWT.MouseDown && (event.stateMask & SWT.CTRL) == SWT.CTRL) {
			handleMouseClick(event);
		}
		// This runs for every event type, not only key events, so the cursor tracks the Ctrl state
		// of any delivered event.
		handleKeyPressed(event);
	}

}
