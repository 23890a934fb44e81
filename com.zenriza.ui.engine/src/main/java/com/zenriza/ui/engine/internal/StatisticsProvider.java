package com.zenriza.ui.engine.internal;

import com.zenriza.ui.custom.out.services.IStatisticsProvider;
import com.zenriza.ui.engine.Activator;

import java.util.Collection;
import java.util.List;

import org.osgi.service.component.annotations.Component;

/**
 * The statistics the runtime writes on every step: the rows the step processed and its duration,
 * both of which can be summed over the instances of a step.
 */
@Component(service = IStatisticsProvider.class)
public class StatisticsProvider implements IStatisticsProvider {

	private static final Collection<StatisticDefinition> STATISTICS = List.of(
			new StatisticDefinition("CORE_NB_ROWS", Activator.PLUGIN_ID, new Aggregation[] { Aggregation.SUM }),
			new StatisticDefinition("CORE_DURATION", Activator.PLUGIN_ID, new Aggregation[] { Aggregation.SUM }));

	@Override
	public Collection<StatisticDefinition> getStatistics() {
		return STATISTICS;
	}
}
