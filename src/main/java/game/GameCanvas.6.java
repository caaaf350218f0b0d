package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
    private int phase;
    private Image background;
    private Block hero;
    private int[] blockCounts;
    private Font font;
    private Image[] buttonImages2;
    private Image[] box2;
    private int timer;
    private final byte[] bodyTypeCodes;
    private final byte[] bodyFrames;
    private final byte[] armFrames;
    private byte frameIndex;
    private boolean holding;
    boolean running;
    boolean gameOver;
    private byte moveDirection;
    private int mapWidth;
    private int stage;
    private int stageIndex;
    public int cameraX2;
    public int cameraX3;
    public int cameraY2;
    private PlayerSprite player;
    private Monster[] enemies;

    private boolean hitEnemy()
    {

        for (int index = 0; index < this.enemies.length; ++index)
        {
            if (this.enemies[index] != null)
            {
                Actor enemy;
                int enemyX = (enemy = this.enemies[index]).posX;
                if (this.player.posX >= enemyX && this.player.variant == 0)
                {
                    // A hit needs the player to face the enemy: variant 0 only counts enemies at
                    // or left of the player, variant 1 those at or right of it, with the attack
                    // box shifted 16 px forward.
                    if (overlapsRect(this.player.posX, this.player.posY - this.player.layer / 2, 16, this.player.layer, enemyX + 8, enemy.posY - 16, 14, 30) && enemy.mode != 6)
                    {
                        return true;
                    }
                }
                else if (this.player.posX <= enemyX && this.player.variant == 1 && overlapsRect(this.player.posX + 16, this.player.posY - this.player.layer / 2, 16, this.player.layer, enemyX + 8, enemy.posY - 16, 14, 30) && enemy.mode != 6)
                {
                    return true;
                }
            }
        }

        // The hero block uses the same facing rule with a 32 px tall box, and is ignored while in
        // mode 4.
        if (this.hero != null)
        {
            Block heroBlock;
            int heroX = (heroBlock = this.hero).posX;
            if (this.player.posX >= heroX && this.player.variant == 0)
            {
                if (overlapsRect(this.player.posX, this.player.posY - this.player.layer / 2, 16, this.player.layer, heroX + 8, heroBlock.posY - 16, 14, 32) && heroBlock.mode != 4)
                {
                    return true;
                }
            }
            else if (this.player.posX <= heroX && this.player.variant == 1 && overlapsRect(this.player.posX + 16, this.player.posY - this.player.layer / 2, 16, this.player.layer, heroX + 8, heroBlock.posY - 16, 14, 32) && heroBlock.mode != 4)
            {
                return true;
            }
        }

        return false;
    }

    private static boolean isNear(Actor a, Actor b, int disc)
    {


        // The third argument is not used; the pair is near only within 32 px vertically and 48 px
        // horizontally, bounds inclusive.
        if (Math.abs(a.posY - b.posY) > 32)
        {
            return false;
        }
        else
        {
            return Math.abs(a.posX - b.posX) <= 48;
        }
    }

    private boolean updatePlayerAction()
    {
        int localOffset;
        // The tile probe only runs when the player sits exactly on the 8 px grid; between tiles
        // posX / 8 would point at the wrong column.
        if (this.player.posX % 8 == 0 && this.player.posY % 8 == 0)
        {
            // The probed column is one tile behind the left edge when variant is 0 and two tiles
            // ahead when variant is 1, since the player spans two tiles; at posX 40 that is column
            // 4 or 7.
            int facingOffset;
            if (this.player.variant == 0)
            {
                facingOffset = -1;
            }
            else
            {
                facingOffset = 2;
            }
            localOffset = facingOffset;

            // Tile code 2 in the row just above the feet makes any input resolve here; the default
            // branch still returns true, so later checks never run on such a tile.
            if (this.tileAt(this.player.posX / 8 + localOffset, this.player.posY / 8 - 1) == 2)
            {
                switch (this.moveDirection)
                {
                    case 1:
                        this.frameIndex = -1;
                        this.player.mode = 10;
                        this.moveDirection = 0;
                        return true;
                    case 3:
                    // Inputs 3 and 4 both flip the facing and start mode 5 with the frame counter
                    // reset to -1.
                    case 4:
                        if (this.player.variant == 0)
                        {
                            this.player.variant = 1;
                        }
                        else
                        {
                            this.player.variant = 0;
                        }

                        this.frameIndex = -1;
                        this.player.mode = 5;
                        this.moveDirection = 0;
                        return true;
                    default:
                        this.player.mode = 0;
                        this.handleAttack();
                        return true;
                }
            }
        }

        // Standing on solid ground takes precedence over the block reach check below.
        if (this.checkStandingOnSolid())
        {
            return true;
        }
        else if (this.moveDirection <= 0)
        {
            return false;
        }
        else
        {
            // A negative blockCounts[0] means no block is tracked, so the reach test is skipped
            // and the method falls through to false.
            if (this.blockCounts[0] >= 0)
            {
                localOffset = this.player.posX + 8;
                int playerY = this.player.posY - 6;
                int blockX = this.blockCounts[1];
                int blockY = this.blockCounts[2];
                byte rangeY = 12;
                byte rangeX = 14;
                byte maxDx = rangeX;
                byte maxDy = rangeY;
                int targetX = blockX;
                int targetY = blockY;


                // Snap and face-change below only fire when the hand point (player X + 8, Y - 6)
                // lies within 14 px horizontally and 12 px vertically of the block at
                // (blockCounts[1], blockCounts[2]); e.g. player at (100, 50) reaches a block at
                // (110, 40).
                if ((localOffset - targetX <= maxDx && localOffset - targetX >= -maxDx && playerY - targetY <= maxDy && playerY - targetY >= -maxDy ? 1 : 0) != 0)
                {
                    // Climb one step first when not on an 8 px row, so the new action starts
                    // aligned to the tile grid.
                    if (this.player.posY % 8 != 0)
                    {
                        this.climb(this.player, 1);
                    }

                    switch (this.moveDirection)
                    {
                        case 1:
                            this.frameIndex = -1;
                            this.player.mode = 10;
                            break;
                        case 2:
                        case 5:
                            this.frameIndex = -1;
                            this.player.mode = 5;
                            break;
                        case 3:
                        case 4:
                            if (this.player.variant == 0)
                            {
                                this.player.variant = 1;
                            }
                            else
                            {
                                this.player.variant = 0;
                            }

                            this.frameIndex = -1;
                            this.player.mode = 5;
                            break;
                    }

                    this.moveDirection = 0;
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * range2 is not used; X tolerance is fixed at 8 px and Y tolerance is half of range (integer
     * division, so range 15 gives 7).
     */
    private static boolean isInRange(int ax, int ay, int bx, int by, int range2, int range)
    {


        if (Math.abs(ax - bx) <= 8 && Math.abs(ay - by) <= range / 2)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Centre-based boxes: they overlap when centre distance on each axis is at most half the
     * summed sizes, edges touching included, e.g. widths 16 and 14 allow 15 px.
     */
    private static boolean overlapsRect(int X1, int Y1, int W1, int H1, int X2, int Y2, int W2, int H2)
    {


        if (Math.abs(X1 - X2) <= (W1 + W2) / 2 && Math.abs(Y1 - Y2) <= (H1 + H2) / 2)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private boolean tryClimbLedge()
    {
        int tileX = this.player.posX / 8;
        // posX of -4 would truncate to column 0, not -1, so the column left of the screen is
        // forced.
        if (this.player.posX == -4)
        {
            tileX = -1;
        }

        int tileY = this.player.posY / 8;
        // A ledge needs tile 5 both four and five rows above the feet.
        if (this.tileAt(tileX, tileY - 4) == 5 && this.tileAt(tileX, tileY - 5) == 5)
        {
            if (this.tileAt(tileX - 1, tileY - 4) == 5)
            {
                // Snaps X down to a multiple of 8 one column left, e.g. posX 45 gives 32; the
                // right-hand case below gives 40.
                this.player.posX = (this.player.posX - 8) / 8 << 3;
            }
            else if (this.tileAt(tileX + 1, tileY - 4) == 5)
            {
                this.player.posX = this.player.posX / 8 << 3;
            }

            this.moveDirection = 0;
            this.player.mode = 15;
            // Mode 15 starts from an 8 px row, so a partial climb step is made first.
            if (this.player.posY % 8 != 0)
            {
                this.climb(this.player, 1);
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    // Switches to a neighbouring scene when the player leaves the screen or uses a passage
    private boolean checkScreenEdges()
    {
        // While holding, no scene change happens.
        if (this.holding)
        {
            return false;
        }
        else if (this.stageIndex != 0 && this.stageIndex != 2 && this.stageIndex != 3)
        {
            int x;
            if (this.stageIndex == 1)
            {
                if (this.stage < 6)
                {
                    if (this.player.posX >= this.mapWidth - 8 && this.player.posY >= 8)
                    {
                        this.nextScene(1);
                        return true;
                    }

                    if (this.player.posX <= -8 && this.player.posY >= 8 && this.stage > 0)
                    {
                        this.previousScene(1);
                        return true;
                    }
                }
                else if (this.stage == 6)
                {
                    // Stage 6 has two fixed exits at the top, X 80 and 208; X is saved because
                    // nextScene resets the position, and the player enters the next scene at the
                    // bottom climbing (mode 15).
                    if (this.player.posX == 80 && this.player.posY <= 8 || this.player.posX == 208 && this.player.posY <= 8)
                    {
                        x = this.player.posX;
                        this.nextScene(1);
                        this.player.posX = x;
                        this.player.posY = 248;
                        this.player.mode = 15;
                        return true;
                    }

                    if (this.player.posX <= -8 && this.player.posY >= 8)
                    {
                        this.previousScene(1);
                        return true;
                    }

                    if (this.player.posX >= this.mapWidth - 8 && this.player.posY >= 8)
                    {
                        this.nextScene(2);
                        return true;
                    }
                }
                else if (this.stage == 7)
                {
                    // Reverse of the stage 6 passages: dropping out the bottom at X 80 or 208
                    // returns near the top of the previous scene.
                    if (this.player.posX == 80 && this.player.posY >= 256 || this.player.posX == 208 && this.player.posY >= 256)
                    {
                        x = this.player.posX;
                        this.previousScene(1);
                        this.player.posX = x;
                        this.player.posY = 16;
                        return true;
                    }
                }
                else if (this.stage == 8)
                {
                    if (this.player.posX <= -8 && this.player.posY >= 8)
                    {
                        this.previousScene(2);
                        return true;
                    }
                }
            }
            else if (this.stageIndex == 4)
            {
                // Stages 4 to 8 and 11 have their own exits; all other stages use the plain left
                // and right edges below.
                if (this.stage >= 4 && this.stage != 9 && (this.stage < 10 || this.stage >= 11))
                {
                    if (this.stage == 11)
                    {
                        if (this.player.posX == 216 && this.player.posY >= 8)
                        {
                            try
                            {
                                // Y is shifted before nextScene, so the offset assumes nextScene
                                // keeps posY.
                                this.player.posY += 32;
                                this.nextScene(1);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                System.out.println("QQQQQQQQQQQQQQQQQQQQQQQ");
                            }

                            return true;
                        }
                    }
                    else if (this.stage == 4)
                    {
                        if (this.player.posX <= -8 && this.player.posY >= 8)
                        {
                            this.previousScene(1);
                            return true;
                        }

                        if (this.player.posX >= 128 && this.player.posY <= 8)
                        {
                            x = this.player.posX;
                            this.nextScene(1);
                            this.player.posX = x;
                            this.player.posY = 216;
                            this.player.mode = 15;
                            return true;
                        }
                    }
                    else if (this.stage == 5)
                    {
                        if (this.player.posX == 128 && this.player.posY >= 272)
                        {
                            x = this.player.posX;
                            this.previousScene(1);
                            this.player.posX = x;
                            this.player.posY = 16;
                            return true;
                        }

                        if (this.player.posX >= this.mapWidth - 16 && this.player.posY >= 80)
                        {
                            // The 32 px shifts here and in stage 6 pair up, so walking right then
                            // left again returns to the same height.
                            this.player.posY += 32;
                            this.nextScene(1);
                            return true;
                        }
                    }
                    else if (this.stage == 6)
                    {
                        if (this.player.posX <= -8 && this.player.posY >= 176)
                        {
                            this.player.posY -= 32;
                            this.previousScene(1);
                            return true;
                        }

                        if (this.player.posY >= 80 && this.player.posX >= this.mapWidth - 16)
                        {
                            this.nextScene(1);
                            return true;
                        }
                    }
                    else if (this.stage == 7)
                    {
                        if (this.player.posX == 16 && this.player.posY >= 240)
                        {
                            // This passage always enters at fixed coordinates (208, 16), not the
                            // current X.
                            int offset = 0;
                            this.nextScene(1);
                            this.player.posX = 208;
                            this.player.posY = 16;
                            this.player.mode = 15;
                            return true;
                        }

                        if (this.player.posX <= -8 && this.player.posY == 80)
                        {
                            this.previousScene(1);
                            return true;
                        }
                    }
                    else if (this.stage == 8)
                    {
                        if (this.player.posX == 208 && this.player.posY <= 8)
                        {
                            int offset = 0;
                            this.previousScene(1);
                            this.player.posX = 16;
                            this.player.posY = 224;
                            this.player.mode = 15;
                            return true;
                        }

                        if (this.player.posX >= this.mapWidth - 8 && this.player.posY >= 8)
                        {
                            this.nextScene(1);
                            return true;
                        }
                    }
                }
                else
                {
                    if (this.player.posX >= this.mapWidth - 8 && this.player.posY >= 8)
                    {
                        try
                        {
                            this.nextScene(1);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        return true;
                    }

                    if (this.player.posX <= -8 && this.player.posY >= 8 && this.stage > 0)
                    {
                        if (this.stage == 3 && this.player.posY >= 192)
                        {
                            this.player.posY -= 32;
                            this.previousScene(1);
                            return true;
                        }

                        if (this.stage == 14)
                        {
                            this.player.posY += 32;
                            this.previousScene(1);
                            return true;
                        }

                        this.previousScene(1);
                        return true;
                    }
                }
            }
            else if (this.stageIndex == 5)
            {
                if (this.stage < 10)
                {
                    if (this.player.posX >= this.mapWidth - 8 && this.player.posY >= 8)
                    {
                        this.nextScene(1);
                        return true;
                    }

                    if (this.player.posX <= -8 && this.player.posY >= 8 && this.stage > 0)
                    {
                        this.previousScene(1);
                        return true;
                    }
                }
                else if (this.stage == 10)
                {
                    if (this.player.posX <= -8 && this.player.posY >= 8)
                    {
                        if (this.stage > 0)
                        {
                            this.previousScene(1);
                            return true;
                        }
                    }
                    else if (this.player.posX == 64 && this.player.posY <= 8)
                    {
                        x = this.player.posX;
                        this.nextScene(1);
                        this.player.posX = x;
                        this.player.posY = 216;
                        this.player.mode = 18;
                        return true;
                    }
                }
                else if (this.stage == 11)
                {
                    if (this.player.posX == 64 && this.player.posY >= 224)
                    {
                        x = this.player.posX;
                        this.previousScene(1);
                        this.player.posX = x;
                        this.player.posY = 16;
                        return true;
                    }

                    if (this.player.posX >= this.mapWidth - 8 && this.player.posY >= 80)
                    {
                        this.nextScene(1);
                        return true;
                    }
                }
                else if (this.stage == 15 && this.player.posX <= -8 && this.player.posY >= 8 && this.stage > 0)
                {
                    this.previousScene(1);
                    return true;
                }
            }
            else if (this.stageIndex == 6)
            {
                // Stages 0–1 and 4–11 share edge exits; leaving left is blocked at stage 1 and
                // below.
                if (this.stage >= 0 && this.stage < 2 || this.stage >= 4 && this.stage < 12)
                {
                    if (this.player.posX >= this.mapWidth - 8 && this.player.posY >= 8)
                    {
                        this.nextScene(1);
                        return true;
                    }

                    if (this.player.posX <= -8 && this.player.posY >= 8)
                    {
                        if (this.stage > 1)
                        {
                            this.previousScene(1);
                            return true;
                        }
                    }
                    else if (this.player.posX >= 208 && this.player.posY == 288)
                    {
                        x = this.player.posX;
                        this.nextScene(2);
                        this.player.posX = x;
                        this.player.posY = 16;
                        return true;
                    }
                }
                else if (this.stage == 2)
                {
                    if (this.player.posX <= -8 && this.player.posY >= 8 && this.stage > 0)
                    {
                        this.previousScene(1);
                        // The player re-enters at the right edge of the previous scene rather than
                        // wherever previousScene places them.
                        this.player.posX = this.mapWidth - 16;
                        return true;
                    }
                }
                else if (this.stage == 3)
                {
                    if (this.player.posX >= this.mapWidth - 8 && this.player.posY >= 8)
                    {
                        this.nextScene(1);
                        return true;
                    }

                    if (this.player.posX == 208 && this.player.posY <= 8)
                    {
                        x = this.player.posX;
                        this.previousScene(2);
                        this.player.posX = x;
                        this.player.posY = 272;
                        this.player.mode = 18;
                        return true;
                    }
                }
            }
            else if (this.stageIndex == 7)
            {
                System.out.println(new StringBuffer().append("X = ").append(this.player.posX).append(" Y = ").append(this.player.posY)
                        .toString());
                // The condition holds for every stage of 11 or more.
                if (this.stage >= 11 && (this.stage <= 13 || this.stage >= 14))
                {
                    if (this.stage == 12 || this.stage == 13)
                    {
                        if (this.player.posX >= this.mapWidth - 8 && this.player.posY >= 8)
                        {
                            this.nextScene(1);
                            return true;
                        }

                        if (this.player.posX <= -8 && this.player.posY >= 8)
                        {
                            this.previousScene(1);
                            return true;
                        }
                    }
                    else if (this.stage == 11)
                    {
                        if (this.player.posX >= this.mapWidth - 8 && this.player.posY >= 8)
                        {
                            this.nextScene(1);
                            return true;
                        }

                        if (this.player.posX == 144 && this.player.posY >= 272)
                        {
                            x = this.player.posX;
                            // Passages at stages 11 and 14 jump ten scenes back, pairing with the
                            // ten-scene jumps forward from stages 1 and 4 below.
                            this.previousScene(10);
                            this.player.posX = x;
                            this.player.posY = 16;
                            return true;
                        }
                    }
                    else if (this.stage == 14)
                    {
                        if (this.player.posX <= -8 && this.player.posY >= 8)
                        {
                            this.previousScene(1);
                            return true;
                        }

                        if (this.player.posX == 48 && this.player.posY == 296)
                        {
                            System.out.println("eeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee");
                            x = this.player.posX;
                            this.previousScene(10);
                            this.player.posX = x;
                            this.player.posY = 16;
                            this.player.mode = 15;
                            return true;
                        }
                    }
                }
                else
                {
                    if (this.player.posX >= this.mapWidth - 8 && this.player.posY >= 8)
                    {
                        this.nextScene(1);
                        // The stage tests run after nextScene, so they see the new stage number.
                        if (this.stage == 13)
                        {
                            this.player.posX = 16;
                            this.player.posY = 144;
                            this.player.mode = 0;
                        }

                        // Paired with the 48 px lift when leaving stage 8 to the left, keeping
                        // height consistent across that boundary.
                        if (this.stage == 8)
                        {
                            this.player.posY += 48;
                        }

                        return true;
                    }

                    if (this.player.posX <= -8 && this.player.posY >= 8)
                    {
                        if (this.stage > 0 && this.stage != 6)
                        {
                            if (this.stage == 8)
                            {
                                this.previousScene(1);
                                this.player.posY -= 48;
                                return true;
                            }

                            this.previousScene(1);
                            return true;
                        }

                        // Stage 6 lets the player go back only through the upper part of the left
                        // edge, at Y 88 or less.
                        if (this.stage == 6 && this.player.posX <= -8 && this.player.posY <= 88)
                        {
                            this.previousScene(1);
                            return true;
                        }
                    }

                    if (this.stage == 1)
                    {
                        if (this.player.posX == 144 && this.player.posY <= 8)
                        {
                            x = this.player.posX;
                            this.nextScene(10);
                            this.player.posX = x;
                            this.player.posY = 216;
                            this.player.mode = 15;
                            return true;
                        }
                    }
                    else if (this.stage == 4 && this.player.posX == 48 && this.player.posY <= 8)
                    {
                        x = this.player.posX;
                        this.nextScene(10);
                        this.player.posX = x;
                        this.player.posY = 288;
                        this.player.mode = 15;
                        return true;
                    }
                }
            }

            return false;
        }
        else
        {


            // Stage 9 of set 3 exits through a floor gap between X 176 and 192, not the right
            // edge; its right edge is excluded below.
            if (this.stageIndex == 3 && this.stage == 9 && this.player.posX >= 176 && this.player.posX <= 192 && this.player.posY >= 176)
            {
                this.nextScene(1);
                return true;
            }

            if (this.player.posX >= this.mapWidth - 8 && this.player.posY >= 8)
            {
                // Each of sets 0, 2 and 3 caps how far right edges lead: stages below 6, 7 and 10
                // respectively.
                if ((this.stageIndex != 3 || this.stage != 9) && (this.stageIndex == 0 && this.stage < 6 || this.stageIndex == 2 && this.stage < 7 || this.stageIndex == 3 && this.stage < 10))
                {
                    this.nextScene(1);
                    return true;
                }

                return false;
            }

            if (this.player.posX <= -8 && this.player.posY >= 8)
            {
                if (this.stageIndex == 3 && this.stage == 10)
                {
                    // Leaving stage 10 left only works low down and lands at X 176, the gap used
                    // to enter it.
                    if (this.player.posY >= 176)
                    {
                        this.previousScene(1);
                        this.player.posX = 176;
                        return true;
                    }

                    return false;
                }

                if (this.stage > 0)
                {
                    this.previousScene(1);
                    return true;
                }
            }

            return false;
        }
    }

    private boolean checkSpecialTile()
    {
        // Tile 3 under both columns of the feet row starts mode 26 from frame 0.
        if (this.tileAt(this.player.posX / 8, this.player.posY / 8 - 1) == 3 && this.tileAt(this.player.posX / 8 + 1, this.player.posY / 8 - 1) == 3)
        {
            this.player.mode = 26;
            this.frameIndex = 0;
            return true;
        }
        else
        {
            return false;
        }
    }

    private boolean checkStandingOnSolid()
    {
        // Ground counts as solid only on an 8 px row with tile 4 under every column the player
        // covers (two when X is aligned, three when it straddles a tile) and no tile 4 in the row
        // above the feet.
        if (this.player.posY % 8 == 0 && (this.player.posX % 8 == 0 && this.tileAt(this.player.posX / 8, this.player.posY / 8) == 4 && this.tileAt(this.player.posX / 8 + 1, this.player.posY / 8) == 4 || this.player.posX % 8 != 0 && this.tileAt(this.player.posX / 8, this.player.posY / 8) == 4 && this.tileAt(this.player.posX / 8 + 1, this.player.posY / 8) == 4 && this.tileAt(this.player.posX / 8 + 2, this.player.posY / 8) == 4) && this.tileAt(this.player.posX / 8, this.player.posY / 8 - 1) != 4)
        {
            switch (this.moveDirection)
            {
                case 1:
                    this.frameIndex = -1;
                    this.player.mode = 10;
                    this.moveDirection = 0;
                    this.addEffect(this.player.posX + 8, this.player.posY);
                    return true;
                case 3:
                case 4:
                    if (this.player.variant == 0)
                    {
                        this.player.variant = 1;
                    }
                    else
                    {
                        this.player.variant = 0;
                    }

                    this.frameIndex = -1;
                    this.player.mode = 5;
                    this.moveDirection = 0;
                    this.addEffect(this.player.posX + 8, this.player.posY);
                    return true;
                case 2:
                case 5:
                    this.frameIndex = -1;
                    this.player.mode = 5;
                    this.moveDirection = 0;
                    this.addEffect(this.player.posX + 8, this.player.posY);
                    return true;
                // Every branch spawns the effect under the player's centre and clears the input,
                // but only a recognised input reports that an action started.
                default:
                    this.moveDirection = 0;
                    this.addEffect(this.player.posX + 8, this.player.posY);
                    return false;
            }
        }
        else
        {
            return false;
        }
    }

}
