package game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas
extends Canvas implements Runnable {
    boolean running;
    boolean gameOver;
    private int screenState;
    private int inputMode;
    private byte moveDirection;
    private int screenHeight;
    private int mapWidth;
    private int stage;
    private int checkpoint;
    private int stageIndex;
    public int cameraX;
    public int cameraY;
    public int cameraOffset;
    private byte[][] cellData;
    private byte[][] mapData;
    private int[][][] mapData2;
    private Image imgBuffer;
    private GameMidlet engine;
    private PlayerSprite player;

    protected final void keyReleased(int key) {
        switch (this.screenState) {
            case 70: {
                // Both this value and action below read the same key; the mode branch decides
                // which is used.
                int gameAction = ((Canvas)this).getGameAction(key);
                if (this.inputMode == 0) {
                    int action = ((Canvas)this).getGameAction(key);
                    // States 2, 3 and 4 stop only on a left or right release; 16 and 20 only on up
                    // or down, so releasing an unrelated key keeps the movement going.
                    if (this.player.state == 2 || this.player.state == 4 || this.player.state == 3) {
                        if (action == 2 || action == 5) {
                            this.moveDirection = 0;
                        }
                    } else if (this.player.state == 16 || this.player.state == 20) {
                        if (action == 1 || action == 6) {
                            this.moveDirection = 0;
                        }
                    } else if (this.player.state == 22 || this.player.state == 23) {
                        // these states stop on any released key
                        this.moveDirection = 0;
                    }
                } else if (this.inputMode == 2) {
                    if (gameAction == 1) {
                        this.moveDirection = 0;
                    } else if (gameAction == 6) {
                        this.moveDirection = 0;
                    } else if (gameAction == 2) {
                        this.moveDirection = 0;
                    } else if (gameAction == 5) {
                        this.moveDirection = 0;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private boolean tryMoveLeft(Actor actor, int size) {
        int x = actor.posX;
        // Shifts the probe up so a small actor (size 1) checks only its lower cells: size 0 starts
        // 32px above posX/posY, size 1 starts 16px above.
        int y = actor.posY - (32 - (size << 4));
        int col = x / 8;
        // At posX -4 the division rounds toward zero and gives column 0, so the column is forced
        // to -1 to keep the probed column one further left.
        if (actor.posX == -4) {
            col = -1;
        }
        int row = y / 8;
        // only check the tiles to the left when aligned to the 8px grid
        if (x % 8 == 0) {
            if (y % 8 == 0) {
                if (size == 0) {
                    for (int k = 0; k < 4; ++k) {
                        // A tile value of 2 to 4 blocks leftward movement; 0, 1 and 5 or more are
                        // passable.
                        if (this.tileAt(col - 1, row + k) <= 1 || this.tileAt(col - 1, row + k) >= 5) continue;
                        return false;
                    }
                } else {
                    for (int k = 0; k < 2; ++k) {
                        if (this.tileAt(col - 1, row + k) <= 1 || this.tileAt(col - 1, row + k) >= 5) continue;
                        return false;
                    }
                }
            } else if (size == 0) {
                for (int k = 0; k < 5; ++k) {
                    if (this.tileAt(col - 1, row + k) <= 1 || this.tileAt(col - 1, row + k) >= 5) continue;
                    return false;
                }
            } else {
                for (int k = 0; k < 3; ++k) {
                    if (this.tileAt(col - 1, row + k) <= 1 || this.tileAt(col - 1, row + k) >= 5) continue;
                    return false;
                }
            }
        }
        // Moves 4px per call, so two calls cross one 8px cell and the next aligned check happens
        // before entering it.
        actor.posX = actor.posX - 4;
        return true;
    }

    /**
     * Reads five ints in a fixed order; a saving side must write them in the same order. A failed
     * read is only logged, so fields read before the failure keep their new values and the rest
     * stay as they were.
     */
    public final void readState(DataInputStream dataInputStream) {
        try {
            this.stageIndex = dataInputStream.readInt();
            this.checkpoint = dataInputStream.readInt();
            this.player.lives = dataInputStream.readInt();
            this.player.pos[0] = dataInputStream.readInt();
            this.player.pos[1] = dataInputStream.readInt();
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Row index of mapData and mapData2 selects the image source; frame picks the frame within it.
     */
    private Image loadImage(int index, int frame) {
        return GameMidlet.buildPng(this.mapData[index], this.mapData2[index], frame);
    }

    /**
     * Builds the scene's background into imgBuffer in layers: collision cells, base image and
     * fixed patches, decoration frames, then the tile layer, then drawScene on top. Later layers
     * overwrite earlier ones, so the order matters.
     */
    private void loadStage(int stageId, int scene) {
        System.out.print(new StringBuffer().append("stage = ").append(stageId).append(" scene = ").append(scene).toString());
        // per stage and scene: map width, map height, tile layer offset, tile layer mode
        int[][][] layouts = new int[][][]{{{240, 320, 8, 0}, {240, 320, 7, 0}, {240, 320, 7, 0}, {240, 320, 9, 0}, {240, 320, 9, 0}, {240, 320, 9, 0}, {240, 320, 9, 0}}, {{240, 320, 5, 0}, {240, 320, 7, 0}, {240, 320, 8, 0}, {240, 320, 0, 0}, {240, 320, 8, 0}, {240, 320, 7, 0}, {240, 320, 0, 0}, {240, 320, 0, 0}, {240, 320, 8, 0}}, {{240, 320, 8, 0}, {240, 320, 7, 0}, {240, 320, 7, 0}, {240, 320, 8, 0}, {240, 320, 8, 0}, {240, 320, 8, 0}, {240, 320, 8, 0}, {240, 320, 4, 0}}, {{240, 320, 8, 0}, {240, 320, 8, 0}, {240, 320, 3, 1}, {240, 320, 8, 1}, {240, 320, 1, 1}, {240, 320, 2, 1}, {240, 320, 5, 1}, {240, 320, 5, 1}, {240, 320, 0, 1}, {240, 320, 2, 1}, {240, 320, 0, 1}}, {{240, 320, 7, 0}, {240, 320, 6, 0}, {240, 320, 0, 2}, {240, 320, 0, 2}, {240, 320, 0, 2}, {240, 320, 4, 0}, {240, 320, 0, 2}, {240, 320, 0, 2}, {240, 320, 0, 2}, {240, 320, 0, 2}, {240, 320, 0, 2}, {240, 320, 0, 2}, {240, 320, 11, 0}}, {{240, 320, 9, 1}, {240, 320, 6, 1}, {240, 320, 5, 1}, {240, 320, 3, 1}, {240, 320, 2, 1}, {240, 320, 5, 1}, {240, 320, 7, 1}, {240, 320, 2, 1}, {240, 320, 8, 0}, {240, 320, 7, 1}, {240, 320, 0, 1}, {240, 320, 0, 1}, {240, 320, 0, 2}}, {{240, 320, 0, 2}, {240, 320, 0, 1}, {240, 320, 0, 1}, {240, 320, 0, 1}, {240, 320, 4, 1}, {240, 320, 8, 1}, {240, 320, 0, 1}, {240, 320, 0, 1}, {240, 320, 0, 1}, {240, 320, 0, 1}, {240, 320, 10, 1}}, {{240, 320, 7, 0}, {240, 320, 7, 0}, {240, 320, 7, 0}, {240, 320, 1, 0}, {240, 320, 1, 0}, {240, 320, 0, 0}, {240, 320, 0, 0}, {240, 320, 5, 0}, {240, 320, 0, 2}, {240, 320, 0, 2}, {240, 320, 0, 0}, {240, 320, 10, 2}, {240, 320, 0, 2}, {240, 320, 2, 0}, {240, 320, 4, 0}, {240, 320, 4, 0}, {240, 320, 2, 0}, {240, 320, 4, 0}}};
        // Indexed by stageId then scene, so both must be in range for the table or an
        // ArrayIndexOutOfBoundsException is thrown.
        this.mapWidth = layouts[stageId][scene][0];
        this.screenHeight = layouts[stageId][scene][1];
        System.out.print(new StringBuffer().append("MAP_W = ").append(this.mapWidth).append("MAP_H = ").append(this.screenHeight).toString());
        int tileOffset = layouts[stageId][scene][2];
        int tileMode = layouts[stageId][scene][3];
        // Dropping the old array and collecting before the new allocation lets the heap reuse its
        // memory, since both would not otherwise need to fit at once.
        if (this.cellData != null) {
            this.cellData = null;
            System.gc();
        }
        // One byte per 8px cell; with 240 x 320 that is 40 rows of 30 cells.
        this.cellData = new byte[this.screenHeight / 8][this.mapWidth / 8];
        // fillMap reads from the resource opened here, so it must be loaded before the fill and
        // released afterwards.
        this.engine.loadResource(new StringBuffer().append("map/mapData").append(stageId).toString());
        System.out.println("YYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYY");
        this.fillMap(scene, this.cellData);
        this.engine.releaseResources();
        if (this.imgBuffer != null) {
            this.imgBuffer = null;
            System.gc();
        }
        this.imgBuffer = Image.createImage(this.mapWidth, this.screenHeight);
        Graphics graphics = this.imgBuffer.getGraphics();
        Image image = null;
        // This scene uses a flat fill instead of the base image, so image stays null and no later
        // branch here draws it.
        if (stageId == 3 && scene == 10) {
            graphics.setColor(183, 172, 150);
            graphics.fillRect(0, 0, this.mapWidth, this.screenHeight);
        } else {
            image = this.loadImage(1, 0);
            graphics.drawImage(image, 0, 0, 20);
            if (stageId == 3 && scene == 9) {
                graphics.setColor(39, 29, 17);
                graphics.fillRect(176, 144, 16, 32);
            } else if (stageId == 4) {
                // Resets the clip to the whole buffer so earlier clipping does not hide the
                // rectangles drawn next.
                graphics.setClip(0, 0, this.mapWidth, this.screenHeight);
                graphics.setColor(0, 0, 0);
                if (scene == 2) {
                    graphics.fillRect(80, 0, 32, 64);
                    graphics.fillRect(48, 128, 32, 64);
                    graphics.fillRect(224, 16, 32, 64);
                } else if (scene == 3) {
                    graphics.fillRect(0, 16, 16, 48);
                    graphics.fillRect(160, 16, 32, 48);
                    graphics.fillRect(192, 80, 32, 48);
                } else if (scene == 4) {
                    graphics.fillRect(128, 80, 32, 48);
                } else if (scene == 6) {
                    graphics.fillRect(80, 32, 32, 48);
                } else if (scene == 7) {
                    graphics.fillRect(16, 32, 32, 48);
                } else if (scene == 9) {
                    graphics.fillRect(160, 16, 32, 48);
                } else if (scene == 11) {
                    graphics.fillRect(48, 0, 80, 64);
                }
                graphics.setColor(15, 63, 79);
                if (this.stage == 12) {
                    // The clip stays narrowed after this, so later drawing on this Graphics is
                    // limited to this area until reset.
                    graphics.setClip(208, 240, 32, 80);
                    graphics.fillRect(208, 240, 32, 80);
                }
            } else if (stageId == 5) {
                graphics.setColor(0, 0, 0);
                if (scene == 12) {
                    // Draws the base image a second time, shifted 176px right.
                    graphics.drawImage(image, 176, 0, 20);
                } else if (scene == 15) {
                    graphics.fillRect(160, 96, 16, 48);
                    graphics.fillRect(16, 16, 80, 64);
                }
            } else if (stageId == 6) {
                graphics.setColor(0, 0, 0);
                if (scene == 0) {
                    graphics.fillRect(224, 144, 16, 48);
                    graphics.fillRect(16, 64, 32, 48);
                    this.drawSign(graphics, 16, 64);
                } else if (scene == 12) {
                    graphics.drawImage(image, 176, 0, 20);
                }
            } else if (stageId == 7) {
                graphics.setClip(0, 0, this.mapWidth, this.screenHeight);
                graphics.setColor(0, 0, 0);
                if (scene == 8 || scene == 13) {
                    graphics.drawImage(image, 176, 0, 20);
                }
                if (scene == 8) {
                    graphics.fillRect(80, 80, 32, 48);
                    graphics.fillRect(16, 144, 32, 48);
                } else if (scene == 9) {
                    graphics.fillRect(16, 64, 32, 48);
                    graphics.fillRect(32, 144, 32, 48);
                    graphics.fillRect(224, 144, 16, 48);
                }
                graphics.setColor(15, 63, 79);
                if (this.stage == 7) {
                    graphics.fillRect(32, 192, 112, 16);
                } else if (this.stage == 8) {
                    graphics.fillRect(32, 192, 272, 16);
                } else if (this.stage == 9) {
                    graphics.fillRect(0, 192, 176, 16);
                }
            }
        }
        // Frame 1 of image 1 is placed per scene; negative x values draw the image partly off the
        // left edge.
        if (stageId == 0) {
            if (scene == 2) {
                graphics.drawImage(this.loadImage(1, 1), 0, 64, 20);
            } else if (scene == 3) {
                image = this.loadImage(1, 1);
                graphics.drawImage(image, 32, 64, 20);
                graphics.drawImage(image, 112, 64, 20);
            } else if (scene == 4) {
                graphics.drawImage(this.loadImage(1, 1), 128, 64, 20);
            }
        } else if (stageId == 1) {
            if (scene == 0) {
                graphics.drawImage(this.loadImage(1, 1), 80, 64, 20);
            } else if (scene == 1) {
                image = this.loadImage(1, 1);
                graphics.drawImage(image, 32, 32, 20);
                graphics.drawImage(image, 128, 32, 20);
            } else if (scene == 2) {
                image = this.loadImage(1, 1);
                graphics.drawImage(image, -48, 32, 20);
                graphics.drawImage(image, 48, 32, 20);
            } else if (scene == 4) {
                graphics.drawImage(this.loadImage(1, 1), 208, 32, 20);
            } else if (scene == 5) {
                image = this.loadImage(1, 1);
                graphics.drawImage(image, -32, 32, 20);
                graphics.drawImage(image, 64, 32, 20);
            } else if (scene == 6) {
                graphics.drawImage(this.loadImage(1, 1), 112, 32, 20);
            } else if (scene == 8) {
                image = this.loadImage(1, 1);
                graphics.drawImage(image, 32, 80, 20);
                graphics.drawImage(image, 144, 96, 20);
            }
        } else if (stageId == 2) {
            if (scene == 0) {
                graphics.drawImage(this.loadImage(1, 1), 112, 48, 20);
            } else if (scene == 1) {
                graphics.drawImage(this.loadImage(1, 1), -64, 48, 20);
            } else if (scene == 2) {
                graphics.drawImage(this.loadImage(1, 1), 80, 32, 20);
            } else if (scene == 5) {
                graphics.drawImage(this.loadImage(1, 1), 160, 32, 20);
            } else if (scene == 6) {
                image = this.loadImage(1, 1);
                graphics.drawImage(image, -16, 32, 20);
                graphics.drawImage(image, 128, 48, 20);
            } else if (scene == 7) {
                image = this.loadImage(1, 1);
                graphics.drawImage(image, -48, 96, 20);
                graphics.drawImage(image, 48, 96, 20);
            }
        } else if (stageId == 3) {
            if (scene == 0) {
                graphics.drawImage(this.loadImage(1, 1), 32, 48, 20);
            } else if (scene == 1) {
                image = this.loadImage(1, 1);
                graphics.drawImage(image, 0, 64, 20);
                graphics.drawImage(image, 112, 48, 20);
                graphics.drawImage(this.loadImage(1, 13), 157, 144, 20);
            } else if (scene == 2) {
                image = this.loadImage(1, 1);
                graphics.drawImage(image, -64, 48, 20);
                graphics.drawImage(image, 32, 64, 20);
                graphics.drawImage(this.loadImage(1, 13), 77, 160, 20);
            } else if (scene == 3) {
                graphics.drawImage(this.loadImage(1, 1), 64, 48, 20);
                graphics.drawImage(this.loadImage(1, 13), 109, 144, 20);
            } else if (scene == 4) {
                image = this.loadImage(1, 1);
                graphics.drawImage(image, 16, 48, 20);
                graphics.drawImage(image, 112, 48, 20);
            } else if (scene == 5) {
                graphics.drawImage(this.loadImage(1, 1), -64, 48, 20);
            } else if (scene == 11) {
                graphics.drawImage(this.loadImage(1, 1), 144, 32, 20);
            } else if (scene == 12) {
                graphics.drawImage(this.loadImage(1, 1), -32, 32, 20);
            }
        } else if (stageId == 4) {
            if (scene == 0) {
                image = this.loadImage(1, 1);
                graphics.drawImage(image, -48, 48, 20);
                graphics.drawImage(image, 48, 48, 20);
            } else if (scene == 1) {
                graphics.drawImage(this.loadImage(1, 1), 0, 48, 20);
            }
        } else if (stageId == 5) {
            if (scene == 0) {
                image = this.loadImage(1, 1);
                graphics.drawImage(image, -16, 48, 20);
                graphics.drawImage(image, 80, 48, 20);
                image = this.loadImage(1, 13);
                graphics.drawImage(image, 29, 144, 20);
                graphics.drawImage(image, 125, 144, 20);
                image = this.loadImage(1, 14);
                graphics.drawImage(image, 19, 160, 20);
                graphics.drawImage(image, 115, 160, 20);
            } else if (scene == 1) {
                graphics.drawImage(this.loadImage(1, 1), 0, 48, 20);
            } else if (scene == 2) {
                graphics.drawImage(this.loadImage(1, 1), 0, 64, 20);
                graphics.drawImage(this.loadImage(1, 13), 45, 160, 20);
                graphics.drawImage(this.loadImage(1, 14), 35, 176, 20);
            } else if (scene == 11) {
                graphics.drawImage(this.loadImage(1, 1), 16, 48, 20);
            }
        } else if (stageId == 7) {
            // For stageId 7 the placement follows stage rather than scene.
            if (this.stage == 0) {
                image = this.loadImage(1, 1);
                graphics.drawImage(image, -48, 32, 20);
                graphics.drawImage(image, 80, 32, 20);
            } else if (this.stage == 1) {
                image = this.loadImage(1, 1);
                graphics.drawImage(image, 0, 32, 20);
                graphics.drawImage(image, 128, 32, 20);
            } else if (this.stage == 2) {
                image = this.loadImage(1, 1);
                graphics.drawImage(image, -48, 32, 20);
                graphics.drawImage(image, 144, 32, 20);
            } else if (this.stage == 3) {
                image = this.loadImage(1, 1);
                graphics.drawImage(image, -32, 32, 20);
                graphics.drawImage(image, 128, 32, 20);
            } else if (this.stage == 4) {
                image = this.loadImage(1, 1);
                graphics.drawImage(image, -48, 32, 20);
                graphics.drawImage(image, 80, 32, 20);
            } else if (this.stage == 5) {
                graphics.drawImage(this.loadImage(1, 1), 0, 112, 20);
            } else if (this.stage == 6) {
                graphics.drawImage(this.loadImage(1, 1), 128, 48, 20);
            } else if (this.stage == 7) {
                graphics.drawImage(this.loadImage(1, 1), -48, 48, 20);
            }
        }
        if (stageId == 3) {
            if (scene == 5) {
                image = this.loadImage(2, 0);
                graphics.drawImage(image, 128, 0, 20);
                graphics.drawImage(image, 48, 112, 20);
                graphics.drawImage(image, 96, 112, 20);
            } else if (scene == 6) {
                image = this.loadImage(2, 0);
                graphics.drawImage(image, 80, 144, 20);
                graphics.drawImage(image, 112, 144, 20);
                graphics.drawImage(image, 96, 64, 20);
            } else if (scene == 7) {
                graphics.drawImage(this.loadImage(2, 0), 176, 144, 20);
            } else if (scene == 8) {
                graphics.drawImage(this.loadImage(2, 0), 32, 176, 20);
            }
        } else if (stageId == 5) {
            if (scene == 0) {
                image = this.loadImage(2, 0);
                graphics.drawImage(image, 16, 160, 20);
                graphics.drawImage(image, 64, 160, 20);
                graphics.drawImage(image, 144, 128, 20);
            } else if (scene == 1) {
                image = this.loadImage(2, 0);
                graphics.drawImage(image, 0, 144, 20);
                graphics.drawImage(image, 96, 96, 20);
            } else if (scene == 2) {
                image = this.loadImage(2, 0);
                graphics.drawImage(image, 32, 160, 20);
                graphics.drawImage(image, 64, 160, 20);
                graphics.drawImage(image, 112, 160, 20);
            } else if (scene == 3) {
                image = this.loadImage(2, 0);
                graphics.drawImage(image, 32, 160, 20);
                graphics.drawImage(image, 96, 160, 20);
                graphics.drawImage(image, 128, 96, 20);
            } else if (scene == 4) {
                graphics.drawImage(this.loadImage(2, 0), 64, 80, 20);
            } else if (scene == 5) {
                graphics.drawImage(this.loadImage(2, 0), 16, 80, 20);
            } else if (scene == 6) {
                graphics.drawImage(this.loadImage(2, 0), 32, 144, 20);
            } else if (scene == 8) {
                image = this.loadImage(2, 0);
                graphics.drawImage(image, 80, 160, 20);
                graphics.drawImage(image, 144, 144, 20);
            } else if (scene == 9) {
                image = this.loadImage(2, 0);
                graphics.drawImage(image, 0, 144, 20);
                graphics.drawImage(image, 144, 80, 20);
            } else if (scene == 13) {
                image = this.loadImage(2, 0);
                graphics.drawImage(image, 64, 128, 20);
                graphics.drawImage(image, 96, 128, 20);
            }
        } else if (stageId == 6) {
            if (this.stage == 1) {
                graphics.drawImage(this.loadImage(2, 0), 48, 192, 20);
            } else if (this.stage == 2) {
                image = this.loadImage(2, 0);
                graphics.drawImage(image, 32, 224, 20);
                graphics.drawImage(image, 80, 224, 20);
                graphics.drawImage(image, 128, 224, 20);
            } else if (this.stage == 3) {
                graphics.drawImage(this.loadImage(2, 0), 224, 112, 20);
            } else if (this.stage == 4) {
                graphics.drawImage(this.loadImage(2, 0), -16, 128, 20);
            } else if (this.stage == 5) {
                graphics.drawImage(this.loadImage(2, 0), 16, 144, 20);
            } else if (this.stage == 6) {
                image = this.loadImage(2, 0);
                graphics.drawImage(image, 64, 128, 20);
                graphics.drawImage(image, 80, 128, 20);
            } else if (this.stage == 10) {
                graphics.drawImage(this.loadImage(2, 0), 48, 144, 20);
            }
        }
        // The offset is the number of 16px rows skipped at the top; with a height of 320 and
        // offset 8, the layer has 20 - 8 = 12 rows of 15 columns.
        if (tileOffset >= 0) {
            byte[][] layer = null;
            // For stageIndex 7 with stage 11 or 12, no tile layer is built, so nothing is loaded
            // or drawn in the block below.
            if ((this.stageIndex != 7 || this.stage != 11) && (this.stageIndex != 7 || this.stage != 12)) {
                if (this.stageIndex == 7 && this.stage == 7) {
                    // These stages use a fixed row count instead of one derived from the offset.
                    layer = new byte[6][this.mapWidth / 16];
                } else if (this.stageIndex == 7 && this.stage == 13) {
                    layer = new byte[6][this.mapWidth / 16];
                } else if (this.stageIndex == 7 && this.stage == 14) {
                    layer = new byte[4][this.mapWidth / 16];
                } else {
                    layer = new byte[this.screenHeight / 16 - tileOffset][this.mapWidth / 16];
                }
            }
            if (layer != null) {
                // Loads the tile resource separately from the cell resource loaded earlier, and
                // releases it straight after the fill.
                this.engine.loadResource(new StringBuffer().append("map/map").append(stageId).toString());
                this.fillMap(scene, layer);
                this.engine.releaseResources();
                this.drawTileLayer(graphics, layer, tileOffset, tileMode);
                // Covers the bottom band from y 256 with a flat colour after the tiles are drawn,
                // then restores a full-screen clip for the following drawing.
                if (this.stage > 1 && this.stageIndex == 4 && this.stage != 5 && this.stage != 12) {
                    graphics.setColor(183, 172, 150);
                    graphics.setClip(0, 256, 240, 80);
                    graphics.fillRect(0, 256, 240, 80);
                    graphics.setClip(0, 0, 240, 320);
                }
                if (this.stageIndex == 7 && this.stage >= 8 && this.stage <= 9) {
                    graphics.setColor(183, 172, 150);
                    graphics.setClip(0, 256, 240, 80);
                    graphics.fillRect(0, 256, 240, 80);
                    graphics.setClip(0, 0, 240, 320);
                }
                System.gc();
            }
        }
        // Runs last so its drawing sits above every background layer.
        this.drawScene(stageId, scene, graphics);
    }

}
