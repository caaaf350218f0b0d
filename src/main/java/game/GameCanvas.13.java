package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

// Game canvas: particle countdowns, tile lookups, bullet slot removal and the movement helpers
// that step, fall and climb an actor.
public final class GameCanvas extends Canvas implements Runnable {

    private int mapWidth;
    private int screenHeight;
    public int cameraX2;

    boolean running;
    
    private PlayerSprite player;
    
    public int cameraX3;
    
    private Image background;
    private Image[] sprites;
    private int timer;
    private int phase;
    private final byte[] buffer;
    private byte[][] cellData;
    
    public boolean dirty;
    
    private int[][] particles;
    boolean gameOver;
    private int[][] bulletSlots;

    /**
     * Field 0 counts down to zero and stops there. Any change marks the canvas for redraw.
     */
    private void decrementTimers() {
        for (int index = 0; index < particles.length; index++) {
            if (particles[index][0] != 0) {
                particles[index][0]--;
                dirty = true;
            }
        }
    }

    // Tiles outside the map read as solid (2) on the sides, empty (0) just around it.
    private byte tileAt(int tx, int ty) {
        if (tx >= -1 && ty <= screenHeight / 8 + 2 && tx <= mapWidth / 8) {
            if (ty >= 0 && tx >= 0 && ty <= screenHeight / 8 - 1 && tx <= mapWidth / 8 - 1) {
                return cellData[ty][tx];
            } else {
                return 0;
            }
        } else {
            return 2;
        }
    }
    
    /**
     * Shifts every later slot down one place, so used slots stay packed at the front. Field 0 == 0
     * marks a slot empty. A slot outside the array changes nothing.
     */
    private void removeObject(int slot) {
        for (int index = 0; index < bulletSlots.length; index++) {
            if (index == slot) {
                if (index == bulletSlots.length - 1) {
                    bulletSlots[index][0] = 0;
                    return;
                }
                for (int next = index; next < bulletSlots.length - 1; next++) {
                    bulletSlots[next][0] = bulletSlots[next + 1][0];
                    bulletSlots[next][1] = bulletSlots[next + 1][1];
                    bulletSlots[next][2] = bulletSlots[next + 1][2];
                    bulletSlots[next][3] = bulletSlots[next + 1][3];
                    bulletSlots[next][4] = bulletSlots[next + 1][4];
                    bulletSlots[next + 1][0] = 0;
                }
                return;
            }
        }
    }
    
    private static void toggleDirection(Actor actor) {
        if (actor.variant == 0) {
            actor.variant = 1;
        } else {
            actor.variant = 0;
        }
    }
    
    /**
     * Moves the actor 4 px right. It checks the tile column just past its 16 px width only when
     * that edge sits on a tile boundary, since between boundaries the column is already known
     * clear.
     */
    private boolean stepX(Actor actor, int crouch) {
        int frontX = actor.posX + 16;
        // A standing actor is 32 px tall and a crouching one 16 px (crouch 1 shifts to 16).
        int topY = actor.posY - (32 - (crouch << 4));
        int tileX = frontX / 8;
        // Java division truncates toward zero, so -4 / 8 gives column 0. Column -1 is forced here
        // instead.
        if (actor.posX == -4) {
            tileX = -1;
        }
        int tileY = topY / 8;
        // An aligned top spans 4 rows standing or 2 crouching. A misaligned top straddles one
        // extra row, hence 5 and 3. Tile values 2 to 4 block the move.
        if (frontX % 8 == 0) {
            int row;
            if (topY % 8 == 0) {
                if (crouch == 0) {
                    for (row = 0; row < 4; row++) {
                        if (tileAt(tileX, tileY + row) > 1 && tileAt(tileX, tileY + row) < 5) {
                            return false;
                        }
                    }
                } else {
                    for (row = 0; row < 2; row++) {
                        if (tileAt(tileX, tileY + row) > 1 && tileAt(tileX, tileY + row) < 5) {
                            return false;
                        }
                    }
                }
            } else if (crouch == 0) {
                for (row = 0; row < 5; row++) {
                    if (tileAt(tileX, tileY + row) > 1 && tileAt(tileX, tileY + row) < 5) {
                        return false;
                    }
                }
            } else {
                for (row = 0; row < 3; row++) {
                    if (tileAt(tileX, tileY + row) > 1 && tileAt(tileX, tileY + row) < 5) {
                        return false;
                    }
                }
            }
        }
        actor.posX += 4;
        return true;
    }
    
    /**
     * Only a block on the first step returns false. A block on a later step still ends in true,
     * with the actor stopped partway.
     */
    private boolean walkSteps(Actor actor, int crouch, int steps) {
        for (int step = 0; step < steps; step++) {
            if (actor.variant == 0) {
                if (!tryMoveLeft(actor, crouch) && step == 0) {
                    return false;
                }
            } else if (!stepX(actor, crouch) && step == 0) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Same rule as walkSteps: only a failed first step is reported.
     */
    private boolean fallSteps(Actor actor, int steps) {
        for (int step = 0; step < steps; step++) {
            if (!tryMove(actor, true) && step == 0) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Each step raises the actor 4 px unless a type-2 tile is in the row above its head. Unlike
     * sideways steps, tiles 3 and 4 do not stop a climb.
     */
    private void climb(Actor actor, int steps) {
        for (int step = 0; step < steps; step++) {
            int leftX = actor.posX;
            int topY = actor.posY - 32;
            int tileX = leftX / 8;
            int tileY = topY / 8;
            if (actor.posX == -4) {
                tileX = -1;
            }
            boolean blocked = false;
            // The row above is checked only when the head lies on a tile boundary. A straddling
            // left edge covers 3 columns instead of 2.
            if (topY % 8 == 0) {
                if (leftX % 8 == 0) {
                    for (int column = 0; column < 2; column++) {
                        if (tileAt(tileX + column, tileY - 1) == 2) {
                            blocked = true;
                            break;
                        }
                    }
                } else {
                    for (int column = 0; column < 3; column++) {
                        if (tileAt(tileX + column, tileY - 1) == 2) {
                            blocked = true;
                            break;
                        }
                    }
                }
            }
            if (!blocked) {
                actor.posY -= 4;
            }
            // The player's delay is reset on every step, even a blocked one.
            if (actor == player) {
                player.delay = 0;
            }
        }
    }

}
