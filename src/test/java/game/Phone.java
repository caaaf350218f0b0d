package game;

import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The phone of the tests: the real GameMidlet started in MicroEmulator's device without a window,
 * as org.microemu.app.Headless starts it, on a 240x320 screen, and driven with key presses. Its
 * record store is kept in files of a folder of this test JVM, so it holds from one start of the
 * game to the next.
 */
final class Phone {
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    static {
        try {
            System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    final GameMidlet midlet;
    final GameCanvas canvas;

    Phone() {
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "--resizableDevice", "240", "320",
                "game.GameMidlet" });
        midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
        canvas = (GameCanvas) get(midlet, "view");
    }

    /** Starts the game and skips its intro with FIRE: back once the main menu stands. */
    static Phone atMainMenu() {
        Phone phone = new Phone();
        phone.waitUntil("the intro", () -> phone.screenState() == 1);
        phone.action(Canvas.FIRE);
        phone.waitUntil("the main menu", () -> phone.screenState() == 4 && phone.menu().state == 1);
        return phone;
    }

    /** Moves the main menu's cursor to an entry, one slide at a time. */
    void menuTo(int entry) {
        while ((Integer) get(menu(), "cursor") != entry) {
            waitUntil("the slide to end", () -> (Integer) get(menu(), "frame") == 0);
            int from = get(menu(), "cursor");
            action(from < entry ? Canvas.RIGHT : Canvas.LEFT);
            waitUntil("the cursor to move", () -> (Integer) get(menu(), "cursor") != from);
        }
    }

    void key(int keyCode) {
        press(keyCode);
        release(keyCode);
    }

    void press(int keyCode) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
    }

    void release(int keyCode) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(keyCode);
    }

    void action(int gameAction) {
        key(canvas.getKeyCode(gameAction));
    }

    int screenState() {
        return (Integer) get(canvas, "screenState");
    }

    MenuScreen menu() {
        return (MenuScreen) get(canvas, "menuScreen");
    }

    /** The colour of a pixel of the phone's screen, as 0xRRGGBB. */
    int pixel(int x, int y) {
        J2SEMutableImage screen = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        return ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xffffff;
    }

    /** The colour of an image's top left pixel, as 0xRRGGBB (the placeholders are of one colour each). */
    static int colour(javax.microedition.lcdui.Image image) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xffffff;
    }

    void waitUntil(String what, BooleanSupplier condition) {
        waitUntil(what, 30000, condition);
    }

    void waitUntil(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            pause(20);
        }
    }

    /** Lets the game run for a number of its 70 ms frames. */
    void frames(int n) {
        pause(70 * n);
    }

    void stop() {
        if (!canvas.exitRequested) {
            midlet.exitGame();
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Holds a key down until {@link #letGo}: walking goes on while the key is held. */
    void hold(int gameAction) {
        press(canvas.getKeyCode(gameAction));
    }

    void letGo(int gameAction) {
        release(canvas.getKeyCode(gameAction));
    }

    /** A record of the game's record store "sot" (1 the sound setting, 2 the save), or null. */
    static byte[] record(int id) {
        try {
            javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("sot", false);
            try {
                return id <= store.getNumRecords() ? store.getRecord(id) : null;
            } finally {
                store.closeRecordStore();
            }
        } catch (javax.microedition.rms.RecordStoreException e) {
            return null;
        }
    }

    static void set(Object o, String name, Object value) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Turns the pages of the coming dialog with FIRE until it ends. */
    void skipDialog() {
        waitUntil("the dialog", () -> screenState() == 44);
        while (screenState() == 44) {
            action(Canvas.FIRE);
            frames(2);
        }
    }

    /** Writes the save, record 2 of the game's store, as five ints in the order saveState writes them. */
    static void writeSave(int... values) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        for (int v : values) {
            out.writeInt(v);
        }
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("sot", true);
        while (store.getNumRecords() < 2) {
            store.addRecord(new byte[1], 0, 1);
        }
        store.setRecord(2, bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
    }
}
