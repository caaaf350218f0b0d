/*
 * Picks menu entry 5 and fires it. It then waits for the canvas's exit flag and for MicroEmulator
 * to drop the MIDlet's context, and checks that the midlet's player field ends up null.
 */
package game;

import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    private Phone phone;

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void exitEndsTheMidlet() {
        phone = Phone.atMainMenu();
        phone.menuTo(5);
        phone.action(Canvas.FIRE);
        phone.waitUntil("the game to stop", () -> phone.canvas.exitRequested);
        phone.waitUntil("the phone to close the MIDlet", () -> MIDletBridge.getMIDletContext(phone.midlet) == null);
        assertNull(phone.midlet.player);
    }
}
