/*
 * Writes the variables of a process session as nested XML through a SAX TransformerHandler, or
 * prints them to the console when no handler is given. The public constructor resolves the running
 * action id of a process from its MonitorCapability adapter, the selected editor's context
 * references or the CORE_ROOT session variable, then fetches that action's child ids from the
 * engine. dumpCurrentLevel opens a session element at the top level, writes an action element with
 * its variables, and recurses through private-constructor instances for each child id. The
 * resulting element tree follows the engine's parent-child action ids.
 */
package com.zenriza.ui.engine.handlers;

import com.zenriza.engine.core.common.objects2.IActionDataExchange;
import com.zenriza.engine.core.common.objects2.IVariable;
import com.zenriza.gmf.proc.ActionProcess;
import com.zenriza.ui.custom.out.EngineVariable;
import com.zenriza.ui.custom.out.gmf.MultipleEditorInputProvider;
import com.zenriza.ui.engine.ClientVariable;
import com.zenriza.ui.engine.EngineGlobal;
import com.drarara.xdi.designer.core.MonitorCapability;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.sax.TransformerHandler;

import org.eclipse.core.runtime.Platform;
import org.xml.sax.helpers.AttributesImpl;

public class Dumper
{
	private final static String NODE_VARIABLE = "variable";
	private final static String ATTRIBUTE_NAME = "name";
	private final static String ATTRIBUTE_ID = "id";
	private final static String ATTRIBUTE_MODE = "mode";
	private final static String MODE_EXECUTED = "executed";
	private final static String NODE_ACTION = "action";
	private final static String NODE_ACTION_FAILED = "actionError";
	private final static String NODE_SESSION = "session";
	/**
	 * Adapter of the designer process; its id is the source id that initIds maps to a running
	 * instance.
	 */
	private MonitorCapability currentRootProcess;
	/**
	 * Child action ids of actionCodeUniqueId; stays null when the engine lookup fails, and then no
	 * children are dumped.
	 */
	private List<String> currentActionChildIds;
	/**
	 * Id of the top-level running action; copied unchanged into every child Dumper so each level
	 * can tell whether it is the root.
	 */
	private String actionProcessUniqueId;
	/**
	 * Id of the action this instance dumps; at the root it is the same string object as
	 * actionProcessUniqueId.
	 */
	private String actionCodeUniqueId;
	private String sessionId;
	private final Logger logger = Logger.getLogger( this.getClass().getName() );

	public Dumper( String sessionId, ActionProcess process )
	{
		this.sessionId = sessionId;
		this.currentRootProcess =
			Platform.getAdapterManager().getAdapter( process, MonitorCapability.class );
		// initIds must run first, because the next line copies the id it resolves.
		this.initIds();
		this.actionCodeUniqueId = this.actionProcessUniqueId;
		try
		{
			this.currentActionChildIds = EngineGlobal.engine.getLstChildIds( sessionId, this.actionCodeUniqueId );
		}
		catch ( Exception e )
		{
			// The child list stays null here, so no child actions are dumped.
			this.actionProcessUniqueId = null;
		}
	}

	/**
	 * Used only for recursion: the root's process id is passed in rather than resolved again, and
	 * actionCodeUniqueId is the child's id.
	 */
	private Dumper( String sessionId, MonitorCapability currentRootProcess, String actionProcessUniqueId,
		String actionCodeUniqueId )
	{
		this.sessionId = sessionId;
		this.currentRootProcess = currentRootProcess;
		this.actionCodeUniqueId = actionCodeUniqueId;
		this.actionProcessUniqueId = actionProcessUniqueId;
		try
		{
			this.currentActionChildIds = EngineGlobal.engine.getLstChildIds( sessionId, this.actionCodeUniqueId );
		}
		catch ( Exception e )
		{
			actionProcessUniqueId = null;
		}
	}

	/**
	 * Dumps the variables of the current action and of its children, to the console when no handler is given.
	 */
	public void dumpCurrentLevel( TransformerHandler handler )
		throws Exception
	{
		if ( handler == null )
		{
			Dumper.dumpInfoConsole( this.sessionId, this.actionCodeUniqueId,
				EngineGlobal.getEngine().getActionLstVariables( this.sessionId, this.actionCodeUniqueId ) );
		}
		else
		{
			// Compares references: the public constructor and the CORE_ROOT fallback assign both
			// fields the same string, whereas a child holds a different id, so the session element
			// is opened at the root level.
			if ( this.actionCodeUniqueId == this.actionProcessUniqueId )
			{
				AttributesImpl atts = new AttributesImpl();
				atts.addAttribute( "", "", ATTRIBUTE_ID, "", this.sessionId );
				handler.startElement( "", "", NODE_SESSION, atts );
				Map<String, Map<String, Object>> sessionVariables =
					EngineGlobal.getEngine().getLstRootSessionVariables( this.sessionId );
				// Session variables are written with a null action id, which skips the
				// executed-text lookup in dumpInfoXml.
				Dumper.dumpInfoXml( this.sessionId, null, sessionVariables, handler );
			}
			Map<String, Map<String, Object>> variables =
				EngineGlobal.getEngine().getActionLstVariables( this.sessionId, this.actionCodeUniqueId );
			AttributesImpl atts = new AttributesImpl();
			atts.addAttribute( "", "", ATTRIBUTE_ID, "", "" + this.actionCodeUniqueId );
			String actionString = null;
			if ( variables != null )
			{
				
				// The first key is used to derive the action name, so at least one entry is
				// expected. Example: key "proc/act/X" is cut before its last slash to "proc/act",
				// then the part after the remaining slash gives "act".
				actionString = variables.keySet().iterator().next();
				
				String actionName = actionString.substring( 0, actionString.lastIndexOf( "/" ) );				
				if (actionName.contains("/"))
				{
					// Keep only the name of the action at the end of the id
					actionName = actionName.substring(actionName.lastIndexOf( "/" )+1);
				}
				atts.addAttribute( "", "", ATTRIBUTE_NAME, "", "" + actionName );
			}

			Map<String, Map<String, Object>> errors = EngineGlobal.getEngine().getLstSessionErrors( this.sessionId );
			// The element is tagged actionError when the session's error map has an entry for this
			// action id.
			String tag = errors.get( this.actionCodeUniqueId ) != null ? NODE_ACTION_FAILED : NODE_ACTION;
			handler.startElement( "", "", tag, atts );
			Dumper.dumpInfoXml( 
				this.sessionId, this.actionCodeUniqueId, variables, handler );
			if ( this.currentActionChildIds != null )
			{
				for ( String childId : this.currentActionChildIds )
				{
					// Each child writes its own element inside this one before it is closed below,
					// giving nesting by depth.
					new Dumper(this.sessionId, this.currentRootProcess, this.actionProcessUniqueId, childId ).dumpCurrentLevel( handler );
				}
			}
			// Closed in reverse order of opening: the action first, then the session element when
			// this is the root.
			handler.endElement( "", "", tag );
			if ( this.actionCodeUniqueId == this.actionProcessUniqueId )
			{
				handler.endElement( "", "", NODE_SESSION );
			}
		}
	}

	private static void dumpInfoConsole( String sessionId, String actionId, Map<String, Map<String, Object>> actionVariables )
	{
		System.out.println( actionId );
		if ( actionVariables == null )
		{
			return;
		}
		for ( String key : actionVariables.keySet() )
		{
			System.out.println( "\t" + key + "=" + String.valueOf( actionVariables.get( key ) ) );
		}

	}

	/**
	 * Writes one variable element per entry; the executed text of an action is added when it differs from its source text.
	 */
	private static void dumpInfoXml( String sessionId, String actionId, Map<String, Map<String, Object>> actionVariables,
		TransformerHandler handler )
		throws Exception
	{
		if ( actionVariables == null )
		{
			return;
		}
		AttributesImpl atts = new AttributesImpl();
		for ( String key : actionVariables.keySet() )
		{
			// One attribute set is reused for every entry, so it is cleared before each variable;
			// the mode attribute added later goes after the name.
			atts.clear();
			// The name attribute is the part of the variable's "name" after its last slash, e.g.
			// "act/CORE_ACTION_TXT" becomes "CORE_ACTION_TXT".
			atts.addAttribute( "", "", ATTRIBUTE_NAME, "",
				( ( String ) actionVariables.get( key ).get( "name" ) ).substring( ( ( String ) actionVariables.get(
					key ).get( "name" ) ).lastIndexOf( "/" ) + 1 ) );
			handler.startElement( "", "", NODE_VARIABLE, atts );
			String value = ( String ) actionVariables.get( key ).get( "value" );
			// Action text is wrapped in CDATA.
			boolean cdata = atts.getValue( "name" ).equals( "CORE_ACTION_TXT" );
			if ( cdata )
			{
				handler.startCDATA();
			}
			handler.characters( value.toCharArray(), 0, value.length() );
			if ( cdata )
			{
				handler.endCDATA();
			}
			handler.endElement( "", "", NODE_VARIABLE );
			// Needs both ids, so it applies only to action variables, not to session variables.
			if ( atts.getValue( "name" ).equals( "CORE_ACTION_TXT" ) && sessionId != null && actionId != null )
			{
				IActionDataExchange currentInfo = EngineGlobal.getEngine().getActionInfo( sessionId, actionId );
				Map<String,Object> executedVariableMap =
					actionVariables.get( ( currentInfo.getName() + "/CORE_ACTION_EXECUTED_TXT" ) );
                if(executedVariableMap != null){
                    ClientVariable executedVariable =
                        new ClientVariable(executedVariableMap);
                    if ( executedVariable != null )
                    {
                        String executedValue = executedVariable.getValue();
                        // A second variable element with mode="executed" is written only when the
                        // executed text differs from the source text.
                        if ( !executedValue.equals( value ) )
                        {
                            atts.addAttribute( "", "", ATTRIBUTE_MODE, "", MODE_EXECUTED );
                            handler.startElement( "", "", NODE_VARIABLE, atts );
                            handler.startCDATA();
                            handler.characters( executedValue.toCharArray(), 0, executedValue.length() );
                            handler.endCDATA();
                            handler.endElement( "", "", NODE_VARIABLE );
                        }
                    }
                }
      		}
		}
	}

	/**
	 * Resolves the instance id of the process, falling back to the CORE_ROOT session variable.
	 */
	private void initIds()
	{
		String currentProcessRealId = null;
		Queue<String> contextRefIds;
		try
		{
			// With no process adapter or id, actionProcessUniqueId stays unset and the CORE_ROOT
			// lookup below decides the id.
			if ( this.currentRootProcess == null || this.currentRootProcess.getId() == null )
			{
				// attempt with CORE_ROOT
			}
			else
			{
				String actionProcessSrcId = this.currentRootProcess.getId();
				// A selected editor that is not a MultipleEditorInputProvider gives no context
				// refs, which leaves the CORE_ROOT fallback below.
				Object selectedEditor = EngineVariable.INSTANCE.getSelectedEditor();
				contextRefIds = selectedEditor instanceof MultipleEditorInputProvider
						? (( MultipleEditorInputProvider ) selectedEditor).getContextRefId()
						: new LinkedList<String>();
				// Each context reference may overwrite the resolved id, so the last one that
				// resolves wins; a failed instance lookup sets the id to null and stops the loop.
				while (!contextRefIds.isEmpty())
				{
					String contextRefId = contextRefIds.poll();
					
					String srcAltInstanceId = EngineVariable.INSTANCE.getAltIdToInstance( actionProcessSrcId );
					String contextAltInstanceId = contextRefId != null ? EngineVariable.INSTANCE.getAltIdToInstance( contextRefId ) : null;
					if ( contextAltInstanceId != null )
					{
						currentProcessRealId = contextAltInstanceId;
					}
					else if ( contextRefId == null && srcAltInstanceId != null )
					{
						currentProcessRealId = srcAltInstanceId;
					}
					else 
					{
						Map<String, Map<String, Object>> instanceIds;
						// The source process's first instantiated id is looked up only while
						// nothing has resolved yet; later references build on it.
						if (currentProcessRealId == null) 
						{
							instanceIds = EngineGlobal.engine.getLstInstanciatedIds(
									EngineVariable.INSTANCE.getSessionId(), actionProcessSrcId);
							if (instanceIds != null && instanceIds.size() > 0)
							{
								currentProcessRealId = instanceIds.keySet().iterator().next();
							}
							else
							{
								currentProcessRealId = null;
								break;
							}
						}
						if (contextRefId != null)
						{
							instanceIds = EngineGlobal.engine.getLstInstanciatedIds(
									EngineVariable.INSTANCE.getSessionId(), contextRefId);
							if (instanceIds != null && instanceIds.size() > 0)
							{
								currentProcessRealId = instanceIds.keySet().iterator().next();
							}
							else
							{
								currentProcessRealId = null;
								break;
							}
						}
					}
				}
				// Set even when nothing resolved; the private constructor takes its given ids
				// instead.
				this.actionProcessUniqueId = currentProcessRealId;
			}
			// The CORE_ROOT lookup runs only when no instance id was found above.
			if ( this.actionProcessUniqueId != null )
			{
				return;
			}
			Map<String, Map<String, Object>> tmGlobalVariables =
				EngineGlobal.engine.getLstRootSessionVariables( this.sessionId );
			if ( tmGlobalVariables == null )
			{
				return;
			}
			Map<String, Object> rootVariableMap = tmGlobalVariables.get( "CORE_ROOT" );
			if ( rootVariableMap == null )
			{
				return;
			}
			IVariable rootVariable = new ClientVariable( rootVariableMap );
			if ( rootVariable == null )
			{
				return;
			}
			// The CORE_ROOT variable's value is mapped to an action id by the engine, and that id
			// becomes both the process id and the dumped action id.
			String rootActionId = EngineGlobal.engine.getActionId( this.sessionId, rootVariable.getValue() );
			this.actionProcessUniqueId = rootActionId;
			this.actionCodeUniqueId = rootActionId;
		}
		catch ( Exception e )
		{
			// Any failure is logged and leaves the ids as they were at that point, possibly null.
			logger.log( Level.WARNING, "An exception occured : ", e );
		}

	}
}
