package game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    private int stage;
    private GameMidlet engine;

    private int mapWidth;
    private int screenHeight;

    private int[][] enemyPositions;
    private int[] activeIndices;
    private int[][][] frameTable;
    private final int[][][] eventTable;
    private int[][] bounds;
    private final byte[] colorBuffer;
    private byte frameIndex;
    private final byte[] itemTypes;
    private int stageIndex;
    public int cameraY2 = 0;
    private Image backImage;
    private byte[][] cellData;
    private Image backBuffer;//背景缓存
    private Image background;
    private short[] paletteOffsets;
    boolean running;
    boolean gameOver2;

    private Monster[] enemies;

    /**
     * Reads the script table only once. Later calls return early while paletteOffsets is set.
     */
    private void loadScript() {
        if (paletteOffsets != null)
            return;
        try {
            DataInputStream is = new DataInputStream(getClass().getResourceAsStream("/res/script.bin"));
            // The file starts with a count, followed by that many shorts.
            short n = is.readShort();
            paletteOffsets = new short[n];
            for (int i = 0; i < n; i++)
                paletteOffsets[i] = is.readShort();
            is.close();
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the static background for one scene into backBuffer, and for most scenes also fills
     * cellData with one byte per 8x8 cell. Any resource loaded here is released at the end, after
     * every case.
     */
    private void buildScene(int sceneId) {
        backBuffer = null;
        cellData = null;
        System.gc();
        // Clearing the old buffer and cell grid before collecting lets their memory be reclaimed
        // before the new full-screen image is allocated.
        if (sceneId == 4 || sceneId == 0) {
            mapWidth = 240;
            screenHeight = 320;
        } else if (sceneId == 5) {
            mapWidth = 272;
            screenHeight = 320;
        } else {
            mapWidth = 240;
            screenHeight = 320;
        }
        backBuffer = Image.createImage(mapWidth, screenHeight);
        Graphics g = backBuffer.getGraphics();
        Image sceneImg = null;
        switch (sceneId) {
            case 0:
                engine.loadResource("cg");
                g.drawImage(engine.getImage(0), mapWidth / 2, screenHeight / 2,
                        Graphics.VCENTER | Graphics.HCENTER);
                break;
            case 1:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, mapWidth, screenHeight);
                engine.loadResource("cg");
                g.drawImage(engine.getImage(1), 0, 67, Graphics.TOP | Graphics.LEFT);
                // The image is drawn before this call, and the next resource is loaded only after
                // it.
                engine.releaseResources();
                cellData = new byte[screenHeight / 8][mapWidth / 8];
                engine.loadResource("cgData");
                fillMap(0, cellData);
                break;
            case 2:
                // The grid is 20 rows by 15 columns of 16-pixel tiles, covering 320x240.
                byte[][] bgMap = new byte[screenHeight / 16][mapWidth / 16];
                engine.loadResource("cgMap");
                fillMap(0, bgMap);
                // The tile map has been copied into bgMap, so the resource can be released before
                // drawing.
                engine.releaseResources();
                drawTileLayer(g, bgMap, 0, 2);
                sceneImg = loadImage(3, 3);
                g.drawImage(sceneImg, 63, 276, Graphics.TOP | Graphics.LEFT);
                g.drawImage(sceneImg, 143, 276, Graphics.TOP | Graphics.LEFT);
                sceneImg = loadImage(3, 1);
                g.drawImage(sceneImg, 94, 270, Graphics.TOP | Graphics.LEFT);
                sceneImg = loadImage(3, 2);
                g.drawImage(sceneImg, 94, 277, Graphics.TOP | Graphics.LEFT);
                g.drawImage(sceneImg, 121, 277, Graphics.TOP | Graphics.LEFT);
                engine.loadResource("cg");
                backImage = engine.getImage(3);
                engine.releaseResources();
                break;
            case 3:
                sceneImg = loadImage(1, 0);
                g.drawImage(sceneImg, 0, 0, Graphics.TOP | Graphics.LEFT);

                byte[][] cityMap = new byte[screenHeight / 16][mapWidth / 16];
                engine.loadResource("cgMap");
                fillMap(1, cityMap);
                engine.releaseResources();
                drawTileLayer(g, cityMap, 0, 0);

                // The cell grid is 40 rows by 30 columns of 8-pixel cells.
                cellData = new byte[screenHeight / 8][mapWidth / 8];
                engine.loadResource("cgData");
                // cgData stays loaded until the releaseResources call after the switch.
                fillMap(2, cellData);

                break;
            case 4:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, mapWidth, screenHeight);
                engine.loadResource("cg");
                g.drawImage(engine.getImage(2), mapWidth / 2, screenHeight / 2,
                        Graphics.VCENTER | Graphics.HCENTER);
                break;
            case 5:
                sceneImg = loadImage(1, 0);
                g.drawImage(sceneImg, 0, 0, 0);
                // The second copy at x=240 covers the 32 columns beyond the first 240-pixel-wide
                // image.
                g.drawImage(sceneImg, 240, 0, 0);
                // Only 13 tile rows (20 - 7) come from the map, and they are drawn with an offset
                // of 11.
                byte[][] playMap = new byte[screenHeight / 16 - 7][mapWidth / 16];
                engine.loadResource("playMap");
                fillMap(0, playMap);
                engine.releaseResources();
                drawTileLayer(g, playMap, 11, 0);
                cellData = new byte[screenHeight / 8][mapWidth / 8];
                engine.loadResource("playData");
                fillMap(0, cellData);
                // Kept across visits to scene 5, so it is loaded only once. Scene 6 clears it.
                if (background == null) {
                    background = loadImage(1, 16);
                }
                break;
            case 6:
                sceneImg = loadImage(1, 0);
                g.drawImage(sceneImg, 0, 0, Graphics.TOP | Graphics.LEFT);
                byte[][] hallMap = new byte[screenHeight / 16][mapWidth / 16];
                engine.loadResource("playMap");
                fillMap(1, hallMap);
                engine.releaseResources();
                drawTileLayer(g, hallMap, 0, 0);
                cellData = new byte[screenHeight / 8][mapWidth / 8];
                engine.loadResource("playData");
                fillMap(1, cellData);
                background = null;
                break;
            case 7:
                sceneImg = loadImage(1, 0);
                g.drawImage(sceneImg, 0, 0, Graphics.TOP | Graphics.LEFT);
                // 12 tile rows are read (20 - 8) and drawn with an offset of 8.
                byte[][] drawerMap = new byte[screenHeight / 16 - 8][mapWidth / 16];
                engine.loadResource("playMap");
                fillMap(2, drawerMap);
                engine.releaseResources();
                drawTileLayer(g, drawerMap, 8, 0);
                cellData = new byte[screenHeight / 8][mapWidth / 8];
                engine.loadResource("playData");
                fillMap(2, cellData);
                break;
            case 8:
                sceneImg = loadImage(1, 0);
                g.drawImage(sceneImg, 0, 0, Graphics.TOP | Graphics.LEFT);
                byte[][] roomMap = new byte[screenHeight / 16 - 8][mapWidth / 16];
                engine.loadResource("playMap");
                fillMap(3, roomMap);
                engine.releaseResources();
                drawTileLayer(g, roomMap, 8, 0);
                cellData = new byte[screenHeight / 8][mapWidth / 8];
                engine.loadResource("playData");
                fillMap(3, cellData);
                break;
            case 9:
                // 14 tile rows are read. The area below y=224 is then painted over with a flat
                // fill.
                byte[][] sewerMap = new byte[screenHeight / 16 - 6][mapWidth / 16];
                engine.loadResource("playMap");
                fillMap(4, sewerMap);
                engine.releaseResources();
                drawTileLayer(g, sewerMap, 0, 2);
                cellData = new byte[screenHeight / 8][mapWidth / 8];
                engine.loadResource("playData");
                fillMap(4, cellData);
                g.setColor(144, 133, 110);
                g.fillRect(0, 224, 240, 96);
                sceneImg = loadImage(3, 1);
                g.drawImage(sceneImg, 72, 176, Graphics.TOP | Graphics.LEFT);
                sceneImg = loadImage(3, 2);
                g.drawImage(sceneImg, 72, 183, Graphics.TOP | Graphics.LEFT);
                g.drawImage(sceneImg, 99, 183, Graphics.TOP | Graphics.LEFT);
                break;
            case 10:
                System.out.println("PPPPPPPPPPPPPPPPPPPPPPP");
                byte[][] buildingMap = new byte[screenHeight / 16 - 7][mapWidth / 16];
                engine.loadResource("playMap");
                fillMap(7, buildingMap);
                System.out.println("aaaaaaaaaaaaaaaaaaaaaaa");
                engine.releaseResources();
                drawTileLayer(g, buildingMap, 0, 2);
                cellData = new byte[screenHeight / 8][mapWidth / 8];
                engine.loadResource("playData");
                fillMap(7, cellData);
                g.setColor(144, 133, 110);
                g.fillRect(0, 208, 240, 112);
                Image lampImg = loadImage(2, 4);
                g.drawImage(lampImg, 16, 166, Graphics.TOP | Graphics.LEFT);
                g.drawImage(lampImg, 32, 166, Graphics.TOP | Graphics.LEFT);
                lampImg = loadImage(1, 6);
                for (int i = 0; i < 5; i++) {
                    // Five lamps 16 pixels apart, at x = 160 to 224.
                    g.drawImage(lampImg, 160 + (i << 4), 184, Graphics.TOP | Graphics.LEFT);
                }
                lampImg = loadImage(1, 4);
                g.drawImage(lampImg, 64, 64, Graphics.TOP | Graphics.LEFT);
                g.drawImage(lampImg, 64, 80, Graphics.TOP | Graphics.LEFT);
                g.drawImage(lampImg, 48, 80, Graphics.TOP | Graphics.LEFT);
                break;

            default:
                break;
        }
        // Covers the cases that leave a resource loaded, such as cg in scenes 0 and 4, or the cell
        // data.
        engine.releaseResources();
        System.gc();
    }

    // Copies one block of the loaded resource data, row by row, into the grid
    private void fillMap(int row, byte[][] fillOut) {
        for (int i = 0; i < fillOut.length; i++) {
            for (int j = 0; j < fillOut[i].length; j++) {
                fillOut[i][j] = engine.resourceData[engine.resourceIndex[row][0]
                        + i * fillOut[i].length + j];
            }
        }
    }

    /**
     * This stage's entries in frameTable form one contiguous run. index counts matches within the
     * run, so the n-th match pairs with enemyPositions[n].
     */
    private void clearBlockedSlots() {
        int index = -1;
        for (int i = 0; i < activeIndices.length; i++) {

            if (frameTable[stageIndex][i][0] == stage) {
                if (index < 0) {
                    index = 0;
                } else {
                    index++;
                }
                // A negative first coordinate disables the slot, shown as -1 in activeIndices.
                if (enemyPositions[index][0] < 0) {
                    activeIndices[i] = -1;
                }
            } else if (index >= 0) {
                return;
            }

        }
    }

    /**
     * The same contiguous-run walk as clearBlockedSlots, over eventTable. The n-th matching entry
     * pairs with enemies[n].
     */
    private void updateItemSlots() {
        int index = -1;
        for (int i = 0; i < bounds.length; i++) {
            if (stage == eventTable[stageIndex][i][0]) {

                if (index == -1) {
                    index = 0;
                } else {
                    index++;
                }
                // A missing monster or one in state 7 marks the bound unused with -1. Its stored y
                // is left unchanged.
                if (enemies[index] == null
                        || (enemies[index] != null && enemies[index].state == 7)) {
                    bounds[i][0] = -1;
                    continue;
                }
                // Live monsters pass their current y into the bound's second field.
                bounds[i][1] = enemies[index].y;
            } else if (index >= 0) {
                return;
            }
        }
    }

}
