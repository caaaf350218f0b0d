package game;

import org.junit.After;
import org.junit.Test;

/** Job 5: the bosses of type 1 (stage 2) and type 2 (stage 4, which also shoots). */
public class BossTypesTest {
    private Play play;

    @After
    public void stop() {
        play.phone.stop();
    }

    @Test
    public void stageTwosBossComesStrikesAndDies() throws Exception {
        // Play.load(n) opens stage n; the type passed to fight must be the level of that stage's
        // boss.
        play = Play.load(2);
        BossesTest.fight(play, 1);
    }

    @Test
    public void stageFoursBossComesStrikesShootsAndDies() throws Exception {
        // Stage 4's boss is type 2, the one whose shot fight also waits for.
        play = Play.load(4);
        BossesTest.fight(play, 2);
    }
}
