/*
 * Configures a JFace source viewer for expression text under the "__dftl_partitioning"
 * partitioning, giving the XPATH, XSL, SCRIPTING and default content types each their own
 * rule-based scanner. With coloring enabled, every scanner is wrapped in a FullDocDamagerRepairer,
 * which redamages the whole document on each change and, while colouring, rebuilds annotations for
 * variable, parameter and UDF usages and for unresolvable variables. The CodeCapability passed to
 * the constructor steers the rest: its coding style chooses SQL, ensemblist or plain scanning and
 * the content-assist processor, and its adapters supply dictionaries, function lists, set names
 * and bind links. A hyperlink detector built on the same CodeCapability and two auto-edit
 * strategies complete the setup.
 */
package com.zenriza.ui.text.editor.views.parsing;

import com.zenriza.gmf.proc.Action;
import com.zenriza.gmf.proc.ActionCode;
import com.zenriza.gmf.proc.BindLink;
import com.zenriza.ui.sql.ISQLDictionary;
import com.zenriza.ui.sql.SQLDictionary;
import com.zenriza.ui.sql.editors.configuration.KeyWordRule;
import com.zenriza.ui.sql.editors.configuration.SQLCodeScanner;
import com.zenriza.ui.text.editor.Messages;
import com.drarara.xdi.designer.core.CodeCapability;
import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.services.registry.ProcessToolDescriptor;
import com.drarara.xdi.designer.core.services.registry.UDF;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.DefaultHyperlinkPresenter;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlinkPresenter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.RGB;

public class XPathViewerConfiguration extends SourceViewerConfiguration {

	/**
	 * Annotation types for variable and UDF usages; createPresentation tags matching ranges with
	 * them.
	 */
	public static final String ANNOTATION_VARIABLE_USAGE = "VARIABLE";
	public static final String ANNOTATION_UDF_USAGE = "UDF";

	/**
	 * Shared with XPathRule; createPresentation compares tokens against this instance by identity
	 * to find string runs.
	 */
	public final static Token STRING_TOKEN = new Token(new TextAttribute(ColorHelper.getColor("com.zenriza.ui.text.editor.preferences.color.xpathString")));

	CodeCapability contextAdapter;
	/**
	 * False whenever the coding style is CodeCapability.NONE, regardless of the constructor flag.
	 */
	boolean syntaxColoringEnabled;

	/**
	 * Damager-repairer that always treats the entire document as damaged and, while building the
	 * colour presentation, rebuilds the usage and error annotations for the repaired region.
	 */
	private class FullDocDamagerRepairer extends DefaultDamagerRepairer {
		ISourceViewer sourceViewer;

		public FullDocDamagerRepairer(ITokenScanner scanner, ISourceViewer sourceViewer) {
			super(scanner);
			this.sourceViewer = sourceViewer;
		}

		@Override
		public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent e, boolean documentPartitioningChanged) {
			// Every edit damages offsets 0 to the document length, so annotations overlapping that
			// range are dropped before the repair pass recreates them.
			Region region = new Region(0, e.fDocument.getLength());
			Iterator<Annotation> it = sourceViewer.getAnnotationModel().getAnnotationIterator();
			while (it.hasNext()) {
				Annotation a = it.next();
				Position p = sourceViewer.getAnnotationModel().getPosition(a);
				if (p.overlapsWith(region.getOffset(), region.getLength())) {
					sourceViewer.getAnnotationModel().removeAnnotation(a);
					it.remove();
				}
			}
			return region;
		}

		/**
		 * Clears annotations in the region, then scans it, merging adjacent tokens into style
		 * ranges and adding usage and error annotations as each token arrives.
		 */
		@Override
		public void createPresentation(TextPresentation presentation, ITypedRegion region) {
			Iterator<Annotation> it = sourceViewer.getAnnotationModel().getAnnotationIterator();
			while (it.hasNext()) {
				Annotation a = it.next();
				Position p = sourceViewer.getAnnotationModel().getPosition(a);
				if (p.overlapsWith(region.getOffset(), region.getLength())) {
					sourceViewer.getAnnotationModel().removeAnnotation(a);
					it.remove();
				}
			}

			// Without a scanner the whole region gets the default attribute and no annotations are
			// made.
			if (fScanner == null) {
				addRange(presentation, region.getOffset(), region.getLength(), fDefaultTextAttribute);
				return;
			}
			int lastStart = region.getOffset();
			int length = 0;
			boolean firstToken = true;
			IToken lastToken = Token.UNDEFINED;
			TextAttribute lastAttribute = getTokenTextAttribute(lastToken);

			fScanner.setRange(fDocument, lastStart, region.getLength());

			while (true) {
				IToken token = fScanner.nextToken();
				if (token.isEOF()) {
					break;
				}
				TextAttribute attribute = getTokenTextAttribute(token);
				// Adjacent tokens with an equal attribute merge into one style range; default
				// tokens of length 1 at offset 5 and length 2 at offset 6 become one range at 5 of
				// length 3.
				if (lastAttribute != null && lastAttribute.equals(attribute)) {
					length += fScanner.getTokenLength();
					firstToken = false;
				} else {
					// A range is written only when the attribute changes, and never for the first
					// token since nothing precedes it.
					if (!firstToken) {
						addRange(presentation, lastStart, length, lastAttribute);
					}
					firstToken = false;
					lastToken = token;
					lastAttribute = attribute;
					lastStart = fScanner.getTokenOffset();
					length = fScanner.getTokenLength();
				}
				// Annotations use lastStart and length, the current merged run, which may include
				// earlier tokens sharing this token's attribute.
				if (token == MdVariableRule.token) {
					try {
						String s = fDocument.get(fScanner.getTokenOffset(), fScanner.getTokenLength());
						// Drops two delimiter characters from each end: "%{abc}%" gives "abc".
						String varName = s.substring(2, s.length() - 2);
						CodeCapability.MdVariableResolver varResolver = (CodeCapability.MdVariableResolver) contextAdapter.getAdapter(CodeCapability.MdVariableResolver.class);
						// An error annotation is added only when a resolver exists and rejects the
						// name; any exception while reading or resolving is swallowed, and the
						// usage annotation below is still added.
						if (varResolver != null && !varResolver.canResolve(varName)) {
							sourceViewer.getAnnotationModel().addAnnotation(
									new Annotation("ERROR_TYPE", false, Messages.XPathViewerConfiguration_1),
									new Position(lastStart, length));
						}
					} catch (Exception e) {
					}
					sourceViewer.getAnnotationModel().addAnnotation(new Annotation(ANNOTATION_VARIABLE_USAGE, false, "XXX"),
							new Position(lastStart, length));
				}

				if (token == ParameterRule.token) {
					sourceViewer.getAnnotationModel().addAnnotation(new Annotation(ANNOTATION_VARIABLE_USAGE, false, "XXX"),
							new Position(lastStart, length));
				}
				// UDF tokens carry their UDF, whose source URI becomes the annotation text.
				if (token instanceof UDFRule.IUDFToken) {
					sourceViewer.getAnnotationModel().addAnnotation(
							new Annotation(ANNOTATION_UDF_USAGE, false,
									((UDFRule.IUDFToken) token).getUDF().getMdNodeSourceURI().toString()),
							new Position(lastStart, length));
				}
				// Strings are recognised by token identity or by a foreground equal to the SQL
				// ColorHelper's XPATH_STRING colour, which also catches string tokens that are not
				// this STRING_TOKEN instance.
				if (token == STRING_TOKEN || attribute.getForeground() == com.zenriza.ui.sql.editors.configuration.ColorHelper
						.getColor(ColorHelper.XPATH_STRING)) {
					String s = sourceViewer.getTextWidget().getTextRange(lastStart, length);
					if (s.contains("%{")) {
						Matcher m = PATTERN_VARIABLE.matcher(s);
						// Each %{...}% reference inside the string is annotated at its document
						// offset: a run "'a%{x}%'" at offset 10 matches at 2, giving Position(12,
						// 5).
						while (m.find()) {
							sourceViewer.getAnnotationModel().addAnnotation(new Annotation(ANNOTATION_VARIABLE_USAGE, false, "XXX"),
									new Position(lastStart + m.start(0), m.end(0) - m.start(0)));
						}
					}
				}
			}

			// Flushes the last run; with no tokens at all this writes a zero-length range at the
			// region start.
			addRange(presentation, lastStart, length, lastAttribute);
		}
	}

	/**
	 * Words start only with '$' and continue through Java identifier characters, which include
	 * '$', so "$a$b" is a single variable word here.
	 */
	private class WordDetector implements IWordDetector {
		@Override
		public boolean isWordPart(char c) {
			return Character.isJavaIdentifierPart(c);
		}

		@Override
		public boolean isWordStart(char c) {
			if (c == '$')
				return true;
			return false;
		}
	}

	/**
	 * RuleBasedScanner tries rules in array order and takes the first that does not return an
	 * undefined token, so the block delimiter beats strings and the '$' word rule runs before
	 * MdVariableRule and BindingRule.
	 */
	ITokenScanner getXPathScanner() {
		RuleBasedScanner scanner = new StateRuleBasedScanner();
		// Both quote styles make single-line strings with backslash escapes and share
		// STRING_TOKEN.
		SingleLineRule doubleQuotedStringRule = new SingleLineRule("\"", "\"", STRING_TOKEN, '\\');
		SingleLineRule singleQuotedStringRule = new SingleLineRule("'", "'", STRING_TOKEN, '\\');
		
		WordRule variable = new WordRule(new WordDetector(), new Token(new TextAttribute(ColorHelper.getColor("com.zenriza.ui.text.editor.preferences.color.variable"))));

		scanner.setRules(new IRule[] { new BlockDelimitedRule("x", false, ColorHelper.getColor("com.zenriza.ui.text.editor.preferences.color.xpathDelimiter")), doubleQuotedStringRule, singleQuotedStringRule, new ParameterRule(), variable, new MdVariableRule(),
				new BindingRule() });

		return scanner;
	}

	/**
	 * Rule order sets precedence: block delimiters, then XPathRule blocks, XMLRule2,
	 * ScriptingRule, MdVariableRule and ParameterRule.
	 */
	ITokenScanner getXslScanner() {
		RuleBasedScanner scanner = new StateRuleBasedScanner();
		List<IRule> rules = new ArrayList<IRule>();
		rules.add(new BlockDelimitedRule("xsl", true, ColorHelper.getColor("com.zenriza.ui.text.editor.preferences.color.xslDelimiter")));
		rules.add(new XPathRule());
		rules.add(new XMLRule2());
		rules.add(new ScriptingRule());
		rules.add(new MdVariableRule());
		rules.add(new ParameterRule());
		
		if (contextAdapter.getCodingStyleInfo().supportSQL()) {
			new KeyWordRule(new SQLDictionary(),Token.UNDEFINED, new Token(new TextAttribute(ColorHelper.getColor("com.zenriza.ui.text.editor.preferences.color.keyword"))));
			// With SQL support a single-quoted string rule is appended last, so it only sees text
			// no earlier rule claimed.
			SingleLineRule sqlStringRule = new SingleLineRule("'", "'", STRING_TOKEN, '\\');
			rules.add(sqlStringRule);
		}

		scanner.setRules(rules.toArray(new IRule[rules.size()]));
		return scanner;
	}

	public XPathViewerConfiguration(CodeCapability contextAdapter, boolean syntaxColoringEnabled) {
		super();
		this.contextAdapter = contextAdapter;
		this.syntaxColoringEnabled = syntaxColoringEnabled && contextAdapter.getCodingStyleInfo() != CodeCapability.NONE;
	}

	/**
	 * Picks one completion processor by coding style: ensemblist keywords, SQL dictionary and
	 * functions, or bindable parameters alone; the common options below apply even when no
	 * processor is set.
	 */
	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {

		ContentAssistant contentAssistant = new ContentAssistant();
		List<String> bindableParameters = getBindableParameters();

		if (contextAdapter.getCodingStyleInfo().supportEnsemblist()) {
			Collection<String> keywords = (Collection<String>) contextAdapter.getAdapter(Collection.class);
			// With no keyword collection no processor is installed; otherwise the four set
			// operators are added to it before it feeds EnsemblistCompletionProcessor.
			if (keywords != null) {

				// Constant keywords
				keywords.add("Intersect");
				keywords.add("Minus");
				keywords.add("Union");
				keywords.add("Union All");

				contentAssistant.setContentAssistProcessor(new EnsemblistCompletionProcessor(keywords),
						IDocument.DEFAULT_CONTENT_TYPE);
			}
		} else if (contextAdapter.getCodingStyleInfo().supportSQL()) {
			// Extract the dictionary from the context
			AtomicReference<ISQLDictionary> dictionary = new AtomicReference<ISQLDictionary>((ISQLDictionary) contextAdapter.getAdapter(ISQLDictionary.class));
			CodeCapability.FunctionSupport adapter = (CodeCapability.FunctionSupport)contextAdapter.getAdapter(CodeCapability.FunctionSupport.class);
			// Add the UDF signatures for mapping SQL
			List<String> l = new ArrayList<>();
			// For MAPPING_SQL every registered UDF's signature is collected, leaving the list
			// empty when the registry is absent.
			if (contextAdapter.getCodingStyleInfo() == CodeCapability.MAPPING_SQL) {
				IRegistryService.IRegistry<UDF> reg = E4InjectorHelper.getService(IRegistryService.class).getRegistry(UDF.class);
				if (reg != null) {
					for (UDF udf : reg.getAll()) {
						l.add(udf.getFunctionSignature());
					}
				}				
			}
			// Signatures join the adapter's function list only if not already there; with no
			// adapter the list itself becomes a StringListSupport, so adapter is non-null from
			// here on.
			if (adapter!=null) {
				for (String s:l)
					if (!adapter.getAllFunctions().contains(s))
							adapter.getAllFunctions().add(s);
			} else {
				adapter = new CodeCapability.StringListSupport(l);
			}
			// If the context support a dictionary, creation of a light auto completion processor
			if (dictionary.get() != null) {
				LightCompletionProcessor p = new LightCompletionProcessor(dictionary.get(), adapter, bindableParameters);
				contentAssistant.setContentAssistProcessor(p, IDocument.DEFAULT_CONTENT_TYPE);
			} else {
				// Without a context dictionary a default SQLDictionary is used, but the processor
				// is installed only when there are functions or bindable parameters to offer.
				dictionary.set(new SQLDictionary());
				if ((adapter!=null && !adapter.getAllFunctions().isEmpty()) ||
						(bindableParameters!=null && !bindableParameters.isEmpty())) {
					LightCompletionProcessor p = new LightCompletionProcessor(dictionary.get(), adapter, bindableParameters);
					contentAssistant.setContentAssistProcessor(p, IDocument.DEFAULT_CONTENT_TYPE);
				}
			}
		} else {
			if (!bindableParameters.isEmpty()) {
				contentAssistant.setContentAssistProcessor(new BindableCompletionProcessor(bindableParameters), IDocument.DEFAULT_CONTENT_TYPE);
			}
		}

		// Common options
		contentAssistant.setAutoActivationDelay(500);
		contentAssistant.enableAutoInsert(true);
		contentAssistant.enableAutoActivation(true);
		contentAssistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
		contentAssistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
		return contentAssistant;
	}
	
	/**
	 * Returns bindable variable names, possibly empty but never null. Each distinct container
	 * Action is visited once, and only ActionCode containers whose definition is bindable as
	 * source add names; the same name from two actions appears twice.
	 */
	private List<String> getBindableParameters(){
		// Collect the bindable variable names of the bind links' source actions
		Collection<BindLink> bindLinks = (Collection<BindLink>) contextAdapter.getAdapter(BindLink.class);
		List<String> bindableParameters = new ArrayList<String>();
		if (bindLinks != null && !bindLinks.isEmpty()) {			
			
			Set<Action> sources = new HashSet<Action>();
			for (BindLink b : bindLinks) {
				if (sources.add((Action) b.eContainer())){
					if (b.eContainer() instanceof ActionCode) {
						if (((ActionCode) b.eContainer()).getActionDefinition()!=null && ((ActionCode) b.eContainer()).getActionDefinition().isBindableAsSource()) {
							for (ProcessToolDescriptor.BindVariableDescriptor p : ((ActionCode) b.eContainer()).getActionDefinition().getBindableVariable()) {
								bindableParameters.add(p.getName());
							}
						}
					}
				}
			}
			
		}
		
		return bindableParameters;
	}

	/**
	 * Each content type gets a FullDocDamagerRepairer used as both damager and repairer; with
	 * coloring disabled the default reconciler is returned.
	 */
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		if (!syntaxColoringEnabled) {
			return super.getPresentationReconciler(sourceViewer);
		}
		PresentationReconciler reconciler = new PresentationReconciler();
		// Must equal the name returned by getConfiguredDocumentPartitioning so the reconciler
		// reads the same partitions.
		reconciler.setDocumentPartitioning("__dftl_partitioning");

		DefaultDamagerRepairer dr = new FullDocDamagerRepairer(getXPathScanner(), sourceViewer);
		reconciler.setRepairer(dr, PartitionerProvider.XPATH);
		reconciler.setDamager(dr, PartitionerProvider.XPATH);

		dr = new FullDocDamagerRepairer(getXslScanner(), sourceViewer);
		reconciler.setRepairer(dr, PartitionerProvider.XSL);
		reconciler.setDamager(dr, PartitionerProvider.XSL);

		dr = new FullDocDamagerRepairer(getSriptingScanner(), sourceViewer);
		reconciler.setRepairer(dr, PartitionerProvider.SCRIPTING);
		reconciler.setDamager(dr, PartitionerProvider.SCRIPTING);

		if (contextAdapter.getCodingStyleInfo().supportSQL()) {
			// The AtomicReference lets the final captured holder be filled with a default
			// SQLDictionary after declaration, for use inside the anonymous scanner.
			final AtomicReference<ISQLDictionary> dictionary = new AtomicReference<ISQLDictionary>((ISQLDictionary) contextAdapter
					.getAdapter(ISQLDictionary.class));
			if (dictionary.get() == null) {
				dictionary.set(new SQLDictionary());
			}
			
			SQLCodeScanner scanner = new SQLCodeScanner(dictionary.get()) {
				@Override
				protected synchronized List<IRule> createRules() {
					List<IRule> l = super.createRules();
					l.add(new MdVariableRule());
					l.add(new ParameterRule());
					l.add(new BindingRule());
					// This MdVariableRule also treats names found in the SQL dictionary as known,
					// on top of the usual check.
					l.add(new MdVariableRule() {
						@Override
						public boolean known(String varName) {
							ISQLDictionary.Item i = dictionary.get().getItem(varName);
							if (i != null)
								return true;
							return super.known(varName);
						}
					});
					if (contextAdapter.getCodingStyleInfo() == CodeCapability.MAPPING_SQL) {
						// Inserted at index 0 so UDFRule is tried before every other SQL rule.
						l.add(0,new UDFRule());
					}					
					return l;
				}
			};
			DefaultDamagerRepairer sqlDr = new FullDocDamagerRepairer(scanner, sourceViewer);
			reconciler.setRepairer(sqlDr, IDocument.DEFAULT_CONTENT_TYPE);
			reconciler.setDamager(sqlDr, IDocument.DEFAULT_CONTENT_TYPE);

		} else if (contextAdapter.getCodingStyleInfo().supportEnsemblist()) {
			RuleBasedScanner scanner = null;

			Collection<String> setNames = (Collection<String>) contextAdapter.getAdapter(Collection.class);

			// With set names an EnsemblistScanner is used; otherwise it falls back to the
			// variable, parameter and binding rules.
			if (setNames != null) {
				scanner = new EnsemblistScanner(setNames);
			} else {
				scanner = new RuleBasedScanner();
				scanner.setRules(new IRule[] { new MdVariableRule(), new ParameterRule(), new BindingRule() });
			}

			dr = new FullDocDamagerRepairer(scanner, sourceViewer);
			reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
			reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		} else {
			RuleBasedScanner scanner = new RuleBasedScanner();
			scanner.setRules(new IRule[] { new MdVariableRule(), new ParameterRule(), new BindingRule() });
			dr = new FullDocDamagerRepairer(scanner, sourceViewer);
			reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
			reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);

		}
		return reconciler;
	}

	private ITokenScanner getSriptingScanner() {
		RuleBasedScanner scanner = new StateRuleBasedScanner();
		// ScriptingRule gets first chance at each position, XPathRule the next.
		scanner.setRules(new IRule[] { new ScriptingRule(), new XPathRule() });
		return scanner;
	}

	@Override
	public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer) {
		return "__dftl_partitioning";
	}

	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return new String[] { PartitionerProvider.IGNORED, PartitionerProvider.XPATH, PartitionerProvider.XSL,
				PartitionerProvider.SCRIPTING, IDocument.DEFAULT_CONTENT_TYPE };
	}

	@Override
	public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer, String contentType) {
		// The same two strategies are returned for every content type.
		return new IAutoEditStrategy[] { getAutoIndentStrategy(sourceViewer, contentType), new EnclosingAutoEditStrategy(sourceViewer) };
	}	
	
	@Override
	public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
		// A null viewer gets no detectors; otherwise variables are linked through the shared
		// CodeCapability.
		if (sourceViewer == null) {
			return null;
		}
		return new IHyperlinkDetector[]{new MdVariableHyperlinkDetector(contextAdapter)};
	} 

	@Override
	public IHyperlinkPresenter getHyperlinkPresenter(ISourceViewer sourceViewer) {
		return new DefaultHyperlinkPresenter(new RGB(0, 0, 255));
	} 
	

	/**
	 * Matches %{name}% with an optional "env:" prefix and a name of letters, digits, '_', '-' or
	 * '$', possibly empty: "%{env:HOME}%" and "%{}%" both match.
	 */
	private static final Pattern PATTERN_VARIABLE = Pattern.compile("(\\%\\{(env:)?[a-zA-Z0-9_\\-\\$]*\\}\\%)"); //$NON-NLS-1$

}
