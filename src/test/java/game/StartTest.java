/*
 * Starts fresh phones and follows the start-up sequence. The first test sees the intro, one of the
 * intro's pictures at the screen centre, the cut scenes (screen 11), then the main menu (screen 4,
 * menu state 1) and its music. The second test shows that FIRE during the intro (screen 1) jumps
 * straight to the main menu within six seconds.
 */
package game;

import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

public class StartTest {
    private Phone phone;

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void theIntroPlaysThroughToTheMainMenuAndItsMusic() {
        phone = new Phone();
        phone.waitUntil("the intro", () -> phone.menu() != null && phone.menu().state == 0);
        Image[] pictures = Phone.get(phone.menu(), "images");
        // Phone.colour gives a colour by which each picture can be recognised, so a centre pixel
        // matching either one means an intro picture is on screen.
        int first = Phone.colour(pictures[0]);
        int second = Phone.colour(pictures[1]);
        phone.waitUntil("the intro's picture at the centre", 3000,
                () -> phone.pixel(120, 160) == first || phone.pixel(120, 160) == second);
        phone.waitUntil("the cut scenes", () -> phone.screenState() == 11);
        phone.waitUntil("the main menu", () -> phone.screenState() == 4 && phone.menu().state == 1);
        phone.frames(3);
        // Three frames let the menu paint; a non-white corner shows it covers the whole screen.
        assertNotEquals("the menu fills the screen", 0xffffff, phone.pixel(2, 2));
        phone.waitUntil("the title music", () -> phone.midlet.player != null
                && phone.midlet.player.getState() == Player.STARTED);
    }

    @Test
    public void fireSkipsTheIntroToTheMainMenu() {
        phone = new Phone();
        phone.waitUntil("the intro", () -> phone.screenState() == 1);
        phone.action(Canvas.FIRE);
        phone.waitUntil("the main menu, before the cut scenes would end", 6000,
                () -> phone.screenState() == 4 && phone.menu().state == 1);
    }
}
