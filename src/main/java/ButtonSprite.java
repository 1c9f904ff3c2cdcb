import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image button: a press inside it highlights it, and a release inside a highlighted button is
 * a click.
 */
public final class ButtonSprite {
    public int x, y;
    public int highlighted;
    private Image normalImage, pressedImage;

    public ButtonSprite(int X, int Y, String normal, String pressed) throws IOException {
        x = X;
        y = Y;
        normalImage = Image.createImage(normal);
        pressedImage = Image.createImage(pressed);
    }

    public final void setPosition(int X, int Y) {
        x = X;
        y = Y;
    }

    public final void paint(Graphics g) {
        // Only 1 draws the pressed image; any other value draws the normal one.
        g.drawImage(highlighted == 1 ? pressedImage : normalImage, x, y, Graphics.TOP | Graphics.LEFT);
    }

    private boolean inside(int px, int py) {
        // The hit area is taken from the normal image. Its right and bottom edges are exclusive,
        // so a 20-pixel image at x 10 covers 10..29.
        return px >= x && px < x + normalImage.getWidth() && py >= y && py < y + normalImage.getHeight();
    }

    /**
     * A press: true inside the button, which it then marks highlighted.
     */
    public final boolean contains(int px, int py) {
        if (!inside(px, py)) {
            return false;
        }
        // A press outside leaves the flag as it was, so a button already highlighted stays so.
        highlighted = 1;
        return true;
    }

    /**
     * A release: true when the button was highlighted and the release is inside it. Any release
     * ends the press, so the highlight is cleared.
     */
    public final boolean releasedAt(int px, int py) {
        boolean clicked = highlighted == 1 && inside(px, py);
        highlighted = 0;
        return clicked;
    }
}
