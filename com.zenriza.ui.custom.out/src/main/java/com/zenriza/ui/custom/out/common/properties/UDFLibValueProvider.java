/*
 * Offers the sorted, distinct prefixes of registered UDF keys as potential values. It rebuilds
 * them whenever the registry reports a batched change and unregisters on dispose. The read and
 * write value methods are unsupported, and canReadFromControl is false, so the class only supplies
 * a list of choices.
 */
package com.zenriza.ui.custom.out.common.properties;

import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.services.IRegistryService.IRegistry;
import com.drarara.xdi.designer.core.services.IRegistryService.IRegistryBatchEventListener;
import com.drarara.xdi.designer.core.services.registry.UDF;
import com.drarara.xdi.designer.core.services.registry.UDF.UDFKey;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class UDFLibValueProvider implements UIControlDescriptor.ValueProvider, IRegistryBatchEventListener {

	private List<String> prefixes = new ArrayList<>();
	private IRegistryService registryService;

	public UDFLibValueProvider() {
		registryService = E4InjectorHelper.getService(IRegistryService.class);
		// The prefixes are loaded before the listener is attached. A batch arriving between these
		// steps is not seen until the next event.
		synchronize();
		IRegistry<UDF> reg  = registryService.getRegistry(UDF.class);
		if(reg != null) {
			reg.addRegistryBatchEventListener(this);
		}
	}

	private void synchronize() {
		prefixes.clear();
		IRegistry<UDF> reg  = registryService.getRegistry(UDF.class);
		if(reg != null) {
			Iterator<UDF> iterator = reg.getAll().iterator();
			while (iterator.hasNext()) {
				UDF i =  iterator.next();
				// Every registration key is assumed to be a UDFKey, or the cast throws. Prefixes
				// x, a, x give [a, x] after sorting.
				if (!prefixes.contains( ((UDFKey)i.getRegistrationKey()).getPrefix()) ) {
					prefixes.add(((UDFKey)i.getRegistrationKey()).getPrefix());
				}
			}
		}
		Collections.sort(prefixes);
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
		// This is the live list, not a copy, so synchronize refills it in place for any caller
		// holding it.
		return (List<Object>) (List) prefixes;
	}

	public void dispose() {
		prefixes.clear();
		// With a null registry, dispose just empties the list.
		IRegistry<UDF> reg  = registryService.getRegistry(UDF.class);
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
