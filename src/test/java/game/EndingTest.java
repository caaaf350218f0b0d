/*
 * Checks that the script ends with opcodes 65 and 20 and then 12 with 16. It then plants a save at
 * that tail and loads it from the menu, and follows the ending title back to the main menu. From
 * that menu a new game must start again at stage 0's title and first dialog.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class EndingTest {
    private Phone phone;

    @After
    public void stop() {
        phone.stop();
    }

    private String text() {
        return Phone.get(phone.canvas, "dialogText");
    }

    @Test
    public void theEndingTitleReturnsToTheMainMenuAndANewGameStartsFromIt() throws Exception {
        phone = Phone.atMainMenu();
        short[] script = Phone.get(phone.canvas, "scriptData");
        // The last four shorts of the script are the tail that MakeRes's SCRIPT ends with: 65,
        // then 20, then 12 with its argument 16.
        int ending = script.length - 4;
        assertArrayEquals("the script's tail: release, reset, the ending title", new short[] { 65, 20, 12, 16 },
                java.util.Arrays.copyOfRange(script, ending, script.length));
        // stands in for playing the eight stages: a save at the tail of stage 7
        Phone.writeSave(7, ending, 0, 0, 0);

        // The test relies on menu entry 1 resuming from the save just written, which sits at the
        // ending.
        phone.menuTo(1);
        phone.action(Canvas.FIRE);
        phone.waitUntil("the ending title", () -> phone.screenState() == 12 && phone.midlet.titles[16].equals(text()));
        phone.waitUntil("the main menu, with no intro before it", 6000,
                () -> phone.screenState() == 4 && phone.menu().state == 1);
        phone.menuTo(0);
        phone.action(Canvas.FIRE);
        phone.waitUntil("the title of stage 0", () -> phone.screenState() == 12 && phone.midlet.titles[0].equals(text()));
        // The new game starts over at stage 0, not at the saved stage 7.
        assertEquals(0, (int) Phone.get(phone.canvas, "stageIndex"));
        phone.waitUntil("its dialog", () -> phone.screenState() == 44 && "Stage 0, first line.".equals(text()));
    }
}
