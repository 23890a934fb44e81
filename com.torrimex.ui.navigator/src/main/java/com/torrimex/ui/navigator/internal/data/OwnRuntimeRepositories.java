/*
 * Lists the deliveries of one named repository on a runtime's engine and turns them into child
 * nodes. synchronize asks the engine for the deliveries of the repository's folder and wraps each
 * one as a potential resource whose id is this node's id plus the delivery name. It then hands the
 * list to the inherited synchronize, which creates an OwnDelivery only for ids it does not hold
 * yet and drops the rest.
 */
package com.torrimex.ui.navigator.internal.data;

import com.zenriza.engine.core.common.objects2.IDeliveryRepositoryInfo;
import com.zenriza.engine.log.engine.AnalyticsEngineWrapper;
import com.zenriza.engine.log.engine.EngineRegistry;
import com.zenriza.ui.common.resource.IResource;
import com.torrimex.ui.navigator.data.IPotentialResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * A delivery repository of a runtime, whose children are its deliveries.
 */
public class OwnRuntimeRepositories extends ResourceWithChildren {

	private static final Logger LOGGER = Logger.getLogger(OwnRuntimeRepositories.class.getName());

	private final IDeliveryRepositoryInfo repoInfo;

	/**
	 * Not final because synchronize replaces it with a fresh registry engine when the connection
	 * has dropped.
	 */
	private AnalyticsEngineWrapper engine;

	public OwnRuntimeRepositories(String name, OwnRuntime parent, String resourceId, IDeliveryRepositoryInfo repoInfo,
			AnalyticsEngineWrapper engine) {
		super(name, parent, resourceId);
		this.repoInfo = repoInfo;
		this.engine = engine;
	}

	public OwnRuntime getRuntime() {
		return (OwnRuntime) getParent();
	}

	/**
	 * @return the folder of the repository, null for the default repository of an engine without
	 *         named ones
	 */
	public String getDirName() {
		return repoInfo.getDirName();
	}

	public Boolean isDefault() {
		return repoInfo.isDefault();
	}

	@Override
	public Image getImage() {
		return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
	}

	/**
	 * Reads the deliveries of the repository from the engine; a failure leaves no delivery.
	 */
	@Override
	public void synchronize(boolean recursion) {
		final Collection<IPotentialResource> resources = new ArrayList<IPotentialResource>();
		try {
			// Reconnects with the parent runtime's host, port, user and password.
			if (!engine.isConnected()) {
				engine = EngineRegistry.getDefault().getEngine(getRuntime().getHost(), getRuntime().getPort(),
						getRuntime().getUser(), getRuntime().getPassword());
			}
			// The folder can be null for the default repository of an engine without named
			// repositories.
			for (Map<String, Object> delivery : engine.getLstDeliveries(getDirName())) {
				final String deliveryName = (String) delivery.get("name"); //$NON-NLS-1$
				// For example, repository "rt1/default" and delivery "orders" give
				// "rt1/default/orders".
				final String resourceId = getResourceId() + "/" + deliveryName; //$NON-NLS-1$
				resources.add(new IPotentialResource() {
					@Override
					public String getName() {
						return deliveryName;
					}

					@Override
					public String getId() {
						return resourceId;
					}

					@Override
					public IResource createResource() {
						return new OwnDelivery(deliveryName, OwnRuntimeRepositories.this, resourceId, getRuntime().getLogLevel());
					}
				});
			}
		} catch (Exception e) {
			// On failure the list may be partly filled or empty; the inherited synchronize then
			// drops every child that is not in it.
			LOGGER.log(Level.WARNING, e.toString(), e);
		}
		synchronize(resources, recursion);
	}
}
