/*
 * Opens the main menu's help and about entries and leaves each with the right soft key. The menu's
 * cursor field stores the entry index while on the menu and the scroll offset on the help page.
 * Each DOWN scrolls the help page by -15, and the offset is clamped at 0 and at a bottom limit.
 * The about page is detected by a pixel that differs from the menu's.
 */
package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class HelpAboutTest {
    private Phone phone;

    @After
    public void stop() {
        phone.stop();
    }

    /**
     * Reads the cursor field, which also holds the scroll offset while the help page shows.
     */
    private int scroll() {
        return Phone.get(phone.menu(), "cursor");
    }

    private void scrollBy(int action, int expected) {
        phone.action(action);
        // Keys are handled on the game's thread, so the new offset is polled for rather than
        // asserted at once.
        phone.waitUntil("the page at " + expected, () -> scroll() == expected);
    }

    @Test
    public void helpScrollsUpAndDownAndGoesBackWithASoftKey() {
        phone = Phone.atMainMenu();
        phone.menuTo(3);
        phone.action(Canvas.FIRE);
        phone.waitUntil("the help page", () -> phone.menu().state == 3);
        scrollBy(Canvas.DOWN, -15);
        scrollBy(Canvas.DOWN, -30);
        scrollBy(Canvas.UP, -15);
        scrollBy(Canvas.UP, 0);
        // A second UP at offset 0 leaves it at 0, so the top is clamped.
        scrollBy(Canvas.UP, 0);
        // (640 - 50) / 15.0 = 39.33, which is rounded up to 40 steps, so bottom is -600.
        int bottom = -(int) Math.ceil((640 - 50) / 15.0) * 15;
        for (int at = -15; at >= bottom; at -= 15) {
            scrollBy(Canvas.DOWN, at);
        }
        phone.action(Canvas.DOWN);
        phone.frames(2);
        // One more DOWN past -600 is given two frames and still reads -600.
        assertEquals("the page stops once its end is in view", bottom, scroll());
        phone.key(Phone.SOFT_RIGHT);
        phone.waitUntil("the main menu on the help entry", () -> phone.menu().state == 1 && scroll() == 3);
    }

    @Test
    public void aboutShowsAndGoesBack() {
        phone = Phone.atMainMenu();
        phone.frames(3);
        // The menu's centre pixel is sampled after three frames. The about page is seen when it
        // changes, and the return when it matches again.
        int menu = phone.pixel(120, 160);
        phone.menuTo(4);
        phone.action(Canvas.FIRE);
        phone.waitUntil("the about page on the screen", () -> phone.menu().state == 4 && phone.pixel(120, 160) != menu);
        phone.key(Phone.SOFT_RIGHT);
        phone.waitUntil("the main menu on the about entry", () -> phone.menu().state == 1 && scroll() == 4
                && phone.pixel(120, 160) == menu);
    }
}
