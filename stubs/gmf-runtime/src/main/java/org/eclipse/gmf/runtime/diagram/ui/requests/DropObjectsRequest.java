/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.diagram.ui.requests;

import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.DropRequest;

public class DropObjectsRequest extends Request implements DropRequest {

	public static final String REQ_DROP_OBJECTS = "drop_objects"; //$NON-NLS-1$

	private Point location;

	private List objects;

	public DropObjectsRequest() {
		super(REQ_DROP_OBJECTS);
	}

	public Point getLocation() {
		return location;
	}

	public void setLocation(Point location) {
		this.location = location;
	}

	public List getObjects() {
		return objects;
	}

	public void setObjects(List objects) {
		this.objects = objects;
	}
}
