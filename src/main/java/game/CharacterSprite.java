/*
 * Draws a figure built from layered images, placed relative to the canvas view offset. The
 * constructor loads four skin-dependent images and one extra image. draw picks a frame by mode,
 * and drawFrame reads that frame's layer list for the current variant from drawData. Variant 0
 * layers are drawn plain and other variants mirrored. Mode 1 adds the extra image above the
 * figure, mode 2 animates from the canvas frame counter, and any other mode draws nothing.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class CharacterSprite
        extends Actor {
    // per frame and variant: layer count, then (image, dx, dy) for each layer
    private int[][][] drawData;
    private int[] animOrder;
    /**
     * Width and height of images 0 to 3, used only as the source region when a layer is mirrored.
     * Image 4 has no entry because no drawData layer uses it.
     */
    private int[][] imageSizes = new int[][]{{8, 8}, {13, 22}, {15, 21}, {15, 21}};
    private int skin;
    public GameCanvas canvas;
    private Image[] images = null;

    /**
     * Skin selects a block of four images from the first resource: images 4*skin to 4*skin+3, so
     * skin 2 gives 8 to 11.
     */
    public CharacterSprite(GameMidlet gameMidlet, GameCanvas gameCanvas, int skin, int mode, int x, int y, int variant) {
        this.drawData = new int[][][]{new int[][]{new int[]{2, 0, 3, - 30, 1, 2, - 22}, new int[]{2, 0, 5, - 30, 1, 1, - 22}}, new int[][]{new int[]{2, 0, 3, - 29, 2, 1, - 21}, new int[]{2, 0, 5, - 29, 2, 0, - 21}}, new int[][]{new int[]{2, 0, 3, - 29, 3, 1, - 21}, new int[]{2, 0, 5, - 29, 3, 0, - 21}}};
        this.animOrder = new int[]{1, 0, 2, 0};
        this.canvas = gameCanvas;
        this.mode = mode;
        this.skin = skin;
        this.posX = x;
        this.posY = y;
        this.variant = (byte) variant;
        this.images = new Image[5];
        gameMidlet.loadResource("women");
        for (int i = 0; i < 4; ++i) {
            this.images[i] = gameMidlet.getImage(i + (this.skin << 2));
        }
        gameMidlet.releaseResources();
        gameMidlet.loadResource("soldier");
        this.images[4] = gameMidlet.getImage(20);
        gameMidlet.releaseResources();
    }

    private void drawFrame(Graphics graphics, int frameIndex) {
        // Each layer takes three entries after the count, so layer n reads indexes 3n+1 to 3n+3.
        // For example, frame 0 with variant 0 draws image 0 at (3, -30), then image 1 at (2, -22).
        for (int layer = 0; layer < this.drawData[frameIndex][this.variant][0]; ++layer) {
            if (this.variant == 0) {
                // Anchor 20 is TOP|LEFT, so posY plus the negative offset is the layer's top edge.
                graphics.drawImage(this.images[this.drawData[frameIndex][this.variant][layer * 3 + 1]], this.posX + this.drawData[frameIndex][this.variant][layer * 3 + 2] + this.canvas.viewOffsetX, this.posY + this.drawData[frameIndex][this.variant][layer * 3 + 3] + this.canvas.viewOffsetY, 20);
                continue;
            }
            // mirrored for the other facing
            graphics.drawRegion(this.images[this.drawData[frameIndex][this.variant][layer * 3 + 1]], 0, 0, this.imageSizes[this.drawData[frameIndex][this.variant][layer * 3 + 1]][0], this.imageSizes[this.drawData[frameIndex][this.variant][layer * 3 + 1]][1], Sprite.TRANS_MIRROR, this.posX + this.drawData[frameIndex][this.variant][layer * 3 + 2] + this.canvas.viewOffsetX, this.posY + this.drawData[frameIndex][this.variant][layer * 3 + 3] + this.canvas.viewOffsetY, 20);
        }
    }

    public final void draw(Graphics graphics) {
        if (this.mode == 0) {
            this.drawFrame(graphics, 2);
        } else if (this.mode == 1) {
            this.drawFrame(graphics, 2);
            graphics.drawImage(this.images[4], this.posX + 2 + this.canvas.viewOffsetX, this.posY + this.canvas.viewOffsetY - 32 - 13, 20);
        } else if (this.mode == 2) {
            // The frame counter picks the animation step, cycling through the four entries of
            // animOrder.
            int frame = this.canvas.frameCount % 4;
            this.drawFrame(graphics, this.animOrder[frame]);
        }
    }
}
