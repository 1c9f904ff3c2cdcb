/*
 * Checks the menu through the running MIDlet. Keys and taps go in through the device's display and
 * are flushed, so the menu handles them on the device's event thread before each assertion.
 * Private menu fields are read by reflection, and saved settings are read back from the SETTING
 * record store. The menu states seen here are 0 main, 1 settings, 2 help and 3 about.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class MenuTest {
    static final int UP = -1, DOWN = -2, FIRE = -5, RIGHT_SOFT = -7;
    /**
     * The colour of the row in focus.
     */
    static final int FOCUS = 0xF0A030;

    private Phone phone;
    private GameConfig menu;

    @Before
    public void start() throws Exception {
        phone = new Phone();
        menu = phone.canvas.menu;
    }

    private Object menuState() throws Exception {
        return Phone.get(menu, "state");
    }

    private byte[] stored() throws Exception {
        // The settings are two bytes, sound then vibrate, in the store's first record; record ids
        // in a RecordStore start at 1.
        RecordStore rs = RecordStore.openRecordStore("SETTING", false);
        return rs.getRecord(1);
    }

    @Test
    public void startReachesMainMenuWithNewInFocus() throws Exception {
        assertEquals(0, menuState());
        assertEquals(false, Phone.get(menu, "continueEnabled"));
        // New, the first of five rows, is drawn in focus at 63,91.
        assertEquals(FOCUS, phone.screen()[(91 + 5) * 240 + 63 + 5]);
    }

    @Test
    public void keysWrapAtBothEndsAndFireOpensTheRowInFocus() throws Exception {
        // Up from New, row 0 of five, wraps to row 4. Two downs then go 4 to 0 to 1.
        phone.key(UP);
        assertEquals(4, Phone.get(menu, "selection"));
        phone.key(DOWN);
        phone.key(DOWN);
        assertEquals(1, Phone.get(menu, "selection"));
        phone.key(FIRE);
        assertEquals(1, menuState());
        phone.key(RIGHT_SOFT);
        phone.key(DOWN);
        phone.key(DOWN);
        phone.key(FIRE);
        assertEquals(2, menuState());
    }

    @Test
    public void touchOpensAboutAndHomeComesBack() throws Exception {
        // Taps land 10 px in from a row's corner. About's row is at 84,223 and the home button at
        // 187,295.
        phone.tap(84 + 10, 223 + 10);
        assertEquals(3, menuState());
        phone.tap(187 + 10, 295 + 10);
        assertEquals(0, menuState());
    }

    @Test
    public void softKeyLeavingSettingsSavesSoundAndVibrate() throws Exception {
        // Down and fire open settings. Each fire there toggles the option in focus, sound first
        // and then vibrate after the down, and the right soft key leaves and saves.
        phone.key(DOWN);
        phone.key(FIRE);
        phone.key(FIRE);
        phone.key(DOWN);
        phone.key(FIRE);
        phone.key(RIGHT_SOFT);
        assertEquals(0, menuState());
        assertArrayEquals(new byte[] {0, 0}, stored());
        // The in-memory setting is overwritten so getSettings can be seen to load the saved bytes
        // back.
        phone.midlet.setting = new byte[] {1, 1};
        phone.midlet.getSettings();
        assertArrayEquals(new byte[] {0, 0}, phone.midlet.setting);
    }

    @Test
    public void touchToggleLeftByHomeIsSaved() throws Exception {
        // The settings row is at 77,135, and the tap at 49,178 toggles vibrate.
        phone.tap(77 + 10, 135 + 10);
        assertEquals(1, menuState());
        byte vibrate = phone.midlet.setting[1];
        phone.tap(49 + 10, 178 + 10);
        phone.tap(187 + 10, 295 + 10);
        assertEquals(0, menuState());
        // Sound is unchanged, and vibrate is flipped by 1 - vibrate.
        assertArrayEquals(new byte[] {phone.midlet.setting[0], (byte) (1 - vibrate)}, stored());
    }

    /**
     * The device keeps only the last of the drags it has not handled yet, so each is flushed.
     */
    private void drag(int y) throws InterruptedException {
        phone.display().pointerDragged(100, y);
        phone.flush();
    }

    /**
     * More ticks of the held key than the 60 steps of the help screen.
     */
    private void scrollPastTheEnd() {
        synchronized (phone.canvas) {
            // The menu's own thread ticks too; the lock keeps these 70 ticks together, and the
            // offset is clamped at both ends regardless.
            for (int i = 0; i < 70; i++) {
                menu.updateScroll();
            }
        }
    }

    @Test
    public void helpScrollsOnHeldKeyAndDragAndStopsAtBothEnds() throws Exception {
        phone.tap(92 + 10, 179 + 10);
        assertEquals(2, menuState());
        phone.display().keyPressed(DOWN);
        phone.flush();
        scrollPastTheEnd();
        assertEquals(60, Phone.get(menu, "scrollOffset"));
        phone.display().keyReleased(DOWN);
        // A held up key is sent as a repeat, which the canvas routes to keyHeld.
        phone.display().keyRepeated(UP);
        phone.flush();
        scrollPastTheEnd();
        phone.display().keyReleased(UP);
        assertEquals(0, Phone.get(menu, "scrollOffset"));
        phone.display().pointerPressed(100, 200);
        // Each drag is flushed before the next, so the menu sees all three in order.
        drag(220);
        drag(150);
        drag(140);
        assertEquals(2, Phone.get(menu, "scrollOffset"));
    }

    @Test
    public void helpDrawsTheTextAndScrollMovesIt() throws Exception {
        phone.tap(92 + 10, 179 + 10);
        int[] top = phone.screen();
        phone.display().pointerPressed(100, 200);
        drag(150);
        int[] scrolled = phone.screen();
        int white = 0;
        for (int y = 60; y < 200; y++) {
            for (int x = 5; x < 235; x++) {
                if (top[(y + 4) * 240 + x] == 0xFFFFFF) {
                    white++;
                }
                // After a 50 px drag up, each text row is drawn 4 px higher, so row y now shows
                // what y + 4 showed.
                assertEquals(top[(y + 4) * 240 + x], scrolled[y * 240 + x]);
            }
            // Wrapped to the screen: nothing is cut off at its right edge.
            for (int x = 236; x < 240; x++) {
                assertTrue(top[y * 240 + x] != 0xFFFFFF);
            }
        }
        // More than 500 white pixels shows the help text was drawn at all.
        assertTrue(white > 500);
    }

    @Test
    public void aWordWiderThanTheLineBeforeANewlineIsBrokenToTheLine() {
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        // A new Graphics draws in black, so this clears the image before the text is drawn in
        // white.
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        String word = "";
        for (int i = 0; i < 40; i++) {
            word += "W";
        }
        TextWrapper.drawWrapped(word + "\nend", g, 5, 0, 230, 0);
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        boolean[] rowsDrawn = new boolean[320];
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xFFFFFF) == 0xFFFFFF) {
                // No white pixel lies at column 236 or beyond.
                assertTrue(i % 240 < 236);
                rowsDrawn[i / 240] = true;
            }
        }
        // The word takes two lines, and "end" the third.
        int h = g.getFont().getHeight();
        // Each band is one font height tall. Bands 0 to 2 must hold ink and band 3 none.
        for (int line = 0; line < 4; line++) {
            boolean drawn = false;
            for (int y = line * h; y < line * h + h; y++) {
                drawn |= rowsDrawn[y];
            }
            assertEquals(line < 3, drawn);
        }
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        // Up from New wraps to Exit, the last row.
        phone.key(UP);
        // The device stops taking events once the MIDlet has ended, so this one is not flushed.
        phone.display().keyPressed(FIRE);
        // The MIDlet has ended once it is no longer the current one.
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
