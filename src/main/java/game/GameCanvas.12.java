package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private int phase;

    // UI assets.
    private Image cursorImage;
    private Image[] buttonImages;
    private Image[] bossFrames;

    private Image backImage;

    private int[] placements;

    // Text and HUD assets.
    private Font font;
    private Image cursorImage2;
    private Image[] digitImages2;

    private int timer;

    // Animation sequences; each one's length is the frame count of a player mode.
    private final byte[] bodyTypeCodes;
    private final byte[] bodyFrames;
    private final byte[] armFrames;
    private byte frameIndex;
    private final byte[] itemTypes;
    private final byte[] climbSeq;
    private final byte[] animTable;
    private final byte[] riseFrames;
    private final byte[] buffer;
    private final byte[] kickSeq;
    private final byte[] faceFrames;
    private final byte[] capeFrames;
    private final byte[] fallSequence;
    private final byte[] landSequence;
    private final byte[] bootFrames;
    private final byte[] coatFrames;

    boolean running;
    public boolean dirty;       // set when the screen needs a repaint
    boolean gameOver2;
    private byte chargeLevel;
    private int screenState;
    private int attackTimer;
    private byte moveDirection;
    private byte facing;
    private int screenHeight;
    public int cameraX2;
    public int cameraX3;
    public int cameraY2;
    private Actor player;

    // Advances the player's current mode by one frame.
    private void advanceState() {
      if (this.player.mode == 0) {
        this.player.offsetX = 0;
      } else if (this.player.mode == 10) {
        this.dirty = true;
        if (!this.handleFall()) {
          return;
        }
        this.frameIndex++;
        if (this.frameIndex >= this.animTable.length) {
          this.player.mode = 0;
          this.handleAttack();
          if (this.tryLedgeGrab()) {
            if (this.player.offsetX != 0 && this.player.mode == 13) {
              // A ledge grab that ends in mode 13 while a target column is set is turned into mode
              // 11, resumed at frame 1.
              this.frameIndex = 1;
              this.player.mode = 11;
            }
          }
          return;
        } else {
          // The first and last frames of the sequence do not climb, only the ones in between.
          if (this.frameIndex > 0 && this.frameIndex < this.animTable.length - 1) {
            this.climb(this.player, 2);
          }
          if (tryClimbLedge()) {
            return;
          }
        }
      } else if (this.player.mode == 9) {
        this.dirty = true;
        // Falling 40 or more pixels past screenHeight jumps straight to mode 26 at frame 30. Mode
        // 26 ends at frame 60, so only 30 ticks of falling remain.
        if (this.player.posY >= this.screenHeight + 40) { this.player.mode = 26; this.frameIndex = 30; return; }
        if (this.checkSpecialTile()) {
          return;
        }
        this.checkStandingOnSolid();
        if (this.attackTimer > 0 && !moveActor(this.player, 0, 1)) {
          this.attackTimer = 0;
        }
        updateSupport(this.player, true);
        if (!updateSupport(this.player, true)) {
          // With no support left the player drops to mode 0. frameIndex -1 makes the next sequence
          // start at frame 0.
          this.frameIndex = -1;
          this.attackTimer = 0;
          this.player.mode = 0;
          this.updateEnemies();
          this.player.offsetX = 0;
          return;
        }
        if (this.attackTimer >= 0 && this.tryLedgeGrab()) {
          return;
        }
        if (this.tryClimbLedge()) {
          return;
        }
      } else if (this.player.mode == 2) {
        this.dirty = true;
        if (this.player.variant == this.moveDirection) {
          this.frameIndex++;
          // Negative frames are still the turn delay; nothing moves until the counter reaches 0.
          if (this.frameIndex < 0) {
            if (this.facing == 0) {
              this.frameIndex = -1;
              this.player.mode = 0;
              this.handleAttack();
            }
            return;
          }
          // Frame 2 ends the step. With facing 1 it continues into mode 4, otherwise the player
          // stands in mode 0.
          if (this.frameIndex == 2) {
            if (this.facing == 1) {
              this.frameIndex = -1;
              this.player.mode = 4;
              return;
            } else {
              this.player.mode = 0;
              this.handleAttack();
              return;
            }
          } else if (this.frameIndex == 0) {
            moveActor(this.player, 0, 1);
            this.handleAttack();
          }
        } else {
          this.player.variant = this.moveDirection;
          // Starting at -3 gives a turn delay. Ticks at -2 and -1 return early, and only the tick
          // that reaches 0 moves the actor.
          this.frameIndex = -3;
          if (this.facing == 0) {
            this.frameIndex = -1;
            this.player.mode = 0;
            this.handleAttack();
            return;
          }
        }
      } else if (this.player.mode == 3) {
        this.dirty = true;
        if (this.player.variant == this.moveDirection) {
          this.frameIndex++;
          if (this.frameIndex < 0) {
            if (this.facing == 0) {
              this.frameIndex = -1;
              this.player.mode = 1;
              this.handleAttack();
            }
            return;
          }
          // The cape sequence loops, so movement repeats on frames 0 and 2 of every cycle.
          if (this.frameIndex >= this.capeFrames.length) {
            this.frameIndex = 0;
          }
          if (this.frameIndex == 0 || this.frameIndex == 2) {
            moveActor(this.player, 1, 1);
            this.handleAttack();
            // offsetX is a target column, and 0 means no target. Reaching it stops the walk and
            // clears facing.
            if (this.player.offsetX != 0 && this.player.posX == this.player.offsetX) {
              this.player.offsetX = 0;
              this.player.mode = 1;
              this.facing = 0;
            }
          } else if (this.facing == 0) {
            this.frameIndex = -1;
            this.player.mode = 1;
            this.handleAttack();
            return;
          }
        } else {
          this.player.variant = this.moveDirection;
          this.frameIndex = -3;
          if (this.facing == 0) {
            this.frameIndex = -1;
            this.player.mode = 1;
            this.handleAttack();
            return;
          }
        }
      } else if (this.player.mode == 4) {
        this.dirty = true;
        this.frameIndex++;
        if (this.frameIndex >= this.kickSeq.length) {
          this.frameIndex = 0;
        }
        moveActor(this.player, 0, 1);
        this.handleAttack();
        if ((this.frameIndex == 1 || this.frameIndex == 3) && this.facing == 0) {
          this.player.mode = 0;
          this.handleAttack();
          return;
        }
        if (this.player.offsetX != 0 && this.player.posX == this.player.offsetX) {
          this.player.mode = 0;
          this.player.offsetX = 0;
          this.facing = 0;
        }
      } else if (this.player.mode == 5) {
        this.dirty = true;
        boolean ok = true;
        // handleFall is consulted only during the rising frames 0-4 of mode 5.
        if (this.frameIndex >= 0 && this.frameIndex <= 4 && !this.handleFall()) {
          return;
        }
        if (this.updatePlayerAction()) {
          return;
        }
        this.frameIndex++;
        if (this.frameIndex >= this.itemTypes.length) {
          this.handleAttack();
          if (this.player.mode != 9 && this.player.mode != 26) {
            this.player.mode = 0;
            if (this.player.offsetX != 0) {
              this.player.offsetX = 0;
            }
            this.updateEnemies();
            return;
          }
        }
        if (this.frameIndex >= 5 && this.tryLedgeGrab()) {
          return;
        }
        // Frames 1-4 of mode 5 rise by 2, 2, 1 and 1 while moving 2, 2, 2 and 3. Frames 5-7
        // descend by 2 each. applyGravity returning false on those frames means the player has
        // landed.
        switch (this.frameIndex) {
          case 1: {
            moveActor(this.player, 0, 2);
            this.climb(this.player, 2);
            break;
          }
          case 2: {
            moveActor(this.player, 0, 2);
            this.climb(this.player, 2);
            break;
          }
          case 3: {
            moveActor(this.player, 0, 2);
            this.climb(this.player, 1);
            break;
          }
          case 4: {
            moveActor(this.player, 0, 3);
            this.climb(this.player, 1);
            // facing 5 at the peak frame switches to mode 6. frameIndex -1 makes mode 6 begin at
            // frame 0 on the next tick.
            if (this.facing == 5) {
              this.facing = 0;
              this.player.mode = 6;
              this.frameIndex = -1;
            }
            break;
          }
          case 5: {
            moveActor(this.player, 0, 1);
            ok = this.applyGravity(this.player, 2);
            break;
          }
          case 6: {
            moveActor(this.player, 0, 1);
            ok = this.applyGravity(this.player, 2);
            break;
          }
          case 7: {
            moveActor(this.player, 0, 1);
            ok = this.applyGravity(this.player, 2);
            break;
          }
        }
        // A landing resets the player to mode 0, clears attackTimer and drops any target column.
        if (!ok) {
          this.frameIndex = -1;
          this.attackTimer = 0;
          this.player.mode = 0;
          this.updateEnemies();
          if (this.player.offsetX != 0) {
            this.player.offsetX = 0;
          }
          return;
        }
        if (this.tryClimbLedge()) {
          return;
        }
      } else if (this.player.mode == 6) {
        this.dirty = true;
        boolean ok = true;
        if (this.updatePlayerAction()) {
          return;
        }
        this.frameIndex++;
        if (this.frameIndex >= this.climbSeq.length) {
          this.handleAttack();
          if (this.player.mode != 9 && this.player.mode != 26) {
            this.player.mode = 0;
            this.updateEnemies();
            if (this.player.offsetX != 0) {
              this.player.offsetX = 0;
            }
            return;
          }
        }
        if (this.tryLedgeGrab()) {
          return;
        }
        // Mode 6 moves 2 every frame and starts descending from frame 3. There is no rising phase.
        switch (this.frameIndex) {
          case 1: {
            moveActor(this.player, 0, 2);
            break;
          }
          case 2: {
            moveActor(this.player, 0, 2);
            break;
          }
          case 3: {
            moveActor(this.player, 0, 2);
            ok = this.applyGravity(this.player, 2);
            break;
          }
          case 4: {
            moveActor(this.player, 0, 2);
            ok = this.applyGravity(this.player, 2);
            break;
          }
          case 5: {
            moveActor(this.player, 0, 2);
            ok = this.applyGravity(this.player, 2);
            break;
          }
        }
        if (!ok) {
          this.frameIndex = -1;
          this.attackTimer = 0;
          this.player.mode = 0;
          this.updateEnemies();
          if (this.player.offsetX != 0) {
            this.player.offsetX = 0;
          }
          return;
        }
        if (this.tryClimbLedge()) {
          return;
        }
      } else if (this.player.mode == 7) {
        this.dirty = true;
        ++this.frameIndex;
        if (this.frameIndex >= this.bodyTypeCodes.length) {
          this.player.mode = 0;
          this.handleAttack();
        }
        // speed 0 is a melee strike with a hit box on frames 3 and 4. Higher speeds act once, on
        // frame 3 only.
        if (this.player.speed == 0) {
          if (this.frameIndex == 3 || this.frameIndex == 4) {
            if (this.player.variant == 0) {
              // The box is 10x6 at posY-24. variant 0 places it at posX-4 and variant 1 at
              // posX+20, just past the 16-pixel body. Actors and blocks are tested with the same
              // box.
              this.findActorHit(this.player.posX - 4, this.player.posY - 24, 10, 6, this.player.variant, 0);
              this.hitBlocks(this.player.posX - 4, this.player.posY - 24, 10, 6, this.player.variant, 0);
            } else if (this.player.variant == 1) {
              this.findActorHit(this.player.posX + 16 + 4, this.player.posY - 24, 10, 6, this.player.variant, 0);
              this.hitBlocks(this.player.posX + 16 + 4, this.player.posY - 24, 10, 6, this.player.variant, 0);
            }
          }
        } else if (this.frameIndex == 3) {
          if (this.player.speed == 1) {
            this.setPlayerBounds(this.player.mode);
          } else if (this.player.speed > 1) {
            this.updateTrajectory();
            // One offsets entry for the current pose is used up per throw. This runs only once per
            // attack because it is tied to a single frame.
            this.player.offsets[this.player.pose]--;
          }
        }
      } else if (this.player.mode == 8) {
        this.dirty = true;
        this.frameIndex++;
        if (this.frameIndex >= this.faceFrames.length) {
          this.player.mode = 1;
        }
        if (this.player.speed == 0) {
          if (this.frameIndex == 3 || this.frameIndex == 4) {
            if (this.player.variant == 0) {
              // Same box as mode 7 but at posY-12, so this strike hits lower.
              this.findActorHit(this.player.posX - 4, this.player.posY - 12, 10, 6, this.player.variant, 0);
              this.hitBlocks(this.player.posX - 4, this.player.posY - 12, 10, 6, this.player.variant, 0);
            } else if (this.player.variant == 1) {
              this.findActorHit(this.player.posX + 16 + 4, this.player.posY - 12, 10, 6, this.player.variant, 0);
              this.hitBlocks(this.player.posX + 16 + 4, this.player.posY - 12, 10, 6, this.player.variant, 0);
            }
          }
        } else if (this.frameIndex == 2) {
          if (this.player.speed == 1) {
            this.setPlayerBounds(this.player.mode);
          } else if (this.player.speed > 1) {
            this.updateTrajectory();
            this.player.offsets[this.player.pose]--;
          }
        }
      } else if (this.player.mode == 11) {
        this.dirty = true;
        ++this.frameIndex;
        if (this.frameIndex >= this.armFrames.length) {
          this.player.mode = 0;
          // layer 32 goes with mode 0 and layer 16 with mode 1, the same pairing mode 24/25 relies
          // on when choosing its exit mode.
          this.player.layer = 32;
          if (this.player.offsetX != 0) {
            this.player.offsetX = 0;
          }
        }
        // Mode 11 moves 2 on frames 3 and 7. At frame 7 both 24 and 32 pixels above must be clear,
        // otherwise it falls back to mode 1 on layer 16.
        if (this.frameIndex == 3) {
          this.moveActor(this.player, 1, 2);
        } else if (this.frameIndex == 7) {
          this.moveActor(this.player, 1, 2);
          if (!this.isClearAt(this.player.posX, this.player.posY - 24) || !this.isClearAt(this.player.posX, this.player.posY - 32)) {
            this.player.mode = 1;
            this.player.layer = 16;
            return;
          }
        }
      } else if (this.player.mode == 12) {
        this.dirty = true;
        ++this.frameIndex;
        if (this.frameIndex >= this.bodyFrames.length) {
          this.player.mode = 13;
          this.frameIndex = -1;
        }
        // chargeLevel picks the frame that finishes the leap. Levels 1-2 end at frame 3, level 3
        // at frame 4, level 4 at frame 6, and level 5 at frame 7 by going on to mode 13. Frame 5
        // always steps 2 more.
        switch (this.frameIndex) {
          case 3: {
            if (this.chargeLevel != 1 && this.chargeLevel != 2) {
              break;
            }
            if (this.player.variant == 0) {
              stepX(this.player, 1);
              stepX(this.player, 1);
            } else {
              this.stepXBack(this.player, 1);
              this.stepXBack(this.player, 1);
            }
            // The drop scales with the charge, for example charge 2 gives applyGravity by 4.
            this.applyGravity(this.player, 2 * this.chargeLevel);
            // Headroom 32 pixels up decides whether the landing is mode 0 or mode 1.
            if (this.isClearAt(this.player.posX, this.player.posY - 32)) {
              this.player.mode = 0;
              break;
            }
            this.player.mode = 1;
            break;
          }
          case 4: {
            if (this.chargeLevel != 3) {
              break;
            }
            if (this.player.variant == 0) {
              stepX(this.player, 1);
              stepX(this.player, 1);
            } else {
              this.stepXBack(this.player, 1);
              this.stepXBack(this.player, 1);
            }
            this.applyGravity(this.player, 2 * this.chargeLevel);
            this.player.mode = 0;
            break;
          }
          case 5: {
            if (this.player.variant == 0) {
              stepX(this.player, 1);
              stepX(this.player, 1);
              break;
            }
            this.stepXBack(this.player, 1);
            this.stepXBack(this.player, 1);
            break;
          }
          case 6: {
            if (this.chargeLevel != 4) {
              break;
            }
            this.applyGravity(this.player, 2 * this.chargeLevel);
            this.player.mode = 0;
            break;
          }
          case 7: {
            if (this.chargeLevel != 5) {
              break;
            }
            this.player.mode = 13;
            this.frameIndex = -1;
            break;
          }
        }
      } else if (this.player.mode == 16) {
        this.dirty = true;
        ++this.frameIndex;
        // Tile coordinates are pixels divided by 8, so row -7 lies 56 pixels above posY.
        if (this.facing == 1 && this.tileAt(this.player.posX / 8, this.player.posY / 8 - 7) == 1) {
          this.facing = 0;
          this.frameIndex = -1;
          // The mode change clears dirty instead of setting it, so this tick does not force a
          // repaint.
          this.dirty = false;
          this.player.mode = 17;
          return;
        }
        if (this.facing == 2 && (this.tileAt(this.player.posX / 8, this.player.posY / 8 - 1) == 1 || this.tileAt(this.player.posX / 8, this.player.posY / 8 - 1) == 3)) {
          this.frameIndex = -1;
          this.player.mode = 0;
          this.checkSpecialTile();
          return;
        }
        if (this.facing == 2 && (this.tileAt(this.player.posX / 8, this.player.posY / 8 - 4) == 4 || this.tileAt(this.player.posX / 8, this.player.posY / 8 - 4) == 0)) {
          this.frameIndex = -1;
          this.player.mode = 0;
          this.handleAttack();
          return;
        }
        if (this.frameIndex >= this.buffer.length) {
          this.frameIndex = 0;
        }
        if (this.frameIndex == 1 || this.frameIndex == 6) {
          if (this.facing == 1) {
            boolean canRise = true;
            // Both tile columns under the body are checked. A type 2 tile in either one blocks the
            // 8-pixel rise.
            for (int column = 0; column < 2; ++column) {
              if (this.tileAt(this.player.posX / 8 + column, this.player.posY / 8 - 6) != 2) continue;
              canRise = false;
            }
            if (canRise) {
              this.player.posY -= 8;
            }
          } else if (this.facing == 2) {
            this.applyGravity(this.player, 2);
          } else if (this.facing == 0) {
            this.frameIndex = -1;
            this.player.mode = 15;
          }
        }
      } else if (this.player.mode == 17) {
        this.dirty = true;
        ++this.frameIndex;
        if (this.frameIndex >= this.riseFrames.length) {
          this.player.mode = 0;
          return;
        }
        // Frames 1-4 of mode 17 rise 16 pixels each, 64 in total. Frame 5 holds, and later frames
        // fall by 2.
        if (this.frameIndex > 0 && this.frameIndex < 5) {
          this.player.posY -= 16;
        } else if (this.frameIndex > 5) {
          this.applyGravity(this.player, 2);
        }
      } else if (this.player.mode == 19) {
        this.dirty = true;
        ++this.frameIndex;
        if (this.frameIndex >= this.fallSequence.length) {
          this.frameIndex = -1;
          this.player.mode = 18;
        } else if (this.frameIndex == 4) {
          // Mode 19 drops the player 32 pixels once, on frame 4, then hands over to mode 18.
          this.player.posY += 32;
        }
      } else if (this.player.mode == 20) {
        this.dirty = true;
        ++this.frameIndex;
        // Both columns must be tile 1 five rows up before the player jumps 32 pixels into mode 21.
        if (this.facing == 1 && this.tileAt(this.player.posX / 8, this.player.posY / 8 - 5) == 1 && this.tileAt(this.player.posX / 8 + 1, this.player.posY / 8 - 5) == 1) {
          this.player.posY -= 32;
          this.frameIndex = -1;
          this.dirty = false;
          this.player.mode = 21;
          return;
        }
        if (this.facing == 2 && this.tileAt(this.player.posX / 8, this.player.posY / 8 - 1) == 1 || this.tileAt(this.player.posX / 8, this.player.posY / 8 - 1) == 3) {
          this.facing = 0;
          this.dirty = true;
          this.player.mode = 0;
          return;
        }
        if (this.frameIndex >= this.landSequence.length) {
          this.frameIndex = 0;
        } else if (this.frameIndex == 3 || this.frameIndex == 7) {
          if (this.facing == 1) {
            this.climb(this.player, 2);
          } else if (this.facing == 2) {
            this.applyGravity(this.player, 2);
          } else if (this.facing == 0) {
            this.player.mode = 18;
            return;
          }
        }
      } else if (this.player.mode == 21) {
        this.dirty = true;
        ++this.frameIndex;
        if (this.frameIndex >= this.bootFrames.length) {
          this.frameIndex = -1;
          this.facing = 0;
          this.player.mode = 0;
        } else if (this.frameIndex == 3 && (!this.isClearAt(this.player.posX, this.player.posY - 32) || !this.isClearAt(this.player.posX, this.player.posY - 24))) {
          this.frameIndex = -1;
          this.facing = 0;
          this.player.mode = 1;
        }
      } else if (this.player.mode == 22 || this.player.mode == 23) {
        // Modes 22 and 23 hold until facing returns to 0, then restore the mode saved before them.
        if (this.facing == 0) {
          this.player.mode = this.player.savedMode;
          this.dirty = true;
        }
      } else if (this.player.mode == 25 || this.player.mode == 24) {
        this.dirty = true;
        ++this.frameIndex;
        if (this.frameIndex == 1) {
          this.syncActor(this.player);
          // Actors on layer 16 are pushed in direction 1, all others in direction 0. The actor is
          // synced before and after the push.
          int direction = this.player.layer != 16 ? 0 : 1;
          moveActor(this.player, direction, 2);
          this.syncActor(this.player);
        } else if (this.frameIndex >= 4) {
          // Positive height means the player survives the knockback. Otherwise frameIndex 0 begins
          // the full 60-tick fall of mode 26.
          if (this.player.height > 0) {
            if (this.player.layer == 32) {
              this.player.mode = 0;
              this.handleAttack();
            } else {
              this.player.mode = 1;
              this.handleAttack();
            }
          } else {
            this.frameIndex = 0;
            this.player.mode = 26;
          }
        }
      } else if (this.player.mode == 26) {
        this.dirty = true;
        ++this.frameIndex;
        this.applyGravity(this.player, 2);
        // After 60 ticks in mode 26 control passes to screenState 5. The rest of this method,
        // including the slots[0] countdown, is skipped on that tick.
        if (this.frameIndex >= 60) {
          this.screenState = 5;
          this.cameraX2 = 0;
          return;
        }
      } else if (this.player.mode == 31) {
        this.dirty = true;
        ++this.frameIndex;
        if (this.frameIndex >= this.coatFrames.length) {
          this.player.mode = 0;
          this.player.offsetX = 0;
        }
      }
      // slots[0] counts down once per tick. It only runs when the mode branch did not return
      // early.
      if (this.player.slots[0] > 0) {
        this.dirty = true;
        this.player.slots[0]--;
      }
    }

}
