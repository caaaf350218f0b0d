/*
 * Walks the main menu's cursor across entries 0 to 5 with LEFT and RIGHT. A move past either end
 * does nothing. A move made while the slide animation runs is ignored. FIRE opens the entry under
 * the cursor.
 */
package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class MainMenuTest {
    private Phone phone;

    @After
    public void stop() {
        phone.stop();
    }

    private int cursor() {
        return Phone.get(phone.menu(), "cursor");
    }

    private int slide() {
        // frame is nonzero during a slide; it is positive for a move right and negative for a move
        // left.
        return Phone.get(phone.menu(), "frame");
    }

    @Test
    public void leftAndRightSlideAmongTheSixEntries() {
        phone = Phone.atMainMenu();
        phone.action(Canvas.LEFT);
        phone.frames(2);
        assertEquals("nothing left of the first entry", 0, cursor());
        phone.action(Canvas.RIGHT);
        phone.waitUntil("the slide to the right", () -> cursor() == 1 && slide() > 0);
        // This RIGHT arrives while the first slide still runs, so the cursor must stay at 1.
        phone.action(Canvas.RIGHT);
        phone.waitUntil("the slide to end", () -> slide() == 0);
        assertEquals("a move during the slide is ignored", 1, cursor());
        phone.menuTo(5);
        phone.waitUntil("the slide to end", () -> slide() == 0);
        phone.action(Canvas.RIGHT);
        phone.frames(2);
        assertEquals("nothing right of the last entry", 5, cursor());
        phone.waitUntil("the slide to end", () -> slide() == 0);
        phone.action(Canvas.LEFT);
        phone.waitUntil("the slide to the left", () -> cursor() == 4 && slide() < 0);
        phone.waitUntil("the slide to end", () -> slide() == 0);
        phone.action(Canvas.FIRE);
        // FIRE on entry 4 sets menu state 4, the same state HelpAboutTest reads as the about page.
        phone.waitUntil("the entry to open", () -> phone.menu().state == 4);
    }
}
