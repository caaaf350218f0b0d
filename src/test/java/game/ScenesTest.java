package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** Job 6: the scenes of a stage and the triggers that end play. */
public class ScenesTest {
    private Play play;

    @After
    public void stop() {
        play.phone.stop();
    }

    /**
     * cellData is indexed by row, then column.
     */
    private byte cell(int col, int row) {
        return ((byte[][]) play.get("cellData"))[row][col];
    }

    @Test
    public void walkingRightLoadsSceneOneWhoseTriggerEndsPlay() {
        play = Play.newGame();
        Phone phone = play.phone;
        // Cell (12, 28) is 6 in scene 0 and 0 in scene 1, which tells the loaded maps apart.
        assertEquals("the ladder of scene 0", 6, cell(12, 28));
        play.hold(Canvas.RIGHT, "the end of play", () -> phone.screenState() != 70);
        // The trigger fires on entering scene 1.
        assertEquals(1, (int) (Integer) play.get("sceneIndex"));
        assertEquals("scene 1's map", 0, cell(12, 28));
        Monster m = play.monsters()[0];
        assertNotNull("scene 1's soldier of the spawn table", m);
        assertEquals(112, m.posX);
        assertEquals(112, m.posY);
        // Play resumes after the trigger, and the script goes on to place the boss.
        play.waitPlay();
        assertNotNull("the script goes on: the boss", play.boss());
    }

    /**
     * With no trigger queued, play goes on into scene 1, and walking off its left edge loads
     * scene 0 again with the player at its right edge; of the triggers queued, the one met fires
     * and leaves the queue, packed, and the others wait.
     */
    @Test
    public void edgesLoadNeighbourScenesAndTheMetTriggerFires() {
        play = Play.newGame();
        Phone phone = play.phone;
        PlayerSprite p = play.player();
        int[][] triggers = play.get("triggerSlots");
        // Zeroing the first slot's first value leaves no trigger to meet in scene 1.
        triggers[0][0] = 0;
        play.hold(Canvas.RIGHT, "scene 1", () -> (Integer) play.get("sceneIndex") == 1);
        phone.frames(5);
        assertEquals("play goes on", 70, phone.screenState());
        // The x check keeps waiting until the player stands at scene 0's right edge, not merely in
        // scene 0.
        play.hold(Canvas.LEFT, "scene 0 again", () -> (Integer) play.get("sceneIndex") == 0 && p.posX > 200);
        assertTrue("at the right edge", p.posX >= 216 && p.posX <= 224);
        assertEquals(6, cell(12, 28));
        assertNull("scene 1's soldier released", play.monsters()[0]);
        phone.frames(5);
        assertEquals(70, phone.screenState());

        // Slots of five values. Only the middle one is met: it fires, sets cameraX to its fourth
        // value, 100, and the third slot moves up into its place.
        int[][] queue = { { 1, 0, 2, 0, 0 }, { 1, 0, 1, 100, 150 }, { 1, 1, 1, 0, 0 } };
        for (int i = 0; i < 3; i++) {
            // Copies, so the game's packing never changes the literals.
            triggers[i] = queue[i].clone();
        }
        play.hold(Canvas.RIGHT, "the end of play", () -> phone.screenState() != 70);
        assertEquals(1, (int) (Integer) play.get("sceneIndex"));
        assertEquals("the camera set by the trigger", 100, (int) (Integer) play.get("cameraX"));
        // The first slot is still in place.
        assertEquals("the others wait", 2, triggers[0][2]);
        // Slot 1 now holds what was slot 2.
        assertEquals(1, triggers[1][1]);
        // Slot 2 is emptied by the packing.
        assertEquals("packed", 0, triggers[2][0]);
    }
}
