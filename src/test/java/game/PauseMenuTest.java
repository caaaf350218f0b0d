/*
 * Opens the pause menu from play with the left soft key and tries each of its four items. The
 * canvas field menuCursor holds the item index in the menu (state 66), the scroll offset on the
 * help page (state 8), and 0 for on or 1 for off in the sound choice (state 67). The sound setting
 * is checked in record 1 of the record store "sot" and by whether the midlet's music player is
 * stopped or restarted. Quitting must reach the main menu without the intro.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

public class PauseMenuTest {
    private Phone phone;

    @After
    public void stop() {
        phone.stop();
    }

    private int cursor() {
        return Phone.get(phone.canvas, "menuCursor");
    }

    private void press(int action, String what, int state, int cursor) {
        phone.action(action);
        // Both screen and cursor must match, since keys are handled on the game's own thread.
        phone.waitUntil(what, () -> phone.screenState() == state && cursor() == cursor);
    }

    private void pause() {
        phone.key(Phone.SOFT_LEFT);
        // The pause menu opens on item 0.
        phone.waitUntil("the pause menu", () -> phone.screenState() == 66 && cursor() == 0);
    }

    @Test
    public void thePauseMenuResumesSetsTheSoundShowsTheHelpAndQuitsToTheTitle() {
        phone = Phone.atMainMenu();
        phone.action(Canvas.FIRE);
        phone.skipDialog();
        phone.waitUntil("play", () -> phone.screenState() == 70);
        int timer = Phone.get(phone.canvas, "stageTimer");
        pause();
        phone.frames(5);
        // stageTimer is unchanged after five frames, so play is frozen under the menu.
        assertEquals("play stands still under the menu", timer, (int) Phone.get(phone.canvas, "stageTimer"));
        press(Canvas.UP, "the cursor on the first item", 66, 0);
        press(Canvas.DOWN, "the second item", 66, 1);
        press(Canvas.DOWN, "the third item", 66, 2);
        press(Canvas.DOWN, "the fourth item", 66, 3);
        // DOWN on item 3 leaves the cursor there, and UP on item 0 leaves it at 0, so the cursor
        // is clamped at both ends.
        press(Canvas.DOWN, "the cursor on the last item", 66, 3);
        press(Canvas.UP, "the third item again", 66, 2);

        press(Canvas.FIRE, "the help text", 8, 0);
        press(Canvas.DOWN, "the text scrolled", 8, -15);
        press(Canvas.UP, "the text back at its top", 8, 0);
        phone.action(Canvas.UP);
        // After an extra UP at the top, one DOWN gives -15 rather than 0, so the offset had stayed
        // at 0.
        press(Canvas.DOWN, "one step down: the UP at its top held the text there", 8, -15);
        phone.key(Phone.SOFT_RIGHT);
        phone.waitUntil("play again", () -> phone.screenState() == 70);
        // A timer below its value before the pause shows play is running again.
        phone.waitUntil("the timer to run", () -> (int) Phone.get(phone.canvas, "stageTimer") < timer);

        pause();
        press(Canvas.DOWN, "the sound item", 66, 1);
        press(Canvas.FIRE, "the sound choice, on", 67, 0);
        press(Canvas.RIGHT, "off", 67, 1);
        phone.action(Canvas.FIRE);
        phone.waitUntil("play again", () -> phone.screenState() == 70);
        assertFalse(phone.midlet.soundEnabled);
        // Choosing off stores the single byte 0 in record 1; on stores 1.
        assertArrayEquals("the choice is kept in the record store", new byte[] { 0 }, Phone.record(1));
        assertNull("the music stopped", phone.midlet.player);

        pause();
        press(Canvas.DOWN, "the sound item", 66, 1);
        // The sound choice opens on the current setting, so after off it starts with cursor 1.
        press(Canvas.FIRE, "the sound choice, on its setting: off", 67, 1);
        press(Canvas.LEFT, "on", 67, 0);
        phone.action(Canvas.FIRE);
        phone.waitUntil("the music again", () -> phone.midlet.player != null
                && phone.midlet.player.getState() == Player.STARTED);
        assertArrayEquals(new byte[] { 1 }, Phone.record(1));

        pause();
        press(Canvas.FIRE, "resumed", 70, 0);

        pause();
        // Three DOWNs from item 0 reach item 3, the quit item.
        for (int item = 1; item <= 3; item++) {
            press(Canvas.DOWN, "the quit item", 66, item);
        }
        phone.action(Canvas.FIRE);
        // Quitting is allowed 6 seconds and needs no FIRE, so the intro is not shown again.
        phone.waitUntil("the main menu, with no intro before it", 6000,
                () -> phone.screenState() == 4 && phone.menu().state == 1);
    }
}
