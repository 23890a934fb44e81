package com.zenriza.ui.custom.out;

import java.lang.ref.WeakReference;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.DropRequest;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.diagram.core.edithelpers.CreateElementRequestAdapter;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewAndElementRequest;
import org.eclipse.gmf.runtime.diagram.ui.requests.DropObjectsRequest;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;
import org.eclipse.gmf.runtime.emf.type.core.IHintedType;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;

/**
 * A {@link CompoundCommand}, that, when active, creates a new object of
 * the supplied IElementType by delegating to the supplied {@link GraphicalEditPart}.
 * the dragObject (the object that initiated the DND) is also available.
 * 
 * 
 * Sub classes should override update() and modify the newObject's attributes (using the dragObject 
 * and/or its children).
 * 
 *
 */
public abstract class CreateAndUpdateCommand extends CompoundCommand {
	/**
	 * The drag object and edit part are held weakly, so their getters return null once the
	 * referents are collected. Callers other than loadAndGetObjectInCurrentResource() and
	 * getEditingDomain() dereference getEditPart() without checking for null.
	 */
	private WeakReference<EObject> dragObject;
	private Request request;
	private WeakReference<GraphicalEditPart> editPart;
	private IElementType type;
	private IAdaptable newObject;

	/**
	 * Resolves the drag object in the resource set of the edit part's semantic element.
	 * If it cannot be found there, its resource is unloaded and the lookup is retried.
	 * 
	 * @return the corresponding {@link EObject}, the drag object itself if it is a proxy,
	 * or null if nothing was found
	 */
	public EObject loadAndGetObjectInCurrentResource() {
		GraphicalEditPart ep = getEditPart();
		if(ep == null) {return null;}
		EObject eo	= ep.resolveSemanticElement();
		URI uri		= null;
		EObject	drgEo	= getDragObject();
		
		if(drgEo == null) {return null;}
		// A proxy drag object is returned unresolved, without any lookup in the edit part's
		// resource set.
		if(drgEo.eIsProxy()){
				uri	= ((InternalEObject)drgEo).eProxyURI();
			return drgEo;
		}else{
			uri	= EcoreUtil.getURI(drgEo);
		}
		// Loading is enabled, so the drag object's resource may be loaded into the resource set of
		// the edit part's semantic element. That element must be resolvable and contained in a
		// resource.
		EObject o	= eo.eResource().getResourceSet().getEObject(uri, true);
		
		if(o == null) {
			Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "com.zenriza.ui.custom.out"
								,Messages.CreateAndUpdateCommand_0 + uri + Messages.CreateAndUpdateCommand_1
								,new Exception(Messages.CreateAndUpdateCommand_2+ uri)));
			// The retry only happens when the resource is already in the set. Unloading it turns
			// its contents into proxies, and the second lookup loads it afresh.
			Resource r = eo.eResource().getResourceSet().getResource(uri.trimFragment(), false);
			
			if(r == null) {
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.zenriza.ui.custom.out"
								,Messages.CreateAndUpdateCommand_3
								, new Exception(Messages.bind(Messages.CreateAndUpdateCommand_4, uri.trimFragment()))));
			}else{
				r.unload();
				o	= eo.eResource().getResourceSet().getEObject(uri, true);
				if(o!= null) {
					Activator.getDefault().getLog().log(new Status(IStatus.INFO, "com.zenriza.ui.custom.out", Messages.CreateAndUpdateCommand_6));
				}else{
					Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.zenriza.ui.custom.out"
									, Messages.CreateAndUpdateCommand_7
									, new Exception(Messages.bind(Messages.CreateAndUpdateCommand_8,uri.toPlatformString(true)))));
				}
			}
		}
		return o;
	}
	/**
	 * @return the dragObject
	 */
	public EObject getDragObject() {
		// This can be null after garbage collection.
		return dragObject.get();
	}

	/**
	 * @return the request
	 */
	public Request getRequest() {
		return request;
	}
	/**
	 * @return the editPart
	 */
	public GraphicalEditPart getEditPart() {
		return editPart.get();
	}
	/**
	 * @return the type
	 */
	public IElementType getType() {
		return type;
	}
	public TransactionalEditingDomain getEditingDomain(){
		GraphicalEditPart ep = getEditPart();
		if (ep != null){
			return ep.getEditingDomain();
		}
		return null;
	}
	/**
	 * 
	 * @param dragObject the eObject the DND was dropped from
	 * @param request its is assumed that the request is a DropRequest
	 * @param editPart the graphical editpart this command should act upon
	 * @param type an IElementType to create (a clone of)
	 */
	public CreateAndUpdateCommand(EObject dragObject, Request request,GraphicalEditPart editPart, IElementType type) {
		super(Messages.CreateAndUpdateCommand_10);
		this.dragObject	= new WeakReference<EObject>(dragObject);
		this.request	= request;
		this.editPart	= new WeakReference<GraphicalEditPart>(editPart);
		this.type		= type;
		
		// init() runs inside the constructor, before subclass field initializers. It builds both
		// steps immediately; update() itself runs only on execution.
		init();
		
	}
	/**
	 * @param dragObject the eObject the DND was dropped from
	 * @param request its is assumed that the request is a DropRequest
	 * @param editPart the graphical editpart this command should act upon
	 * @param type an IElementType to create (a clone of)
	 * @param location the position in the diagram - try leveraging the available info for this
	 */
	public CreateAndUpdateCommand(EObject dragObject, Request request,GraphicalEditPart editPart, IElementType type,Point location) {
		super(Messages.CreateAndUpdateCommand_11);
		this.dragObject	= new WeakReference<EObject>(dragObject);
		this.request	= request;
		this.editPart	= new WeakReference<GraphicalEditPart>(editPart);
		this.type		= type;
		
		// This must precede init(), which copies the location from a DropRequest into the create
		// request.
		setLocation(location);
		init();
		
		
		
	}
	private void setLocation(Point location){
		if(request instanceof DropObjectsRequest) {
			((DropObjectsRequest)request).setLocation(location);
		}
	}
	
	/**
	 * This runs inside a transaction, after the creation step, so getNewEObject() is available
	 * here.
	 */
	public abstract void update();
	/**
	 * 
	 * @return the edit part of the view created by this command. Note that the execution of this method
	 * requires the CreateAndUpdateCommand objects reference to the associated GraphicalEditpart object
	 */
	protected EditPart getNewEditPart(){
		// The new view is resolvable only after the creation step has executed. Before that, the
		// registry lookup finds no edit part.
		return (EditPart)getEditPart().getViewer().getEditPartRegistry().get(newObject.getAdapter(View.class));
	}
	/**
	 * 
	 * @return the semantic element of {@link #getNewEditPart()} or null if it is not a {@link GraphicalEditPart}
	 */
	public EObject getNewEObject(){
		EditPart ep = getNewEditPart();
		if(ep instanceof GraphicalEditPart){
			return ((GraphicalEditPart)ep).resolveSemanticElement();
		}
		
		return null;
	}
	
	public Command getCommand(Request request){
		return getEditPart().getCommand(request);
	}
	
	private void init(){

		CreateViewAndElementRequest.ViewAndElementDescriptor viewDescriptor = new CreateViewAndElementRequest.ViewAndElementDescriptor(
				// Create element adapter
				new CreateElementRequestAdapter(new CreateElementRequest(type))
				// element is a node (not an diagram, edge, label... etc)
				, Node.class 
				// this is the semantic hint to explain this creation to
				// the element type
				, ((IHintedType) type).getSemanticHint()
				, getEditPart().getDiagramPreferencesHint());
			
			CreateViewAndElementRequest createRequest = new CreateViewAndElementRequest(viewDescriptor);
			// Only a DropRequest carries a location; otherwise the view is created without one.
			if(request instanceof DropRequest){
				createRequest.setLocation(((DropRequest)request).getLocation());
			}
			// The request holds a single descriptor. It adapts to the created View only once the
			// creation command has run.
			newObject	= (IAdaptable)((List<?>)createRequest.getNewObject()).get(0);

			// get hold of the gef command for creation.
			Command c = getCommand(createRequest);
			// add command
			add(c);
			
			// This is added after the creation command, so update() sees the new element and view
			// within the same compound execution.
			AbstractTransactionalCommand update = new AbstractTransactionalCommand(getEditingDomain(), 
					Messages.CreateAndUpdateCommand_12, null) {
				
				@Override
				protected CommandResult doExecuteWithResult(
						IProgressMonitor monitor, IAdaptable info)
						throws ExecutionException {
					update();
					return CommandResult.newOKCommandResult();
				}
			};
	
			// add command
			add(new ICommandProxy(update));
	
	}
	

}
