/*
 * Appends the extension of the dialog's selected filter to a file name that lacks it, leaving null
 * names and unselected filters untouched.
 */
package com.zenriza.ui.custom.out.patch;

import org.eclipse.swt.widgets.FileDialog;

public class FileDialogPatch {

    public static String addFileExtensionIfRequired(String filename, FileDialog fd) {
        if (filename != null) {
            int fileExtentionIndex = fd.getFilterIndex();

            if (fileExtentionIndex != -1) {
                String extension = fd.getFilterExtensions()[fileExtentionIndex];

                if (extension.contains(".")) {
                    // Keeps the text from the first dot onward, so a "*.txt" filter becomes
                    // ".txt".
                    extension = extension.substring(extension.indexOf("."));
                }

                // A filter such as "*.*" reduces to ".*" and ends in "*", so nothing is appended.
                if (!(extension.endsWith("*")) && !(filename.endsWith(extension))) {
                    filename = filename + extension;
                }
            }
        }

        return filename;
    }
}
