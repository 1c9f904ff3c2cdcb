/**
 * Kind 0 is the player's shot, rising (angle 0 straight up; any other angle in degrees on screen
 * axes, 270 up, 180 left); kind 1 an enemy shot that falls; kinds 2 and 3 power-ups that drift
 * down.
 */
public final class Bullet extends ListNode {
    public int x, y, kind;
    int angle;
    private int dx, dy;
    private GameScreen g;

    public Bullet(int X, int Y, int Kind, GameScreen G, EntityList list, int Angle) {
        super(list);
        x = X;
        y = Y;
        kind = Kind;
        g = G;
        angle = Angle;
        if (Kind == 0) {
            // Angle 0 is handled apart because on screen axes cos 0 would send the shot right. 225
            // gives dx and dy of -7 each, since (int) truncates -7.07 toward zero.
            dx = Angle == 0 ? 0 : (int) (Math.cos(Math.toRadians(Angle)) * 10);
            dy = Angle == 0 ? -10 : (int) (Math.sin(Math.toRadians(Angle)) * 10);
        } else {
            // dx stays 0, so enemy shots and power-ups fall straight down.
            dy = Kind == 1 ? 6 : 3;
        }
    }

    /**
     * Moves one tick, and leaves the list once off the field.
     */
    public final void update() {
        x += dx;
        y += dy;
        // Only a player's shot is removed above the top, so an enemy shot or power-up may sit
        // above it and fall in.
        if (y < 0 && kind == 0 || y > g.fieldHeight || x < 0 || x > g.fieldWidth) {
            remove();
        }
    }
}
