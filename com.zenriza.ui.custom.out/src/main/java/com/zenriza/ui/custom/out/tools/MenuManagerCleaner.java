/*
 * Hides the EMF editor's validate, control and load-resource entries in a menu. Each top-level
 * item that wraps an action of one of those three types is set invisible but stays in the menu
 * manager.
 */
package com.zenriza.ui.custom.out.tools;

import org.eclipse.emf.edit.ui.action.ControlAction;
import org.eclipse.emf.edit.ui.action.LoadResourceAction;
import org.eclipse.emf.edit.ui.action.ValidateAction;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;

/**
 * Processes {@link IMenuManager} to hide default EMF editor actions.
 */
public class MenuManagerCleaner {

   /**
    * Hide the validate, control and load resource entries of the EMF editor.
    */
   public static void removeEmfEditorEntries(IMenuManager menuManager) {
      // Only direct items are checked. A submenu is itself a contribution item but not an
      // ActionContributionItem, so entries inside it stay visible.
      for (IContributionItem it : menuManager.getItems()) {
         if (it instanceof ActionContributionItem) {
            if (((ActionContributionItem) it).getAction() instanceof ValidateAction) {
               it.setVisible(false);
            }
            if (((ActionContributionItem) it).getAction() instanceof ControlAction) {
               it.setVisible(false);
            }
            if (((ActionContributionItem) it).getAction() instanceof LoadResourceAction) {
               it.setVisible(false);
            }
         }
      }
   }

}
