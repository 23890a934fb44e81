/*
 * Builds an SWT/JFace form panel for browsing the UDF registry: a tree of functions grouped by
 * library name on the left, a details pane on the right, and a hyperlink to the providing model
 * file below. createControl lays out the sash, then calls createMasterPart, which builds the tree
 * and fills it through refresh, then createDetailsContents. Selecting a tree node fills the
 * details pane and resolves the function's file through the cache service. Double-clicking a
 * function notifies the registered listeners. The details widgets and the hyperlink are fields
 * shared with the tree's selection listener, so they must exist before the user selects anything,
 * which holds once createControl returns.
 */
package com.zenriza.ui.custom.out.udf.ui.internal;

import com.zenriza.ui.custom.out.Messages;
import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.services.registry.UDF;
import com.drarara.xdi.designer.core.services.registry.UDFParameter;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeNodeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;

public class UDFRegistryUI {
	
	/**
	 * Callback for clients that react to a chosen UDF; it fires only on a double-click of a
	 * function node, never on plain selection.
	 */
	public interface Listener {
		void handleUDFSelected(UDF udf);
	}
	
	/**
	 * Listeners in insertion order; duplicates are kept, so a listener added twice is called
	 * twice, and removeListener drops one occurrence.
	 */
	private List<Listener> listeners = new ArrayList<>();

	/**
	 * Icons shared by every instance and loaded once per class from platform plug-in URLs; if URL
	 * construction fails, the descriptor stays null and only a stack trace is printed.
	 */
	public static ImageDescriptor udfIconURI;
	public static ImageDescriptor udfLibIconURI;
	static {
		try {
			udfIconURI = ImageDescriptor.createFromURL(new URL("platform:/plugin/com.zenriza.md.ui.edit/icons/full/custom/16x16/UF-Function16x16-1.png"));
		} catch (MalformedURLException e) {

			e.printStackTrace();
		}
		try {
			udfLibIconURI = ImageDescriptor.createFromURL(new URL("platform:/plugin/com.zenriza.md.ui.edit/icons/full/custom/16x16/UF-Library16x16-1.png"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	private TreeViewer viewer;
	/**
	 * The toolkit passed to the constructor creates every widget here and is disposed together
	 * with the main composite from createControl.
	 */
	FormToolkit toolkit;
	private Text name;
	private Text desc;
	private Text paramDesc;
	private TableViewer parameters;
	private TableViewer products;
	/**
	 * Weak reference to the last selected function node, so it does not keep that node alive after
	 * refresh replaces the tree input.
	 */
	private WeakReference<UDFNode> currentNode;
	private Hyperlink modelFile;
	/**
	 * Resource URI of the file that provides the selected function, used as the editor input when
	 * the hyperlink is clicked; it keeps its previous value when a library node is selected or no
	 * cache service is found.
	 */
	private URI selectionResourceURI;
	private IRegistryService registryService;
	
	/**
	 * Marks tree nodes whose value is a UDF, as opposed to plain TreeNodes whose value is a
	 * library name string; the label, image, double-click and selection code all branch on this
	 * type.
	 */
	protected static class UDFNode extends TreeNode {

		public UDFNode(UDF value) {
			super(value);
		}
	}
	
	
	/**
	 * The registry service is looked up once here, and every later refresh reads from it.
	 */
	public UDFRegistryUI(FormToolkit formToolkit) {
		this.toolkit = formToolkit;
		this.registryService = E4InjectorHelper.getService(IRegistryService.class);
	}

	public void addListener(Listener l) {
		this.listeners.add(l);
	}
	
	public void removeListener(Listener l) {
		this.listeners.remove(l);
	}
	
	/**
	 * Builds the tree viewer, attaches its label, sort and event handlers, and ends with refresh,
	 * so the tree is populated as soon as it exists.
	 */
	protected void createMasterPart(Composite parent) {
		Section registrySection = toolkit.createSection(parent, Section.NO_TITLE | Section.EXPANDED);


		Composite registryComposite = toolkit.createComposite(registrySection);
		registryComposite.setLayout(new GridLayout());

		this.viewer = new TreeViewer(registryComposite,  SWT.H_SCROLL |  SWT.V_SCROLL | SWT.BORDER);
		this.viewer.setAutoExpandLevel(TreeViewer.ALL_LEVELS);
		viewer.setContentProvider(new TreeNodeContentProvider());
		viewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		viewer.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				// Library nodes carry their name as their value, so any value that is not a UDF is
				// cast to String.
				Object o = ((TreeNode) element).getValue();
				if (o instanceof UDF) {
					return ((UDF) o).getName();
				}
				return (String) o;
			}
			
			@Override
			public Image getImage(Object element) {
				if (element instanceof UDFNode) {
					return ExtendedImageRegistry.getInstance().getImage(udfIconURI);
				}
				// section node
				return ExtendedImageRegistry.getInstance().getImage(udfLibIconURI);
			}
		});

		// Sorts siblings by their displayed label with case-sensitive String comparison, so
		// libraries and the functions inside each library appear alphabetically.
		viewer.setSorter(new ViewerSorter() {

			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
					String s1 = ((LabelProvider) ((TreeViewer) viewer)
							.getLabelProvider()).getText(e1);
					String s2 = ((LabelProvider) ((TreeViewer) viewer)
							.getLabelProvider()).getText(e2);
					return s1.compareTo(s2);
			}
		});

		((GridData) viewer.getControl().getLayoutData()).heightHint = 380;

		// Only the first function node in the selection is reported; double-clicking a library
		// node notifies no one.
		this.viewer.addDoubleClickListener(new IDoubleClickListener() {
			
			public void doubleClick(DoubleClickEvent event) {
				for (Object o : ((IStructuredSelection) event.getSelection()).toList()) {
					if (o instanceof UDFNode) {
						notifySelectionChanged((UDF) ((UDFNode) o).getValue());
						break;
					}
				}
				
			}
		});

		registrySection.setClient(registryComposite);

		this.viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection is ignored, so the details pane and the hyperlink keep their
				// last content.
				if (!event.getSelection().isEmpty()) {
					Object o = ((IStructuredSelection) event.getSelection()).getFirstElement();
					if (o instanceof UDFNode)   {
						// A function node fills the details; a library node hides the details pane
						// through fillDetails(null).
						fillDetails((UDF) ((TreeNode) o).getValue());
						currentNode = new WeakReference<>((UDFNode) o);
					} else {
						fillDetails(null);
					}
					Object selected = ((IStructuredSelection) event.getSelection()).getFirstElement();
					if (selected instanceof UDFNode) {
						selected = ((TreeNode) selected).getValue();

						// The registration key's provider file id is mapped to a workspace
						// resource URI by the cache service; without that service the hyperlink is
						// left unchanged.
						String fileID = ((UDF) selected).getRegistrationKey().getProviderFileID();
						ICacheService cache = PlatformUI.getWorkbench().getService(com.drarara.xdi.designer.core.services.ICacheService.class);
						if (cache != null) {
							selectionResourceURI = cache.findResourceURIByFileId(fileID);
							if (selectionResourceURI != null) {
								StringBuffer l = new StringBuffer();
								// Starts at segment 1 to drop the first segment and decodes each
								// remaining segment; for example,
								// platform:/resource/proj/models/a%20b.md has segments resource,
								// proj, models, a%20b.md and is shown as proj/models/a b.md.
								for (int i = 1; i < selectionResourceURI.segmentCount(); i++) {
									if (l.length() > 0) {
										l.append("/");
									}
									l.append(URI.decode(selectionResourceURI.segment(i)));
								}
								modelFile.setText(l.toString());
								modelFile.setToolTipText(Messages.UDFRegistryUI_3);
							} else {
								modelFile.setText("");
								modelFile.setToolTipText(null);
							}
							// Re-lays out the hyperlink's composite so the new text length is
							// reflected in its size.
							modelFile.getParent().layout(true);
						}
					}
				} 
			}
		});

		
		refresh();		
	}
	
	/**
	 * Rebuilds the whole tree on each call, grouping functions by library name; for example, A and
	 * B in library X plus C in library Y give two roots, X with children A and B and Y with child
	 * C.
	 */
	public void refresh() {
		IRegistryService.IRegistry<UDF> reg = registryService.getRegistry(UDF.class);
		List<UDF> udfs = new ArrayList<>(reg.getAll());

		TreeNode[] input = new TreeNode[udfs.size()];
		Map<String, TreeNode> libsNodes = new HashMap<>();
		int cc = 0;
		for (UDF udf : udfs) {
			TreeNode n = new UDFNode(udf);
			TreeNode parent = libsNodes.get(((UDF.UDFKey) udf.getRegistrationKey()).getLibraryName());
			if (parent == null) {
				parent = new TreeNode(((UDF.UDFKey) udf.getRegistrationKey()).getLibraryName());
				libsNodes.put(((UDF.UDFKey) udf.getRegistrationKey()).getLibraryName(), parent);
				input[cc++] = n;
			}
			n.setParent(parent);
			if (parent.getChildren() != null) {
				// Grows the parent's child array by one slot for each function, so children start
				// in registry order, and the viewer's sorter orders them for display.
				TreeNode[] children = Arrays.copyOf(parent.getChildren(), parent.getChildren().length +1);
				children[children.length -1] = n;
				parent.setChildren(children);
			} else {
				parent.setChildren(new TreeNode[] {n});
			}
		}
		// Only the library nodes become roots; function nodes are reached through their parents'
		// children.
		input = libsNodes.values().toArray(new TreeNode[libsNodes.size()]);
		viewer.setInput(input);		
	}
	
	/**
	 * Calls each listener synchronously on the UI thread that handled the double-click.
	 */
	private void notifySelectionChanged(UDF udf) {
		for (Listener l : listeners) {
			l.handleUDFSelected(udf);
		}
	}

	/**
	 * Builds the whole panel and returns its root composite; the tree must be created before the
	 * details pane, because the sash weights apply to children in creation order.
	 */
	public Control createControl(Composite parent) {
		Composite main = toolkit.createComposite(parent);
		// Disposing the panel also disposes the toolkit, so the toolkit must not be reused
		// afterwards.
		main.addDisposeListener(new DisposeListener() {
			
			public void widgetDisposed(DisposeEvent e) {
				if (toolkit != null) {
					toolkit.dispose();
				}
			}
		});
		main.setLayout(new GridLayout());
		
		SashForm sash = new SashForm(main, SWT.HORIZONTAL);
		toolkit.adapt(sash);
		sash.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		createMasterPart(sash);
		createDetailsContents(sash);
		// Gives the tree one third of the width and the details pane two thirds.
		sash.setWeights(new int[] {1 ,2});

		Composite c = toolkit.createComposite(main);
		c.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, true));
		c.setLayout(new GridLayout(2, false));
		toolkit.createLabel(c, Messages.UDFRegistryUI_5).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		
		modelFile = toolkit.createHyperlink(c, "", SWT.WRAP);
		modelFile.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		modelFile.addHyperlinkListener(new IHyperlinkListener() {
			
			public void linkExited(HyperlinkEvent e) {
				
			}
			
			public void linkEntered(HyperlinkEvent e) {
				
			}
			
			// Opens the selected function's resource in the editor with the given ID; any
			// exception is printed and otherwise ignored.
			public void linkActivated(HyperlinkEvent e) {
				try {
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new URIEditorInput(selectionResourceURI), "com.torrimex.md.presentation.MdEditorID");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
			}
		});
		return main;
	}

	/**
	 * Builds a two-column label/value grid holding the name, the description, a parameter list
	 * with its description side by side, and the list of product codes.
	 */
	protected void createDetailsContents(Composite parent) {
		GridLayoutFactory.swtDefaults().applyTo(parent);
		Composite main = toolkit.createComposite(parent);
		main.setLayout(new GridLayout(2, false));
		main.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label l = toolkit.createLabel(main, Messages.UDFRegistryUI_8);
		GridDataFactory.swtDefaults().applyTo(l);
		name = toolkit.createText(main, "");
		GridDataFactory.fillDefaults().align(SWT.FILL, GridData.CENTER).grab(true, false).applyTo(name);
		
		l = toolkit.createLabel(main, Messages.UDFRegistryUI_10);
		GridDataFactory.swtDefaults().applyTo(l);
		desc = toolkit.createText(main, "", SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		desc.setEditable(false);
		// The description spans two rows and keeps at least 100 pixels of height.
		GridDataFactory.fillDefaults().minSize(-1, 100).span(1, 2).align(SWT.FILL, SWT.FILL).grab(true, true).hint(-1, 100).applyTo(desc);
		
		Composite paramC = toolkit.createComposite(main, SWT.NONE);
		paramC.setLayout(new GridLayout(2, false));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).hint(-1, 100).span(2, 1).applyTo(paramC);
		l = toolkit.createLabel(paramC, Messages.UDFRegistryUI_12);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.FILL, SWT.BEGINNING).applyTo(l);
		l = toolkit.createLabel(paramC, Messages.UDFRegistryUI_13);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).applyTo(l);
		
		this.parameters = new TableViewer(paramC, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		this.parameters.getControl().setLayoutData(new TableWrapData());
		this.parameters.setContentProvider(new ArrayContentProvider());
		this.parameters.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				return ((UDFParameter) element).getName();
			}
			
		});
		
		this.parameters.addSelectionChangedListener(new ISelectionChangedListener() {
			
			public void selectionChanged(SelectionChangedEvent event) {
				// Shows the description of the first selected parameter, or an empty string when
				// nothing is selected or the description is null.
				String s = parameters.getSelection().isEmpty() ? null : ((UDFParameter) ((IStructuredSelection) parameters.getSelection()).getFirstElement()).getDescription();
				if (s == null) {
					paramDesc.setText("");
				} else {
					paramDesc.setText(s);
				}
			}
		});
		
		// The parameter list gets a 150-pixel width hint, and the parameter description fills the
		// rest of the row.
		GridDataFactory.fillDefaults().grab(false, true).align(SWT.FILL, SWT.FILL).hint(new Point(150, -1)).applyTo(this.parameters.getControl());
		paramDesc = toolkit.createText(paramC, "", SWT.MULTI | SWT.WRAP | SWT.BORDER);
		this.paramDesc.setEditable(false);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).applyTo(this.paramDesc);
		
		Composite implC = toolkit.createComposite(main, SWT.NONE);
		implC.setLayout(new GridLayout(2, false));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).hint(-1, 100).span(2, 1).applyTo(implC);

		l = toolkit.createLabel(implC, Messages.UDFRegistryUI_16);
		GridDataFactory.fillDefaults().grab(false, false).span(2, 1).align(SWT.FILL, SWT.BEGINNING).applyTo(l);
		this.products = new TableViewer(implC, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		this.products.setContentProvider(new ArrayContentProvider());
		// The default LabelProvider shows each product code by its toString text.
		products.setLabelProvider(new LabelProvider());
		GridDataFactory.fillDefaults().grab(true, true).span(2, 1).align(SWT.FILL, SWT.FILL).applyTo(products.getControl());
	}
	
	/**
	 * Switches the details pane between hidden, for null, and filled from the given UDF.
	 */
	void fillDetails(UDF udf) {
		if (udf == null) {
			// The name field's parent is the whole details composite, so hiding it hides the
			// entire pane while the widgets keep their old values.
			name.getParent().setVisible(false);
		} else {
			name.getParent().setVisible(true);
			name.setText(((UDF.UDFKey) udf.getRegistrationKey()).getFunctionFullName());
			desc.setText(udf.getDescription() == null ? "" : udf.getDescription());
			parameters.setInput(udf.getParameters());
			products.setInput(udf.getProductCodes());
			// Clears the parameter description so the previous function's parameter text is not
			// shown.
			paramDesc.setText("");
		}
	}
	

}
