/*
 * Answers help context lookups with one-topic contexts, cached in a map keyed by context ID. IDs
 * under IHelpEntries.TEMPLATE_BASE are resolved through the ICacheService. They get a context only
 * when the template comes from a plugin or its source is overridden. Every other ID becomes a
 * topic whose href is the ID itself.
 */
package com.zenriza.ui.help.internal;

import com.zenriza.ui.help.IHelpEntries;
import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.help.AbstractContextProvider;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.help.internal.Topic;

/**
 * Context provider that maps help context IDs to help topics.
 * 
 * Template contexts are only provided for templates that come from a plugin
 * or that are overridden.
 *
 */
public class HelpContextProvider extends AbstractContextProvider {

	/**
	 * Private Class that stores the Topic ID.
	 *
	 */
	private class Ctx implements IContext {
		IHelpResource[] topic;

		Ctx(String href) {
			Topic t = new Topic();
			t.setHref(href);
			// Any template href is swapped for the shared templates overview page, so every
			// template context opens the same topic.
			if (href.startsWith("/templates/")) {
				t.setHref(IHelpEntries.TEMPLATE_BASE);
			}
			topic = new IHelpResource[] { t };
		}

		@Override
		public IHelpResource[] getRelatedTopics() {
			return topic;
		}

		@Override
		public String getText() {
			return null;
		}
	}

	private static final String[] PLUGINS = { "com.zenriza.ui.help" };

	/**
	 * Contexts cached per help context ID.
	 */
	private Map<String, IContext> templateContextPerId = new HashMap<String, IContext>();

	@Override
	public IContext getContext(String id, String locale) {
		if (id.startsWith(IHelpEntries.TEMPLATE_BASE)) {
			try {
				IContext ctx = templateContextPerId.get(id);
				// A template that is not provided gets no map entry, so it is looked up again on
				// each call and null is returned.
				if (ctx == null) {
					String fileID = id.substring(IHelpEntries.TEMPLATE_BASE.length());
					ICacheService cache = E4InjectorHelper.getService(ICacheService.class);
					URI tplURI = cache.findResourceURIByFileId(fileID);
					if (tplURI != null) {
						boolean isProvided = false;
						if (tplURI.isPlatformPlugin()) {
							isProvided = true;
						} else {
							ICacheService.SourceState st = cache.getSourceState(tplURI);
							if (st != null && st.isOverridde()) {
								isProvided = true;
							}
						}
						if (isProvided && ctx == null) {
							templateContextPerId.put(id, ctx = new Ctx("/templates/" + fileID));
						}
					}

				}
				return ctx;
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		} else {
			IContext ctx = templateContextPerId.get(id);
			// Non-template IDs always get a context, created once and then reused.
			if (ctx == null) {
				templateContextPerId.put(id, ctx = new Ctx(id));
			}
			return ctx;
		}

	}

	@Override
	public String[] getPlugins() {
		return PLUGINS;
	}

}
