/*
 * Tabbed property sheet page that remembers it was disposed, so holders can ask isDisposed before
 * reusing it.
 */
package com.zenriza.ui.custom.out;

import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class DisposableTabbedPropertySheetPage extends TabbedPropertySheetPage {
    public DisposableTabbedPropertySheetPage(ITabbedPropertySheetPageContributor tabbedPropertySheetPageContributor, boolean showTitleBar) {
        super(tabbedPropertySheetPageContributor, showTitleBar);
    }

    public DisposableTabbedPropertySheetPage(ITabbedPropertySheetPageContributor tabbedPropertySheetPageContributor) {
        super(tabbedPropertySheetPageContributor);
    }

    private boolean disposed = false;

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        super.dispose();
        // Set after super.dispose(), so the flag still reads false while the parent's disposal
        // runs.
        disposed = true;
    }
}
