package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that draws game scenes; it also implements Runnable, with the running and paused flags
 * kept alongside the scene state.
 */
public final class GameCanvas extends Canvas implements Runnable {
    boolean running;
    boolean paused;
    private int stage;
    private int stageIndex;

    // Draws the scenery and props for the given scene and variant.
    private void drawScene(int sceneId, int variant, Graphics g) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so every x, y pair in this method is the
        // top-left corner of the image.
        if (sceneId == 0 && variant == 5) {
            g.drawImage(loadImage(1, 1), 16, 96, 20);
            g.drawImage(loadImage(1, 14), 52, 192, 20);
        } else if (sceneId == 2 && variant == 10) {
            // The same image is drawn twice, so it is loaded once here and reused for both
            // positions.
            Image cloud = loadImage(1, 1);
            // A negative x is legal; the part of the image left of the canvas edge is simply
            // clipped.
            g.drawImage(cloud, -32, 48, 20);
            g.drawImage(cloud, 64, 64, 20);
            g.drawImage(loadImage(1, 13), 13, 144, 20);
            Image pot = loadImage(1, 14);
            g.drawImage(pot, 3, 160, 20);
            g.drawImage(pot, 99, 160, 20);
        } else if (sceneId == 4 && variant == 14) {
            g.drawImage(loadImage(1, 1), 0, 48, 20);
            g.drawImage(loadImage(1, 13), 45, 144, 20);
            g.drawImage(loadImage(1, 14), 35, 160, 20);
        }
        // img is reused by several later blocks; each block assigns it before drawing, so no value
        // carries over from one layer to the next.
        Image img;
        // movTiles stays null when no case matches, and the draw loop below is then skipped, so
        // unlisted variants draw no movable tiles.
        int[][] movTiles = null;
        // Only the first branch tests sceneId; the next two test this.stageIndex, so for any
        // nonzero sceneId a stageIndex of 1 or 2 picks those tables even when sceneId is 3, 4, 5
        // or 7.
        if (sceneId == 0) {
            switch (variant) {
                case 0:
                    // Each entry is an {x, y} top-left pixel position. The coordinates step by 16,
                    // for example 112 then 128, which matches a 16-pixel tile grid.
                    movTiles = new int[][]{{112, 160}, {112, 176}, {192, 144}, {192, 160}, {192, 176}, {176, 160}, {176, 176}};
                    break;
                case 1:
                    movTiles = new int[][]{{64, 96}, {160, 96}};
                    break;
                case 2:
                    movTiles = new int[][]{{80, 48}, {80, 64}, {80, 80}, {80, 96}};
                    break;
                case 4:
                    movTiles = new int[][]{{128, 128}, {208, 160}, {208, 176}, {208, 192}};
                    break;
                case 5:
                    movTiles = new int[][]{{80, 176}, {80, 192}, {192, 32}, {192, 48}, {192, 64}, {192, 80}, {192, 96}, {192, 112}, {192, 128}};
                    break;
                case 7:
                    movTiles = new int[][]{{48, 144}, {48, 160}, {160, 8}, {160, 24}, {160, 40}, {160, 56}, {160, 72}, {160, 88}, {160, 104}};
                    break;
            }
        } else if (this.stageIndex == 1) {
            switch (variant) {
                case 0:
                    // This load is overwritten, because img is loaded again with the same
                    // arguments before the tiles are drawn.
                    img = loadImage(1, 4);
                    movTiles = new int[][]{{160, 104}, {176, 104}, {160, 128}, {160, 144}, {160, 160}};
                    break;
                case 1:
                    movTiles = new int[][]{{128, 128}, {128, 144}, {128, 160}};
                    break;
                case 2:
                    movTiles = new int[][]{{64, 160}};
                    break;
                case 4:
                    movTiles = new int[][]{{64, 160}};
                    break;
                case 5:
                    movTiles = new int[][]{{64, 104}, {112, 16}, {160, 16}, {208, 56}, {144, 104}};
                    break;
                case 6:
                    movTiles = new int[][]{{16, 16}, {160, 64}, {224, 0}, {224, 16}};
                    break;
                case 8:
                    movTiles = new int[][]{{0, 0}, {0, 16}};
                    break;
                case 9:
                    movTiles = new int[][]{{160, 0}, {160, 16}, {96, 64}};
                    break;
            }
        } else if (this.stageIndex == 2) {
            switch (variant) {
                case 0:
                    img = loadImage(1, 4);
                    // Twelve tiles form vertical runs at x = 144 and x = 192, joined along y =
                    // 112.
                    movTiles = new int[][]{{144, 64}, {144, 80}, {144, 96}, {144, 112}, {160, 112}, {112, 144}, {112, 160}, {176, 112}, {192, 64}, {192, 80}, {192, 96}, {192, 112}};
                    break;
                case 1:
                    movTiles = new int[][]{{80, 128}, {80, 144}, {80, 160}, {224, 64}, {224, 80}, {224, 104}, {208, 104}};
                    break;
                case 2:
                    movTiles = new int[][]{{0, 64}, {0, 80}, {0, 104}, {96, 128}, {96, 144}, {96, 160}};
                    break;
                case 3:
                    movTiles = new int[][]{{80, 128}, {80, 144}, {80, 160}, {64, 144}, {64, 160}, {192, 144}, {192, 160}};
                    break;
                case 4:
                    movTiles = new int[][]{{64, 144}, {64, 160}, {112, 96}, {112, 112}, {224, 128}};
                    break;
                case 5:
                    movTiles = new int[][]{{0, 128}, {16, 128}, {32, 128}, {0, 144}, {16, 144}, {80, 144}};
                    break;
                case 6:
                    movTiles = new int[][]{{32, 136}, {48, 136}, {64, 136}};
                    break;
            }
        } else if (sceneId == 3) {
            switch (variant) {
                case 0:
                    movTiles = new int[][]{{96, 112}, {192, 112}};
                    break;
            }
        } else if (sceneId == 4) {
            switch (variant) {
                case 0:
                    movTiles = new int[][]{{16, 144}, {16, 160}, {128, 128}, {128, 144}, {128, 160}, {224, 104}};
                    break;
                case 1:
                    movTiles = new int[][]{{224, 8}, {224, 24}, {224, 40}, {224, 56}, {224, 72}, {224, 88}};
                    break;
                case 2:
                    // The tiles at {0, 0} through {0, 112} form one column down the left edge,
                    // eight tiles spaced 16 pixels apart.
                    movTiles = new int[][]{{0, 176}, {16, 176}, {0, 192}, {0, 208}, {0, 0}, {0, 16}, {0, 32}, {0, 48}, {0, 64}, {0, 80}, {0, 96}, {0, 112}, {192, 48}, {208, 176}, {16, 192}, {16, 208}, {192, 208}};
                    break;
                case 3:
                    movTiles = new int[][]{{64, 48}, {144, 48}, {80, 96}, {80, 112}, {128, 176}, {208, 208}, {32, 112}};
                    break;
                case 6:
                    // The first seven entries make a left-edge column from y = 0 to y = 96. The
                    // other runs sit at x = 96, 160 and 192.
                    movTiles = new int[][]{{0, 0}, {0, 16}, {0, 32}, {0, 48}, {0, 64}, {0, 80}, {0, 96}, {96, 96}, {96, 112}, {96, 128}, {96, 144}, {96, 160}, {160, 96}, {160, 112}, {192, 96}, {192, 112}, {192, 128}, {192, 144}, {192, 160}};
                    break;
                case 7:
                    movTiles = new int[][]{{224, 112}};
                    break;
                case 8:
                    movTiles = new int[][]{{0, 80}, {48, 48}, {48, 64}, {48, 80}, {64, 80}, {80, 80}, {96, 80}, {96, 64}, {112, 80}, {208, 112}, {208, 128}, {208, 144}};
                    break;
                case 9:
                    movTiles = new int[][]{{112, 0}, {112, 16}, {112, 32}, {112, 48}, {144, 128}, {144, 144}, {144, 160}};
                    break;
                case 10:
                    movTiles = new int[][]{{32, 176}, {32, 192}, {16, 208}, {112, 80}, {112, 96}, {208, 176}, {208, 192}, {224, 96}, {224, 112}};
                    break;
                case 11:
                    movTiles = new int[][]{{0, 96}, {0, 112}};
                    break;
            }
        } else if (sceneId == 5) {
            switch (variant) {
                case 1:
                    movTiles = new int[][]{{96, 80}};
                    break;
                case 6:
                    movTiles = new int[][]{{96, 48}, {96, 64}, {96, 80}, {96, 96}, {96, 112}};
                    break;
                case 8:
                    // A 4-by-3 block: x runs 176 to 224 and y runs 128 to 160, each in 16-pixel
                    // steps.
                    movTiles = new int[][]{{176, 128}, {176, 144}, {176, 160}, {192, 128}, {192, 144}, {192, 160}, {208, 128}, {208, 144}, {208, 160}, {224, 128}, {224, 144}, {224, 160}};
                    break;
            }
        } else if (sceneId == 7) {
            switch (variant) {
                case 0:
                    movTiles = new int[][]{{128, 80}};
                    break;
                case 2:
                    movTiles = new int[][]{{80, 80}, {80, 96}};
                    break;
                case 3:
                    movTiles = new int[][]{{160, 96}};
                    break;
                case 4:
                    movTiles = new int[][]{{16, 96}, {32, 128}, {32, 144}, {32, 160}, {208, 144}, {208, 160}};
                    break;
                case 8:
                    movTiles = new int[][]{{144, 176}, {0, 208}, {176, 176}, {176, 160}};
                    break;
                case 9:
                    movTiles = new int[][]{{64, 176}, {224, 16}, {224, 32}, {224, 48}, {208, 48}, {224, 80}, {224, 96}, {224, 112}};
                    break;
                case 12:
                    movTiles = new int[][]{{176, 144}};
                    break;
                case 15:
                    movTiles = new int[][]{{128, 136}};
                    break;
            }
        }
        // The tile image is loaded once and reused for every position in the selected table.
        if (movTiles != null) {
            img = loadImage(1, 4);
            for (int i = 0; i < movTiles.length; i++) {
                g.drawImage(img, movTiles[i][0], movTiles[i][1], 20);
            }
        }
        // Image (1, 3) is drawn in horizontal runs. Each run's x is base + k * 16, so (k << 4)
        // advances one 16-pixel tile per step. For example, base 208 with k = 0..1 gives x = 208
        // and 224.
        if (sceneId == 0) {
            Image friesTop;
            if (variant == 1) {
                friesTop = loadImage(1, 3);
                for (int k = 0; k < 2; k++) {
                    // y = 161 is one pixel below the 16-pixel grid, unlike the other rows.
                    g.drawImage(friesTop, 208 + (k << 4), 161, 20);
                }
            } else if (variant == 2) {
                g.drawImage(loadImage(1, 3), 0, 200, 20);
            } else if (variant == 3) {
                friesTop = loadImage(1, 3);
                for (int k = 0; k < 4; k++) {
                    g.drawImage(friesTop, 64 + (k << 4), 200, 20);
                }
            }
        } else if (sceneId == 3) {
            Image friesTop;
            if (variant == 3) {
                friesTop = loadImage(1, 3);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(friesTop, 16 + (k << 4), 144, 20);
                }
            } else if (variant == 4) {
                friesTop = loadImage(1, 3);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(friesTop, 96 + (k << 4), 176, 20);
                }
            } else if (variant == 6) {
                g.drawImage(loadImage(1, 3), 96, 176, 20);
            } else if (variant == 8) {
                friesTop = loadImage(1, 3);
                g.drawImage(friesTop, 80, 176, 20);
                g.drawImage(friesTop, 96, 176, 20);
                g.drawImage(friesTop, 192, 176, 20);
            }
        } else if (sceneId == 4) {
            Image friesTop;
            if (variant == 1) {
                friesTop = loadImage(1, 3);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(friesTop, 16 + (k << 4), 160, 20);
                }
            } else if (variant == 4) {
                friesTop = loadImage(1, 3);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(friesTop, 112 + (k << 4), 192, 20);
                }
            } else if (variant == 10) {
                friesTop = loadImage(1, 3);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(friesTop, 64 + (k << 4), 224, 20);
                }
            }
        } else if (sceneId == 5) {
            Image friesTop;
            if (variant == 1) {
                friesTop = loadImage(1, 3);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(friesTop, 16 + (k << 4), 176, 20);
                }
                for (int k = 0; k < 7; k++) {
                    g.drawImage(friesTop, 112 + (k << 4), 176, 20);
                }
            } else if (variant == 2) {
                friesTop = loadImage(1, 3);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(friesTop, 160 + (k << 4), 128, 20);
                }
            } else if (variant == 3) {
                friesTop = loadImage(1, 3);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(friesTop, 32 + (k << 4), 176, 20);
                }
                for (int k = 0; k < 2; k++) {
                    g.drawImage(friesTop, 96 + (k << 4), 176, 20);
                }
            } else if (variant == 7) {
                friesTop = loadImage(1, 3);
                for (int k = 0; k < 5; k++) {
                    g.drawImage(friesTop, 128 + (k << 4), 176, 20);
                }
            }
        } else if (sceneId == 6) {
            Image friesTop;
            if (variant == 5) {
                friesTop = loadImage(1, 3);
                for (int k = 0; k < 4; k++) {
                    g.drawImage(friesTop, 176 + (k << 4), 240, 20);
                }
            } else if (variant == 6) {
                friesTop = loadImage(1, 3);
                for (int k = 0; k < 2; k++) {
                    // Both halves of the row are drawn in one loop: x = 0, 16 and x = 176, 192.
                    g.drawImage(friesTop, 0 + (k << 4), 240, 20);
                    g.drawImage(friesTop, 176 + (k << 4), 240, 20);
                }
            } else if (variant == 8) {
                friesTop = loadImage(1, 3);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(friesTop, 64 + (k << 4), 176, 20);
                }
                // friesTop still holds the image loaded above, so no reload is needed for this
                // last single tile.
                g.drawImage(friesTop, 160, 176, 20);
            }
        } else if (sceneId == 7) {
            Image friesTop;
            // In scene 7, these rows depend on this.stage rather than variant. The two ifs are
            // independent, but stage can only equal one value, so at most one row is drawn.
            if (this.stage == 1) {
                friesTop = loadImage(1, 3);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(friesTop, 48 + (k << 4), 160, 20);
                }
            }
            if (this.stage == 2) {
                friesTop = loadImage(1, 3);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(friesTop, 112 + (k << 4), 160, 20);
                }
            }
        }
        Image cloudImg;
        // This outer test only excludes scene 0. Each inner branch then checks its own sceneId.
        if (sceneId != 0) {
            if (sceneId == 1) {
                if (variant == 0) {
                    g.drawImage(loadImage(1, 5), 224, 64, 20);
                } else if (variant == 1) {
                    cloudImg = loadImage(1, 5);
                    for (int k = 0; k < 2; k++) {
                        g.drawImage(cloudImg, 0 + (k << 4), 64, 20);
                    }
                    for (int k = 0; k < 7; k++) {
                        // Seven tiles starting at 80 end at x = 80 + 6 * 16 = 176.
                        g.drawImage(cloudImg, 80 + (k << 4), 72, 20);
                    }
                    g.drawImage(cloudImg, 224, 88, 20);
                } else if (variant == 2) {
                    cloudImg = loadImage(1, 5);
                    for (int k = 0; k < 2; k++) {
                        g.drawImage(cloudImg, 0 + (k << 4), 80, 20);
                    }
                } else if (variant == 5) {
                    cloudImg = loadImage(1, 5);
                    for (int k = 0; k < 3; k++) {
                        g.drawImage(cloudImg, 0 + (k << 4), 96, 20);
                    }
                    for (int k = 0; k < 2; k++) {
                        g.drawImage(cloudImg, 112 + (k << 4), 32, 20);
                    }
                }
            } else if (sceneId == 2) {
                if (variant == 1) {
                    g.drawImage(loadImage(1, 5), 224, 48, 20);
                } else if (variant == 2) {
                    cloudImg = loadImage(1, 5);
                    g.drawImage(cloudImg, 0, 48, 20);
                    g.drawImage(cloudImg, 16, 48, 20);
                }
            } else if (sceneId == 3) {
                if (variant == 1) {
                    cloudImg = loadImage(1, 5);
                    g.drawImage(cloudImg, 80, 80, 20);
                    g.drawImage(cloudImg, 176, 80, 20);
                    g.drawImage(cloudImg, 16, 96, 20);
                    for (int k = 0; k < 4; k++) {
                        g.drawImage(cloudImg, 112 + (k << 4), 112, 20);
                    }
                    g.drawImage(cloudImg, 208, 96, 20);
                    g.drawImage(cloudImg, 224, 96, 20);
                } else if (variant == 2) {
                    cloudImg = loadImage(1, 5);
                    g.drawImage(cloudImg, 0, 112, 20);
                    g.drawImage(cloudImg, 16, 112, 20);
                    g.drawImage(cloudImg, 32, 112, 20);
                    g.drawImage(cloudImg, 48, 112, 20);
                } else if (variant == 3) {
                    cloudImg = loadImage(1, 5);
                    g.drawImage(cloudImg, 208, 80, 20);
                    for (int k = 0; k < 2; k++) {
                        // One loop draws two separate two-tile runs: (32, 48) at y = 88 and (144,
                        // 160) at y = 104.
                        g.drawImage(cloudImg, 32 + (k << 4), 88, 20);
                        g.drawImage(cloudImg, 144 + (k << 4), 104, 20);
                    }
                }
            } else if (sceneId == 4) {
                if (variant == 0) {
                    cloudImg = loadImage(1, 5);
                    g.drawImage(cloudImg, 16, 88, 20);
                    g.drawImage(cloudImg, 64, 80, 20);
                    g.drawImage(cloudImg, 80, 80, 20);
                    g.drawImage(cloudImg, 192, 56, 20);
                    g.drawImage(cloudImg, 208, 56, 20);
                    g.drawImage(cloudImg, 224, 88, 20);
                } else if (variant == 1) {
                    g.drawImage(loadImage(1, 5), 0, 88, 20);
                }
            } else if (sceneId == 5) {
                if (variant == 1) {
                    cloudImg = loadImage(1, 5);
                    for (int k = 0; k < 3; k++) {
                        g.drawImage(cloudImg, 96 + (k << 4), 96, 20);
                    }
                } else if (variant == 8) {
                    cloudImg = loadImage(1, 5);
                    for (int k = 0; k < 3; k++) {
                        g.drawImage(cloudImg, 48 + (k << 4), 112, 20);
                    }
                }
            } else if (sceneId == 7) {
                if (variant == 0) {
                    cloudImg = loadImage(1, 5);
                    for (int k = 0; k < 2; k++) {
                        g.drawImage(cloudImg, 0 + (k << 4), 96, 20);
                    }
                    for (int k = 0; k < 4; k++) {
                        g.drawImage(cloudImg, 96 + (k << 4), 96, 20);
                    }
                } else if (variant == 1) {
                    cloudImg = loadImage(1, 5);
                    for (int k = 0; k < 4; k++) {
                        g.drawImage(cloudImg, 80 + (k << 4), 96, 20);
                    }
                } else if (variant == 2) {
                    cloudImg = loadImage(1, 5);
                    for (int k = 0; k < 6; k++) {
                        g.drawImage(cloudImg, 16 + (k << 4), 56, 20);
                    }
                    for (int k = 0; k < 3; k++) {
                        g.drawImage(cloudImg, 192 + (k << 4), 88, 20);
                    }
                } else if (variant == 3) {
                    cloudImg = loadImage(1, 5);
                    g.drawImage(cloudImg, 0, 80, 20);
                    for (int k = 0; k < 2; k++) {
                        g.drawImage(cloudImg, 112 + (k << 4), 56, 20);
                    }
                    for (int k = 0; k < 3; k++) {
                        g.drawImage(cloudImg, 192 + (k << 4), 72, 20);
                    }
                } else if (variant == 4) {
                    cloudImg = loadImage(1, 5);
                    for (int k = 0; k < 2; k++) {
                        g.drawImage(cloudImg, 0 + (k << 4), 64, 20);
                    }
                }
            }
        }
        if (sceneId == 0) {
            if (variant == 3) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 10; k++) {
                    g.drawImage(cloudImg, 32 + (k << 4), 100, 20);
                }
                for (int k = 0; k < 2; k++) {
                    // Anchor 0 is accepted by MIDP and treated as TOP | LEFT, so this draws the
                    // same way as anchor 20.
                    g.drawImage(cloudImg, 208 + (k << 4), 116, 0);
                }
            } else if (variant == 4) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 4; k++) {
                    g.drawImage(cloudImg, 160 + (k << 4), 96, 0);
                }
            }
        } else if (sceneId == 1) {
            if (variant == 1) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 2; k++) {
                    // The base x of 206 is off the 16-pixel grid that the other runs use.
                    g.drawImage(cloudImg, 206 + (k << 4), 128, 20);
                }
            } else if (variant == 2) {
                cloudImg = loadImage(1, 6);
                g.drawImage(cloudImg, 0, 128, 20);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 80 + (k << 4), 128, 20);
                }
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 160 + (k << 4), 128, 20);
                }
            } else if (variant == 5) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 48 + (k << 4), 96, 20);
                }
                for (int k = 0; k < 7; k++) {
                    g.drawImage(cloudImg, 128 + (k << 4), 72, 20);
                }
                for (int k = 0; k < 5; k++) {
                    g.drawImage(cloudImg, 160 + (k << 4), 32, 20);
                }
            } else if (variant == 6) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 0 + (k << 4), 32, 20);
                }
                g.drawImage(cloudImg, 48, 40, 20);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 64 + (k << 4), 48, 20);
                }
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 128 + (k << 4), 64, 20);
                }
                for (int k = 0; k < 6; k++) {
                    g.drawImage(cloudImg, 32 + (k << 4), 96, 20);
                }
            } else if (variant == 7) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 80 + (k << 4), 176, 20);
                }
                for (int k = 0; k < 5; k++) {
                    g.drawImage(cloudImg, 144 + (k << 4), 104, 20);
                }
            }
        } else if (sceneId == 2) {
            if (variant == 0) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 192 + (k << 4), 128, 20);
                }
            } else if (variant == 1) {
                g.drawImage(loadImage(1, 6), 0, 128, 20);
            } else if (variant == 3) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 16 + (k << 4), 128, 20);
                }
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 48 + (k << 4), 112, 20);
                }
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 96 + (k << 4), 128, 20);
                }
            } else if (variant == 4) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 112 + (k << 4), 128, 20);
                }
                for (int k = 0; k < 2; k++) {
                    // This draws at x = 192 and 208.
                    g.drawImage(cloudImg, 192 + (k << 4), 128, 20);
                }
                for (int k = 0; k < 2; k++) {
                    // These positions repeat the first two tiles of the run at y = 128 above, so
                    // the same pixels are painted twice.
                    g.drawImage(cloudImg, 112 + (k << 4), 128, 20);
                }
            } else if (variant == 5) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 80 + (k << 4), 112, 20);
                }
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 112 + (k << 4), 120, 20);
                }
                g.drawImage(cloudImg, 224, 144, 20);
            } else if (variant == 6) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 0 + (k << 4), 152, 20);
                    // Two runs share one loop: x = 0, 16 at y = 152 and x = 80, 96 at y = 136.
                    g.drawImage(cloudImg, 80 + (k << 4), 136, 20);
                }
                for (int k = 0; k < 4; k++) {
                    g.drawImage(cloudImg, 144 + (k << 4), 136, 20);
                }
            }
        } else if (sceneId == 3) {
            if (variant == 0) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 64 + (k << 4), 128, 20);
                    g.drawImage(cloudImg, 192 + (k << 4), 128, 20);
                }
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 112 + (k << 4), 112, 20);
                }
            } else if (variant == 3) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 16 + (k << 4), 48, 20);
                }
            }
        } else if (sceneId == 4) {
            if (variant == 1) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 4; k++) {
                    g.drawImage(cloudImg, 48 + (k << 4), 104, 20);
                }
            }
            if (variant == 4) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 128 + (k << 4), 168, 20);
                }
            }
        } else if (sceneId == 5) {
            if (variant == 8) {
                cloudImg = loadImage(1, 6);
                g.drawImage(cloudImg, 48, 32, 20);
                g.drawImage(cloudImg, 144, 64, 20);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 144 + (k << 4), 128, 20);
                }
            }
        } else if (sceneId == 7) {
            if (variant == 0) {
                cloudImg = loadImage(1, 6);
                g.drawImage(cloudImg, 32, 96, 20);
                for (int k = 0; k < 6; k++) {
                    g.drawImage(cloudImg, 128 + (k << 4), 72, 20);
                }
                g.drawImage(cloudImg, 160, 96, 20);
            } else if (variant == 1) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 6; k++) {
                    g.drawImage(cloudImg, 144 + (k << 4), 32, 20);
                }
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 48 + (k << 4), 88, 20);
                }
                g.drawImage(cloudImg, 144, 96, 20);
            } else if (variant == 2) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 6; k++) {
                    g.drawImage(cloudImg, 0 + (k << 4), 24, 20);
                }
                for (int k = 0; k < 5; k++) {
                    g.drawImage(cloudImg, 160 + (k << 4), 40, 20);
                }
            } else if (variant == 3) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 0 + (k << 4), 32, 20);
                }
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 80 + (k << 4), 56, 20);
                }
                for (int k = 0; k < 4; k++) {
                    g.drawImage(cloudImg, 160 + (k << 4), 96, 20);
                    // Each pass draws two tiles, one from each run, so the rows at x = 160..208
                    // and x = 16..64 both cover y = 96.
                    g.drawImage(cloudImg, 16 + (k << 4), 96, 20);
                }
            } else if (variant == 4) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 32 + (k << 4), 32, 20);
                }
            } else if (variant == 11) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 176 + (k << 4), 176, 20);
                }
            } else if (variant == 12) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 4; k++) {
                    g.drawImage(cloudImg, 176 + (k << 4), 160, 20);
                }
            } else if (variant == 13) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 80 + (k << 4), 40, 20);
                }
                for (int k = 0; k < 4; k++) {
                    g.drawImage(cloudImg, 128 + (k << 4), 24, 20);
                    g.drawImage(cloudImg, 144 + (k << 4), 152, 20);
                }
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 0 + (k << 4), 152, 20);
                }
            } else if (variant == 14) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 16 + (k << 4), 120, 20);
                }
                g.drawImage(cloudImg, 32, 80, 20);
            }
        }
        if (sceneId == 1) {
            if (variant == 6) {
                cloudImg = loadImage(1, 7);
                for (int k = 0; k < 5; k++) {
                    g.drawImage(cloudImg, 160 + (k << 4), 80, 20);
                }
                for (int k = 0; k < 4; k++) {
                    g.drawImage(cloudImg, 176 + (k << 4), 32, 20);
                }
            } else if (variant == 8) {
                cloudImg = loadImage(1, 7);
                for (int k = 0; k < 8; k++) {
                    g.drawImage(cloudImg, 0 + (k << 4), 32, 20);
                }
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 0 + (k << 4), 80, 20);
                }
            } else if (variant == 11) {
                cloudImg = loadImage(1, 7);
                for (int k = 0; k < 4; k++) {
                    g.drawImage(cloudImg, 0 + (k << 4), 32, 20);
                }
            }
        } else if (sceneId == 2) {
            if (variant == 0) {
                cloudImg = loadImage(1, 7);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 144 + (k << 4), 128, 20);
                }
            } else if (variant == 1) {
                cloudImg = loadImage(1, 7);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 128 + (k << 4), 96, 20);
                    g.drawImage(cloudImg, 192 + (k << 4), 96, 20);
                }
            } else if (variant == 2) {
                cloudImg = loadImage(1, 7);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 0 + (k << 4), 96, 20);
                }
            } else if (variant == 6) {
                cloudImg = loadImage(1, 7);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 32 + (k << 4), 152, 20);
                }
            }
        } else if (sceneId == 4) {
            if (variant == 1) {
                cloudImg = loadImage(1, 7);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 32 + (k << 4), 40, 20);
                }
            } else if (variant == 5) {
                cloudImg = loadImage(1, 7);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 112 + (k << 4), 88, 20);
                }
            }
        } else if (sceneId == 7 && variant != 4) {
            if (variant == 11) {
                cloudImg = loadImage(1, 7);
                for (int k = 0; k < 4; k++) {
                    g.drawImage(cloudImg, 144 + (k << 4), 152, 20);
                }
                g.drawImage(cloudImg, 224, 120, 20);
            } else if (variant == 12) {
                cloudImg = loadImage(1, 7);
                for (int k = 0; k < 5; k++) {
                    g.drawImage(cloudImg, 0 + (k << 4), 128, 20);
                }
                for (int k = 0; k < 6; k++) {
                    g.drawImage(cloudImg, 96 + (k << 4), 136, 20);
                }
            } else if (variant == 13) {
                cloudImg = loadImage(1, 7);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 48 + (k << 4), 136, 20);
                }
                for (int k = 0; k < 4; k++) {
                    g.drawImage(cloudImg, 160 + (k << 4), 128, 20);
                }
            } else if (variant == 17) {
                cloudImg = loadImage(1, 7);
                for (int k = 0; k < 4; k++) {
                    g.drawImage(cloudImg, 0 + (k << 4), 128, 20);
                }
            }
        }
        if (sceneId == 1) {
            if (variant == 3) {
                img = loadImage(1, 8);
                g.drawImage(img, 128, 112, 20);
            } else if (variant == 8) {
                img = loadImage(1, 8);
                g.drawImage(img, 48, 112, 20);
            }
        } else if (sceneId == 2) {
            if (variant == 9) {
                img = loadImage(1, 8);
                g.drawImage(img, 16, 80, 20);
                g.drawImage(img, 32, 144, 20);
            }
        } else if (sceneId == 4) {
            if (variant == 1) {
                img = loadImage(1, 8);
                g.drawImage(img, 112, 144, 20);
            }
        } else if (sceneId == 7 && variant == 13) {
            img = loadImage(1, 8);
            // x = 256 starts beyond a 240-pixel-wide area, such as the clip width used below, so
            // on a screen that size this image is not visible.
            g.drawImage(img, 256, 0, 20);
        }
        if (sceneId == 1) {
            Image aster;
            if (variant == 3) {
                // A vertical column: image (1, 9) is the cap at the top, image (1, 10) repeats
                // below it in 16-pixel steps, and image (1, 11) is drawn at the bottom. The column
                // images sit 6 pixels right of the cap's x (118 against 112), and the bottom image
                // 5 pixels right (117).
                img = loadImage(1, 9);
                g.drawImage(img, 112, 16, 20);
                aster = loadImage(1, 10);
                for (int k = 0; k < 8; k++) {
                    // Eight pieces from y = 32 end at y = 32 + 7 * 16 = 144. The bottom image at y
                    // = 160 follows directly after.
                    g.drawImage(aster, 118, 32 + (k << 4), 20);
                }
                g.drawImage(loadImage(1, 11), 117, 160, 20);
            } else if (variant == 6) {
                aster = loadImage(1, 10);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(aster, 85, 0 + (k << 4), 20);
                }
                // This loop runs exactly once, drawing a single tile at y = 0.
                for (int k = 0; k < 1; k++) {
                    g.drawImage(aster, 213, 0 + (k << 4), 20);
                }
                img = loadImage(1, 11);
                g.drawImage(img, 85, 32, 20);
                g.drawImage(img, 213, 16, 20);
            } else if (variant == 7) {
                img = loadImage(1, 9);
                g.drawImage(img, 80, 176, 20);
                g.drawImage(img, 208, 112, 20);
                aster = loadImage(1, 10);
                // This loads the same arguments as aster, and only vert is used for drawing here.
                Image vert = loadImage(1, 10);
                for (int k = 0; k < 6; k++) {
                    // The extra 96 moves the column down. For example, k = 0 gives y = 176 and k =
                    // 5 gives y = 256.
                    g.drawImage(vert, 86, 80 + (k << 4) + 96, 20);
                }
                for (int k = 0; k < 10; k++) {
                    // Ten pieces from y = 112 reach y = 256. That lies past the bottom of a
                    // 240-pixel-tall area and would be clipped there.
                    g.drawImage(vert, 214, 16 + (k << 4) + 96, 20);
                }
            } else if (variant == 10) {
                img = loadImage(1, 9);
                g.drawImage(img, 16, 160, 20);
                g.drawImage(img, 144, 96, 20);
                aster = loadImage(1, 10);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(aster, 22, 176 + (k << 4), 20);
                }
                for (int k = 0; k < 6; k++) {
                    g.drawImage(aster, 150, 112 + (k << 4), 20);
                }
            } else if (variant == 4) {
                // drawPanel is given the top-left x and y for the panel.
                drawPanel(g, 70, 103);
            }
        } else if (sceneId == 2) {
            if (variant == 7) {
                drawPanel(g, 48, 176);
            }
        } else if (sceneId == 4) {
            Image aster;
            if (variant == 4) {
                aster = loadImage(1, 10);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(aster, 134, 16 + (k << 4), 20);
                }
                g.drawImage(loadImage(1, 11), 133, 48, 20);
            } else if (variant == 5) {
                g.drawImage(loadImage(1, 9), 128, 96, 20);
                aster = loadImage(1, 10);
                for (int k = 0; k < 10; k++) {
                    g.drawImage(aster, 134, 112 + (k << 4), 20);
                }
            } else if (variant == 7) {
                g.drawImage(loadImage(1, 9), 16, 176, 20);
                aster = loadImage(1, 10);
                for (int k = 0; k < 6; k++) {
                    g.drawImage(aster, 22, 176 + (k << 4), 20);
                }
            } else if (variant == 8) {
                g.drawImage(loadImage(1, 9), 192, 48, 20);
                aster = loadImage(1, 10);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(aster, 214, 0 + (k << 4), 20);
                }
                for (int k = 0; k < 9; k++) {
                    g.drawImage(aster, 198, 64 + (k << 4), 20);
                }
                img = loadImage(1, 11);
                g.drawImage(img, 213, 32, 20);
                g.drawImage(img, 197, 208, 20);
            } else if (variant == 9) {
                g.drawImage(loadImage(1, 9), 208, 64, 20);
                aster = loadImage(1, 10);
                for (int k = 0; k < 5; k++) {
                    // The column starts at the cap's own y (64), so its first piece overlaps the
                    // cap, and the bottom image is also drawn at y = 64.
                    g.drawImage(aster, 214, 64 + (k << 4), 20);
                }
                g.drawImage(loadImage(1, 11), 213, 64, 20);
            } else if (variant == 10) {
                g.drawImage(loadImage(1, 9), 80, 32, 20);
                aster = loadImage(1, 10);
                for (int k = 0; k < 10; k++) {
                    g.drawImage(aster, 86, 48 + (k << 4), 20);
                }
                g.drawImage(loadImage(1, 11), 85, 208, 20);
            }
        } else if (sceneId == 7) {
            Image aster;
            if (variant == 1) {
                aster = loadImage(1, 10);
                for (int k = 0; k < 1; k++) {
                    g.drawImage(aster, 150, 0 + (k << 4), 20);
                }
                g.drawImage(loadImage(1, 11), 149, 16, 20);
            } else if (variant == 5) {
                g.drawImage(loadImage(1, 9), 144, 16, 20);
                aster = loadImage(1, 10);
                for (int k = 0; k < 8; k++) {
                    g.drawImage(aster, 150, 32 + (k << 4), 20);
                }
                g.drawImage(loadImage(1, 11), 149, 144, 20);
            } else if (variant == 6) {
                g.drawImage(loadImage(1, 9), 144, 80, 20);
                aster = loadImage(1, 10);
                for (int k = 0; k < 8; k++) {
                    g.drawImage(aster, 150, 80 + (k << 4), 20);
                }
                g.drawImage(loadImage(1, 11), 149, 192, 20);
            } else if (variant == 14) {
                aster = loadImage(1, 10);
                for (int k = 0; k < 1; k++) {
                    g.drawImage(aster, 54, 128 + (k << 4), 20);
                }
                Image astility = loadImage(1, 11);
                for (int k = 0; k < 10; k++) {
                    // Ten of the bottom images are stacked from y = 128, drawn after and one pixel
                    // left of the single column piece at the same y.
                    g.drawImage(astility, 53, 128 + (k << 4), 20);
                }
            } else if (variant == 11) {
                g.drawImage(loadImage(1, 9), 144, 160, 20);
                aster = loadImage(1, 10);
                for (int k = 0; k < 7; k++) {
                    g.drawImage(aster, 150, 160 + (k << 4), 20);
                }
            } else if (variant == 4) {
                aster = loadImage(1, 10);
                for (int k = 0; k < 1; k++) {
                    g.drawImage(aster, 54, 0 + (k << 4), 20);
                }
                g.drawImage(loadImage(1, 11), 53, 16, 20);
                // setClip replaces the clip rectangle for this Graphics object. It is not restored
                // here, so the later layers in this call and any drawing after it stay limited to
                // x from 96 and y from 112. The width and height are 240 and 320, measured from
                // that corner.
                g.setClip(96, 112, 240, 320);
                drawPanel(g, 96, 112);
            }
        }
        if (sceneId == 3) {
            if (variant == 8) {
                img = loadImage(2, 0);
                g.drawImage(img, 32, 80, 20);
                g.drawImage(img, 0, 144, 20);
                g.drawImage(img, 48, 144, 20);
            } else if (variant == 9) {
                img = loadImage(2, 0);
                g.drawImage(img, 144, 144, 20);
            } else if (variant == 10) {
                img = loadImage(2, 0);
                g.drawImage(img, 192, 144, 20);
                g.drawImage(img, 192, 192, 20);
            }
        }
        if (sceneId == 4) {
            // In scene 4, this layer is chosen by this.stage, not by variant.
            if (this.stage == 3) {
                img = loadImage(2, 4);
                // y = 102 and 166 are off the 16-pixel grid, which shifts these images relative to
                // the tiles.
                g.drawImage(img, 16, 102, 20);
            } else if (this.stage == 4) {
                img = loadImage(2, 4);
                g.drawImage(img, 0, 102, 20);
                g.drawImage(img, 208, 102, 20);
            } else if (this.stage == 7) {
                img = loadImage(2, 4);
                g.drawImage(img, 64, 54, 20);
            } else if (this.stage == 9) {
                img = loadImage(2, 4);
                g.drawImage(img, 160, 166, 20);
            } else if (this.stage == 11) {
                img = loadImage(2, 4);
                g.drawImage(img, 96, 102, 20);
                g.drawImage(img, 128, 166, 20);
                g.drawImage(img, 0, 166, 20);
            }
        } else if (sceneId == 5) {
            if (variant == 15) {
                img = loadImage(2, 4);
                g.drawImage(img, 0, 118, 20);
                g.drawImage(img, 128, 118, 20);
            }
        } else if (sceneId == 6) {
            if (variant == 0) {
                img = loadImage(2, 4);
                g.drawImage(img, 0, 166, 20);
                g.drawImage(img, 128, 166, 20);
            }
        }
        Image begura;
        Image wigel;
        // A row of image (2, 3) tiles with image (2, 2) at x = 16 and x = 96. The two runs cover x
        // = 32..80 and x = 112..144.
        if (sceneId == 3 && variant == 10) {
            wigel = loadImage(2, 2);
            g.drawImage(wigel, 16, 120, 20);
            g.drawImage(wigel, 96, 120, 20);
            begura = loadImage(2, 3);
            for (int k = 0; k < 4; k++) {
                g.drawImage(begura, 32 + (k << 4), 120, 20);
            }
            for (int k = 0; k < 3; k++) {
                g.drawImage(begura, 112 + (k << 4), 120, 20);
            }
        } else if (sceneId == 5 && variant == 12 || sceneId == 6 && variant == 0) {
            wigel = loadImage(3, 3);
            g.drawImage(wigel, 33, 182, 20);
            g.drawImage(wigel, 81, 182, 20);
            begura = loadImage(3, 1);
            g.drawImage(begura, 48, 176, 20);
            Image rove = loadImage(3, 2);
            // Both images from group 3 are drawn at y = 183, seven pixels below the image at y =
            // 176.
            g.drawImage(rove, 48, 183, 20);
            g.drawImage(rove, 75, 183, 20);
        }
        // This requests a garbage collection after each scene draw, so that the images loaded
        // during the call can be reclaimed; the JVM may treat the request only as a hint.
        System.gc();
    }
}
