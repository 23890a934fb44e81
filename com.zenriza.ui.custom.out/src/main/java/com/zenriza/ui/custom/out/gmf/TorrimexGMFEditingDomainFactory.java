/*
 * Provides two shared editing domain factories, one GMF and one diagram, that set up each new
 * domain the same way. Unknown features are recorded on load, a workspace command stack gets a
 * custom undo context policy, and the resource set's URI converter is replaced by an internal
 * converter wrapped in a proxy. The proxy passes calls to its delegate, except that the
 * two-argument stream methods serve proc_diagram files of the map diagram plug-in from that
 * plug-in's state location, and getAttributes reports those files as writable. The undo policy
 * counts only modifying changes and ties changes of the modified flag to their own resource.
 */
package com.zenriza.ui.custom.out.gmf;

import com.zenriza.ui.custom.out.Util;
import com.drarara.xdi.designer.core.models.InternalResourceURIConverter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.ContentHandler;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.resource.URIHandler;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.AbstractResourceUndoContextPolicy;
import org.eclipse.emf.workspace.IResourceUndoContextPolicy;
import org.eclipse.emf.workspace.impl.WorkspaceCommandStackImpl;
import org.eclipse.gmf.runtime.diagram.core.DiagramEditingDomainFactory;
import org.eclipse.gmf.runtime.emf.core.GMFEditingDomainFactory;
import org.eclipse.gmf.runtime.emf.core.resources.GMFResource;

public final class TorrimexGMFEditingDomainFactory {
	
	public static final String OPTION_SAVE_GMF_RESOURCE_DERESOLVE_TORRIMEX_URIS = "com.zenriza.ui.custom.out.gmf.option.save.deresolveTorrimexURI";
	
	public static GMFEditingDomainFactory instanceGMF = new GMFEditingDomainFactory(){
		
		protected void configure(TransactionalEditingDomain domain) {
			super.configure(domain);
			// RECORD_UNKNOWN_FEATURE is the EMF XML load option that keeps elements the metamodel
			// does not know, instead of dropping them on load.
			domain.getResourceSet().getLoadOptions().put("RECORD_UNKNOWN_FEATURE", Boolean.TRUE);
			if(domain.getCommandStack() instanceof WorkspaceCommandStackImpl){
				((WorkspaceCommandStackImpl) domain.getCommandStack()).setResourceUndoContextPolicy(getResourceUndoContextPolicy());
			}
			// The internal converter has to be installed first, because the proxy wraps whatever
			// converter the resource set holds at that moment.
			domain.getResourceSet().setURIConverter(new InternalResourceURIConverter());
			domain.getResourceSet().setURIConverter(new URIConverterProxy(domain.getResourceSet().getURIConverter()));
			Util.updateCrossReferenceAdapter(domain.getResourceSet());
		};
		
		
		protected IResourceUndoContextPolicy getResourceUndoContextPolicy() {
			return new TorrimexGMFEditingDomainFactory.PessismisticResourceUndoContextPolicy();
		}
		
	};
	public static DiagramEditingDomainFactory instanceDiagram = new DiagramEditingDomainFactory(){
			
		protected IResourceUndoContextPolicy getResourceUndoContextPolicy() {
			return new TorrimexGMFEditingDomainFactory.PessismisticResourceUndoContextPolicy();
		}
		// Same setup as the GMF factory above, so domains from either factory resolve URIs and
		// handle undo alike.
		protected void configure(TransactionalEditingDomain domain) {
			super.configure(domain);
			domain.getResourceSet().getLoadOptions().put("RECORD_UNKNOWN_FEATURE", Boolean.TRUE);
			if(domain.getCommandStack() instanceof WorkspaceCommandStackImpl){
				((WorkspaceCommandStackImpl) domain.getCommandStack()).setResourceUndoContextPolicy(getResourceUndoContextPolicy());
			}
			domain.getResourceSet().setURIConverter(new InternalResourceURIConverter());
			domain.getResourceSet().setURIConverter(new URIConverterProxy(domain.getResourceSet().getURIConverter()));
			Util.updateCrossReferenceAdapter(domain.getResourceSet());
		};
	};
	
	/**
	 * A notification counts as an abstract change only when the base policy and GMF both treat it
	 * as modifying. Cross references are not followed pessimistically.
	 */
	public static class PessismisticResourceUndoContextPolicy extends AbstractResourceUndoContextPolicy {

		@Override
		protected boolean isAbstractChange(Notification notification){
			if(super.isAbstractChange(notification) ){
				if(GMFResource.isModifyingChange(notification) ){
					return true;
				}
			}
			return false;
		}
		protected void resourceChange(Set<Resource> pSet, Resource aResource, Notification notification){
			 // A change to a resource's modified flag adds that resource itself to the set. Every
			 // other resource notification goes to the base handling.
			 if (notification.getFeatureID(Resource.class) == Resource.RESOURCE__IS_MODIFIED) {
	                pSet.add(aResource);
			 }else
			super.resourceChange(pSet,aResource,notification);
		}
 		/**
 		 * Returning false means a change affects only the resource that holds the changed object,
 		 * not the resources it references.
 		 */
 		protected boolean pessimisticCrossReferences() {
			return false;
		}
	}
	/**
	 * URI converter that redirects the proc_diagram resources of the map diagram plug-in
	 * to the plug-in state location.
	 */
	public static class URIConverterProxy implements URIConverter {

		private URIConverter delegate;

		public URIConverterProxy(URIConverter delegate) {
			this.delegate = delegate;
		}

		@Override
		public URI normalize(URI uri) {
			return delegate.normalize(uri);
		}

		@Override
		public Map<URI, URI> getURIMap() {

			return delegate.getURIMap();
		}

		@Override
		public EList<URIHandler> getURIHandlers() {
			return delegate.getURIHandlers();
		}

		@Override
		public URIHandler getURIHandler(URI uri) {
			return delegate.getURIHandler(uri);
		}

		@Override
		public EList<ContentHandler> getContentHandlers() {
			return delegate.getContentHandlers();
		}

		@Override
		public InputStream createInputStream(URI uri) throws IOException {
			return delegate.createInputStream(uri);
		}

		@Override
		public InputStream createInputStream(URI uri, Map<?, ?> options) throws IOException {
			// Redirects platform:/plugin/com.zenriza.gmf.map.diagram/.../x.proc_diagram to
			// x.proc_diagram in that bundle's state location. Only the file name is kept, so
			// same-named files in different folders share one file, and the options are not used.
			if (uri.isPlatformPlugin() 
					&& "proc_diagram".equals(uri.fileExtension())
					&& "com.zenriza.gmf.map.diagram".equals(uri.segment(1))
				) {

				// For example, platform:/plugin/<bundle>/diagrams/a.proc_diagram is read from
				// a.proc_diagram in the state location. If that file is missing, FileInputStream
				// throws FileNotFoundException.
				IPath path = Platform.getStateLocation(Platform.getBundle("com.zenriza.gmf.map.diagram")).append(uri.lastSegment());
				File f = path.toFile();
				return new BufferedInputStream(new FileInputStream(f));

			}
			return delegate.createInputStream(uri, options);
		}

		@Override
		public OutputStream createOutputStream(URI uri) throws IOException {
			return delegate.createOutputStream(uri);
		}

		@Override
		public OutputStream createOutputStream(URI uri, Map<?, ?> options) throws IOException {
			// Writes go to the same state-location file that reads use, so a saved proc_diagram is
			// what the next load reads back. The options are ignored here as well.
			if (uri.isPlatformPlugin() 
					&& "proc_diagram".equals(uri.fileExtension())
					&& "com.zenriza.gmf.map.diagram".equals(uri.segment(1))
					) {
				
				IPath path = Platform.getStateLocation(Platform.getBundle("com.zenriza.gmf.map.diagram")).append(uri.lastSegment());
				File f = path.toFile();
				return new BufferedOutputStream(new FileOutputStream(f));
			}

			return delegate.createOutputStream(uri, options);
		}

		/**
		 * delete and exists are not redirected, so they act on the plug-in URI and not on the
		 * state-location file.
		 */
		@Override
		public void delete(URI uri, Map<?, ?> options) throws IOException {
			 delegate.delete(uri, options);
		}

		@Override
		public Map<String, ?> contentDescription(URI uri, Map<?, ?> options) throws IOException {
			return delegate.contentDescription(uri, options);
		}

		@Override
		public boolean exists(URI uri, Map<?, ?> options) {
			return delegate.exists(uri, options);
		}

		@Override
		public Map<String,?> getAttributes(URI uri, Map<?, ?> options) {
			Map<String,?> attrs= delegate.getAttributes(uri, options);
			// For a map diagram proc_diagram, readOnly is set to false when options are null, when
			// no attribute list is requested, or when the list includes readOnly. The change is
			// made on a copy of the delegate's map.
			if(uri.isPlatformPlugin() 
					&& "proc_diagram".equals(uri.fileExtension())
					&& "com.zenriza.gmf.map.diagram".equals(uri.segment(1)) 
					 ){ // hack for protected resource
				if(options == null || options.get(URIConverter.OPTION_REQUESTED_ATTRIBUTES) == null ||
						((Collection)options.get(URIConverter.OPTION_REQUESTED_ATTRIBUTES)).contains("readOnly")
						){
					HashMap<String, Object> m = new HashMap<String,Object>((Map)attrs); 
					m.put("readOnly",false);
					attrs = m;
				}
			}
			return attrs;
		}

		@Override
		public void setAttributes(URI uri, Map<String, ?> attributes, Map<?, ?> options) throws IOException {
			 delegate.setAttributes(uri, attributes, options);
		}
		
	
	}
}
