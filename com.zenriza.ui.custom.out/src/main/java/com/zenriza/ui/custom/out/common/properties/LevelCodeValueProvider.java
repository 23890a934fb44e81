/*
 * Offers the sorted, distinct level codes found in the registry as potential values. It re-reads
 * them whenever the registry reports a batched change, and it stops listening on dispose. The read
 * and write value methods are unsupported, and canReadFromControl is false, so the class serves
 * only as a list source.
 */
package com.zenriza.ui.custom.out.common.properties;

import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.services.IRegistryService.IRegistry;
import com.drarara.xdi.designer.core.services.IRegistryService.IRegistryBatchEventListener;
import com.drarara.xdi.designer.core.services.registry.LevelCodeInfo;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LevelCodeValueProvider implements UIControlDescriptor.ValueProvider, IRegistryBatchEventListener {

	private List<String> levelCodes = new ArrayList<>();
	private IRegistryService registryService;

	public LevelCodeValueProvider() {
		registryService = E4InjectorHelper.getService(IRegistryService.class);
		IRegistry<LevelCodeInfo> reg  = registryService.getRegistry(LevelCodeInfo.class);
		// With no registry there is no listener, and the list stays empty.
		if(reg != null) {
			reg.addRegistryBatchEventListener(this);
		}
		synchronize();
	}

	private void synchronize() {
		levelCodes.clear();
		IRegistry<LevelCodeInfo> reg  = registryService.getRegistry(LevelCodeInfo.class);
		if(reg != null) {
			Iterator<LevelCodeInfo> iterator = reg.getAll().iterator();
			while (iterator.hasNext()) {
				LevelCodeInfo i =  iterator.next();
				// Duplicates are skipped with a linear contains. For example, codes B, A, B end up
				// as [A, B] after the sort.
				if (!levelCodes.contains(i.getLevelCode()) ) {
					levelCodes.add(i.getLevelCode());
				}
			}
		}
		Collections.sort(levelCodes);
	}

	@Override
	public Object getValueFromObject() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getValueFromControl() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getLabel(Object value) {
		return (String) value;
	}

	@Override
	public List<Object> getPotentialValues(Object data) {
		// This returns the live list, not a copy, so a later synchronize clears and refills what
		// callers hold.
		return (List<Object>) (List) levelCodes;
	}

	public void dispose() {
		levelCodes.clear();
		IRegistry<LevelCodeInfo> reg  = registryService.getRegistry(LevelCodeInfo.class);
		if(reg != null) {
			reg.removeRegistryBatchEventListener(this);
		}
	}

	@Override
	public boolean canReadFromControl() {
		return false;
	}

	public void handleBatchedEvent() {
		synchronize();
	}

}
