/*
 * Pairs a model file with its diagram file for editor inputs. It takes a model or diagram URI from
 * a URIEditorInput or a FileEditorInput and derives the matching model URI, diagram URI and
 * workspace files. A subclass creates the diagram file when it is missing. The constructor runs
 * init at once, which fills the protected fields that the getters return, and getInput chooses
 * between the derived input and the original one. Static helpers turn a diagram URI into a model
 * URI and a model URI into a diagram URI, build tooltip paths, and test whether two editor inputs
 * name the same diagram.
 */
package com.zenriza.ui.custom.out;

import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Each instance is tied to one input; all derived state is computed once in the constructor
 * through init and is not recomputed if fields change later.
 */
public abstract class EditorInputManager {

    /**
     * The methods in this class take extension strings such as "proc" and "map" rather than these
     * constants.
     */
    public static enum Mode {
        PROC, MAP
    }

    /**
     * Builds a slash-separated tooltip path from the input URI. Returns null for anything but a
     * URIEditorInput on a platform resource or on the com.zenriza.environment plugin.
     */
    public static String getTooltip(IEditorInput editorInput) {
        StringBuffer buf = null;
        // Only URIEditorInput is handled, so a FileEditorInput or any other input leaves buf null
        // and gives a null tooltip.
        if (editorInput instanceof URIEditorInput) {
            URI uri = ((URIEditorInput) editorInput).getURI();
            // Both a diagram extension and a model extension can end up in the tooltip, but a
            // diagram keeps only its file name with "_diagram" removed, so it shows like its
            // model.
            if (uri.fileExtension() != null && uri.fileExtension().endsWith(
                    "_diagram")) {
                if (uri.isPlatformResource()) {
                    buf = new StringBuffer();
                    // project
                    for (int i = 1; i < uri.segmentCount() - 3; i++) {
                        buf.append("/" + URI.decode(uri.segment(i)));
                    }
                    buf.append("/"
                            + URI.decode(uri.trimFileExtension().lastSegment())
                            + "."
                            + uri.fileExtension().replace("_diagram", ""));
                } else if (uri.isPlatformPlugin() && uri.segmentCount() > 1
                        && "com.zenriza.environment".equals(uri.segment(1))) {
                    buf = new StringBuffer();
                    // project
                    for (int i = 3; i < uri.segmentCount() - 2; i++) {
                        buf.append("/" + URI.decode(uri.segment(i)));
                    }
                    buf.append("/"
                            + URI.decode(uri.trimFileExtension().lastSegment())
                            + "."
                            + uri.fileExtension().replace("_diagram", ""));
                }
            } else {
                // enveloppe
                if (uri.isPlatformResource()) {
                    buf = new StringBuffer();
                    // project
                    for (int i = 1; i < uri.segmentCount(); i++) {
                        buf.append("/" + URI.decode(uri.segment(i)));
                    }
                } else if (uri.isPlatformPlugin() && uri.segmentCount() > 1
                        && "com.zenriza.environment".equals(uri.segment(1))) {
                    buf = new StringBuffer();
                    // project
                    for (int i = 3; i < uri.segmentCount(); i++) {
                        buf.append("/" + URI.decode(uri.segment(i)));
                    }
                }
            }
        }
        return buf == null ? null : buf.toString();
    }

    /**
     * The input passed to the constructor; getInput falls back to it.
     */
    protected IEditorInput input = null;

    protected URI diagramUri;

    protected IFile diagramFile;

    protected URI modelUri;

    /**
     * The diagram input computed by init; it stays null when init finds no usable URI.
     */
    protected IEditorInput newInput = null;

    /**
     * The URI read from input. It is null for input types other than URIEditorInput and
     * FileEditorInput, and then init sets none of the derived fields.
     */
    protected URI inURI;

    protected IFile modelFile;

    /**
     * @uml.property name="extension"
     */
    protected String extension;

    /**
     * Instantiates a new editor input manager.
     * 
     * @param input
     *            <br>
     *            the editor input to found equivalent or in case argument
     *            extension is specify it creates the file for it
     * @param extension
     *            the extention to initialize on
     */
    public EditorInputManager(IEditorInput input, String extension) {
        this.input = input;
        this.extension = extension;
        init();
    }

    /**
     * The Diagram URI.
     * 
     * @uml.property name="diagramUri"
     */
    public URI getDiagramUri() {
        return diagramUri;
    }

    /**
     * The Diagram file associated.
     * 
     * @uml.property name="diagramFile"
     */
    public IFile getDiagramFile() {
        return diagramFile;
    }

    /**
     * The Model URI.
     * 
     * @uml.property name="modelUri"
     */
    public URI getModelUri() {
        return modelUri;
    }

    /**
     * the new found editor input corresponding to the input given in
     * constructor or the one created by using argument extension if it was
     * specified
     * 
     * @uml.property name="newInput"
     */
    public IEditorInput getInput() {
        // A proc diagram input held in the workspace is used only if its file exists; a missing
        // file makes this return the original input. Plugin URIs skip the existence check.
        if (newInput instanceof URIEditorInput &&
                "proc_diagram".equals(((URIEditorInput) newInput).getURI()
                        .fileExtension())) {
            if (!((URIEditorInput) newInput).getURI().isPlatformPlugin()) {
                if (!Util.convertEMFURIToFile(
                        (((URIEditorInput) newInput).getURI())).exists()) {
                    return input;
                }
            }
        }

        // When init produced nothing, the original input is returned, so the result is null only
        // if the constructor got null.
        return newInput != null ? newInput : input;
    }

    /**
     * The File associated with the model.
     * 
     * @uml.property name="modelFile"
     */
    public IFile getModelFile() {
        return modelFile;
    }

    /**
     * Creates the diagram file associated with the new editor input. It is
     * implemented by subclasses.
     */
    public abstract void createDiagramFile();

    /**
     * 
     * Initialisation for this object triggering depending on argument extension
     * the construction or the recruitment of the associated uris and file
     */
    public void init() {

        // A FileEditorInput is taken as a model, so modelUri is set here as well. It may be
        // replaced below through Util.getTargetPath.
        if (input instanceof URIEditorInput) {
            inURI = ((URIEditorInput) input).getURI();
        } else if (input instanceof FileEditorInput) {
            inURI =
                    modelUri =
                            Util.convertIPathToURI(((FileEditorInput) input)
                                    .getPath());
        }

        // A model input: derive the target model and its diagram. The else branch handles a
        // diagram input. An input without a file extension sets nothing.
        if (inURI != null && inURI.fileExtension() != null
                && !inURI.fileExtension().endsWith("diagram")) {

            String originalExtension = inURI.fileExtension();
            String prefixe = "";

            if (originalExtension.equals("map") && "proc".equals(extension)) {
                prefixe = ".";
            }

            // With no extension argument, the model's own extension is the target, so a .map
            // opened without an extension pairs with a map_diagram.
            if (extension == null) {
                extension = inURI.fileExtension();
            }

            boolean builtProc = false;

            // A proc model in the build folder (the segment right after the project) is already
            // the target model and is used as it is.
            if ("proc".equals(extension) && inURI.segmentCount() > 2
                    && inURI.segment(2).equals("indy.build")) {
                modelUri = inURI;
                builtProc = true;
            } else {
                modelUri = Util.getTargetPath(inURI, extension);
                // When Util.getTargetPath gives no result, the input URI itself becomes the model
                // URI.
                if (modelUri == null) {
                    modelUri = inURI;
                }
            }

            if (builtProc) {
                // The built-proc diagram URI comes from getDiagramURI, which points into a plugin.
                // diagramFile is not set in this branch, so the check below always leads to
                // createDiagramFile.
                diagramUri = getDiagramURI(modelUri, "proc");
            } else {
                diagramUri = Util.getTargetPath(inURI, extension + "_diagram");
                diagramFile = Util.convertEMFURIToFile(diagramUri);
            }

            // An existing diagram file is reused. Otherwise the subclass creates it first, and in
            // both cases newInput points at diagramUri.
            if (diagramFile != null && diagramFile.exists()) {
                newInput = new URIEditorInput(diagramUri);
            } else {
                createDiagramFile();
                newInput = new URIEditorInput(diagramUri);
            }
        } else if (inURI != null && inURI.fileExtension() != null
                && inURI.fileExtension().endsWith("diagram")) {
            // A diagram input is its own diagram. The model is found by going up three segments
            // from the diagram and using the diagram's base name, with "_diagram" removed from its
            // extension.
            diagramUri = inURI;
            diagramFile = Util.convertEMFURIToFile(diagramUri);

            // test pour savoir si on est sur un proc map inclus ou pas
            if ("proc".equals(extension) &&
                    diagramUri.segment(diagramUri.segmentCount() - 2).equals(
                            "map")) {
                // A proc diagram in a folder named "map" maps to a model under the build folder.
                // For example, platform:/resource/P/q/r/map/x.proc_diagram trims to
                // platform:/resource/P/q and becomes platform:/resource/P/q/indy.build/map/x.proc.
                modelUri =
                        inURI.trimSegments(3)
                                .appendSegment("indy.build")
                                .appendSegment("map")
                                .appendSegment(
                                        inURI.trimFileExtension().lastSegment())
                                .appendFileExtension(
                                        inURI.fileExtension().replace(
                                                "_diagram", ""));
            } else {
                // For example, platform:/resource/P/src/proc/diag/x.proc_diagram trims to
                // platform:/resource/P/src and becomes platform:/resource/P/src/x.proc.
                modelUri =
                        inURI.trimSegments(3)
                                .appendSegment(
                                        inURI.trimFileExtension().lastSegment())
                                .appendFileExtension(
                                        inURI.fileExtension().replace(
                                                "_diagram", ""));
            }
        }

        // modelFile follows modelUri in every branch, so it stays null only when no model URI was
        // derived.
        if (modelUri != null) {
            modelFile = Util.convertEMFURIToFile(modelUri);
        }
    }

    /**
     * Gets the model uri.
     * 
     * @param diagramURI
     *            the diagram uri
     * @param extension
     *            the extension
     * @return the model uri
     */
    public static URI getModelURI(URI diagramURI, String extension) {
        URI uri = null;

        boolean isMapDiagram = "map_diagram".equals(diagramURI
                .fileExtension());
        boolean isProcDiagram = "proc_diagram".equals(diagramURI
                .fileExtension());

        // A map diagram maps to a .proc model, not a .map one. The segments are rebuilt from index
        // 2 and the last three are dropped before the base name is added:
        // platform:/resource/P/a/b/c/d/x.map_diagram#f gives platform:/resource/P/a/b/x.proc. The
        // fragment is not kept.
        if (isMapDiagram) {
            uri = URI.createPlatformResourceURI("/" + diagramURI.segment(1), true);
            for (int i = 2; i < diagramURI.trimFragment().segmentCount() - 3; i++) {
                uri = uri.appendSegment(diagramURI.segment(i));
            }

            uri =
                    uri.appendSegment(
                            diagramURI.trimFragment().trimFileExtension()
                                    .lastSegment())
                            .appendFileExtension("proc");

            return uri;
        } else if (isProcDiagram) {
            // A proc diagram inside a plugin is named by an id. The cache service turns that base
            // name into the map model's URI, and a lookup that finds nothing gives null.
            if (diagramURI.isPlatformPlugin()) {
                ICacheService s =
                        PlatformUI.getWorkbench().getService(
                                ICacheService.class);
                String mapModelId =
                        diagramURI.trimFragment().trimFileExtension()
                                .lastSegment();
                URI mapModelURI = s.findResourceURIByFileId(mapModelId);
                if (mapModelURI != null) {

                    // If no extension is given, or "map" is given, the map model is returned.
                    // "proc" gives the built proc beside it. Any other extension falls through to
                    // null.
                    if (extension == null || "map".equals(extension)) {
                        return mapModelURI;
                    } else if ("proc".equals(extension)) {
                        // The built proc path takes the map model's project, inserts the build
                        // folder, and keeps the middle folders. For example,
                        // platform:/resource/P/m/x.map has 4 segments, the loop copies only index
                        // 2, and the result is platform:/resource/P/indy.build/m/x.proc.
                        uri =
                                URI.createPlatformResourceURI("/"
                                        + mapModelURI.segment(1), true);
                        uri = uri.appendSegment("indy.build");

                        for (int i = 2; i < mapModelURI.trimFragment()
                                .segmentCount() - 1; i++) {
                            uri = uri.appendSegment(mapModelURI.segment(i));
                        }
                        uri =
                                uri.appendSegment(mapModelURI.trimFragment()
                                        .trimFileExtension().lastSegment());

                        uri = uri.appendFileExtension("proc");
                        return uri;
                    }
                }
                return null;
            } else {
                // A workspace proc diagram follows the same rule as a map diagram: drop the last
                // three segments and append the base name with .proc.
                uri = URI.createPlatformResourceURI("/" + diagramURI.segment(1), true);

                for (int i = 2; i < diagramURI.trimFragment().segmentCount() - 3; i++) {
                    uri = uri.appendSegment(diagramURI.segment(i));
                }

                uri =
                        uri.appendSegment(
                                diagramURI.trimFragment().trimFileExtension()
                                        .lastSegment()).appendFileExtension(
                                "proc");

                return uri;
            }
        }
        // Diagram URIs with other extensions, and model URIs, have no model URI here.
        return null;
    }

    /**
     * 
     * @see Util#getTargetPath(URI, String)
     * @param in
     *            the in
     * @param extension
     *            the target extension
     * @return the diagram uri
     */
    public static URI getDiagramURI(URI in, String extension) {
        // The built-proc case needs "proc" both as the argument and as the model URI's extension.
        // Diagram URIs and other models go to Util.getTargetPath.
        if (extension == null) {
            return null;
        }

        // The diagram of a built proc sits in the com.zenriza.gmf.map.diagram plugin and is named by
        // the source id the cache holds for the model.
        if (extension.equals("proc") && "proc".equals(in.fileExtension()) && 
                in.segmentCount()>= 2 && 
                "indy.build".equals(in.segment(2)) ) {
        	
			URI mapProcDiagramBaseURI = URI.createPlatformPluginURI(
					"com.zenriza.gmf.map.diagram", true);

			ICacheService s = E4InjectorHelper
					.getService(ICacheService.class);

			String srcId = s.getSourceId(in.trimFragment());

			// A missing source id is logged and gives no diagram.
			if(srcId == null) {
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR,"com.zenriza.ui.custom.out", Messages.bind(Messages.EditorInputManager_61, in.trimFragment())));
				return null;
			}
			// For example, a source id "abc" gives
			// platform:/plugin/com.zenriza.gmf.map.diagram/abc.proc_diagram.
			mapProcDiagramBaseURI =  mapProcDiagramBaseURI.appendSegment(srcId).appendFileExtension(extension + "_diagram");
			return mapProcDiagramBaseURI;

        }
        // "_diagram" is added only when missing, so "proc" becomes "proc_diagram" and
        // "map_diagram" is passed on unchanged.
        return Util.getTargetPath(
                in,
                extension.endsWith("_diagram") ? extension : extension
                        + "_diagram");
    }

    /**
     * 
     * @param path
     *            the path
     * @param mode
     *            the mode
     * @return the diagram name
     */
    public static URI getDiagramName(IPath path, String mode) {
        // mode is used as the extension argument of getDiagramURI, so it must be a value such as
        // "proc" or "map" rather than a Mode name.
        return getDiagramURI(Util.convertIPathToURI(path), mode);
    }

    /**
     * 
     * @param ei1
     *            the ei1
     * @param ei2
     *            the ei2
     * @param extension
     *            the extension
     * @return true if the basic file without extension is the same for both
     *         argument
     */
    public static boolean compareEditorInput(IEditorInput ei1,
            IEditorInput ei2, String extension) {

        // The first pass takes plain URIs from both inputs: the URI itself, or a path converted
        // from a FileEditorInput. Other input types leave them null.
        URI editorURI = null;
        URI inputURI = null;

        if (ei1 instanceof URIEditorInput) {
            editorURI = ((URIEditorInput) ei1).getURI();
        } else if (ei1 instanceof FileEditorInput) {
            editorURI =
                    Util.convertIPathToURI(((FileEditorInput) ei1).getPath());
        }

        if (ei2 instanceof URIEditorInput) {
            inputURI = ((URIEditorInput) ei2).getURI();
        } else if (ei2 instanceof FileEditorInput) {
            inputURI =
                    Util.convertIPathToURI(((FileEditorInput) ei2).getPath());
        }

        // A true result needs both inputs to carry the given extension or its "_diagram" form.
        // This outer test passes if either side does, and the inner test needs both. A null
        // extension always gives false.
        if ((editorURI != null
                && extension != null && (extension.equals(editorURI
                .fileExtension()) || (extension + "_diagram")
                .equals(editorURI.fileExtension())))
                || (inputURI != null
                        && extension != null && (extension.equals(inputURI
                        .fileExtension()) || (extension + "_diagram")
                        .equals(inputURI.fileExtension())))) {

            if (editorURI != null
                    && inputURI != null
                    && ((extension.equals(editorURI.fileExtension()) || (extension + "_diagram")
                            .equals(editorURI.fileExtension())) && (extension
                            .equals(inputURI.fileExtension()) || (extension + "_diagram")
                            .equals(inputURI.fileExtension())))) {

                // The second pass swaps file inputs for their diagram URIs. ei1 uses the file's
                // own extension and ei2 uses the argument, so their results can differ in
                // built-proc cases.
                if (ei1 instanceof URIEditorInput) {
                    editorURI = ((URIEditorInput) ei1).getURI();
                } else if (ei1 instanceof FileEditorInput) {
                    editorURI =
                            getDiagramName(
                                    ((FileEditorInput) ei1).getPath(),
                                    ((FileEditorInput) ei1).getFile()
                                            .getFileExtension());
                }

                if (ei2 instanceof URIEditorInput) {
                    inputURI = ((URIEditorInput) ei2).getURI();
                } else if (ei2 instanceof FileEditorInput) {
                    inputURI =
                            getDiagramName(
                                    ((FileEditorInput) ei2).getPath(),
                                    extension);
                }

                // After this pass an editor diagram, or a model on the input side, chooses this
                // branch, where both sides are brought to diagram form. The other branch converts
                // only the editor side.
                if ((editorURI != null && editorURI.fileExtension().contains(
                        "diagram"))
                        || (inputURI != null && !inputURI.fileExtension()
                                .contains("diagram"))) {

                    // Two proc diagram URIs where exactly one carries a fragment are compared by
                    // loading the other one's resource. The URI of its first root object, which
                    // has a fragment, is then matched against the fragment URI.
                    if (editorURI != null
                            && editorURI.fileExtension().contains("proc_")
                            && inputURI != null
                            && inputURI.fileExtension().contains("proc_")) {
                        if (editorURI.fragment() != null) {
                            if (inputURI.fragment() == null) {
                                ResourceSet rs = new ResourceSetImpl();
                                // EMF's record-unknown-feature load option lets the diagram load
                                // with unknown content recorded rather than failing, so only the
                                // root object's URI is needed.
                                rs.getLoadOptions().put(
                                        "RECORD_UNKNOWN_FEATURE", Boolean.TRUE);
                                // Any failure while loading, or an empty resource, is swallowed,
                                // and the code falls through to the string comparison below.
                                try {
                                    Resource r = rs.getResource(inputURI, true);
                                    EObject o1 =
                                            r.getContents().get(0);
                                    URI u = EcoreUtil.getURI(o1);
                                    if (u.equals(editorURI)) {
                                        return true;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            if (inputURI.fragment() != null
                                    && editorURI.fragment() == null) {
                                ResourceSet rs = new ResourceSetImpl();
                                rs.getLoadOptions().put(
                                        "RECORD_UNKNOWN_FEATURE", Boolean.TRUE);
                                try {
                                    Resource r =
                                            rs.getResource(editorURI, true);
                                    EObject o1 =
                                            r.getContents().get(0);
                                    URI u = EcoreUtil.getURI(o1);
                                    if (u.equals(inputURI)) {
                                        return true;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }

                    // Both sides are brought to diagram form so they compare as diagram URIs.
                    if (inputURI != null) {
                        inputURI = getDiagramURI(inputURI, extension);
                    }
                    if (editorURI != null
                            && !editorURI.fileExtension().contains("diagram")) {
                        editorURI = getDiagramURI(editorURI, extension);
                    }
                } else if ((editorURI != null && !editorURI.fileExtension()
                        .contains("diagram"))
                        || (inputURI != null && inputURI.fileExtension()
                                .contains("diagram"))) {
                    if (editorURI != null) {
                        editorURI = getDiagramURI(editorURI, extension);
                    }
                }

                // Decoding both strings first makes escaped and unescaped forms match, for example
                // "%20" and a space. If either side has no URI, the result is false.
                if (editorURI != null && inputURI != null) {
                    return URI.decode(editorURI.toString()).equals(
                            URI.decode(inputURI.toString()));
                }
            }
        }

        return false;
    }

}
