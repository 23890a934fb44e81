/*
 * Stand-in for the generation templates, which are not part of this code: an Ant task that only
 * the stand-in build file generation.xml uses.
 */
package com.drarara.xdi.designer.generation.tasks;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.CallTarget;
import org.apache.tools.ant.taskdefs.Property;

/**
 * Ant task xdi.foreach: calls a target once for each non-empty entry of a delimited list, with
 * the entry in a parameter.
 */
public class ForEachTask extends Task {

	private String list;
	private String delimiter = ";";
	private String param;
	private String target;

	public void setList(String list) {
		this.list = list;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	@Override
	public void execute() {
		if (list == null || param == null || target == null) {
			throw new BuildException("list, param and target are required", getLocation());
		}
		for (String entry : list.split(java.util.regex.Pattern.quote(delimiter))) {
			if (entry.isBlank()) {
				continue;
			}
			CallTarget call = new CallTarget();
			call.bindToOwner(this);
			call.init();
			call.setTarget(target);
			Property p = call.createParam();
			p.setName(param);
			p.setValue(entry.trim());
			call.execute();
		}
	}
}
