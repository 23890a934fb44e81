package com.zenriza.ui.custom.out.tools;

import org.eclipse.osgi.util.NLS;

/**
 * NLS Container of UI Messages.
 */
public class Messages extends NLS {

   private static final String BUNDLE_NAME = "com.zenriza.ui.custom.out.tools.messages"; //$NON-NLS-1$

   /**
    * The name must match a key in the messages properties file; NLS assigns it when the class
    * loads.
    */
   public static String EnvironmentVariableHelper_0;

   static {
      // initialize resource bundle
      NLS.initializeMessages(BUNDLE_NAME, Messages.class);
   }

   private Messages() {
   }
}
