/*
 * Registers defaults for the monitoring preferences: monitoring is on, and the sum list is the
 * comma-separated codes of every statistic the IStatisticsProvider service reports as supporting
 * SUM. No default is set for user-defined statistics.
 */
package com.zenriza.ui.engine.preference;

import com.zenriza.ui.custom.out.services.IStatisticsProvider;
import com.zenriza.ui.engine.Activator;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class MonitorPreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * Joins values with commas while skipping null or empty ones, so appending "a", "" and "b"
	 * yields "a,b" with no doubled separator.
	 */
	private void append(StringBuffer buffer, String value) {
		if (value == null || value.isEmpty())
			return;

		if (buffer.length() > 0) {
			buffer.append(","); //$NON-NLS-1$
		}
		buffer.append(value);
	}

	@Override
	public void initializeDefaultPreferences() {

		IPreferenceStore store = getPreferenceStore();
		store.setDefault(MonitorPreferenceConstants.P_MONITOR_STATISTIC, true);
		
		// The loop below calls the provider directly, so this lookup must return a service.
		IStatisticsProvider provider=E4InjectorHelper.getService(IStatisticsProvider.class);
		
		StringBuffer bSum=new StringBuffer();

		for (IStatisticsProvider.StatisticDefinition def:provider.getStatistics()) {
			if (def.supports(IStatisticsProvider.Aggregation.SUM)) {
				append(bSum, def.getCode());
			}
		}
		
		// When no statistic supports SUM, the sum key keeps no registered default.
		if (bSum.length()>0) {
			store.setDefault(MonitorPreferenceConstants.P_SUM_STATISTICS, bSum.toString());
		}
		
	}

	protected IPreferenceStore getPreferenceStore() {
		return Activator.getDefault().getPreferenceStore();
	}
}
