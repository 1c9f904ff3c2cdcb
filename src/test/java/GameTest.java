/*
 * Plays whole games through the canvas on the test's thread. Each test starts a new game from the
 * menu, then sets game fields, calls the canvas's handlers and steps game.update by hand, checking
 * state, lists, score and painted pixels. The game states these tests rely on are 0 waiting for
 * fire, 1 play, 2 ship hit, 3 level-up banner and 4 game over. The canvas's states are 1 menu and
 * 2 game.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Each test holds the canvas, so that its own tick does not run between the steps, and calls
 * the canvas's handlers and the game's tick as the device and the canvas's thread do.
 */
public class GameTest {
    static final int DOWN = -2, FIRE = -5, RIGHT_SOFT = -7;

    private Phone phone;
    private ShootingCanvas canvas;
    private GameScreen game;

    /**
     * New from the main menu, then the wave started by fire.
     */
    @Before
    public void newGame() throws Exception {
        // autoFire is static, so it is set before each test, and the exact shot counts below
        // depend on it being off.
        GameConfig.autoFire = false;
        phone = new Phone();
        canvas = phone.canvas;
        game = canvas.gameScreen;
        // Fire on the main menu opens New, its first row, and takes the canvas to state 2.
        phone.key(FIRE);
        synchronized (canvas) {
            assertEquals(2, canvas.state);
            // A game still waiting in state 0 needs one more fire to start the wave.
            if (game.state == 0) {
                press(FIRE);
            }
            // Enemy shots are cleared so none can hit the ship before a test places its own.
            game.enemyBullets.clear();
        }
    }

    private void press(int key) {
        // These handlers run on the test's thread, not through the device's event queue.
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    private void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) {
            // update is called directly, as the canvas's thread does, but with no sleep or repaint
            // between ticks.
            game.update();
        }
    }

    private EnemyShip firstEnemy() {
        return (EnemyShip) game.enemies.head.next;
    }

    /**
     * Puts an enemy shot just above the ship, so that the next tick hits it.
     */
    private void hitPlayer() {
        // Kind 1 falls 6 px a tick, so from 8 px above the ship's centre it ends 2 px above it
        // after the next tick.
        game.enemyBullets.add(new Bullet(game.playerX, game.playerY - 8, 1, game, game.enemyBullets, 0));
        ticks(1);
        assertEquals(2, game.state);
        // The 40 ticks let the hit run out, after which the game is back in state 0 or at game
        // over.
        ticks(40);
    }

    @Test
    public void newGameBuildsTheLevel0WaveAndDrawsIt() {
        synchronized (canvas) {
            assertEquals(1, game.state);
            assertEquals(0, game.level);
            assertEquals(15, game.enemies.size);
            for (ListNode n = game.enemies.head.next; n != null; n = n.next) {
                assertEquals(0, ((EnemyShip) n).kind);
            }
            // The wave comes in from the left.
            while (firstEnemy().x < 0) {
                // Ticking until x is at least 0 keeps e.x + 5 on screen for the pixel check.
                ticks(1);
            }
            EnemyShip e = firstEnemy();
            int[] screen = phone.screen();
            // The screen is indexed y * 240 + x, so this pixel is 5 px into the enemy's image.
            assertEquals(0x30A040, screen[(e.y + 5) * 240 + e.x + 5]);
            assertEquals(0x40D0E0, screen[game.playerY * 240 + game.playerX]);
        }
    }

    @Test
    public void fireByKeyOrTapPutsAShotInPlayThatLeavesTheField() {
        synchronized (canvas) {
            // One fire gives one shot, which rises 10 px a tick and leaves the list once y is
            // below 0. After 40 ticks the first has risen 400 px and the second 320, past the top.
            press(FIRE);
            ticks(1);
            assertEquals(1, game.playerBullets.size);
            ticks(8);
            tap(40, 200);
            ticks(1);
            assertEquals(2, game.playerBullets.size);
            ticks(31);
            assertEquals(null, game.playerBullets.head.next);
        }
    }

    @Test
    public void aShotKillsAnEnemyOnItsLastLifeAndScores30TimesLevelPlusOne() {
        synchronized (canvas) {
            // At level 2 a kill scores 30 * (2 + 1) = 90.
            game.level = 2;
            EnemyShip e = firstEnemy();
            e.x = e.startX = 100;
            e.life = 2;
            for (int shot = 1; shot <= 2; shot++) {
                // A shot placed 25 px below the enemy is 15 px below it after one tick. The empty
                // list shows each of the two shots was spent on the hit.
                game.playerBullets.add(new Bullet(e.x + 12, e.y + 25, 0, game, game.playerBullets, 0));
                ticks(1);
                assertEquals(null, game.playerBullets.head.next);
            }
            assertEquals(1, e.state);
            assertEquals(90, game.score);
        }
    }

    @Test
    public void powerUpRaisesWeaponTypeUpTo4AndChangesTheShot() {
        synchronized (canvas) {
            // A kind 2 power-up drifts 3 px a tick, so from 10 px above the ship it is 7 px above
            // after one tick and is picked up.
            game.enemyBullets.add(new Bullet(game.playerX - 10, game.playerY - 10, 2, game, game.enemyBullets, 0));
            ticks(1);
            assertEquals(1, game.weaponType);
            assertEquals(10, game.score);
            ticks(8);
            press(FIRE);
            ticks(1);
            // With weapon 1 a single fire puts two shots in play.
            assertEquals(2, game.playerBullets.size);
            game.weaponType = 4;
            // With the weapon already at 4, the kind 3 pickup leaves it at 4 and takes the score
            // from 10 to 110.
            game.enemyBullets.add(new Bullet(game.playerX - 10, game.playerY - 10, 3, game, game.enemyBullets, 0));
            ticks(1);
            assertEquals(4, game.weaponType);
            assertEquals(110, game.score);
        }
    }

    @Test
    public void hitsCostLivesUntilGameOverAndPlayAgainStartsAfresh() {
        synchronized (canvas) {
            // The score is set so that play again can be seen to reset it to 0.
            game.score = 500;
            hitPlayer();
            assertEquals(0, game.state);
            assertEquals(2, game.lives);
            press(FIRE);
            hitPlayer();
            press(FIRE);
            hitPlayer();
            assertEquals(4, game.state);
            // The tap lands 10 px in from the play-again button's corner at 55,196.
            tap(55 + 10, 196 + 10);
            assertEquals(0, game.state);
            assertEquals(3, game.lives);
            assertEquals(0, game.score);
            press(FIRE);
            game.lives = 1;
            hitPlayer();
            assertEquals(4, game.state);
            // Down moves the game-over focus to the menu button, and fire picks it, so the canvas
            // goes to the menu.
            press(DOWN);
            press(FIRE);
            assertEquals(1, canvas.state);
        }
    }

    @Test
    public void pauseByKeyOrHomeAndContinueKeepTheGame() throws Exception {
        synchronized (canvas) {
            game.score = 123;
            int enemies = game.enemies.size;
            press(RIGHT_SOFT);
            assertEquals(1, canvas.state);
            press(FIRE);
            assertEquals(2, canvas.state);
            // The same home-button point the menu tests use pauses the game.
            tap(187 + 10, 295 + 10);
            assertEquals(1, canvas.state);
            assertEquals(true, Phone.get(canvas.menu, "continueEnabled"));
            press(FIRE);
            assertEquals(2, canvas.state);
            // Continue resumes the same GameScreen object, not a new one, with its score and
            // enemies kept.
            assertSame(game, canvas.gameScreen);
            assertFalse(game.suspended);
            assertEquals(1, game.state);
            assertEquals(123, game.score);
            assertEquals(enemies, game.enemies.size);
        }
    }

    @Test
    public void dragFromTheShipMovesItTowardTheFinger() {
        synchronized (canvas) {
            // Five px right of the ship is inside the drag area, so this press starts a drag and
            // does not fire.
            canvas.pointerPressed(game.playerX + 5, game.playerY);
            canvas.pointerDragged(60, 200);
            ticks(1);
            assertTrue(game.playerX < 120 && game.playerX > 60);
            assertTrue(game.playerY < 300 && game.playerY > 200);
            ticks(30);
            canvas.pointerReleased(60, 200);
            // After 31 ticks the ship sits on the finger, and the empty shot list shows the drag
            // never fired.
            assertEquals(60, game.playerX);
            assertEquals(200, game.playerY);
            assertEquals(null, game.playerBullets.head.next);
            // Dragged above the field, the ship stops at its top edge.
            canvas.pointerPressed(60, 200);
            canvas.pointerDragged(60, 10);
            ticks(30);
            assertEquals(46, game.playerY);
            assertEquals(-1, game.targetPlayerY);
        }
    }

    @Test
    public void aShotIntoTheBossIsSpentOnIt() {
        synchronized (canvas) {
            game.bossActive = true;
            game.bossX = 90;
            game.bossY = 72;
            // The boss is at 92..162 by 42..102 once it has moved this tick, over the second
            // enemy; a shot spent on the boss is not tried against the enemies after it.
            EnemyShip second = (EnemyShip) game.enemies.head.next.next;
            second.x = second.startX = 100;
            second.y = second.startY = 60;
            second.life = 2;
            // add puts each node straight after the head, so the shot added later is first in the
            // list and away is last.
            Bullet away = new Bullet(200, 300, 0, game, game.playerBullets, 0);
            game.playerBullets.add(away);
            game.playerBullets.add(new Bullet(second.x + 12, second.y + 25, 0, game, game.playerBullets, 0));
            ticks(1);
            // The second enemy keeps both lives, and only away is left in the list.
            assertEquals(2, second.life);
            assertSame(away, game.playerBullets.head.next);
            assertEquals(null, away.next);
            // The last shot in the list too.
            game.playerBullets.clear();
            // After one tick this shot is at 130,100, inside the boss's 92..162 by 42..102.
            game.playerBullets.add(new Bullet(130, 110, 0, game, game.playerBullets, 0));
            ticks(1);
            assertEquals(null, game.playerBullets.head.next);
            ticks(6);
            // These hits alone do not defeat the boss.
            assertFalse(game.bossDefeated);
        }
    }

    @Test
    public void aClearedWaveLeadsToTheNextLevel() {
        synchronized (canvas) {
            game.enemies.clear();
            // With no enemies left, the next tick starts the level-up banner, state 3, and the
            // loop waits up to 200 ticks for it to end.
            ticks(1);
            assertEquals(3, game.state);
            for (int i = 0; i < 200 && game.state == 3; i++) {
                ticks(1);
            }
            assertEquals(0, game.state);
            assertEquals(1, game.level);
            press(FIRE);
            assertEquals(1, game.state);
            assertEquals(15, game.enemies.size);
            // The level 1 wave has 15 enemies of kind 1.
            assertEquals(1, firstEnemy().kind);
        }
    }
}
