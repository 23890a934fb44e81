/*
 * Draws an image beside an SWT control and, when the mouse hovers over that image, shows a small
 * arrow-shaped tooltip shell with description text. The decoration puts a dispose listener on the
 * control and paint and mouse-track listeners on its parent composite. The paint listener draws
 * the image. The hover callback shows the inner Hover shell and attaches a mouse-move listener
 * that hides it once the pointer leaves the image area. The Hover sizes itself from the text
 * extent plus an optional image and margins, and shapes its window as a polygon whose arrow points
 * at the decoration.
 */
package com.zenriza.ui.custom.out;

import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CustomControlDecoration {
	/**
	 * A tooltip window owned by the decoration; it reads hoverContentImage from the outer instance
	 * and moves itself relative to the decoration rectangle each time its text is set.
	 */
	class Hover {

		private static final String EMPTY = ""; //$NON-NLS-1$
		/**
		 * The arrow offset, arrow width, arrow height and margin, in pixels, feed both the outline
		 * polygon and the shell's placement.
		 */
		private int hao = 10; // hover arrow offset
		private int haw = 8; // hover arrow width
		private int hah = 10; // hover arrow height
		private int hm = 2; // hover margin
		Shell hoverShell;
		String text = EMPTY;
		Region region;
		boolean arrowOnLeft = true;

		Hover(Shell parent) {
			Display display = parent.getDisplay();
			// Created without trim, on top and without focus, so showing it does not take keyboard
			// focus from the decorated control.
			hoverShell = new Shell(parent, SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);

			hoverShell.setBackground(display
					.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
			hoverShell.setForeground(display
					.getSystemColor(SWT.COLOR_INFO_FOREGROUND));

			hoverShell.addPaintListener(new PaintListener() {

				public void paintControl(PaintEvent pe) {
					// The text is shifted right by the hover image's width so the two do not
					// overlap; both are inset by the margin.
					int offset = 0;
					if (CustomControlDecoration.this.hoverContentImage != null) {
						pe.gc.drawImage(
								CustomControlDecoration.this.hoverContentImage,
								hm, hm);
						offset = CustomControlDecoration.this.hoverContentImage
								.getBounds().width;
					}
					pe.gc.drawText(text, hm + offset, hm);
					// The border outline is drawn only when not running on Mac.
					if (!MAC)
						pe.gc.drawPolygon(getPolygon(true));
				}
			});

			hoverShell.addMouseListener(new MouseAdapter() {

				public void mouseDown(MouseEvent e) {
				}
			});
		}

		/**
		 * Returns the outline of the hover shell, including its arrow.
		 */
		int[] getPolygon(boolean border) {
			Point e = getExtent();
			// The border variant pulls the right and bottom edges in by one pixel so the drawn
			// outline stays inside the shell; the region uses the full size.
			int b = border ? 1 : 0;
			if (arrowOnLeft) {
				// Example with extent 100x20 and a border: the points run (0,0), (99,0), (99,19),
				// (18,19), then the arrow tip (14,29), then (10,19), (0,19), back to (0,0).
				return new int[] { 0, 0, e.x - b, 0, e.x - b, e.y - b,
						hao + haw, e.y - b, hao + haw / 2, e.y + hah - b,
						hao, e.y - b, 0, e.y - b, 0, 0, };
			}
			// This is the mirrored shape, with the arrow hao pixels from the right edge; with
			// width 100 and no border the tip is at x 86.
			return new int[] { 0, 0, e.x - b, 0, e.x - b, e.y - b, e.x - hao
					- b, e.y - b, e.x - hao - haw / 2, e.y + hah - b, e.x
					- hao - haw, e.y - b, 0, e.y - b, 0, 0, };
		}

		void dispose() {
			// The region is a separate graphics resource and is released here as well.
			if (!hoverShell.isDisposed())
				hoverShell.dispose();
			if (region != null) {
				region.dispose();
			}
		}

		void setVisible(boolean visible) {
			if (visible) {
				if (!hoverShell.isVisible())
					hoverShell.setVisible(true);
			} else {
				if (hoverShell.isVisible())
					hoverShell.setVisible(false);
			}
		}

		void setText(String t, Rectangle decorationRectangle,
				Control targetControl) {
			if (t == null)
				t = EMPTY;
			// The shape and the arrow side are recomputed only when the text changes and the size
			// changes as a result; otherwise the shell is just moved.
			if (!t.equals(text)) {
				Point oldSize = getExtent();
				text = t;
				hoverShell.redraw();
				Point newSize = getExtent();

				if (!oldSize.equals(newSize)) {
					// The arrow goes on the left when the decoration starts at or left of the
					// control's x, which is the case for left-positioned decorations.
					arrowOnLeft = decorationRectangle.x <= targetControl
							.getLocation().x;
					setNewShape();
				}
			}

			Point extent = getExtent();
			// Places the shell above the decoration so the arrow tip lands on it: with height 20,
			// y is -29; with the arrow on the left, x is -6, which puts the tip 8 px into the
			// decoration.
			int y = -extent.y - hah + 1;
			int x = arrowOnLeft ? -hao + haw / 2 : -extent.x + hao + haw / 2;

			// The decoration rectangle is relative to the control's parent, so it is converted to
			// display coordinates for positioning the shell.
			hoverShell.setLocation(CustomControlDecoration.this.control
					.getParent().toDisplay(x + decorationRectangle.x,
							y + decorationRectangle.y));
		}

		boolean isVisible() {
			return hoverShell.isVisible();
		}

		Point getExtent() {
			// A temporary GC measures the text and is disposed right away because it holds native
			// resources.
			GC gc = new GC(hoverShell);
			Point e = gc.textExtent(text);
			gc.dispose();
			if (CustomControlDecoration.this.hoverContentImage != null)
				e.x += CustomControlDecoration.this.hoverContentImage
						.getBounds().width;
			// The margin is added on both sides; for example, text of 80x15 with a 16-pixel-wide
			// image gives 100x19.
			e.x += hm + hm;
			e.y += hm + hm;
			return e;
		}

		void setNewShape() {
			// The old region is kept until the new one is installed on the shell, then it is
			// disposed.
			Region oldRegion = region;
			region = new Region();
			region.add(getPolygon(false));
			hoverShell.setRegion(region);
			if (oldRegion != null) {
				oldRegion.dispose();
			}
		}
	}

	/**
	 * Evaluated once, when the class loads.
	 */
	private static boolean MAC = Util.isMac();

	private Control control;
	private Composite composite;
	private Image image;
	private String descriptionTxt;
	private Image hoverContentImage;
	private DisposeListener disposeListener;
	private PaintListener paintListener;
	private Hover hover;
	/**
	 * previousDecorationRectangle is kept in shell coordinates so that update() also repaints
	 * where the image was before. decorationRectangle is in the hovered widget's coordinates; it
	 * is set on hover and read by the mouse-move listener.
	 */
	private Rectangle previousDecorationRectangle;
	private Rectangle decorationRectangle;
	private Control moveListeningTarget = null;

	private MouseTrackListener mouseTrackListener;
	private MouseMoveListener mouseMoveListener;

	/**
	 * These are SWT style bits: RIGHT selects the right side and otherwise the left side is used;
	 * TOP or BOTTOM sets the vertical alignment and otherwise the image is centered.
	 */
	private int position = SWT.LEFT;

	public CustomControlDecoration(Control control, int position) {
		this.control = control;
		this.composite = control.getParent();
		this.position = position;
		// Listeners are attached at construction, so the control must already have a parent.
		addControlListeners();
	}

	public void dispose() {
		// control is nulled at the end, which makes repeated calls return early.
		if (control == null)
			return; // already disposed
		if (this.hover != null) {
			this.hover.dispose();
			this.hover = null;
		}
		removeControlListeners();
		// This runs while control is still set and after the paint listener is gone, so the
		// repaint clears the drawn image.
		update();
		control = null;
	}

	private void removeControlListeners() {
		if (control != null) {
			control.removeDisposeListener(disposeListener);
		}
		if (composite != null) {
			composite.removePaintListener(paintListener);
			composite.removeMouseTrackListener(mouseTrackListener);
		}
		if (moveListeningTarget != null) {
			moveListeningTarget.removeMouseMoveListener(mouseMoveListener);
			moveListeningTarget = null;
		}

	}

	private void addControlListeners() {
		disposeListener = new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				dispose();
			}
		};
		// Disposing the control tears the decoration down too.
		control.addDisposeListener(disposeListener);

		paintListener = new PaintListener() {
			public void paintControl(PaintEvent event) {
				if (getImage() != null) {
					// The image is drawn right-aligned inside the decoration rectangle, computed
					// in the painted composite's coordinates.
					int w = getImage().getImageData().width;
					Control control = (Control) event.widget;
					Rectangle rect = getDecorationRectangle(control);
					event.gc.drawImage(getImage(),
							rect.x + rect.width - w, rect.y);
				}
			}
		};
		composite.addPaintListener(paintListener);
		// This listener is active only after a hover over the image; it hides the hover and
		// unregisters itself once the pointer leaves the rectangle recorded at hover time.
		mouseMoveListener = new MouseMoveListener() {
			public void mouseMove(MouseEvent event) {
				if (!decorationRectangle.contains(event.x, event.y)) {
					hideHover();
					((Control)event.widget).removeMouseMoveListener(mouseMoveListener);
					moveListeningTarget = null;
				}
			}
		};
		mouseTrackListener = new MouseTrackListener() {
			public void mouseExit(MouseEvent event) {
				Control target = ((Control) event.widget);
				// Only the widget currently tracked for moves is unhooked; the hover is hidden
				// either way.
				if (target == moveListeningTarget) {
					target.removeMouseMoveListener(mouseMoveListener);
					moveListeningTarget = null;
				}
				hideHover();
				
				
			}

			public void mouseHover(MouseEvent event) {
				decorationRectangle = getDecorationRectangle((Control) event.widget);
				// The listener covers the whole composite, so the text is shown only when the
				// pointer is over the image.
				if (decorationRectangle.contains(event.x, event.y)) {
					showHoverText(getDescriptionText(), control);
					Control target = ((Control) event.widget);
					// At most one widget carries the move listener; hovering over a different
					// widget moves it there.
					if (moveListeningTarget == null) {
						target.addMouseMoveListener(mouseMoveListener);
						moveListeningTarget = target;
					}else{
						if(target != moveListeningTarget){
							moveListeningTarget.removeMouseMoveListener(mouseMoveListener);
							target.addMouseMoveListener(mouseMoveListener);
							moveListeningTarget = target;
						}
					}
				}
			}

			public void mouseEnter(MouseEvent event) {
			}
		};
		composite.addMouseTrackListener(mouseTrackListener);

	}
	public void hideHover() {

		if (hover != null)
			hover.setVisible(false);
	}

	private void showHoverText(String text, Control hoverNear) {
		// Nothing is shown for a disposed or hidden control, and null or empty text hides any open
		// hover.
		if (control.isDisposed() || !control.isVisible())
			return;
		if (text == null || text.length() == 0) {
			hideHover();
			return;
		}
		if (hover == null) {
			// The hover is created lazily on first show, parented to the hovered control's shell.
			hover = new Hover(hoverNear.getShell());
		}

		hover.setText(text, getDecorationRectangle(control
				.getParent()), control);
		hover.setVisible(true);
	}

	/**
	 * Redraws the decoration area and repositions the hover.
	 */
	protected void update() {
		if (control == null || control.isDisposed())
			return;
		// The redraw covers the union of the current and previous rectangles in shell coordinates,
		// so moving or removing the image clears its old spot.
		Rectangle rect = getDecorationRectangle(control.getShell());
		if (previousDecorationRectangle != null)
			rect = rect.union(previousDecorationRectangle);
		control.getShell().redraw(rect.x, rect.y, rect.width, rect.height, true);
		// Runs pending paint requests now instead of waiting for the event loop.
		control.getShell().update();

		if (hover != null) {
			// Keeps an existing hover's text and position in step with the decoration.
			if (getDescriptionText() != null)
				hover.setText(getDescriptionText(),
						getDecorationRectangle(control.getParent()), control);
		}
		previousDecorationRectangle = getDecorationRectangle(control.getShell());
	}

	private String getDescriptionText() {
		return this.descriptionTxt;
	}

	protected Rectangle getDecorationRectangle(Control targetControl) {
		if (getImage() == null || control == null)
			return new Rectangle(0, 0, 0, 0);
		Rectangle imageBounds = getImage().getBounds();
		Rectangle controlBounds = control.getBounds();

		int x;
		// Example: for a control at x 50, width 100, and an image 16 wide, RIGHT gives x 150;
		// otherwise x is 50 - 16 + 1 = 35, overlapping the control by one pixel.
		if ((position & SWT.RIGHT) == SWT.RIGHT) {
			x = controlBounds.x + controlBounds.width;
		} else { // position is SWT.LEFT, SWT.CENTER or 0
				// default is LEFT
			x = controlBounds.x - imageBounds.width + 1;
		}
		int y;
		// Example: for a control at y 10, height 30, and an image 16 high, TOP gives 10, BOTTOM
		// gives 24, and centered gives 10 + 7 = 17.
		if ((position & SWT.TOP) == SWT.TOP) {
			y = controlBounds.y;
		} else if ((position & SWT.BOTTOM) == SWT.BOTTOM) {
			y = controlBounds.y + control.getBounds().height
					- imageBounds.height;
		} else { // position is SWT.CENTER or 0
			// default is CENTER
			y = controlBounds.y
					+ (control.getBounds().height - imageBounds.height) / 2;
		}
		// Positions are in the parent's coordinates; converting through display coordinates makes
		// them relative to targetControl, or absolute when targetControl is null.
		Point globalPoint = control.getParent().toDisplay(x, y);
		Point targetPoint;
		if (targetControl == null) {
			targetPoint = globalPoint;
		} else {
			targetPoint = targetControl.toControl(globalPoint);
		}
		return new Rectangle(targetPoint.x, targetPoint.y, imageBounds.width,
				imageBounds.height);
	}

	private Image getImage() {
		return this.image;
	}

	public void setImage(Image image) {
		this.image = image;
		// Repaints immediately so the new image, or its removal, shows.
		update();

	}

	public void setHoverImage(Image image) {
		// Read by the hover when it measures and paints itself.
		this.hoverContentImage = image;
	}

	public void setDescriptionText(String descriptionTxt) {
		// Unlike setImage, this does not refresh an open hover; the new text appears on the next
		// hover or update().
		this.descriptionTxt = descriptionTxt;
	}

}
