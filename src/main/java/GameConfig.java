/*
 * Runs the game's front-end screens, chosen by the state field: a main menu, a settings screen
 * with sound, vibration and auto-fire toggles, a scrolling help page and an about page. start
 * loads the images and buttons once, then setScreen lays out the main menu; the key, pointer and
 * paint methods all branch on state. Keys and touches move selection or settingIndex, and
 * activateSelection turns a main-menu choice into a screen change, a resumed or new game on the
 * midlet's canvas, or an exit. Sound and vibration live in the midlet's setting array and are
 * saved through setSettings when settings is left, while auto-fire is the static autoFire flag.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameConfig {

    /**
     * Owning midlet; supplies the setting array, the canvas with its game screen, and the
     * setSettings and exit calls used here.
     */
    private Shooting midlet;

    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);


     /**
      * True when a game in progress can be resumed; it adds the continue button and switches the
      * menu between six and five items, which also changes what each selection number means.
      */
     private boolean continueEnabled;

    private int state; // 0=main menu, 1=settings, 2=help, 3=about

    /**
     * Also acts as the loaded-once flag: start loads every image and button only while this is
     * null, and both continue and new game set it to null, so the next start reloads everything.
     */
    private Image background;
    private Image aboutImage;

    private int width;
    private int height;

    /**
     * Highlighted main-menu item. With continue the order is 0 continue, 1 new, 2 options, 3 help,
     * 4 about, 5 exit; without it the same list starts with new at 0, while activateSelection
     * always uses the six-item numbering.
     */
    private int selection;
    /**
     * Highlighted settings toggle: 0 sound, 1 vibration, 2 auto-fire.
     */
    private int settingIndex;
    /**
     * Length of the list the up and down keys wrap around: 6 or 5 on the main menu, 3 on settings.
     */
    private int itemCount;


    /**
     * Y of the first main-menu button; layoutButtons puts the others at fixed steps below it.
     */
    private int menuY;


    /**
     * Auto-fire choice; unlike sound and vibration it is a static flag here, not an entry of the
     * midlet's setting array.
     */
    public static boolean autoFire = false;


   private ButtonSprite newButton;

    private ButtonSprite continueButton;

    private ButtonSprite optionsButton;

    private ButtonSprite aboutButton;

    private ButtonSprite helpButton;

    /**
     * Each toggle has an off and an on button at the same position; only the one matching the
     * current value is painted or hit-tested on press.
     */
    private ButtonSprite soundOffButton;

    private ButtonSprite soundOnButton;

    private ButtonSprite vibrateOffButton;

    private ButtonSprite vibrateOnButton;

    private ButtonSprite exitButton;



    /**
     * Back button shared by the settings, help and about screens.
     */
    private ButtonSprite homeButton;

	private ButtonSprite autoFireOnButton;

    private ButtonSprite autoFireOffButton;


    private Image helpTextImage;

    private Image optionsImage;

    private Image aboutTitleImage;

    private Image helpTitleImage;

    private Image lineImage;

    private Image menuNameImage;

    private Image arrowUpImage;

    private Image arrowDownImage;






    /**
     * Help scroll position in steps from 0 to 60; each step moves the page 4 pixels, so it can
     * rise by up to 240 pixels.
     */
    private int scrollOffset;


    /**
     * Pointer y at the last press on the help screen; drags compare against it to pick a scroll
     * direction.
     */
    private int lastPointerY;


    /**
     * Held scroll direction, using the digit codes: 2 scrolls up, 8 scrolls down, 0 stops;
     * updateScroll applies one step per call.
     */
    private int keyRepeat;

    /**
     * Help body text, built once in start and drawn over helpTextImage.
     */
    private   String helpText;



    /**
     * Only fixes the screen size at 240 by 320 and starts on the main menu with no continue
     * option; no image or button is loaded until start.
     */
    public GameConfig(Shooting midlet) {

        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        font.getHeight();

        continueEnabled = false;
        state = 0;
        width = 240;
        height = 320;
        selection = 0;
        settingIndex = 0;
        itemCount = 0;

        this.midlet = midlet;
    }

    /**
     * Entry point each time the menu is shown. Resources load only while background is null; an
     * IOException is printed and skips the loads after it in the block. It always ends on the main
     * menu.
     */
    public final void start(boolean canContinue) {
        continueEnabled = canContinue;
        try {
            if (background == null) {



                background = Image.createImage("/gamebg.png");
                aboutImage = Image.createImage("/Menu/about1.png");
                optionsImage = Image.createImage("/Menu/opt0.png");
                aboutTitleImage = Image.createImage("/Menu/abo0.png");
                helpTitleImage = Image.createImage("/Menu/hel0.png");
                menuNameImage = Image.createImage("/Menu/menuname.png");
                helpTextImage = Image.createImage("/Menu/help-text.png");
                lineImage = Image.createImage("/Menu/line.png");
                arrowUpImage = Image.createImage("/arrowup.png");
                arrowDownImage = Image.createImage("/arowwdown.png");

                
                // Each button gets a normal and a highlighted image; the 0,0 position is replaced
                // in layoutButtons.
                newButton = new ButtonSprite(0, 0, "/Menu/new0.png", "/Menu/new1.png");
                continueButton = new ButtonSprite(0, 0, "/Menu/con0.png", "/Menu/con1.png");
                optionsButton = new ButtonSprite(0, 0, "/Menu/opt0.png", "/Menu/opt1.png");
                aboutButton = new ButtonSprite(0, 0, "/Menu/abo0.png", "/Menu/abo1.png");
                helpButton = new ButtonSprite(0, 0,"/Menu/hel0.png", "/Menu/hel1.png");
                exitButton = new ButtonSprite(0, 0, "/Menu/exi0.png", "/Menu/exi1.png");
                soundOffButton = new ButtonSprite(0, 0, "/Menu/sof0.png", "/Menu/sof1.png");
                soundOnButton = new ButtonSprite(0, 0, "/Menu/sou0.png", "/Menu/sou1.png");
                vibrateOffButton = new ButtonSprite(0, 0, "/Menu/vibof0.png", "/Menu/vibof1.png");
				vibrateOnButton = new ButtonSprite(0, 0, "/Menu/vibon0.png", "/Menu/vibon1.png");
				
                homeButton = new ButtonSprite(0, 0, "/Menu/home0.png", "/Menu/home1.png");

		autoFireOnButton = new ButtonSprite(0, 0, "/auttofireon.png", "/auttofireon1.png");
                autoFireOffButton = new ButtonSprite(0, 0, "/auttofireoff.png", "/auttofireoff1.png");
               
               
                helpText = "Imagine yourself on a space ship fighting off alien attack. Avoid the salvo of bullets while you shoot down the attacking alien. Capture the Power Up to get bonus energy. A fun game that sets the adrenaline racing.\n";
                helpText += "For the first ten levels use one bullet to destroy the enemy spaceship. For every ten levels increase the number of bullets you use to 2, 3 and so on\u2026\n";
                helpText += "Catch the power-ups for more bullets.\nIf you catch the 50 bonus your score increases by 50.\nThe game has unlimited levels.\n";
                helpText += "You are entitled to 3 lives; each life equals to one run of the time bar.\n\n";
                helpText += "Controls: \n";
                helpText += "Press and hold the spaceship to move in the desired direction and tap on screen to fire.\n";
                helpText += "Press 4 or Left key to move left.\nPress 6 or Right key to move right.\nPress 2 or Up key to move forward\n";
                helpText += "Press 8 or Down Key to move down/backward.\nPress 5 to fire.";

            	


            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs even when images were already loaded, so the menu layout always matches the new
        // canContinue value.
        setScreen(0);
    }

    /**
     * Places main-menu buttons below menuY in the order continue, new, options, help, about, exit,
     * the same order as selection. With continue the step is 41, e.g. menuY 82 puts exit at 82+205
     * = 287; without it the step is 44, e.g. menuY 91 puts exit at 91+176 = 267.
     */
    private void layoutButtons() {
        if (continueEnabled) {
		continueButton.setPosition(70, menuY);
		newButton.setPosition(64,menuY+41);
		optionsButton.setPosition(77, menuY + 82);
		aboutButton.setPosition(84, menuY + 164);
		helpButton.setPosition(92, menuY + 82 + 41);
                exitButton.setPosition(96, menuY + 82 + 82 + 41);
            } else {
		newButton.setPosition(63, menuY);
		optionsButton.setPosition(77, menuY + 44);
		aboutButton.setPosition(84, menuY+44+44+44);
		helpButton.setPosition(92, menuY+44+44);
                exitButton.setPosition(96, menuY+44+44+44+44);
            }

        // On and off variants share a spot, since paint draws only one of each pair.
        soundOnButton.setPosition(64, 111);

			

        soundOffButton.setPosition(64, 111);

        vibrateOffButton.setPosition(49, 178);

        vibrateOnButton.setPosition(49, 178);

        autoFireOffButton.setPosition(40, 250);

		autoFireOnButton.setPosition(40, 250);
        homeButton.setPosition(187, 295);
    }

    /**
     * Sets state and resets what that screen needs: the main menu gets its item count, top y and
     * layout, and settings restart at the sound toggle. Help and about keep scrollOffset from
     * their last visit.
     */
    private void setScreen(int screen) {
        state = screen;
        switch (screen) {
            case 0: if (continueEnabled) {
                itemCount=6;
                // 21+60+1 = 82 with six items, while five items start lower at 91.
                menuY = 21+60+1;
                layoutButtons();
            } else {
                itemCount=5;
                menuY = 21 + 69 + 1;
                layoutButtons();
            }
                break;
            case 1: itemCount = 3;
                settingIndex = 0;
                break;
        }
    }

    /**
     * Applies one scroll step per call in the held direction, only on the help screen, clamped to
     * 0..60.
     */
    public final void updateScroll() {
        switch (keyRepeat) {
            case 2: if ((state == 2) && (scrollOffset > 0)) {
                    scrollOffset -= 1;
                }
                break;
            case 8: if ((state == 2) && (scrollOffset < 60)) {
                    scrollOffset += 1;
                }
                break;
        }
    }

    /**
     * Maps key codes, with groups sharing a branch through fall-through: the empty blocks after
     * -5, 8, 53 and 71 fall into the select branch under 103, and -2 and -1 fall into move-down
     * and move-up the same way.
     */
    public final void handleKey(int keyCode) {
        switch (keyCode) {
            // Back: leaving settings saves them through setSettings first; on the main menu it
            // does nothing.
            case -7: if (state != 0) {
                    if (state == 1) {
                        midlet.setSettings();
                    }

                    setScreen(0);
                    selection = 0;
                }
                break;
            case -6:
                break;
            case -5: {
            }
                
            case 8:
            case 53: {
            }
                    
            case 71: {
            }
                    
            // Without continue, selection 0 is new game, so adding 1 gives activateSelection's
            // six-item numbering, e.g. help at 2 becomes 3, which opens the help screen.
            case 103: if (state == 0) {
                    if (!continueEnabled) {
                        selection += 1;
                    }
                    activateSelection();
                } else if (state == 1) {
                    if (settingIndex < 2) {
                        // 1 - value flips a 0/1 setting byte: 0 becomes 1 and 1 becomes 0.
                        midlet.setting[settingIndex] = (byte) (1 - midlet.setting[settingIndex]);
                    }
			if(settingIndex==2){
			if(GameConfig.autoFire){
			GameConfig.autoFire = false;
			}
			else{GameConfig.autoFire = true;}
			}
                    System.out.println("mode=" + settingIndex);
                }
                break;
            // The -4, 5, 54 and -3, 2, 52 groups are consumed with no effect.
            case -4: {
            }
            case 5:
            case 54: 
                break;
            case -3: {
            }
            case 2:
            case 52: 
                break;
            case -2: {
            }
            case 6:
            case 56:
            case 66:
            // Moves down with wrap-around; keyRepeat 8 also lets the same key scroll the help
            // page, where neither index changes.
            case 98: if (state == 0) {
                    selection = ((selection + 1) % itemCount);
                } else if (state == 1) {
                    settingIndex = ((settingIndex + 1) % itemCount);
                }
                keyRepeat = 8;
                break;
            case -1: {
            }
            case 1:
            case 50:
            case 84:
            case 116: if (state == 0) {
                    // Adding itemCount keeps the value non-negative before %: at 0 with 5 items,
                    // (0-1+5)%5 = 4, the last item.
                    selection = ((selection - 1 + itemCount) % itemCount);
                } else if (state == 1) {
                    settingIndex = ((settingIndex - 1 + itemCount) % itemCount);
                }
                keyRepeat = 2;
        }
    }

    /**
     * Ends help scrolling by clearing the direction set by handleKey or keyHeld.
     */
    public final void clearKeyRepeat() {
        keyRepeat = 0;
    }

    /**
     * Only refreshes the scroll direction for a held key without moving the selection; the down
     * and up code groups match those in handleKey and map to 8 and 2.
     */
    public final void keyHeld(int keyCode) {
        switch (keyCode) {
            case -2: {
            }
                
            case 6:
            case 56:
            case 66:
            case 98:
                keyRepeat = 8;
                return;

            case -1: {
            }
            case 1:
            case 50:
            case 84:
            case 116: keyRepeat = 2;
        }
    }

    /**
     * Acts on selection in six-item numbering, then resets it to 0: 0 resumes, 1 starts a new
     * game, 2 to 4 open settings, help and about, 5 exits the midlet.
     */
    private void activateSelection() {
        switch (selection) {
            case 0: {
                // Dropping background makes the next start reload all menu images.
                background = null;
                ShootingCanvas canvas = midlet.canvas;
                canvas.gameScreen.suspended = false;
                System.gc();
                canvas.state = 2;
                GameScreen gameScreen = canvas.gameScreen;
                long now = System.currentTimeMillis();
                // Shifts playTime by the time since the game's last tick, e.g. lastTickTime 10000
                // and now 15000 take 5000 off playTime.
                gameScreen.playTime -= now - gameScreen.lastTickTime;
                break;
            }
            case 1: {
                System.gc();
                // Frees the menu background and, when a game was in progress, the game screen's
                // resources before resetGame is called.
                releaseImages();
		ShootingCanvas canvas = midlet.canvas;
                canvas.gameScreen.resetGame();
                System.gc();
                canvas.state = 2;
                break;
            }
            case 2:
                setScreen(1);
                break;
            case 3:
                setScreen(2);
                break;
            case 4:
                setScreen(3);
                break;
            case 5:
                midlet.exit();
        }
        selection = 0;
    }

    /**
     * A press only marks which item or toggle is under the pointer; the action waits for
     * pointerReleased.
     */
    protected final void pointerPressed(int x, int y) {
        switch (state) {
            // The continue test stands apart from the chain below, so a point inside continue sets
            // 0 and a later matching button in the chain can still overwrite it.
            case 0: if (continueEnabled) {
                    if (continueButton.contains(x, y)) {
                        selection = 0;
                    }
                    if (newButton.contains(x, y)) {
                        selection = 1;
                    } else if (optionsButton.contains(x, y)) {
                        selection = 2;
                    } else if (helpButton.contains(x, y)) {
                        selection = 3;
                    } else if (aboutButton.contains(x, y)) {
                        selection = 4;
                    } else if (exitButton.contains(x, y)) {
                        selection = 5;
                    }
                } else if (newButton.contains(x, y)) {
                    selection = 0;
                } else if (optionsButton.contains(x, y)) {
                    selection = 1;
                } else if (helpButton.contains(x, y)) {
                    selection = 2;
                } else if (aboutButton.contains(x, y)) {
                    selection = 3;
                } else if (exitButton.contains(x, y)) {
                    selection = 4;
                }
                break;
            case 1:
                // Only the variant of each toggle that is currently painted is tested, since on
                // and off share a position.
                if (midlet.setting[0] == 1) {
                    if (soundOnButton.contains(x, y)) {
                        settingIndex = 0;
                    }
                } else if (soundOffButton.contains(x, y)) {
                    settingIndex = 0;
                }

                if (midlet.setting[1] == 1) {
                    if (vibrateOnButton.contains(x, y)) {
                        settingIndex = 1;
                    }
                } else if (vibrateOffButton.contains(x, y)) {
                    settingIndex = 1;
                }
				if(GameConfig.autoFire){
			if (autoFireOnButton.contains(x, y)) {
                    settingIndex = 2;
                }
				}
				else{
				if (autoFireOffButton.contains(x, y)) {
                    settingIndex = 2;
                }
				}
				if(homeButton.contains(x,y)){}


                break;
            case 2:
                // Remembers where the touch began so pointerDragged can tell its direction.
                lastPointerY = y;
                if (homeButton.contains(x, y)) {
                }
                break;
            case 3:
                if (homeButton.contains(x, y)) {
                }
                break;
        }
    }

    /**
     * The release performs the action. Main-menu buttons set selection in six-item numbering
     * directly, so no +1 is added as in handleKey; continue uses selection as left by the press,
     * which sets 0 for it.
     */
    protected final void pointerReleased(int x, int y) {
        switch (state) {
            case 0:
                if (continueButton.releasedAt(x, y)) {
                    activateSelection();
                } else if (newButton.releasedAt(x, y)) {
                    selection = 1;
                    activateSelection();
                } else if (optionsButton.releasedAt(x, y)) {
                    selection = 2;
                    activateSelection();
                } else if (helpButton.releasedAt(x, y)) {
                    selection = 3;
                    activateSelection();
                } else if (aboutButton.releasedAt(x, y)) {
                    selection = 4;
                    activateSelection();
                } else if (exitButton.releasedAt(x, y)) {
                    selection = 5;
                    activateSelection();
                }
                break;
            // A release over either variant of a toggle flips its value, since both variants share
            // a spot.
            case 1: if ((soundOffButton.releasedAt(x, y)) || (soundOnButton.releasedAt(x, y))) {
                    if (midlet.setting[0] == 0) {
                        midlet.setting[0] = 1;
                    } else {
                        midlet.setting[0] = 0;
                    }
                }
                if ((vibrateOffButton.releasedAt(x, y)) || (vibrateOnButton.releasedAt(x, y))) {
                    if (midlet.setting[1] == 0) {
                        midlet.setting[1] = 1;
                    } else {
                        midlet.setting[1] = 0;
                    }
                }
			if (autoFireOffButton.releasedAt(x, y)||autoFireOnButton.releasedAt(x, y))
                    {
                        if (autoFire){
                            autoFire = false;
                        }
                        else{
                            autoFire = true;
                        }
                    }
                // Clears the highlight flag of all six toggle buttons after any release on this
                // screen.
                soundOffButton.highlighted = 0;
                soundOnButton.highlighted = 0;
                vibrateOffButton.highlighted = 0;
                vibrateOnButton.highlighted = 0;
                autoFireOffButton.highlighted = 0;
                autoFireOnButton.highlighted = 0;
                if (homeButton.releasedAt(x, y)) {
                    if (state == 1) {
                        midlet.setSettings();
                    }
                    setScreen(0);
                }
                break;
            case 2:
                if (homeButton.releasedAt(x, y)) {
                    setScreen(0);
                }
                break;
            case 3:
                if (homeButton.releasedAt(x, y)) {
                    setScreen(0);
                }
                break;
        }
    }

    /**
     * Scrolls the help page one step per drag event. lastPointerY stays at the press point, so
     * while the pointer is below it each event moves toward offset 0, and while above it toward
     * 60.
     */
    protected final void pointerDragged(int y) {
        if (state == 2) {
            if ((y > lastPointerY) && (scrollOffset > 0)) {
                scrollOffset -= 1;
            }
            if ((y < lastPointerY) && (scrollOffset < 60)) {
                scrollOffset += 1;
            }
        }
    }

    /**
     * Draws the screen for state. The chosen item is shown by setting highlighted to 1, painting
     * it again over the normal image, then restoring 0; a button already highlighted is left as it
     * is.
     */
    public final void paint(Graphics graphics) {
        switch (state) {
            case 0: 
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so every coordinate here is an
                // image's top-left corner.
                graphics.drawImage(background, 0, 0, 20);
                if (continueEnabled) {
                	//game title logo
					graphics.drawImage(menuNameImage, 15, 10, 20);

					// Separator lines sit 8 and 16 pixels above each button; continue, being
					// first, gets only the 8-pixel one, and a closing line follows the exit
					// button.
					graphics.drawImage(lineImage, 50, continueButton.y-8, 20);
					continueButton.paint(graphics);

					graphics.drawImage(lineImage, 50, newButton.y-16, 20);
					graphics.drawImage(lineImage, 50, newButton.y-8, 20);
					newButton.paint(graphics);

					graphics.drawImage(lineImage, 50, optionsButton.y-16, 20);
					graphics.drawImage(lineImage, 50, optionsButton.y-8, 20);
					optionsButton.paint(graphics);

					graphics.drawImage(lineImage, 50, aboutButton.y-16, 20);
					graphics.drawImage(lineImage, 50, aboutButton.y-8, 20);
					aboutButton.paint(graphics);

					graphics.drawImage(lineImage, 50, helpButton.y-16, 20);
					graphics.drawImage(lineImage, 50, helpButton.y-8, 20);
					helpButton.paint(graphics);

					graphics.drawImage(lineImage, 50, exitButton.y-16, 20);
					graphics.drawImage(lineImage, 50, exitButton.y-8, 20);
					exitButton.paint(graphics);

					graphics.drawImage(lineImage, 50, exitButton.y+23, 20);
					
                } else {
					graphics.drawImage(menuNameImage, 15, 10, 20);
					graphics.drawImage(lineImage, 50, newButton.y-8, 20);
                    newButton.paint(graphics);

					graphics.drawImage(lineImage, 50, optionsButton.y-16, 20);
					graphics.drawImage(lineImage, 50, optionsButton.y-8, 20);
                    optionsButton.paint(graphics);

					graphics.drawImage(lineImage, 50, aboutButton.y-16, 20);
					graphics.drawImage(lineImage, 50, aboutButton.y-8, 20);
                    aboutButton.paint(graphics);

					graphics.drawImage(lineImage, 50, helpButton.y-16, 20);
					graphics.drawImage(lineImage, 50, helpButton.y-8, 20);
                    helpButton.paint(graphics);

					graphics.drawImage(lineImage, 50, exitButton.y-16, 20);
					graphics.drawImage(lineImage, 50, exitButton.y-8, 20);
                    exitButton.paint(graphics);

					graphics.drawImage(lineImage, 50, exitButton.y +25, 20);
					
                }
                // Highlight numbering follows selection: six items from continue here, five from
                // new below, both in layout order.
                if (continueEnabled) {
                    switch (selection) {
                        case 0: if (continueButton.highlighted == 0) {
                                continueButton.highlighted = 1;
                                continueButton.paint(graphics);
                                continueButton.highlighted = 0;
                            }
                            
                            break;
                        case 1: if (newButton.highlighted == 0) {
                                newButton.highlighted = 1;
                                newButton.paint(graphics);
                                newButton.highlighted = 0;
                            }
                            break;
                        case 2: if (optionsButton.highlighted == 0) {
                                optionsButton.highlighted = 1;
                                optionsButton.paint(graphics);
                                optionsButton.highlighted = 0;
                            }
                            break;
                        case 3: if (helpButton.highlighted == 0) {
                                helpButton.highlighted = 1;
                                helpButton.paint(graphics);
                                helpButton.highlighted = 0;
                            }
                            break;
                        case 4: if (aboutButton.highlighted == 0) {
                                aboutButton.highlighted = 1;
                                aboutButton.paint(graphics);
                                aboutButton.highlighted = 0;
                            }
                            break;
                        case 5: if (exitButton.highlighted == 0) {
                                exitButton.highlighted = 1;
                                exitButton.paint(graphics);
                                exitButton.highlighted = 0;
                            }
                            break;
                    }

                    // Returns so the five-item highlight below does not also run.
                    return;
                }
                switch (selection) {
                    case 0: if (newButton.highlighted == 0) {
                            newButton.highlighted = 1;
                            newButton.paint(graphics);
                            newButton.highlighted = 0;
                        }
                        break;
                    case 1: if (optionsButton.highlighted == 0) {
                            optionsButton.highlighted = 1;
                            optionsButton.paint(graphics);
                            optionsButton.highlighted = 0;
                        }
                        break;
                    case 2: if (helpButton.highlighted == 0) {
                            helpButton.highlighted = 1;
                            helpButton.paint(graphics);
                            helpButton.highlighted = 0;
                        }
                        break;
                    case 3: if (aboutButton.highlighted == 0) {
                            aboutButton.highlighted = 1;
                            aboutButton.paint(graphics);
                            aboutButton.highlighted = 0;
                        }
                        break;
                    case 4: if (exitButton.highlighted == 0) {
                            exitButton.highlighted = 1;
                            exitButton.paint(graphics);
                            exitButton.highlighted = 0;
                        }
                        break;
                }

                break;
            case 1:

                graphics.drawImage(background, 0, 0, 20);

                graphics.drawImage(optionsImage, 75, 16, 20);
                // Sets a full 240 by 320 clip so the toggles, lines and home button are drawn
                // uncut.
                graphics.setClip(0, 0, 240, 320);




                if (midlet.setting[0] == 0) {
                    soundOffButton.paint(graphics);
                } else {
                    soundOnButton.paint(graphics);

                }
                if (midlet.setting[1] == 0) {
                    vibrateOffButton.paint(graphics);
                } else {
                    vibrateOnButton.paint(graphics);
                }
				if (autoFire) {
                    autoFireOnButton.paint(graphics);
                } else {
                    autoFireOffButton.paint(graphics);
                }
	
                // Highlights the toggle at settingIndex, choosing the variant that matches its
                // current value.
                switch (settingIndex) {
                    case 0: if (midlet.setting[0] == 0) {
                            if (soundOffButton.highlighted == 0) {
                                soundOffButton.highlighted = 1;
                                soundOffButton.paint(graphics);
                                soundOffButton.highlighted = 0;
                            }
                        } else if (soundOnButton.highlighted == 0) {
                            soundOnButton.highlighted = 1;
                            soundOnButton.paint(graphics);
                            soundOnButton.highlighted = 0;
                        }
                        break;
                    case 1: if (midlet.setting[1] == 0) {
                            if (vibrateOffButton.highlighted == 0) {
                                vibrateOffButton.highlighted = 1;
                                vibrateOffButton.paint(graphics);
                                vibrateOffButton.highlighted = 0;
                            }
                        } else if (vibrateOnButton.highlighted == 0) {
                            vibrateOnButton.highlighted = 1;
                            vibrateOnButton.paint(graphics);
                            vibrateOnButton.highlighted = 0;
                        }
                        break;
					case 2: if (autoFire) {
                            if (autoFireOnButton.highlighted == 0) {
                                autoFireOnButton.highlighted = 1;
                                autoFireOnButton.paint(graphics);
                                autoFireOnButton.highlighted = 0;
                            }
                        } else if (autoFireOffButton.highlighted == 0) {
                            autoFireOffButton.highlighted = 1;
                            autoFireOffButton.paint(graphics);
                            autoFireOffButton.highlighted = 0;
                        }
                        break;
                    default:
                        if (midlet.setting[0] == 0) {
                            soundOffButton.highlighted = 0;
                        } else {
                            soundOnButton.highlighted = 0;
                        }
                        if (midlet.setting[1] == 0) {
                            vibrateOffButton.highlighted = 0;
                        } else {
                            vibrateOnButton.highlighted = 0;
                        }
				if(autoFire){
					autoFireOnButton.highlighted = 0;
				}
				else{
					autoFireOffButton.highlighted = 0;
				}
                }
              


                // Lines at button y - 8 and y + 25 frame each toggle row.
                graphics.drawImage(lineImage, 53, soundOnButton.y-8, 20);
				graphics.drawImage(lineImage, 53, soundOnButton.y+25, 20);
				graphics.drawImage(lineImage, 53, vibrateOffButton.y-8, 20);
				graphics.drawImage(lineImage, 53, vibrateOnButton.y+25, 20);
				graphics.drawImage(lineImage, 53, autoFireOnButton.y-8, 20);
				graphics.drawImage(lineImage, 53, autoFireOnButton.y+25, 20);
				
				
                homeButton.paint(graphics);
                break;
            case 2:
                graphics.drawImage(background, 0, 0, 20);


                graphics.drawImage(helpTitleImage, 92, 18, 20);
                




                // 16777215 is 0xFFFFFF, white, for the wrapped help text.
                graphics.setColor(16777215);
                graphics.setFont(TextWrapper.smallFont);




                // Confines the scrolled help image and text to y 54..282, so they do not cover the
                // title or the home button.
                graphics.setClip(5, 54, 240, 229);

                // Image and text move together at y = 54 - scrollOffset*4, e.g. offset 10 draws
                // them at 14, so their first 40 pixels fall above the clip and stay hidden.
                graphics.drawImage(helpTextImage, 1, 54-(scrollOffset<<2), 20);
                TextWrapper.drawWrapped(helpText, graphics, 5, 54-(scrollOffset<<2), 230, 0);

                // Restores the full clip before the arrows and home button, which lie below the
                // scrolled area.
                graphics.setClip(0, 0, 240, 320);
               

                // Arrows show which ways can still scroll: at 60 only up, at 0 only down, in
                // between both, with the up arrow raised to 287 to fit.
                if (scrollOffset >= 60) {
					graphics.drawImage(arrowUpImage, 105, 297, 20);
                } else if ((scrollOffset > 0) && (scrollOffset < 60)) {
					graphics.drawImage(arrowUpImage, 105, 287, 20);
					graphics.drawImage(arrowDownImage, 105, 297, 20);
                } else if (scrollOffset <= 0) {
					graphics.drawImage(arrowDownImage, 105, 297, 20);
                }

				homeButton.paint(graphics);
                break;
            case 3:
                // The about screen is static: title, body image and home button.
                graphics.drawImage(background, 0, 0, 20);
                graphics.drawImage(aboutTitleImage, 84, 16, 20);
                graphics.drawImage(aboutImage, 32, 59, 20);
                homeButton.paint(graphics);
        }
    }

    /**
     * Drops the menu background, so the next start reloads menu images; when a resumable game
     * exists it also asks the game screen to release its resources before a garbage collection.
     */
    private synchronized void releaseImages() {
        background = null;
        if (continueEnabled) {
            midlet.canvas.gameScreen.releaseResources();
            System.gc();
        }
    }
}
