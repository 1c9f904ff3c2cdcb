/*
 * Boots the game in MicroEmulator's headless runner and polls until the Shooting MIDlet is current
 * and its canvas has reached the menu (state 1). Input goes through the display's access object,
 * as device events would, and flush waits on callSerially so queued events are handled before a
 * test looks. screen paints the canvas into an off-screen 240x320 image and returns its pixels
 * with alpha dropped, and get reads private fields by reflection.
 */
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starts the MIDlet headless in MicroEmulator on the 240x320 device, as the device would, and
 * drives it through the device's display.
 */
final class Phone {
    final Shooting midlet;
    final ShootingCanvas canvas;

    Phone() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--device", "org/microemu/device/large/device.xml", "Shooting"});
        midlet = (Shooting) waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Shooting ? MIDletBridge.getCurrentMIDlet() : null);
        canvas = (ShootingCanvas) waitFor(() -> midlet.canvas != null && midlet.canvas.state == 1 ? midlet.canvas : null);
    }

    static Object waitFor(Callable<Object> found) throws Exception {
        // Polls every 20 ms for up to 15 seconds.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Object o = found.call();
            // A Boolean false counts as not found, so a condition can return true or false.
            if (o != null && !Boolean.FALSE.equals(o)) {
                return o;
            }
        }
        fail("timed out");
        // fail throws, but the compiler still needs this return.
        return null;
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /**
     * Waits until the device has handled every event sent so far.
     */
    void flush() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The runnable is queued behind the events already sent, so its countdown means they have
        // been handled.
        Display.getDisplay(midlet).callSerially(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    void key(int code) throws InterruptedException {
        display().keyPressed(code);
        display().keyReleased(code);
        flush();
    }

    void tap(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        flush();
    }

    /**
     * The screen as the canvas paints it now, as 0xRRGGBB pixels.
     */
    int[] screen() {
        Image image = Image.createImage(240, 320);
        // paint is synchronized on the canvas, so this waits for any tick in progress.
        canvas.paint(image.getGraphics());
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        for (int i = 0; i < pixels.length; i++) {
            // Dropping the alpha byte lets pixels be compared as 0xRRGGBB.
            pixels[i] &= 0xFFFFFF;
        }
        return pixels;
    }

    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
