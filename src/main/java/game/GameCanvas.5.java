package game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas
    extends Canvas implements Runnable
{
    private GameMidlet engine;
    private PlayerSprite player;
    private Image background;
    private int phase;
    private Image[] fontImages;
    private Image[] sprites;
    public int cameraX3;
    private Image backImage;
    private int stage;
    private Block hero;
    private Image bannerImage;
    private int stageIndex;
    private int levelCount;
    private int[] activeIndices;
    private int[][] enemyPositions;
    private Monster[] enemies;
    private int[][] bulletSlots;
    private int[][] particles;
    private Image cursorImage;
    private Image cursorImage2;
    private Image icon;
    private final int[][][] eventTable;

    private Font font;
    private int mapWidth;
    private Image dialogBackground;
    private byte moveDirection;
    private int[][] hitBoxes;
    private int[][] bounds;
    private byte[][] mapData;
    private int[][][] mapData2;
    private int animFrame;
    private Image[] digitImages = new Image[4];
    public boolean dirty;
    private int[] blockCounts;
    private String mainText;
    boolean gameOver2;
    private int[][][] frameTable;
    private final byte[] itemTypes;

    private int cameraY;
    private Image[] sprites2;
    private Image[] fontImages2;
    private Image[] buttonImages2;
    private final byte[] bodyFrames;

    private String dialogText;
    private int clickTimer;
    private int screenHeight;
    private byte frameIndex;
    private byte chargeLevel;
    public int cameraX2;
    public int cameraY2;
    private int pathIndex;
    private int attackTimer;
    private Image[] digitImages2;
    private int cameraX;
    boolean gameOver;

    private void updateEnemies()
    {
        // If both tiles above the player's head are type 1, slot 0 of the player is set to 3 with
        // a point 8 pixels right of posX.
        if (tileAt(player.posX / 8, player.posY / 8 - 1) == 1 && tileAt(player.posX / 8 + 1, player.posY / 8 - 1) == 1)
        {
            player.slots[0] = 3;
            player.slots[1] = player.posX + 8;
            player.slots[2] = player.posY;
        }
        // Thresholds: a delay of 92 or more makes nearby enemies (within 48) in mode 0 or 1 fall,
        // and mode 0 enemies walk. A delay from 64 to 91 only starts nearby mode 0 enemies
        // walking. The delay is cleared on every call.
        if (player.delay >= 92)
        {
            for (int i = 0; i < enemies.length; i++)
            {
                if (enemies[i] == null)
                {
                    continue;
                }
                if (enemies[i].mode < 2 && isMonsterNear(enemies[i], player, 48))
                {
                    startFall(enemies[i], player.posX + 8);
                }
                if (enemies[i].mode == 0)
                {
                    startWalk(enemies[i], player.posX + 8);
                }
            }
        }
        else if (player.delay >= 64)
        {
            for (int i = 0; i < enemies.length; i++)
            {
                if (enemies[i] != null && enemies[i].mode == 0 && isMonsterNear(enemies[i], player, 48))
                {
                    startWalk(enemies[i], player.posX + 8);
                }
            }

        }
        player.delay = 0;
    }

    private void loadStrings()
    {
        try
        {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/res/string.bin"));
            final int count = stream.readInt();

            int sizes[] = new int[count];
            for (int i = 0; i < sizes.length; i++)
            {
                sizes[i] = stream.readInt();
            }
            // skip the string blocks of the preceding levels
            int skip = 0;
            // string.bin starts with a count and one block size per level. The sizes of all
            // earlier levels are summed and skipped, so the two strings read are the ones for
            // levelCount. Example: sizes 10, 14, 9 and levelCount 2 skip 24 bytes. levelCount must
            // not exceed the stored count.
            for (int i = 0; i < levelCount; i++)
            {
                skip += sizes[i];
            }
            stream.skip(skip);

            mainText = stream.readUTF();
            dialogText = stream.readUTF();

            stream.close();
            System.gc();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void updateTrajectory()
    {
        if (hitBoxes != null)
        {
            hitBoxes = null;
            System.gc();
        }

        pathIndex = 0;
        if (player.mode == 7)
        {
            // The path starts 28 pixels above the feet in mode 7 and 16 pixels above in mode 8. It
            // ends at the player's anchor point.
            hitBoxes = lineCells(player.posX + 8, player.posY - 28, player.anchors[0], player.anchors[1]);
        }
        else if (player.mode == 8)
        {
            hitBoxes = lineCells(player.posX + 8, player.posY - 16, player.anchors[0], player.anchors[1]);
        }
        animFrame = player.pose;
    }

    private void setPlayerBounds(int type)
    {
        blockCounts[0] = 0;
        if (player.variant == 0)
        {
            blockCounts[1] = player.posX;
            // Off-grid positions sit half a tile (4 pixels) between cells. The bound is shifted 4
            // pixels outward on the facing side.
            if (player.posX % 8 != 0)
            {
                blockCounts[1] -= 4;
            }
        }
        else
        {
            blockCounts[1] = player.posX + 16;
            if (player.posX % 8 != 0)
            {
                blockCounts[1] += 4;
            }
        }
        if (type == 7)
        {
            blockCounts[2] = player.posY - 32;
        }
        else
        {
            blockCounts[2] = player.posY - 16;
        }
        blockCounts[3] = player.variant;
    }

    // Bresenham line from (x0, y0) to (x1, y1), returned as the list of its points in order
    private static int[][] lineCells(int x0,
                                     int y0,
                                     int x1,
                                     int y1)
    {
        boolean swap = false;
        int dx = x1 - x0;
        int dy = y1 - y0;
        // A mostly horizontal line steps x by one per point. A mostly vertical line, or one where
        // |dx| equals |dy|, takes the branch below and steps y instead.
        if (Math.abs(dy) < Math.abs(dx))
        {
            // The loop only walks towards larger x, so the endpoints are swapped here. Each point
            // is then written from the far end of the array so the result still runs from the
            // caller's start point.
            if (dx < 0)
            {
                swap = true;
                int t;
                t = x0;
                x0 = x1;
                x1 = t;
                t = y0;
                y0 = y1;
                y1 = t;
                dx = -dx;
                dy = -dy;
            }
            int stepY = 1;
            if (dy < 0)
            {
                stepY = -1;
            }
            dy = Math.abs(dy);
            // Starting the error threshold at half the major span rounds y to the nearest row
            // instead of always truncating.
            int d = dx >> 1;
            int c = 0;
            int y = y0;
            int x = x0;
            int count = dx;
            int cells[][] = new int[count + 1][2];
            for (int i = 0; i < count; i++)
            {
                if (swap)
                {
                    cells[count - i][0] = x;
                    cells[count - i][1] = y;
                }
                else
                {
                    cells[i][0] = x;
                    cells[i][1] = y;
                }
                x++;
                c += dy;
                if (c > d)
                {
                    c -= dx;
                    y += stepY;
                }
            }
            // The loop stops one point short. The exact endpoint is stored here, at the slot that
            // matches the swap direction.
            if (swap)
            {
                cells[0][0] = x1;
                cells[0][1] = y1;
            }
            else
            {
                cells[cells.length - 1][0] = x1;
                cells[cells.length - 1][1] = y1;
            }
            return cells;
        }
        // Mirrors the branch above with the axes exchanged: the loop only walks towards larger y.
        if (dy < 0)
        {
            swap = true;
            int t;
            t = x0;
            x0 = x1;
            x1 = t;
            t = y0;
            y0 = y1;
            y1 = t;
            dx = -dx;
            dy = -dy;
        }
        int stepX = 1;
        if (dx < 0)
        {
            stepX = -1;
        }
        dx = Math.abs(dx);
        int d = dy >> 1;
        int c = 0;
        int x = x0;
        int y = y0;
        int count = dy;
        int cells[][] = new int[count + 1][2];
        for (int i = 0; i < count; i++)
        {
            if (swap)
            {
                cells[count - i][0] = x;
                cells[count - i][1] = y;
            }
            else
            {
                cells[i][0] = x;
                cells[i][1] = y;
            }
            y++;
            c += dx;
            if (c > d)
            {
                c -= dy;
                x += stepX;
            }
        }
        if (swap)
        {
            cells[0][0] = x1;
            cells[0][1] = y1;
        }
        else
        {
            cells[cells.length - 1][0] = x1;
            cells[cells.length - 1][1] = y1;
        }
        return cells;
    }

    private void updateCamera2()
    {
        cameraX2 = 0;
        cameraY2 = 0;
        // Offsets assume a 240x320 view. The camera stays centred on the target, but it is clamped
        // so the map edges are never scrolled past. Example: mapWidth 480 and cameraX 200 give
        // cameraX2 = -80. cameraX 400 gives 240 - 480 = -240.
        if (cameraX > 120 && cameraX < mapWidth - 120)
        {
            cameraX2 = 120 - cameraX;
        }
        else if (cameraX >= mapWidth - 120)
        {
            cameraX2 = 240 - mapWidth;
        }

        // Same clamping vertically, using half the 320 height.
        if (cameraY > 160 && cameraY < screenHeight - 160)
        {
            cameraY2 = 160 - cameraY;
        }
        else if (cameraY >= screenHeight - 160)
        {
            cameraY2 = 320 - screenHeight;
        }
    }

    protected final void hideNotify()
    {
        engine.stopPlayer();
        moveDirection = 0;
        engine.paused = true;
    }

    public final void resetGame()
    {
        for (int i = 0; i < bulletSlots.length; i++)
        {
            bulletSlots[i][0] = 0;
        }
        selection = 0;
        cameraX3 = 0;
        clickTimer = 0;
        if (player == null)
        {
            player = new PlayerSprite(engine, this);
            blockCounts = new int[4];
            // Map data is read once, on the first reset only. A later reset reuses the arrays and
            // only reloads the player images.
            if (mapData[0] == null)
            {
                try
                {
                    DataInputStream stream = null;
                    for (int i = 0; i < 4; i++)
                    {
                        stream = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().
                            append("/res/map/special").
                            append(i).
                            append(".bin").
                            toString()));
                        final int size = stream.readInt();
                        mapData[i] = new byte[size];
                        final char nRunes = stream.readChar();
                        mapData2[i] = new int[nRunes][2];
                        // Each entry records the start offset of its run in mapData[i] and the
                        // run's length, taken as a running sum. Example: lengths 5, 3, 4 give
                        // {0,5}, {5,3}, {8,4}. readChar reads the lengths as unsigned 16-bit
                        // values.
                        for (int j = 0,
                                       index = 0; j < nRunes; j++)
                        {
                            mapData2[i][j][0] = index;
                            mapData2[i][j][1] = stream.readChar();
                            index += mapData2[i][j][1];
                        }
                        stream.read(mapData[i]);
                        stream.close();
                        System.gc();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        else
        {
            player.loadImages();
            blockCounts = new int[4];
        }
        player.mode = 0;
        player.layer = 32;
        player.slots[0] = 0;
        player.offsets[0] = 0;
        player.offsets[1] = 0;
        player.pose = 0;
        if (cursorImage == null)
        {
            cursorImage = loadImage(1, 12);
        }
        if (buttonImages2[0] == null)
        {
            buttonImages2[0] = loadImage(1, 20);
            buttonImages2[1] = loadImage(1, 21);
        }
        if (icon == null)
        {
            icon = loadImage(3, 0);
        }
        if (sprites[0] == null)
        {
            engine.loadResource("normal");
            for (int i = 0; i < 6; i++)
            {
                sprites[i] = engine.getImage(i);
            }
            sprites[6] = engine.getImage(8);
            sprites[7] = engine.getImage(13);
            bannerImage = engine.getImage(6);
            cursorImage2 = engine.getImage(14);
            dialogBackground = Image.createImage(240, 48);
            Graphics g = dialogBackground.getGraphics();
            Image imgSrc = engine.getImage(7);
            // The 240x48 box is built from a source image laid out as three 16-pixel columns: left
            // cap, middle piece and right cap. Clipping to a 16-pixel strip and shifting the draw
            // position picks one column.
            g.setClip(0, 0, 16, 48);
            g.drawImage(imgSrc, 0, 0, Graphics.TOP | Graphics.LEFT);
            for (int i = 0; i < 15; i++)
            {
                g.setClip(16 + (i << 4), 0, 16, 48);
                // Each middle strip is drawn 16 pixels left of its clip, so source columns 16 to
                // 31 are shown.
                g.drawImage(imgSrc, 16 + (i << 4) - 16, 0, Graphics.TOP | Graphics.LEFT);
            }
            // The right cap is drawn last, from source columns 32 to 47, so it covers whatever the
            // middle loop wrote at x 224.
            g.setClip(224, 0, 16, 48);
            g.drawImage(imgSrc, 192, 0, Graphics.TOP | Graphics.LEFT);
            for (int i = 0; i < digitImages.length; i++)
            {
                digitImages[i] = engine.getImage(i + 9);
            }
            engine.releaseResources();
        }
        if (fontImages[0] == null)
        {
            engine.loadResource("soldier");
            for (int i = 0; i < fontImages.length; i++)
            {
                fontImages[i] = engine.getImage(i);
            }
            engine.releaseResources();
        }
        for (int i = 0; i < enemyPositions.length; i++)
        {
            enemyPositions[i][0] = -1;
        }
        for (int i = 0; i < particles.length; i++)
        {
            particles[i][0] = 0;
        }
    }

    private void loadSceneSpawns()
    {
        int slot = -1;
        // The entries of one stage must be contiguous in the table. The scan stops at the first
        // entry after the matching run. slot still counts entries skipped by activeIndices, so
        // each entry keeps a fixed slot number.
        for (int i = 0; i < frameTable[stageIndex].length; i++)
        {
            if (frameTable[stageIndex][i][0] == stage)
            {
                if (slot < 0)
                {
                    slot = 0;
                }
                else
                {
                    slot++;
                }
                if (activeIndices[i] >= 0)
                {
                    enemyPositions[slot][0] = frameTable[stageIndex][i][1];
                    enemyPositions[slot][1] = frameTable[stageIndex][i][2];
                    enemyPositions[slot][2] = frameTable[stageIndex][i][3];
                }
            }
            else if (slot >= 0)
            {
                return;
            }
        }
    }

    private void nextScene(int amount)
    {
        // Slots are cleared and item state updated while stage still holds the scene being left.
        // Only then does the stage change.
        clearBlockedSlots();
        updateItemSlots();
        stage += amount;
        System.out.println(new StringBuffer().append("SCENE = ").append(stage).toString());
        loadStage(stageIndex, stage);
        moveDirection = 0;
        player.posX = 0;
        dirty = true;
        // A value of -1 in blockCounts[0] marks the bounds as unset for the new scene.
        // setPlayerBounds sets it back to 0.
        blockCounts[0] = -1;
        for (int i = 0; i < particles.length; i++)
        {
            particles[i][0] = 0;
        }
        for (int i = 0; i < enemyPositions.length; i++)
        {
            enemyPositions[i][0] = -1;
        }
        // Triggers run after enemyPositions is reset, and spawns are filled in after that, so the
        // new scene starts with no leftover spawn entries.
        loadSceneTriggers();
        loadSceneSpawns();
    }

    private void previousScene(int amount)
    {
        clearBlockedSlots();
        updateItemSlots();
        stage -= amount;
        loadStage(stageIndex, stage);
        moveDirection = 0;
        // Coming back from the next scene places the 16-pixel-wide player at the right edge.
        // nextScene instead places the player at x 0.
        player.posX = mapWidth - 16;
        dirty = true;
        blockCounts[0] = -1;
        for (int i = 0; i < particles.length; i++)
        {
            particles[i][0] = 0;
        }
        for (int i = 0; i < enemyPositions.length; i++)
        {
            enemyPositions[i][0] = -1;
        }
        loadSceneTriggers();
        loadSceneSpawns();
    }

    private void loadSceneTriggers()
    {
        // Monsters from the previous scene are released before the new scene's actors are spawned
        // into their slots.
        releaseMonsters(false);
        int slot = -1;
        // Same contiguous-run rule as loadSceneSpawns. slot advances for entries skipped because
        // bounds[i][0] is negative, so actor slots stay stable across visits.
        for (int i = 0; i < eventTable[stageIndex].length; i++)
        {
            if (eventTable[stageIndex][i][0] == stage)
            {
                if (slot < 0)
                {
                    slot = 0;
                }
                else
                {
                    slot++;
                }
                if (bounds[i][0] >= 0)
                {
                    spawnActor(eventTable[stageIndex][i][1], eventTable[stageIndex][i][2], bounds[i][1], eventTable[stageIndex][i][4], eventTable[stageIndex][i][5], slot);
                }
            }
            else if (slot >= 0)
            {
                return;
            }
        }
    }

    private boolean tryStepUp()
    {
        // Checks ledges 1 to 4 tiles above the feet, on the side the player faces. A ledge counts
        // only if both columns are type 1 and the row above them is type 0. The first height that
        // matches wins.
        int tileX = player.posX / 8;
        if (player.posX == -4)
        {
            tileX = -1;
        }
        // When facing the other way while off the grid, the columns checked start one tile further
        // right to cover the straddled cell.
        if (player.posX % 8 != 0 && player.variant == 1)
        {
            tileX++;
        }
        int tileY = player.posY / 8;
        if (player.variant == 0)
        {
            // The one-tile step also moves the player 8 pixels onto the ledge. Higher steps change
            // only posY.
            if (tileAt(tileX - 1, tileY - 2) == 1 && tileAt(tileX - 2, tileY - 2) == 1 && tileAt(tileX - 1, tileY - 3) == 0 && tileAt(tileX - 2, tileY - 3) == 0)
            {
                player.posY -= 8;
                player.posX -= 8;
                frameIndex = 4;
            }
            else if (tileAt(tileX - 1, tileY - 3) == 1 && tileAt(tileX - 2, tileY - 3) == 1 && tileAt(tileX - 1, tileY - 4) == 0 && tileAt(tileX - 2, tileY - 4) == 0)
            {
                player.posY -= 16;
                frameIndex = 2;
            }
            else if (tileAt(tileX - 1, tileY - 4) == 1 && tileAt(tileX - 2, tileY - 4) == 1 && tileAt(tileX - 1, tileY - 5) == 0 && tileAt(tileX - 2, tileY - 5) == 0)
            {
                player.posY -= 24;
                frameIndex = 2;
            }
            else if (tileAt(tileX - 1, tileY - 5) == 1 && tileAt(tileX - 2, tileY - 5) == 1 && tileAt(tileX - 1, tileY - 6) == 0 && tileAt(tileX - 2, tileY - 6) == 0)
            {
                // A 4-tile climb also needs the two rows above the head clear of solid tiles.
                final int condition = 2;
                for (int i = 0; i < condition; i++)
                {
                    if (!isClearAt(player.posX, player.posY - (40 + (i << 3))))
                    {
                        return false;
                    }
                }
                player.posY -= 32;
                frameIndex = 0;
            }
            else
            {
                return false;
            }
        }
        else if (tileAt(tileX + 2, tileY - 2) == 1 && tileAt(tileX + 3, tileY - 2) == 1 && tileAt(tileX + 2, tileY - 3) == 0 && tileAt(tileX + 3, tileY - 3) == 0)
        {
            player.posY -= 8;
            player.posX += 8;
            frameIndex = 4;
        }
        else if (tileAt(tileX + 2, tileY - 3) == 1 && tileAt(tileX + 3, tileY - 3) == 1 && tileAt(tileX + 2, tileY - 4) == 0 && tileAt(tileX + 3, tileY - 4) == 0)
        {
            player.posY -= 16;
            frameIndex = 2;
        }
        else if (tileAt(tileX + 2, tileY - 4) == 1 && tileAt(tileX + 3, tileY - 4) == 1 & tileAt(tileX + 2, tileY - 5) == 0 && tileAt(tileX + 3, tileY - 5) == 0)
        {
            player.posY -= 24;
            frameIndex = 2;
        }
        else if (tileAt(tileX + 2, tileY - 5) == 1 && tileAt(tileX + 3, tileY - 5) == 1 && tileAt(tileX + 2, tileY - 6) == 0 && tileAt(tileX + 3, tileY - 6) == 0)
        {
            final int condition = 2;
            for (int i = 0; i < condition; i++)
            {
                if (player.posX % 8 == 0)
                {
                    if (!isClearAt(player.posX, player.posY - (40 + (i << 3))))
                    {
                        return false;
                    }
                }
                else
                {
                    if (!isClearAt(player.posX + 4, player.posY - (40 + (i << 3))))
                    {
                        return false;
                    }
                }
            }
            player.posY -= 32;
            frameIndex = 0;
        }
        else
        {
            return false;
        }
        // An off-grid player is snapped back onto the 8-pixel grid after climbing.
        if (player.posX % 8 != 0)
        {
            walkSteps(player, 0, 1);
        }
        player.mode = 11;
        // Returning true means the climb has started in mode 11, and frameIndex selects its
        // animation.
        dirty = false;
        return true;
    }

    private boolean handleFall()
    {
        // Only checked on whole-tile rows: solid ground 40 pixels up ends the move. Modes 9 and 26
        // set by handleAttack are kept. Any other mode drops to 0.
        if (player.posY % 8 == 0 && !isClearAt(player.posX, player.posY - 40))
        {
            handleAttack();
            if (player.mode != 9 && player.mode != 26)
            {
                player.mode = 0;
            }
            return false;
        }
        return true;
    }

    // false when a solid tile (type 2) lies in the row at y under the 16 or 24 pixels wide body at x
    private boolean isClearAt(int x,
                              int y)
    {
        int tileX = x / 8;
        // -4 / 8 truncates to 0 in Java, so x = -4 is mapped to tile -1 explicitly. The same
        // adjustment is used in tryStepUp and tryLedgeGrab.
        if (x == -4)
        {
            tileX = -1;
        }
        final int tileY = y / 8;
        int count;
        // A body on the 8-pixel grid covers 2 tile columns. Half a tile off the grid, it overlaps
        // 3.
        if (x % 8 == 0)
        {
            count = 2;
            for (int i = 0; i < count; i++)
            {
                if (tileAt(tileX + i, tileY) == 2)
                {
                    return false;
                }
            }
            return true;
        }
        count = 3;
        for (int i = 0; i < count; i++)
        {
            if (tileAt(tileX + i, tileY) == 2)
            {
                return false;
            }
        }
        return true;
    }

    private boolean tryRoll()
    {
        final int y = player.posY;
        // Tries up to 4 one-pixel moves in the facing direction. It stops as soon as a move fails
        // or a landing spot is found.
        for (int j = 0; j < 4; j++)
        {
            if ((player.variant != 0 || !tryMoveLeft(player, 1)) && (player.variant != 1 || !stepX(player, 1)))
            {
                return false;
            }
            if (tryMove(player, false))
            {
                // chargeLevel ends as the number of 2-pixel fall steps that succeeded, capped at
                // 5. posY is then restored, so the fall is only measured.
                for (int i = 0; i < 5 && fallSteps(player, 2); i++)
                {
                    chargeLevel = (byte) (i + 1);
                }
                player.posY = y;
                toggleDirection(player);
                walkSteps(player, 1, 2);
                player.mode = 12;
                frameIndex = -1;
                attackTimer = 0;
                player.layer = 32;
                return true;
            }
        }
        return false;
    }

    private void handleAttack()
    {
        if (checkSpecialTile())
        {
            return;
        }
        if (tryMove(player, false))
        {
            if (player.mode == 5 || player.mode == 6)
            {
                // attackTimer is 1 or 2 in modes 5 and 6, depending on variant.
                attackTimer = (byte) (player.variant + 1);
            }
            else if (player.mode == 3)
            {
                fallSteps(player, 4);
                player.layer = 32;
                attackTimer = 0;
            }
            else if (player.mode == 1)
            {
                fallSteps(player, 4);
                player.layer = 32;
                attackTimer = 0;
            }
            else
            {
                attackTimer = 0;
            }
            player.mode = 9;
            moveDirection = 0;
        }
    }

    private boolean tryLedgeGrab()
    {
        // Ledge grabs are only tried when the feet are exactly on a tile row.
        if (player.posY % 8 != 0)
        {
            return false;
        }
        int tileX = player.posX / 8;
        if (player.posX == -4)
        {
            tileX = -1;
        }
        if (player.posX % 8 != 0 && player.variant == 1)
        {
            tileX++;
        }
        final int tileY = player.posY / 8;
        int count;
        if (player.variant == 0)
        {
            if (tileAt(tileX - 1, tileY - 4) == 1 && tileAt(tileX - 2, tileY - 4) == 1)
            {
                final int condition = 1;
                for (int i = 0; i < condition; i++)
                {
                    if (!isClearAt(player.posX, player.posY - (40 + (i << 3))))
                    {
                        return false;
                    }
                }
                count = 2;
                for (int i = 0; i < count; i++)
                {
                    if (!isClearAt(player.posX - 16, player.posY - (32 + (i << 3))))
                    {
                        return false;
                    }
                }
                player.posY -= 24;
                frameIndex = 1;
                player.mode = 11;
                if (player.posX % 8 != 0)
                {
                    walkSteps(player, 0, 1);
                }
                return true;
            }
            // Grabbing a ledge 5 tiles up also needs the current row and the two rows above the
            // head clear, at both the player's column and the column 16 pixels over.
            if (tileAt(tileX - 1, tileY - 5) == 1 && tileAt(tileX - 2, tileY - 5) == 1)
            {
                if (!tryMove(player, false))
                {
                    return false;
                }
                if (!isClearAt(player.posX, player.posY))
                {
                    return false;
                }
                count = 2;
                for (int i = 0; i < count; i++)
                {
                    if (!isClearAt(player.posX, player.posY - (40 + (i << 3))))
                    {
                        return false;
                    }
                }
                count = 2;
                for (int i = 0; i < count; i++)
                {
                    if (!isClearAt(player.posX - 16, player.posY - (40 + (i << 3))))
                    {
                        return false;
                    }
                }
                player.posY -= 32;
                player.mode = 13;
                if (player.posX % 8 != 0)
                {
                    walkSteps(player, 0, 1);
                }
                return true;
            }
        }
        else
        {
            if (tileAt(tileX + 2, tileY - 4) == 1 && tileAt(tileX + 3, tileY - 4) == 1)
            {
                final int condition = 1;
                for (int i = 0; i < condition; i++)
                {
                    if (player.posX % 8 == 0)
                    {
                        if (!isClearAt(player.posX, player.posY - (40 + (i << 3))))
                        {
                            return false;
                        }
                    }
                    else
                    {
                        if (!isClearAt(player.posX + 4, player.posY - (40 + (i << 3))))
                        {
                            return false;
                        }
                    }
                }
                count = 2;
                for (int i = 0; i < count; i++)
                {
                    if (player.posX % 8 == 0)
                    {
                        if (!isClearAt(player.posX + 16, player.posY - (32 + (i << 3))))
                        {
                            return false;
                        }
                    }
                    else
                    {
                        if (!isClearAt(player.posX + 16 + 4, player.posY - (32 + (i << 3))))
                        {
                            return false;
                        }
                    }
                }
                player.posY -= 24;
                frameIndex = 1;
                player.mode = 11;
                if (player.posX % 8 != 0)
                {
                    walkSteps(player, 0, 1);
                }
                return true;
            }
            if (tileAt(tileX + 2, tileY - 5) == 1 && tileAt(tileX + 3, tileY - 5) == 1)
            {
                if (!tryMove(player, false))
                {
                    return false;
                }
                if (player.posX % 8 == 0)
                {
                    if (!isClearAt(player.posX, player.posY))
                    {
                        return false;
                    }
                }
                else
                {
                    if (!isClearAt(player.posX + 4, player.posY))
                    {
                        return false;
                    }
                }
                count = 2;
                for (int i = 0; i < count; i++)
                {
                    if (player.posX % 8 == 0)
                    {
                        if (!isClearAt(player.posX, player.posY - (40 + (i << 3))))
                        {
                            return false;
                        }
                    }
                    else
                    {
                        if (!isClearAt(player.posX + 4, player.posY - (40 + (i << 3))))
                        {
                            return false;
                        }
                    }
                }
                count = 2;
                for (int i = 0; i < count; i++)
                {
                    if (player.posX % 8 == 0)
                    {
                        if (!isClearAt(player.posX + 16, player.posY - (40 + (i << 3))))
                        {
                            return false;
                        }
                    }
                    else
                    {
                        if (!isClearAt(player.posX + 16 + 4, player.posY - (40 + (i << 3))))
                        {
                            return false;
                        }
                    }
                }
                player.posY -= 32;
                player.mode = 13;
                if (player.posX % 8 != 0)
                {
                    walkSteps(player, 0, 1);
                }
                return true;
            }
        }
        return false;
    }

}
