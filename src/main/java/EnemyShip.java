/**
 * Enemy ship kept in an EntityList and driven by repeated update calls. While state is 0, each
 * update places the ship using the GameScreen's shared enemyFireTimer, which update also wraps, so
 * ships on a level move in step and that timer decides when they fire. A nonzero state plays a
 * death sequence: states 1 to 5 are counted through, then the ship either falls and is removed or
 * waits for life to drop to zero.
 */
public final class EnemyShip extends ListNode {
    public int x, y, size, startX, startY, life, fireTime = -1;
    public byte kind;
    private GameScreen g;
    public int state = 0;
    private int frames = 0;
    public boolean repeats;

    /**
     * moveDown chooses whether a dying ship falls off screen or
     * waits for life to reach zero.
     */
    public EnemyShip(int X, int Y, int Kind, GameScreen G, EntityList list, int startLife, boolean moveDown) {
        super(list);
        kind = (byte) Kind;
        x = X;
        y = Y;
        startX = X;
        startY = Y;
        g = G;
        life = startLife;
        repeats = moveDown;
        // Kinds 0 to 9 get a fixed size; any other kind leaves size at 0.
        switch (Kind) {
            case 0:
                size = 25;
                break;
            case 1:
                size = 29;
                break;
            case 2:
                size = 33;
                break;
            case 3:
                size = 39;
                break;
            case 4:
                size = 23;
                break;
            case 5:
                size = 31;
                break;
            case 6:
                size = 22;
                break;
            case 7:
                size = 29;
                break;
            case 8:
                size = 27;
                break;
            case 9:
                size = 28;
                break;
        }
    }

    public final void update(int level) {
        if (state == 0) {
            switch (level) {
                case 0:
                    // The shared timer is wrapped here, so every ship updated on this level
                    // drifts by the same offset from its start.
                    g.enemyFireTimer %= 1020;
                    x = startX + g.enemyFireTimer;
                    y = startY;
                    break;
                case 1:
                    g.enemyFireTimer %= 990;
                    x = startX + g.enemyFireTimer;
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    // move right, down, left, down, then restart the cycle
                    g.enemyFireTimer %= 520;
                    // For example, timer 90 falls in the 80 to 99 band and moves the ship down 2;
                    // at 200 the timer is set back to 0, restarting the cycle before the 520 wrap
                    // is reached here.
                    if (g.enemyFireTimer < 80) {
                        x++;
                    } else if (g.enemyFireTimer < 100) {
                        y += 2;
                    } else if (g.enemyFireTimer < 180) {
                        x--;
                    } else if (g.enemyFireTimer < 200) {
                        y += 2;
                    } else
                        g.enemyFireTimer = 0;
                    // A ship passing x 240 or y 320 reappears at x -160 or y -50.
                    if (x >= 240)
                        x = -160;
                    if (y >= 320)
                        y = -50;
                    break;
            }
            // Fires one bullet when the timer passes fireTime, only if x is strictly between 0 and
            // 240; fireTime returns to -1 either way, so it must be set again for another shot.
            if (fireTime != -1 && g.enemyFireTimer > fireTime) {
                if (x > 0 && x < 240)
                    g.enemyBullets.add(new Bullet(x + 5, y, 1, g, g.enemyBullets, 0));
                fireTime = -1;
            }
        } else // dying...
        {
            // States 1 to 4 each advance one step per update; frames counts only the step from
            // state 1.
            if (state < 5) {
                if (state == 1)
                    frames++;
                state++;
                return;
            }
            if (repeats && state >= 5)
            {
                // State 5 becomes 6 and stays 6, so only a state already at 7 or above counts on
                // toward removal at 11; meanwhile the ship falls 3 per update until y passes 320.
                if (state >= 7)
                    ++state;
                else
                    state = 6;
                y += 3;
                if (y > 320 || state >= 11)
                    remove();
                return;
            } else
            {
                if (life <= 0)
                    remove();
            }
        }
    }
}
