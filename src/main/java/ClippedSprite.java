/*
 * Draws single frames from an image laid out as a horizontal strip of equal-width frames. Each
 * draw clips to one frame's rectangle, shifts the strip left by frameWidth times the frame index,
 * then resets the clip to 0, 0, 132, 176.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ClippedSprite {

	public Image image;
	public int frameWidth;
	public int height;

	public ClippedSprite(String path, int frameWidth, int height) {
		this.frameWidth = frameWidth;
		this.height = height;
		try {
			image = Image.createImage(path);
		} catch (Exception e) {
			// image stays null, so the sprite is simply not drawn
		}
	}

	// Draws one frame of a horizontal frame strip by clipping to the frame's area.
	public final void drawFrame(Graphics g, int x, int y, int frame) {
		if (image != null && x < 132 && x > -frameWidth) {
			setClipArea(g, x, y, frameWidth, height);
			// With frameWidth 16 and frame 2, the strip starts at x - 32, which puts its third
			// frame under the clip.
			g.drawImage(image, x - frameWidth * frame, y, 0);
			setClipArea(g, 0, 0, 132, 176);
		}
	}

	public final void drawClipped(Graphics g, int x, int y, int frame, int clipY) {
		if (image != null) {
			int actualHeight = height;
			// Cuts off rows at or below clipY; for example, y 90, height 20 and clipY 100 leave 10
			// rows.
			if (y + actualHeight > clipY) {
				actualHeight = clipY - y;
			}
			if (x < 132 && x > -frameWidth && actualHeight > 0) {
				setClipArea(g, x, y, frameWidth, actualHeight);
				g.drawImage(image, x - frameWidth * frame, y, 0);
				setClipArea(g, 0, 0, 132, 176);
			}
		}
	}

	public static final void setClipArea(Graphics g, int x, int y, int width, int height) {
		int cx = x;
		int cy = y;
		int cw = width;
		int ch = height;
		if (x < 0) {
			cw = width + x;
			cx = 0;
		}
		if (y < 0) {
			ch = height + y;
			cy = 0;
		}
		g.setClip(cx, cy, cw, ch);
	}
}
