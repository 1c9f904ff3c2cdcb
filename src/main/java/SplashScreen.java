/*
 * Holds the start-up images and creates the main game objects: the constructor loads the logo,
 * background and splash name images, and initGame passes the fixed 240 by 320 size to the midlet,
 * creates the menu and game screen on its canvas, then loads settings.
 */
import javax.microedition.lcdui.Image;

public final class SplashScreen {

    public Shooting game;
    public Image logoImage;
    public Image backgroundImage;
    public Image splashImage;
    public int spare;
    public int width = 240;
    public int height = 320;

    public SplashScreen(Shooting midlet) {
        game = midlet;
        try {
            logoImage = Image.createImage("/logo.png");
            backgroundImage = Image.createImage("/gamebg.png");
			splashImage = Image.createImage("/splash-name.png");
				
        } catch (Exception e) {
            // load failures are ignored
        }
    }

    final synchronized void initGame() {
            game.Height = height;
            game.Width = width;
            game.canvas.menu = new GameConfig(game);
            game.canvas.gameScreen = new GameScreen(game);
            game.getSettings();
                }
}
