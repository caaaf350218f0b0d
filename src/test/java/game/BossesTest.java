package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** Job 5: the boss of stage 0 (type 0), and the rules of a boss's damage and death. */
public class BossesTest {
    private Play play;

    @After
    public void stop() {
        play.phone.stop();
    }

    /**
     * Walks into the boss's scene, sees the boss come and strike, and fights it until it dies
     * (its health set low first, to keep the fight short); its death lets the script go on.
     */
    static void fight(Play play, int type) {
        PlayerSprite p = play.player();
        Phone phone = play.phone;
        // State 70 is play. Walking right reaches the scene-1 trigger, which ends this play so the
        // boss can be set up; waitPlay then waits for the fight's play.
        play.hold(Canvas.RIGHT, "the boss's scene", () -> phone.screenState() != 70);
        play.waitPlay();
        Block boss = play.boss();
        assertEquals(type, boss.level);
        // Taken before the walk, so "the boss to come" means it has moved left of where it
        // appeared.
        int from = boss.posX;
        play.walkTo(72);
        phone.waitUntil("the boss to come", () -> boss.posX < from);
        phone.waitUntil("its attack", () -> boss.mode == 1 && p.health < 100);
        if (type == 2) {
            // A one-element array, because the lambda cannot assign a local; it keeps the health
            // of the previous poll.
            int[] health = { p.health };
            phone.waitUntil("a hit by its shot (25)", () -> {
                int was = health[0];
                health[0] = p.health;
                return was - p.health == 25 && ((int[]) play.get("bossShot"))[2] != 0;
            });
        }
        // Low health keeps the fight short; the damage rules are checked in
        // staminaStunHealthAndDeathOfABoss.
        boss.health = 10;
        phone.waitUntil("the boss to die of the player's blows", () -> {
            // Strikes only while the player stands and the boss strikes or is stunned (modes 1 and
            // 4), the modes in which a frontal hit takes health.
            if (p.mode == 0 && (boss.mode == 1 || boss.mode == 4)) {
                phone.action(Canvas.FIRE);
            }
            // Stops on either death (player mode 26 is death), so the assertion after it can tell
            // which came first.
            return boss.mode >= 6 || p.mode == 26;
        });
        assertTrue("the boss died first", boss.mode >= 6);
        phone.waitUntil("the script to go on", () -> phone.screenState() != 70);
    }

    @Test
    public void stageZerosBossComesStrikesAndDies() {
        play = Play.newGame();
        fight(play, 0);
    }

    /**
     * A boss's damage and death: strikes (attack 0) wear down its stamina and stun it at 0;
     * shots (1) and item 0 (2) take health, from the front only while it stands, strikes or is
     * stunned, from behind at any time, and then it turns to the player; a frontal hit while it
     * walks only makes it recoil; a blow in its strike window counters it; while hurt or
     * recoiling it takes no damage, and once dying none at all; at health 0 the hurt ends in
     * the dying modes 6 and 7.
     */
    @Test
    public void staminaStunHealthAndDeathOfABoss() {
        play = Play.newGame();
        Phone phone = play.phone;
        play.hold(Canvas.RIGHT, "the boss's scene", () -> phone.screenState() != 70);
        play.waitPlay();
        phone.key(Phone.SOFT_LEFT);
        // Paused, the game does not overwrite the fields set below between calls.
        phone.waitUntil("the pause menu, where the world stands still", () -> phone.screenState() == 66);
        Block boss = play.boss();
        boss.posX = 160;
        boss.variant = 0;
        boss.mode = 0;
        assertEquals("a frontal blow", 2, hit(boss, 1, 0));
        assertEquals("a strike wears down stamina", 40, boss.stamina);
        assertEquals(60, boss.health);
        assertEquals("hurt", 3, boss.mode);
        assertEquals("no damage while hurt", 1, hit(boss, 1, 1));
        assertEquals(60, boss.health);
        // Stamina 0 with a boss in its strike, so the next blow stuns it.
        boss.stamina = 0;
        boss.mode = 1;
        boss.attackMove = 1;
        boss.timer = 0;
        hit(boss, 1, 0);
        assertEquals("stunned at stamina 0", 4, boss.mode);
        hit(boss, 1, 2);
        assertEquals("item 0 takes 20", 40, boss.health);
        boss.mode = 2;
        assertEquals("a frontal shot at a walking boss", 2, hit(boss, 1, 1));
        assertEquals("only makes it recoil", 5, boss.mode);
        assertEquals(40, boss.health);
        boss.mode = 2;
        assertEquals("a blow from behind", 1, hit(boss, 0, 1));
        assertEquals("a shot from behind wounds", 30, boss.health);
        boss.mode = 1;
        boss.attackMove = 0;
        // attackMove 0 with timer 3 is inside the strike window; the box at posX - 12 is on the
        // boss's front.
        boss.timer = 3;
        assertEquals("a blow in the strike window counters", 2,
                (int) (Integer) play.call("hitBoss", boss.posX - 12, boss.posY - 16, 6, 6, 1, 1));
        assertEquals(5, boss.mode);
        assertEquals(30, boss.health);

        boss.mode = 0;
        boss.health = 10;
        hit(boss, 1, 1);
        assertEquals(0, boss.health);
        boss.mode = 6;
        assertEquals("no blow reaches the dying", 0, hit(boss, 1, 1));
        // Health 0 and a spent hurt timer: the hurt should now end in dying mode 6.
        boss.mode = 3;
        boss.timer = 0;
        phone.action(Canvas.FIRE);
        phone.waitUntil("the dying boss", () -> boss.mode == 6);
        phone.waitUntil("dead (mode 7), which ends the fight", () -> phone.screenState() != 70);
    }

    /** hitBoss with a 6x6 box on the boss's body, from a side (0 means moving left), and an attack. */
    private int hit(Block boss, int side, int attack) {
        // The box is 8 pixels right of posX and 16 above posY, which is the boss's body.
        return (Integer) play.call("hitBoss", boss.posX + 8, boss.posY - 16, 6, 6, side, attack);
    }
}
