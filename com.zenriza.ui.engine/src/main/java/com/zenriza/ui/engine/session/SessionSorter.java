/*
 * Orders sessions in the viewer by one column chosen at construction. criteria holds one of the
 * one-based column constants, which SessionLabelProvider also uses after adding one to its column
 * index. sens multiplies every result, so a negative value reverses the order. Text comparisons
 * use the collator inherited from ViewerSorter. Criteria without a case here, such as
 * CONFIGURATION, ITERATION and LAUNCH_USER, make every pair compare as equal.
 */
package com.zenriza.ui.engine.session;

import com.zenriza.engine.core.common.objects2.ISessionDataExchange;
import com.zenriza.ui.engine.api.v1_0.LocalGLobalVar;
import com.zenriza.ui.engine.util.Functions;

import java.util.Date;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorts the sessions of the list by the selected column.
 */
public class SessionSorter extends ViewerSorter
{
	public static final int BEGIN_DATE = 1;
	public static final int NAME = 2;
	public static final int STATUS = 3;
	public static final int ELAPSE_TIME = 4;
	public static final int CONFIGURATION = 5;
	public static final int ID = 6;
	public static final int LAUNCH_MODE = 7;
	public static final int ITERATION = 8;
	public static final int LOG_NAME = 9;
	public static final int LOG_TYPE = 10;
	public static final int ENGINE = 11;
	public static final int GUEST_HOST = 12;
	public static final int EXECUTION_MODE = 13;
	public static final int LAUNCH_USER = 14;
	
	private int criteria, sens;

	public SessionSorter(int criteria, int sens)
	{
		this.criteria = criteria;
		this.sens = sens;
	}

	public int compare(Viewer viewer, Object o1, Object o2)
	{
		ISessionDataExchange session1 = (ISessionDataExchange) o1;
		ISessionDataExchange session2 = (ISessionDataExchange) o2;

		switch (criteria)
		{
			case (BEGIN_DATE) :
				// The arguments are swapped here, so with the same sens this column sorts in the
				// opposite direction to the others. The comparison uses the formatted date
				// strings, not the dates themselves.
				return collator.compare(Functions.getFormatDate(session2.getBeginDate()), Functions.getFormatDate(session1.getBeginDate())) * sens;
			case (NAME) :
				return collator.compare( session1.getName(), session2.getName()) * sens ;
			case (STATUS) :
				return collator.compare(LocalGLobalVar.getStringEngineStatus(session1.getStatus()), LocalGLobalVar.getStringEngineStatus(session2.getStatus()) ) * sens;
			case (ELAPSE_TIME) :
				// Sessions without an end date use the current time, so running sessions are
				// compared on their elapsed time so far.
				long e1 = session1.getEndDate() != null ? session1.getEndDate().getTime() : System.currentTimeMillis();
				long e2 = session2.getEndDate() != null ? session2.getEndDate().getTime() : System.currentTimeMillis();
				long s1 = session1.getBeginDate().getTime();
				long s2 = session2.getBeginDate().getTime();
				return new Date(e1 - s1).compareTo(new Date(e2 - s2)) * sens;
			case (ID) :
				return collator.compare( session1.getId(), session2.getId()) * sens ;
			case (GUEST_HOST) :
				if ( session1.getGuestHost() != null && session2.getGuestHost() != null ) {
					return collator.compare(session1.getGuestHost(), session2.getGuestHost() ) * sens; 
				}
				// Reached when at least one value is null. Before the sens factor, Boolean.compare
				// puts a null value before a non-null one, and two nulls compare as equal.
				return Boolean.compare(session1.getGuestHost() != null, session2.getGuestHost() != null) * sens;
			case (LAUNCH_MODE) :
				if ( session1.getLaunchMode() != null && session2.getLaunchMode() != null ) {
					return collator.compare(session1.getLaunchMode(), session2.getLaunchMode() ) * sens; 
				}
				return Boolean.compare(session1.getLaunchMode() != null, session2.getLaunchMode() != null) * sens;
			case (EXECUTION_MODE) :
				if ( session1.getExecutionMode() != null && session2.getExecutionMode() != null ) {
					return collator.compare(session1.getExecutionMode(), session2.getExecutionMode() ) * sens; 
				}
				return Boolean.compare(session1.getExecutionMode() != null, session2.getExecutionMode() != null) * sens;
			case (LOG_NAME) :
				
				return collator.compare( session1.getLogName(), session2.getLogName()) * sens ;
			case (LOG_TYPE) :
				
				return collator.compare( session1.getLogType(), session2.getLogType()) * sens ;
			case (ENGINE) :
				
				// Host and port are joined as text, so a null host takes part as the string
				// "null".
				return collator.compare( session1.getEngineHost() + ":" + String.valueOf(session1.getEnginePort()), session2.getEngineHost() + ":" + String.valueOf(session2.getEnginePort())) * sens ;
			default :
				break;
		}
		return 0;
	}

	public int getCriteria()
	{
		return criteria;
	}

}
