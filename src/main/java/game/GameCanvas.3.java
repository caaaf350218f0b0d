package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas
    extends Canvas implements Runnable {

    private static final int SCREEN_FULL   = 16;
    private static final int SCREEN_WORLD  = 70;
    private static final int TILE_BRICK  = 2;

    private Image[]  spriteImages;
    private int      phase;
    private Image    backgroundImage;
    private Image[]  iconImages;
    private Hero     hero;
    private Image[]  tileImages;
    private Image    panelImage;
    private int[]    counters;
    private Image    overlayImage;
    private Image[]  itemImages;
    private Image[]  effectImages;
    private final byte[] mapBytes;
    private final byte[] tileBytes;
    private final byte[] layerBytes;
    private byte[]   flagBytes;
    private final byte[] itemBytes;
    private final byte[] spawnBytes;
    boolean          running;
    public boolean   dirty;
    boolean          paused;
    private int      scrollX;
    private int      scrollY;
    private int      cameraX;
    private int      cameraY;
    private int      screenState;
    private int      animFrame;
    private int      inputMode;
    private byte     moveDirection;
    private int[][]  hitBoxes;
    private int      pathIndex;
    private int      screenHeight;
    private int      mapWidth;
    private int      previousInputMode;
    private int[][]  curvePoints;
    private final byte[][] attackFrames;
    private int[]    bossState;
    public int       cameraX2;
    public int       score;
    public int       level;
    private Player   player;
    private Monster  monsters[];
    private Walker   sound;

    private void advanceState() {
        updatePlayer();
        // Handle item pickups.
        byte popups[][] = {
            {13, 10},
            {11, 8},
            {9, 12}
        };
        // Each entry is {shape, x, y}; shape indexes the popups table, so it must be 0..2, and a
        // negative shape marks a pickup already taken, which is skipped.
        for(int i = 0; i < curvePoints.length; i++) {
            int shape;
            if((shape = curvePoints[i][0]) < 0) {
                continue;
            }
            // The pickup box is centred on its point: x is shifted by 8 and y raised by half the
            // popup height, e.g. shape 0 uses a 13x10 box starting 5 pixels above the stored y.
            if(overlapsRect(player.anchors + 8, player.posY - 8, 12, 12, curvePoints[i][1] + 8,
                    curvePoints[i][2] - (popups[shape])[1] / 2, popups[shape][0], popups[shape][1])) {
                if(shape == 0) {
                    // Both counters stop at 8, so collecting more of these pickups at the cap
                    // still consumes them without raising the value.
                    if(player.offsets[0] < 8) {
                        player.offsets[0]++;
                    }
                } else if(shape == 1) {
                    if(player.offsets[1] < 8) {
                        player.offsets[1]++;
                    }
                } else if(shape == 2) {
                    // This pickup only restores height to 100 when it is below 100, and only then
                    // switches the phase to the full screen; at 100 or more it is used up with no
                    // effect.
                    if(player.height < 100) {
                        player.height = 100;
                        phase = SCREEN_FULL;
                    }
                }
                // Clearing the shape after any overlap makes each pickup count once, even when it
                // had no effect.
                curvePoints[i][0] = -1;
            }
        }
        // Update enemy animations and basic AI.
        if(monsters != null) {
            for(int i = 0; i < monsters.length; i++) {
                if(monsters[i] == null) {
                    continue;
                }
                Monster m = monsters[i];
                m.timer++;
                // The timer wraps to 0 before it can grow without bound; every timer comparison
                // below assumes small values after a reset.
                if(m.timer >= 65534) {
                    m.timer = 0;
                }
                // A nonzero offsetX is a walk target that overrides all other behaviour; stepping
                // on timer values 0 and 2 mod 4 moves the monster every other tick.
                if(m.offsetX != 0) {
                    int tmp;
                    if(((tmp = m.timer % 4) == 0)
                            || (tmp == 2)) {
                        stepMonster(m, 0, 2);
                    }
                    // Reaching the target clears it and drops the monster back to idle mode 0.
                    if(m.anchors == m.offsetX) {
                        m.offsetX = 0;
                        m.step = 0;
                        m.mode = 0;
                    }
                } else if((screenState == SCREEN_WORLD) || (m.mode >= 5)) {
                    if(m.mode == 0) {
                        switch(m.kind) {
                        case 1:
                            if(m.step == 0) {
                                if(m.timer >= m.counter) {
                                    resetMonster(m);
                                }
                            } else if(m.step == 1) {
                                dirty = true;
                                int tmp;
                                // (timer / 3) % 4 is 0 or 2 on alternating three-tick spans, so
                                // the monster steps once at the start of every second span; alive
                                // records that the step was taken so it is not repeated in the
                                // same span.
                                if(((tmp = (m.timer / 3) % 4) != 0)
                                        && (tmp != 2)) {
                                    m.alive = false;
                                } else if(!m.alive) {
                                    // A failed step ends the walk early through a reset instead of
                                    // leaving the monster pushing into an obstacle.
                                    if(!stepMonster(m, 0, 1)) {
                                        resetMonster(m);
                                    }
                                    m.alive = true;
                                }
                                if(m.timer >= m.counter) {
                                    resetMonster(m);
                                }
                            } else if(m.step == 2) {
                                byte prev, variant;
                                prev     = m.variant;
                                // The variant flips every cycle of 15 ticks: 0 on remainders 9..14
                                // and 1 on 0..8, and only a real change marks the screen for
                                // redraw.
                                variant  = (byte)((m.timer % 15) > 8 ? 0 : 1);
                                m.variant = variant;
                                if(prev != variant) {
                                    dirty = true;
                                }
                                if(m.timer >= m.counter) {
                                    resetMonster(m);
                                }
                            }
                            break;
                        case 0:
                            if(m.timer >= m.counter) {
                                dirty     = true;
                                m.timer   = 0;
                                // Kind 0 picks a new random idle length and a random facing each
                                // time the previous wait runs out.
                                m.counter = GameMidlet.randomUpTo(100);
                                if(GameMidlet.randomUpTo(50) > 25) {
                                    m.variant = 0;
                                } else {
                                    m.variant = 1;
                                }
                            }
                            break;
                        }
                        // Kind 2 never reacts to other monsters; other kinds look at neighbours
                        // within 48 pixels.
                        if(m.kind != 2) {
                            for(int pos = 0; pos < monsters.length; pos++) {
                                if((monsters[pos] == null)
                                        || (pos               == i)
                                        || !isNear(m, monsters[pos], 48)) {
                                    continue;
                                }
                                // A neighbour counts as facing this monster when it stands to the
                                // right and faces left (variant 0), or to the left and faces right
                                // (variant 1).
                                if((monsters[pos].anchors  >= m.anchors)
                                        && (monsters[pos].variant == 0)
                                    || (monsters[pos].anchors <= m.anchors)
                                    && (monsters[pos].variant == 1)) {
                                    // A facing neighbour in mode 6 draws idle monsters toward it;
                                    // the continue keeps this case from also starting a fall.
                                    if(monsters[pos].mode == 6) {
                                        if(m.mode == 0) {
                                            startWalk(m, monsters[pos].anchors + 8);
                                        }
                                        continue;
                                    }
                                    // A facing neighbour in modes 3 or 4 makes this monster start
                                    // falling toward it, but only while this monster is still in
                                    // mode 0 or 1.
                                    if(((monsters[pos].mode == 3) || (monsters[pos].mode == 4))
                                            && (m.mode < 2)) {
                                        startFall(m, monsters[pos].anchors + 8);
                                    }
                                }
                            }
                        }
                    } else if(m.mode == 1) {
                        // While the counter has not run out, mode 1 keeps reacting to facing
                        // neighbours the same way as mode 0; afterwards it returns to idle.
                        if(m.timer <= m.counter) {
                            for(int pos = 0; pos < monsters.length; pos++) {
                                if((monsters[pos] == null)
                                        || (pos               == i)
                                        || !isNear(m, monsters[pos], 48)) {
                                    continue;
                                }
                                if(((monsters[pos].anchors  >= m.anchors)
                                            && (monsters[pos].variant == 0)
                                        || (monsters[pos].anchors <= m.anchors)
                                        && (monsters[pos].variant == 1))
                                        && ((monsters[pos].mode     == 3)
                                            || (monsters[pos].mode     == 4))
                                        && (m.mode                   < 2)) {
                                    startFall(m, monsters[pos].anchors + 8);
                                }
                            }
                        } else {
                            dirty   = true;
                            m.timer = 0;
                            m.mode  = 0;
                        }
                    } else if(m.mode == 2) {
                        int tmp;
                        // The direction toggles whenever cameraX2 is a multiple of 80.
                        if((tmp = cameraX2 % 80) == 0) {
                            dirty = true;
                            toggleDirection(m);
                        }
                        if(m.timer > m.counter) {
                            dirty    = true;
                            m.timer  = 0;
                            m.mode   = 0;
                        }
                    } else if(m.mode == 3) {
                        dirty = true;
                        faceTowardPlayer(m);
                        // The attack starts only once cameraX2 is at least 12 and the player is
                        // reachable; otherwise mode 3 gives up when the timer reaches the counter.
                        if((cameraX2  >= 12) && canReach(m)) {
                            m.timer      = 0;
                            m.attackStep = 0;
                            m.mode       = 4;
                            dirty  = true;
                        }
                        if(m.timer  >= m.counter) {
                            m.mode = 0;
                        }
                    } else if(m.mode == 4) {
                        switch(m.attackStep) {
                        case 0:
                            faceTowardPlayer(m);
                            if(m.timer >= 8) {
                                dirty = true;
                                if(canReach(m)) {
                                    m.timer = 0;
                                    // Tier 0 with no shot in flight goes straight to the firing
                                    // step; otherwise, or when tier 0 already has one in flight,
                                    // it approaches first.
                                    if((m.tier == 0) && (m.history[0] == 0)) {
                                        m.attackStep = 2;
                                    } else {
                                        m.attackStep = 1;
                                    }
                                } else {
                                    startFall(m, player.anchors);
                                }
                            }
                            break;
                        case 1:
                            dirty = true;
                            faceTowardPlayer(m);
                            if(canReach(m)) {
                                int tmpY = player.posY;
                                // In player mode 13 the player's box is moved 40 pixels lower for
                                // this overlap test.
                                if(player.mode == 13) {
                                    tmpY = player.posY + 40;
                                }
                                if(overlapsRect(player.anchors, tmpY, 16, 32,
                                            m.anchors, m.posY, 24, 32)) {
                                    m.timer      = 0;
                                    m.attackStep = 2;
                                    break;
                                }
                                int tmp;
                                // The step parity is the same as the walk at the top, moving on
                                // ticks 0 and 2 mod 4.
                                if(((tmp = m.timer % 4) != 0)
                                        && (tmp != 2)) {
                                    m.alive = false;
                                } else if(!m.alive) {
                                    if(!stepMonster(m, 0, 1)) {
                                        m.attackStep = 0;
                                        m.timer = 0;
                                    }
                                    m.alive = true;
                                }
                            } else {
                                m.timer      = 0;
                                m.attackStep = 0;
                            }
                            break;
                        case 2:
                            dirty = true;
                            if(m.tier == 0) {
                                // Tier 0 fires on tick 6 by filling history as {active, x, y,
                                // direction}: x is the left edge when facing left or 16 further
                                // right when facing right, y is 16 above the feet.
                                if(m.timer == 6) {
                                    m.history[0] = 1;
                                    if(m.variant == 0) {
                                        m.history[1] = m.anchors;
                                    } else {
                                        m.history[1] = m.anchors + 16;
                                    }
                                    m.history[2] = m.posY - 16;
                                    m.history[3] = m.variant;
                                }
                            } else if(m.tier == 1) {
                                // Tiers 1 and 2 strike on ticks 6 and 7; the box is 12 pixels
                                // ahead of the facing edge, with height 16 for tier 1 and 8 for
                                // tier 2.
                                if((m.timer == 6)         || (m.timer == 7)) {
                                    if(m.variant == 0) {
                                        if(hitPlayer(m.anchors - 12 , m.posY - 16, 24, 16,
                                                    m.reach, m.variant, 0) == 2) {
                                            prepareActor(m);
                                        }
                                    } else {
                                        if(hitPlayer(m.anchors + 16 + 12 , m.posY - 16, 24, 16,
                                                    m.reach, m.variant, 0) == 2) {
                                            prepareActor(m);
                                        }
                                    }
                                }
                            } else if(m.tier == 2) {
                                if((m.timer == 6)         || (m.timer == 7)) {
                                    if(m.variant == 0) {
                                        if(hitPlayer(m.anchors - 12 , m.posY - 16, 24, 8,
                                                    m.reach, m.variant, 0) == 2) {
                                            prepareActor(m);
                                        }
                                    } else {
                                        if(hitPlayer(m.anchors + 16 + 12 , m.posY - 16, 24, 8,
                                                    m.reach, m.variant, 0) == 2) {
                                            prepareActor(m);
                                        }
                                    }
                                }
                            }
                            // The attack lasts as many ticks as this tier's frame list, so
                            // attackFrames must have one row for every tier used.
                            if(m.timer >= attackFrames[m.tier].length) {
                                faceTowardPlayer(m);
                                if(canReach(m)) {
                                    if(m.tier == 0) {
                                        m.timer      = 0;
                                        m.attackStep = 0;
                                    } else {
                                        m.timer      = 0;
                                        m.attackStep = 0;
                                    }
                                } else {
                                    startFall(m, player.anchors);
                                }
                            }
                            break;
                        }
                    } else if(m.mode == 6) {
                        if(m.timer >= 60) {
                            kill(m);
                        }
                    } else if(m.mode == 5) {
                        dirty = true;
                        // The hit reaction pushes the monster one step backwards by turning it
                        // around, stepping and turning back, so its facing is unchanged.
                        if(m.timer == 2) {
                            toggleDirection(m);
                            stepMonster(m, 0, 1);
                            toggleDirection(m);
                        } else if(m.timer >= 4) {
                            kill(m);
                            if(m.hitPoints <= 0) {
                                m.timer = 0;
                                m.mode  = 7;
                            } else {
                                faceTowardPlayer(m);
                            }
                        }
                    } else if(m.mode == 7) {
                        dirty = true;
                        // Mode 7 keeps the body visible for 16 ticks before the slot is freed; the
                        // continue skips contact and shot checks for a removed monster.
                        if(m.timer > 16) {
                            monsters[i] = null;
                            System.gc();
                            continue;
                        }
                    }
                    // Contact checks against the player.
                    if(m.mode < 3) {
                        if((m.mode == 0)
                                && (m.kind == 2)) {
                            // An idle kind 2 monster only reacts to a direct overlap with the
                            // player, whose box height follows the player's layer and is centred
                            // on posY minus half of it.
                            if(overlapsRect(m.anchors + 8, m.posY - 16, 16, 32,
                                    player.anchors + 8, player.posY - player.layer / 2, 16, player.layer)) {
                                kill(m);
                            }
                        } else {
                            if(canReach(m)) {
                                kill(m);
                            }
                        }
                    }
                    if(m.history[0] == 1) {
                        dirty = true;
                        // A hit on the player, or any result above 0, ends the shot; otherwise it
                        // checks other monsters, then bricks, then moves 8 pixels in its
                        // direction.
                        if(hitPlayer(m.history[1], m.history[2], 6, 6,
                                    m.reach, (byte)m.history[3], 1) <= 0) {
                            int x           = m.history[1];
                            int y           = m.history[2];
                            int depth       = m.history[3];
                            int arrowAttack = 4;
                            // The shooter is skipped so its own shot cannot hit it.
                            int me          = i;
                            boolean stopped = false;
                            for(int k = 0; k < monsters.length; k++) {
                                if((k == me)
                                        || (monsters[k] == null)) {
                                    continue;
                                }
                                if(hitMonster(monsters[k], x, y, 6, 6, depth, arrowAttack) > 0) {
                                    stopped = true;
                                    break;
                                }
                            }
                            if(stopped) {
                                m.history[0] = 0;
                            } else {
                                // Positions are divided by 8 to get tile coordinates, e.g. x 100
                                // falls in tile column 12.
                                if(tileAt(m.history[1] / 8, m.history[2] / 8) == TILE_BRICK) {
                                    m.history[0] = 0;
                                } else {
                                    if(m.history[3] == 0) {
                                        m.history[1] -= 8;
                                    } else {
                                        m.history[1] += 8;
                                    }
                                }
                            }
                        } else {
                            m.history[0] = 0;
                        }
                    }
                }
            }
        }
        updateBullet();
        if((bossState != null)
                && (bossState[0] != 0)) {
            if(bossState[1] == 0) {
                bossState[2] -= 8;
            } else {
                bossState[2] += 8;
            }
            // The boss shot also ends within 16 pixels of either map edge, so it never travels
            // outside the map.
            if((hitPlayer(bossState[2] , bossState[3], 12, 12,
                        hero.sizes[1], (byte)bossState[1], 1) > 0)
                    || (bossState[2] <= 16) || (bossState[2] > (mapWidth - 16))) {
                bossState[0] = 0;
            }
            dirty = true;
        }
        decrementTimers();
        if(hitBoxes != null) {
            dirty = true;
            // At most 10 path points are checked per tick; pathIndex carries on from there on the
            // next tick until the path ends.
            for(int b = 0; b < 10; b++) {
                if(pathIndex > hitBoxes.length - 1) {
                    hitBoxes = null;
                    break;
                }
                int  dir = 0;
                // The first point takes the player's facing; later points take their direction
                // from whether x went down or up since the previous point.
                if(pathIndex == 0) {
                    dir  = player.variant;
                } else if(hitBoxes[pathIndex][0] < hitBoxes[pathIndex - 1][0]) {
                    dir  = 0;
                } else {
                    dir  = 1;
                }
                if(findActorHit(hitBoxes[pathIndex][0], hitBoxes[pathIndex][1], 6, 6,
                            dir, animFrame + 2) > 0) {
                    hitBoxes = null;
                    break;
                }
                if(checkAttackHit(hitBoxes[pathIndex][0], hitBoxes[pathIndex][1], 6, 6,
                            dir, animFrame + 2) > 0) {
                    hitBoxes = null;
                    break;
                }
                // Tiles 2, 3 and 4 stop the path; when animFrame is 1, nearby monsters within 48
                // pixels react and tile 4 also adds an effect.
                if((tileAt(hitBoxes[pathIndex][0] / 8, hitBoxes[pathIndex][1] / 8) == TILE_BRICK)
                        || (tileAt(hitBoxes[pathIndex][0] / 8, hitBoxes[pathIndex][1] / 8) == 3)
                        || (tileAt(hitBoxes[pathIndex][0] / 8, hitBoxes[pathIndex][1] / 8) == 4)) {
                    if(animFrame == 1) {
                        for(int x = 0; x < monsters.length; x++) {
                            if(monsters[x] == null) {
                                continue;
                            }
                            if(monsters[x].mode < 2) {
                                int cx = monsters[x].anchors + 8;
                                int cy = monsters[x].posY - 16;
                                int px = hitBoxes[pathIndex][0];
                                int py = hitBoxes[pathIndex][1];
                                if((Math.abs(cy - py) <= 48)
                                        && (Math.abs(cx - px) <= 48)) {
                                    startFall(monsters[x], hitBoxes[pathIndex][0]);
                                }
                            }
                            if(monsters[x].mode == 0) {
                                startWalk(monsters[x], hitBoxes[pathIndex][0]);
                            }
                        }
                        if(tileAt(hitBoxes[pathIndex][0] / 8, hitBoxes[pathIndex][1] / 8) == 4) {
                            addEffect(hitBoxes[pathIndex][0], hitBoxes[pathIndex][1]);
                        }
                    }
                    hitBoxes = null;
                    break;
                }
                pathIndex++;
            }
        }

        updateLineCells();
        if(sound != null) {
            Walker nsb;
            // The walker moves 4 pixels only on odd camera frames, so 2 pixels per tick on
            // average, and it stops only on an exact match with its target, so the distance should
            // be a multiple of 4.
            if((((nsb = sound).mode == 2)
                        && (((nsb.camera.frame % 4) == 1)
                            || ((nsb.camera.frame % 4) == 3)))) {
                if(nsb.direction == 0) {
                    nsb.posX -= 4;
                } else {
                    nsb.posX += 4;
                }
                if(nsb.posX == nsb.target) {
                    nsb.target = 0;
                    nsb.mode   = 0;
                }
            }
        }
        if(inputMode == 1) {
            dirty = true;
            updateCamera();
            // Camera mode returns to the previous input mode once the camera has reached the
            // scroll target.
            if((cameraX == scrollX) && (cameraY == scrollY)) {
                inputMode = previousInputMode;
            }
        } else if(inputMode == 2) {
            if(moveDirection == 1) {
                player.cursor[1] -= 4;
                if(player.cursor[1] < 0) {
                    player.cursor[1] = 0;
                }
            } else if(moveDirection == 2) {
                player.cursor[1] += 4;
                // The cursor is kept between 0 and screenHeight minus 16 vertically and between 0
                // and mapWidth horizontally; moving it past the player also turns the player to
                // face it.
                if(player.cursor[1] > (screenHeight - 16)) {
                    player.cursor[1] = screenHeight - 16;
                }
            } else if(moveDirection == 3) {
                player.cursor[0] -= 4;
                if(player.cursor[0] < 0) {
                    player.cursor[0] = 0;
                }
                if(player.cursor[0] < player.anchors) {
                    player.variant  = 0;
                }
            } else if(moveDirection == 4) {
                player.cursor[0] += 4;
                if(player.cursor[0] > mapWidth) {
                    player.cursor[0] = mapWidth;
                }
                if(player.cursor[0] > player.anchors) {
                    player.variant  = 1;
                }
            }
            if(moveDirection > 0) {
                dirty = true;
                setCamera(player.cursor[0], player.cursor[1]);
            }
        }
    }

}
