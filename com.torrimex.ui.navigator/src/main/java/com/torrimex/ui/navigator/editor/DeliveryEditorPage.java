/*
 * Shows one delivery in a multipage form editor and lets the user launch it. The constructor reads
 * connection details from the first runtime of a DeliveryEditorInput and the delivery metadata
 * from the first delivery wrapper. createPartControl then builds a header toolbar action, a
 * summary section and, when input parameters exist, an editable parameter section. Parameter edits
 * are mirrored into the variables map. The execute action reads those maps and widgets at click
 * time and hands them to DeliveryUtils.executeDelivery, so it relies on createPartControl having
 * run first. Subclasses supply viewer and refresh handling.
 */
package com.torrimex.ui.navigator.editor;

import com.zenriza.engine.log.exchange.DeliveryMapWrapper;
import com.zenriza.engine.log.object.impl.EngineRuntimeHeader;
import com.zenriza.ui.common.editor.input.DeliveryEditorInput;
import com.zenriza.ui.utils.DeliveryUtils;
import com.torrimex.ui.tools.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * 
 * <b>Page d'edition d'une Delivery de l'editeur multipage
 *
 */
public abstract class DeliveryEditorPage extends FormPage {

	// UI

	/** the form toolkit */
	private FormToolkit toolkit;

	/** the page form (only one here) */
	private ScrolledForm form;

	/**
	 * Used as the form title, as a summary label and as the default session name.
	 */
	private String deliveryName;
	
	private String deliveryId;
	
	// delivery parameters
	private Map<String,Object> inParameters;
	
	private Map<String,Object> outParameters=new HashMap();
	
	private Map<String,Object> variables=new HashMap();
	
	/**
	 * Host and port keep their defaults (null and 0) unless a DeliveryEditorInput with a non-null
	 * first runtime is read.
	 */
	private String host;
	private int port;
	
	/**
	 * Created in createScheduleComposite; its current text becomes the session name on execute.
	 */
	private Text sessionName;
	private String processId ;
	private String configurationCode;
	private String userName;
	private Date deliveryDate;
	private String version;
	private String description;
	/**
	 * Column count of the form body: 2 when there are parameters, so the parameter section sits
	 * beside the summary, otherwise 1.
	 */
	private int nbColumuns;
	
	// delivery connection
	
	private String user;
	private String password;
	private String repoDir;
	
	private String partName;
	
	/**
	 * Derived from the page id, which is random per instance, so each page gets its own schedule
	 * id.
	 */
	private String refreshScheduleId;
	
	/**
	 * Captures whichever realm is the default on the constructing thread.
	 */
	private Realm realm;
	
	/**
	 * Read-only combo whose selected text is passed as the last argument of executeDelivery.
	 */
	private CCombo logUnitCbx;
	
	/** The logger. */
	private final Logger logger;

	/**
	 * Creates a new <code>DeliveryEditorPage</code> instance.
	 *
	 */
	public DeliveryEditorPage(
			final FormEditor editor ) {
		// A random UUID as page id keeps ids distinct even when several pages show the same
		// delivery; the tab title is empty.
		super( editor, UUID.randomUUID().toString(), "" ); //$NON-NLS-1$
		
		// The logger is keyed on the runtime subclass, so messages carry the concrete page's class
		// name.
		logger = LogManager.getLogger( this.getClass( ) );
		
		partName = editor.getPartName();
		
		// For example, page id "abc" yields "delivery_session_auto_refresh_abc".
		this.refreshScheduleId = "delivery_session_auto_refresh_" + getId( );
		this.realm = Realm.getDefault( );

       // Only a DeliveryEditorInput is read; any other input leaves every delivery field at its
       // default, and inParameters null gives a one-column layout.
       if(editor.getEditorInput() instanceof DeliveryEditorInput){
    	   DeliveryEditorInput editorInput = (DeliveryEditorInput)editor.getEditorInput();
	        EngineRuntimeHeader runtime = editorInput.getRuntimes().get(0);
	        
	        if(runtime!=null){
	        	
	        	// Any exception from the runtime or wrapper is logged as a warning; fields
	        	// assigned before the failure keep their values and the rest stay at defaults.
	        	try{
	        		this.host=runtime.getHost();
	        		this.port=runtime.getPort();
	        		this.user=runtime.getUser();
	     	        this.password=runtime.getPassword();
	     	       
	     	       this.deliveryName=editorInput.getName();
	     	       
	     	       this.repoDir=editorInput.getRepoDir();
	     	   
	     	       // Only the first value of the wrapper map is used; an empty map makes next()
	     	       // throw NoSuchElementException, which the catch below logs.
	     	       DeliveryMapWrapper delivWrapper=editorInput.getDeliveryWrapper().values().iterator().next();
	     	       
	     	       if(delivWrapper!=null){
	     	    	  // Each parameter value is later read as a Map holding a String under
	     	    	  // "value".
	     	    	  this.inParameters=delivWrapper.getParameters();
	     	    	  this.configurationCode=delivWrapper.getConfigurationCode();
	     	    	  this.deliveryId=delivWrapper.getDeliveryId();
	     	    	  this.processId=delivWrapper.getProcessId();
	     	    	  this.userName=delivWrapper.getBuildUser();
	     	    	  this.deliveryDate=delivWrapper.getDeliveryDate();
	     	    	  this.version=delivWrapper.getVersion();
	     	    	  this.description=delivWrapper.getDescription();
	     	    	  this.version=delivWrapper.getVersion();
	     	    	  this.description=delivWrapper.getDescription();
	     	       }
	        		
	        	}catch(Exception cause){
	        		logger.warn( "unexpected", cause); //$NON-NLS-1$
	        	}
	        	
	        }
        	
       }
		
	}

	/**
	 * Handles a change of the given viewer.
	 *
	 * @param viewer
	 *            the given viewer
	 */
	public abstract void handledViewerChanged( final Viewer viewer );



	@Override
	public void dispose(
			) {
		super.dispose( );
	}

	@Override
	public void setActive(
			final boolean active ) {
		super.setActive( active );
	}

	@Override
	public void createPartControl(
			final Composite parent ) {
		super.createPartControl( parent );

		// The managed form exists only after super.createPartControl, so form and toolkit must be
		// fetched after it.
		this.form = getManagedForm( ).getForm( );
		this.toolkit = getManagedForm( ).getToolkit( );
		
		if(this.inParameters!=null){
		    // For example, two parameters give 2 columns; an empty or null map gives 1.
		    this.nbColumuns=this.inParameters.isEmpty()?1:2;
		}else{
			this.nbColumuns=1;
		}
	
		GridLayoutFactory.fillDefaults( ).numColumns( this.nbColumuns ).applyTo( this.form.getBody( ) );

		createHeaderSection( );
		createBodySection( this.form.getBody( ) );

	}
	
	public String getDeliveryName(
		){
		return deliveryName;
	}


	private void createHeaderSection(
		  ) {

				// form title
		    	this.form.getForm().setText( this.deliveryName );
				this.toolkit.decorateFormHeading( this.form.getForm( ) );

					// Label from the message bundle, no image; running it launches the delivery
					// with the page's current values.
					Action execute = new Action ( Messages.DeliveryEditorPage_2 , null )
					{
						@Override
						public void run(
								) {
							executeDelivery( );

						}
					};
					 form.getToolBarManager().add(execute);
					
				// Forces the toolbar to rebuild so the newly added action is shown.
				form.getToolBarManager().update(true);
					
				// A null background restores the default color of the form head.
				this.form.getForm( ).getHead( ).setBackground( null ); 

					

	}

	/**
	 * Creates the body section.
	 *
	 * @param parent the parent
	 */
	private void createBodySection(
			final Composite parent ) {

		final Section section = Utils.createSection( toolkit, parent, Messages.DeliveryEditorPage_3 );
		section.setLayout( new GridLayout( ) );
		section.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) );

		Composite comp = this.toolkit.createComposite( section );
		comp.setLayout( new GridLayout( ) );
		comp.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) );
		
		createScheduleComposite(comp);

		// The parameter section is created only for a non-empty map, matching the two-column
		// layout chosen in createPartControl.
		if(this.inParameters!=null && !this.inParameters.isEmpty()){
			final Section Parametersection = Utils.createSection( toolkit, parent, Messages.DeliveryEditorPage_4 );
			Parametersection.setLayout( new GridLayout( ) );
			Parametersection.setLayoutData( new GridData(  -1,-1, false, false ) );

			Composite Parametercomp = this.toolkit.createComposite( Parametersection );
			Parametercomp.setLayout( new GridLayout( ) );
			Parametercomp.setLayoutData( new GridData( ) );

			createParameterComposite(Parametercomp);

			Parametersection.setClient( Parametercomp );
		}
		
		section.setClient( comp );
	}

	/**
	 * Creates the parameter composite.
	 *
	 * @param parent the parent
	 */
	private void createParameterComposite( final Composite parent ) {

		final Composite comp = this.toolkit.createComposite( parent );
		comp.setLayout( new GridLayout( 2, false ) );
		comp.setLayoutData( new GridData( GridData.FILL_BOTH ) );
	
	
		// The TreeMap orders fields by key, e.g. keys "b","a" appear as "a","b".
		Map<String,Object> sortedParameters=new TreeMap(inParameters);
		
		for (final String key: sortedParameters.keySet()){
			  toolkit.createLabel(comp, key + " :");
			  // A parameter whose value is not a Map, or whose "value" entry is not a String,
			  // raises ClassCastException here.
			  String value=(String)((Map)sortedParameters.get(key)).get("value");
			  // Seeding with the initial value means untouched parameters are still sent on
			  // execute.
			  variables.put("/*/" + key ,value);
			  final Text paramValue = toolkit.createText(comp, value);
			  paramValue.addModifyListener(new ModifyListener() {
	
					@Override
					public void modifyText(ModifyEvent e) {
						// On every modification the entry is replaced with the field's current
						// text, so the map always matches what is on screen.
						variables.remove("/*/" + key);
						variables.put("/*/" + key, paramValue.getText());

					}

			  });
			  paramValue.setLayoutData(new GridData(100,SWT.DEFAULT));
		}

	}
	
	/**
	 * Lays out a two-column grid: name, id and configuration code on the left, optional metadata
	 * on the right, then a full-width row for session name and log combo.
	 */
	private void createScheduleComposite( final Composite parent ) {
		
		final Composite comp = this.toolkit.createComposite( parent );
		comp.setLayout( new GridLayout( 2, false ) );
		comp.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) );
		
		// first section
		
		final Composite left = this.toolkit.createComposite( comp );
		left.setLayout( new GridLayout( 2, false ) );
		left.setLayoutData( new GridData( ) );
		
		toolkit.createLabel(left, Messages.DeliveryEditorPage_0);
		toolkit.createLabel(left, deliveryName);
		
		toolkit.createLabel(left, Messages.DeliveryEditorPage_14);
		
		// A read-only Text instead of a label lets the id be selected.
		final Text w_id = new Text(left,  SWT.READ_ONLY);
		w_id.setText(deliveryId);

		toolkit.createLabel(left, Messages.DeliveryEditorPage_15);
		toolkit.createLabel(left, configurationCode);
		
		// right section.
		final Composite right = this.toolkit.createComposite( comp );
		right.setLayout( new GridLayout( 2, false ) );
		right.setLayoutData( new GridData( ) );
		
		// Right-hand rows appear only for non-null values, so missing metadata leaves no blank
		// row.
		if(userName!=null){
			toolkit.createLabel(right, Messages.DeliveryEditorPage_16);
			toolkit.createLabel(right, userName);
		}
		
		if(deliveryDate!=null){
			toolkit.createLabel(right, Messages.DeliveryEditorPage_17);
			toolkit.createLabel(right, deliveryDate.toString());
		}
		
		if(version!=null){
			toolkit.createLabel(right, Messages.DeliveryEditorPage_18);
			toolkit.createLabel(right, version);
			}
		
		if(description!=null){
			toolkit.createLabel(right, Messages.DeliveryEditorPage_19);
			Label descriptionLabel=toolkit.createLabel(right, description);
			// The tooltip repeats the description, so the full text stays readable if the label is
			// cut off.
			descriptionLabel.setToolTipText(description);
			}
		
		final Composite sessComp = this.toolkit.createComposite( comp );
		sessComp.setLayout( new GridLayout( 2, false ) );
		GridData gd=new GridData( GridData.FILL_BOTH );
		// Spans both columns of the outer grid so the session row sits under the left and right
		// blocks.
		gd.horizontalSpan=2;
		gd.grabExcessHorizontalSpace=true;

		sessComp.setLayoutData(gd);

		this.toolkit.createLabel(sessComp, Messages.DeliveryEditorPage_20);
		
		this.sessionName  = toolkit.createText(sessComp, "",0);
		sessionName.setText(deliveryName);

		this.sessionName.setLayoutData(new GridData( SWT.FILL, SWT.FILL, true, false  ));
		
		// The first item is an empty string, so no value can be chosen.
		String[] items = new String[] { "", "-3", "-2", "-1", "0" , "100" ,"200", "300", "400"};

		// logComp is the same composite as sessComp, so the log label and combo continue the same
		// two-column grid below the session name.
		Composite logComp = sessComp;
		logComp.setLayout( new GridLayout( 2, false ) );
		logComp.setLayoutData( gd );

		toolkit.createLabel( logComp, Messages.DeliveryEditorPage_1 ); 
		this.logUnitCbx = new CCombo(logComp, SWT.BORDER | SWT.READ_ONLY);
		logUnitCbx.setEditable(false);
		logUnitCbx.setEnabled(true);
		logUnitCbx.setItems(items);
		// Preselects "400".
		logUnitCbx.setText("400");

		this.logUnitCbx.setLayoutData(new GridData( SWT.FILL, SWT.FILL, true, false  ));
		
		

	}

	private void executeDelivery(
			 ){

		// Session name and combo text are read when the action runs, so current edits are used;
		// the configuration code is split on single spaces, e.g. "A B" becomes ["A","B"].
		DeliveryUtils.executeDelivery(host,port,user,password,deliveryName,sessionName.getText(),variables,configurationCode.split(" "),repoDir,logUnitCbx.getText());
		
	}


	/**
	 * Handles the selection of the given viewer.
	 *
	 * @param viewer
	 *            the given viewer
	 */
	public abstract void handleCurrentViewerSelection( final Viewer viewer );

	 /** refresh the page */
	 public abstract void handleRefresh();


}
