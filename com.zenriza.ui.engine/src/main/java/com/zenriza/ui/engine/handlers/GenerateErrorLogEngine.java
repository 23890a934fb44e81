/*
 * Packs a diagnostic zip for the selected process diagram from a workbench command. The user picks
 * a target in a save dialog. An XML dump of the diagram's process is then built in memory; if it
 * fails, nothing is written. A PNG snapshot of the diagram and an XML report of engine versions
 * and JVM, OS and system properties are also built, but a failure in either is only logged and
 * that entry is left out. All surviving parts go into one deflated archive, and the temporary
 * image is deleted afterwards. The nested source provider publishes two enabled/disabled workbench
 * variables that can drive the command's enablement.
 */
package com.zenriza.ui.engine.handlers;

import com.zenriza.gmf.proc.ActionProcess;
import com.zenriza.ui.custom.out.EngineVariable;
import com.zenriza.ui.custom.out.patch.FileDialogPatch;
import com.zenriza.ui.engine.Activator;
import com.zenriza.ui.engine.EngineGlobal;
import com.zenriza.ui.engine.EngineServerWrapper;
import com.zenriza.ui.engine.Messages;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.image.ImageFileFormat;
import org.eclipse.gmf.runtime.diagram.ui.render.util.CopyToImageUtil;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Handler for the error log generation dialog.
 */
public class GenerateErrorLogEngine extends AbstractHandler {

    /**
     * Attribute that carries the lookup key on each property element in the system-information
     * XML.
     */
    private static final String ATTRIBUTE_NAME = "name";
    private static final String NODE_OS = "operatingSystemProperty";
    private static final String NODE_JVM = "jvmProperty";
    private static final String NODE_SYSTEM = "systemProperty";
    private static final String NODE_MONITORING = "monitoring";
    private static final String NODE_RUNTIME = "runtime";
    private static final String NODE_API_VERSION = "runtimeApiVersion";
    private static final String NODE_ENGINE_VERSION = "runtimeEngineVersion";
    private static final String NODE_SCHEDULER_VERSION = "runtimeSchedulerVersion";
    private static final String NODE_COMMON_VERSION = "runtimeCommonVersion";
    private static final String NODE_ACTION_VERSION = "runtimeActionVersion";
    /**
     * Used both as the BufferedInputStream size and as the chunk size in writeZipEntry, so each
     * read moves at most 2048 bytes.
     */
    private static final int BUFFER = 2048;

    /**
     * A source provider for enablement.
     */
    public static class SessionSourceProvider extends AbstractSourceProvider {

        /** The variable name for the session error state */
        public static final String SESSION_ERROR_STATE = "com.zenriza.ui.engine.handlers.errorLogState";
        /**
         * Second workbench variable, reported alongside SESSION_ERROR_STATE with the same ENABLED
         * or DISABLED values.
         */
        public static final String SESSION_MATCH_EDITOR_STATE = "com.zenriza.ui.engine.handlers.sessionMatchEditorState";
        /** The enabled state */
        public static final String ENABLED = "enabled";
        /** The disabled state */
        public static final String DISABLED = "disabled";
        /** Indicates whether the error log generation is enabled */
        private boolean enabled = false;
        /**
         * Backs SESSION_MATCH_EDITOR_STATE; it starts false, so the variable reads DISABLED until
         * setSessionMacthEditor(true) is called.
         */
        private boolean sessionMatch = false;

        @Override
        public void dispose() {
            // Nothing to do
        }

        @Override
        public Map getCurrentState() {
            // Builds a fresh map on every call, holding both provided variables mapped to ENABLED
            // or DISABLED from the current flags.
            Map<String, String> currentState = new HashMap<String, String>(1);
            currentState.put(SESSION_ERROR_STATE, enabled ? ENABLED : DISABLED);
            currentState.put(SESSION_MATCH_EDITOR_STATE, sessionMatch ? ENABLED : DISABLED);
            return currentState;
        }

        /**
         * Set the enabled.
         *
         * @param enabled
         *            the enabled to set
         */
        public void setSessionErrorLogEnabled(final boolean enabled) {
            // Fires nothing when the flag is unchanged, so repeated calls with the same value do
            // not make listeners re-evaluate.
            if (this.enabled == enabled) {
                return;
            }
            this.enabled = enabled;
            String currentState = enabled ? ENABLED : DISABLED;
            // Notifies workbench listeners that only SESSION_ERROR_STATE changed, passing its new
            // string value.
            fireSourceChanged(ISources.WORKBENCH, SESSION_ERROR_STATE, currentState);
        }
        
        /**
         * Same pattern as setSessionErrorLogEnabled, applied to sessionMatch: it stores the flag
         * and fires SESSION_MATCH_EDITOR_STATE only when the value changes.
         */
        public void setSessionMacthEditor(final boolean enabled) {
            if (sessionMatch == enabled) {
                return;
            }
            sessionMatch = enabled;
            String currentState = enabled ? ENABLED : DISABLED;
            fireSourceChanged(ISources.WORKBENCH, SESSION_MATCH_EDITOR_STATE, currentState);
        }

        @Override
        public String[] getProvidedSourceNames() {
            // Lists the same two names that getCurrentState fills, so the workbench knows which
            // variables this provider answers for.
            return new String[] { SESSION_ERROR_STATE, SESSION_MATCH_EDITOR_STATE};
        }
    }

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
    	// Asks for a .zip target, confirms any overwrite, then builds the dump, image and system
    	// report in that order and writes them into one archive. It always returns null.
    	FileDialog fd = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.SAVE);
        fd.setFilterExtensions(new String[] { "*.zip" });
        String fName = fd.open();
        // The null check comes after this call, so a cancelled dialog is detected on the value
        // this helper returns.
        fName = FileDialogPatch.addFileExtensionIfRequired(fName, fd);
        if (fName == null) {
        	return null;
        }
        File file = new File(fName);

        // Asks for confirmation only when the file already exists; answering no ends the command
        // before any data is gathered.
        if (file.exists() && !MessageDialog.openQuestion(PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getShell(), Messages.GenerateErrorLogEngine_16,
                Messages.bind(Messages.GenerateErrorLogEngine_17, file.getAbsolutePath()))) {
            return null;
        }
        ByteArrayOutputStream bos = null;
        File pictureFile = null;
        try {
            // The process dump is the one required part: on failure the user sees an error dialog,
            // the exception is logged, and no archive is created.
            bos = generateXmlDump();
        } catch (Exception ex) {
            MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    Messages.GenerateErrorLogEngine_19, Messages.GenerateErrorLogEngine_20);
            Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.zenriza.ui.engine", ex.getMessage(), ex));
            return null;
        }
        try {
            // The image is optional; on failure pictureFile stays null and the archive is written
            // without the PNG entry.
            pictureFile = generatePicture();
        } catch (Exception ex) {
            Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.zenriza.ui.engine",
                    Messages.GenerateErrorLogEngine_21 + ex.getMessage(), ex));
        }
        ByteArrayOutputStream bos2 = null;
        try {
            // Also optional: on failure bos2 stays null and systemInformation.xml is left out.
            bos2 = generateMonitoringInfo();
        } catch (Exception ex) {
            Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.zenriza.ui.engine",
                    Messages.GenerateErrorLogEngine_22 + ex.getMessage(), ex));
        }
        try {
            // Opening the FileOutputStream truncates an existing file. The try-with-resources
            // closes the zip stream first, which writes the central directory, and then the
            // underlying streams.
            try (FileOutputStream dest = new FileOutputStream(file);
                BufferedOutputStream buff = new BufferedOutputStream(dest);
                ZipOutputStream out = new ZipOutputStream(buff);) {
                out.setMethod(ZipOutputStream.DEFLATED);
                out.setLevel(Deflater.BEST_COMPRESSION);
                // Entries are written in a fixed order: image (if any), process dump, system
                // information (if any).
                if (pictureFile != null) {
                    writeZipEntry(out, new FileInputStream(pictureFile), "processErrorOverview.png"); //$NON-NLS-1$
                }
                writeZipEntry(out, new ByteArrayInputStream(bos.toByteArray()), "processErrorDump.xml"); //$NON-NLS-1$
                if (bos2 != null) {
                    writeZipEntry(out, new ByteArrayInputStream(bos2.toByteArray()), "systemInformation.xml"); //$NON-NLS-1$
                }
            }
        } catch (Exception ex) {
            Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.zenriza.ui.engine",
                    Messages.GenerateErrorLogEngine_26 + ex.getMessage(), ex));
            MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    Messages.GenerateErrorLogEngine_27,
                    Messages.GenerateErrorLogEngine_28 + ex.getMessage());
        } finally {
            // Runs whether or not writing succeeded, so the temporary PNG never outlives the
            // command.
            if (pictureFile != null) {
                pictureFile.delete();
            }
        }
        return null;
    }

    /**
     * Emits a monitoring root element. Its first child is a runtime element holding five version
     * strings from the engine. After that come one jvmProperty, one operatingSystemProperty and
     * one systemProperty element per key in the matching EngineServerWrapper list, each tagged
     * with a name attribute and filled from the engine's monitoring summary.
     */
    private ByteArrayOutputStream generateMonitoringInfo() throws Exception {
        final Map<String, String> map = EngineGlobal.getEngine().getMonitoringSummary();

        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            final SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
            final TransformerHandler hd = tf.newTransformerHandler();
            final Transformer serializer = hd.getTransformer();
            serializer.setOutputProperty(OutputKeys.INDENT, Messages.GenerateErrorLogEngine_29);

            final PrintWriter out = new PrintWriter(bos);
            final StreamResult streamResult = new StreamResult(out);
            hd.setResult(streamResult);
            hd.startDocument();
            {
                final AttributesImpl atts = new AttributesImpl();
                hd.startElement("", "", NODE_MONITORING, atts); //$NON-NLS-1$ //$NON-NLS-2$
                {
                    // The single AttributesImpl is reused for every element, so it is cleared
                    // before each start tag; otherwise attributes from the previous element would
                    // carry over.
                    atts.clear();
                    hd.startElement("", "", NODE_RUNTIME, atts); //$NON-NLS-1$ //$NON-NLS-2$
                    {
                        atts.clear();
                        hd.startElement("", "", NODE_API_VERSION, atts); //$NON-NLS-1$ //$NON-NLS-2$
                        String version = EngineGlobal.getEngine().getApiVersion();
                        // A null version string from the engine throws NullPointerException here,
                        // and execute then logs it and drops systemInformation.xml.
                        hd.characters(version.toCharArray(), 0, version.toCharArray().length);
                        hd.endElement("", "", NODE_API_VERSION); //$NON-NLS-1$ //$NON-NLS-2$

                        atts.clear();
                        hd.startElement("", "", NODE_ENGINE_VERSION, atts); //$NON-NLS-1$ //$NON-NLS-2$
                        version = EngineGlobal.getEngine().getEngineVersion();
                        hd.characters(version.toCharArray(), 0, version.toCharArray().length);
                        hd.endElement("", "", NODE_ENGINE_VERSION); //$NON-NLS-1$ //$NON-NLS-2$

                        atts.clear();
                        hd.startElement("", "", NODE_SCHEDULER_VERSION, atts); //$NON-NLS-1$ //$NON-NLS-2$
                        version = EngineGlobal.getEngine().getSchedulerVersion();
                        hd.characters(version.toCharArray(), 0, version.toCharArray().length);
                        hd.endElement("", "", NODE_SCHEDULER_VERSION); //$NON-NLS-1$ //$NON-NLS-2$

                        atts.clear();
                        hd.startElement("", "", NODE_COMMON_VERSION, atts); //$NON-NLS-1$ //$NON-NLS-2$
                        version = EngineGlobal.getEngine().getCommonVersion();
                        hd.characters(version.toCharArray(), 0, version.toCharArray().length);
                        hd.endElement("", "", NODE_COMMON_VERSION); //$NON-NLS-1$ //$NON-NLS-2$

                        atts.clear();
                        hd.startElement("", "", NODE_ACTION_VERSION, atts); //$NON-NLS-1$ //$NON-NLS-2$
                        version = EngineGlobal.getEngine().getActionVersion();
                        hd.characters(version.toCharArray(), 0, version.toCharArray().length);
                        hd.endElement("", "", NODE_ACTION_VERSION); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    hd.endElement("", "", NODE_RUNTIME); //$NON-NLS-1$ //$NON-NLS-2$

                    for (String key : EngineServerWrapper._JVM_INFOS) {
                        atts.clear();
                        // Without the clear above, the second key would be written with two name
                        // attributes, the third with three, and so on.
                        atts.addAttribute("", "", ATTRIBUTE_NAME, "", key); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        hd.startElement("", "", NODE_JVM, atts); //$NON-NLS-1$ //$NON-NLS-2$
                        String val = map.get(key);
                        // A key absent from the summary map still yields an element, just an empty
                        // one, so every listed key appears in the output.
                        if (val != null) {
                            hd.characters(val.toCharArray(), 0, val.toCharArray().length);
                        }
                        hd.endElement("", "", NODE_JVM); //$NON-NLS-1$ //$NON-NLS-2$
                    }

                    for (String key : EngineServerWrapper._OS_INFOS) {
                        atts.clear();
                        atts.addAttribute("", "", ATTRIBUTE_NAME, "", key); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        hd.startElement("", "", NODE_OS, atts); //$NON-NLS-1$ //$NON-NLS-2$
                        String val = map.get(key);
                        if (val != null) {
                            hd.characters(val.toCharArray(), 0, val.toCharArray().length);
                        }
                        hd.endElement("", "", NODE_OS); //$NON-NLS-1$ //$NON-NLS-2$
                    }

                    for (String key : EngineServerWrapper._SYSTEM_INFOS) {
                        atts.clear();
                        atts.addAttribute("", "", ATTRIBUTE_NAME, "", key); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        hd.startElement("", "", NODE_SYSTEM, atts); //$NON-NLS-1$ //$NON-NLS-2$
                        String val = map.get(key);
                        if (val != null) {
                            hd.characters(val.toCharArray(), 0, val.toCharArray().length);
                        }
                        hd.endElement("", "", NODE_SYSTEM); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
                hd.endElement("", "", NODE_MONITORING); //$NON-NLS-1$ //$NON-NLS-2$
            }
            hd.endDocument();
            return bos;
        }
    }

    /**
     * Copies the stream into a new entry in BUFFER-sized chunks: 5000 bytes are written as 2048,
     * 2048, then 904 before read returns -1. The input stream is closed here, but out stays open
     * so further entries can follow.
     */
    private static void writeZipEntry(final ZipOutputStream out, final InputStream is, final String entryName)
            throws Exception {
        try (BufferedInputStream buffered = new BufferedInputStream(is, BUFFER);) {
            int count;
            byte data[] = new byte[BUFFER];
            ZipEntry entry = new ZipEntry(entryName);
            out.putNextEntry(entry);
            while ((count = buffered.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }
            out.closeEntry();
        }
    }

    /**
     * Streams SAX events from the dumper straight into an in-memory buffer. The dumper is built
     * from the current session id and the selected diagram's semantic element.
     */
    private ByteArrayOutputStream generateXmlDump() throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        try {
            final SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
            final TransformerHandler hd = tf.newTransformerHandler();
            final Transformer serializer = hd.getTransformer();
            serializer.setOutputProperty(OutputKeys.INDENT, Messages.GenerateErrorLogEngine_79);
            PrintWriter out = new PrintWriter(os);
            StreamResult streamResult = new StreamResult(out);
            
            hd.setResult(streamResult);
            hd.startDocument();
            
            // The semantic element is cast to ActionProcess; any other type throws
            // ClassCastException, which reaches execute and stops the command before an archive is
            // written.
            final Dumper dumper = new Dumper(EngineVariable.INSTANCE.getSessionId(), (ActionProcess) EngineVariable.INSTANCE.getSelectedDiagram().resolveSemanticElement());
            
            // Dumper failures are printed and rethrown, so execute reports the error and no
            // archive is written.
            try {
                dumper.dumpCurrentLevel(hd);
            } catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
          
            hd.endDocument();
        } finally {
            try {
                // Closing a ByteArrayOutputStream has no effect on its contents, so the returned
                // stream can still be read with toByteArray.
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return os;
    }

    private File generatePicture() throws Exception {
        CopyToImageUtil copyToImageUtil = new CopyToImageUtil();
        // Relative path, so the file is created relative to the working directory; an identity
        // hash of 12345, for example, yields tmp_12345.png. A fresh Object's hash keeps the name
        // from being fixed across calls.
        IPath outPath = new Path("tmp_" + new Object().hashCode() + ".png"); //$NON-NLS-1$ //$NON-NLS-2$
        // A selection that is not a DiagramEditPart throws ClassCastException, which execute logs
        // before carrying on without the image.
        copyToImageUtil.copyToImage((DiagramEditPart) EngineVariable.INSTANCE.getSelectedDiagram(), outPath,
                ImageFileFormat.PNG, new NullProgressMonitor());
        // Returns the rendered file so execute can copy it into the archive and delete it
        // afterwards.
        return outPath.toFile();
    }
}
