package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** Job 4: the monsters of the stages' scenes. */
public class MonstersTest {
    private Play play;

    @After
    public void stop() {
        play.phone.stop();
    }

    @Test
    public void stageTwosSoldierAttacksTakesHitsAndDies() throws Exception {
        play = Play.load(2);
        PlayerSprite p = play.player();
        Phone phone = play.phone;
        Monster m = play.monsters()[0];
        assertEquals("spawned from stage 2's table", 144, m.posX);
        assertEquals(176, m.posY);
        assertEquals(2, m.tier);

        play.walkTo(64);
        phone.action(Canvas.UP);
        phone.waitUntil("the first step", () -> p.mode == 0 && p.posY == 208);
        play.walkTo(96);
        phone.action(Canvas.UP);
        phone.waitUntil("the second step", () -> p.mode == 0 && p.posY == 176);
        phone.waitUntil("the soldier to come at the player", () -> m.mode == 4 && m.posX < 144);
        assertEquals("facing the player", 0, m.variant);
        phone.waitUntil("its strike", () -> p.health < 100);
        phone.waitUntil("the soldier felled by the player's strikes and shots", () -> {
            if (p.mode == 0) {
                phone.action(Canvas.FIRE);
            }
            return m.mode == 7;
        });
        assertTrue(m.health <= 0);
        phone.waitUntil("the soldier gone", () -> play.monsters()[0] == null);
    }

    /**
     * A monster's damage and death: strikes (attack 0) and item 1 (attack 3) wear down its
     * stamina and stun it at 0, and a stunned one shrugs them off; shots (1) take 10 health, or 8
     * from an alerted one, item 0 (2) takes 20, a soldier's arrow (4) takes 4; a hit turns it to
     * the attacker; a hit in the strike window of a tier 1 or 2 soldier counters it; at health 0
     * the hit reaction ends in the dying mode 7, which takes no hits, and the slot is freed.
     */
    @Test
    public void strikesStunShotsWoundAndDeathFreesTheSlot() {
        play = Play.newGame();
        Monster m = new Monster(0, 1, 100, 240, 1);
        assertEquals(1, hit(m, 0, 1, 0));
        assertEquals("stunned", 6, m.mode);
        assertEquals(0, m.stamina);
        assertEquals("turned to the attacker", 0, m.variant);
        assertEquals(1, hit(m, 0, 1, 3));
        assertEquals("shrugged off", 6, m.mode);
        assertEquals(1, hit(m, 0, 1, 1));
        assertEquals(8, m.health);
        assertEquals("the hit reaction", 5, m.mode);
        m.mode = 3;
        hit(m, 0, 0, 1);
        assertEquals(0, m.health);
        assertEquals(1, m.variant);

        Monster archer = new Monster(0, 0, 100, 240, 0);
        hit(archer, 0, 1, 4);
        assertEquals(8, archer.health);
        archer.mode = 0;
        hit(archer, 0, 1, 2);
        assertEquals(-12, archer.health);
        archer.mode = 7;
        assertEquals("the dying take no hits", 0, hit(archer, 0, 1, 1));

        Monster fencer = new Monster(0, 1, 100, 240, 0);
        fencer.mode = 4;
        fencer.phase = 2;
        fencer.timer = 6;
        assertEquals("a counter in the strike window", 2,
                (int) (Integer) play.call("hitMonster", fencer, 100, 224, 6, 6, 1, 1));
        assertEquals(5, fencer.mode);
        assertEquals("no wound from a counter", 18, fencer.health);

        play.call("spawnActor", 0, 1, 160, 240, 0, 0);
        Monster dying = play.monsters()[0];
        dying.health = 0;
        dying.timer = 0;
        dying.mode = 5;
        play.phone.waitUntil("the dying mode", () -> dying.mode == 7);
        play.phone.waitUntil("the slot freed", () -> play.monsters()[0] == null);
    }

    /** hitMonster with a 6x6 box on the monster's body, from a side, with an attack. */
    private int hit(Monster m, int dx, int side, int attack) {
        return (Integer) play.call("hitMonster", m, m.posX + 8 + dx, m.posY - 16, 6, 6, side, attack);
    }
}
