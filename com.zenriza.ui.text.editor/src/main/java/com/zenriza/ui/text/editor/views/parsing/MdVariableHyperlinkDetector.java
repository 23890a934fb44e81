/*
 * Finds clickable links at a text position, of three kinds. It takes the line that holds the
 * region's offset and scans left from the offset to the nearest '{' preceded by '%' or '$'. A
 * "%{name}%" block around the caret becomes a named link, and a "${...}$" block becomes a variable
 * link. It also collects annotations of type "UDF" whose position overlaps the region, mapping
 * each to a URI built from its text. Opening a named link asks the code capability's resolver how
 * the name resolves, then opens either a preferences page or an editor on the resolved model
 * object. A variable link opens a help page, and a UDF link opens an editor on its URI.
 */
package com.zenriza.ui.text.editor.views.parsing;

import com.drarara.xdi.designer.core.CodeCapability;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.navigator.CommonViewer;

public class MdVariableHyperlinkDetector extends AbstractHyperlinkDetector {

    /**
     * Source of the resolver adapter, consulted only when a named link is opened, not during
     * detection.
     */
    private CodeCapability codeCapability;

    public MdVariableHyperlinkDetector(CodeCapability codeCapability) {
        this.codeCapability = codeCapability;
    }

    @Override
    public IHyperlink[] detectHyperlinks(final ITextViewer textViewer, IRegion region,
            boolean canShowMultipleHyperlinks) {
        IDocument document = textViewer.getDocument();
        // Without a document there is nothing to scan, and null tells the caller there are no
        // hyperlinks.
        if (document == null)
            return null;
        int offset = region.getOffset();
        IRegion lineInfo;
        String line;
        try {
            lineInfo = document.getLineInformationOfOffset(offset);
            line = document.get(lineInfo.getOffset(), lineInfo.getLength());
        } catch (BadLocationException ex) {
            // An offset outside the document yields no links.
            return null;
        }

        // Keyed by the name between the markers. Being a TreeMap, it hands out named links sorted
        // by name.
        final TreeMap<String, IRegion> hyperLinkRegions = new TreeMap<String, IRegion>();
        final List<IRegion> variableRegions = new ArrayList<IRegion>();
        final Map<IRegion, URI> udfDefinitions = new HashMap<IRegion, URI>();

        int offsetInLine = offset - lineInfo.getOffset();
        // Walks left from the caret. The start index can equal the line length when the caret is
        // at the end of the line, which is why the loop checks i < line.length().
        for (int i = offsetInLine; i >= 0; i--) {
            // A '{' that is not preceded by '%' or '$' is passed over, and the scan continues
            // further left.
            if (i < line.length() && line.charAt(i) == '{') {
                if (i - 1 >= 0 && line.charAt(i - 1) == '%') {
                    try {
                        // Example: in the line "a %{x}% b" with the caret on 'x' (offsetInLine 4),
                        // '{' is at 3 and "}%" is at 5. The block is "%{x}%" with length 5, and
                        // the name is "x". If no closing marker follows, indexOf gives -1, and
                        // either substring throws (the exception is printed) or the block is too
                        // short to contain the caret, so no link is made.
                        String block =
                                line.substring(i - 1, line.indexOf("}%", i - 1) + 2);
                        // The scan starts at the caret, so this check rejects a block that ends
                        // before it, such as a closed "%{x}%" lying left of the caret.
                        if (offsetInLine < i - 1 + block.length())
                            hyperLinkRegions.put(block.substring(2, block.length() - 2), new Region(
                                    offset - offsetInLine + i - 1, block.length()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only the nearest marker counts, so the text scan yields at most one named or
                    // variable link.
                    break;
                }
                if (i - 1 >= 0 && line.charAt(i - 1) == '$') {
                    try {
                        String block =
                                line.substring(i - 1, line.indexOf("}$", i - 1) + 2);
                        // Same rule as for named links; the region covers the whole "${...}$"
                        // block including its markers.
                        if (offsetInLine < i - 1 + block.length())
                            variableRegions.add(new Region(offset - offsetInLine + i - 1,
                                    block.length()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

            }
        }

        // The viewer is cast to ISourceViewer and must have an annotation model. Each "UDF"
        // annotation carries a URI string as its text.
        Iterator<Annotation> it = ((ISourceViewer) textViewer).getAnnotationModel().getAnnotationIterator();
        while (it.hasNext()) {
            Annotation a = it.next();
            if ("UDF".equals(a.getType())) {
                Position p=  ((ISourceViewer) textViewer).getAnnotationModel().getPosition(a);
                // Only annotations that overlap the hovered region contribute a link.
                if (p.overlapsWith(region.getOffset(), region.getLength())) {
                    udfDefinitions.put(new Region(p.getOffset(), p.getLength()), URI.createURI(a.getText()));
                }
            }
        }

        // Null rather than an empty array signals that there are no links here.
        if (hyperLinkRegions.isEmpty() && variableRegions.isEmpty() && udfDefinitions.isEmpty()) {
            return null;
        }

        int count = 0;
        // Sized to hold all three kinds; named links come first, then variable links, then UDF
        // links.
        IHyperlink[] rs = new IHyperlink[hyperLinkRegions.size() + variableRegions.size() + udfDefinitions.size()];
        for (final String s : hyperLinkRegions.keySet()) {
            // Each link captures its name and looks up its region in the map when asked.
            rs[count++] = new IHyperlink() {

                @Override
                public void open() {

                    // The resolver is fetched at open time, and its mode for the name decides what
                    // opening does.
                    CodeCapability.MdVariableResolver resolver =
                            (CodeCapability.MdVariableResolver) codeCapability.getAdapter(CodeCapability.MdVariableResolver.class);

                    try {
                        switch (resolver.getMode(s)) {
                            case ENVRIONEMENT:
                                // For environment-mode names, a preferences dialog showing a
                                // single page opens on the text widget's shell.
                                PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
                                        textViewer.getTextWidget().getShell(),
                                        "com.zenriza.ui.custom.out.StringVariablePreferencePage",
                                        new String[] {
                                                "com.zenriza.ui.custom.out.StringVariablePreferencePage"
                                        }, null);
                                dialog.open();
                                break;

                            case MD_LINK:
                                // The resolved object opens in an editor through its EMF URI; a
                                // null target opens nothing.
                                final EObject targetEObject = resolver.getResolvedTarget(s);
                                if (targetEObject != null) {
                                    String mdEditorId =
                                            "com.torrimex.md.presentation.MdEditorID";
                                    try {
                                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new URIEditorInput(EcoreUtil.getURI(targetEObject)),
                                                mdEditorId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            default:
                                break;
                        }
                    } catch (Exception ex) {
                        // Any failure, including a missing resolver or mode, is printed and not
                        // rethrown, so clicking a link never raises an error to the caller.
                        ex.printStackTrace();
                    }

                }

                private void showInProjectExplorer(EObject targetEObject) {
                    IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$
                    CommonViewer viewer = view.getAdapter(CommonViewer.class);
                    IStructuredSelection newSelection =
                            Platform.getAdapterManager().getAdapter(targetEObject, StructuredSelection.class);
                    if (newSelection.isEmpty()) {
                        return;
                    }
                    HashSet<Object> newExpandedElements = new HashSet<Object>();
                    newExpandedElements.addAll(newSelection.toList());
                    for (Object o : viewer.getExpandedElements()) {
                        newExpandedElements.add(o);
                    }
                    if (!newExpandedElements.isEmpty()) {
                        viewer.setExpandedElements(newExpandedElements.toArray(new Object[newExpandedElements.size()]));
                        List list = newSelection.toList();
                        Collections.sort(list, new Comparator<Object>() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                if (o1 instanceof IResource) {
                                    if (o2 instanceof IResource) {
                                        return ((IResource) o1).getFullPath().toString().compareTo(((IResource) o2).getFullPath().toString());
                                    }
                                    return -1;
                                } else if (o2 instanceof IResource) {
                                    return 1;
                                }
                                return 0;
                            }

                        });
                        viewer.setSelection(new StructuredSelection(list.get(list.size() - 1)), true);
                    }
                }

                @Override
                public String getTypeLabel() {
                    // The bare name serves as both the type label and the link text.
                    return s;
                }

                @Override
                public String getHyperlinkText() {
                    return s;
                }

                @Override
                public IRegion getHyperlinkRegion() {
                    return hyperLinkRegions.get(s);
                }
            };
        }

        for (final IRegion s : variableRegions) {
            rs[count++] = new IHyperlink() {

                @Override
                public void open() {
                    // Every variable link opens the same help topic, whichever variable was
                    // clicked.
                    PlatformUI.getWorkbench().getHelpSystem().displayHelpResource("/com.zenriza.ui.help/html/seidg/Working-with-Variables.html?cp=3_5_9_0_1#UsingMetadataVariablesinProcess"); //$NON-NLS-1$
                }

                @Override
                public String getTypeLabel() {
                    return null;
                }

                @Override
                public String getHyperlinkText() {
                    return null;
                }

                @Override
                public IRegion getHyperlinkRegion() {
                    return s;
                }
            };
        }
        
        for (final IRegion s : udfDefinitions.keySet()) {
            rs[count++] = new IHyperlink() {

                @Override
                public void open() {
                    try {
                        String mdEditorId =
                                "com.torrimex.md.presentation.MdEditorID";
                        // Opens the editor on the URI recorded from the annotation at detection
                        // time.
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new URIEditorInput(udfDefinitions.get(s)), mdEditorId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public String getTypeLabel() {
                    return null;
                }

                @Override
                public String getHyperlinkText() {
                    return null;
                }

                @Override
                public IRegion getHyperlinkRegion() {
                    return s;
                }
            };
        }

        // Every slot is filled, because count advances once per entry of the three collections.
        return rs;
    }

}
