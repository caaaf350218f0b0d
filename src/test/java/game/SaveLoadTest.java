/*
 * Drives the game through the phone harness to check saving and loading. With an empty store, Load
 * leaves the menu where it is. Stage 0 is then played to its save prompt, the player's item state
 * is set, and the left soft key saves it to record 2, which is read back as big-endian ints. After
 * a restart, Load must bring back stage 1 and the items. Stage 1's prompt is then closed with the
 * right soft key, and record 2 must not change.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class SaveLoadTest {
    private Phone phone;

    @After
    public void stop() {
        // The first test phone is stopped inside the test, so this closes whichever phone the
        // field holds last.
        phone.stop();
    }

    /**
     * The result type is inferred at the call, so a wrong target type fails as a
     * ClassCastException where the value is assigned.
     */
    private <T> T field(String name) {
        return Phone.get(phone.canvas, name);
    }

    /** Walks right into scene 1 of the stage, where its trigger ends play. */
    private void walkToSceneOne() {
        phone.waitUntil("play", () -> phone.screenState() == 70);
        // The wait below treats any change of scriptPos as having reached scene 1's trigger.
        int from = field("scriptPos");
        phone.hold(Canvas.RIGHT);
        phone.waitUntil("scene 1", () -> (int) field("scriptPos") != from);
        // Letting go here keeps the walk from running into the next step's screens.
        phone.letGo(Canvas.RIGHT);
    }

    private static int[] ints(byte[] record) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        // A record of 20 bytes gives 5 ints, and trailing bytes short of four are dropped.
        int[] values = new int[record.length / 4];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    @Test
    public void theSavePromptSavesAndLoadBringsBackTheStagePositionAndItems() throws IOException {
        phone = Phone.atMainMenu();
        phone.menuTo(1);
        phone.action(Canvas.FIRE);
        // Five frames give the menu time to act; if it is still in state 1 afterwards, load was
        // refused.
        phone.frames(5);
        assertEquals("with no save, load stays in the menu", 1, phone.menu().state);
        assertNull(Phone.record(2));

        phone.menuTo(0);
        phone.action(Canvas.FIRE);
        phone.skipDialog();
        walkToSceneOne();
        phone.waitUntil("the boss", () -> field("boss") != null && phone.screenState() == 70);
        // stands in for the fight: the boss is beaten
        ((Block) field("boss")).mode = 7;
        phone.waitUntil("the save prompt", () -> phone.screenState() == 6);
        PlayerSprite player = field("player");
        // These are set at the prompt, before the save, so the record must hold them rather than
        // the starting values; 1, 3 and 5 differ, so swapped fields would show.
        player.selectedItem = 1;
        player.itemCounts[0] = 3;
        player.itemCounts[1] = 5;
        // Taken at the prompt because it is the second int the record must hold.
        int position = field("scriptPos");
        phone.key(Phone.SOFT_LEFT);
        phone.waitUntil("the title of stage 1", () -> phone.screenState() == 12
                && phone.midlet.titles[1].equals(field("dialogText")));
        // Layout: stage, script position, selected item, then one count per item.
        assertArrayEquals("stage, script position, item and counts", new int[] { 0, position, 1, 3, 5 },
                ints(Phone.record(2)));

        phone.stop();
        // The new phone must find record 2 left by the first, which is what Load reads.
        phone = Phone.atMainMenu();
        phone.menuTo(1);
        phone.action(Canvas.FIRE);
        phone.waitUntil("the title of stage 1", () -> phone.screenState() == 12
                && phone.midlet.titles[1].equals(field("dialogText")));
        assertEquals(1, (int) field("stageIndex"));
        PlayerSprite loaded = field("player");
        assertEquals("the selected item", 1, loaded.selectedItem);
        assertArrayEquals("the item counts", new int[] { 3, 5 }, loaded.itemCounts);
        phone.waitUntil("stage 1's dialog", () -> phone.screenState() == 44 && "Stage 1.".equals(field("dialogText")));

        phone.skipDialog();
        walkToSceneOne();
        phone.skipDialog();
        phone.waitUntil("the save prompt after stage 1", () -> phone.screenState() == 6);
        // A snapshot taken before the right soft key, for a byte-for-byte comparison.
        byte[] saved = Phone.record(2);
        phone.key(Phone.SOFT_RIGHT);
        phone.waitUntil("the title of stage 2", () -> phone.screenState() == 12
                && phone.midlet.titles[2].equals(field("dialogText")));
        assertArrayEquals("the other key saves nothing", saved, Phone.record(2));
    }
}
