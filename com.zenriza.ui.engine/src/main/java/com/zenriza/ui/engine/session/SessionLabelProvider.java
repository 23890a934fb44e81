/*
 * Supplies the text and image for each column of the session table. getColumnText adds one to the
 * zero-based column index so it matches SessionSorter's one-based column constants. It fills each
 * column from the matching session field and returns an empty string when the field is null or the
 * column is unknown. Only column index 2, the status column, gets an image.
 */
package com.zenriza.ui.engine.session;

import com.zenriza.engine.core.common.objects2.ISessionDataExchange;
import com.zenriza.ui.engine.api.v1_0.LocalGLobalVar;
import com.zenriza.ui.engine.util.Functions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class SessionLabelProvider extends LabelProvider implements ITableLabelProvider
{
	public String getColumnText(Object element, int columnIndex)
	{
		String result = "";
		ISessionDataExchange session = (ISessionDataExchange) element;

		// Example: column index 0 becomes 1, BEGIN_DATE; index 3 becomes 4, ELAPSE_TIME.
		switch (columnIndex + 1)
		{
			case SessionSorter.BEGIN_DATE:
				result = Functions.getFormatDate(session.getBeginDate());
				break;
			case SessionSorter.NAME:
				result = session.getName();
				break;
			case SessionSorter.STATUS:
				result = LocalGLobalVar.getStringEngineStatus(session.getStatus());
				break;
			case SessionSorter.ELAPSE_TIME :
				// Prepared and dead sessions show no elapsed time. A session without an end date
				// is measured up to the current time, so its value grows on each redraw.
				if ( session.getStatus() == LocalGLobalVar.ENGINE_PREPARED || session.getStatus() == LocalGLobalVar.ENGINE_DEAD ) {
					result = "";
				} else {
					Date d = session.getBeginDate();
					if ( d != null ) {
						long l = d.getTime();
						long end = session.getEndDate() != null ? session.getEndDate().getTime() : System.currentTimeMillis();
						long delta = end - l;
						// The duration in milliseconds is formatted as a GMT time of day, which
						// reads as hours, minutes, seconds and milliseconds. Example: a begin at
						// 10:00:00.000 and an end at 11:02:03.500 give a delta of 3723500, shown
						// as 01:02:03.500.
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
						sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
						result = sdf.format(Long.valueOf(delta)).toString();
					} else {
						result = "";
					}

				}
				break;
			case SessionSorter.CONFIGURATION:
				if ( session.getConfiguration() != null ) {
					result = session.getConfiguration();
				}
				break;
			case SessionSorter.ID :
				result = session.getId();
				break;
			case SessionSorter.LAUNCH_MODE :
				if ( session.getLaunchMode( ) != null ) {
					result = session.getLaunchMode();
				}
				break;
			case SessionSorter.ITERATION :
				// The shown count is one less than the stored value, and values of 1 or less show
				// nothing; for example, iter 3 shows "2".
				if ( session.getIter() > 1 ) {
					result = "" + ( session.getIter() - 1 );
				}
				break;
			case SessionSorter.LOG_NAME :
				result = session.getLogName();
				break;
			case SessionSorter.LOG_TYPE :
				result = session.getLogType();
				break;
			case SessionSorter.ENGINE :
				// A null host with a port gives ":port"; a null port leaves the host text alone.
				if ( session.getEngineHost() != null ) {
					result = session.getEngineHost();
				}
				if ( session.getEnginePort() != null ) {
					result += ":" + String.valueOf(session.getEnginePort());
				}
				break;
			case SessionSorter.GUEST_HOST:
				if ( session.getGuestHost() != null ) {
					result = session.getGuestHost();
				}
				break;
			case SessionSorter.EXECUTION_MODE:
				if ( session.getExecutionMode() != null ) {
					result = session.getExecutionMode();
				}
				break;
			case SessionSorter.LAUNCH_USER :
				if (session.getLaunchUser() != null) {
					result = session.getLaunchUser();
				}
				break;
			default :
				break;
		}
		return result;
	}

	public Image getColumnImage(Object element, int columnIndex)
	{
		// Index 2 is the status column, STATUS minus one.
		if (columnIndex == 2)
		{
			ISessionDataExchange session = (ISessionDataExchange) element;
			return Functions.getImageSessionStatus(session.getStatus());
		}
		else
		{
			return null;
		}
	}

}
