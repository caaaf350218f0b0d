package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Menus, screen fades, the loading screen, the boss behaviour, camera easing and the player's projectile.
public final class GameCanvas extends Canvas implements Runnable {
    private Image[] frames;
    private int tick;
    private Image backgroundImage;
    private Image[] uiImages;
    private Block boss;
    private Image[] bossImages;
    private int[] projectile;
    private Image[] effectImages;
    private final byte[] climbSequence;
    private final byte[] animSequence;
    private byte[] mapBytes;
    boolean running;
    public boolean needsRepaint;
    boolean finished;
    private final byte[][][] animationTable;
    private int targetCameraX;
    private int targetCameraY;
    private int cameraX;
    private int cameraY;
    private int screenState;
    private int fadeStep;
    private int menuIndex;
    private int[] bossShot;
    public int currentMap;
    public int viewTileX;
    public int viewTileY;
    private Image[] menuImages = new Image[4];
    private Player player;

    private void drawMainMenu(Graphics graphics) {
        for (int i = 0; i < 4; i++) {
            graphics.drawImage(menuImages[0], 4, 4 + i * 21, 20);
            // each label is one 12 pixel row of the label strip
            graphics.setClip(13, 9 + i * 21, 48, 12);
            // The label strip is shifted up 12 pixels per row so that only label i shows through
            // the clip.
            graphics.drawImage(menuImages[1], 13, 9 + i * 21 - 12 * i, 20);
            graphics.setClip(0, 0, 240, 320);
        }
        graphics.drawImage(menuImages[2], 5, 11 + menuIndex * 21, 20);
        graphics.drawImage(menuImages[2], 64, 11 + menuIndex * 21, 20);
    }

    private void drawFadeOut(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        if (fadeStep <= 8) {
            for (int i = 0; i < 8; i++) {
                // While fadeStep is 8 or less, 8 vertical bars each 3*fadeStep wide grow around
                // the centres of 30 pixel columns. At 8 they reach 24 pixels wide. Above 8 the
                // whole screen is filled.
                graphics.fillRect(i * 240 / 8 + 15 - fadeStep, 0, fadeStep * 3, 320);
            }
            return;
        }
        graphics.fillRect(0, 0, 240, 320);
    }

    private void drawFadeIn(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        for (int i = 0; i < 8; i++) {
            // This mirrors the fade-out. The bars shrink to zero width as fadeStep rises to 8.
            graphics.fillRect(i * 240 / 8 + fadeStep, 0, (8 - fadeStep) * 3, 320);
        }
    }

    public static void drawLoading(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 270, 240, 20);
        graphics.setColor(255, 0, 0);
        graphics.drawString("\u8f7d\u5165\u4e2d...", 120, 270, 17);
    }

    private void drawOptionsMenu(Graphics graphics) {
        for (int i = 0; i < 4; i++) {
            graphics.drawImage(menuImages[0], 4, 4 + i * 21, 20);
            graphics.setClip(13, 9 + i * 21, 48, 12);
            graphics.drawImage(menuImages[1], 13, 9 + i * 21 - 12 * i, 20);
            graphics.setClip(0, 0, 240, 320);
        }
        graphics.drawImage(menuImages[2], 5, 32, 20);
        graphics.drawImage(menuImages[2], 64, 32, 20);
        graphics.drawImage(menuImages[0], 80, 34, 20);
        graphics.setClip(90, 39, 12, 11);
        graphics.drawImage(menuImages[3], 90, 39, 20);
        graphics.setClip(124, 39, 12, 11);
        // The second option icon is drawn 12 pixels left of its clip so the strip's second cell
        // shows.
        graphics.drawImage(menuImages[3], 112, 39, 20);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(222, 255, 0);
        graphics.drawRect(88 + menuIndex * 34, 37, 16, 15);
    }

    private void updateBoss() {
        if (this.boss == null) {
            return;
        }
        this.boss.timer++;
        // The timer wraps back to 0 before it reaches 65534, so long idle periods never overflow
        // it.
        if (this.boss.timer >= 65534) {
            this.boss.timer = 0;
        }
        // A non-zero destX overrides all other behaviour. The boss steps on odd ticks only, which
        // is 2 of every 4, until it stands exactly on destX. destX is compared for equality, so a
        // step size that skips over it would never release the boss.
        if (this.boss.destX != 0) {
            int phase;
            if ((phase = this.boss.timer % 4) == 1 || phase == 3) {
                canStep(this.boss, 0, 2);
            }
            if (this.boss.x == this.boss.destX) {
                this.boss.destX = 0;
                this.boss.state = 0;
            }
            return;
        }
        // AI states only run while screenState is 70. Scripted movement above still runs in any
        // state.
        if (screenState != 70) {
            return;
        }
        if (this.boss.state == 0) {
            if (this.boss.timer < 4) {
                return;
            }
            if (canReach(this.boss)) {
                if (overlapsRect(this.boss.x + 8, this.boss.y - 16, 16, 32, player.x + 8, player.y - player.height / 2, 16, player.height)) {
                    faceTowardPlayer((Actor) this.boss);
                    this.boss.state = 1;
                    this.boss.timer = 0;
                    this.boss.attack = 0;
                    return;
                }
                faceTowardPlayer((Actor) this.boss);
                int playerY = player.y;
                // In player state 13 the player's box is tested 40 pixels lower.
                if (player.state == 13) {
                    playerY = player.y + 40;
                }
                if (overlapsRect(player.x, playerY, 16, 32, this.boss.x, this.boss.y, 28, 32)) {
                    this.boss.timer = 0;
                    this.boss.state = 1;
                    this.boss.attack = 0;
                    return;
                }
                // If the player is outside the 68 pixel wide reach box, the boss switches to
                // walking (state 2). If the player is inside it, the boss picks a ranged attack,
                // and kind 2 only does so when no shot of its own is in flight.
                if (!overlapsRect(player.x, playerY, 16, 32, this.boss.x, this.boss.y, 68, 32)) {
                    this.boss.state = 2;
                    return;
                }
                // && binds tighter than ||, so the bossShot test applies to kind 2 only.
                if (this.boss.kind == 0 || this.boss.kind == 2 && bossShot[0] == 0 || this.boss.kind == 1) {
                    this.boss.timer = 0;
                    this.boss.state = 1;
                    this.boss.attack = 1;
                    return;
                }
            } else if (this.boss.timer >= this.boss.waitTime) {
                needsRepaint = true;
                if (mi.random(100) >= 50) {
                    this.boss.waitTime = mi.random(40) + 20;
                    this.boss.timer = 0;
                    toggleDirection(this.boss);
                    return;
                }
            }
        } else if (this.boss.state == 2) {
            needsRepaint = true;
            faceTowardPlayer((Actor) this.boss);
            if (!canReach(this.boss)) {
                this.boss.stepped = false;
                this.boss.timer = 0;
                this.boss.waitTime = 300;
                this.boss.state = 0;
                return;
            }
            int phase;
            // Walking steps on half-speed phases 1 and 3. The stepped flag is cleared in between,
            // and a blocked step drops the boss back to idle.
            if ((phase = this.boss.timer / 2 % 4) != 1 && phase != 3) {
                this.boss.stepped = false;
            } else if (!this.boss.stepped && !canStep(this.boss, 0, 1)) {
                this.boss.state = 0;
                this.boss.timer = 0;
            }
            int playerY = player.y;
            if (player.state == 13) {
                playerY = player.y + 40;
            }
            if (overlapsRect(player.x, playerY, 16, 32, this.boss.x, this.boss.y, 28, 32)) {
                this.boss.timer = 0;
                this.boss.state = 1;
                this.boss.attack = 0;
                return;
            }
        } else if (this.boss.state == 1) {
            needsRepaint = true;
            if (this.boss.kind != 0 && this.boss.kind != 2) {
                if (this.boss.kind == 1) {
                    if (this.boss.attack == 0) {
                        // Damage is checked on two consecutive timer values, so a hit lands in a
                        // two-frame window. Return value 2 from hitPlayer triggers prepareUnit.
                        if (this.boss.timer == 5 || this.boss.timer == 6) {
                            if (this.boss.direction == 0) {
                                if (hitPlayer(this.boss.x - 8, this.boss.y - 20, 16, 12, this.boss.damage[this.boss.attack], this.boss.direction, 0) == 2) {
                                    prepareUnit(this.boss);
                                }
                            } else if (hitPlayer(this.boss.x + 16 + 8, this.boss.y - 20, 16, 12, this.boss.damage[this.boss.attack], this.boss.direction, 0) == 2) {
                                prepareUnit(this.boss);
                            }
                        }
                    } else if (this.boss.attack == 1 && this.boss.timer >= 3 && this.boss.timer < animationTable[this.boss.kind][this.boss.attack].length - 1) {
                        // the thrown attack moves 6 pixels further out each frame
                        if (this.boss.direction == 0) {
                            int hit;
                            if ((hit = hitPlayer(this.boss.x - 12 - (this.boss.timer - 3) * 6, this.boss.y - 18, 10, 8, this.boss.damage[this.boss.attack],
                                    this.boss.direction, 1)) > 0) {
                                this.boss.timer = animationTable[this.boss.kind][this.boss.attack].length - 2;
                            }
                            if (hit == 2) {
                                prepareUnit(this.boss);
                            }
                        } else {
                            int hit;
                            if ((hit = hitPlayer(this.boss.x + 16 + 12 + (this.boss.timer - 3) * 6, this.boss.y - 18, 10, 8,
                                    this.boss.damage[this.boss.attack], this.boss.direction, 1)) > 0) {
                                this.boss.timer = animationTable[this.boss.kind][this.boss.attack].length - 2;
                            }
                            if (hit == 2) {
                                prepareUnit(this.boss);
                            }
                        }
                    }
                }
            } else if (this.boss.attack == 0) {
                if (this.boss.timer == 3 || this.boss.timer == 4) {
                    if (this.boss.direction == 0) {
                        if (hitPlayer(this.boss.x - 12, this.boss.y - 16, 24, 8, this.boss.damage[this.boss.attack], this.boss.direction, 0) == 2) {
                            prepareUnit(this.boss);
                        }
                    } else if (hitPlayer(this.boss.x + 16 + 12, this.boss.y - 16, 24, 8, this.boss.damage[this.boss.attack], this.boss.direction, 0) == 2) {
                        prepareUnit(this.boss);
                    }
                }
            } else if (this.boss.kind == 0) {
                if (this.boss.timer >= 3 && this.boss.timer <= 5) {
                    canStep(this.boss, 0, 1);
                    if (this.boss.direction == 0) {
                        int hit;
                        if ((hit = hitPlayer(this.boss.x - 12, this.boss.y - 16, 24, 8, this.boss.damage[this.boss.attack], this.boss.direction, 0)) > 0) {
                            this.boss.timer = animationTable[this.boss.kind][this.boss.attack].length - 2;
                        }
                        if (hit == 2) {
                            prepareUnit(this.boss);
                        }
                    } else {
                        int hit;
                        if ((hit = hitPlayer(this.boss.x + 16 + 12, this.boss.y - 16, 24, 8, this.boss.damage[this.boss.attack], this.boss.direction, 0)) > 0) {
                            this.boss.timer = animationTable[this.boss.kind][this.boss.attack].length - 2;
                        }
                        if (hit == 2) {
                            prepareUnit(this.boss);
                        }
                    }
                }
            } else if (this.boss.kind == 2 && this.boss.timer == 10) {
                // launch the boss's shot from in front of it
                Actor shooter = this.boss;
                bossShot[0] = 1;
                bossShot[1] = shooter.direction;
                if (shooter.direction == 0) {
                    bossShot[2] = shooter.x - 8;
                } else {
                    bossShot[2] = shooter.x + 24;
                }
                bossShot[3] = shooter.y - 20;
            }
            // An attack ends when the timer passes the frame count of
            // animationTable[kind][attack]. The boss then faces the player and returns to idle.
            if (this.boss.timer >= animationTable[this.boss.kind][this.boss.attack].length) {
                faceTowardPlayer((Actor) this.boss);
                this.boss.state = 0;
                this.boss.timer = 0;
                return;
            }
        } else if (this.boss.state == 4) {
            if (this.boss.timer >= 30) {
                this.boss.timer = 0;
                this.boss.waitTime = 300;
                this.boss.state = 0;
                return;
            }
        } else if (this.boss.state == 3) {
            needsRepaint = true;
            if (this.boss.timer == 1) {
                // knocked back one step without changing the facing
                toggleDirection(this.boss);
                canStep(this.boss, 0, 1);
                toggleDirection(this.boss);
                return;
            }
            if (this.boss.timer >= 4) {
                this.boss.state = 0;
                this.boss.timer = 0;
                this.boss.waitTime = 300;
                // Death (state 6) is only entered after the hit-reaction finishes, so the
                // knockback always plays out first. State 6 becomes 7 after 40 ticks.
                if (this.boss.hp <= 0) {
                    this.boss.state = 6;
                    return;
                }
            }
        } else if (this.boss.state == 5) {
            needsRepaint = true;
            if (this.boss.timer == 1) {
                toggleDirection(this.boss);
                canStep(this.boss, 0, 1);
                toggleDirection(this.boss);
                return;
            }
            if (this.boss.timer >= 4) {
                this.boss.timer = 0;
                this.boss.waitTime = 300;
                this.boss.state = 0;
                return;
            }
        } else if (this.boss.state == 6) {
            needsRepaint = true;
            if (this.boss.timer >= 40) {
                this.boss.state = 7;
            }
        }
    }

    private void updateCamera() {
        // Each axis moves at most 4 pixels per call toward its target and is clamped so it never
        // overshoots. For example, at 10 with a target of 12 it stops at 12, not 14.
        if (cameraX < targetCameraX) {
            cameraX += 4;
            if (cameraX > targetCameraX) {
                cameraX = targetCameraX;
            }
        } else if (cameraX > targetCameraX) {
            cameraX -= 4;
            if (cameraX < targetCameraX) {
                cameraX = targetCameraX;
            }
        }
        if (cameraY < targetCameraY) {
            cameraY += 4;
            if (cameraY > targetCameraY) {
                cameraY = targetCameraY;
            }
        } else if (cameraY > targetCameraY) {
            cameraY -= 4;
            if (cameraY < targetCameraY) {
                cameraY = targetCameraY;
            }
        }
        applyCamera();
        // Keep the eased position and the tiles it maps to, then try the exact target. If the
        // target lands on the same view tiles, the camera jumps straight to it. Otherwise the
        // eased step stands and the tile indices are put back.
        int easedX = cameraX;
        int easedY = cameraY;
        int tileX = viewTileX;
        int tileY = viewTileY;
        // snap straight to the target when that stays on the same tiles, else keep the eased position
        cameraX = targetCameraX;
        cameraY = targetCameraY;
        applyCamera();
        if (tileX == viewTileX && tileY == viewTileY) {
            return;
        }
        cameraX = easedX;
        cameraY = easedY;
        viewTileX = tileX;
        viewTileY = tileY;
    }

    private void updateProjectile() {
        // projectile[0] is a frame counter, with -1 meaning no shot. Frames 0 to 5 are flight, and
        // 13 or 14 start the end phase, which reaches 16 and resets to -1. The other slots are x,
        // y and facing, where 0 moves left.
        if (projectile[0] >= 0) {
            needsRepaint = true;
            if (projectile[0] < 6) {
                if (projectile[3] == 0) {
                    projectile[1] -= 8;
                } else {
                    projectile[1] += 8;
                }
                int shotX = projectile[1];
                int shotY = projectile[2] + 6;
                int shotDirection = projectile[3];
                // Actors are tested before the attack check and the wall check, so a shot touching
                // an actor and a wall counts as an actor hit.
                if (findActorHit(shotX, shotY, 12, 8, shotDirection, 1) > 0) {
                    projectile[0] = 14;
                } else {
                    int attackX = projectile[1];
                    int attackY = projectile[2] + 6;
                    int attackDirection = projectile[3];
                    if (checkAttackHit(attackX, attackY, 12, 8, attackDirection, 1) > 0) {
                        projectile[0] = 14;
                    } else if (tileAt(projectile[1] / 8, projectile[2] / 8) == 2) {
                        projectile[0] = 13;
                        if (projectile[3] == 0) {
                            projectile[1] += 8;
                        } else {
                            projectile[1] -= 8;
                        }
                    }
                }
            }
            // Jumping to 13 or 14 and then incrementing leaves two or one end frames, so a wall
            // stop lasts one frame longer than an actor hit.
            projectile[0]++;
            if (projectile[0] >= 16) {
                projectile[0] = -1;
                return;
            }
        }
    }
}
