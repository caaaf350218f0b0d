/*
 * Holds a figure's image set and draws it in poses 0 to 37. Each pose has an optional arm part and
 * a body part, and poses 6 and 8 add face images. loadImages fetches every image from one resource
 * and releaseImages drops them. drawPose first stores the pose's part indexes, region sizes and
 * offsets in shared fields, then draws from those fields. Positions are posX/posY plus the canvas
 * view offset, with posY as the bottom edge of the parts. Variant 0 draws most poses mirrored,
 * while three pose pairs choose mirroring by pose number instead.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PlayerSprite
        extends Actor {
    /**
     * Four rows, each holding two value pairs; every row has one pair that is zero.
     */
    public int[][][] attackDamage = new int[][][]{new int[][]{new int[]{0, 0}, new int[]{20, 10}}, new int[][]{new int[]{10, 8}, new int[]{0, 0}}, new int[][]{new int[]{20, 20}, new int[]{0, 0}}, new int[][]{new int[]{0, 0}, new int[]{20, 20}}};
    public int[] landingEffect = new int[3];
    public int[] aimPoint = new int[2];
    public int[] itemCounts = new int[2];
    /**
     * Filled by loadImages from images 3 to 8 of the resource.
     */
    private Image[] armParts = new Image[6];
    /**
     * Images 9 to 40 of the resource; the pose table picks indexes 0 to 31.
     */
    private Image[] bodyParts = new Image[32];
    /**
     * Images 0 and 1, drawn only in poses 6 and 8. loadImages also uses faceImages[0] as its
     * loaded flag.
     */
    private Image[] faceImages = new Image[2];
    /**
     * Image 2, drawn together with face 0 in pose 6.
     */
    private Image bodyOverlay;
    public Image[] itemImages = new Image[2];
    public Image[] landingImages = new Image[2];
    public Image shotImage;
    public Image aimImage;
    /**
     * Arm and body indexes chosen by drawPose; an arm index of -1 means no arm is drawn. Both
     * start at -1 until a pose is selected.
     */
    private byte[] partIndex = new byte[2];
    /**
     * Vertical offset of the arm's bottom edge from posY; negative values raise it.
     */
    private short dy = 0;
    /**
     * Horizontal offsets from posX: [0] for the arm, [1] for the body.
     */
    private short[] dx = new short[2];
    /**
     * Width and height of the source region, read only by the mirrored drawRegion calls; the plain
     * drawImage calls draw the whole image.
     */
    private byte[] armSize = new byte[2];
    private byte[] bodySize = new byte[2];
    public int selectedItem;
    public int bodyHeight;
    public int fallDistance;
    public int attackType;
    public boolean guarded;
    // mode to return to when the guard (key 9) ends
    public int savedMode;
    private GameCanvas canvas;
    private GameMidlet loader;

    /**
     * Loads all images at once through loadImages, so the sprite can be drawn right after
     * construction.
     */
    public PlayerSprite(GameMidlet gameMidlet, GameCanvas gameCanvas) {
        this.loader = gameMidlet;
        this.canvas = gameCanvas;
        this.partIndex[0] = -1;
        this.partIndex[1] = -1;
        this.loadImages();
    }

    /**
     * Drops every image reference, including faceImages[0], so the next loadImages call reloads
     * the whole set. Run loadImages before drawPose again, because Graphics drawing calls throw
     * NullPointerException on a null image.
     */
    public final void releaseImages() {
        this.bodyOverlay = null;
        this.faceImages[0] = null;
        this.faceImages[1] = null;
        // Indexes 0 to 5 address armParts and 6 to 37 address bodyParts[0..31], the same split
        // loadImages uses.
        for (int i = 0; i < 38; ++i) {
            if (i < 6) {
                this.armParts[i] = null;
                continue;
            }
            this.bodyParts[i - 6] = null;
        }
        this.shotImage = null;
        this.aimImage = null;
        this.itemImages[0] = null;
        this.itemImages[1] = null;
        this.landingImages[0] = null;
        this.landingImages[1] = null;
    }

    /**
     * Works in two steps: the switch stores the pose's parts, sizes and offsets in fields, and the
     * code after it draws from those fields. A pose number outside 0 to 37 matches no case and
     * draws with whatever the previous call left.
     */
    public final void drawPose(Graphics graphics, int poseIndex) {
        // select arm/body parts, their sizes and offsets for the pose
        switch (poseIndex) {
            // Example, pose 0 with variant 0: the 6x6 arm is drawn mirrored with its bottom-left
            // corner at (posX+2, posY-13). The 22x15 body follows at (posX-1, posY), both shifted
            // by the view offset.
            case 0: {
                // Poses 0 to 2 are the short ones: body height 14 or 15, with the arm at dy -12 or
                // -13.
                this.partIndex[0] = 0;
                this.partIndex[1] = 0;
                this.dy = -13;
                this.armSize[0] = 6;
                this.armSize[1] = 6;
                this.bodySize[0] = 22;
                this.bodySize[1] = 15;
                // Each case gives variant 0 its own offsets because that variant is drawn mirrored
                // further down.
                if (this.variant == 0) {
                    this.dx[0] = 2;
                    this.dx[1] = -1;
                    break;
                }
                this.dx[0] = 9;
                this.dx[1] = -4;
                break;
            }
            case 1: {
                this.partIndex[0] = 0;
                this.partIndex[1] = 1;
                this.dy = -12;
                this.armSize[0] = 6;
                this.armSize[1] = 6;
                this.bodySize[0] = 20;
                this.bodySize[1] = 14;
                if (this.variant == 0) {
                    this.dx[0] = -1;
                    this.dx[1] = -1;
                    break;
                }
                this.dx[0] = 11;
                this.dx[1] = -3;
                break;
            }
            case 2: {
                this.partIndex[0] = 0;
                this.partIndex[1] = 2;
                this.dy = -13;
                this.armSize[0] = 6;
                this.armSize[1] = 6;
                this.bodySize[0] = 21;
                this.bodySize[1] = 15;
                if (this.variant == 0) {
                    this.dx[0] = 1;
                    this.dx[1] = -1;
                    break;
                }
                this.dx[0] = 9;
                this.dx[1] = -4;
                break;
            }
            case 3: {
                // Poses 3 to 14 use taller bodies, 23 to 28 pixels high, with the arm raised to dy
                // -22 to -27.
                this.partIndex[0] = 0;
                this.partIndex[1] = 3;
                this.dy = -25;
                this.armSize[0] = 6;
                this.armSize[1] = 6;
                this.bodySize[0] = 20;
                this.bodySize[1] = 25;
                if (this.variant == 0) {
                    this.dx[0] = 4;
                    this.dx[1] = -2;
                    break;
                }
                this.dx[0] = 6;
                this.dx[1] = -2;
                break;
            }
            case 4: {
                this.partIndex[0] = 0;
                this.partIndex[1] = 4;
                this.dy = -26;
                this.armSize[0] = 6;
                this.armSize[1] = 6;
                this.bodySize[0] = 11;
                this.bodySize[1] = 26;
                if (this.variant == 0) {
                    this.dx[0] = 5;
                    this.dx[1] = 3;
                    break;
                }
                this.dx[0] = 6;
                this.dx[1] = 3;
                break;
            }
            case 5: {
                this.partIndex[0] = 0;
                this.partIndex[1] = 5;
                this.dy = -25;
                this.armSize[0] = 6;
                this.armSize[1] = 6;
                this.bodySize[0] = 25;
                this.bodySize[1] = 26;
                if (this.variant == 0) {
                    this.dx[0] = 1;
                    this.dx[1] = -5;
                    break;
                }
                this.dx[0] = 9;
                this.dx[1] = -4;
                break;
            }
            // Poses 6 and 8 share the body and offsets; they differ only in the face drawn
            // afterwards.
            case 6:
            case 8: {
                this.partIndex[0] = 0;
                this.partIndex[1] = 6;
                this.dy = -24;
                this.armSize[0] = 6;
                this.armSize[1] = 6;
                this.bodySize[0] = 16;
                this.bodySize[1] = 25;
                if (this.variant == 0) {
                    this.dx[0] = 0;
                    this.dx[1] = 0;
                    break;
                }
                this.dx[0] = 10;
                this.dx[1] = 0;
                break;
            }
            case 7: {
                this.partIndex[0] = 0;
                this.partIndex[1] = 7;
                this.dy = -25;
                this.armSize[0] = 6;
                this.armSize[1] = 6;
                this.bodySize[0] = 26;
                this.bodySize[1] = 26;
                if (this.variant == 0) {
                    this.dx[0] = 1;
                    this.dx[1] = -5;
                    break;
                }
                this.dx[0] = 9;
                this.dx[1] = -5;
                break;
            }
            case 9: {
                this.partIndex[0] = 0;
                this.partIndex[1] = 8;
                this.dy = -27;
                this.armSize[0] = 6;
                this.armSize[1] = 6;
                this.bodySize[0] = 23;
                this.bodySize[1] = 28;
                if (this.variant == 0) {
                    this.dx[0] = 4;
                    this.dx[1] = -3;
                    break;
                }
                this.dx[0] = 7;
                this.dx[1] = -3;
                break;
            }
            case 10: {
                this.partIndex[0] = 0;
                this.partIndex[1] = 9;
                this.dy = -22;
                this.armSize[0] = 6;
                this.armSize[1] = 6;
                this.bodySize[0] = 25;
                this.bodySize[1] = 23;
                if (this.variant == 0) {
                    this.dx[0] = 4;
                    this.dx[1] = -1;
                    break;
                }
                this.dx[0] = 7;
                this.dx[1] = -7;
                break;
            }
            case 11: {
                this.partIndex[0] = 0;
                this.partIndex[1] = 10;
                this.dy = -23;
                this.armSize[0] = 6;
                this.armSize[1] = 6;
                this.bodySize[0] = 24;
                this.bodySize[1] = 25;
                if (this.variant == 0) {
                    this.dx[0] = 2;
                    this.dx[1] = -1;
                    break;
                }
                this.dx[0] = 8;
                this.dx[1] = -7;
                break;
            }
            case 12: {
                this.partIndex[0] = 0;
                this.partIndex[1] = 11;
                this.dy = -23;
                this.armSize[0] = 6;
                this.armSize[1] = 6;
                this.bodySize[0] = 24;
                this.bodySize[1] = 26;
                if (this.variant == 0) {
                    this.dx[0] = 4;
                    this.dx[1] = -1;
                    break;
                }
                this.dx[0] = 6;
                this.dx[1] = -7;
                break;
            }
            case 13: {
                this.partIndex[0] = 0;
                this.partIndex[1] = 12;
                this.dy = -24;
                this.armSize[0] = 6;
                this.armSize[1] = 6;
                this.bodySize[0] = 27;
                this.bodySize[1] = 25;
                if (this.variant == 0) {
                    this.dx[0] = 2;
                    this.dx[1] = -5;
                    break;
                }
                this.dx[0] = 8;
                this.dx[1] = -6;
                break;
            }
            case 14: {
                this.partIndex[0] = 0;
                this.partIndex[1] = 13;
                this.dy = -26;
                this.armSize[0] = 6;
                this.armSize[1] = 6;
                this.bodySize[0] = 15;
                this.bodySize[1] = 27;
                if (this.variant == 0) {
                    this.dx[0] = 4;
                    this.dx[1] = 0;
                    break;
                }
                this.dx[0] = 5;
                this.dx[1] = 0;
                break;
            }
            // Poses 15 to 20 use arm parts 1 to 5 instead of arm 0, with larger arm regions.
            // Several combine parts from other poses: 19 pairs arm 2 from pose 16 with body 17
            // from pose 18, and 20 reuses body 14 from pose 15.
            case 15: {
                this.partIndex[0] = 1;
                this.partIndex[1] = 14;
                this.dy = -17;
                this.armSize[0] = 12;
                this.armSize[1] = 15;
                this.bodySize[0] = 28;
                this.bodySize[1] = 17;
                if (this.variant == 0) {
                    this.dx[0] = 5;
                    this.dx[1] = -3;
                    break;
                }
                this.dx[0] = -1;
                this.dx[1] = -9;
                break;
            }
            case 16: {
                this.partIndex[0] = 2;
                this.partIndex[1] = 15;
                this.dy = -18;
                this.armSize[0] = 25;
                this.armSize[1] = 14;
                this.bodySize[0] = 29;
                this.bodySize[1] = 18;
                if (this.variant == 0) {
                    this.dx[0] = -8;
                    this.dx[1] = -2;
                    break;
                }
                this.dx[0] = -1;
                this.dx[1] = -11;
                break;
            }
            case 17: {
                this.partIndex[0] = 3;
                this.partIndex[1] = 16;
                this.dy = -17;
                this.armSize[0] = 16;
                this.armSize[1] = 15;
                this.bodySize[0] = 24;
                this.bodySize[1] = 17;
                if (this.variant == 0) {
                    this.dx[0] = -1;
                    this.dx[1] = -2;
                    break;
                }
                this.dx[0] = 1;
                this.dx[1] = -6;
                break;
            }
            case 18: {
                this.partIndex[0] = 4;
                this.partIndex[1] = 17;
                this.dy = -7;
                this.armSize[0] = 12;
                this.armSize[1] = 14;
                this.bodySize[0] = 20;
                this.bodySize[1] = 9;
                if (this.variant == 0) {
                    this.dx[0] = 2;
                    this.dx[1] = 0;
                    break;
                }
                this.dx[0] = 2;
                this.dx[1] = -4;
                break;
            }
            case 19: {
                this.partIndex[0] = 2;
                this.partIndex[1] = 17;
                this.dy = -7;
                this.armSize[0] = 25;
                this.armSize[1] = 14;
                this.bodySize[0] = 20;
                this.bodySize[1] = 9;
                if (this.variant == 0) {
                    this.dx[0] = -8;
                    this.dx[1] = 0;
                    break;
                }
                this.dx[0] = -1;
                this.dx[1] = -4;
                break;
            }
            case 20: {
                this.partIndex[0] = 5;
                this.partIndex[1] = 14;
                this.dy = -17;
                this.armSize[0] = 14;
                this.armSize[1] = 15;
                this.bodySize[0] = 28;
                this.bodySize[1] = 17;
                if (this.variant == 0) {
                    this.dx[0] = 6;
                    this.dx[1] = -2;
                    break;
                }
                this.dx[0] = -4;
                this.dx[1] = -10;
                break;
            }
            case 21: {
                // From here on many poses use -1 for the arm, so only the body part is drawn.
                // These cases do not set dy or armSize, and the values from an earlier pose stay in
                // place.
                this.partIndex[0] = -1;
                this.partIndex[1] = 18;
                this.bodySize[0] = 16;
                this.bodySize[1] = 31;
                if (this.variant == 0) {
                    this.dx[1] = 0;
                    break;
                }
                this.dx[1] = 0;
                break;
            }
            case 22: {
                this.partIndex[0] = -1;
                this.partIndex[1] = 19;
                this.bodySize[0] = 20;
                this.bodySize[1] = 25;
                if (this.variant == 0) {
                    this.dx[1] = 0;
                    break;
                }
                this.dx[1] = -4;
                break;
            }
            // Body 20 (9x39) is lowered 36 pixels below posY by the special cases after the
            // switch. Variant 0 shifts it 1 pixel left, while other variants shift it 8 right.
            case 23: {
                this.partIndex[0] = -1;
                this.partIndex[1] = 20;
                this.bodySize[0] = 9;
                this.bodySize[1] = 39;
                if (this.variant == 0) {
                    this.dx[1] = -1;
                    break;
                }
                this.dx[1] = 8;
                break;
            }
            case 24: {
                this.partIndex[0] = -1;
                this.partIndex[1] = 21;
                this.bodySize[0] = 12;
                this.bodySize[1] = 35;
                if (this.variant == 0) {
                    this.dx[1] = -2;
                    break;
                }
                this.dx[1] = 6;
                break;
            }
            case 25: {
                this.partIndex[0] = -1;
                this.partIndex[1] = 22;
                this.bodySize[0] = 18;
                this.bodySize[1] = 26;
                if (this.variant == 0) {
                    this.dx[1] = -4;
                    break;
                }
                this.dx[1] = 2;
                break;
            }
            case 26: {
                this.partIndex[0] = -1;
                this.partIndex[1] = 23;
                this.bodySize[0] = 17;
                this.bodySize[1] = 22;
                if (this.variant == 0) {
                    this.dx[1] = -5;
                    break;
                }
                this.dx[1] = 4;
                break;
            }
            // Pose 27 returns to arm 0 and sets dy and armSize again, so it does not depend on the
            // pose drawn before it.
            case 27: {
                this.partIndex[0] = 0;
                this.partIndex[1] = 24;
                this.dy = -21;
                this.armSize[0] = 6;
                this.armSize[1] = 6;
                this.bodySize[0] = 20;
                this.bodySize[1] = 22;
                if (this.variant == 0) {
                    this.dx[0] = 3;
                    this.dx[1] = 0;
                    break;
                }
                this.dx[0] = 7;
                this.dx[1] = -4;
                break;
            }
            // Poses 28 and 29 share body 25. After the switch, 28 is always drawn plain and 29
            // always mirrored, whatever the variant.
            case 28:
            case 29: {
                this.partIndex[0] = -1;
                this.partIndex[1] = 25;
                this.bodySize[0] = 16;
                this.bodySize[1] = 34;
                if (this.variant == 0) {
                    this.dx[1] = 0;
                    break;
                }
                this.dx[1] = 0;
                break;
            }
            // This branch tests the pose number, not the variant: pose 30, drawn plain, gets -4,
            // and pose 32, drawn mirrored, gets 0.
            case 30:
            case 32: {
                this.partIndex[0] = -1;
                this.partIndex[1] = 26;
                this.bodySize[0] = 20;
                this.bodySize[1] = 40;
                if (poseIndex == 32) {
                    this.dx[1] = 0;
                    break;
                }
                this.dx[1] = -4;
                break;
            }
            // Both branches set -5, so body 27 has the same offset whether drawn plain (31) or
            // mirrored (33).
            case 31:
            case 33: {
                this.partIndex[0] = -1;
                this.partIndex[1] = 27;
                this.bodySize[0] = 26;
                this.bodySize[1] = 44;
                if (this.variant == 0) {
                    this.dx[1] = -5;
                    break;
                }
                this.dx[1] = -5;
                break;
            }
            case 34: {
                this.partIndex[0] = -1;
                this.partIndex[1] = 28;
                this.bodySize[0] = 20;
                this.bodySize[1] = 29;
                if (this.variant == 0) {
                    this.dx[1] = 0;
                    break;
                }
                this.dx[1] = -4;
                break;
            }
            case 35: {
                this.partIndex[0] = -1;
                this.partIndex[1] = 29;
                this.bodySize[0] = 26;
                this.bodySize[1] = 20;
                if (this.variant == 0) {
                    this.dx[1] = -4;
                    break;
                }
                this.dx[1] = -6;
                break;
            }
            case 36: {
                this.partIndex[0] = -1;
                this.partIndex[1] = 30;
                this.bodySize[0] = 32;
                this.bodySize[1] = 14;
                if (this.variant == 0) {
                    this.dx[1] = -4;
                    break;
                }
                this.dx[1] = -12;
                break;
            }
            case 37: {
                this.partIndex[0] = -1;
                this.partIndex[1] = 31;
                this.bodySize[0] = 31;
                this.bodySize[1] = 30;
                // Sets dx[1] to -8 for both variants with no branch.
                this.dx[1] = -8;
                break;
            }
        }
        // Poses 28, 30 and 31 skip all variant handling and use the plain draw at the very end.
        // Poses 29, 32 and 33 use the mirrored draw just before it.
        if (poseIndex != 28 && poseIndex != 30 && poseIndex != 31) {
            if (poseIndex != 29 && poseIndex != 32 && poseIndex != 33) {
                // For the remaining poses, variant 0 is drawn mirrored through drawRegion, using
                // the stored sizes as the source region. Any other variant uses drawImage.
                if (this.variant == 0) {
                    // Poses 23 to 26 and 36 draw only the body, lowered below posY by 36, 28, 10,
                    // 5 and 4 pixels. For example, pose 25 puts the 18x26 body's bottom edge at
                    // posY+10.
                    if (poseIndex == 23) {
                        graphics.drawRegion(this.bodyParts[this.partIndex[1]], 0, 0, this.bodySize[0], this.bodySize[1], Sprite.TRANS_MIRROR, this.posX + this.dx[1] + this.canvas.viewOffsetX, this.posY + this.canvas.viewOffsetY + 36, 36);
                        return;
                    }
                    if (poseIndex == 24) {
                        graphics.drawRegion(this.bodyParts[this.partIndex[1]], 0, 0, this.bodySize[0], this.bodySize[1], Sprite.TRANS_MIRROR, this.posX + this.dx[1] + this.canvas.viewOffsetX, this.posY + this.canvas.viewOffsetY + 28, 36);
                        return;
                    }
                    if (poseIndex == 25) {
                        graphics.drawRegion(this.bodyParts[this.partIndex[1]], 0, 0, this.bodySize[0], this.bodySize[1], Sprite.TRANS_MIRROR, this.posX + this.dx[1] + this.canvas.viewOffsetX, this.posY + this.canvas.viewOffsetY + 10, 36);
                        return;
                    }
                    if (poseIndex == 26) {
                        graphics.drawRegion(this.bodyParts[this.partIndex[1]], 0, 0, this.bodySize[0], this.bodySize[1], Sprite.TRANS_MIRROR, this.posX + this.dx[1] + this.canvas.viewOffsetX, this.posY + this.canvas.viewOffsetY + 5, 36);
                        return;
                    }
                    if (poseIndex == 36) {
                        graphics.drawRegion(this.bodyParts[this.partIndex[1]], 0, 0, this.bodySize[0], this.bodySize[1], Sprite.TRANS_MIRROR, this.posX + this.dx[1] + this.canvas.viewOffsetX, this.posY + this.canvas.viewOffsetY + 4, 36);
                        return;
                    }
                    // The arm is drawn before the body, so the body covers any overlap. Anchor 36
                    // is BOTTOM|LEFT, so posY (plus dy for the arm) is each part's bottom edge.
                    if (this.partIndex[0] >= 0) {
                        graphics.drawRegion(this.armParts[this.partIndex[0]], 0, 0, this.armSize[0], this.armSize[1], Sprite.TRANS_MIRROR, this.posX + this.dx[0] + this.canvas.viewOffsetX, this.posY + this.dy + this.canvas.viewOffsetY, 36);
                    }
                    graphics.drawRegion(this.bodyParts[this.partIndex[1]], 0, 0, this.bodySize[0], this.bodySize[1], Sprite.TRANS_MIRROR, this.posX + this.dx[1] + this.canvas.viewOffsetX, this.posY + this.canvas.viewOffsetY, 36);
                    // Pose 6 adds face 0 (6x11) with its top at posY-22 and the 3x3 overlay with
                    // its top at posY-3, both anchored TOP|LEFT (20).
                    if (poseIndex == 6) {
                        graphics.drawRegion(this.faceImages[0], 0, 0, 6, 11, Sprite.TRANS_MIRROR, this.posX + this.dx[1] + 1 + this.canvas.viewOffsetX, this.posY - 25 + 3 + this.canvas.viewOffsetY, 20);
                        graphics.drawRegion(this.bodyOverlay, 0, 0, 3, 3, Sprite.TRANS_MIRROR, this.posX + this.dx[1] + 3 + this.canvas.viewOffsetX, this.posY - 25 + 22 + this.canvas.viewOffsetY, 20);
                        return;
                    }
                    // Pose 8 draws face 1 (9x10) instead, starting 4 pixels left of the body in
                    // this mirrored branch.
                    if (poseIndex == 8) {
                        graphics.drawRegion(this.faceImages[1], 0, 0, 9, 10, Sprite.TRANS_MIRROR, this.posX + this.dx[1] - 4 + this.canvas.viewOffsetX, this.posY - 25 + 3 + this.canvas.viewOffsetY, 20);
                        return;
                    }
                } else {
                    // Same special cases and vertical shifts as the mirrored branch; only the
                    // horizontal positions differ, through the dx values set per variant.
                    if (poseIndex == 23) {
                        graphics.drawImage(this.bodyParts[this.partIndex[1]], this.posX + this.dx[1] + this.canvas.viewOffsetX, this.posY + this.canvas.viewOffsetY + 36, 36);
                        return;
                    }
                    if (poseIndex == 24) {
                        graphics.drawImage(this.bodyParts[this.partIndex[1]], this.posX + this.dx[1] + this.canvas.viewOffsetX, this.posY + this.canvas.viewOffsetY + 28, 36);
                        return;
                    }
                    if (poseIndex == 25) {
                        graphics.drawImage(this.bodyParts[this.partIndex[1]], this.posX + this.dx[1] + this.canvas.viewOffsetX, this.posY + this.canvas.viewOffsetY + 10, 36);
                        return;
                    }
                    if (poseIndex == 26) {
                        graphics.drawImage(this.bodyParts[this.partIndex[1]], this.posX + this.dx[1] + this.canvas.viewOffsetX, this.posY + this.canvas.viewOffsetY + 5, 36);
                        return;
                    }
                    if (poseIndex == 36) {
                        graphics.drawImage(this.bodyParts[this.partIndex[1]], this.posX + this.dx[1] + this.canvas.viewOffsetX, this.posY + this.canvas.viewOffsetY + 4, 36);
                        return;
                    }
                    if (this.partIndex[0] >= 0) {
                        graphics.drawImage(this.armParts[this.partIndex[0]], this.posX + this.dx[0] + this.canvas.viewOffsetX, this.posY + this.dy + this.canvas.viewOffsetY, 36);
                    }
                    graphics.drawImage(this.bodyParts[this.partIndex[1]], this.posX + this.dx[1] + this.canvas.viewOffsetX, this.posY + this.canvas.viewOffsetY, 36);
                    // Plain faces sit 8 or 9 pixels right of the body's left edge, where the
                    // mirrored branch uses +1 and -4.
                    if (poseIndex == 6) {
                        graphics.drawImage(this.faceImages[0], this.posX + this.dx[1] + 8 + this.canvas.viewOffsetX, this.posY - 25 + 3 + this.canvas.viewOffsetY, 20);
                        graphics.drawImage(this.bodyOverlay, this.posX + this.dx[1] + 8 + this.canvas.viewOffsetX, this.posY - 25 + 22 + this.canvas.viewOffsetY, 20);
                        return;
                    }
                    if (poseIndex == 8) {
                        graphics.drawImage(this.faceImages[1], this.posX + this.dx[1] + 9 + this.canvas.viewOffsetX, this.posY - 25 + 3 + this.canvas.viewOffsetY, 20);
                        return;
                    }
                }
                // Every other pose ends here after drawing its arm and body.
                return;
            }
            // Mirrored draw for poses 29, 32 and 33, regardless of variant.
            graphics.drawRegion(this.bodyParts[this.partIndex[1]], 0, 0, this.bodySize[0], this.bodySize[1], Sprite.TRANS_MIRROR, this.posX + this.dx[1] + this.canvas.viewOffsetX, this.posY + this.canvas.viewOffsetY, 36);
            return;
        }
        // Plain draw for poses 28, 30 and 31, regardless of variant.
        graphics.drawImage(this.bodyParts[this.partIndex[1]], this.posX + this.dx[1] + this.canvas.viewOffsetX, this.posY + this.canvas.viewOffsetY, 36);
    }

    /**
     * Does nothing while faceImages[0] is set, so only the first call after construction or after
     * releaseImages loads anything. Every getImage call falls between loadResource and
     * releaseResources of the same resource.
     */
    public final void loadImages() {
        if (this.faceImages[0] == null) {
            this.loader.loadResource("lxchu");
            this.faceImages[0] = this.loader.getImage(0);
            this.faceImages[1] = this.loader.getImage(1);
            this.bodyOverlay = this.loader.getImage(2);
            // Images 3 to 8 become armParts[0..5] and images 9 to 40 become bodyParts[0..31]; for
            // example, i = 10 stores image 13 in bodyParts[4].
            for (int i = 0; i < 38; ++i) {
                if (i < 6) {
                    this.armParts[i] = this.loader.getImage(i + 3);
                    continue;
                }
                this.bodyParts[i - 6] = this.loader.getImage(i + 3);
            }
            this.shotImage = this.loader.getImage(41);
            this.aimImage = this.loader.getImage(42);
            this.itemImages[0] = this.loader.getImage(43);
            this.itemImages[1] = this.loader.getImage(44);
            // Landing images are stored in reverse order of their resource indexes: 46 goes to
            // slot 0 and 45 to slot 1.
            this.landingImages[0] = this.loader.getImage(46);
            this.landingImages[1] = this.loader.getImage(45);
            this.loader.releaseResources();
        }
    }
}
