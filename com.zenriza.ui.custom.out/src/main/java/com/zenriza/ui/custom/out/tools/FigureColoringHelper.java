package com.zenriza.ui.custom.out.tools;

import com.zenriza.ui.custom.out.Activator;

import java.lang.reflect.Method;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.gmf.runtime.diagram.ui.figures.DiagramColorConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;

/**
 * Manages preferences defining color of actions.
 */

public class FigureColoringHelper {

   public static final String PREF_PROC_BACKGROUND_COLOR = "Appearance.backGroundColor"; //$NON-NLS-1$
   public static final String PREF_PROC_ACTION_COLOR = "Appearance.actionColor"; //$NON-NLS-1$
   public static final String PREF_PROC_ACTION_SELECTED_COLOR = "Appearance.actionSelectedColor"; //$NON-NLS-1$
   public static final String PREF_PROC_ACTION_TOOLS_COLOR = "Appearance.actionToolsColor"; //$NON-NLS-1$
   public static final String PREF_PROC_ACTION_TOOLS_ALPHA = "Appearance.actionToolsAlpha"; //$NON-NLS-1$

   public static final int ROUND_ARC = 10;
   /**
    * Both alphas are fully opaque, so selecting a figure does not change its transparency.
    */
   public static final int ALPHA = 255; // 255 = opaque / 0 = invisible
   public static final int SELECTED_ALPHA = 255; // 255 = opaque / 0 = invisible
   public static final int NAME_BORDER_BOTTOM = 3;

   /**
    * @return diagram background {@link Color}
    */
   public static Color getBackgoundColor() {
      // The keys are read from the other bundle's store, so they must match the names that bundle
      // writes. An unset color key reads as the preference default, black (0,0,0).
      RGB color = PreferenceConverter.getColor(getProcessDiagramPluginPreferenceStore(), PREF_PROC_BACKGROUND_COLOR);
      return Activator.getDefault().getColor(color);
   }

   /**
    * @return actions {@link Color}
    */
   public static Color getColorAction() {
      RGB color = PreferenceConverter.getColor(getProcessDiagramPluginPreferenceStore(), PREF_PROC_ACTION_COLOR);
      return Activator.getDefault().getColor(color);
   }

   /**
    * @return selected actions {@link Color}
    */
   public static Color getColorAction_Selected() {
      RGB color = PreferenceConverter.getColor(getProcessDiagramPluginPreferenceStore(), PREF_PROC_ACTION_SELECTED_COLOR);
      return Activator.getDefault().getColor(color);
   }

   /**
    * @return actions Tools {@link Color}
    */
   public static Color getColorActionTools() {
      RGB color = PreferenceConverter.getColor(getProcessDiagramPluginPreferenceStore(), PREF_PROC_ACTION_TOOLS_COLOR);
      return Activator.getDefault().getColor(color);
   }

   /**
    * @return actions alphacolor
    */
   public static int getColorActionAlpha() {
      // getInt is called straight on the looked-up store, with no null check. An unset key reads
      // as 0, which is invisible on the 255-opaque / 0-invisible alpha scale.
      return getProcessDiagramPluginPreferenceStore().getInt(PREF_PROC_ACTION_TOOLS_ALPHA);
   }

   /**
    * Fixed state colors, not backed by preferences. Restart, ending, paused, preparing and bind
    * all share cyan, so those states cannot be told apart by color.
    */
   private static RGB preparedRGB = new RGB(196, 196, 196);
   private static RGB executedRGB = new RGB(89, 171, 245);
   private static RGB runningRGB = new RGB(111, 227, 117);
   private static RGB errorRGB = new RGB(255, 83, 83);
   private static RGB toleratedErrorRGB = new RGB(255, 255, 83);
   private static RGB killedRGB = new RGB(255, 145, 71);
   private static RGB cyan = ColorConstants.cyan.getRGB();
   private static RGB paramRefDefined = new RGB(176, 179, 255);
   private static RGB paramDisabled = DiagramColorConstants.lightGray.getRGB();
   private static RGB paramSetByMdLink = new RGB(255, 168, 168);

   /**
    * @return {@link Color}
    */
   public static Color getActionParamRefSetColor() {
      return Activator.getDefault().getColor(paramRefDefined);
   }

   public static Color getActionParamDisabledColor() {
      return Activator.getDefault().getColor(paramDisabled);
   }

   public static Color getActionParamMdLinkSetColor() {
      return Activator.getDefault().getColor(paramSetByMdLink);
   }

   /**
    * @return {@link Color} for ActionNode in PREPARED state.
    */
   public static Color getActionColorStatePrepared() {
      return Activator.getDefault().getColor(preparedRGB);
   }

   /**
    * @return {@link Color} for ActionNode in EXECUTED state.
    */
   public static Color getActionColorStateExecuted() {
      return Activator.getDefault().getColor(executedRGB);
   }

   /**
    * @return {@link Color} for ActionNode RUNNING state.
    */
   public static Color getActionColorStateRunning() {
      return Activator.getDefault().getColor(runningRGB);
   }

   /**
    * @return {@link Color} for ActionNode with errors.
    */
   public static Color getActionColorStateWithErrors() {
      return Activator.getDefault().getColor(errorRGB);
   }

   /**
    * @return {@link Color} for ActionNode with tolerated errors.
    */
   public static Color getActionColorStateWithToleratedErrors() {
      return Activator.getDefault().getColor(toleratedErrorRGB);
   }

   /**
    * @return {@link Color} for ActionNode KILLED state.
    */
   public static Color getActionColorStateKilled() {
      return Activator.getDefault().getColor(killedRGB);
   }

   /**
    * @return {@link Color} for ActionNode RESTART state.
    */
   public static Color getActionColorStateRestart() {
      return Activator.getDefault().getColor(cyan);
   }

   /**
    * @return {@link Color} for ActionNode ENDING state.
    */
   public static Color getActionColorStateEnding() {
      return Activator.getDefault().getColor(cyan);
   }

   /**
    * @return {@link Color} for ActionNode PAUSED state.
    */
   public static Color getActionColorStatePaused() {
      return Activator.getDefault().getColor(cyan);
   }

   /**
    * @return {@link Color} for ActionNode PREPARING state.
    */
   public static Color getActionColorStatePreparing() {
      return Activator.getDefault().getColor(cyan);
   }

   /**
    * @return {@link Color} for ActionNode BIND state.
    */
   public static Color getActionColorStateBindedAndRunning() {
      return Activator.getDefault().getColor(cyan);
   }

   /*
    * Return the Preferences Store related to plugin with id = "com.zenriza.gmf.process.diagram.non_rcp", reached through reflection.
    */
   protected static IPreferenceStore getProcessDiagramPluginPreferenceStore() {
      // Looks up another bundle's preference store by reflection on every call; nothing is cached.
      // On any failure (bundle absent, header or method missing, wrong type) an
      // IllegalStateException carrying the original cause is thrown.
      try {
         final Bundle bundle = Platform.getBundle("com.zenriza.gmf.process.diagram.non_rcp");
         // The Bundle-Activator manifest header names the activator class, which is then loaded
         // through that bundle's own class loader.
         final String activator = (String) bundle.getHeaders().get("Bundle-Activator");
         // Load the plugin Class
         final Class activatorClass = bundle.loadClass(activator);
         // get getInstance() to obtain the instantiated plugin
         final Method method = activatorClass.getMethod("getInstance");
         // Call this method and there you get your AbstractUIPlugin
         final AbstractUIPlugin plugin = (AbstractUIPlugin) method.invoke(null);
         return plugin.getPreferenceStore();
      } catch (final Exception ex) {
         throw new IllegalStateException("Cannot obtain preference store of bundle com.zenriza.gmf.process.diagram.non_rcp", ex); //$NON-NLS-1$
      }
   }
}
