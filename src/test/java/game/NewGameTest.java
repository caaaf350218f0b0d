/*
 * Starts a new game from the main menu and checks the stage title screen (state 12). Stage 0's
 * dialog (state 44) types each line out in pages of twelve characters. The start of play (state
 * 70) puts the player at (16, 240). The dialog is read through the canvas fields dialogText and
 * textProgress. textProgress is the index of the last character shown, so 11 means the full first
 * page.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class NewGameTest {
    private Phone phone;

    @After
    public void stop() {
        phone.stop();
    }

    private int shown() {
        // The index of the last visible character of the current line; 11 means twelve characters.
        return Phone.get(phone.canvas, "textProgress");
    }

    private String text() {
        return Phone.get(phone.canvas, "dialogText");
    }

    /** From the main menu's first entry to the first dialog of stage 0. */
    private void newGame() {
        phone = Phone.atMainMenu();
        phone.action(Canvas.FIRE);
        phone.waitUntil("the stage title", () -> phone.screenState() == 12);
        // During state 12 dialogText holds the midlet's title for stage 0.
        assertEquals("the title of stage 0", phone.midlet.titles[0], text());
        phone.waitUntil("the dialog", () -> phone.screenState() == 44);
    }

    @Test
    public void aNewGameShowsTheStageTitleAndItsDialogThenPlayStarts() {
        newGame();
        assertEquals("Stage 0, first line.", text());
        // Presses FIRE every two frames until the dialog state is left.
        while (phone.screenState() == 44) {
            phone.action(Canvas.FIRE);
            phone.frames(2);
        }
        phone.waitUntil("play", () -> phone.screenState() == 70);
        PlayerSprite player = Phone.get(phone.canvas, "player");
        assertEquals(16, player.posX);
        assertEquals(240, player.posY);
        assertEquals(0, (int) Phone.get(phone.canvas, "stageIndex"));
        phone.hold(Canvas.RIGHT);
        phone.waitUntil("the player to walk", () -> player.posX > 40);
        phone.letGo(Canvas.RIGHT);
    }

    @Test
    public void theDialogShowsTwelveCharactersAPageAndFireCompletesOrTurnsIt() {
        newGame();
        phone.waitUntil("the first page in full", () -> shown() == 11);
        phone.frames(3);
        // Three more frames leave the count at 11, so a page stops at twelve characters without
        // FIRE.
        assertEquals("the page holds at 12 characters", 11, shown());
        phone.action(Canvas.FIRE);
        // "Stage 0, first line." has 20 characters, so FIRE on its full first page turns to the
        // second page, which ends at index 19.
        phone.waitUntil("the last page of the first line", () -> shown() == text().length() - 1);
        phone.action(Canvas.FIRE);
        phone.waitUntil("the second line", () -> "Stage 0, second line.".equals(text()));
        int frame = phone.canvas.frameCount;
        int from = shown();
        // The second line restarts near its first character, below index 5.
        assertTrue("it starts again from its first character", from < 5);
        phone.action(Canvas.FIRE);
        phone.waitUntil("the page completed", () -> shown() == 11);
        // For example, with from 2 the page must reach index 11 in fewer than 8 frames, so FIRE
        // finishes the page at once rather than letting it type out.
        assertTrue("FIRE completed the page at once", phone.canvas.frameCount - frame < 10 - from);
        phone.frames(3);
        // "Stage 0, second line." has 21 characters; after its first page the dialog must not end.
        assertEquals("the last line does not end on a page that is not its last", 44, phone.screenState());
        phone.action(Canvas.FIRE);
        phone.waitUntil("the second page", () -> shown() >= 12);
        phone.action(Canvas.FIRE);
        // The second page ends at index 20, and the dialog still waits for FIRE before play
        // starts.
        phone.waitUntil("the last page completed", () -> shown() == text().length() - 1);
        assertEquals(44, phone.screenState());
        phone.action(Canvas.FIRE);
        phone.waitUntil("play", () -> phone.screenState() == 70);
    }
}
