/*
 * Runs one session of a vertical shooter on a 240x320 field. The constructor loads sprites and
 * sound players, resetGame sets up a fresh session, and each call to update advances a state
 * machine held in `state`: 0 waits to launch a wave, 1 is play, 2 is the dying sequence, 3 is the
 * stage-clear tally and 4 is game over. onKeyPressed turns key codes into a movement direction,
 * fire requests, wave launches and game-over menu choices, and it also spawns each level's enemy
 * formation. The three EntityLists are walked from a head node that carries no entity, and nodes
 * are removed in place through their predecessor. Waves are timed by wall-clock playTime, which
 * resetTimer zeroes when a wave starts and which ends the wave at 43 seconds.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Gameplay state: player, enemies, bullets, bosses, scoring and sounds.
 */
public final class GameScreen {
    /**
     * Owner object that supplies the canvas, the display, the screen size and the setting flags:
     * setting[0] enables sound and setting[1] enables vibration.
     */
    private Shooting game;
    private Random random;
    /**
     * Sound players, each playing one WAV resource. The bomb and explosion players are created in
     * the constructor and recreated by their play methods if they are null. The power-up player is
     * only created on the first pickup.
     */
    private Player bombPlayer, explosionPlayer, powerUpPlayer;

    /**
     * Starts at 3. A death with lives above 1 costs one life, and a death at 1 ends the game, so
     * three deaths end a session. An extra life is granted only while lives <= 1.
     */
    public int lives;
    /**
     * Set to 1 by resetGame. It scales enemy aggression: the fire cadence divisor is 30 -
     * 2*weaponLevel (28 ticks at level 1), the shooter count per volley is weaponLevel (halved
     * above 3), and weaponLevel + 2 random shooters are picked in updateEnemies.
     */
    private int weaponLevel;
    public int level;
    /**
     * Game phase read by update and onKeyPressed: 0 pre-wave, 1 playing, 2 dying, 3 stage-clear
     * tally, 4 game over.
     */
    public int state;
    /**
     * Raised by one per power-up pickup and capped at 4. It is reset to 0 on every death and
     * selects the fire pattern in update (1, 2, 3, 4 or 4 bullets per volley).
     */
    public int weaponType = 0; // 0-4
    /**
     * Milliseconds of unpaused play in the current wave. It is accumulated in state 1 from the
     * wall-clock gap since lastTickTime.
     */
    public long playTime;
    public long lastTickTime;
    public Image bulletImage, bombLeftSideImage, bombRightSideImage;
    public Image bombLeftImage, bombRightImage;
    public Image[] enemyImages, enemyImagesAlt;
    public Image panelImage;
    public Image lifeIconImage;
    public Image bullet1Image;
    public Image[] planeFrames;
    public Image[] explosionFramesCopy;
    private Image numberImage;
    public Image[] explosionFrames;
    public Image[] playerImages = new Image[2];
    /**
     * Player centre. Collisions test a box reaching 14 px left and right and 10 px up and down
     * from this point.
     */
    public int playerX = 120, playerY = 300;
    public int fieldWidth, fieldHeight, canvasWidth, canvasHeight;
    public int tick;

    private boolean started = false;
    /**
     * One row per star: [0] x, [1] y, [2] a 0..15 phase. All three are filled by resetGame and
     * advanced by updateStars.
     */
    int[][] starPositions = new int[16][3];

    /**
     * Player shots; enemies; enemy shots together with power-ups (kinds 2 and 3 in the
     * enemyBullets list).
     */
    public EntityList playerBullets, enemies, enemyBullets;
    /**
     * True while paused. update skips all game logic while it is set, and the next key press in
     * onKeyPressed clears it.
     */
    public boolean suspended = false;
    /**
     * Shared enemy fire clock used by updateEnemies. A value of 0, or the current level's entry in
     * enemyFireIntervals, makes updateEnemies pick new shooters. Deaths reset it to 0 so the next
     * pass reschedules.
     */
    public int enemyFireTimer = 0;

    public int score = 0;
    public int menuChoice = 0; // 0 = retry, 1 = menu
    boolean invulnerable = false;
    Image boster2Image;

    Image boster1Image;
    Image bosterStarImage;
    Image lifeGoneImage;
    Image timeSliderImage;
    Image menuLineImage;
    Image chakraImage;
    Image[] blinkImages = new Image[9];
    // Hit box sizes (width, height) per enemy kind
    private byte[][] enemySizes = {
            {25, 30},
            {29, 30},
            {33, 29},
            {39, 39},
            {23, 32},
            {31, 31},
            {22, 31},
            {29, 35},
            {27, 28},
            {28, 38}
    };
    /**
     * One interval per level 0..9. Level indexes this array and enemyFireJitter directly, so level
     * must stay within 0..9.
     */
    private int[] enemyFireIntervals = {
            386, 352, 156, 156, 80, 100, 100, 140, 140, 140
    };
    /**
     * Subtracted from the level's interval to bound the random fire offset. At level 2 that is 156
     * - 20 = 136, so offsets fall in 0..135.
     */
    private byte[] enemyFireJitter = {0, 0, 20, 20, 16, 16, 16, 16, 16, 16};
    private InputStream bombStream, explosionStream, powerUpStream;
    /**
     * animFrame cycles 0..4 and bulletFrame 0..4. hitFrames is the death/explosion frame, capped
     * at 9. waveFrame and flashTimer are read elsewhere if at all.
     */
    int animFrame, hitFrames, bulletFrame, waveFrame, flashTimer;

    private int tickCount;

    int bulletTimer;
    private int effectTimer;
    /**
     * Countdown for the post-pickup shield. It is held at 180 while not invulnerable, so each
     * pickup starts from full.
     */
    private int shieldTimer = 180;
    Image levelUpImage;
    Image gameOverImage;
    ButtonSprite homeButton;
    ButtonSprite menuButton;

    ButtonSprite playAgainButton;
    /**
     * Fire request consumed by update: while it is set in state 1 a volley spawns. bulletTimer and
     * effectPending then hold off new requests for a few frames.
     */
    boolean firePending;
    private boolean effectPending;

    /**
     * Starts at 1 and grows when a stage is cleared with level % 9 == 0 (levels 0 and 9). It is
     * passed to every new EnemyShip.
     */
    private int stageCount;
    int levelPhase;
    int explosionFrame, elapsedSeconds, enemyAnimFrame;
    boolean levelUp;
    public Image backgroundImage;
    /**
     * Y offsets of three background copies spaced 320 px apart. They scroll together and each
     * wraps from 320 back to -640.
     */
    int bgOffsetA, bgOffsetB, bgOffsetC;
    Image points50Image;
    Image enemy10Image;

    Image enemy10aImage;
    Image yourScoreImage;
    private Image finalNumberImage;
    private boolean evenColumn;
    /**
     * Boss flags. bossActive means on screen, bossDefeated starts the 10-frame removal countdown,
     * and bossShooting means a boss shot is in flight.
     */
    boolean bossActive, bossDefeated, bossShooting;
    private boolean bonusPending;

    int bossX, bossY;
    private int bossIndex;

    int bossFrame;
    private int bossPattern;

    private int bossShotCounter;
    int bossShotY;
    int bossShotX;
    /**
     * Slots 1..3 hold boss start X values set in resetGame. randomRange(1, 3) only yields 1 or 2,
     * so bosses restart at x 10 or 140. Slot 2 is also the respawn X after the boss falls off
     * screen.
     */
    private int[] bossXPositions = new int[4];
    private boolean stageClear;

    /**
     * Mini boss A enters from the left edge (x 10) and B from the right (x 220). Each flag means
     * alive, and each *Hit flag starts its 10-frame removal.
     */
    boolean miniBossA, miniBossAHit;
    private boolean miniBossAActive;
    boolean miniBossB, miniBossBHit;

    private boolean miniBossBFlag;

    boolean miniBossAKill;
    private boolean bossHitPending;
    boolean bossHit;
    /**
     * Easing target for the player, with -1 meaning none. Every key press clears both targets, and
     * update eases toward them.
     */
    int targetPlayerX = -1, targetPlayerY = -1;
    private int tickBlink, levelUpFrames;
    int hudFrame, waveBanner;
    private int stageTimerB;
    int miniBossAY, miniBossAX, miniBossBY, miniBossBX, miniBossAHitCount;
    private int bossHits, kills, scoreBonus, blinkPhase;
    int stageNumber, hitTimer;
    private int shieldFrames;
    int keyDirection;
    private boolean miniBossACooldown, miniBossBCooldown;
    /**
     * bonusTimer is reset on stage clear and new game. miniBossBHitCount counts bullets absorbed
     * by mini boss B.
     */
    int bonusTimer = 0, miniBossBHitCount;

    /**
     * Every image and sound load runs inside one try block. An exception there prints its trace
     * and skips the remaining loads, but the lists and field sizes below are still set.
     */
    public GameScreen(Shooting game) {
        this.game = game;
        try {
            bulletImage = Image.createImage("/bullet.png");
            bullet1Image = Image.createImage("/bullet1.png");

            bombLeftSideImage = Image.createImage("/player-bomb-leftside.png");
            bombRightSideImage = Image.createImage("/player-bomb-rightside.png");
            bombLeftImage = Image.createImage("/player-bomb-left.png");
            bombRightImage = Image.createImage("/player-bomb-right.png");

            // Enemy sprites, indexed by kind
            enemyImages = new Image[10];
            // Alternate sprites exist only for kinds 2..9, so slots 0 and 1 of enemyImagesAlt stay
            // null.
            enemyImagesAlt = new Image[10];
            for (int i = 0; i <= 9; i++) {
                enemyImages[i] = Image.createImage("/enemy" + i + ".png");
            }
            // File names follow "/enemy<kind>a.png".
            for (int i = 2; i <= 9; i++) {
                enemyImagesAlt[i] = Image.createImage("/enemy" + i + "a.png");
            }

            panelImage = Image.createImage("/panel.png");
            lifeIconImage = Image.createImage("/life_icon.png");

            playerImages[0] = Image.createImage("/player1.png");
            playerImages[1] = Image.createImage("/player.png");
            gameOverImage = Image.createImage("/gameover.png");
            levelUpImage = Image.createImage("/levelup.png");
            Image.createImage("/upgrade.png");
            lifeGoneImage = Image.createImage("/life-gone.png");

            // Nine slots, but the loop below fills only indices 0..4.
            planeFrames = new Image[9];
            explosionFrames = new Image[10];
            explosionFramesCopy = new Image[10];
            for (int i = 0; i < 5; i++) {
                planeFrames[i] = Image.createImage("/playerframe/plane" + i + ".png");
            }
            for (int i = 0; i < 10; i++) {
                explosionFrames[i] = Image.createImage("/explosion/" + i + ".png");
                explosionFramesCopy[i] = Image.createImage("/explosion/" + i + ".png");
            }
            // Loaded from index 1, so blinkImages[0] stays null.
            for (int i = 1; i <= 8; i++) {
                blinkImages[i] = Image.createImage("/blink/blink_0" + i + ".png");
            }
            boster2Image = Image.createImage("/boster2.png");
            boster1Image = Image.createImage("/boster1.png");
            Image.createImage("/boster4.png");
            Image.createImage("/boster3.png");
            backgroundImage = Image.createImage("/gamebg.png");

            bosterStarImage = Image.createImage("/boster-star.png");

            // Score digit sprite sheet
            numberImage = Image.createImage("/number.png");
            random = new Random();

            // Players are prefetched here from resource streams with the "audio/X-wav" content
            // type. powerUpPlayer is left for playPowerUpSound to create on first use.
            bombStream = getClass().getResourceAsStream("/bomb1.wav");
            explosionStream = getClass().getResourceAsStream("/bomb.wav");
            bombPlayer = Manager.createPlayer(bombStream, "audio/X-wav");
            explosionPlayer = Manager.createPlayer(explosionStream, "audio/X-wav");

            timeSliderImage = Image.createImage("/time-slider.png");

            points50Image = Image.createImage("/50-points.png");
            Image.createImage("/75-points.png");
            enemy10Image = Image.createImage("/enemy10.png");
            enemy10aImage = Image.createImage("/enemy10a.png");

            // Home button (normal / pressed)
            homeButton = new ButtonSprite(0, 0, "/home-game0.png", "/home-game1.png");

            yourScoreImage = Image.createImage("/yourscore.png");

            // Large digit sheet for the final score
            finalNumberImage = Image.createImage("/number-final-score.png");

            menuButton = new ButtonSprite(0, 0, "/menu.png", "/menu1.png");

            playAgainButton = new ButtonSprite(0, 0, "/playagain0.png", "/playagain1.png");

            menuLineImage = Image.createImage("/Menu/line.png");
            // Game-over screen button positions in the 240x320 field.
            playAgainButton.setPosition(55, 196);
            menuButton.setPosition(85, 246);
            chakraImage = Image.createImage("/chakra.png");
            homeButton.setPosition(187, 295);
        } catch (Exception e) {
            e.printStackTrace();
        }
        playerBullets = new EntityList();
        enemyBullets = new EntityList();
        enemies = new EntityList();
        // Game logic uses a fixed 240x320 field whatever the canvas size, which is kept separately
        // in canvasWidth/canvasHeight.
        fieldWidth = 240;
        fieldHeight = 320;
        canvasWidth = game.Width;
        canvasHeight = game.Height;
    }

    /**
     * Returns every counter and flag to a new-game state: level 0, three lives, weapon 0, state 0,
     * player at (120, 300). It also builds the star field, which is only generated here, so it
     * must run before update draws stars.
     */
    public final void resetGame() {
        bonusTimer = 0;
        elapsedSeconds = 0;
        targetPlayerX = -1;
        targetPlayerY = -1;
        menuChoice = 0;
        keyDirection = 0;
        bossHit = false;
        hitTimer = 0;
        bossHitPending = false;
        miniBossAKill = false;
        miniBossBFlag = false;
        stageNumber = 0;
        miniBossB = false;
        miniBossBHit = false;
        blinkPhase = 0;
        scoreBonus = 0;
        bossPattern = 0;
        bossHits = 0;
        kills = 0;
        miniBossAHitCount = 0;
        miniBossA = false;
        miniBossAX = 10;
        miniBossBX = 220;
        miniBossAY = 0;
        miniBossBY = 0;
        stageClear = false;
        stageTimerB = 0;
        waveBanner = 320;
        tickBlink = 0;
        levelUpFrames = 0;
        bonusPending = false;
        // Boss start columns. Index 0 is not assigned here.
        bossXPositions[1] = 10;
        bossXPositions[2] = 140;
        bossXPositions[3] = 190;
        bossFrame = 0;
        bossDefeated = false;
        bossPattern = 0;
        bossActive = false;
        bossX = 10;
        bossIndex = 1;
        bgOffsetA = 0;
        // With offsets 0, -320 and -640 the three background copies tile a 960 px strip, one of
        // which covers the screen at any time.
        bgOffsetB = -320;
        bgOffsetC = -640;
        levelPhase = 1;
        levelUp = false;
        stageCount = 1;
        invulnerable = false;
        animFrame = 0;
        hitFrames = 0;
        bulletFrame = 0;
        tick = 0;
        bulletTimer = 0;
        effectTimer = 0;
        tickCount = 0;
        enemyFireTimer = 0;
        score = 0;
        lives = 3;
        weaponType = 0;
        weaponLevel = 1;
        playerX = 120;
        playerY = 300;
        state = 0;
        level = 0;
        suspended = false;
        // Generate random non-overlapping star field positions
        int[] starPerm = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
        // Fisher-Yates shuffle of 0..15: j is drawn from 0..i and swapped into slot i. Each star
        // therefore gets a distinct column, and x = column * 15 (240 >> 4). For example, column 7
        // gives x 105.
        int i = 15;
        int j;
        int tmp;
        while (i > 0) {
            j = Math.abs(random.nextInt() % (i + 1));
            tmp = starPerm[j];
            starPerm[j] = starPerm[i];
            starPerm[i] = tmp;
            // Assign X positions
            starPositions[i][0] = starPerm[i] * (fieldWidth >> 4);
            // The column also seeds the star's 0..15 phase.
            starPositions[i][2] = starPerm[i];
            i--;
        }
        // The loop stops at i = 1, so star 0 takes whichever value is left in slot 0.
        starPositions[0][0] = starPerm[0] * (fieldWidth >> 4);
        starPositions[0][2] = starPerm[0];
        // A second shuffle of the same array assigns distinct rows with y = row * 20 (320 >> 4).
        // Row 5 gives y 100.
        i = 15;
        while (i > 0) {
            // Generate Y sequence
            j = Math.abs(random.nextInt() % (i + 1));
            tmp = starPerm[j];
            starPerm[j] = starPerm[i];
            starPerm[i] = tmp;
            starPositions[i][1] = starPerm[i] * (fieldHeight >> 4);
            i--;
        }
        // Star 0's y uses fieldHeight >> 3, i.e. steps of 40.
        starPositions[0][1] = starPerm[0] * (fieldHeight >> 3);
        // Zeroes playTime so the 43-second wave clock starts fresh.
        resetTimer();
        explosionFrame = 1;
    }

    /**
     * Draws a number from finalNumberImage, a strip of 19x20 digit cells laid out 0..9 left to
     * right. The row is fixed at y 131 and yPos does not affect drawing. The clip is reset to the
     * full field afterwards.
     */
    public final void drawScore(int value, Graphics g, int xPos, int yPos) {
        // Zero and negative values both show a single "0" cell at xPos.
        if (value <= 0) {
            // Draw "0" only
            g.setClip(xPos, 131, 19, 20);
            g.drawImage(finalNumberImage, xPos, 131, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 240, 320);
            return;
        }

        // Count digits
        int divisor = value;
        // Each digit advances xPrint by 19, so xPrint ends at the rightmost cell. For 305 it ends
        // at xPos + 57, and 5, 0 and 3 are drawn at xPos + 57, + 38 and + 19.
        int xPrint = xPos;
        do {
            xPrint += 19;
            divisor /= 10;
        } while (divisor > 0);

        // Draw digits from right to left
        do {
            // Clipping to one cell and shifting the strip left by 19 * digit puts that digit's
            // cell under the clip. Digit 3 draws the strip at xPrint - 57.
            int digit = value % 10;
            g.setClip(xPrint, 131, 19, 20);
            g.drawImage(
                    finalNumberImage,
                    xPrint - 19 * digit,
                    131,
                    Graphics.TOP | Graphics.LEFT
            );
            xPrint -= 19;
            value /= 10;
        } while (value != 0);

        g.setClip(0, 0, 240, 320);
    }

    /**
     * min is not used: the result is 1 + |random| % (max - 1), i.e. 1..max-1. randomRange(1, 3)
     * gives 1 or 2, randomRange(1, 2) always gives 1, and max must exceed 1 to avoid a zero
     * divisor.
     */
    private int randomRange(int min, int max) {
        return 1 + Math.abs(random.nextInt()) % (max - 1);
    }

    /**
     * Freezes update via suspended and asks the canvas to show its menu. lastTickTime is stamped
     * so the paused time is not added to playTime.
     */
    public final void pause() {
        suspended = true;
        game.canvas.switchToMenu(true);
        lastTickTime = System.currentTimeMillis();
    }

    /**
     * Used by the game-over "menu" choice. It empties all three entity lists before switching the
     * canvas out of the game.
     */
    public final void resume() {
        releaseResources();
        game.canvas.switchToMenu(false);
    }

    /**
     * Per-frame step. The auto-fire and pause checks run first, then shared timers, player easing,
     * clamping and scrolling, then the branch for the current state. At the end tick is wrapped to
     * 0..1023.
     */
    public final void update() {
        long now = System.currentTimeMillis();
        // With auto-fire on, a shot is requested every 10th call, but only when the previous
        // shot's cooldown has finished. This counter runs even while suspended.
        if (GameConfig.autoFire) {
            tickBlink++;
            if (tickBlink % 10 == 0 && bulletTimer == 0) {
                firePending = true;
            }
        }
        if (!suspended) {
            // Fire pipeline. On the first frame bulletTimer becomes 1 and the volley spawns in
            // state 1. On the second it becomes 2, firePending clears and effectPending starts.
            // effectTimer then counts to 6 before bulletTimer returns to 0, so a new request is
            // accepted about six frames later.
            if (firePending) {
                bulletTimer++;
                if (bulletTimer > 1) {
                    effectPending = true;
                    firePending = false;
                }
            }
            if (effectPending) {
                effectTimer++;
                if (effectTimer > 5) {
                    bulletTimer = 0;
                    effectTimer = 0;
                    effectPending = false;
                }
            }
            // Shield. For 15 frames nothing changes, then shieldTimer falls 15 per frame. 180 - 13
            // * 15 = -15 < -10, so invulnerability lasts 28 frames in all.
            if (invulnerable) {
                shieldFrames++;
                if (shieldFrames > 15) {
                    shieldTimer -= 15;
                }
                if (shieldTimer < -10) {
                    invulnerable = false;
                    explosionFrame = 1;
                    shieldFrames = 0;
                }
            }
            // Level-up animation. explosionFrame steps on every second frame from 1 to 8, i.e. 14
            // frames, then resets to 1.
            if (levelUp) {
                levelUpFrames++;
                if (levelUpFrames % 2 == 0) {
                    explosionFrame++;
                }
                if (explosionFrame >= 8) {
                    explosionFrame = 1;
                    levelUpFrames = 0;
                    levelUp = false;
                }
            }
            if (!invulnerable) {
                shieldTimer = 180;
            }
            // Eases playerX toward the target by a fifth of the remaining gap per frame and snaps
            // once within 5 px. From 100 toward 150 the first steps give 110, 118 and 124. Outside
            // 15..220 the player is pulled back to 16 or 219 and the target dropped.
            if (targetPlayerX != playerX && targetPlayerX != -1) {
                if (playerX >= 15 && playerX <= 220) {
                    playerX += (targetPlayerX - playerX) / 5;
                    if (Math.abs(playerX - targetPlayerX) < 5) {
                        playerX = targetPlayerX;
                        targetPlayerX = -1;
                    }
                } else {
                    if (playerX < 15) {
                        playerX = 16;
                        targetPlayerX = -1;
                    } else if (playerX > 220) {
                        playerX = 219;
                        targetPlayerX = -1;
                    }
                }
            }
            // Same easing for Y within 45..310.
            if (playerY != targetPlayerY && targetPlayerY != -1 && playerY >= 45 && playerY <= 310) {
                playerY += (targetPlayerY - playerY) / 5;
                if (Math.abs(playerY - targetPlayerY) < 5) {
                    playerY = targetPlayerY;
                    targetPlayerY = -1;
                }
            } else {
                // Runs whenever no Y easing happened, so key movement that takes playerY below 45
                // or above 310 is pulled back to 46 or 309 on the next frame.
                if (playerY < 45) {
                    playerY = 46;
                    targetPlayerY = -1;
                } else if (playerY > 310) {
                    playerY = 309;
                    targetPlayerY = -1;
                }
            }
            // Total frame count for the session. It is only reset by resetGame.
            tickCount++;
            // Background scroll
            if (state == 0 || state == 1) {
                // 8 px per frame. A copy starting at 0 reaches 320 after 40 frames and jumps to
                // -640, behind the other two.
                bgOffsetA += 8;
                bgOffsetB += 8;
                bgOffsetC += 8;
                if (bgOffsetA >= 320) {
                    bgOffsetA = -640;
                }
                if (bgOffsetB >= 320) {
                    bgOffsetB = -640;
                }
                if (bgOffsetC >= 320) {
                    bgOffsetC = -640;
                }
            }
            // Extra life
            if (scoreBonus > 2000) {
                // scoreBonus grows by 100 for each boss defeat and each power-up taken at full
                // weapon. Past 2000 it buys one life, but only when the player has at most one
                // left; otherwise it keeps accumulating.
                if (lives <= 1) {
                    lives += 1;
                    scoreBonus = 0;
                }
            }
            switch (state) {
                // Pre-wave: the player is held at spawn, and 10 frames after tick was zeroed the
                // wave is launched through onKeyPressed(-5), which switches to state 1.
                case 0:
                    playerX = 120;
                    playerY = 300;
                    tick++;
                    animFrame++;
                    if (animFrame > 4) {
                        animFrame = 0;
                    }
                    // Start the wave automatically after a short delay
                    if (tick >= 10) {
                        // Simulates the fire key, so the wave starts without input.
                        onKeyPressed(-5);
                    }
                    // hudFrame and blinkPhase toggle between 0 and 1 every frame.
                    hudFrame++;
                    blinkPhase++;
                    if (blinkPhase > 1) {
                        blinkPhase = 0;
                    }
                    if (hudFrame > 1) {
                        hudFrame = 0;
                    }
                    break;
                // Active play. The steps are: movement, boss and mini bosses, volley, enemy fire,
                // power-up drop, enemy update, enemy shots and pickups, player shots and their
                // hits, stage-clear check, then the wave clock.
                case 1:

                    // Direction codes match the keypad layout: 2 up, 4 left, 6 right, 8 down, at
                    // 10 px per frame while keyDirection holds that value.
                    switch (keyDirection) {
                        case 2:
                            if (playerY > 40) {
                                playerY -= 10;
                            }
                            break;
                        case 4:
                            if (playerX > 15) {
                                playerX -= 10;
                            }
                            break;
                        case 6:
                            if (playerX < 220) {
                                playerX += 10;
                            }
                            break;
                        case 8:
                            if (playerY < 310) {
                                playerY += 10;
                            }
                            break;
                        default:
                            break;
                    }
                    // The player's animation only cycles during the first 50 ticks of a wave.
                    if (tick <= 50) {
                        animFrame++;
                        if (animFrame > 4) {
                            animFrame = 0;
                        }
                    }
                    hudFrame++;
                    if (hudFrame > 1) {
                        hudFrame = 0;
                    }
                    blinkPhase++;
                    if (blinkPhase > 1) {
                        blinkPhase = 0;
                    }
                    // The boss is switched on at level 7 or above during whole seconds 20..22 of
                    // the wave.
                    if (level >= 7 && playTime / 1000L >= 20L && playTime / 1000L <= 22L) {
                        bossActive = true;
                    }
                    // Both mini bosses spawn at level 4 or above during whole seconds 10..11.
                    if (level >= 4 && playTime / 1000L >= 10L && playTime / 1000L < 12L) {
                        miniBossA = true;
                        miniBossB = true;
                    }
                    // After a boss defeat, the boss stays for 10 more frames. It is then removed
                    // and rearmed at a random start column (10 or 140). hitTimer is shared with
                    // the mini boss removal countdowns.
                    if (bossActive && bossDefeated) {
                        hitTimer++;
                        if (hitTimer > 9) {
                            hitTimer = 0;
                            bossActive = false;
                            bossDefeated = false;
                            bossShooting = false;
                            bossPattern = 0;
                            bossPattern = randomRange(1, 3);
                            bossX = bossXPositions[bossPattern];
                            bossY = 0;
                            bossHit = false;
                        }
                    }
                    // Boss path from y 0 in steps of 3: 0, 3, ..., 69, 72. At 72 it sits in the
                    // 70..74 band and slides right 2 px per frame until x 210. It then drops 5 px
                    // once, and from 77 on keeps falling 3 px per frame. From x 10 the slide takes
                    // 100 frames.
                    if (bossActive && !bossDefeated) {
                        bossFrame++;
                        if (bossFrame > 1) {
                            bossFrame = 0;
                        }
                        if (bossY < 70) {
                            bossY += 3;
                        } else if (bossY > 74) {
                            bossY += 3;
                        }

                        if (bossY >= 70 && bossY <= 74) {
                            if (bossX < 210) {
                                bossX += 2;
                            } else {
                                bossY += 5;
                            }
                        }

                        // Leaving the bottom brings the boss back to the top at x 140.
                        if (bossY > 330) {
                            bossY = 0;
                            bossX = bossXPositions[2];
                            bossDefeated = false;
                        }
                        bossShotCounter++;
                        // A boss shot fires every 100 ticks, from below the middle of the boss.
                        if (bossShotCounter % 100 == 0) {
                            // bossShotCounter resets here, so the modulo check fires every 100
                            // frames.
                            bossShooting = true;
                            bossShotCounter = 0;
                            bossShotY = bossY + 10;
                            bossShotX = bossX + 35;
                        }

                        // The shot falls 5 px per frame with a 6x15 box tested against the
                        // player's box. A hit starts the dying state and sends the boss back to
                        // the top at x 140.
                        if (bossShooting) {
                            bossShotY += 5;
                            if (playerX + 14 > bossShotX && playerX - 14 < bossShotX + 6 && playerY + 10 > bossShotY && playerY - 10 < bossShotY + 15) {
                                state = 2;
                                hitFrames = 0;
                                tick = 0;
                                weaponType = 0;
                                bossX = bossXPositions[2];
                                bossY = 0;
                                bossShooting = false;
                            }
                        }

                        // A shot past the bottom edge ends, which allows the next one.
                        if (bossShotY >= 320) {
                            bossShooting = false;
                        }
                    }
                    // Advanced after the boss block, so tick-based timers below see this frame's
                    // value.
                    tick++;

                    // Frame counters for bullet and enemy sprites, wrapping at 5 and 9.
                    bulletFrame++;
                    enemyAnimFrame++;
                    if (bulletFrame >= 5) {
                        bulletFrame = 0;
                    }
                    if (enemyAnimFrame >= 9) {
                        enemyAnimFrame = 0;
                    }
                    if (miniBossA || miniBossB) {
                        // miniBossAY and miniBossBY are vertical positions; when either comes
                        // within -10..+20 of the player's Y, both mini bosses switch to their fast
                        // horizontal charge.
                        if (miniBossAY == playerY || miniBossBY == playerY || miniBossAY > playerY - 10 && miniBossAY < playerY + 20 || miniBossBY > playerY - 10 && miniBossBY < playerY + 20) {
                            // Both flags switch together, so one mini boss lining up makes both
                            // charge.
                            miniBossAActive = true;
                            miniBossBFlag = true;
                        }
                        if (miniBossAActive && miniBossA) {
                            // Mini boss A charges right 8 pixels per tick using miniBossAX as
                            // its X; leaving past 240 clears all of its state, including the
                            // cooldown, so it can spawn again.
                            miniBossAX += 8;
                            // Past the right edge, A is reset to its spawn point (10, 0) with all
                            // its flags and its hit count cleared.
                            if (miniBossAX > 240) {
                                miniBossAX = 10;
                                miniBossAY = 0;
                                miniBossA = false;
                                miniBossAActive = false;
                                hitTimer = 0;
                                miniBossAHit = false;
                                miniBossA = false;
                                miniBossAX = 10;
                                miniBossAY = 0;
                                miniBossAActive = false;
                                miniBossAHitCount = 0;
                                hitFrames = 0;
                                miniBossAHit = false;
                                miniBossACooldown = false;
                            }
                        } else {
                            // Before charging, A drifts down 2 px per frame. Past y 320 it is
                            // cleared as if it had left the screen.
                            miniBossAY += 2;
                            if (miniBossAY > 320) {
                                miniBossAX = 10;
                                miniBossAY = 0;
                                miniBossAActive = false;
                                miniBossA = false;
                                hitTimer = 0;
                                miniBossAHit = false;
                                miniBossA = false;
                                miniBossAX = 10;
                                miniBossAY = 0;
                                miniBossAActive = false;
                                miniBossAHitCount = 0;
                                hitFrames = 0;
                                miniBossAHit = false;
                                miniBossACooldown = false;
                            }
                        }
                        // B charges left 8 px per frame from x 220. Below x 0 it is reset to its
                        // spawn point with its flags and hit count cleared.
                        if (miniBossBFlag && miniBossB) {
                            miniBossBX -= 8;
                            if (miniBossBX < 0) {
                                miniBossBX = 220;
                                miniBossBY = 0;
                                miniBossBFlag = false;
                                miniBossB = false;
                                hitTimer = 0;
                                miniBossAHit = false;
                                miniBossB = false;
                                miniBossBHit = false;
                                miniBossBY = 0;
                                miniBossBX = 220;
                                miniBossBFlag = false;
                                miniBossBHitCount = 0;
                                miniBossBCooldown = false;
                            }
                        } else {
                            // Before charging, B drifts down 2 px per frame and is cleared past y
                            // 320.
                            miniBossBY += 2;
                            if (miniBossBY > 320) {
                                miniBossBX = 220;
                                miniBossBY = 0;
                                miniBossBFlag = false;
                                miniBossB = false;
                                hitTimer = 0;
                                miniBossAHit = false;
                                miniBossB = false;
                                miniBossBHit = false;
                                miniBossBY = 0;
                                miniBossBX = 220;
                                miniBossBFlag = false;
                                miniBossBHitCount = 0;
                                miniBossBCooldown = false;
                            }
                        }
                        // Player collides with mini boss A
                        if (playerX + 14 > miniBossAX && playerX - 14 < miniBossAX + 30 && playerY + 10 > miniBossAY && playerY - 10 < miniBossAY + 30 && miniBossA) {
                            // A's 30x30 box touched the player. The player dies, and both mini
                            // bosses are switched off.
                            state = 2;
                            playExplosionSound();
                            weaponType = 0;
                            tick = 0;
                            miniBossA = false;
                            miniBossAActive = false;
                            hitTimer = 0;
                            miniBossAHit = false;
                            miniBossA = false;
                            miniBossAX = 10;
                            miniBossAY = 0;
                            miniBossBX = 220;
                            miniBossAActive = false;
                            miniBossAHitCount = 0;
                            miniBossB = false;
                            miniBossACooldown = false;
                        }
                        // Player collides with mini boss B
                        if (playerX + 14 > miniBossBX && playerX - 14 < miniBossBX + 30 && playerY + 10 > miniBossBY && playerY - 10 < miniBossBY + 30 && miniBossB) {
                            // B's 30x30 box touched the player. Same outcome as the A collision:
                            // the player dies and both mini bosses are cleared.
                            state = 2;
                            playExplosionSound();
                            weaponType = 0;
                            tick = 0;
                            miniBossA = false;
                            miniBossBFlag = false;
                            miniBossB = false;
                            hitTimer = 0;
                            miniBossAHit = false;
                            miniBossBHit = false;
                            miniBossA = false;
                            miniBossAX = 10;
                            miniBossAY = 0;
                            miniBossBX = 220;
                            miniBossAActive = false;
                            miniBossBHitCount = 0;
                            miniBossBCooldown = false;
                        }
                        // Mini bosses collide with each other
                        if (miniBossAX >= miniBossBX && miniBossAX <= miniBossBX + 30 && miniBossB && miniBossA) {
                            // Only X is compared: A's left edge inside B's 30 px span while both
                            // are alive. Since A charges right and B left, this usually happens
                            // when they cross mid-charge.
                            playExplosionSound();
                            miniBossAKill = true;
                        }
                        // After the collision, 10 frames pass before both mini bosses are reset
                        // together.
                        if (miniBossAKill) {
                            hitTimer++;
                            if (hitTimer > 9) {
                                miniBossAHit = false;
                                miniBossA = false;
                                miniBossAX = 10;
                                miniBossAY = 0;
                                miniBossAActive = false;
                                miniBossB = false;
                                miniBossBHit = false;
                                miniBossBY = 0;
                                miniBossBX = 220;
                                miniBossBFlag = false;
                                miniBossAHitCount = 0;
                                miniBossAKill = false;
                                hitTimer = 0;
                                miniBossACooldown = false;
                            }
                        }
                        // A was destroyed by bullets. It is reset after 10 frames, when hitTimer
                        // passes 9.
                        if (miniBossAHit) {
                            hitTimer++;
                            if (hitTimer > 9) {
                                hitTimer = 0;
                                miniBossAHit = false;
                                miniBossA = false;
                                miniBossAX = 10;
                                miniBossAY = 0;
                                miniBossAActive = false;
                                miniBossAHitCount = 0;
                                hitFrames = 0;
                                miniBossAHit = false;
                                miniBossACooldown = false;
                            }
                        }
                        // B was destroyed by bullets. It is reset once hitTimer reaches 9.
                        if (miniBossBHit) {
                            hitTimer++;
                            if (hitTimer >= 9) {
                                hitTimer = 0;
                                miniBossAHit = false;
                                miniBossB = false;
                                miniBossBHit = false;
                                miniBossBY = 0;
                                miniBossBX = 220;
                                miniBossBFlag = false;
                                miniBossBHitCount = 0;
                                miniBossBCooldown = false;
                            }
                        }
                    }
                    // Stars move 12 px per frame in play.
                    updateStars();
                    // --- Player Weapon Firing Patterns ---
                    if (firePending) {
                        // Reached only on the first frame of a fire request (see the fire pipeline
                        // above), so one volley per request. The last Bullet argument differs
                        // between patterns 3 and 4 only.
                        if (weaponType == 0) {
                            playerBullets.add(new Bullet(playerX, playerY - 4, 0, this, playerBullets, 0));
                        } else if (weaponType == 1) {
                            playerBullets.add(new Bullet(playerX - 4, playerY, 0, this, playerBullets, 0));
                            playerBullets.add(new Bullet(playerX + 4, playerY, 0, this, playerBullets, 0));
                        } else if (weaponType == 2) {
                            // Triple shot: one front, two side
                            playerBullets.add(new Bullet(playerX, playerY - 3, 0, this, playerBullets, 0));
                            playerBullets.add(new Bullet(playerX - 8, playerY, 0, this, playerBullets, 0));
                            playerBullets.add(new Bullet(playerX + 8, playerY, 0, this, playerBullets, 0));
                        } else if (weaponType == 3) {
                            // Four bullets with spread angles
                            playerBullets.add(new Bullet(playerX - 8, playerY, 0, this, playerBullets, 234));
                            playerBullets.add(new Bullet(playerX + 4, playerY, 0, this, playerBullets, 270));
                            playerBullets.add(new Bullet(playerX - 4, playerY, 0, this, playerBullets, 266));
                            playerBullets.add(new Bullet(playerX + 8, playerY, 0, this, playerBullets, 305));
                        } else /* weaponType >= 4 */ {
                            // Max-level wide spread
                            playerBullets.add(new Bullet(playerX - 8, playerY, 0, this, playerBullets, 180));
                            playerBullets.add(new Bullet(playerX + 4, playerY, 0, this, playerBullets, 266));
                            playerBullets.add(new Bullet(playerX - 4, playerY, 0, this, playerBullets, 266));
                            playerBullets.add(new Bullet(playerX + 8, playerY, 0, this, playerBullets, 1));
                        }
                    }
                    // --- Enemy Fire Logic ---
                    if (tick % (30 - (weaponLevel << 1)) == 0) {
                        // Fire cadence: every 28 ticks at weaponLevel 1. A coin flip then chooses
                        // between aimed fire from enemies above the player and random fire from
                        // visible enemies. Both branches allow at most weaponLevel shots, halved
                        // when above 3.
                        if (Math.abs(random.nextInt() % 2) == 0) {
                            int fireCount;
                            if ((fireCount = weaponLevel) > 3) {
                                fireCount >>= 1;
                            }
                            // Walks from the head node, which carries no enemy, through next
                            // links.
                            ListNode node = enemies.head;
                            // Enemies lined up with the player fire
                            while (node.next != null) {
                                node = node.next;
                                EnemyShip enemy = (EnemyShip) node;
                                // Only enemies within 10 px of the player's X and with state below
                                // 3 take an aimed shot.
                                if (enemy == null || Math.abs(enemy.x - playerX) >= 10 || enemy.state >= 3) {
                                    continue;
                                }
                                int rand = Math.abs(random.nextInt());
                                // Enemies above the top edge (y <= 0) do not fire and do not use
                                // up the shot count.
                                if (enemy.y > 0) {
                                    // The shot spawns at playerX + 20 with kind 0 or 1. Only kind
                                    // 1 is checked against the player in the enemy-bullet loop
                                    // below.
                                    enemyBullets.add(new Bullet(playerX + 20, enemy.y, rand % 2, this, playerBullets, 0));
                                    --fireCount;
                                }
                                if (fireCount > 0) {
                                    continue;
                                }
                                break;
                            }
                        } else {
                            int fireCount;
                            if ((fireCount = weaponLevel) > 3) {
                                fireCount >>= 1;
                            }
                            // Random fire: each enemy on screen horizontally (0 < x < 240) with
                            // state below 3 and y > 0 fires with 50% chance. The walk stops after
                            // fireCount shots.
                            ListNode node = enemies.head;
                            while (node.next != null) {
                                node = node.next;
                                EnemyShip enemy = (EnemyShip) node;
                                if (enemy != null) {
                                    if (Math.abs(random.nextInt() % 2) == 0) {
                                        if (enemy.x > 0) {
                                            if (enemy.x < fieldWidth) {
                                                if (enemy.state >= 3) {
                                                    continue;
                                                }
                                                if (enemy.y > 0) {
                                                    enemyBullets.add(new Bullet(enemy.x + 20, enemy.y, Math.abs(random.nextInt()) % 2, this, playerBullets, 0));
                                                    --fireCount;
                                                }
                                                if (fireCount > 0) {
                                                    continue;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Drop a power-up (kind 2/3)
                    if (tick % 150 == 0) {
                        // Every 150 ticks a power-up of kind 2 or 3 drops from y -20 at x in
                        // 0..209 (fieldWidth - 30 = 210).
                        int rand = Math.abs(random.nextInt());
                        enemyBullets.add(new Bullet(rand % (fieldWidth - 30), -20, 2 + rand % 2, this, playerBullets, 0));
                    }
                    // Update enemies (movement + collision)
                    updateEnemies();
                    // Update enemy bullets and power-ups
                    try {

                        // Moves every enemy shot and power-up and tests it against the player. Any
                        // exception in the walk is swallowed by the catch below, which ends the
                        // walk for this frame.
                        ListNode node = enemyBullets.head;
                        while (node.next != null) {
                            node = node.next;
                            Bullet eBullet = (Bullet) node;
                            eBullet.update();
                            // Check collision with player
                            if (eBullet.kind == 1) {
                                // Kind 1 shots hit inside a 30x30 square around the player centre.
                                if (eBullet.x > playerX - 15 && eBullet.x < playerX + 15 &&
                                        eBullet.y > playerY - 15 && eBullet.y < playerY + 15) {
                                    // node.prev.next is the node just visited. The break is needed
                                    // because both lists are cleared a few lines later, so the
                                    // walk cannot go on.
                                    node.prev.next.remove();
                                    state = 2;
                                    hitFrames = 0;
                                    playExplosionSound();
                                    weaponType = 0;
                                    tick = 0;
                                    enemyFireTimer = 0;
                                    enemyBullets.clear();
                                    playerBullets.clear();
                                    System.gc();
                                    break;
                                }
                            } else if (eBullet.kind == 2) {
                                // Pickup box: the power-up's 38x31 area against a 30x10 region at
                                // the player.
                                if (eBullet.x + 38 > playerX && eBullet.x < playerX + 30 &&
                                        eBullet.y + 31 > playerY && eBullet.y < playerY + 10) {
                                    // Weapon power-up collected
                                    node = node.prev;
                                    // Stepping back to the predecessor before removal lets the
                                    // loop continue with the node that followed the pickup.
                                    node.next.remove();
                                    playerBullets.clear();
                                    // Each pickup raises the weapon, starts the 28-frame shield
                                    // and plays the level-up animation. Player bullets are cleared
                                    // so the new pattern starts clean.
                                    weaponType++;
                                    invulnerable = true;

                                    playPowerUpSound();
                                    // Taken at weapon 4, the pickup exceeds the cap. The weapon
                                    // stays at 4 and scores 100, which also counts toward the
                                    // extra life.
                                    if (weaponType > 4) {
                                        score += 100;
                                        scoreBonus += 100;
                                        weaponType = 4;
                                    }
                                    // Below 4 a pickup scores 10. Reaching exactly 4 (3 to 4)
                                    // scores nothing.
                                    if (weaponType < 4) {
                                        score += 10;
                                    }
                                    levelUp = true;
                                }
                            } else if (eBullet.kind == 3) {
                                // Kind 3 pickups have the same box and effects as kind 2.
                                if (eBullet.x + 38 > playerX && eBullet.x < playerX + 30 &&
                                        eBullet.y + 31 > playerY && eBullet.y < playerY + 10) {
                                    node = node.prev;
                                    node.next.remove();
                                    playerBullets.clear();
                                    weaponType++;
                                    invulnerable = true;
                                    levelUp = true;

                                    playPowerUpSound();
                                    if (weaponType > 4) {
                                        weaponType = 4;
                                        score += 100;
                                        scoreBonus += 100;
                                    }
                                    if (weaponType < 4) {
                                        score += 10;
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    // Move player bullets
                    ListNode bulletNode = playerBullets.head;
                    // Bullet.update runs before the hit tests, so hits use this frame's positions.
                    while (bulletNode.next != null) {
                        bulletNode = bulletNode.next;
                        Bullet bullet = (Bullet) bulletNode;
                        bullet.update();
                    }
                    // Player bullet collision with enemies
                    ListNode shotNode = playerBullets.head;
                    // For each player shot, scans the enemies. Within each enemy visit it tests
                    // the ordinary enemy, then mini boss A, then mini boss B, then the boss. The
                    // first match consumes the shot and breaks. The mini boss and boss tests sit
                    // inside the enemy loop, so they only run while the enemies list is non-empty.
                    while (shotNode.next != null) {
                        shotNode = shotNode.next;
                        Bullet b = (Bullet) shotNode;
                        ListNode enemyNode = enemies.head;
                        while (enemyNode.next != null) {
                            enemyNode = enemyNode.next;
                            EnemyShip eShip = (EnemyShip) enemyNode;
                            // Normal enemy hit
                            if (b.x > eShip.x && b.x < eShip.x + enemySizes[eShip.kind][0] &&
                                    b.y >= eShip.y && b.y < eShip.y + enemySizes[eShip.kind][1] &&
                                    b.y > 0 && eShip.state < 2) {
                                // Only enemies with state below 2 can be hit. life counts down per
                                // hit; reaching 0 scores 30 * (1 + level), e.g. 120 at level 3,
                                // and sets state 1.
                                if (eShip.life > 1) {
                                    eShip.life--;
                                    // Stepping back to the predecessor keeps the outer walk valid
                                    // after the shot's node is removed.
                                    shotNode = shotNode.prev;
                                    shotNode.next.remove();
                                } else {
                                    eShip.life--;
                                    shotNode = shotNode.prev;
                                    shotNode.next.remove();
                                    if (eShip.life == 0) {
                                        score += 30 * (1 + level);
                                        kills++;
                                        playBombSound();
                                        eShip.state = 1;
                                    }
                                }
                                break;
                            }
                            // Mini boss A is hit when the shot is inside its 30x30 box, with 8 px
                            // of slack above. The per-frame cooldown lets it absorb at most one
                            // shot per frame.
                            if (b.x > miniBossAX && b.x < miniBossAX + 30 &&
                                    b.y >= miniBossAY - 8 && b.y < miniBossAY + 30 &&
                                    b.y > 0 && level >= 4 && miniBossA && !miniBossACooldown) {
                                // The first five bullets (six with weapon 2, which fires more per
                                // shot) only add to miniBossAHitCount; the next hit marks the mini
                                // boss as destroyed.
                                if (miniBossAHitCount > 4) {
                                    // The count is checked before it is incremented. With other
                                    // weapons the 6th hit lands at count 5 and destroys it. With
                                    // weapon 2 the 8th hit, at count 7, does. After a kill the
                                    // reset count is bumped back to 1.
                                    if (weaponType != 2) {
                                        miniBossAHit = true;
                                        hitFrames = 0;
                                        playBombSound();
                                        miniBossAHitCount = 0;
                                    } else if (miniBossAHitCount > 6) {
                                        miniBossAHit = true;
                                        hitFrames = 0;
                                        playBombSound();
                                        miniBossAHitCount = 0;
                                    }
                                }
                                shotNode = shotNode.prev;
                                shotNode.next.remove();
                                // The cooldown is set here and released at the end of the frame
                                // while A is alive.
                                miniBossAHitCount++;
                                miniBossACooldown = true;
                                break;
                            } else if (b.x > miniBossBX && b.x < miniBossBX + 30 &&
                                    b.y >= miniBossBY - 8 && b.y < miniBossBY + 30 &&
                                    b.y > 0 && miniBossB && (level >= 4) & (!miniBossBCooldown)) {
                                // Mini boss B uses the same counting as A, with its own count and
                                // cooldown.
                                if (miniBossBHitCount > 4) {
                                    if (weaponType != 2) {
                                        miniBossBHit = true;
                                        hitFrames = 0;
                                        playBombSound();
                                        miniBossBHitCount = 0;
                                    } else if (miniBossBHitCount > 6) {
                                        miniBossBHit = true;
                                        hitFrames = 0;
                                        playBombSound();
                                        miniBossBHitCount = 0;
                                    }
                                }
                                shotNode = shotNode.prev;
                                shotNode.next.remove();
                                miniBossBHitCount++;
                                miniBossBCooldown = true;
                                break;
                            } else if (b.x > bossX && b.x < bossX + 70 && b.y >= bossY - 30 && b.y < bossY + 30 && b.y > 0 && bossActive && !bossDefeated && !bossHitPending) {
                                // The boss box is 70 px wide and runs from 30 px above bossY to 30
                                // px below. Each frame records at most one pending hit.
                                bossHitPending = true;
                                shotNode = shotNode.prev;
                                shotNode.next.remove();
                                break;
                            }
                        }
                    }
                    // Cooldowns are released once per frame, so each mini boss can take one more
                    // shot next frame.
                    if (miniBossA) {
                        miniBossACooldown = false;
                    }
                    if (miniBossB) {
                        miniBossBCooldown = false;
                    }
                    // Applies the frame's single boss hit. bossHit turns on at the first hit, and
                    // the 5th hit (bossHits > 4) defeats the boss and adds 100 toward the extra
                    // life.
                    if (bossHitPending) {
                        bossHits++;
                        if (bossHits > 0) {
                            bossHit = true;
                        }
                        if (bossHits > 4) {
                            scoreBonus += 100;
                            bossDefeated = true;
                            bossHits = 0;
                        }
                        bossHitPending = false;
                    }
                    // All enemies defeated -> next stage
                    if (enemies.head.next == null) {
                        // No enemies remain, so the stage is cleared. The lists are emptied and
                        // state 3 runs the time-bonus tally.
                        state = 3;
                        tick = 0;
                        enemyBullets.clear();
                        playerBullets.clear();
                        enemies.clear();
                        System.gc();
                        // Clearing levels 0 and 9 raises stageCount, so each pass through levels
                        // 0..9 adds two.
                        if (level % 9 == 0) {
                            stageCount++;
                        }
                        kills = 0;
                        bonusTimer = 0;
                    }
                    // Time tracking
                    now = System.currentTimeMillis();
                    // Wall-clock delta since the last stamp. pause and the resuming key both
                    // restamp lastTickTime, so paused time is not counted.
                    playTime += now - lastTickTime;
                    lastTickTime = now;
                    elapsedSeconds = (int) (playTime / 1000L);
                    // Time out (43 seconds) -> player dies
                    if (elapsedSeconds >= 43) {
                        // Runs even if a collision already set state 2 this frame, and repeats the
                        // same death setup.
                        state = 2;
                        stageTimerB = 0;
                        hitFrames = 0;
                        playExplosionSound();
                        weaponType = 0;
                        tick = 0;
                        enemyBullets.clear();
                        playerBullets.clear();
                        System.gc();
                    }
                    break;
                // Dying: enemies keep moving, a defeated boss finishes its removal, and the
                // explosion frame advances.
                case 2:

                    if (bossActive && bossDefeated) {
                        hitTimer++;
                        if (hitTimer > 9) {
                            hitTimer = 0;
                            bossActive = false;
                            bossDefeated = false;
                            bossShooting = false;
                            bossPattern = 0;
                            bossPattern = randomRange(1, 3);
                            bossX = bossXPositions[bossPattern];
                            bossY = 0;
                            bossHit = false;
                        }
                    }
                    updateEnemies();
                    tick++;
                    // The explosion frame advances every 4 ticks and stops at 9, so it stays
                    // within 0..9.
                    if (tick % 4 == 0) {
                        hitFrames++;
                    }
                    if (hitFrames > 9) {
                        hitFrames = 9;
                    }
                    // updateStars runs twice per frame in this state, moving stars 24 px per
                    // frame.
                    updateStars();
                    // The sequence lasts 40 ticks. With more than one life, a life is lost and the
                    // wave restarts from state 0 with the surviving enemies. With one left, the
                    // game is over.
                    if (tick >= 40) {
                        if (lives > 1) {
                            lives--;
                            tick = 0;
                            weaponType = 0;
                            enemyFireTimer = 0;
                            // Return enemies to their start positions
                            ListNode enemyNode = enemies.head;
                            // Enemies are kept rather than respawned; each goes back to its start
                            // position. Since the list is then non-empty, state 0 launches the
                            // wave without building a new formation.
                            while (enemyNode.next != null) {
                                enemyNode = enemyNode.next;
                                EnemyShip eShip = (EnemyShip) enemyNode;
                                eShip.x = eShip.startX;
                                eShip.y = eShip.startY;
                            }
                            state = 0;
                        } else {
                            lives = 0;
                            tick = 0;
                            state = 4;
                        }
                        // Both outcomes put the player back at spawn, zero the wave clock and
                        // clear both mini bosses.
                        targetPlayerY = -1;
                        targetPlayerX = -1;
                        playerX = 120;
                        playerY = 300;
                        elapsedSeconds = 0;
                        miniBossA = false;
                        miniBossAY = 0;
                        miniBossAX = 10;
                        miniBossAHit = false;
                        miniBossB = false;
                        miniBossBHit = false;
                        miniBossBY = 0;
                        miniBossBX = 220;
                        miniBossAKill = false;
                        miniBossAActive = false;
                        miniBossBFlag = false;
                        miniBossAHitCount = 0;
                        hitTimer = 0;
                        miniBossACooldown = false;
                    }
                    updateStars();
                    break;
                // Stage-clear tally: the wave banner scrolls in while remaining time is converted
                // to score. Once the banner is gone and the tally is done, the next level starts.
                case 3:
                    if (hudFrame > 1) {
                        hudFrame = 0;
                    }
                    // The banner falls from 320 by 10 per frame. It holds at 150 for 15 frames,
                    // then jumps to 149 and carries on falling: 139, 129, down to <= 0.
                    if (waveBanner < 160 && waveBanner >= 150) {
                        stageTimerB++;
                        if (stageTimerB >= 15) {
                            waveBanner = 149;
                            stageTimerB = 0;
                        }
                    } else {
                        waveBanner -= 10;
                        stageTimerB = 0;
                    }
                    // Count remaining time as bonus
                    if (!stageClear) {
                        // Each frame adds 4 seconds and 100 points until the clock reaches 43.
                        // Clearing at 30 s goes 34, 38, 42, 46, i.e. 4 frames for +400.
                        elapsedSeconds += 4;
                        score += 100;
                    }
                    // Transition to next stage
                    if (waveBanner <= 0) {
                        // The check sits above the one that sets stageClear, so the level change
                        // happens on a later frame than the tally's end. It waits for whichever of
                        // the two finishes last.
                        if (stageClear) {
                            stageClear = false;
                            tick = 0;
                            // Levels 0..8 advance by one with a new boss start column. Clearing
                            // level 9 wraps back to level 0, which keeps level a valid index for
                            // the fire tables.
                            if (level < 9) {
                                level++;
                                stageNumber++;
                                state = 0;
                                stageClear = false;
                                bossIndex = randomRange(1, 3);
                                bossX = bossXPositions[bossIndex];
                                waveBanner = 320;
                                // Levels 3, 6 and 9 construct an AdBanner from these properties
                                // after the canvas is assigned to the game's displayable field.
                                if (level % 3 == 0) {
                                    game.vservDisplayable = game.canvas;
                                    Hashtable<String, String> adProps = new Hashtable<>();
                                    adProps.put("adTitle", "");
                                    adProps.put("showAt", "mid");
                                    adProps.put("zoneId", "YOUR_ZONE_ID");
                                    adProps.put("viewMandatory", "false");
                                    new AdBanner(game, adProps);
                                }
                            } else {
                                level = 0;
                                stageClear = false;
                                state = 0;
                                waveBanner = 320;
                            }
                            targetPlayerY = -1;
                            targetPlayerX = -1;
                            playerX = 120;
                            playerY = 300;
                            elapsedSeconds = 0;
                        }
                    }
                    // The tally is complete. Both mini bosses are cleared before the next level.
                    if (elapsedSeconds >= 43) {
                        stageClear = true;
                        hitFrames = 0;
                        miniBossAHit = false;
                        miniBossA = false;
                        miniBossB = false;
                        miniBossBHit = false;
                        miniBossBX = 220;
                        miniBossAX = 10;
                        miniBossAY = 0;
                        miniBossBY = 0;
                        miniBossAActive = false;
                        miniBossBFlag = false;
                        miniBossAHitCount = 0;
                    }
                    break;
                // Game over: only tick advances. The retry/menu choice is made in onKeyPressed.
                case 4:
                    tick++;
                    break;
                default:
                    break;
            }
            // Subtracting the multiple of 1024 keeps tick in 0..1023; 1030 becomes 6. Modulo
            // timers such as the 150-tick power-up drop restart at each wrap.
            tick -= (tick >> 10) << 10;
        }
    }

    private void resetTimer() {
        // Reset survival timer
        lastTickTime = System.currentTimeMillis();
        playTime = 0L;
    }

    /**
     * Moves every enemy and tests it against the player. On scheduling calls it also chooses which
     * enemies get a new fireTime. Both paths update each enemy with the current level and may end
     * the pass early after a collision.
     */
    private void updateEnemies() {
        EnemyShip enemy = null;

        try {
            // Scheduling call when the clock is 0 or equals the level's interval. At level 0 the
            // clock goes 0, 2, 6, ..., 386 after 96 four-step calls, and the next call schedules
            // again.
            if (enemyFireTimer == 0 || enemyFireTimer == enemyFireIntervals[level]) {
                // weaponLevel + 2 random list positions. Duplicates only reassign the same enemy.
                // If the list is empty, enemies.size is 0 and the modulo throws
                // ArithmeticException, which the catch below turns into a pass with no updates.
                int[] firingEnemies = new int[weaponLevel + 2];
                for (int i = weaponLevel + 1; i >= 0; i--) {
                    firingEnemies[i] = Math.abs(random.nextInt() % enemies.size);
                }

                // Position of the current enemy in the list, matched against the chosen indices.
                int idx = 0;
                enemyFireTimer += 2;

                ListNode e = enemies.head;
                while (e.next != null) {
                    e = e.next;
                    enemy = (EnemyShip) e;

                    enemy.update(level);

                    // Collision: player vs enemy
                    if (state == 1 &&
                            playerX + 14 > enemy.x &&
                            playerX - 14 < enemy.x + enemySizes[enemy.kind][0] &&
                            playerY + 10 > enemy.y &&
                            playerY - 10 < enemy.y + enemySizes[enemy.kind][1] &&
                            enemy.state < 2) {

                        // Collision only counts in state 1 and against enemies whose state is
                        // below 2. The touching enemy is removed and the pass returns, so enemies
                        // after it skip their update this frame.
                        e.prev.next.remove();
                        playExplosionSound();
                        state = 2;
                        hitFrames = 0;
                        tick = 0;

                        weaponType = 0;
                        enemyFireTimer = 0;
                        enemyBullets.clear();
                        playerBullets.clear();
                        return;
                    }

                    // Assign firing times
                    for (int i = weaponLevel + 1; i >= 0; i--) {
                        // A chosen enemy gets fireTime = clock + a random 0..(interval - jitter -
                        // 1). At level 0 (386, jitter 0) that is 2..387.
                        if (idx == firingEnemies[i]) {
                            int fireInterval = enemyFireIntervals[level];
                            int jitter = enemyFireJitter[level];

                            enemy.fireTime = enemyFireTimer +
                                    Math.abs(random.nextInt() % (fireInterval - jitter));
                        }
                    }

                    idx++;
                }
            } else {

                // Non-scheduling calls advance the clock by 4.
                enemyFireTimer += 4;

                ListNode e = enemies.head;
                while (e.next != null) {
                    e = e.next;
                    enemy = (EnemyShip) e;

                    enemy.update(level);

                    if (state == 1) {

                        // Same player contact rule as the scheduling path, including the early
                        // return.
                        if (playerX + 14 > enemy.x &&
                                playerX - 14 < enemy.x + enemySizes[enemy.kind][0] &&
                                playerY + 10 > enemy.y &&
                                playerY - 10 < enemy.y + enemySizes[enemy.kind][1] &&
                                enemy.state < 2) {

                            e.prev.next.remove();

                            state = 2;
                            hitFrames = 0;
                            tick = 0;

                            weaponType = 0;
                            enemyFireTimer = 0;
                            enemyBullets.clear();
                            playerBullets.clear();
                            playExplosionSound();
                            return;
                        }

                        // Enemies with state above 5 that touch the player are collected for 50
                        // points instead of killing the player. The break ends the pass, so the
                        // remaining enemies are not updated this frame.
                        if (playerX + 14 > enemy.x &&
                                playerX - 14 < enemy.x + enemySizes[enemy.kind][0] &&
                                playerY + 10 > enemy.y &&
                                playerY - 10 < enemy.y + enemySizes[enemy.kind][1] &&
                                enemy.state > 5) {

                            // A repeating enemy advances its state once per frame of contact. At
                            // state 11 it is removed and scores 50, and the pass returns.
                            if (enemy.repeats) {
                                enemy.state++;
                                bonusPending = true;

                                if (enemy.state >= 11) {
                                    e.prev.next.remove();

                                    if (bonusPending) {
                                        score += 50;
                                        bonusPending = false;
                                        return;
                                    }
                                }
                            } else {
                                // A non-repeating enemy is removed and scores 50 on first contact.
                                e.prev.next.remove();
                                score += 50;
                            }

                            break;
                        }

                        // Touching the boss at level 7 or above kills the player and marks the
                        // boss defeated, so the state 2 cleanup replaces it after 10 frames. With
                        // state now 2, later enemies in this pass skip these state-1 checks.
                        if (playerX + 14 > bossX &&
                                playerX - 14 < bossX + 70 &&
                                playerY + 10 > bossY - 20 &&
                                playerY - 10 < bossY + 30 &&
                                level >= 7 && bossActive && !bossDefeated) {

                            state = 2;
                            hitFrames = 0;
                            tick = 0;

                            weaponType = 0;

                            // Removes the enemy currently being visited unless it is the list's
                            // last node.
                            if (e.next != null) {
                                e = e.prev;
                                e.next.remove();
                            }

                            playExplosionSound();

                            bossDefeated = true;
                        }
                    }

                    if (state == 2) {
                        // While dying, repeating collectible enemies are removed once tick passes
                        // 30, and their repeating flag is turned off.
                        if (enemy.state > 5 && enemy.repeats && tick > 30) {
                            e = e.prev;
                            e.next.remove();
                            playerBullets.clear();
                            enemyBullets.clear();
                            enemy.repeats = false;
                        }
                    }

                    // Bullets are cleared on every enemy visit while dying, so no shot survives
                    // the sequence.
                    if (state == 2) {
                        playerBullets.clear();
                        enemyBullets.clear();
                    }
                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Maps key codes to actions. 1, 2, 5, 6 and 8 match the MIDP Canvas game actions UP, LEFT,
     * RIGHT, DOWN and FIRE, and 50..56 are the keypad digits. Each direction group sets
     * keyDirection; the fire group launches waves, fires or confirms the game-over menu.
     */
    public final void onKeyPressed(int key) {
        // Any key cancels easing toward a target point, so direct input takes over at once.
        targetPlayerX = -1;
        targetPlayerY = -1;
        // While paused, the first key only resumes play, with the survival clock going on from
        // now, and is not processed further.
        if (suspended) {
            // The wave clock restarts from now, so the pause does not count against the 43
            // seconds.
            suspended = false;
            lastTickTime = System.currentTimeMillis();
            return;
        }
        switch (key) {
            // Pauses in every state except game over; the key is ignored there.
            case -7:
                if (state != 4) {
                    pause();
                }
                return;
            case -6:
                return;
            // Fire group. In state 0 it launches the wave, in state 1 it requests a shot, and in
            // state 4 it confirms the menu choice.
            case -5:
            case 8:
            case 53: /* '5' */
            case 71: /* 'G' */
            case 103: /* 'g' */
                if (state == 0) {
                    // A formation is only built when the list is empty (new game or cleared
                    // stage). After a death the surviving enemies are reused. Every level below
                    // builds 15 enemies.
                    if (enemies.head.next == null) {
                        // Create enemies based on level
                        enemyFireTimer = 0;
                        // Levels 0..5 pass the level as the third constructor argument. Levels
                        // 6..9 pass explicit values 0..9, which stay inside enemySizes' rows.
                        // evenColumn alternates along columns or rows and is passed to each ship.
                        switch (level) {
                            case 0: // level 0: 3 rows, 5 columns
                                for (int row = 0; row <= 2; row++) {
                                    for (int col = 0; col < 5; col++) {
                                        if (col % 2 == 0) {
                                            evenColumn = true;
                                        } else {
                                            evenColumn = false;
                                        }

                                        // Alternate rows shift 25 px left, and the whole block
                                        // starts off-screen left: x -225..-25 on row 0.
                                        enemies.add(new EnemyShip(-225 + col * 50 - row % 2 * 25, 37 + row * 30, level, this, enemies, stageCount, evenColumn));
                                    }
                                }
                                break;

                            case 1: // level 1: 3 rows, 5 of 7 columns
                                for (int row = 0; row <= 2; row++) {

                                    for (int col = 0; col < 7; col++) {
                                        if (col % 2 != 0) {
                                            evenColumn = true;
                                        } else {
                                            evenColumn = false;
                                        }
                                        // Columns 2 and 4 are skipped, leaving 0, 1, 3, 5 and 6:
                                        // five per row.
                                        if (col != 4 && col != 2) {

                                            enemies.add(new EnemyShip(-200 + col * 35, 37 + row * 40, level, this, enemies, stageCount, evenColumn));
                                        }
                                    }
                                }
                                break;

                            case 2: // level 2: 3 rows, 5 columns
                                for (int row = 0; row <= 2; row++) {

                                    for (int col = 0; col < 5; col++) {
                                        if (col % 2 == 0) {
                                            evenColumn = true;
                                        } else {
                                            evenColumn = false;
                                        }
                                        // Starts 50 px above the field; odd rows shift 30 px left.
                                        enemies.add(new EnemyShip(10 + col * 45 - row % 2 * 30, -50 + row * 40, level, this, enemies, stageCount, evenColumn));
                                    }
                                }
                                break;

                            case 3: // level 3: 3 rows, decreasing columns (6,5,4 enemies)
                                for (int row = 0; row <= 2; row++) {

                                    // Each row is one shorter and 30 px further right: 6 + 5 + 4
                                    // enemies.
                                    for (int col = 0; col < 6 - row; col++) {
                                        if (col % 2 == 0) {
                                            evenColumn = true;
                                        } else {
                                            evenColumn = false;
                                        }
                                        enemies.add(new EnemyShip(-20 + col * 40 + row * 30, -50 + row * 40, level, this, enemies, stageCount, evenColumn));
                                    }
                                }
                                break;

                            case 4: // level 4: 3 rows, 5 of 7 columns
                                for (int row = 0; row <= 2; row++) {

                                    for (int col = 0; col < 7; col++) {
                                        if (col % 2 != 0) {
                                            evenColumn = true;
                                        } else {
                                            evenColumn = false;
                                        }
                                        if (col != 4 && col != 2) {
                                            // Same column gaps as level 1, packed 33 px apart and
                                            // starting above the field.
                                            enemies.add(new EnemyShip(-10 + col * 33, -50 + row * 40, level, this, enemies, stageCount, evenColumn));
                                        }
                                    }
                                }
                                break;

                            case 5: // level 5: 3 rows, decreasing columns (6,5,4 enemies)
                                for (int row = 0; row <= 2; row++) {

                                    for (int col = 0; col < 6 - row; col++) {
                                        if (col % 2 == 0) {
                                            evenColumn = true;
                                        } else {
                                            evenColumn = false;
                                        }
                                        enemies.add(new EnemyShip(-20 + col * 40 + row * 30, -50 + row * 40, level, this, enemies, stageCount, evenColumn));
                                    }
                                }
                                break;

                            case 6: // level 6: 2 rows of mixed kinds + 3 leaders
                                for (int row = 0; row < 2; row++) {

                                    for (int col = 0; col < 10; col++) {
                                        if (col % 2 == 0) {
                                            evenColumn = true;
                                        } else {
                                            evenColumn = false;
                                        }
                                        // col >> 1 skips columns 2, 3, 6 and 7, leaving six per
                                        // row. The value 1 + (col >> 2) gives 1 for columns 0-1, 2
                                        // for 4-5 and 3 for 8-9.
                                        if (col >> 1 != 1 && col >> 1 != 3) {
                                            enemies.add(new EnemyShip(-5 + col * 20, -15 + row * 60, 1 + (col >> 2), this, enemies, stageCount, evenColumn));
                                        }
                                    }
                                }
                                // Add leader enemies at top
                                for (int col = 0; col < 3; col++) {
                                    if (col % 2 == 0) {
                                        evenColumn = true;
                                    } else {
                                        evenColumn = false;
                                    }
                                    // Three ships at x 2, 87 and 172 with values 1, 2 and 3,
                                    // making 12 + 3 = 15.
                                    enemies.add(new EnemyShip(2 + col * 85, 10, col + 1, this, enemies, stageCount, evenColumn));
                                }
                                break;

                            case 7: // level 7: three groups of kinds 1, 3, 5
                                for (int row = 0; row < 3; row++) {
                                    if (row % 2 == 0) {
                                        evenColumn = true;
                                    } else {
                                        evenColumn = false;
                                    }

                                    // Each group is three ships in a front line and two staggered
                                    // 40 px lower, five per group.
                                    enemies.add(new EnemyShip(-20 + row * 20, -20, 1, this, enemies, stageCount, evenColumn));
                                    if (row != 2) {
                                        enemies.add(new EnemyShip(-10 + row * 20, 20, 1, this, enemies, stageCount, evenColumn));
                                    }
                                }
                                // Group 2
                                for (int row = 0; row < 3; row++) {
                                    if (row % 2 == 0) {
                                        evenColumn = true;
                                    } else {
                                        evenColumn = false;
                                    }
                                    enemies.add(new EnemyShip(50 + row * 24, -20, 3, this, enemies, stageCount, evenColumn));
                                    if (row != 2) {
                                        enemies.add(new EnemyShip(60 + row * 24, 20, 3, this, enemies, stageCount, evenColumn));
                                    }
                                }
                                // Group 3
                                for (int row = 0; row < 3; row++) {
                                    if (row % 2 != 0) {
                                        evenColumn = true;
                                    } else {
                                        evenColumn = false;
                                    }
                                    enemies.add(new EnemyShip(140 + row * 24, -23, 5, this, enemies, stageCount, evenColumn));
                                    if (row != 2) {
                                        enemies.add(new EnemyShip(164 + row * 24, 17, 5, this, enemies, stageCount, evenColumn));
                                    }
                                }
                                break;

                            // Same 5-ship group layout as level 7, with values 3, 1 and 0.
                            case 8: // level 8: three groups of kinds 3, 1, 0
                                for (int row = 0; row < 3; row++) {
                                    if (row % 2 != 0) {
                                        evenColumn = true;
                                    } else {
                                        evenColumn = false;
                                    }
                                    enemies.add(new EnemyShip(-20 + row * 24, -20, 3, this, enemies, stageCount, evenColumn));
                                    if (row != 2) {
                                        enemies.add(new EnemyShip(-10 + row * 24, 20, 3, this, enemies, stageCount, evenColumn));
                                    }
                                }
                                // Group 2
                                for (int row = 0; row < 3; row++) {
                                    if (row % 2 == 0) {
                                        evenColumn = true;
                                    } else {
                                        evenColumn = false;
                                    }
                                    enemies.add(new EnemyShip(60 + row * 24, -20, 1, this, enemies, stageCount, evenColumn));
                                    if (row != 2) {
                                        enemies.add(new EnemyShip(70 + row * 24, 20, 1, this, enemies, stageCount, evenColumn));
                                    }
                                }
                                // Group 3
                                for (int row = 0; row < 3; row++) {
                                    if (row % 2 != 0) {
                                        evenColumn = true;
                                    } else {
                                        evenColumn = false;
                                    }
                                    enemies.add(new EnemyShip(140 + row * 24, -20, 0, this, enemies, stageCount, evenColumn));
                                    if (row != 2) {
                                        enemies.add(new EnemyShip(150 + row * 24, 20, 0, this, enemies, stageCount, evenColumn));
                                    }
                                }
                                break;

                            // Same layout, with values 7, 8 and 9. The third group is spaced 26 px
                            // apart.
                            case 9: // level 9: three groups of kinds 7, 8, 9
                                for (int row = 0; row < 3; row++) {
                                    if (row % 2 != 0) {
                                        evenColumn = true;
                                    } else {
                                        evenColumn = false;
                                    }
                                    enemies.add(new EnemyShip(-20 + row * 24, -20, 7, this, enemies, stageCount, evenColumn));
                                    if (row != 2) {
                                        enemies.add(new EnemyShip(-10 + row * 24, 20, 7, this, enemies, stageCount, evenColumn));
                                    }
                                }
                                // Group 2
                                for (int row = 0; row < 3; row++) {
                                    if (row % 2 == 0) {
                                        evenColumn = true;
                                    } else {
                                        evenColumn = false;
                                    }
                                    enemies.add(new EnemyShip(60 + row * 24, -20, 8, this, enemies, stageCount, evenColumn));
                                    if (row != 2) {
                                        enemies.add(new EnemyShip(70 + row * 24, 20, 8, this, enemies, stageCount, evenColumn));
                                    }
                                }
                                // Group 3
                                for (int row = 0; row < 3; row++) {
                                    if (row % 2 != 0) {
                                        evenColumn = true;
                                    } else {
                                        evenColumn = false;
                                    }
                                    enemies.add(new EnemyShip(140 + row * 26, -20, 9, this, enemies, stageCount, evenColumn));
                                    if (row != 2) {
                                        enemies.add(new EnemyShip(150 + row * 26, 20, 9, this, enemies, stageCount, evenColumn));
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // Start next wave
                    state = 1;
                    // randomRange(1, 2) always returns 1. resetTimer then starts the wave's
                    // 43-second clock.
                    levelPhase = randomRange(1, 2);
                    tick = 0;
                    resetTimer();
                    return;
                }
                if (state == 1) {
                    // A shot is only requested once the previous shot's cooldown has returned
                    // bulletTimer to 0.
                    if (bulletTimer == 0) {
                        firePending = true;
                        return;
                    }
                    return;
                }
                if (state == 4) {
                    // 0 starts a new game in place after emptying the lists. 1 leaves to the menu
                    // through resume.
                    if (menuChoice == 0) {
                        releaseResources();
                        resetGame();
                        return;
                    }
                    if (menuChoice == 1) {
                        resume();
                        return;
                    }
                    return;
                }
                return;
            case -4:
            case 5:
            case 54: /* '6' */
            case 72: /* 'H' */
            case 104: /* 'h' */
                // Right.
                keyDirection = 6;
                return;
            case -3:
            case 2:
            case 52: /* '4' */
            case 70: /* 'F' */
            case 102: /* 'f' */
                // Left.
                keyDirection = 4;
                return;
            case -2:
            case 6:
            case 56: /* '8' */
            case 66: /* 'B' */
            case 98: /* 'b' */
                // Down. On the game-over screen it also selects the second option (menu).
                keyDirection = 8;
                if (state == 4) {
                    menuChoice = 1;
                    return;
                }
                return;
            case -1:
            case 1:
            case 50: /* '2' */
            case 84: /* 'T' */
            case 116: /* 't' */
                keyDirection = 2;
                // Up. On the game-over screen it also selects the first option (retry).
                if (state == 4) {
                    menuChoice = 0;
                    return;
                }
                return;
            // Remaining keys do nothing.
            case 32:
                return;
            case 42:
                return;
            case 48:
                return;
            case 49:
                return;
            case 51:
                return;
            case 55: /* '7' */
                return;
            case 57: /* '9' */
                return;
            default:
                return;
        }
    }

    /**
     * Per-frame star movement: the phase cycles 0..15 and y moves down 12 px, wrapping to 0 past
     * the field bottom.
     */
    private void updateStars() {
        for (int i = 15; i >= 0; i--) {
            starPositions[i][2]++;
            // Subtracting (v >> 4) << 4 is v % 16 for non-negative v, so 16 wraps to 0.
            starPositions[i][2] -= (starPositions[i][2] >> 4) << 4;

            starPositions[i][1] += 12;
            if (starPositions[i][1] > fieldHeight) {
                starPositions[i][1] = 0;
            }
        }
    }

    /**
     * Draws a number from numberImage using 11x11 cells, advancing only 8 px per digit, at fixed y
     * 7. The zero case is always drawn at x 194 regardless of xPos.
     */
    public final void drawLives(int value, Graphics g, int xPos, int yPos) {
        if (value <= 0) {
            // Draw "0" only
            g.setClip(194, 7, 11, 11);
            g.drawImage(numberImage, 194, 7, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 240, 320);
            return;
        }

        // Count digits
        int temp = value;
        // Counting digits puts xPrint at the rightmost digit. For 12 that is xPos + 16, with 2
        // drawn there and 1 at xPos + 8.
        int xPrint = xPos;
        do {
            xPrint += 8;
            temp /= 10;
        } while (temp > 0);

        // Draw digits from right to left
        do {
            // Shifting the strip left by 11 * digit aligns that digit's cell with the 11 px clip.
            // The 8 px step means each clip overlaps the next digit by 3 px.
            int digit = value % 10;
            g.setClip(xPrint, 7, 11, 11);
            g.drawImage(
                    numberImage,
                    xPrint - 11 * digit,
                    7,
                    Graphics.TOP | Graphics.LEFT
            );
            xPrint -= 8;
            value /= 10;
        } while (value != 0);

        g.setClip(0, 0, 240, 320);
    }

    /**
     * Plays the kill sound when sound is on. A missing player is recreated from the resource. A
     * player that is already playing is left alone, so rapid kills do not restart it. Any playing
     * explosion sound is then stopped. Media errors end the call silently.
     */
    private void playBombSound() {
        if (game.setting[0] == 1) {
            try {
                if (bombPlayer == null) {
                    bombStream = getClass().getResourceAsStream("/bomb1.wav");
                    bombPlayer = Manager.createPlayer(bombStream, "audio/X-wav");
                    bombPlayer.start();

                } else if (bombPlayer.getState() != Player.STARTED) {
                    bombPlayer.start();
                }
                if (explosionPlayer != null && explosionPlayer.getState() == Player.STARTED) {
                    explosionPlayer.stop();
                }
            } catch (Exception sEx) {
                return;
            }
        }
        return;
    }

    /**
     * Plays the pickup sound when sound is on, creating the player on first use. A playing sound
     * is stopped before start so each pickup triggers it again. Media errors are swallowed.
     */
    private void playPowerUpSound() {
        if (game.setting[0] == 1) {
            try {
                if (powerUpPlayer == null) {
                    powerUpStream = getClass().getResourceAsStream("/Power-Up.wav");
                    powerUpPlayer = Manager.createPlayer(powerUpStream, "audio/X-wav");
                }
                if (powerUpPlayer.getState() == Player.STARTED) {
                    powerUpPlayer.stop();
                }
                powerUpPlayer.start();
                return;
            } catch (Exception sEx) {
                return;
            }
        }
    }

    /**
     * Plays the death/explosion sound when sound is on, creating the player if needed and
     * restarting it if already playing.
     */
    private void playExplosionSound() {
        if (game.setting[0] == 1) {
            try {
                if (explosionPlayer == null) {
                    explosionStream = getClass().getResourceAsStream("/bomb.wav");
                    explosionPlayer = Manager.createPlayer(explosionStream, "audio/X-wav");
                }
                if (explosionPlayer.getState() == Player.STARTED) {
                    explosionPlayer.stop();
                }
                explosionPlayer.start();
            } catch (Exception exception) {
            }
        }


        // Vibration for 500 ms depends only on setting[1], so it happens even with sound off or
        // after a media error.
        if (game.setting[1] == 1) {
            game.display.vibrate(500);
        }
    }

    /**
     * Empties all three entity lists and requests garbage collection. Any exception just ends the
     * call.
     */
    public final void releaseResources() {
        try {
            playerBullets.clear();
            enemies.clear();
            enemyBullets.clear();
            System.gc();
        } catch (Exception exception) {
            return;
        }
    }

}
