/*
 * Runs the program's one canvas and the thread that drives it. After a two-second splash, the
 * thread has the screens built and then, every 50 ms, ticks either the menu's scroll or the game
 * and asks for a repaint. The tick runs holding the canvas's lock, as paint does, so a frame is
 * never drawn halfway through a tick. The key and pointer handlers take no lock and route input by
 * state to the menu or the game. paintGame reads the game's fields directly and draws back to
 * front: background, stars, enemies, boss, shots and ship, with the panel last.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas that runs the program: the splash, then the menu (GameConfig) and the
 * game (GameScreen), ticked about every 50 ms, with keys and pointer routed to the screen shown.
 */
public final class ShootingCanvas extends Canvas implements Runnable {
    /**
     * Both are read only in states 1 and 2, which run sets after splash.initGame. In state 0 every
     * handler does nothing.
     */
    public GameConfig menu;
    public GameScreen gameScreen;
    /**
     * 0 splash, 1 menu, 2 game.
     */
    public int state;
    /**
     * Holds the three images that paint shows in state 0.
     */
    private SplashScreen splash;
    /**
     * Set by a press on the ship; a drag then moves the ship toward the finger.
     */
    private boolean dragging;

    public ShootingCanvas(Shooting midlet) {
        setFullScreenMode(true);
        splash = new SplashScreen(midlet);
        // The thread starts before this constructor returns, but run's first step is a 2000 ms
        // sleep, so initGame comes only after it.
        new Thread(this).start();
    }

    public final void switchToMenu(boolean canContinue) {
        // The menu is started before state points at it, so the tick and paint go to a menu that
        // has already been started.
        menu.start(canContinue);
        state = 1;
    }

    /**
     * Shows the splash for a moment, then builds the menu and the game screen (initGame reads
     * midlet.canvas, set once the constructor has returned) and ticks the screen shown.
     */
    public final void run() {
        try {
            Thread.sleep(2000);
            splash.initGame();
            switchToMenu(false);
            while (true) {
                // paint is synchronized on this same canvas, and the tests hold this lock too, so
                // a tick never overlaps a frame or a test's steps.
                synchronized (this) {
                    // switchToMenu has set state 1 before the loop, so the else branch is the game
                    // in state 2.
                    if (state == 1) {
                        menu.updateScroll();
                    } else {
                        gameScreen.update();
                    }
                }
                // repaint only queues a frame, and it is called outside the lock because paint
                // takes the lock itself.
                repaint();
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            // the program ends
        }
    }

    protected final void keyPressed(int keyCode) {
        if (state == 1) {
            menu.handleKey(keyCode);
        } else if (state == 2) {
            gameScreen.onKeyPressed(keyCode);
        }
    }

    protected final void keyRepeated(int keyCode) {
        if (state == 1) {
            menu.keyHeld(keyCode);
        }
    }

    /**
     * In the game, releasing any key, not only the one held, zeroes keyDirection.
     */
    protected final void keyReleased(int keyCode) {
        if (state == 1) {
            menu.clearKeyRepeat();
        } else if (state == 2) {
            gameScreen.keyDirection = 0;
        }
    }

    /**
     * In the game: the game-over buttons and the home button act on release; a press on the ship
     * starts a drag, and a tap anywhere else fires, as the fire key does.
     */
    protected final void pointerPressed(int x, int y) {
        GameScreen s = gameScreen;
        if (state == 1) {
            menu.pointerPressed(x, y);
        } else if (state == 2 && s.state == 4) {
            s.playAgainButton.contains(x, y);
            s.menuButton.contains(x, y);
        } else if (state == 2 && !s.homeButton.contains(x, y)) {
            // The ship is drawn centred on playerX, playerY. A press within 14 px across and 10 px
            // up or down of that point starts a drag: playerX + 5 does, playerX + 15 fires
            // instead.
            dragging = Math.abs(x - s.playerX) <= 14 && Math.abs(y - s.playerY) <= 10;
            if (!dragging) {
                // -5 is the code the tests name FIRE.
                s.onKeyPressed(-5);
            }
        }
    }

    protected final void pointerDragged(int x, int y) {
        if (state == 1) {
            menu.pointerDragged(y);
        } else if (state == 2 && dragging) {
            gameScreen.targetPlayerX = x;
            gameScreen.targetPlayerY = y;
        }
    }

    protected final void pointerReleased(int x, int y) {
        GameScreen s = gameScreen;
        // Every release ends a drag, in any state.
        dragging = false;
        if (state == 1) {
            menu.pointerReleased(x, y);
        } else if (state == 2) {
            // releasedAt clicks only a button its press highlighted. In play a press highlights
            // only the home button, so in play the first two return false here and the release
            // reaches home.
            if (s.playAgainButton.releasedAt(x, y)) {
                // The choice is set first, so the fire key acts on the button that was tapped.
                s.menuChoice = 0;
                s.onKeyPressed(-5);
            } else if (s.menuButton.releasedAt(x, y)) {
                s.menuChoice = 1;
                s.onKeyPressed(-5);
            } else if (s.homeButton.releasedAt(x, y)) {
                s.pause();
            }
        }
    }

    protected final synchronized void paint(Graphics g) {
        if (state == 0) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, on the 240-wide screen, where x 120 is
            // the centre.
            g.drawImage(splash.backgroundImage, 0, 0, 20);
            g.drawImage(splash.logoImage, 120, 130, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(splash.splashImage, 120, 230, Graphics.HCENTER | Graphics.VCENTER);
        } else if (state == 1) {
            menu.paint(g);
        } else {
            paintGame(g, gameScreen);
        }
    }

    private void paintGame(Graphics g, GameScreen s) {
        // The background is drawn at each of the game's three vertical offsets.
        g.drawImage(s.backgroundImage, 0, s.bgOffsetA, 20);
        g.drawImage(s.backgroundImage, 0, s.bgOffsetB, 20);
        g.drawImage(s.backgroundImage, 0, s.bgOffsetC, 20);
        // Game over draws only its own screen and returns, so no stars, entities or panel show.
        if (s.state == 4) {
            g.drawImage(s.gameOverImage, 120, 40, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(s.yourScoreImage, 120, 95, Graphics.HCENTER | Graphics.TOP);
            s.drawScore(s.score, g, 82, 131);
            g.drawImage(s.menuLineImage, 50, 186, 20);
            s.playAgainButton.paint(g);
            g.drawImage(s.menuLineImage, 50, 236, 20);
            s.menuButton.paint(g);
            g.drawImage(s.menuLineImage, 50, 286, 20);
            // The choice in focus is drawn pressed, and its touch state is left as it was.
            ButtonSprite focus = s.menuChoice == 0 ? s.playAgainButton : s.menuButton;
            int touched = focus.highlighted;
            focus.highlighted = 1;
            focus.paint(g);
            focus.highlighted = touched;
            return;
        }
        for (int i = 0; i < 16; i++) {
            // The third star value halved, plus one, picks the blink image, e.g. 5 gives (5 >> 1)
            // + 1 = 3, so image 0 is never used for a star.
            g.drawImage(s.blinkImages[(s.starPositions[i][2] >> 1) + 1], s.starPositions[i][0], s.starPositions[i][1], 20);
        }
        for (ListNode n = s.enemies.head.next; n != null; n = n.next) {
            EnemyShip e = (EnemyShip) n;
            // Enemy state 0 draws the ship, 1 to 4 an explosion frame, 5 nothing, and above 5 the
            // 50-point label.
            if (e.state == 0) {
                // The second image is used only after frame 4 and only for kinds that have one.
                boolean alt = s.enemyAnimFrame > 4 && s.enemyImagesAlt[e.kind] != null;
                g.drawImage(alt ? s.enemyImagesAlt[e.kind] : s.enemyImages[e.kind], e.x, e.y, 20);
            } else if (e.state < 5) {
                g.drawImage(s.explosionFrames[e.state], e.x, e.y, 20);
            } else if (e.state > 5) {
                g.drawImage(s.points50Image, e.x, e.y, 20);
            }
        }
        if (s.bossActive) {
            // The boss is drawn 30 px above bossY. Once defeated it shows explosion frame
            // hitTimer, and otherwise bossFrame picks one of its two images.
            g.drawImage(s.bossDefeated ? s.explosionFrames[s.hitTimer] : s.bossFrame == 0 ? s.enemy10Image : s.enemy10aImage, s.bossX, s.bossY - 30, 20);
        }
        if (s.bossShooting) {
            g.drawImage(s.chakraImage, s.bossShotX, s.bossShotY, 20);
        }
        // Red is set here for the mini bosses' filled squares.
        g.setColor(0xFF0000);
        if (s.miniBossA) {
            paintMiniBoss(g, s, s.miniBossAX, s.miniBossAY, s.miniBossAHit);
        }
        if (s.miniBossB) {
            paintMiniBoss(g, s, s.miniBossBX, s.miniBossBY, s.miniBossBHit);
        }
        for (ListNode n = s.enemyBullets.head.next; n != null; n = n.next) {
            Bullet b = (Bullet) n;
            // Kinds 0 and 1 are shots centred on x, and kinds 2 and 3 are power-ups anchored
            // top-left.
            if (b.kind < 2) {
                g.drawImage(s.bullet1Image, b.x, b.y, Graphics.HCENTER | Graphics.TOP);
            } else {
                g.drawImage(b.kind == 2 ? s.boster1Image : s.boster2Image, b.x, b.y, 20);
            }
        }
        for (ListNode n = s.playerBullets.head.next; n != null; n = n.next) {
            Bullet b = (Bullet) n;
            // A player shot's image follows its angle: 0 straight up, 180 left side, below 90
            // right side, 90 to 269 left, and 270 on right. For example, 45 draws
            // bombRightSideImage and 225 bombLeftImage.
            g.drawImage(b.angle == 0 ? s.bulletImage : b.angle == 180 ? s.bombLeftSideImage : b.angle < 90 ? s.bombRightSideImage
                    : b.angle < 270 ? s.bombLeftImage : s.bombRightImage, b.x, b.y, Graphics.HCENTER | Graphics.TOP);
        }
        int centre = Graphics.HCENTER | Graphics.VCENTER;
        // State 2 is the ship hit: an explosion frame and the life-lost banner take the ship's
        // place.
        if (s.state == 2) {
            g.drawImage(s.explosionFrames[s.hitFrames], s.playerX, s.playerY, centre);
            g.drawImage(s.lifeGoneImage, 120, 160, centre);
        } else {
            g.drawImage(s.planeFrames[s.animFrame], s.playerX, s.playerY, centre);
            // While invulnerable, a white 40 px circle rings the ship.
            if (s.invulnerable) {
                g.setColor(0xFFFFFF);
                g.drawArc(s.playerX - 20, s.playerY - 20, 40, 40, 0, 360);
            }
            if (s.levelUp) {
                g.drawImage(s.explosionFrames[s.explosionFrame], s.playerX, s.playerY, centre);
            }
        }
        // The panel is drawn after the field, so shots and enemies pass under it, and the score
        // and lives go on top.
        g.drawImage(s.panelImage, 0, 0, 20);
        g.setColor(0xFFFFFF);
        g.setFont(TextWrapper.smallFont);
        g.drawString(String.valueOf(s.score), 5, 5, 20);
        g.drawImage(s.lifeIconImage, 178, 6, 20);
        s.drawLives(s.lives, g, 186, 7);
        // The time bar shrinks as the 43 seconds of a life run out.
        g.setClip(20, 27, Math.max(0, 200 * (43 - s.elapsedSeconds) / 43), 8);
        // The clip limits this image to the bar's width. At 10 seconds that is 200 * 33 / 43 = 153
        // px, and past 43 seconds max holds it at 0.
        g.drawImage(s.timeSliderImage, 20, 27, 20);
        // The clip is reset to the whole 240x320 screen so the home button and banner are not cut.
        g.setClip(0, 0, 240, 320);
        s.homeButton.paint(g);
        if (s.state == 3) {
            g.drawImage(s.levelUpImage, 120, s.waveBanner, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * A mini boss is a 30-pixel square, exploding while hit.
     */
    private void paintMiniBoss(Graphics g, GameScreen s, int x, int y, boolean hit) {
        if (hit) {
            // Mini bosses share the boss's hitTimer for their explosion frame.
            g.drawImage(s.explosionFrames[s.hitTimer], x, y, 20);
        } else {
            g.fillRect(x, y, 30, 30);
        }
    }
}
