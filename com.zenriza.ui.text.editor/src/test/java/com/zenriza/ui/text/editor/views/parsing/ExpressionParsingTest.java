/*
 * Each helper turns a component's output into comparable strings. Partitions become "type:text",
 * coloured tokens become "text=category", proposals become the document after applying them, and
 * typed braces become "text|caret". The static mocks of ColorHelper and E4InjectorHelper are
 * opened once before all tests and closed after them, so every test shares them and the growing
 * colour-to-category map.
 */
package com.zenriza.ui.text.editor.views.parsing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.drarara.xdi.designer.core.CodeCapability;
import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.services.registry.ProcessToolDescriptor;
import com.drarara.xdi.designer.core.services.registry.UDF;
import com.drarara.xdi.designer.core.services.registry.UDFParameter;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;
import com.zenriza.gmf.proc.ActionCode;
import com.zenriza.gmf.proc.BindLink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/**
 * Partitioning, colouring rules and completion of the expression view on sample expressions, and
 * what XPathViewerConfiguration chooses for the coding style of the edited object. The colour of
 * each syntax category is looked up by its preference key (ColorHelper.getColor, which needs a
 * display): here each key gets its own colour, so a token tells its category. The registered UDFs
 * come from the registry service, here a registry of lib.f(a, b) and lib.g(s).
 */
class ExpressionParsingTest {

	/**
	 * The prefix is stripped from each colour key to give the category, so the key ending in
	 * "variable" maps to "variable".
	 */
	private static final String PREFIX = "com.zenriza.ui.text.editor.preferences.color.";

	private static MockedStatic<ColorHelper> colors;

	private static MockedStatic<E4InjectorHelper> services;

	/**
	 * The map is static and shared by all tests. It maps each colour handed out back to the
	 * category it was asked for.
	 */
	private static final Map<Color, String> categories = new HashMap<>();

	@BeforeAll
	static void colourPerCategoryAndRegisteredUdfs() {
		colors = mockStatic(ColorHelper.class);
		colors.when(() -> ColorHelper.getColor(anyString())).thenAnswer(call -> {
			String key = call.getArgument(0);
			// The red component is the number of colours handed out so far, so every call gets a
			// colour distinct from all earlier ones, even for a key asked again.
			Color c = new Color(new RGB(categories.size(), 0, 0));
			categories.put(c, key.substring(PREFIX.length()));
			return c;
		});
		@SuppressWarnings("unchecked")
		IRegistryService.IRegistry<UDF> udfs = mock(IRegistryService.IRegistry.class);
		// The registry holds lib.f with parameters a and b, and lib.g with parameter s.
		when(udfs.getAll()).thenReturn(Arrays.asList(udf("f", "a", "b"), udf("g", "s")));
		IRegistryService registry = mock(IRegistryService.class);
		when(registry.getRegistry(UDF.class)).thenReturn(udfs);
		services = mockStatic(E4InjectorHelper.class);
		// Only IRegistryService is stubbed. Other service lookups through the static mock return
		// null.
		services.when(() -> E4InjectorHelper.getService(IRegistryService.class)).thenReturn(registry);
	}

	@AfterAll
	static void close() {
		// Static mocks stay active on the thread until closed. Closing them here keeps them out of
		// other test classes.
		colors.close();
		services.close();
	}

	static UDF udf(String name, String... parameters) {
		// Each parameter name becomes a UDFParameter with an empty second argument, and the URI
		// fragment is the function name.
		return new UDF(new UDF.UDFKey("udf.md", "lib", "lib", name), URI.createURI("platform:/resource/p/udf.md#" + name), "",
				Arrays.stream(parameters).map(p -> new UDFParameter(p, "")).toList(), List.of());
	}

	/**
	 * getAdapter answers from the map by class and returns null for any class not in it. The
	 * coding style comes from the given style.
	 */
	static CodeCapability capability(CodeCapability.CodingStyleInfo style, Map<Class<?>, Object> adapters) {
		return new CodeCapability() {
			public EStructuralFeature getEStructuralFeature() {
				return null;
			}

			public Object getAdapter(Class adapter) {
				return adapters.get(adapter);
			}

			public CodingStyleInfo getCodingStyleInfo() {
				return style;
			}

			public boolean isEditable() {
				return true;
			}
		};
	}

	/** "text=category" for each coloured token, e.g. "%{v}%=variable". */
	static List<String> colour(ITokenScanner scanner, String text) {
		Document doc = new Document(text);
		scanner.setRange(doc, 0, doc.getLength());
		List<String> out = new ArrayList<>();
		for (IToken t = scanner.nextToken(); !t.isEOF(); t = scanner.nextToken()) {
			// Only tokens whose TextAttribute has a foreground are recorded, so default text and
			// whitespace tokens are skipped.
			if (t.getData() instanceof TextAttribute && ((TextAttribute) t.getData()).getForeground() != null) {
				String s = text.substring(scanner.getTokenOffset(), scanner.getTokenOffset() + scanner.getTokenLength());
				out.add(s + "=" + categories.get(((TextAttribute) t.getData()).getForeground()));
			}
		}
		return out;
	}

	static List<String> colour(String text, IRule... rules) {
		// The rules are tried in the given order by a StateRuleBasedScanner.
		RuleBasedScanner scanner = new StateRuleBasedScanner();
		scanner.setRules(rules);
		return colour(scanner, text);
	}

	private static List<String> partitions(String text) {
		IDocument doc = new Document(text);
		IDocumentPartitioner partitioner = PartitionerProvider.createPartitioner();
		// The partitioner is connected to the document before partitioning is computed.
		partitioner.connect(doc);
		doc.setDocumentPartitioner(partitioner);
		List<String> parts = new ArrayList<>();
		for (ITypedRegion r : partitioner.computePartitioning(0, doc.getLength())) {
			parts.add(r.getType() + ":" + text.substring(r.getOffset(), r.getOffset() + r.getLength()));
		}
		return parts;
	}

	@Test
	void partitionsXPathXslAndScriptingBlocks() {
		String d = IDocument.DEFAULT_CONTENT_TYPE;
		// A nested xsl block stays inside one xsl partition. For a scripting block only its
		// opening and closing markers are partitions, and the body between them is default text.
		assertEquals(Arrays.asList(d + ":a ", "xPath:%x{ $v }x%", d + ": b ",
				"xsl:%xsl{ x %xsl{ y }xsl% z }xsl%", d + ": c ", "scripting:%e(js){",
				d + ": f() ", "scripting:}e%", d + ": d"),
				partitions("a %x{ $v }x% b %xsl{ x %xsl{ y }xsl% z }xsl% c %e(js){ f() }e% d"));
		// an xsl block still open (as while typing) does not end the partitioning
		assertEquals(Arrays.asList(d + ":a %xsl{ b ", "xPath:%x{ c }x%", d + ": d"), partitions("a %xsl{ b %x{ c }x% d"));
		// When the outer xsl block is never closed, only the inner closed block becomes an xsl
		// partition. The outer opener remains default text.
		assertEquals(Arrays.asList(d + ":%xsl{ new ", "xsl:%xsl{ old }xsl%", d + ": ", "xPath:%x{ c }x%"),
				partitions("%xsl{ new %xsl{ old }xsl% %x{ c }x%"));
		// a brace right before the closing marker
		assertEquals(Arrays.asList("xsl:%xsl{ a }}xsl%", d + ": b"), partitions("%xsl{ a }}xsl% b"));
	}

	@Test
	void coloursVariablesParametersAndBindings() {
		// Only well-formed forms are coloured. "%{a b}%" contains a space, "${x}" lacks its
		// closing "$" and ":{q}" lacks its closing ":", so none of them is coloured.
		assertEquals(Arrays.asList("%{env:HOME}%=variable", "${a.b/c}$=parameter", ":{p}:=binding"),
				colour("%{env:HOME}% ${a.b/c}$ :{p}: %{a b}% ${x} :{q}", new MdVariableRule(), new ParameterRule(), new BindingRule()));
	}

	@Test
	void coloursScriptingAndBlockDelimiters() {
		// "%e{" without a language and "%b(x)y" are not delimiters. A closer may repeat the
		// language, as "}s(sql)%" does, or omit it, as "}e%" does.
		assertEquals(Arrays.asList("%e(js){=scriptingDelimiter", "}e%=scriptingDelimiter", "%s(sql){=scriptingDelimiter",
				"}s(sql)%=scriptingDelimiter"), colour("%e(js){ x }e% %s(sql){ }s(sql)% %e{ %b(x)y", new ScriptingRule()));
		// An xsl opener may carry attributes, as in '%xsl a="b"{', or a space before the brace, as
		// in "%xsl {". "%xslt{" is not an xsl opener.
		assertEquals(Arrays.asList("%xsl a=\"b\"{=xslDelimiter", "}xsl%=xslDelimiter", "%xsl {=xslDelimiter"),
				colour("%xsl a=\"b\"{ t }xsl% %xslt{ %xsl { }x%",
						new BlockDelimitedRule("xsl", true, ColorHelper.getColor(PREFIX + "xslDelimiter"))));
	}

	@Test
	void coloursSetOperationsAndSetNames() {
		// "C" is not in the name list, so it stays uncoloured. Lowercase "a" is coloured like "A",
		// so name matching ignores case. "union all" is coloured as two keywords.
		assertEquals(Arrays.asList("A=ensemblist", "union=keyword", "all=keyword", "[B]=ensemblist", "minus=keyword",
				"intersect=keyword", "a=ensemblist"),
				colour(new EnsemblistScanner(Arrays.asList("A", "[B]")), "A union all [B] minus C intersect a"));
	}

	/**
	 * Completion is asked at the end of the text, and each proposal is applied to its own fresh
	 * copy of the document.
	 */
	static List<String> propose(IContentAssistProcessor processor, String text) {
		Document doc = new Document(text);
		ITextViewer viewer = mock(ITextViewer.class);
		when(viewer.getDocument()).thenReturn(doc);
		List<String> out = new ArrayList<>();
		for (ICompletionProposal p : processor.computeCompletionProposals(viewer, text.length())) {
			Document d = new Document(text);
			p.apply(d);
			out.add(d.get());
		}
		return out;
	}

	/**
	 * Typing happens at the end of the text, and the caret offset is absolute in the document. For
	 * "a = :" plus "{", the text becomes "{}:" and the caret is 6, just after the brace.
	 */
	static String type(String before, String typed) {
		IDocument doc = new Document(before);
		DocumentCommand cmd = new DocumentCommand() {
		};
		cmd.text = typed;
		cmd.offset = before.length();
		cmd.length = 0;
		new EnclosingAutoEditStrategy(null).customizeDocumentCommand(doc, cmd);
		return before + cmd.text + "|" + cmd.caretOffset;
	}

	@Test
	void closesTypedBlocks() {
		// Each opener is closed with its own marker and the caret lands between the braces. "%xsl"
		// becomes "%xsl{}xsl%" with the caret at 5. After "f(" only "}" is added.
		assertEquals(Arrays.asList("a = :{}:|6", "%{}%|2", "${}$|2", "%x{}x%|3", "%xsl{}xsl%|5", "%comment{}comment%|9",
				"%e(js){}e(js)%|7", "f({}|3"),
				Arrays.stream(new String[] { "a = :", "%", "$", "%x", "%xsl", "%comment", "%e(js)", "f(" }).map(s -> type(s, "{")).toList());
	}

	@Test
	void coloursXPathAndXslBlocks() {
		// The coding style is XSL and no adapters are given.
		XPathViewerConfiguration cfg = new XPathViewerConfiguration(capability(new CodeCapability.CodingStyleInfo("XSL", false, false), Map.of()), true);
		// Inside an xpath block, strings, "$v" (without "/x"), and md variables, parameters and
		// bindings each get their own category.
		assertEquals(Arrays.asList("%x{=xpathDelimiter", "'a'=xpathString", "$v=variable", "%{m}%=variable", "${p}$=parameter",
				":{b}:=binding", "}x%=xpathDelimiter"), colour(cfg.getXPathScanner(), "%x{ 'a' $v/x %{m}% ${p}$ :{b}: }x%"));
		// The xsl scanner colours xml tags and attributes (with "=" included in the attribute
		// token), "$x" inside the attribute value, a nested xpath block, scripting delimiters and
		// md variables.
		assertEquals(Arrays.asList("%xsl{=xslDelimiter", "<out:a =xmlTag", "href==xmlAttribute", "$x=variable", ">=xmlTag",
				"%x{=xpathDelimiter", "$y=variable", "}x%=xpathDelimiter", "</out:a=xmlTag", ">=xmlTag", "%e(js){=scriptingDelimiter",
				"}e%=scriptingDelimiter", "%{m}%=variable", "${p}$=parameter", "}xsl%=xslDelimiter"),
				colour(cfg.getXslScanner(), "%xsl{ <out:a href=\"$x\">%x{ $y }x%</out:a> %e(js){ }e% %{m}% ${p}$ }xsl%"));
	}

	@Test
	void coloursUdfCallsWithTheirParameterCount() {
		// A call is coloured only when its top-level argument count matches a registered UDF.
		// lib.f(a, g(b, c)) has two arguments because nested commas are ignored, and lib.g('x,y')
		// has one because a comma in a string is ignored. lib.f(a) has the wrong count and lib.fx
		// is unknown, so neither is coloured.
		assertEquals(Arrays.asList("lib.f=xmlTag", "lib.g=xmlTag"), colour("lib.f(a, g(b, c)) lib.f(a) lib.fx(a, b) lib.g('x,y')", new UDFRule()));
	}

	static IContentAssistProcessor processor(CodeCapability capability) {
		// The processor is the one registered for the default content type.
		return new XPathViewerConfiguration(capability, true).getContentAssistant(null)
				.getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE);
	}

	@Test
	void choosesTheCompletionOfTheCodingStyle() {
		// set operations: the set names and operations that start the word typed, all of them after a separator
		IContentAssistProcessor sets = processor(capability(new CodeCapability.CodingStyleInfo("SETS", false, true),
				Map.of(Collection.class, new ArrayList<>(Arrays.asList("CUSTOMERS", "[ORDERS]")))));
		// Only operations starting with the typed "un" are offered, matched regardless of case,
		// and each replaces the typed word.
		assertEquals(Arrays.asList("CUSTOMERS Union", "CUSTOMERS Union All"), propose(sets, "CUSTOMERS un"));
		// Right after a separator, every set name is offered first and then every operation.
		assertEquals(Arrays.asList("(CUSTOMERS", "([ORDERS]", "(Intersect", "(Minus", "(Union", "(Union All"), propose(sets, "("));

		// plain code: the bindable variables of the bind links' source actions
		ActionCode source = mock(ActionCode.class);
		when(source.getActionDefinition()).thenReturn(new ProcessToolDescriptor("p.proc", "tool",
				List.of(new ProcessToolDescriptor.BindVariableDescriptor("ROWS"), new ProcessToolDescriptor.BindVariableDescriptor("FILE"))));
		BindLink link = mock(BindLink.class);
		when(link.eContainer()).thenReturn(source);
		IContentAssistProcessor plain = processor(capability(CodeCapability.NONE, Map.of(BindLink.class, List.of(link))));
		// The variable names come from the action definition of each bind link's container, sorted
		// by name. In plain code the binding is not closed.
		assertEquals(Arrays.asList("x = :{FILE", "x = :{ROWS"), propose(plain, "x = :{"));
		// The typed "ro" is kept as typed and only the rest of ROWS is appended.
		assertEquals(Arrays.asList("x = :{roWS"), propose(plain, "x = :{ro"));

		// mapping SQL: the registered UDFs, the SQL keywords and the bindable variables
		IContentAssistProcessor sql = processor(capability(CodeCapability.MAPPING_SQL, Map.of(BindLink.class, List.of(link))));
		// UDFs are inserted with their full parameter list, followed by the SQL keywords that
		// start with "li".
		assertEquals(Arrays.asList("select lib.f(a, b)", "select lib.g(s)", "select LIKE", "select LIMIT"), propose(sql, "select li"));
		// In mapping SQL, completed bindings are closed with "}:".
		assertEquals(Arrays.asList("where a = :{FILE}:", "where a = :{ROWS}:"), propose(sql, "where a = :{"));
	}
}
