package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** Job 3: the pickups of the stages. */
public class ItemsTest {
    private Play play;

    @After
    public void stop() {
        play.phone.stop();
    }

    @Test
    public void climbingToStageOnesPickupAddsAnItem() throws Exception {
        play = Play.load(1);
        PlayerSprite p = play.player();
        Phone phone = play.phone;
        int[][] pickups = play.get("itemSlots");
        assertEquals("stage 1 lays an item 1 at (144, 176)", 1, pickups[0][0]);
        assertEquals(0, p.itemCounts[1]);

        play.walkTo(80);
        phone.action(Canvas.UP);
        phone.waitUntil("the first step", () -> p.mode == 0 && p.posY == 208);
        play.walkTo(112);
        phone.action(Canvas.UP);
        phone.waitUntil("the second step", () -> p.mode == 0 && p.posY == 176);
        play.hold(Canvas.RIGHT, "the pickup", () -> p.itemCounts[1] == 1);
        assertEquals("taken once", -1, pickups[0][0]);
        assertEquals(0, p.itemCounts[0]);
    }

    /**
     * What a pickup does (updateGame): items 0 and 1 add one to their count up to 8, and are used
     * up at 8 too; item 2 restores health to 100 with a flash, and is used up at full health with
     * no effect; a pickup out of the player's reach stays.
     */
    @Test
    public void pickupsCountUpToEightAndHeal() {
        play = Play.newGame();
        PlayerSprite p = play.player();
        int[][] pickups = play.get("itemSlots");
        p.itemCounts[0] = 7;
        take(pickups, 0);
        assertEquals(8, p.itemCounts[0]);
        take(pickups, 0);
        assertEquals("no count above 8", 8, p.itemCounts[0]);
        take(pickups, 1);
        assertEquals(1, p.itemCounts[1]);

        p.health = 50;
        take(pickups, 2);
        assertEquals("health restored", 100, p.health);
        assertTrue("with a flash", (Integer) play.get("hudFlashTimer") > 0);
        take(pickups, 2);
        assertEquals(100, p.health);

        pickups[1][1] = p.posX + 40;
        pickups[1][2] = p.posY;
        pickups[1][0] = 1;
        play.phone.frames(5);
        assertEquals("out of reach", 1, pickups[1][0]);
        assertEquals(1, p.itemCounts[1]);
    }

    /** Lays a pickup of a kind at the player's feet, in slot 0, and waits until it is used up. */
    private void take(int[][] pickups, int kind) {
        PlayerSprite p = play.player();
        pickups[0][1] = p.posX;
        pickups[0][2] = p.posY;
        pickups[0][0] = kind;
        play.phone.waitUntil("the pickup used up", () -> pickups[0][0] == -1);
    }
}
