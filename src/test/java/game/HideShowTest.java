/*
 * Imitates a call by making another Displayable current, then calling MicroEmulator's pauseApp and
 * later startApp. The checks cover both the title menu and play. Hiding must release the midlet's
 * music player and freeze the walking player in place. Showing must restart the music and let the
 * walk go on from the same x.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class HideShowTest {
    private Phone phone;

    @After
    public void stop() {
        phone.stop();
    }

    private boolean musicPlays() {
        // Music counts as playing only while the midlet holds a player in the STARTED state.
        return phone.midlet.player != null && phone.midlet.player.getState() == Player.STARTED;
    }

    /** The phone puts another screen in front of the game and pauses it, as for a call. */
    private void hide() {
        Display.getDisplay(phone.midlet).setCurrent(new Form("call"));
        // The paused flag is awaited before pauseApp is called, so the game must notice the hidden
        // canvas from the display change alone.
        phone.waitUntil("the game hidden", () -> phone.midlet.paused);
        MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
    }

    private void show() throws Exception {
        MIDletBridge.getMIDletAccess(phone.midlet).startApp();
        // Both flags are polled; the assertSame then confirms that the game's canvas, not the call
        // Form, is current again.
        phone.waitUntil("the game shown", () -> !phone.midlet.paused && phone.canvas.isShown());
        assertSame(phone.canvas, Display.getDisplay(phone.midlet).getCurrent());
    }

    @Test
    public void hidingStopsTheMusicAndTheWalkAndShowingGoesOnWhereItWas() throws Exception {
        phone = Phone.atMainMenu();
        phone.waitUntil("the title music", this::musicPlays);
        hide();
        assertNull("the music stopped", phone.midlet.player);
        show();
        phone.waitUntil("the title music again", this::musicPlays);
        assertEquals("still the main menu", 1, phone.menu().state);

        phone.action(Canvas.FIRE);
        phone.skipDialog();
        phone.waitUntil("play", () -> phone.screenState() == 70);
        PlayerSprite player = Phone.get(phone.canvas, "player");
        phone.hold(Canvas.RIGHT);
        phone.waitUntil("the walk", () -> player.posX > 40);
        hide();
        assertNull(phone.midlet.player);
        // Two frames let any step in progress finish; five more must leave posX unchanged.
        phone.frames(2);
        int x = player.posX;
        phone.frames(5);
        assertEquals("the player stands while the game is hidden", x, player.posX);
        show();
        assertEquals("play again", 70, phone.screenState());
        assertEquals(x, player.posX);
        // RIGHT is released and pressed anew, so the walk after showing starts from a fresh key
        // press.
        phone.letGo(Canvas.RIGHT);
        phone.hold(Canvas.RIGHT);
        phone.waitUntil("the walk going on", () -> player.posX > x + 16);
        phone.letGo(Canvas.RIGHT);
    }
}
