/*
 * Checks the sound setting. Turning it off from the settings screen stops and drops the midlet's
 * player, and the off setting survives a restart. Turning it back on starts the title music again.
 * chooseSound opens main menu item 2, picks a side and confirms with FIRE.
 */
package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

public class SettingsTest {
    private Phone phone;

    @After
    public void stop() {
        phone.stop();
    }

    private void chooseSound(int choice) {
        phone.menuTo(2);
        phone.action(Canvas.FIRE);
        phone.waitUntil("the sound settings", () -> phone.menu().state == 2);
        // Choice 0 presses LEFT and any other choice presses RIGHT; the test shows 0 turns sound
        // on and 1 turns it off.
        phone.action(choice == 0 ? Canvas.LEFT : Canvas.RIGHT);
        phone.action(Canvas.FIRE);
        phone.waitUntil("the main menu again", () -> phone.menu().state == 1);
    }

    private boolean musicPlays() {
        // A null player counts as silence, which is what the off setting leaves.
        return phone.midlet.player != null && phone.midlet.player.getState() == Player.STARTED;
    }

    @Test
    public void soundOffStopsTheMusicAndHoldsAfterARestart() {
        phone = Phone.atMainMenu();
        phone.waitUntil("the title music", this::musicPlays);
        chooseSound(1);
        assertFalse(phone.midlet.soundEnabled);
        assertNull("the music is stopped", phone.midlet.player);

        phone.stop();
        phone = Phone.atMainMenu();
        assertFalse("the setting is read back from the record store", phone.midlet.soundEnabled);
        // Ten frames give the menu its chance to start music before checking that it did not.
        phone.frames(10);
        assertNull("no music with the sound off", phone.midlet.player);

        chooseSound(0);
        assertTrue(phone.midlet.soundEnabled);
        phone.waitUntil("the title music", this::musicPlays);
    }
}
