/*
 * Presents one engine session's graph or timeline page, served over HTTP by the engine, either in
 * an embedded SWT browser or through a button that opens it externally. The constructor registers
 * this object as a WatchEngine.IUIListener OSGi service tagged with the session id and adds an
 * event listener; dispose removes both. createPartControl builds the widgets, setEnabled loads the
 * page, and refresh reloads it when the URL has changed. Clicks inside the page reach Java through
 * the clickHandler browser function and refresh the action view.
 */
package com.zenriza.ui.engine.session.monitoring;

import com.zenriza.ui.custom.out.IndyEventManager;
import com.zenriza.ui.engine.EngineGlobal;
import com.zenriza.ui.engine.EngineServerWrapper;
import com.zenriza.ui.engine.WatchEngine;
import com.zenriza.ui.engine.view.ActionView;
import com.drarara.xdi.designer.core.MonitorCapability;

import java.net.URL;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jetty.server.Server;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class SessionUI implements WatchEngine.IUIListener {

    static Server                                       server = null;
    static Thread                                       th     = null;
    Browser browser;
    /**
     * Non-null while the listener service is registered; dispose resets it so a second dispose
     * does nothing.
     */
    ServiceRegistration<WatchEngine.IUIListener> reg = null;
	private String urlPath;
	/**
	 * refresh ignores calls until setEnabled(true) has been called.
	 */
	private boolean enabled = false;
	private IndyEventManager.IndyEventListener sessionChangeListener = new IndyEventManager.IndyEventListener() {
		
		@Override
		public void notify(Object event) {
			event.equals("CurrentSessionChanged");
		}
	};
	private String sessionId;
	private String stepId;

    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public SessionUI(String htmlURL, String sessionId, String stepId) {
    	this.urlPath = htmlURL;
    	this.sessionId = sessionId;
    	this.stepId= stepId;
		if (reg == null) {
			// The service is registered through this named bundle's context, with the session id
			// as a service property.
			Bundle bundle = Platform
					.getBundle("com.zenriza.gmf.process.diagram.non_rcp");
			BundleContext ctx = bundle.getBundleContext();
			Dictionary d = new Properties();
			d.put("com.zenriza.ui.engine.IUIListener.sessionId", sessionId);

			reg = ctx.registerService(WatchEngine.IUIListener.class, this, d);
		}
        IndyEventManager.INSTANCE.addListener("EngineListener",
				sessionChangeListener);
    }
    
    public void dispose() {
    	if (reg != null) {
    		reg.unregister();
    		reg = null;
    	}
    	IndyEventManager.INSTANCE.removeListener("EngineListener",
				sessionChangeListener);
    }

    public Control createPartControl(Composite parent, boolean embeddedBrowser) {
        Composite main = new Composite(parent, SWT.NONE);
        main.setLayout(new GridLayout());
        

        if (embeddedBrowser) {
        	Browser embedded = new Browser(main, SWT.BORDER);
        	this.browser = embedded;
            embedded.setJavascriptEnabled(true);
            embedded.setLayoutData(new GridData(GridData.FILL_BOTH));

            // Exposes a JavaScript function named clickHandler to the page; argument 1 becomes the
            // id passed to ActionView.refreshValues, and arguments 2 and 3 are read later as the
            // capability's id and name.
            final BrowserFunction clickHandler = new BrowserFunction(embedded, "clickHandler") {

                @Override
                public Object function(Object[] arguments) {
                    if (arguments.length>=2) {
                        String id = (String) arguments[1];
                        // asyncExec defers the view refresh so it runs after the script call has
                        // returned to the page.
                        Display.getDefault().asyncExec(new Runnable() {
							
							@Override
							public void run() {
								ActionView.refreshValues(new MonitorCapability() {
									
									@Override
									public boolean isToleratedError() {
										return false;
									}
									
									@Override
									public boolean isRootAndChild() {
										return false;
									}
									
									@Override
									public boolean hasChildrenToRefresh() {
										return false;
									}
									
									public String getPath() {
										return null;
									}
									
									@Override
									public String getName() {
										return (String) arguments[3];
									}
									
									@Override
									public String getId() {
										return (String) arguments[2];
									}

									@Override
									public String getCode() {
										return "";
									}
								}, sessionId,  id, true);
							}
						});
                        
                        
                    }
                    return super.function(arguments);
                }
            };
            // Disposing the composite also disposes the browser function and unregisters this
            // SessionUI, so closing the widget releases the service even without an explicit
            // dispose.
            main.addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent e) {
                    clickHandler.dispose();
                    dispose();
                }
            });
        } else{
        	
        Button bt = new Button(main, SWT.PUSH);
        bt.setText(Messages.SessionUI_1);
        bt.setLayoutData(new GridData());
        bt.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                try {
                    // getURL returns null when no engine is connected; building the URL then
                    // throws, and the exception is caught and printed.
                    PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(getURL()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        
        }
        return  main;
    }
    
    @Override
    public void refresh() {
        if (!enabled || browser==null)
    		return;
    	try {
    		String url = getURL();
    		if (url == null)
    			browser.setUrl("#");
    		else {
    			// Reloads only when the URL differs, ignoring case, so repeated refreshes do not
    			// restart a page already showing this session and step.
    			if (browser.getUrl()==null || !browser.getUrl().equalsIgnoreCase(url)) {
    				//Clear cookies for getting fresh URL
    				Browser.clearSessions();
        			browser.setUrl(getURL());
    			}
    		}
    	} catch (Exception ex) {
    	}
    }
    
    public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (enabled && browser != null) {
			try {
				String url = getURL();
				// This comparison is case-sensitive, unlike refresh; any failure points the
				// browser at "#" instead.
				if (browser.getUrl()==null || !browser.getUrl().equals(url )) {
					//Clear cookies for getting fresh URL
					Browser.clearSessions();
					browser.setUrl(url);
				}
			} catch (Exception ex) {
				browser.setUrl("#");
			}
		} else if (browser != null) {
			// Disabling blanks the page by pointing the browser at "#".
			browser.setUrl("#");
		}
	}
    
    /**
     * Builds the page URL from the engine's HTTP endpoint, for example endpoint +
     * graphSession/graph.html?sessionId=S&stepId=R; returns null when no engine is connected.
     */
    private String getURL() throws Exception {
    	EngineServerWrapper wrapper = EngineGlobal.getEngine();
    	if (wrapper != null) {
    		return wrapper.getHttpEndpoint()+"graphSession/"+urlPath+"?sessionId="+sessionId+"&stepId="+stepId;
    	}
    	return null;
    }
    
    /**
     * Asks the page's renderer for the navigation items up to and including the current one, so
     * items [a, b, c] with current 1 give [a, b]. An array result becomes a list of strings, a
     * string result gives an empty list, and any other result, including null, a script failure or
     * a missing browser gives null.
     */
    public List<String> getStepId() {
		if (browser != null)
			try {
				Object res = browser
						.evaluate(
								"return renderer.navState.items.slice(0, renderer.navState.current+1)",
								true);
				List<String> path = new ArrayList<String>();
				if (res instanceof Object[]) {
					for (Object item : (Object[]) res) {
						path.add((String) item);
					}
				} else if (!(res instanceof String)) {
					return null;
				}
				return path;
			} catch (Exception ex) {

				ex.printStackTrace();

			}
		return null;
	}

}
