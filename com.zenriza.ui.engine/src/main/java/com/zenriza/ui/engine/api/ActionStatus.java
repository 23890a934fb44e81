/*
 * Enumerates action execution states, each carrying a numeric id, a short name, a localized
 * message, a display color and an optional icon. Colors, images and messages are fetched once,
 * when the enum is first initialized. getActionStatusById maps raw ids back to constants, and id
 * -1 is split by a tolerated-error flag.
 */
package com.zenriza.ui.engine.api;

import com.zenriza.ui.custom.out.tools.FigureColoringHelper;
import com.zenriza.ui.engine.Activator;
import com.zenriza.ui.engine.Messages;

import org.eclipse.gmf.runtime.diagram.ui.figures.DiagramColorConstants;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public enum ActionStatus {
	/**
	 * Only this constant's name string equals its constant name; the others drop the ACTION_
	 * prefix, so getName() cannot be passed to valueOf.
	 */
	ACTION_NEVER_EXECUTED(0, "ACTION_NEVER_EXECUTED", Messages.ActionStatus_1 ,FigureColoringHelper.getActionColorStatePrepared(),Activator.getImage("icons/Wait16x16.png")),//$NON-NLS-1$

	ACTION_EXECUTED(1, "EXECUTED", Messages.ActionStatus_4,FigureColoringHelper.getActionColorStateExecuted(), Activator.getImage("icons/OK1_16x16.png")),//$NON-NLS-1$
	ACTION_RUNNING(2, "RUNNING", Messages.ActionStatus_7,FigureColoringHelper.getActionColorStateRunning(), Activator.getImage("icons/Running16x16.png")),//$NON-NLS-1$

	ACTION_KILLED(-2, "KILLED", Messages.ActionStatus_10,FigureColoringHelper.getActionColorStateKilled(), Activator.getImage("icons/Killed16x16.png")),//$NON-NLS-1$
	ACTION_WITH_ERRORS(-1, "WITH_ERRORS", Messages.ActionStatus_13,FigureColoringHelper.getActionColorStateWithErrors(),Activator.getImage("icons/Error_16x16.png")),//$NON-NLS-1$
	/**
	 * Its own id -1001 is not a case in getActionStatusById, which reaches this constant only from
	 * id -1 with toleratedError true, so passing getId() back returns null.
	 */
	ACTION_WITH_TOLERATED_ERRORS(-1001, "WITH_TOLERATED_ERRORS", Messages.ActionStatus_16,FigureColoringHelper.getActionColorStateWithToleratedErrors(),Activator.getImage("icons/Warning_16x16.png")),//$NON-NLS-1$

	/**
	 * From here on the image is null, so getImage callers must handle null for these six states.
	 */
	ACTION_TO_RESTART(7, "TO_RESTART", Messages.ActionStatus_19,FigureColoringHelper.getActionColorStateRestart(),null),//$NON-NLS-1$
	ACTION_ENDING_RUN(3, "ENDING_RUN", Messages.ActionStatus_21,FigureColoringHelper.getActionColorStateEnding(),null),//$NON-NLS-1$
	ACTION_PAUSED(6, "PAUSED", Messages.ActionStatus_23,FigureColoringHelper.getActionColorStatePaused(),null),//$NON-NLS-1$

	/**
	 * Uses a fixed cyan from GMF instead of a FigureColoringHelper color.
	 */
	ACTION_PREPARING(9, "PREPARING", Messages.ActionStatus_25,DiagramColorConstants.cyan,null),//$NON-NLS-1$
	ACTION_BINDED_AND_RUNNING(4, "BINDED_AND_RUNNING", Messages.ActionStatus_27, FigureColoringHelper.getActionColorStateBindedAndRunning(),null),//$NON-NLS-1$
	ACTION_NOT_GENERATED(-1000, "NOT_GENERATED", Messages.ActionStatus_29,FigureColoringHelper.getColorAction(),null);//$NON-NLS-1$


	private final int id;
	private final String name;
	private final String message;
	private final Color color;
	private final Image image;

	/**
	 * @return the image
	 */
	public Image getImage() {
		return image;
	}
	ActionStatus(int id, String name,String message, Color color,Image image) {
		this.color = color;
		this.id = id;
		this.message = message;
		this.name = name;
		this.image = image;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMessage() {
		return message;
	}
	public Color getColor() {
		return color;
	}
	public static ActionStatus getActionStatusById(int id, boolean toleratedError) {
		switch (id) {
		// Ids with no case, such as 5, 8 or -1001, give null.
		default:
			return null;
		case 3:
			return ActionStatus.ACTION_ENDING_RUN;
		case 1:
			return ActionStatus.ACTION_EXECUTED;
		case 0:
			return ActionStatus.ACTION_NEVER_EXECUTED;
		case 4:
			return ActionStatus.ACTION_BINDED_AND_RUNNING;
		// Both -3 and -2 map to KILLED, whose own id is -2.
		case -3:
			return ActionStatus.ACTION_KILLED;
		case -2:
			return ActionStatus.ACTION_KILLED;
		case -1:
			return toleratedError ? ActionStatus.ACTION_WITH_TOLERATED_ERRORS : ActionStatus.ACTION_WITH_ERRORS;
		case 2:
			return ActionStatus.ACTION_RUNNING;
		case 6:
			return ActionStatus.ACTION_PAUSED;
		case 7:
			return ActionStatus.ACTION_TO_RESTART;
		case 9:
			return ActionStatus.ACTION_PREPARING;
		case -1000:
			return ActionStatus.ACTION_NOT_GENERATED;
		}
	}
}
