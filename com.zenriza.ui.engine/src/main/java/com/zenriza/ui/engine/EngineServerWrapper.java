/*
 * Implements IEngineConnection by forwarding calls to an IEngineClient and caching per-session and
 * per-action answers in memory. Session entries are created only while an EngineIterator from
 * getLstSession walks the session rows, and are removed by that iterator or its clean method. The
 * other getters fill their fields lazily on first use and reuse them while the entry lives. Action
 * lookups go through getActionCachedById, which fetches action info once and stores a shared
 * sentinel when the engine has none. When a session is not cached, calls go straight to the engine
 * and nothing is stored.
 */
package com.zenriza.ui.engine;

import com.zenriza.engine.core.IEngineClient;
import com.zenriza.engine.core.common.FunctionType;
import com.zenriza.engine.core.common.VariableType;
import com.zenriza.engine.core.common.objects2.ActionDataExchange;
import com.zenriza.engine.core.common.objects2.IActionDataExchange;
import com.zenriza.engine.core.common.objects2.IIdDataExchange;
import com.zenriza.engine.core.common.objects2.ISessionDataExchange;
import com.zenriza.engine.core.common.objects2.IVariable;
import com.zenriza.engine.core.common.objects2.SessionDataExchange;
import com.zenriza.ui.custom.out.services.IEngineConnection;
import com.zenriza.ui.engine.session.SessionsMonitorState;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EngineServerWrapper implements IEngineConnection
{
	/**
	 * Label texts come from Messages; each group below is also collected into one of the arrays
	 * that follow.
	 */
	public static final String _JVM 	= Messages.EngineServerWrapper_0;
	public static final String _JVM_UPTIME 	= Messages.EngineServerWrapper_1;
	public static final String _JVM_VENDOR 	= Messages.EngineServerWrapper_2;
	public static final String _JVM_CPU_TIME 	= Messages.EngineServerWrapper_3;
	public static final String _JVM_NAME 	= Messages.EngineServerWrapper_4;
	public static final String _JVM_COMPILER 	= Messages.EngineServerWrapper_5;
	public static final String _JVM_COMPILE_TIME 	= Messages.EngineServerWrapper_6;
	public static final String _JVM_THREADS_LIVE 	= Messages.EngineServerWrapper_7;
	public static final String _JVM_THREADS_STARTED 	= Messages.EngineServerWrapper_8;
	public static final String _JVM_THREADS_PEAK 	= Messages.EngineServerWrapper_9;
	public static final String _JVM_THREADS_DEAMON 	= Messages.EngineServerWrapper_10;
	public static final String _JVM_CLASSES_TOTAL_LOADED 	= Messages.EngineServerWrapper_11;
	public static final String _JVM_CLASSES_CURRENT_LOADED 	= Messages.EngineServerWrapper_12;
	public static final String _JVM_CURRENT_HEAP 	= Messages.EngineServerWrapper_13;
	public static final String _JVM_COMMITED_MEMORY 	= Messages.EngineServerWrapper_14;
	public static final String _JVM_MAXIMUM_HEAP 	= Messages.EngineServerWrapper_15;
	public static final String _JVM_PENDING_FINALIZATION 	= Messages.EngineServerWrapper_16;
	public static final String _JVM_GC_1 	= Messages.EngineServerWrapper_17;
	public static final String _JVM_GC_2 	= Messages.EngineServerWrapper_18;
	
	public static final String _OS 	= Messages.EngineServerWrapper_19;
	public static final String _OS_COMMITED_VIRTUAL_MEMORY 	= Messages.EngineServerWrapper_20;
	
	public static final String _SYSTEM_ACRHITECTURE 	= Messages.EngineServerWrapper_21;
	public static final String _SYSTEM_TOTAL_MEMORY 	= Messages.EngineServerWrapper_22;
	public static final String _SYSTEM_PROCESSORS 	= Messages.EngineServerWrapper_23;
	public static final String _SYSTEM_FREE_MEMORY 	= Messages.EngineServerWrapper_24;
	public static final String _SYSTEM_FREE_SWAP_MEMORY 	= Messages.EngineServerWrapper_25;
	public static final String _SYSTEM_TOTAL_SWAP 	= Messages.EngineServerWrapper_26;
	
	public static final String[] _OS_INFOS = new String[]{_OS, _OS_COMMITED_VIRTUAL_MEMORY};
	public static final String[] _SYSTEM_INFOS = new String[]{_SYSTEM_ACRHITECTURE, _SYSTEM_TOTAL_MEMORY, _SYSTEM_PROCESSORS, _SYSTEM_FREE_MEMORY, _SYSTEM_FREE_SWAP_MEMORY, _SYSTEM_TOTAL_SWAP};
	public static final String[] _JVM_INFOS = new String[]{_JVM, _JVM_UPTIME, _JVM_VENDOR,_JVM_CPU_TIME,_JVM_NAME,_JVM_COMPILER,_JVM_COMPILE_TIME,_JVM_THREADS_LIVE,
		_JVM_THREADS_STARTED, _JVM_THREADS_PEAK,_JVM_THREADS_DEAMON,_JVM_CLASSES_TOTAL_LOADED, _JVM_CLASSES_CURRENT_LOADED, _JVM_CURRENT_HEAP, _JVM_COMMITED_MEMORY,
		_JVM_MAXIMUM_HEAP, _JVM_PENDING_FINALIZATION, _JVM_GC_1,_JVM_GC_2};
	
	
	/**
	 * Every remote call, cached or not, goes through this client; it is set once in the
	 * constructor.
	 */
	IEngineClient engine;
	
	class AltIdCached {
		String id;
		Set<String> altdIds;
	}
	
	/**
	 * Null fields mean not fetched yet; statistic holds aggregate results keyed by function number
	 * and variable names as text.
	 */
	class ActionCached {
		/**
		 * Empty text means the code was fetched and the engine had none, so null still means not
		 * fetched.
		 */
		String generatedCode;
		List<String> lstChildsIds;
		Map<String, Map<String, Object>> LstInstanciatedIds;
		IActionDataExchange action;
		Map<String, Map<String, Object>> variables;
		private ActionCached(IActionDataExchange action) {
			this.action = action;
		}
		public ActionCached() {
			
		}
		Map<String, Collection<Map<String, Object>>> statistic = new HashMap<String, Collection<Map<String, Object>>>();
		public Map<String, IIdDataExchange> altIds;
		public boolean altIdsIsSet;
	}
	
	/**
	 * Per-session cache entry whose getter fields start null and are filled on first request; an
	 * entry that replaces it keeps only its altIds map.
	 */
	class SessionCached{
		ISessionDataExchange session;
		Map<String, Map<String,Object>> rootVariables;
		Map<String, IVariable> aggregatTion;
		/**
		 * Both maps are filled only by putAction, so a name lookup finds an action only after it
		 * was fetched by id once.
		 */
		Map<String, ActionCached> actionsById = new HashMap<String, ActionCached>();
		Map<String, ActionCached> actionsByName = new HashMap<String, ActionCached>();
		public Map<String, Map<String, Object>> errors;
		public Map<String, Map<String, Object>> warnings;
		public Map<String, Map<String, Object>> variables;
		public Map<String,Map<String,Map<String,Object>>> altIds; // actionId -> AltIds AltId type -> AltId instance overloading
		/**
		 * Stores nothing when the holder or its action is null. The sentinel has a non-null empty
		 * action, so it is stored too, and an unknown action id is not asked for again while the
		 * session stays cached.
		 */
		void putAction(ActionCached action, String actionId)
		{
			if (action != null && action.action != null)
			{
			actionsById.put(actionId, action);
			actionsByName.put(action.action.getName(), action);}
		}
		private SessionCached(ISessionDataExchange session) {
			this.session = session;
		}
	}
	
	/**
	 * Session cache keyed by session id; entries are created only by EngineIterator.next and
	 * removed by next or clean.
	 */
	Map<String,SessionCached> cache = new HashMap<String,SessionCached>(); 
	
	/**
	 * Walks one batch of session rows and reconciles the cache with it. Iterate the whole batch
	 * before calling clean: retain starts with every cached id and loses an id only as its row is
	 * read. clean then evicts the ids left, which are the sessions no longer listed, so calling it
	 * before iterating empties the cache.
	 */
	public class EngineIterator {
		Map<String, Set<String>> childrenSession ;
		Collection<Map<String,Object>> col;
		Set<String> retain = new HashSet<String>();
		public EngineIterator(Collection<Map<String, Object>> collection) {
			this.col = collection;
			retain.addAll(cache.keySet());
		}
		public void clean()
		{
			for(String id : retain)
			{
				cache.remove(id);
			}
		}	
		public Iterator<ISessionDataExchange> iterator() {
			return new Iterator<ISessionDataExchange>(){
				Iterator<Map<String,Object>> it ; {
					it = col.iterator();
				}
				public boolean hasNext() {
					return it.hasNext();
				}

				// Decides per row whether to keep, replace, create or drop the cache entry, by
				// comparing the row with the entry already held.
				public ISessionDataExchange next() {
					Map<String,Object> row = it.next() ;
					ISessionDataExchange session = SessionDataExchange.getSession(row);
					SessionCached cached = cache.get(session.getId());
					SessionCached newCached = null;
					// Status 10 keeps an entry with the same status, drops one whose status
					// differs, and creates one when none exists.
					if(session.getStatus() == 10){
						if(cached != null){
							if(cached.session.getStatus() != session.getStatus()){
								cache.remove(session.getId());
							}
						}else{
							cache.put(session.getId(),newCached = new SessionCached(session));
						}
					}else{
						// An ended session gets a new entry when none is cached, when the cached
						// copy has no end date, or when the end dates differ; an equal end date
						// keeps the old entry and its fetched data.
						if(session.getEndDate() != null)
						{
							if(cached != null && cached.session.getEndDate() != null)
							{
								if(cached.session.getEndDate().compareTo(session.getEndDate()) != 0)
								{
									cache.put(session.getId(), newCached = new SessionCached(session));
								}
							}else
							{
								cache.put(session.getId(), newCached = new SessionCached(session));
								retain.remove(session.getId());
							}
						}else
						{
							// A session without an end date is re-cached only when its iteration
							// count is above 1 and differs from the cached one, e.g. cached iter 2
							// and row iter 3. Otherwise any cached entry is dropped and nothing is
							// cached, so requests for it go to the engine.
							if(session.getIter() > 1 && cached != null && cached.session.getIter() != session.getIter())
							{
								cache.put(session.getId(), newCached = new SessionCached(session));
								retain.remove(session.getId());
							}else
							{
								if(cached != null)
								{
									cache.remove(session.getId());
								}
							}
						}
						
					}
					// Marks the id as seen so clean keeps it; this runs for every row, whichever
					// branch was taken.
					retain.remove(session.getId());
					// A replacing entry inherits the old entry's altIds, so those survive a
					// refresh while every other cached field starts empty again.
					if(newCached != null && cached != null)
					{	newCached.altIds = cached.altIds;
					}
					return session;
				}
				public void remove() {
					it.remove();
				}
			};
		}
	}
	/**
	 * Throttling state for getLstSession: the duration and end time of the last engine fetch and
	 * the rows it returned; the duration starts at -1.
	 */
	private long lastSessionGatheringDuration = -1;
	private Date lastSessionGatheringDate = null;
	private Collection<Map<String, Object>> lastSessionGatheredDatas = null;
	private String engineVersion;
	public EngineServerWrapper(IEngineClient _engine)
	{
		
		this.engine = _engine;
		// A new connection starts with the session-time flag cleared.
		SessionsMonitorState.getInstance().setSessionTimeTooLong(false);
	}
	/**
	 * Shared sentinel stored for an action whose info the engine returned as null; callers compare
	 * it by identity and answer without asking the engine.
	 */
	ActionCached EMPTY_ACTION_CACHED= new ActionCached(new ActionDataExchange());
	public Collection<Map<String, Object>> aggregateVariables(
			String sessionId, String actionId, List<String> variableName,
			int function) throws Exception {
		long mem = System.currentTimeMillis();
				// Null here means the session is not cached; then nothing is stored and every call
				// asks the engine.
				ActionCached action = getActionCachedById(sessionId, actionId);
				if(action==EMPTY_ACTION_CACHED)
					return null;
				// The key joins the function number and the list's text, e.g. function 2 with
				// names [a, b] gives 2:[a, b].
				String name = function+":"+variableName;
				if(action != null)
				{
					// Results are keyed by the function number and the variable names.
					Collection<Map<String,Object>> col = action.statistic.get(name);
					if(col != null)
					return col;
				}
				Map<String, Map<String, Object>> variables = engine.aggregateVariables(sessionId, actionId, variableName, function, "./") ;
				if(action != null)
				{
					// A null answer is stored as an empty list, so later calls return that list
					// rather than null and do not ask the engine again.
					if(variables == null)
						action.statistic.put(name,Collections.<Map<String, Object>>emptyList());
					else
						action.statistic.put(name,variables.values());
				}
				if(variables != null)
				return variables.values();
				return null;
	}

	public int deleteSession(String sessionId) throws Exception {
		return engine.deleteSession(sessionId);
	}

	public int executeSession(String sessionId) throws Exception {
		return engine.executeSession(sessionId);
	}

	public String getActionId(String sessionId, String name) throws Exception {
		// Only the name index is consulted, and it holds actions already fetched by id; a miss
		// asks the engine and stores nothing.
		ActionCached action = getActionCachedByName(sessionId, name);
		if(action != null && action.action != null)
			return action.action.getId();
		long mem = System.currentTimeMillis();
		String ret = engine.getActionId(sessionId, name);
		return ret;
	}

	/**
	 * Returns null when the session is not cached. Otherwise the first request fetches the action
	 * info and stores either a new holder or the sentinel, so each id is asked for at most once
	 * per cache entry.
	 */
	private ActionCached getActionCachedById(String sessionId, String actionId) throws Exception{
		SessionCached sess = cache.get(sessionId);
		if(sess != null)
		{
			ActionCached action = sess.actionsById.get(actionId);
			if(action != null)
				return action;
			Map<String,Object> obj = engine.getActionInfo(sessionId, actionId);
			IActionDataExchange _action=  obj != null? new ActionDataExchange(obj):null;
			if(_action == null)
				action = EMPTY_ACTION_CACHED;
			else
				action = new ActionCached(_action);
			sess.putAction(action, actionId);
			return action;
		}
		return null;
	}

	public String getActionGeneratedCode(String sessionId, String actionId)
			throws Exception {
		ActionCached _action = getActionCachedById(sessionId, actionId);
		if(_action == EMPTY_ACTION_CACHED)
			return null;
		if(_action != null && _action.generatedCode != null)
			return _action.generatedCode;
		String tmp =engine.getActionCode(sessionId, actionId);
		if(_action != null)
		{
			// Null code is stored as empty text, so this call and later ones return empty text
			// instead of null.
			if(tmp == null)
				_action.generatedCode = "";
			else
				_action.generatedCode = tmp;
			return _action.generatedCode;
		}else
		{
			return tmp;
		}
	}

	private ActionCached getActionCachedByName(String sessionId, String name)
			throws Exception 
	{
		SessionCached sess = cache.get(sessionId);
		if(sess != null)
		{
			ActionCached action = sess.actionsByName.get(name);
			if(action != null)
				return action;
		}
		return null;
	}

	public Map<String, IIdDataExchange> getActionAltId(String sessionId,
			String actionId) throws Exception, NumberFormatException {
		ActionCached _action = getActionCachedById(sessionId, actionId);
		// The sentinel is treated as no holder, so for an unknown action the alt ids are fetched
		// on every call and never stored.
		if(_action == EMPTY_ACTION_CACHED)
			_action = null;
		// The flag tells apart "looked up, got null" from "never looked up". Without it a lookup
		// that returned null would be retried on every call.
		if(_action != null && _action.altIdsIsSet){
			return _action.altIds ;
		}
		Map<String, IIdDataExchange> altIds = null ;
		// The query map asks getActionInfo for the action with its alt ids included.
		Map parameters = new HashMap();
		parameters.put("sessionId", sessionId);
		parameters.put("actionId", actionId);
		parameters.put("getAltIds", Boolean.TRUE);
		try
		{
			ActionDataExchange ade=  new ActionDataExchange(engine.getActionInfo(parameters));
			
			altIds = ade.getAltIds();
		}catch(Exception e) {
			// a failed lookup returns null and is not cached
			return null;
		}
		if(_action != null)
		{
			_action.altIdsIsSet = true;
			_action.altIds = altIds;
		}
		return altIds ;
	}
	public IActionDataExchange getActionInfo(String sessionId, String actionId)
			throws Exception {
		// When the session is cached, the answer always comes from the holder. The engine is asked
		// here only for an uncached session, and that result is not stored.
		ActionCached _action = getActionCachedById(sessionId, actionId);
		if(_action != null)
			return _action.action;
		long mem = System.currentTimeMillis();
		Map<String,Object> obj = engine.getActionInfo(sessionId, actionId);
		IActionDataExchange action= obj != null? new ActionDataExchange(obj):null;
		return action;
		
		
	}

	public Map<String, Map<String, Object>> getActionLstVariables(
			String sessionId, String actionId) throws Exception {
		ActionCached action = getActionCachedById(sessionId, actionId);
			if(action==EMPTY_ACTION_CACHED)
				return null;
			// A null list from the engine is stored but still reads as not fetched, so it is asked
			// for again on the next call.
			if(action != null && action.variables != null){
				return action.variables;
			}
			long mem = System.currentTimeMillis();
			Map<String, Map<String, Object>> variables = engine.getActionLstVariables(sessionId, actionId);
			if(action != null){
				action.variables = variables;
			}
			return variables;
	}

	public int getActionStatus(String sessionId, String actionId)
			throws Exception {
		ActionCached action = getActionCachedById(sessionId, actionId);
		// For the sentinel this returns -6000 without asking the engine; a cached action answers
		// from its stored info object rather than from the engine.
		if(action==EMPTY_ACTION_CACHED)
			return -6000;
			if(action != null && action.action != null)
				return action.action.getState();
		long mem = System.currentTimeMillis();
		int ret = engine.getActionStatus(sessionId, actionId);
		return ret;	
	}

	public String getApiVersion() throws Exception {
		return engine.getApiVersion();
	}

	public String getHttpEndpoint() throws Exception {
		return engine.getHttpEndpoint();
	}

	/**
	 * Each of these three calls fetches the engine's version map anew and casts the named entry to
	 * text.
	 */
	public String getSchedulerVersion() throws Exception {
		return (String) engine.getVersion().get("scheduler");
	}
	public String getCommonVersion() throws Exception {
		return (String) engine.getVersion().get("common");
	}
	public String getActionVersion() throws Exception {
		return (String) engine.getVersion().get("action");
	}
	public String getEngineVersion() throws Exception {
		// Fetched once: the branding.engine entry wins, with getEngineVersion as the fallback; if
		// both are null, the lookup repeats on the next call.
		if (engineVersion == null)
		{
			engineVersion = (String) engine.getVersion().get("branding.engine");
			if (engineVersion == null)
			{
				engineVersion = engine.getEngineVersion();
			}
		}
		return engineVersion;
	}

	public List<String> getLstChildIds(String sessionId, String actionId)
			throws Exception {
		ActionCached action = getActionCachedById(sessionId, actionId);
		if(action==EMPTY_ACTION_CACHED)
			return null;
		// As with the variables, a null list is stored but still reads as not fetched.
		if(action != null && action.lstChildsIds != null)
			return action.lstChildsIds;
		long mem = System.currentTimeMillis();
		List<String> result= engine.getLstChildIds(sessionId,
				actionId);
		if(action != null)
			action.lstChildsIds = result;
		return result;
	}

	public Map<String, Map<String, Object>> getLstInstanciatedIds(String sessionId,String actionId) throws Exception
	{	
		// Looks in the session's per-action map first and asks the engine on a miss; the map is
		// created empty when absent.
		SessionCached sess = cache.get(sessionId);
		if( sess != null)
		{	
			if(sess.altIds == null)
				sess.altIds = new HashMap<String,Map<String,Map<String,Object>>>();
				Map<String,Map<String,Object>> altIds= sess.altIds.get(actionId);
				if(altIds == null)
				{
					altIds =  engine.getLstInstanciatedIds(sessionId, actionId);
				}
				return altIds;
				
		}
		return engine.getLstInstanciatedIds(sessionId, actionId);
		
	}
	public Map<String, Map<String, Object>> getLstRootSessionVariables(
			String sessionId) throws Exception {
		SessionCached sess = cache.get(sessionId);
		// Root variables are cached on the session entry; a null answer is asked for again on the
		// next call.
		if(sess != null && sess.rootVariables != null)
			return sess.rootVariables;
		long mem = System.currentTimeMillis();
		Map<String,Map<String,Object>> result = engine.getLstRootSessionVariables(sessionId);
		if(sess != null)
			sess.rootVariables = result;
		return result;			
	}

	public EngineIterator getLstSession(Map<String, Object> criteria)
			throws Exception{
			
		Date start = new Date();
		// If the last fetch took at least as long as the time since it ended, its rows are reused
		// and the session time is flagged as too long. E.g. a 3000 ms fetch that ended 1000 ms ago
		// gives 3000 >= 1000, so the old rows are reused; after 3500 ms a new fetch runs. Checking
		// the rows first keeps the date from being read while null.
		if(lastSessionGatheredDatas != null && lastSessionGatheringDuration >= (start.getTime() - lastSessionGatheringDate.getTime())){
			SessionsMonitorState.getInstance().setSessionTimeTooLong(true);
			return new EngineIterator(lastSessionGatheredDatas){
				
			};
		}else{
			// The finally block records the duration and end time and clears the flag even when
			// the engine call throws; the rows field is assigned only if the call returns.
			try{
				return new EngineIterator(lastSessionGatheredDatas = engine.getLstSession(criteria).values()){
					
				};
			}finally{
				Date end = new Date();
				lastSessionGatheringDuration = end.getTime()-start.getTime();
				lastSessionGatheringDate = end;
				SessionsMonitorState.getInstance().setSessionTimeTooLong(false);
			}
		}
	}

	public Map<String, Map<String, Object>> getLstSessionErrors(String sessionId)
			throws Exception {
		SessionCached sess = cache.get(sessionId);
		if(sess != null && sess.errors != null)
			return sess.errors;
		long mem = System.currentTimeMillis();
		Map<String,Map<String,Object>> result = engine.getLstSessionErrors(sessionId);
		if(result != null){
			// For each entry whose value is not the generic text, the action name is the variable
			// name up to its last slash, e.g. a/b/ERR gives a/b. That action's CORE_STACK_TRACE
			// variable, if present, replaces the value.
			for(String varId : result.keySet()){
				Map<String,Object> map = result.get(varId);
				String value = (String) map.get("value");
				String varName = (String) map.get("name");
				if(!value.equals("Error in process")){
					String actionName = varName.substring(0, varName.lastIndexOf("/"));
					String id = getActionId(sessionId, actionName);
					Map<String, Map<String, Object>> vars = getActionLstVariables(sessionId, id);
					if(vars != null){
						Map stack = vars.get(actionName+"/CORE_STACK_TRACE");
						if(stack != null) map.put("value",stack.get("value"));
					}
				}
			}
		}
		// The rewritten map is cached on the session, so the stack-trace lookups run once per
		// entry.
		if(sess != null)
			sess.errors = result;
		return result;
	}

	public Map<String, Map<String, Object>> getLstSessionWarnings(
			String sessionId) throws Exception {
		// Gets the same stack-trace enrichment as getLstSessionErrors, applied to warnings and
		// cached in a separate field.
		SessionCached sess = cache.get(sessionId);
		if(sess != null && sess.warnings != null)
			return sess.warnings;
		long mem = System.currentTimeMillis();
		Map<String,Map<String,Object>> result = engine.getLstSessionWarnings(sessionId);
		if(result != null){
			for(String varId : result.keySet()){
				Map<String,Object> map = result.get(varId);
				String value = (String) map.get("value");
				String varName = (String) map.get("name");
				if(!value.equals("Error in process")){
					String actionName = varName.substring(0, varName.lastIndexOf("/"));
					String id = getActionId(sessionId, actionName);
					Map<String, Map<String, Object>> vars = getActionLstVariables(sessionId, id);
					if(vars != null){
						Map stack = vars.get(actionName+"/CORE_STACK_TRACE");
						if(stack != null) map.put("value",stack.get("value"));
					}
				}
			}
		}
		if(sess != null)
			sess.warnings = result;
		return result;
	}

	public ISessionDataExchange getSessionInfo(String sessionId)
			throws Exception {
		// Prefers the session snapshot taken by the iterator; an uncached session is fetched on
		// each call and not stored.
		SessionCached sess = cache.get(sessionId);
		if(sess != null && sess.session != null)
			return sess.session;
		Map<String,Object> map = engine.getSessionInfo(sessionId);
		if(map != null)
			return new SessionDataExchange(map);
		
		return null;
	}

	public int purgeLogs(Date date) throws Exception {
		return engine.purgeLogs(date);
	}

	public int restartSession(String sessionId) throws Exception {
		return engine.restartSession(sessionId);
	}

	public int stopSession(String sessionId, boolean isMain) throws Exception {
		return engine.stopSession(sessionId, isMain);
	}

	public Map<String, Object> getActionVariable(String sessionId,
			String actionId, VariableType varType) throws Exception {
		ActionCached action = getActionCachedById(sessionId, actionId);
		if(action==EMPTY_ACTION_CACHED)
			return null;
		// Shares the variables cache with getActionLstVariables: the whole list is fetched and
		// stored, then one entry is picked by the type's name.
		if(action != null && action.variables != null)
			return action.variables.get(varType.getName());
		Map<String, Map<String, Object>> variables = engine.getActionLstVariables(sessionId, actionId);
		if(action != null){
			action.variables = variables;
		}
		if(variables != null)
			return variables.get(varType.getName());
		else
			return null;
	}
	public Map<String, String> getMonitoringSummary() throws Exception
	{
		// Generic request: the question map names the function with a null argument, and the
		// answer is read under the same name.
		Map mapQuestion = new HashMap();
		mapQuestion.put(FunctionType.getMonitoringSummary.name(), null);
		Map mapAnswer = engine.get(mapQuestion);
		return (Map<String, String>) mapAnswer.get(FunctionType.getMonitoringSummary.name());
	}
	
	
	
	
}
