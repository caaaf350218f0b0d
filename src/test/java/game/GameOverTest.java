/*
 * Plays a stage from the main menu until the boss beats the idle player, then checks both end
 * prompts. The left soft key on the continue prompt replays the stage from its dialog with a fresh
 * player. The right soft key on the time-out prompt goes straight back to the main menu. The test
 * reaches canvas fields through reflection and polls every state, because the game runs on its own
 * thread.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class GameOverTest {
    private Phone phone;

    @After
    public void stop() {
        phone.stop();
    }

    /**
     * Reflective read of a GameCanvas field; T is inferred from the assignment, so a wrong type
     * fails there with a ClassCastException.
     */
    private <T> T field(String name) {
        return Phone.get(phone.canvas, name);
    }

    @Test
    public void afterDeathOrTimeOutOneSoftKeyReplaysTheStageAndTheOtherReturnsToTheTitle() {
        phone = Phone.atMainMenu();
        phone.action(Canvas.FIRE);
        phone.skipDialog();
        phone.waitUntil("play", () -> phone.screenState() == 70);
        phone.hold(Canvas.RIGHT);
        phone.waitUntil("the boss", () -> field("boss") != null);
        phone.letGo(Canvas.RIGHT);
        // The player stands still, so the wait is raised from the default 30 seconds to 45.
        phone.waitUntil("the player beaten: continue?", 45000, () -> phone.screenState() == 5);
        // Two 70 ms frames let the prompt be drawn before its pixel is sampled.
        phone.frames(2);
        assertEquals("the prompt stands on black", 0, phone.pixel(120, 60));

        phone.key(Phone.SOFT_LEFT);
        phone.waitUntil("the stage's dialog again", () -> phone.screenState() == 44);
        assertEquals("Stage 0, first line.", field("dialogText"));
        PlayerSprite player = field("player");
        assertEquals("back at the start", 16, player.posX);
        assertEquals(100, player.health);
        assertEquals(0, (int) field("sceneIndex"));
        assertNull("no boss in scene 0", field("boss"));

        phone.skipDialog();
        phone.waitUntil("play", () -> phone.screenState() == 70);
        // stands in for the waiting: the stage timer is nearly out
        Phone.set(phone.canvas, "stageTimer", 3);
        // Setting stageTimer to 3 leaves only a few ticks before the time-out prompt.
        phone.waitUntil("too slow: once more?", () -> phone.screenState() == 7);
        phone.key(Phone.SOFT_RIGHT);
        // The game reaches screen 4 within 6 seconds with no FIRE from the test, so the intro
        // (screen 1) was not replayed.
        phone.waitUntil("the main menu, with no intro before it", 6000,
                () -> phone.screenState() == 4 && phone.menu().state == 1);
    }
}
