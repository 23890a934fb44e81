package com.zenriza.ui.custom.out.demo;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * Nature com.zenriza.ui.custom.out.nature.sample of the projects imported from the demos; it only
 * marks them, so it adds no builder.
 */
public class SampleProjectNature implements IProjectNature {

	private IProject project;

	@Override
	public void configure() {
	}

	@Override
	public void deconfigure() {
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
