/*
 * Turns generation requests for a process model into named Ant tasks run by the injected task
 * synchronizer. Each public method picks a task name, builds an EnvironmentInitializer and passes
 * the process URI and an optional completion handler on. Only buildDelivery adds a property: the
 * output folder, read from the environment or a default and made absolute against the install
 * location. If that location cannot be resolved, the error is shown to the user and thrown, so no
 * task starts.
 */
package com.zenriza.ui.build.internal;

import com.zenriza.osgihook.utils.JavaProps;
import com.drarara.xdi.designer.core.services.IGenerationService;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;
import com.drarara.xdi.designer.generation.AntProperties;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.emf.common.util.URI;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.service.environment.EnvironmentInfo;
import org.eclipse.ui.statushandlers.StatusManager;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ServiceScope;

/**
 * Singleton scope means every consumer shares one instance and its injected references.
 */
@Component(scope = ServiceScope.SINGLETON, service = IGenerationService.class )
public class GenerationService implements IGenerationService {

	/**
	 * Runs the named tasks; every public method here delegates to it.
	 */
	@Reference
	private ITaskSynchronizer taskSynchronizer;
		
	/**
	 * Source of launch properties such as the delivery folder setting.
	 */
	@Reference
	private EnvironmentInfo environmentInfo;
	
	private Logger logger = LogManager.getLogger(GenerationService.class);
    
	@Override
	public void buildDelivery(URI processURI, ITaskDoneHandler<String> deliveryGenerationHandler) {
		// Read from the environment; falls back to the JavaProps default when unset.
		String deliveryOutputFolder = environmentInfo.getProperty(JavaProps.BUILD_DELIVERY_FOLDER.label());
		if (deliveryOutputFolder == null) {
			deliveryOutputFolder = JavaProps.BUILD_DELIVERY_FOLDER.getDefault();
		}

		Path deliverOutputFolderPath = Path.of(deliveryOutputFolder);
		// A relative folder is resolved against the install location, e.g. "deliveries" under
		// /opt/designer gives /opt/designer/deliveries.
		if (!deliverOutputFolderPath.isAbsolute()) {
			// If this lookup gives null, the getURL call below throws and lands in the catch.
			final Location installLocation = E4InjectorHelper.getService(Location.class, Location.ECLIPSE_HOME_FILTER);
			try {
				deliverOutputFolderPath = Path.of(URIUtil.toURI(installLocation.getURL())).resolve(deliverOutputFolderPath);
			} catch (final Exception e) {
				logger.error("Failed to resolve Path", e);
				final IStatus errorStatus = new Status(IStatus.ERROR, this.getClass(),
						String.format("Was not able to resolve the installation location properly. Please use an absolute path to configure the property %s within configuration/config.ini file and restart the designer.", JavaProps.BUILD_DELIVERY_FOLDER.label()), e);
				// BLOCK shows the error modally; the exception then stops the task from being
				// scheduled.
				StatusManager.getManager().handle(errorStatus, StatusManager.LOG | StatusManager.SHOW | StatusManager.BLOCK);
				// Unchecked, so the caller of buildDelivery sees the failure after the dialog
				// closes.
				throw new IllegalArgumentException(errorStatus.getMessage(), e);
			}
		}
		Map<String, String> opts = new HashMap<>();
		// Handed to Ant as the delivery output folder property.
		opts.put(AntProperties.DELIVERY_BUILD_OUTPUT_FOLDER.getPropertyName(), deliverOutputFolderPath.toString());

		// The handler receives the outcome once the Ant job finishes.
		taskSynchronizer.executeTask("delivery.procToDeliv",processURI, EnvironmentInitializer.of(opts,null), deliveryGenerationHandler);
	}

	@Override
	public void buildPackage(URI processURI, boolean includeDoc){
		// No extra properties; no handler is passed, so completion is not reported back.
		EnvironmentInitializer initializer = EnvironmentInitializer.of(null,null); 
		// The flag only chooses between two task names; both run the same way.
		if (includeDoc) {
			taskSynchronizer.executeTask("package.full.create.doc", processURI, initializer,null);
		} else {
			taskSynchronizer.executeTask("package.full.create", processURI, initializer,null);
		}
	}

	@Override
	public void convertDeliveryToText(URI processURI) {
		// Like buildPackage, no properties and no handler are passed, so completion is not
		// reported.
		taskSynchronizer.executeTask("compare.delivery.to.text", processURI,EnvironmentInitializer.of(null,null),null);
	}

	@Override
	public void buildDocumentation(URI processURI, ITaskDoneHandler<String> handler) {
		// Unlike buildPackage, the caller's handler is passed so it learns when the documentation
		// task ends.
		taskSynchronizer.executeTask("documentation.procToHtml", processURI, EnvironmentInitializer.of(null,null), handler);
	}

}
