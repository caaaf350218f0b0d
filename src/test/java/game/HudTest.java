/*
 * Checks the HUD by sampling screen pixels at fixed points and comparing them with the single
 * colour of each sprite image. The checks cover the health bar, the item slot, item switching with
 * the star key, and the stage timer's countdown to the time-out screen.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** Job 7: the heads-up display and the stage timer. */
public class HudTest {
    private Play play;

    @After
    public void stop() {
        play.phone.stop();
    }

    /** The colour of a HUD image (the placeholders are of one colour each). */
    private int colour(int sprite) {
        // Fetches the canvas's sprites array through Play and returns the top-left colour of one
        // image.
        return Phone.colour(((Image[]) play.get("sprites"))[sprite]);
    }

    @Test
    public void healthItemsSelectionAndTheTimeOut() {
        play = Play.newGame();
        Phone phone = play.phone;
        PlayerSprite p = play.player();
        int frame = colour(0);
        int bar = colour(1);
        // Full health shows the bar colour at x 154. At health 50 that point turns to frame
        // colour, while x 124 keeps the bar colour.
        phone.waitUntil("the full health bar", () -> phone.pixel(94 + 60, 299) == bar);
        p.health = 50;
        phone.waitUntil("half a health bar", () -> phone.pixel(94 + 60, 299) == frame);
        assertEquals(bar, phone.pixel(94 + 30, 299));

        assertEquals("no item, no item shown", frame, phone.pixel(182, 293));
        p.itemCounts[1] = 3;
        // A count given only to item 1 makes it the selected item without any key press.
        phone.waitUntil("the item held, selected by itself", () -> p.selectedItem == 1 && phone.pixel(182, 293) == colour(5));
        assertNotEquals("its count", frame, phone.pixel(202, 296));
        p.itemCounts[0] = 2;
        phone.key(javax.microedition.lcdui.Canvas.KEY_STAR);
        phone.waitUntil("item 0 shown", () -> phone.pixel(182, 293) == colour(4));

        int timer = play.get("stageTimer");
        // A drop of more than 5 proves the countdown; setting the timer to 10 then makes it run
        // out shortly.
        phone.waitUntil("the stage timer to count down", () -> (Integer) play.get("stageTimer") < timer - 5);
        play.set("stageTimer", 10);
        phone.waitUntil("the time-out screen", () -> phone.screenState() == 7);
    }
}
