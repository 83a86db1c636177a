/*
 * Fills an ellipse inside the box spanned by two corner points, in the icon's color, unless
 * visible is 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Filled circle/ellipse icon

public final class FilledCircle extends Icon {
    public FilledCircle(int x1, int y1, int x2, int y2, int color, int visible) throws Exception {
        super(5, "/icons/fillcircle.png", x1, y1, x2, y2, color, visible);
    }

    public final void draw(Graphics g) {
        g.setColor(color);
        drawAt(g, 0, 0);
    }

    public final void drawAt(Graphics g, int dx, int dy) {
        if (visible == 0) return;

        // The corners may come in any order; for (10,5) and (4,9) the box starts at (4,5) and is 6
        // by 4.
        int left = Math.min(x2, x1);
        int top = Math.min(y2, y1);
        int width = Math.abs(x2 - x1);
        int height = Math.abs(y2 - y1);
        g.fillArc(left + dx, top + dy, width, height, 0, 360);
    }
}
