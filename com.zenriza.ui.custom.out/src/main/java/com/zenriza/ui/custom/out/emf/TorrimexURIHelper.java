/*
 * Pairs an editor URI with its counterpart using the injected cache service, which maps between
 * URIs and source ids. Given a semantic model URI it derives where the diagram lives; given a
 * diagram URI it derives the semantic resource. All derivation happens once in the constructor
 * through computeInternalUris, which throws a checked exception when a semantic URI has no known
 * source id or resource. The getters then only return the stored results. The model kind comes
 * from the file extension, and an extension containing _diagram marks the input as a diagram.
 */
package com.zenriza.ui.custom.out.emf;

import com.zenriza.ui.custom.out.Messages;
import com.zenriza.ui.custom.out.Util;
import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;

public class TorrimexURIHelper extends URIEditorInput {
	/**
	 * Type codes used by computeInternalUris, where -1 means neither kind and the switches then
	 * add no folder or extension.
	 */
	private final int TYPE_MAP = 1;

	private final int TYPE_PROC = 2;

	/**
	 * semanticUri is set only when the input is semantic and diagramUri only when it is a diagram.
	 * The semantic resource URI stays null for a diagram whose type is neither map nor proc.
	 */
	private URI semanticUri;

	private URI diagramUri;

	private URI semanticResourceUri;

	private URI diagramResourceUri;

	/**
	 * Filled in the constructor for semantic input and looked up again lazily while still null.
	 */
	private String semanticSoruceId;
	private org.eclipse.emf.common.util.URI semanticRefURI;

	public TorrimexURIHelper(final org.eclipse.emf.common.util.URI diagramEditorUri, org.eclipse.emf.common.util.URI semanticRefURI) throws Exception {
		super(diagramEditorUri);
		this.semanticRefURI = semanticRefURI;
		computeInternalUris();
	}

	public org.eclipse.emf.common.util.URI getSemanticRefURI() {
		return semanticRefURI;
	}
	
	
	/**
	 * Returns the source id of the semantic resource, looking it up in the
	 * cache if not yet known.
	 */
	public String getSemanticSourceID() {
		// Falls back to the semantic resource URI when the input was a diagram, since semanticUri
		// is then null.
		if (semanticSoruceId == null) {
			ICacheService cacheService = E4InjectorHelper.getService(ICacheService.class);
			semanticSoruceId = cacheService
					.getSourceId(semanticUri != null ? semanticUri.trimFragment() : semanticResourceUri);
		}
		return semanticSoruceId;
	}

	/**
	 * 
	 * @return the diagram URI (Takes care of the #) or null (not initialized)
	 */
	public URI getDiagramUri() {
		return diagramUri;
	}

	/**
	 * 
	 * @return the semantic URI (Takes care of the #) or null (not initialized)
	 */
	public URI getSemanticResourceUri() {
		return semanticResourceUri;
	}

	public URI getDiagramResourceUri() {
		return diagramResourceUri;
	}

	/**
	 * 
	 * Compute URIs
	 */
	private void computeInternalUris() throws Exception {
		boolean _diagram = false;
		int _type = -1;
		// Example: a.map_diagram gives diagram and map type, while a.proc gives semantic and proc
		// type. A URI with no extension keeps both defaults and is treated as semantic.
		if (getURI().fileExtension() != null) {
			if (getURI().fileExtension().contains("_diagram")) {
				_diagram = true;
			}

			if (getURI().fileExtension().startsWith("map")) {
				_type = TYPE_MAP;
			} else if (getURI().fileExtension().startsWith("proc")) {
				_type = TYPE_PROC;
			}
		}

		ICacheService cacheService = E4InjectorHelper
				.getService(ICacheService.class);

		if (!_diagram) {
			// Provided URI is a semantic one
			semanticUri = getURI();

			// The fragment-free URI is tried first, then the full URI.
			semanticSoruceId = cacheService
					.getSourceId(getURI().trimFragment());
			if (semanticSoruceId == null) {
				semanticSoruceId = cacheService.getSourceId(getURI());
			}

			if (semanticSoruceId == null) {
				throw new Exception(Messages.bind(
						Messages.TorrimexURIHelper_3, semanticSoruceId));
			}

			semanticResourceUri = cacheService
					.findResourceURIByFileId(semanticSoruceId);

			if (semanticResourceUri == null) {
				throw new Exception(Messages.bind(Messages.TorrimexURIHelper_5,
						semanticSoruceId));
			}

			// In a platform plugin URI segment 0 is "plugin" and segment 1 is the plugin id.
			if (getURI().isPlatformPlugin()) {

				// if it is a Plugin Resource and it belongs to the INDY
				// environment, put the diagram in the same folder
				if (getURI().segment(1).equals("com.zenriza.environment")) {
					IPath _newPath = new Path("");
					// Copies every segment between the scheme part and the file name. It then adds
					// indy.diagram, the type folder, and the semantic file name with the matching
					// diagram extension.
					for (int i = 1; i < semanticResourceUri.segmentCount() - 1; i++) {
						_newPath = _newPath.append(URI.decode(semanticResourceUri
								.segment(i)));
					}
					_newPath = _newPath.append("indy.diagram");
					switch (_type) {
						case TYPE_MAP:
							_newPath = _newPath.append("map");
							break;
						case TYPE_PROC:
							_newPath = _newPath.append("proc");
							break;
						default:
							break;
					}
					_newPath = _newPath.append(URI.decode(semanticResourceUri
							.trimFileExtension().trimFragment().lastSegment()));
					switch (_type) {
						case TYPE_MAP:
							_newPath = _newPath.addFileExtension("map_diagram");
							break;
						case TYPE_PROC:
							_newPath = _newPath
									.addFileExtension("proc_diagram");
							break;
						default:
							break;
					}

					diagramResourceUri = URI
							.createPlatformPluginURI(_newPath.toString(), true);
					return;
				} else {
					// Plugin resources outside the environment plugin get a diagram in the diagram
					// plugin named after the source id plus -proc, with the proc_diagram extension
					// whatever the type.
					diagramResourceUri = URI
							.createPlatformPluginURI(
									"com.zenriza.gmf.map.diagram", true)
							.appendSegment(semanticSoruceId + "-proc")
							.appendFileExtension("proc_diagram");
				}
			} else {

				// A built procedure gets its diagram in the diagram plugin,
				// named after its source id
				if (_type == TYPE_PROC
						&& "indy.build".equals(semanticResourceUri.segment(2))) {
					// Segment 2 of a platform resource URI is the first folder under the project.
					diagramResourceUri = URI
							.createPlatformPluginURI(
									"com.zenriza.gmf.map.diagram", true)
							.appendSegment(semanticSoruceId)
							.appendFileExtension("proc_diagram");

				} else {
					// Example: platform:/resource/P/src/a.map has four segments, so the loop
					// copies P and src. The result is P/src/indy.diagram/map/a.map_diagram before
					// Util converts it.
					IPath _newPath = new Path("");
					for (int i = 1; i < semanticResourceUri.segmentCount() - 1; i++) {
						_newPath = _newPath.append(URI.decode(semanticResourceUri
								.segment(i)));
					}
					_newPath = _newPath.append("indy.diagram");
					switch (_type) {
						case TYPE_MAP:
							_newPath = _newPath.append("map");
							break;
						case TYPE_PROC:
							_newPath = _newPath.append("proc");
							break;
						default:
							break;
					}
					_newPath = _newPath.append(URI
							.decode(semanticResourceUri
									.trimFileExtension()
									.trimFragment()
									.lastSegment()));
					switch (_type) {
						case TYPE_MAP:
							_newPath = _newPath.addFileExtension("map_diagram");
							break;
						case TYPE_PROC:
							_newPath = _newPath
									.addFileExtension("proc_diagram");
							break;
						default:
							break;
					}
					diagramResourceUri = Util
							.convertIPathToEMFURI2(_newPath);
				}
			}
		} else {
			// Provided URI is a diagram one
			diagramResourceUri = getURI().trimFragment();
			diagramUri = getURI();
			switch (_type) {
				case TYPE_MAP:
					// Map diagrams must be workspace resources; anything else throws an unchecked
					// exception instead of the checked one used for semantic input.
					if (!diagramUri.isPlatformResource()) {
						throw new RuntimeException(
								Messages.TorrimexURIHelper_34 + diagramUri);
					}
					IPath _newPath = new Path("");
					// Reverses the semantic-to-diagram layout by dropping the file name and the
					// indy.diagram and type folders. For P/src/indy.diagram/map/a.map_diagram, six
					// segments make i run from 1 to 2, giving P/src/a.map.
					for (int i = 1; i < diagramUri.segmentCount() - 3; i++) {
						_newPath = _newPath.append(URI.decode(diagramUri.segment(i)));
					}
					_newPath = _newPath.append(URI.decode(diagramUri.trimFileExtension()
							.trimFragment().lastSegment()));
					_newPath = _newPath.addFileExtension("map");
					semanticResourceUri = URI.createPlatformResourceURI(
							_newPath.toString(), true);
					break;
				case TYPE_PROC:
					if (!diagramUri.isPlatformResource()) {
						// A procedure diagram outside the workspace is a built one whose file name
						// is the source id, possibly followed by "-proc".
						String _builtProcId = diagramUri
								.trimFileExtension().trimFragment()
								.lastSegment();
						semanticResourceUri = cacheService
								.findResourceURIByFileId(_builtProcId);
						// Diagrams built by the plugin branch carry a -proc suffix, and stripping
						// its five characters turns X-proc into X for a second lookup.
						if (semanticResourceUri == null && _builtProcId.endsWith("-proc")) {
							semanticResourceUri = cacheService
									.findResourceURIByFileId(_builtProcId.substring(0, _builtProcId.length() - 5));
						}
					} else {
						_newPath = new Path("");
						for (int i = 1; i < diagramUri.segmentCount() - 3; i++) {
							_newPath = _newPath.append(URI.decode(diagramUri.segment(i)));
						}
						_newPath = _newPath.append(URI.decode(diagramUri.trimFileExtension()
								.trimFragment().lastSegment()));
						_newPath = _newPath.addFileExtension("proc");
						semanticResourceUri = URI.createPlatformResourceURI(
								_newPath.toString(), true);
					}
					break;
				default:
					break;
			}

			// For diagram input the id comes from the derived semantic resource URI, which is
			// still null when the type is neither map nor proc.
			if (semanticSoruceId == null) {
				semanticSoruceId = cacheService
						.getSourceId(semanticResourceUri);
			}
		}
	}
}
