package com.zenriza.ui.custom.out.action.editor;

import com.zenriza.ui.custom.out.Activator;
import com.zenriza.ui.custom.out.Messages;
import com.zenriza.ui.custom.out.PropertiesBrowserPage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.edit.ui.action.EditingDomainActionBarContributor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.handlers.WidgetMethodHandler;
import org.eclipse.ui.views.properties.tabbed.ITabDescriptor;
import org.eclipse.ui.views.properties.tabbed.ITabSelectionListener;

/**
 * Classe gérant le remplacement des actions globales (copy/paste/cut/delete) en fonction du contrôle ayant un focus
 *
 */
@SuppressWarnings("restriction")
public class EmfActionsReplacer implements ISelectionChangedListener {

	/**
	 * The editor's own handlers, captured in init and put back whenever a viewer regains focus.
	 */
	private IAction emfCpy, emfPaste, emfCut, emfDelete;
	/**
	 * Text-editing handlers, installed while a properties page control has focus.
	 */
	private IAction txtCpy, txtPaste, txtCut, txtDelete;

	/**
	 * Action qui fait appel à un handler prédéfini pour effectuer la copy/paste/... du texte
	 *
	 */
	private class FocusAction extends Action {

		private IHandler h;

		/**
		 * Construit une action qui exécute un handler lors de son exécution
		 * @param h handler
		 */
		public FocusAction(IHandler h) {
			this.h = h;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void run() {
			try {
				h.execute(null);
			} catch (Throwable t) {
				// The action is identified by identity against the four text actions, only to name
				// the operation in the log message.
				String action = null;
				if(this==txtCpy){
					action = "copy"; //$NON-NLS-1$
				} else if(this == txtCut){
					action = "cut"; //$NON-NLS-1$
				} else if(this == txtDelete){
					action = "delete"; //$NON-NLS-1$
				}else if(this == txtPaste) {
					action = "paste"; //$NON-NLS-1$
				}
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.zenriza.ui.custom.out", "Failed to " + action + " text", t)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Gestionnaire de focus associé aux contrôles concernés.<br/>
	 * Lors d'une prise de focus sur un contrôle, si celui-ci n'est pas un des viewers,
	 * les actions d'édition de texte sont activées, sinon les actions d'édition
	 * d'origine sont restaurées
	 *
	 */
	private class FocusControler implements FocusListener {

		/**
		 * Controls that already carry this listener; disposed controls leave the list through
		 * their dispose listener.
		 */
		List<Control> listenedControl = new ArrayList<Control>();

		/**
		 * Enregistre un nouveau contrôle pour prendre en compte le focus
		 * @param c
		 */
		void addControl(final Control c) {
			// Registration runs again on every selection and tab change, so this check keeps a
			// control from getting the listener twice.
			if(!listenedControl.contains(c)) {
				listenedControl.add(c);
				c.addFocusListener(this);
				c.addDisposeListener(new DisposeListener() {

					public void widgetDisposed(DisposeEvent e) {
						listenedControl.remove(c);
					}
				});
			}
		}

		/**
		 * {@inheritDoc}
		 */
		public void focusGained(FocusEvent e) {
			// Ends up true only when the source is none of the viewers' controls, i.e. a
			// properties page control gained focus.
			boolean viewerHasFocus = true;
			for (Viewer v : viewers) {
				if(v.getControl() == e.getSource()){
					viewerHasFocus = false;
					break;
				}
			}
			setPropsHasFocus(viewerHasFocus);
		}

		/**
		 * {@inheritDoc}
		 */
		public void focusLost(FocusEvent e) {
		}

		/**
		 * Retire le listener de focus des différents contrôles enregistrés
		 */
		void dispose() {
			// Disposed controls are skipped because SWT rejects listener changes on them.
			for (Control c : listenedControl) {
				if(!c.isDisposed()){
					c.removeFocusListener(this);
				}
			}
			listenedControl.clear();
		}
	}

	private boolean inited = false;
	private boolean propertiesHasFocus = false;
	private FocusControler focusController = new FocusControler();
	private IEditorSite editorSite;
	private ITabSelectionListener tabListener;
	private PropertiesBrowserPage page;
	private List<Viewer> viewers;

	private FocusListener viewerFocusListener = new FocusListener() {
		public void focusLost(FocusEvent e) {}

		public void focusGained(FocusEvent e) {
			setPropsHasFocus(false);
		}
	};

	/**
	 * Teste si la classe a été initialisée
	 * @return <code>true</code> si la classe a été initialisée, sinon <code>false</code>
	 */
	public boolean isInited() {
		return inited;
	}

	/**
	 * Appelée lors d'un changement de sélection sur un des viewers
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		// The properties page may have rebuilt its controls after the selection, so its whole tree
		// is walked again.
		registerFocusListener(page.getControl());
		if(event.getSource() instanceof Viewer){ 
			registerFocusListener(((Viewer)event.getSource()).getControl());
		}
	}

	/**
	 * Initie le gestionnaire de changement d'actions
	 * @param site de l'éditeur
	 * @param viewers liste d'arbre & diagramme
	 * @param page contenant les propriétés du modèle
	 */
	public void init(IEditorSite site, List<Viewer> viewers, PropertiesBrowserPage page) {
		this.editorSite = site;
		this.page = page;

		tabListener = new ITabSelectionListener(){
			public void tabSelected(ITabDescriptor tabDescriptor) {
				// A newly selected tab may show controls that have not been registered yet.
				registerFocusListener(EmfActionsReplacer.this.page.getControl());
			}
		};
		page.addTabSelectionListener(tabListener);
		
		// This is a copy, so clearing it in dispose leaves the caller's list intact.
		this.viewers = new ArrayList<Viewer>(viewers);
		for (Viewer v : viewers) {
			v.getControl().addFocusListener(viewerFocusListener);
			v.addSelectionChangedListener(this);
		}

		// On récupère les actions d'origine
		emfCpy = ((EditingDomainActionBarContributor) getEditorSite().getActionBarContributor()).getActionBars().getGlobalActionHandler(ActionFactory.COPY.getId());
		// Read before any focus change can swap handlers, so these hold the editor's originals.
		emfPaste = ((EditingDomainActionBarContributor) getEditorSite().getActionBarContributor()).getActionBars().getGlobalActionHandler(ActionFactory.PASTE.getId());
		emfCut = ((EditingDomainActionBarContributor) getEditorSite().getActionBarContributor()).getActionBars().getGlobalActionHandler(ActionFactory.CUT.getId());
		emfDelete = ((EditingDomainActionBarContributor) getEditorSite().getActionBarContributor()).getActionBars().getGlobalActionHandler(ActionFactory.DELETE.getId());

		// On récupère les différents handler & on les associe à des actions
		WidgetMethodHandler h = new WidgetMethodHandler();
		// Each text action gets its own handler because the method name is fixed per handler
		// instance.
		h.setInitializationData(null, null, "copy"); //$NON-NLS-1$
		txtCpy = new FocusAction(h);

		h = new WidgetMethodHandler();
		h.setInitializationData(null, null, "paste"); //$NON-NLS-1$
		txtPaste = new FocusAction(h);

		h = new WidgetMethodHandler();
		h.setInitializationData(null, null, "cut"); //$NON-NLS-1$
		txtCut = new FocusAction(h);

		// Delete is done by hand on Text widgets. With "abcd", a caret at 1 and no selection, the
		// result is "acd"; with selection 1..3, it is "ad". The caret goes back to the start
		// position in both cases.
		txtDelete = new Action() {
			@Override
			public void run() {
				Control focusControl = Display.getCurrent().getFocusControl();
				if (focusControl.isEnabled()){
					try {
						// Read-only and non-Text controls are left unchanged.
						if ((focusControl.getStyle() & SWT.READ_ONLY) == 0 && focusControl instanceof Text) {
							if (((Text)focusControl).getSelectionCount() > 0) {
								Point p = ((Text)focusControl).getSelection();
								String txt = ((Text)focusControl).getText();
								txt = txt.substring(0, p.x) + txt.substring(p.y);
								((Text)focusControl).setText(txt);
								((Text)focusControl).setSelection(p.x);
							}else {
								Point p = ((Text)focusControl).getSelection();
								String txt = ((Text)focusControl).getText();
								// A caret at the end of the text has nothing after it to delete.
								if(p.x<txt.length()){
									txt = txt.substring(0, p.x) + txt.substring(p.x+1);
									((Text)focusControl).setText(txt);
									((Text)focusControl).setSelection(p.x);
								}
							}
						}
					} catch (Throwable t) {
						Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.zenriza.ui.custom.out", Messages.EmfActionsReplacer_0, t)); //$NON-NLS-1$
					}
				}
			}
		};

		// Récupération des composants de la page de propriétés
		registerFocusListener(page.getControl());
		// Set last, so isInited is true only once all actions and listeners exist.
		inited = true;
	}

	/**
	 * Dispose les différentes listeners & actions ajoutées sur les composants
	 */
	public void dispose() {
		// Null when init never ran.
		if(viewers!=null){
			for (Viewer v : viewers) {
				v.removeSelectionChangedListener(this);
				if(!v.getControl().isDisposed()){
					v.getControl().removeFocusListener(viewerFocusListener);
				}
			}
			viewers.clear();
		}
		
		if(focusController != null){
			focusController.dispose();
		}
		
		if(page!=null){
			page.removeTabSelectionListener(tabListener);
		}
		page = null;
		editorSite = null;
	}

	/**
	 * Enregistre tous les composants d'un contrôle pour prendre en compte la prise de focus
	 * @param c le contrôle concerné
	 */
	private void registerFocusListener(Control c) {
		// A disposed control and its children are skipped; otherwise every descendant of a
		// composite is registered.
		if(!c.isDisposed()){
			focusController.addControl(c);
			if(c instanceof Composite) {
				for (Control cc : ((Composite) c).getChildren()) {
					registerFocusListener(cc);
				}
			}
		}
	}

	/**
	 * Change les actions d'édition globales, pour prendre en comptes les contrôles de la page des propriétés ou les composants de l'éditeur
	 * @param value <code>true</code> si la page des propriétés a le focus, <code>false</code> si un composant de l'éditeur l'a
	 */
	public void setPropsHasFocus(boolean value) {
		// Focus events repeat often, so nothing is swapped or updated unless the state actually
		// changes.
		if(value == propertiesHasFocus){
			return;
		}
		propertiesHasFocus = value;

		if(propertiesHasFocus) {
			getActionBarContributor().getActionBars().setGlobalActionHandler(ActionFactory.COPY.getId(), txtCpy);
			getActionBarContributor().getActionBars().setGlobalActionHandler(ActionFactory.PASTE.getId(), txtPaste);
			getActionBarContributor().getActionBars().setGlobalActionHandler(ActionFactory.CUT.getId(), txtCut);
			getActionBarContributor().getActionBars().setGlobalActionHandler(ActionFactory.DELETE.getId(), txtDelete);
		}else {
			getActionBarContributor().getActionBars().setGlobalActionHandler(ActionFactory.COPY.getId(), emfCpy);
			getActionBarContributor().getActionBars().setGlobalActionHandler(ActionFactory.PASTE.getId(), emfPaste);
			getActionBarContributor().getActionBars().setGlobalActionHandler(ActionFactory.CUT.getId(), emfCut);
			getActionBarContributor().getActionBars().setGlobalActionHandler(ActionFactory.DELETE.getId(), emfDelete);
		}
		getActionBarContributor().update();
	}
	
	private EditingDomainActionBarContributor getActionBarContributor(){
		return (EditingDomainActionBarContributor)getEditorSite().getActionBarContributor();
	}

	private IEditorSite getEditorSite() {
		return editorSite;
	}
}
