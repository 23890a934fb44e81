/*
 * Builds the document partitioner that splits editor text into xsl, xPath, scripting and default
 * partitions. createPartitioner hands three predicate rules to a StateRuleBasedPartitionScanner,
 * which resets rule state before each partial rescan: the nesting-aware XSL block rule, a
 * MultiLineRule for XPath and a ScriptingRule, in that order. The returned FastPartitioner
 * subclass post-processes computePartitioning so that neighbouring regions of one type come back
 * as a single region.
 */
package com.zenriza.ui.text.editor.views.parsing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TypedRegion;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

public class PartitionerProvider {
	/**
	 * Content type names; each also serves as the token data a rule returns, so the rule built
	 * with XSL yields partitions whose type is that string.
	 */
	public static String XPATH = "xPath";
	public static String XSL = "xsl";
	public static String NONE = "none";
	public static String ENSEMBLIST = "ensemblist";
	public static String IGNORED = "ignored";
	public static String SCRIPTING = "scripting";

	/**
	 * Matches a region from "%xsl" to the "}xsl%" that balances it. nestedCount counts the
	 * openings seen, so an inner block does not end the region early; each evaluation and
	 * cleanupState set it back to zero.
	 */
	private static class XSLPredicateRule implements IPredicateRule, StateRuleBasedScanner.IRuleWithState {
		Token xslToken;

		String start = "%xsl";
		String end = "}xsl%";
		int nestedCount = 0;

		public XSLPredicateRule(Object tokenData) {
			this.xslToken = new Token(tokenData);
		}

		/**
		 * On success the whole block stays consumed. On failure every read, including any EOF
		 * read, is counted in totalRead and undone below, so the scanner is back where it started.
		 * Example: "%xsl:x{ a }xsl%" matches "%xsl", skips ":x" up to '{' (count 1), accepts " a
		 * ", and "}xsl%" brings the count to 0, so the token is returned.
		 */
		@Override
		public IToken evaluate(ICharacterScanner scanner) {

			int totalRead = 0;
			int current = -1;
			nestedCount = 0;
			try {
				boolean opened = false;

				// Before an opening has been seen, any character other than '%' or '}' ends the
				// loop, so plain text is rejected after one read.
				while ((current = scanner.read()) != -1) {
					totalRead++;
					if (current == '%') {
						// opening
						boolean matchOpen = true;
						int k = 0;
						for (int i = 1; i < start.length(); i++) {
							current = scanner.read();
							k++;
							if (current == -1) {
								totalRead += k;
								throw new Exception();
							}
							// On a mismatch the offending character is put back and not counted,
							// so the outer loop reads it again; "%xa" therefore re-examines 'a'.
							if (current != start.charAt(i)) {
								matchOpen = false;
								scanner.unread();
								k--;
								break;
							}
						}
						if (matchOpen) {
							while (current != -1 && current != '{') {
								current = scanner.read();
								k++;
							}
							opened = true;
							nestedCount++;
						}
						totalRead += k;
						continue;
					}
					if (current == '}') {
						boolean matchClose = true;
						int k = 0;
						for (int i = 1; i < end.length(); i++) {
							current = scanner.read();
							k++;
							if (current == -1) {
								totalRead += k;
								throw new Exception();
							}
							if (current != end.charAt(i)) {
								matchClose = false;
								scanner.unread();
								k--;
								break;
							}
						}
						if (matchClose) {
							nestedCount--;
							// Only the closing that balances the first opening ends the region:
							// "%xsl{ %xsl{ }xsl% }xsl%" goes 1, 2, 1, 0.
							if (nestedCount == 0) {
								return xslToken;
							}
						}
						totalRead += k;
						continue;
					}
					if (opened) {
						// fine;
					} else {
						break;
					}
				}
				// The EOF that ended the loop also moved the scanner, so it is counted for the
				// unread loop.
				if (current == -1) {
					totalRead++;
				}

			} catch (Exception e) {
			}
			for (int i = 0; i < totalRead; i++) {
				scanner.unread();
			}
			// When the very first read is EOF, totalRead is 1 and the end of the document is
			// reported instead of UNDEFINED.
			if (current == -1 && totalRead == 1) {
				return Token.EOF;
			}
			return Token.UNDEFINED;
		}

		@Override
		public IToken getSuccessToken() {
			return xslToken;
		}

		@Override
		public IToken evaluate(ICharacterScanner scanner, boolean resume) {
			return evaluate(scanner);
		}

		@Override
		public void cleanupState() {
			nestedCount = 0;
		}

	}

	private static IPredicateRule getXPathRule(Object tokenData) {
		return new MultiLineRule("%x{", "}x%", new Token(tokenData));
	}

	private static IPredicateRule getXSLRule(Object tokenData) {
		return new XSLPredicateRule(tokenData);
	}

	private static IPredicateRule getScripting(Object tokenData) {
		return new ScriptingRule(tokenData);
	}

	/**
	 * At each offset the scanner tries the predicate rules in list order, and the first
	 * non-undefined token claims the text. Text no rule claims gets the default content type.
	 * IGNORED is registered as a legal type although none of these rules returns it.
	 */
	public static IDocumentPartitioner createPartitioner() {
		RuleBasedPartitionScanner scanner = new StateRuleBasedPartitionScanner();
		List<IPredicateRule> rules = new ArrayList<IPredicateRule>();
		Set<String> contentTypes = new HashSet<>();

		rules.add(getXSLRule(XSL));
		contentTypes.add(XSL);

		rules.add(getXPathRule(XPATH));
		contentTypes.add(XPATH);

		contentTypes.add(IGNORED);

		rules.add(getScripting(SCRIPTING));
		contentTypes.add(SCRIPTING);

		contentTypes.add(IDocument.DEFAULT_CONTENT_TYPE);
		scanner.setDefaultReturnToken(new Token(IDocument.DEFAULT_CONTENT_TYPE));

		scanner.setPredicateRules(rules.toArray(new IPredicateRule[rules.size()]));
		return new FastPartitioner(scanner, contentTypes.toArray(new String[contentTypes.size()])) {
			@Override
			public ITypedRegion[] computePartitioning(int offset, int length, boolean includeZeroLengthPartitions) {
				ITypedRegion[] region = super.computePartitioning(offset, length, includeZeroLengthPartitions);

				// merge adjacent regions of the same type
				List<ITypedRegion> merged = new ArrayList<>();
				Object o = region[0];
				for (int i = 1; i < region.length; i++) {
					ITypedRegion r = region[i];
					if (r.getType().equals(((ITypedRegion) o).getType())) {
						o = new TypedRegion(((ITypedRegion) o).getOffset(), ((ITypedRegion) o).getLength() + r.getLength(),
								((ITypedRegion) o).getType());
					} else {
						merged.add((ITypedRegion) o);
						o = r;
					}
					// The run still held in o is only added on the final pass, since nothing after
					// the loop flushes it. Example: default(0,5), default(5,3), xsl(8,10) becomes
					// default(0,8), xsl(8,10).
					if (i == region.length - 1) {
						merged.add((ITypedRegion) o);
					}
				}
				// With a single region the loop never runs and merged stays empty, so the original
				// array is returned unchanged.
				if (!(merged.isEmpty() && region.length == 1)) {
					return merged.toArray(new ITypedRegion[merged.size()]);
				}
				return region;
			}
		};
	}
}
