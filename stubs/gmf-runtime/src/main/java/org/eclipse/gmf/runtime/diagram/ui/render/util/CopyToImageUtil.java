/*
 * Stand-in for the GMF runtime type of the same name, which no package registry serves: a plain
 * version with only the members this program calls. There is no GMF diagram editor in this program.
 */
package org.eclipse.gmf.runtime.diagram.ui.render.util;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.image.ImageFileFormat;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;

/**
 * Saves the picture of a diagram edit part's figure to an image file.
 */
public class CopyToImageUtil {

	public void copyToImage(DiagramEditPart diagramEP, IPath destination, ImageFileFormat format,
			IProgressMonitor monitor) throws CoreException {
		IFigure figure = diagramEP.getFigure();
		Rectangle bounds = figure.getBounds();
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		Image image = new Image(display, Math.max(1, bounds.width), Math.max(1, bounds.height));
		GC gc = new GC(image);
		SWTGraphics graphics = new SWTGraphics(gc);
		try {
			graphics.translate(-bounds.x, -bounds.y);
			figure.paint(graphics);
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[] { image.getImageData() };
			loader.save(destination.toOSString(), format.getSwtFormat());
		} catch (RuntimeException e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.gmf.runtime.standin", e.getMessage(), e)); //$NON-NLS-1$
		} finally {
			graphics.dispose();
			gc.dispose();
			image.dispose();
		}
	}
}
