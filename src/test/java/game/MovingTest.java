/*
 * Drives the player through stage 0's first scene with key presses. After each step the test polls
 * the player's mode, height and position to check walking, crouching, stepping up, falls, jumps,
 * the rope, the ladder and death. A second test calls the canvas's collision methods by reflection
 * on a bare Monster placed at chosen coordinates, one cell kind at a time.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** Job 1: moving through the first scene of stage 0, and the cells it is made of. */
public class MovingTest {
    private Play play;

    @After
    public void stop() {
        play.phone.stop();
    }

    @Test
    public void walkCrouchJumpStepClimbHangBounceStopAndDie() {
        play = Play.newGame();
        PlayerSprite p = play.player();
        Phone phone = play.phone;

        phone.action(Canvas.DOWN);
        play.waitMode(1);
        // Crouching (mode 1) sets bodyHeight to 16; UP returns to mode 0 with 32.
        assertEquals("crouching halves the body", 16, p.bodyHeight);
        phone.action(Canvas.UP);
        play.waitMode(0);
        assertEquals(32, p.bodyHeight);

        // Holds LEFT until the player reaches x 8 in mode 4; the five extra frames prove the wall
        // keeps it there.
        play.hold(Canvas.LEFT, "the wall at the left edge", () -> p.posX == 8 && p.mode == 4);
        phone.frames(5);
        assertEquals("the wall stops the walk", 8, p.posX);

        play.walkTo(32);
        phone.action(Canvas.UP);
        play.waitMode(11);
        play.waitMode(0);
        // Feet y follows (row + 1) * 8, so row 25 gives 208 and row 17 gives 144.
        assertEquals("stepped up onto the ledge at row 25", 208, p.posY);

        play.hold(Canvas.RIGHT, "a fall off the ledge", () -> p.mode == 9);
        phone.waitUntil("the landing", () -> p.mode == 0 && p.posY == 240);
        // The run off the ledge keeps its horizontal speed while falling, so the landing is at x
        // 80 or beyond.
        assertTrue(p.posX >= 80);

        phone.action(Canvas.UP);
        play.waitMode(10);
        phone.waitUntil("the jump to rise", () -> p.posY < 240);
        phone.waitUntil("the jump to land", () -> p.mode == 0 && p.posY == 240);

        play.walkTo(144);
        // The 3 key gives mode 5; UP from there bounces into mode 10 past x 176.
        phone.key(Canvas.KEY_NUM3);
        play.waitMode(5);
        phone.action(Canvas.UP);
        phone.waitUntil("a bounce off the floor over cells 4", () -> p.mode == 10 && p.posX >= 176);
        phone.waitUntil("the landing", () -> p.mode == 0 && p.posY == 240);

        play.walkTo(216);
        phone.action(Canvas.UP);
        play.waitMode(15);
        play.hold(Canvas.UP, "a climb up the rope", () -> p.posY <= 200);
        play.waitMode(15);
        play.hold(Canvas.DOWN, "a climb down to the floor", () -> p.mode == 0);
        assertEquals(240, p.posY);

        byte[][] cells = play.get("cellData");
        // cellData is indexed [row][column]. get returns the live array, so setting row 22, column
        // 12 to kind 3 changes the scene at once.
        cells[22][12] = 3;
        play.walkTo(96);
        phone.action(Canvas.UP);
        play.waitMode(18);
        play.hold(Canvas.UP, "the ladder's top, past the deadly cell on its way", () -> p.mode == 21);
        play.waitMode(0);
        assertEquals("on the ledge at row 17", 144, p.posY);

        play.hold(Canvas.RIGHT, "a fall off the ledge", () -> p.mode == 9);
        phone.waitUntil("death on the deadly floor", () -> p.mode == 26);
        assertEquals(208, p.posY);
        phone.waitUntil("the continue prompt", () -> phone.screenState() == 5);
    }

    /**
     * The collision rules of each cell kind, tried on an actor of its own in the shipped scene:
     * 1 is a floor that lets sides through, 2 stops sides and heads, 3 is a floor that stops
     * sides, 4 stops sides but is no floor, 5 and 6 are neither; a monster only steps onto 1.
     */
    @Test
    public void eachCellKindBlocksCarriesOrLetsThrough() {
        play = Play.newGame();
        Monster a = new Monster(0, 0, 0, 0, 1);
        // Places a at xy and calls the named method. tryFall takes a Boolean and the move methods
        // an int 0. A false from tryFall means the cell carries the actor.
        java.util.function.BiFunction<String, int[], Boolean> at = (method, xy) -> {
            a.posX = xy[0];
            a.posY = xy[1];
            return (Boolean) play.call(method, a, method.equals("tryFall") ? (Object) Boolean.FALSE : (Object) 0);
        };
        assertTrue("1 carries", !at.apply("tryFall", new int[] { 48, 208 }));
        assertTrue("1 lets sides through", at.apply("tryMoveRight", new int[] { 32, 232 }));
        assertFalse("2 stops sides", at.apply("tryMoveLeft", new int[] { 8, 240 }));
        assertTrue("0 lets sides through", at.apply("tryMoveLeft", new int[] { 16, 240 }));
        assertTrue("0 carries not", at.apply("tryFall", new int[] { 96, 232 }));
        assertTrue("3 carries", !at.apply("tryFall", new int[] { 128, 208 }));
        assertFalse("3 stops sides", at.apply("tryMoveLeft", new int[] { 144, 208 }));
        assertFalse("4 stops sides", at.apply("tryMoveRight", new int[] { 144, 248 }));
        assertTrue("4 carries not", at.apply("tryFall", new int[] { 160, 248 }));
        assertTrue("6 lets sides through", at.apply("tryMoveRight", new int[] { 80, 240 }));
        assertTrue("6 carries not", at.apply("tryFall", new int[] { 96, 200 }));
        assertTrue("5 lets sides through", at.apply("tryMoveRight", new int[] { 200, 232 }));
        assertTrue("5 carries not", at.apply("tryFall", new int[] { 216, 200 }));
        // At x -8 a move left is refused by the map's edge, not by a cell.
        assertFalse("the map's sides stop past one column", at.apply("tryMoveLeft", new int[] { -8, 240 }));

        a.posX = 0;
        a.posY = 264;
        // At x 0 a kind 2 cell over the head keeps y at 264; at x 8 the same climb rises 4 to 260.
        play.call("climb", a, 1);
        assertEquals("2 over the head stops a climb", 264, a.posY);
        a.posX = 8;
        play.call("climb", a, 1);
        assertEquals(260, a.posY);

        a.posX = 64;
        a.posY = 208;
        assertTrue("a monster steps along 1", (Boolean) play.call("canStep", a, 0, 1));
        a.posX = 76;
        // canStep refuses a step off the end of the kind 1 cells and leaves posX at 76.
        assertFalse("but not off its end", (Boolean) play.call("canStep", a, 0, 1));
        assertEquals("and steps back", 76, a.posX);
    }
}
