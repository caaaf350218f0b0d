package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** Job 2: the melee strike, the guard, and the thrown items with their aim. */
public class FightingTest {
    private Play play;

    @After
    public void stop() {
        play.phone.stop();
    }

    @Test
    public void guardStrikeSwitchAimAndThrow() {
        play = Play.newGame();
        PlayerSprite p = play.player();
        Phone phone = play.phone;

        // Holding 9 guards: mode 22 while standing, 23 while crouching; DOWN crouches (mode 1) and
        // UP stands again.
        phone.press(Canvas.KEY_NUM9);
        play.waitMode(22);
        phone.release(Canvas.KEY_NUM9);
        play.waitMode(0);
        phone.action(Canvas.DOWN);
        play.waitMode(1);
        phone.press(Canvas.KEY_NUM9);
        play.waitMode(23);
        phone.release(Canvas.KEY_NUM9);
        play.waitMode(1);
        phone.action(Canvas.UP);
        play.waitMode(0);

        // a soldier (kind 2: never walks) placed 20 pixels ahead, idle
        play.call("spawnActor", 2, 1, p.posX + 20, 240, 0, 0);
        Monster m = play.monsters()[0];
        phone.action(Canvas.FIRE);
        phone.waitUntil("the strike to stun the soldier", () -> m.mode == 6);
        assertEquals("a melee strike", 0, p.attackType);
        play.waitMode(0);

        // Exactly one item 0, so the throw below uses up its count.
        p.itemCounts[0] = 1;
        p.itemCounts[1] = 2;
        // Star cycles the selected item: 1, then back to 0.
        phone.key(Canvas.KEY_STAR);
        phone.waitUntil("item 1 selected", () -> p.selectedItem == 1);
        phone.key(Canvas.KEY_STAR);
        phone.waitUntil("item 0 selected", () -> p.selectedItem == 0);

        // Pound enters aim mode (inputMode 2).
        phone.key(Canvas.KEY_POUND);
        phone.waitUntil("the aim mode", () -> (Integer) play.get("inputMode") == 2);
        int aimX = p.aimPoint[0];
        play.hold(Canvas.RIGHT, "the aim to move right", () -> p.aimPoint[0] >= aimX + 8);
        // Two frames for the camera to catch up with the aim point.
        phone.frames(2);
        assertEquals("the view follows the aim", p.aimPoint[0], (int) (Integer) play.get("cameraX"));
        phone.action(Canvas.FIRE);
        play.waitMode(7);
        phone.waitUntil("the throw", () -> p.itemCounts[0] == 0);
        assertEquals("a throw of item 0", 2, p.attackType);
        phone.waitUntil("the thrown item to fell the soldier", () -> m.mode == 7);
        phone.waitUntil("the soldier gone", () -> play.monsters()[0] == null);
        assertEquals("the other item is kept", 2, p.itemCounts[1]);
    }

    /**
     * Hit boxes and damage to the player: boxes overlap edge to edge; a hit turns the player to
     * the attacker and knocks it back; a guard facing the attacker halves the damage (a quarter
     * for attack 1); a second contact in the knock-back, or any in the untouchable modes, does
     * nothing; health stops at 0, and at 0 the knock-back ends in death and the continue prompt.
     */
    @Test
    public void hitBoxesGuardAndDeathOfThePlayer() {
        play = Play.newGame();
        PlayerSprite p = play.player();
        // Boxes that only touch edge to edge (0 to 16 and 16 to 32) overlap; one pixel apart they
        // do not.
        assertTrue((Boolean) play.call("overlapsRect", 0, 0, 16, 16, 16, 0, 16, 16));
        assertTrue(!(Boolean) play.call("overlapsRect", 0, 0, 16, 16, 17, 0, 16, 16));

        play.phone.key(Phone.SOFT_LEFT);
        play.phone.waitUntil("the pause menu, where the world stands still", () -> play.phone.screenState() == 66);
        p.mode = 22;
        p.variant = 1;
        // Mode 22 is the guard, with variant 1 for the way the player faces; 30 pixels out is
        // beyond the body.
        assertEquals("nothing outside the body", 0, hit(30, 10, 0, 0));
        assertEquals("a guarded hit", 2, hit(10, 10, 0, 0));
        // 100 - 10 / 2 = 95: the guard halves the damage.
        assertEquals(95, p.health);
        assertEquals("knocked back", 24, p.mode);
        assertEquals("a second contact does nothing", 3, hit(10, 10, 0, 0));
        p.mode = 22;
        assertEquals("a guarded shot", 2, hit(10, 10, 0, 1));
        // A guarded shot takes a quarter: 10 / 4 = 2, so 95 becomes 93.
        assertEquals(93, p.health);
        p.mode = 22;
        assertEquals("a guard facing away holds not", 1, hit(-10, 10, 1, 0));
        // The attacker is on the side the guard does not face, so the full 10 is taken: 93 becomes
        // 83.
        assertEquals(83, p.health);
        assertEquals("turned to the attacker", 0, p.variant);
        p.mode = 11;
        assertEquals("untouchable while climbing", 0, hit(0, 10, 0, 0));
        p.mode = 0;
        // 200 damage would go below 0; health is clamped at 0.
        assertEquals(1, hit(0, 200, 0, 0));
        assertEquals("health stops at 0", 0, p.health);
        play.phone.action(Canvas.FIRE);
        play.phone.waitUntil("death", () -> p.mode == 26);
        play.phone.waitUntil("the continue prompt", () -> play.phone.screenState() == 5);
    }

    /** hitPlayer with a 6x6 box dx pixels right of the player's centre, at mid-body. */
    private int hit(int dx, int damage, int side, int attack) {
        PlayerSprite p = play.player();
        // The cast makes the boxed argument a Byte, the type of hitPlayer's side parameter.
        return (Integer) play.call("hitPlayer", p.posX + 8 + dx, p.posY - 16, 6, 6, damage, (byte) side, attack);
    }
}
