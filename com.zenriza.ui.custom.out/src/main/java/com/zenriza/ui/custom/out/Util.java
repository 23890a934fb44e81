/*
 * Static helpers for an Eclipse/EMF/GMF designer: filtering model notifications, naming new
 * children uniquely, running commands without undo, copying bundle resources into the workspace,
 * managing cross-reference adapters, converting between workspace paths, files and EMF URIs,
 * deriving work and diagram folders, rewriting ids when GMF resources are saved, and nulling
 * fields by reflection. Copying from a bundle runs initEnv, then analyseDifferential, which uses
 * compareStream to classify each entry as a CompareFile; the private initEnv then deletes and
 * recreates files, calling mkdirs for missing parents. Inner classes are non-static, so they are
 * built through the shared INSTANCE. The public static fields isTextEditorLocked and
 * currentKeyPressed hold state shared with other code.
 */
package com.zenriza.ui.custom.out;

import com.drarara.xdi.designer.core.Constants;
import com.drarara.xdi.designer.core.services.cache.CacheHelper;
import com.drarara.xdi.designer.core.utils.EMFResourceUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.URIHandlerImpl;
import org.eclipse.emf.transaction.TransactionalCommandStack;
import org.eclipse.emf.transaction.impl.InternalTransactionalEditingDomain;
import org.eclipse.emf.workspace.impl.WorkspaceCommandStackImpl;
import org.eclipse.gmf.runtime.emf.core.resources.GMFResource;
import org.eclipse.gmf.runtime.emf.core.util.CrossReferenceAdapter;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.osgi.framework.Bundle;

public class Util {

	/**
	 * Returns true only when the notification is non-null, its feature is an EAttribute, its event
	 * type matches, and the attribute's feature ID equals one of the given ids; an empty id list
	 * always gives false.
	 */
	public static boolean testNotifiedAttribute(Notification notification,
			int eventType, int... id) {
		if (notification != null && notification.getFeature() instanceof EAttribute
				&& notification.getEventType() == eventType) {
			for (int _id : id) {
				if (((EAttribute) notification.getFeature()).getFeatureID() == _id) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 
	 * @param owner
	 * @param childrenFeature
	 * @param nameFeature
	 * @param name
	 * @param number
	 *            start at 1
	 * @return
	 */
	public static String getNewChildAlias(EObject owner,
			EReference childrenFeature, EStructuralFeature nameFeature,
			String name, int number) {
		// A null name yields null without looking at the children.
		if (name != null) {
			// Every character other than ASCII letters, digits and underscore becomes an
			// underscore, e.g. "my name.x" gives "my_name_x".
			String newName = name.replaceAll("[^A-Za-z0-9_]", "_"); //$NON-NLS-1$ //$NON-NLS-2$
			// Number 1 keeps the bare name and higher numbers add a suffix, so the second try for
			// "my_name_x" is "my_name_x_2".
			newName = number == 1 ? newName : newName + "_" + number; //$NON-NLS-1$
			// The children feature must hold an EList of EObjects, or the casts fail.
			Iterator it = ((EList) owner.eGet(childrenFeature)).iterator();
			while (it.hasNext()) {
				EObject child = (EObject) it.next();
				Object childName = child.eGet(nameFeature);
				// Names are compared through toString; on any clash the whole list is scanned
				// again with number + 1, e.g. with children "a" and "a_2" the result is "a_3".
				if (childName != null && childName.toString().equals(newName)) {
					return getNewChildAlias(owner, childrenFeature,
							nameFeature, name, number + 1);
				}
			}
			return newName;
		} else {
			return null;
		}
	}
	
	public static boolean isTextEditorLocked=false;
	
	/**
	 * Starts at -1 and is never assigned in this class, so getCurrentKeyCodePressed returns
	 * whatever other code writes into this public field.
	 */
	public static int currentKeyPressed=-1;
	
	public static int getCurrentKeyCodePressed(){
		return currentKeyPressed;
	}
	
	
	/**
	 * Execute the command without undo possibilities
	 * 
	 * @param command
	 */
	public static void executeCommandWithoutUndo(
			InternalTransactionalEditingDomain internalDomain, Command command) {
		try {
			// A transactional stack receives the "no_undo" option; any other stack runs the
			// command normally.
			if (internalDomain.getCommandStack() instanceof TransactionalCommandStack) {
				Map<java.lang.Object, java.lang.Object> options = new HashMap<Object, Object>();
				options.put("no_undo", Boolean.TRUE); //$NON-NLS-1$
				((TransactionalCommandStack) internalDomain.getCommandStack())
						.execute(command, options);
			} else {
				internalDomain.getCommandStack().execute(command);
			}
			// Disposing the default undo context with all flags true clears every undo and redo
			// entry in that context, not only the one just executed.
			if (internalDomain.getCommandStack() instanceof WorkspaceCommandStackImpl) {
				WorkspaceCommandStackImpl workspaceStack = (WorkspaceCommandStackImpl) internalDomain.getCommandStack();
				// Remove the commands from the history
				OperationHistoryFactory.getOperationHistory().dispose(
						workspaceStack.getDefaultUndoContext(),
						true, true,
						true);
			} 
		} catch (Throwable e) {
			// Any failure, including one thrown by the command, is logged as an error with the
			// command's label and is not rethrown.
			Activator.getDefault()
					.getLog()
					.log(new Status(IStatus.ERROR, "com.zenriza.ui.custom.out", //$NON-NLS-1$
							Messages.Util_9
									+ command.getLabel(), e));
		}
	}
	
	/**
	 * Allow to get the current shell
	 * 
	 * @return
	 */
	public static Shell getCurrentShellOrCreateShell() {
		// Test first the current display, then the default display and finally a new shell.

		Shell currentShell = Display.getCurrent() != null ? Display
				.getCurrent().getActiveShell() : Display.getDefault() != null ? Display
				.getDefault().getActiveShell() : new Shell();
		// getActiveShell returns null when that display has no active shell, so the result can be
		// null and callers must check it.
		return currentShell;
	}
	
	/**
	 * Reads one byte from each stream at a time until the bytes differ or a stream ends. Streams
	 * are equal only with the same bytes and the same length: "ab" against "abc" reads -1 against
	 * 'c', which differ, so the result is false. Both streams are closed after the loop; an
	 * IOException from read propagates before the close calls run.
	 */
	public static boolean compareStream(InputStream inputStream1,
			InputStream inputStream2) throws IOException {
		int i = 0;
		int j = 0;
		do {
			i = inputStream1.read();
			j = inputStream2.read();
		} while (i == j && i != -1 && j != -1);

		inputStream1.close();
		inputStream2.close();

		if (i != j) {
			return false;
		}

		return true;
	}
	
	/**
	 * Returns the first candidate whose URI fragment equals the target's fragment in the target's
	 * resource, or null. A proxy target prints a message and returns null, and a non-proxy target
	 * must belong to a resource.
	 */
	public static EObject getMatchingEObjectById(List<EObject> list,EObject target) throws Exception{
		EObject result = null;
		if(!target.eIsProxy()){
			for(EObject candidate : list){
				// A candidate outside any resource is only examined if it is a proxy, and its
				// fragment is only compared if it is still a proxy after resolving.
				if (candidate.eResource()==null) {
					if (candidate.eIsProxy()) {	
						
						// Resolves the proxy in the resource set of the target's resource.
						candidate=EcoreUtil.resolve(candidate, target);
			
					if(candidate.eIsProxy()) {
						String id1=((InternalEObject) candidate).eProxyURI().fragment();
						String id2=target.eResource().getURIFragment(target);
						if (id1 != null && id2 != null && id1.equals(id2)) {
							result=candidate;
							break;
						}
					}
					}	
				}else {
					String id1=candidate.eResource().getURIFragment(candidate);
					String id2=target.eResource().getURIFragment(target);
					if (id1 != null && id2 != null && id1.equals(id2)) {
						result=candidate;
						break;
					}
				}
			}
		}else{
			System.out.println(Messages.Util_10);
		}
		return result;
	}
	
	/**
	 * Pairs a workspace file handle with the bundle entry URL it comes from, and holds one of the
	 * MODE_* values that tells initEnv what to do with it.
	 */
	public class CompareFile{
		public CompareFile(IFile file,URL url,int mode){
			this.file=file;
			this.mode=mode;
			this.url=url;
		}
		URL url;
		
		IFile file;
		int mode;
		
		public boolean isEquals(){
			if(this.mode==MODE_EQUALS)
				return true;
			else
				return false;
		}
	}
	
	/**
	 * Missing workspace file, identical content, and differing content; set by analyseDifferential
	 * and read by initEnv.
	 */
	static int MODE_INEXISTENT = 1;
	static int MODE_EQUALS = 2;
	static int MODE_DIFF = 3;

	public final static String OPTION_DISABLE_ALL_MAP_ADAPTER = "STB_OPTION_DISABLE_ALL_MAP_ADAPTER"; //$NON-NLS-1$ 
	
	/**
	 * Instance used to create the inner class objects.
	 */
	public static Util INSTANCE=new Util();
	
	
	static final int BUFFER = 2048;
	
	/**
	 * Return the list of differential files between the current workspace
	 * environment and the bundle.
	 * 
	 * @param bundle
	 * @return
	 */
	private static List<CompareFile> analyseDifferential(Bundle bundle, String path, String filePattern, boolean force,boolean recursive, IProgressMonitor monitor) {
		// Entries are searched under path with filePattern, descending into subfolders only when
		// recursive is true.
		Enumeration enu = bundle.findEntries(path, filePattern, recursive);
		URL url;

		boolean same;
		List<CompareFile> diff = new ArrayList<CompareFile>();
		while (enu.hasMoreElements()) {
			url = (URL) enu.nextElement();
			// The entry's path inside the bundle is used directly as a workspace path, so an entry
			// "/Proj/dir/a.xml" maps to workspace file /Proj/dir/a.xml.
			String file = url.getPath();
			if (monitor != null)
				monitor.setTaskName(Messages.Util_0 + file);

			// Entries inside CVS folders and folder entries ending in "/" are skipped, as are
			// files with no extension or an empty one.
			if (!file.contains("/CVS/") //$NON-NLS-1$
					&& !file.endsWith("/")) { //$NON-NLS-1$
				IFile workspaceFile = ResourcesPlugin.getWorkspace().getRoot()
						.getFile(new Path(file));
				if (workspaceFile.getType() == IResource.FILE
						&& workspaceFile.getFileExtension() != null && !workspaceFile.getFileExtension().equals("")) { //$NON-NLS-1$
					// Without force, only missing files are recorded as MODE_INEXISTENT; existing
					// files are compared byte by byte only when force is true.
					if (force || !workspaceFile.exists()) {
						try {
							if (!workspaceFile.exists()) {
								diff.add(INSTANCE.new CompareFile(
										workspaceFile, url, MODE_INEXISTENT));
							} else {

								InputStream currentContents = workspaceFile
										.getContents();
								InputStream entryStream = url.openStream();
								same = Util.compareStream(currentContents,
										entryStream);
								if (!same) {
									diff.add(INSTANCE.new CompareFile(
											workspaceFile, url, MODE_DIFF));
								} else {
									diff.add(INSTANCE.new CompareFile(
											workspaceFile, url, MODE_EQUALS));
								}
							}
						} catch (CoreException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return diff;
	}
	
	
	/**
	 * Init the environment: replaces the differing files and creates the missing ones from the bundle.
	 */
	public static void initEnv(Bundle bundle, String path, String filePattern, boolean force,boolean forceReplace,boolean recursive, IProgressMonitor monitor){
		// Compares the bundle entries with the workspace first, then deletes and recreates files
		// from that list.
		initEnv(analyseDifferential(bundle,path,filePattern,force, recursive, monitor),monitor,forceReplace);
	}
	
	/**
	 * Runs two passes over the list. The first deletes each differing file and, when forceReplace
	 * is set, adds each missing file's full path to EngineVariable's replace-without-confirm
	 * collection. The second recreates both kinds from the bundle. IFile.create fails on an
	 * existing file, so deleting first lets differing files be rewritten; MODE_EQUALS files are
	 * never touched.
	 */
	private static void initEnv(List<CompareFile> list, IProgressMonitor monitor,boolean forceReplace){
		

		for(CompareFile compareFile : list){
			if(monitor != null)
				monitor.setTaskName(Messages.Util_1+String.valueOf(compareFile.file.getFullPath()));
			
			if(compareFile.mode==MODE_DIFF){
				try {
					compareFile.file.delete(true, monitor);
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}else{
				if(compareFile.mode==MODE_INEXISTENT&&forceReplace){
					// These paths are added before any file is created in the second pass.
					EngineVariable.INSTANCE.getReplaceFileWithOutConfirm().add(compareFile.file.getFullPath().toString());
				}
			}
			
		}
		
		for(CompareFile compareFile : list){
			if(monitor != null)
				monitor.setTaskName(Messages.Util_17+String.valueOf(compareFile.file.getFullPath()));
			if(compareFile.mode==MODE_DIFF||compareFile.mode==MODE_INEXISTENT){
				try {
					// Creates missing parent folders or the project first, because create needs an
					// existing parent.
					Util.mkdirs(compareFile.file, monitor);
					compareFile.file.create(compareFile.url.openStream(),true, monitor);
				} catch (CoreException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	/**
	 * Opens the resource's project if it exists but is closed, creates missing ancestors
	 * recursively from the top down, then creates the resource itself if it is a project (and
	 * opens it) or a folder. For a file only its ancestors are created. Calling it on an existing
	 * project or folder makes create throw, and the CoreException is printed.
	 */
	public static void mkdirs(IResource resource, IProgressMonitor monitor){
		if(resource.getProject().exists()&&!resource.getProject().isOpen()){
			try {
				resource.getProject().open(monitor);
			} catch (CoreException e1) {
				e1.printStackTrace();
			}
		}
		if(!resource.getParent().exists()){
			mkdirs(resource.getParent(),monitor);
		}
		if(resource instanceof IProject){
		try {
			((IProject)resource).create(monitor);
			((IProject)resource).open(monitor);
		} catch (CoreException e) {
			e.printStackTrace();
		}
		}else{
			if(resource instanceof IFolder){
				try {
					((IFolder)resource).create(IResource.NONE, true, monitor);
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Update the CrossReferenceAdapter to be in non recursive mode.
	 * 
	 * @param resourceSet
	 */
	public static void updateCrossReferenceAdapter(ResourceSet resourceSet){
		
		// Only the first CrossReferenceAdapter found is replaced, by a new
		// CrossReferenceAdapter(false) added at the end of the adapter list; when none is present,
		// nothing is added.
		EList<Adapter> list = resourceSet.eAdapters();
		Adapter adapter=null;
		if (list != null) {
			for (Object ad : list) {
				if (ad instanceof CrossReferenceAdapter) {
					adapter = (Adapter) ad;
					break;
				}
			}
		}
		if(adapter!=null){
			list.remove(adapter);
			list.add(new CrossReferenceAdapter(false));
		}
	}
	
	/**
	 * Utility method to remove CrossCrossReferenceAdapter on a ResourceSet 
	 * @param resourceSet
	 */
	public static void removeCrossCrossReferenceAdapter(ResourceSet resourceSet){
		// Removes the first CrossReferenceAdapter found, if any; any error is logged as a warning
		// and not rethrown.
		try{
		EList<Adapter> list = resourceSet.eAdapters();
		Adapter adapter=null;
		if (list != null) {
			for (Object ad : list) {
				if (ad instanceof CrossReferenceAdapter) {
					adapter = (Adapter) ad;
					break;
				}
			}
		}
		if(adapter!=null){
			list.remove(adapter);
		}
		}catch(Throwable ex){
			Activator.getDefault().getLog().log(new Status(IStatus.WARNING	, "com.zenriza.ui.custom.out", Messages.Util_25,ex)); //$NON-NLS-1$
		}
	}
	
	/**
	 * Gets the root element of a mapping file
	 * 
	 * @return
	 */
	public static EObject getRootElement(IFile file, ResourceSet resourceSet) {
		// Loads the file on demand through its platform resource URI; EMF raises a runtime
		// exception if loading fails.
		URI uri = convertIFileToEMFURI(file);
		Resource resource = resourceSet.getResource(uri, true);
		return EMFResourceUtil.getRootElement(resource);
	}
	
	public static Image greydImage(Image image) {

		// Builds a new Image on the same device from the same image data, with no other change to
		// the pixels; the caller owns and must dispose the returned image.
		ImageData fullImageData = image.getImageData();
		return new Image(image.getDevice(), fullImageData);

	}
	
	/**
	 * Allows to find an existing console
	 * 
	 * @param name
	 * @return
	 */
	public static MessageConsole findConsole(String name) {

		// Returns the first registered console with the given name, cast to MessageConsole, so a
		// console of another type with that name causes a ClassCastException; otherwise a new
		// MessageConsole is created and registered. The name must not be null.
		ConsolePlugin plugin = ConsolePlugin.getDefault();
		IConsoleManager consoleManager = plugin.getConsoleManager();
		IConsole[] existing = consoleManager.getConsoles();
		for (int i = 0; i < existing.length; i++) {
			if (name.equals(existing[i].getName())) {
				return (MessageConsole) existing[i];
			}

		}

		// no console found, so create a new one
		MessageConsole myConsole = new MessageConsole(name, null);
		consoleManager.addConsoles(new IConsole[] { myConsole });

		return myConsole;
	}

	public static URI convertIFileToEMFURI(IFile file) {
		return convertIPathToEMFURI2(file.getFullPath());
	}

	public static URI convertIPathToEMFURI2(IPath path) {
		// The path string is encoded, e.g. "/Proj/a b.map" becomes
		// "platform:/resource/Proj/a%20b.map".
		return URI.createPlatformResourceURI(path.toString(), true);
	}
	/**
	 * Method to have the file from the resource
	 * 
	 * @param resource
	 * @return
	 */
	public static IFile convertResourceToFile(Resource resource) {
		if (resource != null) {
			URI uri=resource.getURI();
			// Normalizing through the resource set's URI converter applies its URI mappings before
			// the platform-resource check, so the resource must belong to a resource set;
			// non-platform-resource URIs give null.
			uri = resource.getResourceSet().getURIConverter().normalize(uri);
			return Util.convertEMFURIToFile(uri);
		}
		return null;
	}

	/**
	 * The path is a file-system location; if several workspace files map to it, the first one is
	 * used, and if none do, the result is null.
	 */
	public static URI convertIPathToURI(IPath path) {
		IFile[] matchingFiles = ResourcesPlugin.getWorkspace().getRoot()
				.findFilesForLocation(path);
		if (matchingFiles.length > 0) {
			return convertIFileToEMFURI(matchingFiles[0]);
		} else {
			return null;
		}
	}

	public static URI getResourceLineageURI(URI resourceURI) {

		if (resourceURI.isPlatformResource()) {

			StringBuffer buf = new StringBuffer();
			// Segment 0 ("resource") is skipped and the build folder is inserted after the
			// project. Segments come from the untrimmed URI, so the last one keeps its extension:
			// "platform:/resource/P/d/f.map#x" gives
			// "platform:/resource/P/indy.build/d/f.map.cross". Non-platform-resource URIs give
			// null.
			for (int i = 1; i < resourceURI.trimFragment().trimFileExtension()
					.segmentCount(); i++) {
				buf.append("/"); //$NON-NLS-1$
				buf.append(resourceURI.segment(i));
				if (i == 1) {
					// Insert the build folder right after the project segment
					buf.append("/indy.build");
				}
			}

			return URI.createURI("platform:/resource" + buf.toString() + ".cross"); //$NON-NLS-1$
		}

		return null;

	}

	public static IFile convertEMFURIToFile(URI uri) {
		if (uri != null) {
			String scheme = uri.scheme();
			// Only "platform:/resource/..." URIs with at least one segment after "resource" are
			// converted. Segments are decoded, e.g. "platform:/resource/P/a%20b.map" gives the
			// handle /P/a b.map, which may not exist yet.
			if ("platform".equals(scheme) && uri.segmentCount() > 1 && //$NON-NLS-1$
					"resource".equals(uri.segment(0))) { //$NON-NLS-1$
				StringBuffer platformResourcePath = new StringBuffer();
				int size = uri.segmentCount();
				for (int j = 1; j < size; j++) {
					platformResourcePath.append('/');
					platformResourcePath.append(URI.decode(uri.segment(j)));
				}

				return ResourcesPlugin.getWorkspace().getRoot()
						.getFile(new Path(platformResourcePath.toString()));
			}
		}
		return null;
	}
	
	/**
	 * Remove the last extension of a string, can be a file path
	 * 
	 * @param string
	 * @return
	 */
	public static String removeLastFileExtension(String string){
		// Uses the last dot anywhere in the string, and a dot at index 0 or no dot returns the
		// string unchanged: "a/b.tar.gz" gives "a/b.tar", ".project" stays ".project".
		if(string.lastIndexOf(".")>0) //$NON-NLS-1$
			return string.substring(0,string.lastIndexOf(".")); //$NON-NLS-1$
		else
			return string;
	}
	/**
	 * Return the last extension of a string,can be a file uri
	 * 
	 * @param string
	 * @return
	 */
	public static String getLastFileExtension(String string) {
		// "b.tar.gz" gives "gz", "a." gives an empty string, and a string with no dot or only a
		// leading dot gives null.
		if(string.lastIndexOf(".")>0) //$NON-NLS-1$
			return string.substring(string.lastIndexOf(".")+1); //$NON-NLS-1$
		else
			return null;
	}
	
	/**
	 * Retrieve the target path for an uri file
	 * 
	 * 
	 * @param sourcePath
	 * @param targetExtension
	 * @return
	 */
	public static URI getTargetPath(URI sourcePath,String targetExtension){
		// Returns null when the private getTargetPath has no rule for this pair of extensions. For
		// a non-platform URI the computed path becomes a platform resource URI; otherwise the path
		// string is parsed as a URI.
		IPath path = getTargetPath(new Path(sourcePath.toString()),targetExtension);
		String text=""; //$NON-NLS-1$
		if(path!=null)
		{
			if(!sourcePath.isPlatform()){
				return convertIPathToEMFURI2(path);
			}
			else
				return URI.createURI(path.toString());
		}
		else
			return null;
	}
	
	/**
	 * Method to create file structure if necessary
	 * 
	 * @throws CoreException
	 */
	public static void mkDirRecursively(IPath path, IProgressMonitor monitor)
			throws CoreException {
		// Missing ancestors are created first, recursing until a folder's grandparent is the root,
		// so for "/P/a/b/c" the folders /P/a, /P/a/b and then /P/a/b/c are created in that order.
		// The project must already exist or create throws.
		IPath parentPath = path.removeLastSegments(1);
		if (!parentPath.removeLastSegments(1).isRoot()) {

			IFolder parentFolder = ResourcesPlugin.getWorkspace().getRoot()
					.getFolder(parentPath);
			if (!parentFolder.exists())
				mkDirRecursively(path.removeLastSegments(1), monitor);
		}

		IFolder current = ResourcesPlugin.getWorkspace().getRoot()
				.getFolder(path);
		// A folder named indy.build is never created here; checkLinkedBuildFolder creates it as a
		// link instead.
		if (!current.exists() && !current.getName().equals("indy.build")) //$NON-NLS-1$
			current.create(true, true, monitor);

	}
	
	/**
	 * Check if the folder is correctly placed an well linked
	 * 
	 * @param buildFolder
	 */
	public static void checkLinkedBuildFolder(IFolder buildFolder,
			IProgressMonitor monitor) {
		// Acts only on a folder named indy.build placed directly under its project, and ensures it
		// is linked to WORKSPACE_LOC/.indy.build/<project name>.
		if ("indy.build".equals(buildFolder.getName())) { //$NON-NLS-1$

			if (buildFolder.getParent() != buildFolder.getProject()) {
				return;
			}
			boolean isLinked = buildFolder.isLinked();

			// The link target starts with the path variable name, so
			// "WORKSPACE_LOC/.indy.build/Proj" is resolved through the variable.
			IPath linkPath = new Path("WORKSPACE_LOC"); //$NON-NLS-1$
			
			linkPath = linkPath.append("/.indy.build"); //$NON-NLS-1$
			linkPath = linkPath.append(buildFolder.getProject().getName());
			
			if (isLinked) {
				// The project name is escaped before java.net.URI parses it, e.g. "My Proj"
				// becomes "My%20Proj".
				java.net.URI pathURI = java.net.URI.create(buildFolder
						.getPathVariableManager().getURIValue("WORKSPACE_LOC") //$NON-NLS-1$
						.toString()
						+ "/.indy.build/" //$NON-NLS-1$
						+ org.eclipse.emf.common.util.URI.encodeFragment(
								buildFolder.getProject().getName(), true));

				File file = new File(buildFolder.getLocation().toOSString());
				File linkPathFile = new File(pathURI);
				// A link pointing anywhere else is treated as unlinked and is rebuilt.
				if (!file.equals(linkPathFile)) {
					isLinked = false;
				}
			}
			if (!isLinked) {
				// Existing children are deleted before the folder is replaced by the link; errors
				// from either step are printed and not thrown.
				if (buildFolder.exists()) {
					try {
						IResource resources[] = buildFolder.members();
						for (IResource r : resources) {
							r.delete(true, monitor);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				try {
					buildFolder.createLink(linkPath,
							IResource.FORCE | IResource.REPLACE, monitor);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Allow to retrieve the work directories for one file
	 * 
	 * @param sourcePath
	 * @return
	 */
	public static List<IPath> getWorkDirectories(IPath sourcePath){
		// Chooses folders by extension. A .map file gets its work folder and map diagram folder, a
		// .md file its work folder, and a .proc file its proc diagram folder and work folder
		// unless its second segment is indy.build or it has a single segment; any other extension
		// gives an empty list.
		List<IPath> retour = new ArrayList<IPath>();
		
		if(sourcePath.getFileExtension()!=null)
		{
			if(sourcePath.getFileExtension().equals("map")) //$NON-NLS-1$
			{
				retour.add(Util.getWorkMapDirectory(sourcePath));
				retour.add(Util.getMapDiagramDirectory(sourcePath));
			}
			else if(sourcePath.getFileExtension().equals("proc")) //$NON-NLS-1$
			{
				if(sourcePath.segmentCount()>1&&!"indy.build".equals(sourcePath.segment(1))){ //$NON-NLS-1$
					retour.add(Util.getProcDiagramDirectory(sourcePath));			
					retour.add(Util.getWorkMapDirectory(sourcePath));
				}
			}
			else if(sourcePath.getFileExtension().equals("md")) //$NON-NLS-1$
			{
				retour.add(Util.getWorkMapDirectory(sourcePath));			
			}
		}
		
		return retour;
	}
	
	private static IPath getStartSegment(IPath path) {
		String text = ""; //$NON-NLS-1$
		// Without a matching folder name, only the file name is removed, or nothing when the path
		// has no extension.
		int depth = path.getFileExtension() != null ? 1 : 0;
		int j = 0;
		for (int i = path.segmentCount() - 1; i >= 0; i--) {
			j++;
			String seg = path.segment(i);
			if (seg.equals(Constants.indyWorkBuildDirectoryName)||
				seg.equals(Constants.indyWorkDiagramDirectoryName)){
				// The matching folder and everything after it are removed: for "P/<build>/a/x.map"
				// the match is the third segment from the end, so depth is 3 and the result is
				// "P".
				depth = j;
				break;
			}
		}
		// j: number of segments scanned from the end
		// depth: nb segment to remove
		return path.removeLastSegments(depth);
	}
	
	/*
	 * Get work directory of a map
	 */
	private static IPath getWorkMapDirectory(IPath sourcePath){
		// Places the build folder after the first segment and drops the file name; "/P/a/x.map"
		// gives the relative path "P/<build>/a".
		IPath directory = new Path(sourcePath.segment(0)).append(Constants.indyWorkBuildDirectoryName);
		for(int i=1;i<sourcePath.segmentCount()-1;i++){
			directory=directory.append(sourcePath.segment(i));
		}
		return directory;
	}
	
	/*
	 * Get diagram directory of a map
	 */
	public static IPath getMapDiagramDirectory(IPath sourcePath){
		// "P/a/x.map" gives "P/a/<diagram folder>/<map diagram folder>".
		return getStartSegment(sourcePath).append(Constants.indyWorkDiagramDirectoryName).append(Constants.indyMapDiagramDirectory);
	}
	
	/*
	 * Get diagram directory of a proc
	 */
	public static IPath getProcDiagramDirectory(IPath sourcePath){
		return getStartSegment(sourcePath).append(Constants.indyWorkDiagramDirectoryName).append(Constants.indyProcDiagramDirectory);
	}
	
	
	
	/**
	 * EMF save handler that rewrites reference fragments with the old-to-new id map; with a null
	 * map every URI is returned unchanged.
	 */
	public class URIHandlerImpl2 extends URIHandlerImpl {

		Map<String, String> oldIdToNewId;

		/**
		 * @param oldIdToNewId
		 */
		public URIHandlerImpl2(Map<String, String> oldIdToNewId) {
			this.oldIdToNewId = oldIdToNewId;
		}

		@Override
		public URI deresolve(URI uri) {
			URI retour = uri;

			if (oldIdToNewId != null) {
				String fragment = retour.fragment();
				// An exact match of the whole fragment wins; otherwise the element id and the file
				// id that CacheHelper extracts are each looked up separately.
				if (oldIdToNewId.get(fragment) != null) {
					// Classic case
					fragment = oldIdToNewId.get(fragment);
				} else if (fragment != null) {
					// Specific case : the pattern can contain an elt Id and
					// an UDF / procedure file id...
					// we try to see if we have to replace these Ids
					String curId = CacheHelper.extractEltID(fragment);
					String curFileId = CacheHelper.extractFileID(fragment);
					// A replaced element id keeps everything from the first "?" onward, so the
					// fragment must contain one: "old?x" with old mapped to new gives "new?x".
					String newId = oldIdToNewId.get(curId);
					if (newId != null) {
						// replace elt Id
						fragment = newId
								+ fragment.substring(fragment.indexOf("?")); //$NON-NLS-1$
					}

					// The file id is replaced only in the form "fileId=<id>$", or failing that
					// "fileId=<id>?", at every occurrence of that form.
					String newFileId = oldIdToNewId.get(curFileId);
					if (newFileId != null) {
						// replace file id
						if (fragment.contains("fileId=" + curFileId + "$")) //$NON-NLS-1$ //$NON-NLS-2$
							fragment = fragment.replace("fileId=" + curFileId //$NON-NLS-1$
									+ "$", "fileId=" + newFileId + "$"); //$NON-NLS-1$ //$NON-NLS-2$
						else if (fragment.contains("fileId=" + curFileId //$NON-NLS-1$
								+ "?")) //$NON-NLS-1$
							fragment = fragment.replace("fileId=" + curFileId //$NON-NLS-1$
									+ "?", "fileId=" + newFileId + "?");//$NON-NLS-1$//$NON-NLS-2$
					}
				}

				// A fragment without "fileId=" becomes a same-document reference "#fragment"; a
				// "udf" URI uses the default deresolve; any other becomes
				// "resource.<ext>#fragment". A null fragment leaves the original URI.
				if (fragment != null) {
					if (!fragment.contains("fileId=")) { //$NON-NLS-1$
						retour = URI.createURI("").appendFragment(fragment); //$NON-NLS-1$
					} else if ("udf".equals(uri.scheme())) { //$NON-NLS-1$
						retour = super.deresolve(uri);
					} else {
						retour = URI
								.createURI("resource").appendFileExtension(uri.fileExtension()).appendFragment(fragment); //$NON-NLS-1$
					}
				}

			}
			return retour;
		}

		@Override
		public URI resolve(URI uri) {
			return super.resolve(uri);
		}

	}

	
	/**
	 * Loads the file into a fresh resource set, which must produce a GMFResource, installs
	 * URIHandlerImpl2 under the "URI_HANDLER" save option and saves the file in place; a save
	 * failure is printed, while a load failure throws.
	 */
	public static void changePathIntoGMFResource(IPath gmfPath, Map<String, String> oldIdToNewId) {
		// Open a resourceSet dedicated to the save
		ResourceSet resourceSet = new ResourceSetImpl();
		
		Resource resource = resourceSet.getResource(
				Util.convertIPathToEMFURI2(gmfPath), true);
		
		((GMFResource)resource).getDefaultSaveOptions().put("URI_HANDLER", INSTANCE.new URIHandlerImpl2(oldIdToNewId)); //$NON-NLS-1$
		Map<String, String> options = new HashMap<String, String>();

		try {
			resource.save(((GMFResource)resource).getDefaultSaveOptions());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		
	}
	
	/**
	 * Loads and saves the GMF file like changePathIntoGMFResource, but adds a custom boolean save
	 * option and a handler that writes every reference as "resource#fragment".
	 */
	public static void changeIdIntoGMFResource(IPath gmfPath, Map<String, String> oldIdToNewId,IPath fromPath,IPath toPath) {
		// Open a resourceSet dedicated to the save
		ResourceSet resourceSet = new ResourceSetImpl();
		
		Resource resource = resourceSet.getResource(
				Util.convertIPathToEMFURI2(gmfPath), true);
		
		((GMFResource)resource).getDefaultSaveOptions().put("com.zenriza.ui.custom.out.gmf.option.save.deresolveTorrimexURI", Boolean.TRUE); //$NON-NLS-1$
		((GMFResource)resource).getDefaultSaveOptions().put("URI_HANDLER", //$NON-NLS-1$
				new URIHandlerImpl() {
				
					@Override
					public URI deresolve(URI uri) {
						String fragment = uri.fragment();
						if (oldIdToNewId != null) {
							for(String key : oldIdToNewId.keySet()){
								if(fragment.contains(key)){
									String newId = oldIdToNewId.get(key);
									// replaceAll treats each key as a regular expression and '$'
									// or '\' in the value as special. Keys follow the map's
									// iteration order, so one replacement can change what later
									// keys match.
									fragment = fragment.replaceAll(key,oldIdToNewId.get(key));	
								}
							}
				
						}
						
						
						return URI.createURI("resource").appendFragment(fragment); //$NON-NLS-1$
					}
				
					@Override
					public URI resolve(URI uri) {
							return super.resolve(uri);
						
					}
				
				});
		Map<String, String> options = new HashMap<String, String>();

		try {
			resource.save(((GMFResource)resource).getDefaultSaveOptions());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		
	}
	
	/**
	 * On recupere uniquement la source et l'extension cible.
	 *
	 */
	private static IPath getTargetPath(IPath sourcePath,
			String targetExtension) {

		String firstV="2"; //$NON-NLS-1$
		// A missing extension or one equal to the target returns the source unchanged. Otherwise
		// the file keeps its base name with the target extension, e.g. "x.map" to
		// "x.proc_diagram", in the folder chosen by the pair; pairs without a rule give null.
		if(sourcePath.getFileExtension()!=null&&!sourcePath.getFileExtension().equals(targetExtension)){
			
			if(targetExtension.equals("proc_diagram")) //$NON-NLS-1$
			{
				//from proc to proc_diagram
				if(sourcePath.getFileExtension().equals("proc")) //$NON-NLS-1$
				{
					// A .proc file whose parent folder is the map folder goes to the map diagram
					// folder; this check needs at least two segments.
					if(sourcePath.segment(sourcePath.segmentCount()-2).equals(Constants.indyMapDirectory))
					{
						
						Util.getMapDiagramDirectory(sourcePath);
						return Util.getMapDiagramDirectory(sourcePath).append(
								sourcePath.removeFileExtension()
								.addFileExtension(targetExtension).lastSegment());
					}
						
					else
						return Util.getProcDiagramDirectory(sourcePath).append(
							sourcePath.removeFileExtension()
									.addFileExtension(targetExtension).lastSegment());
				}
					

				else if(sourcePath.getFileExtension().equals("map")) //$NON-NLS-1$
					
					return Util.getMapDiagramDirectory(sourcePath).append(
							sourcePath.removeFileExtension()
									.addFileExtension(targetExtension).lastSegment());
			
			}else if(targetExtension.equals("map_diagram")){ //$NON-NLS-1$
				if(sourcePath.getFileExtension().equals("map")) //$NON-NLS-1$
					
					return Util.getMapDiagramDirectory(sourcePath).append(
							sourcePath.removeFileExtension()
									.addFileExtension(targetExtension).lastSegment());
				else if(sourcePath.getFileExtension().equals("proc")) //$NON-NLS-1$
					
					return Util.getMapDiagramDirectory(sourcePath).append(
							sourcePath.removeFileExtension()
									.addFileExtension(targetExtension).lastSegment());
			}
			
			// Also reached when a proc_diagram or map_diagram target has no matching source
			// extension; then this check fails and the result is null.
			if(targetExtension.equals("proc")){ //$NON-NLS-1$

				if(sourcePath.getFileExtension().equals("map")) //$NON-NLS-1$
					return Util.getWorkMapDirectory(sourcePath).append(
							sourcePath.removeFileExtension()
									.addFileExtension(targetExtension).lastSegment());
			}

		}
		else
		{
			return sourcePath;
		}
		return null;

	}
	
	/**
	 * Right pad a string.
	 * 
	 * @param val
	 * @param padLength
	 * @return
	 */
	public static String rightPad(String val, int padLength) {
		String retour=val;
		// Adds spaces until the length reaches padLength, e.g. "ab" with 5 gives "ab   "; longer
		// strings are returned unchanged.
		for(int i=val.length();i<padLength;i++)
		{
			retour+=" "; //$NON-NLS-1$
		}
		return retour;

	}
	
	/**
	 * Extract the action type code from the action
	 * 
	 * @param action
	 * @return
	 */
	public static String extractActionType(IAction action){
		String[] actionIdsParts=action.getId().split("\\.");		// $NON-NLS-1$ //$NON-NLS-2$
		// Ids with fewer than six dot-separated parts are rejected; the rest from the sixth part
		// on are rejoined, e.g. "a.b.c.d.e.f.g" gives "f.g".
		if(actionIdsParts.length<6)
			throw new RuntimeException(Messages.bind(Messages.Util_94, action.getId()));
		StringBuffer buf=new StringBuffer();
		for(int i=5;i<actionIdsParts.length;i++)
		{
			if(buf.length()>0)
				buf.append("."); //$NON-NLS-1$
			buf.append(actionIdsParts[i]);
		}
		return buf.toString();
	}
	
	/**
	 * Sets to null the fields of the given object (and of its superclasses)
	 * having one of the given names, or all its fields if no name is given.
	 * 
	 * @param target
	 * @param names
	 * @return the fields set to null
	 */
	@SuppressWarnings({"rawtypes","unchecked"})
	public static List<Field> forceNull(Object target,String... names)
	{
		List<Field> fields = new ArrayList<Field>();
	    Class clazz = target.getClass();
	    while (clazz != null) {
	    	List<String> nameList = Arrays.asList(names);
	    	// Walks the runtime class and each superclass up to Object; with no names, every
	    	// declared field matches. Static fields that match are nulled for the whole class, not
	    	// only for the target.
	    	for (final Field field : clazz.getDeclaredFields()) {
	    		if(nameList.size()==0||nameList.contains(field.getName()))
	    		{
					try {
						field.setAccessible(true);
						field.set(target, null);
						// Only fields actually set are recorded; primitive fields throw
						// IllegalArgumentException on null and static final fields throw
						// IllegalAccessException, so both are skipped silently.
						fields.add(field);
					} catch (SecurityException e) {
						//Normal exception
					} catch (IllegalArgumentException e) {
						//Normal exception
					} catch (IllegalAccessException e) {
						//Normal exception
					}
					
	    		}
	        }
	        clazz = clazz.getSuperclass();
	    }
	    return fields;
	}
	
	/**
	 * Finds the declared field with the given name in the class hierarchy of the given object.
	 * 
	 * @param target
	 * @param fieldName
	 */
	@SuppressWarnings("rawtypes")
	public static Field getField(Object target,String fieldName)
	{
	    Class clazz = target.getClass();
	    while (clazz != null) {
	        try{
	        	// getDeclaredField throws instead of returning null when the name is absent, so
	        	// the search continues in the superclass. The first match from the runtime class
	        	// upward wins, whatever its visibility, and it is not made accessible. Null means
	        	// no class in the hierarchy declares the name.
	        	Field field = clazz.getDeclaredField(fieldName);
	        	if(field!=null)
	        		return field;
	        }catch(Exception ex){
	        	//Normal exception
	        }
	        clazz = clazz.getSuperclass();
	    }
	    return null;
	}
	
	private static IPath getBuiltFolder(URI mappingFile){
		// Only .map URIs are mapped; "platform:/resource/P/a/b/x.map" skips "resource" and the
		// project and gives "indy.build/a/b" with decoded segments.
		if(mappingFile!=null&&"map".equals(mappingFile.fileExtension())){ //$NON-NLS-1$
			IPath path = new Path("indy.build"); //$NON-NLS-1$
			for (int i = 2; i < mappingFile.segmentCount() - 1; i++) {
				path = path.append("/" + URI.decode(mappingFile.segment(i)));					 //$NON-NLS-1$
			}
			return path;
		}
		return null;
	}
	
}
