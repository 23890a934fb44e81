package com.zenriza.gmf.proc.impl;

import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.services.registry.ProcessToolDescriptor;
import com.drarara.xdi.designer.core.services.registry.RegistryKey;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;
import com.zenriza.gmf.proc.ActionCode;
import com.zenriza.gmf.proc.ProcPackage;

import java.util.List;

import org.eclipse.emf.ecore.EClass;

public class ActionCodeImpl extends ActionImpl implements ActionCode {

	protected ActionCodeImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ProcPackage.Literals.ACTION_CODE;
	}

	public String getTool() {
		return (String) eDynamicGet(ProcPackage.ACTION_CODE__TOOL, ProcPackage.Literals.ACTION_CODE__TOOL, true, true);
	}

	public void setTool(String newTool) {
		eDynamicSet(ProcPackage.ACTION_CODE__TOOL, ProcPackage.Literals.ACTION_CODE__TOOL, newTool);
	}

	/**
	 * The first registered tool whose code is this action's tool.
	 * @generated NOT
	 */
	public ProcessToolDescriptor getActionDefinition() {
		String tool = getTool();
		IRegistryService registryService = tool == null ? null : E4InjectorHelper.getService(IRegistryService.class);
		IRegistryService.IRegistry<ProcessToolDescriptor> registry = registryService == null ? null
				: registryService.getRegistry(ProcessToolDescriptor.class);
		if (registry == null) {
			return null;
		}
		List<ProcessToolDescriptor> found = registry
				.find(key -> key instanceof RegistryKey && tool.equals(((RegistryKey) key).getName()));
		return found.isEmpty() ? null : found.get(0);
	}
}
