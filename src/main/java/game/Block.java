package game;

final class Block
        extends Actor {
    public int level;
    public int hits;
    public int maxHeight;
    public byte energy;
    public boolean active;
    public byte[] sizes;

    /**
     * Levels 0 to 2 set the size. Any other level leaves height and maxHeight at 0 and both sizes
     * at 0.
     */
    public Block(int level, int x, int y, int variant) {
        this.level = level;
        this.posX = x;
        this.posY = y;
        this.variant = (byte) variant;
        this.timer = 0;
        this.hits = 0;
        this.mode = 0;

        this.active = true;
        this.sizes = new byte[2];
        if (level == 0) {
            this.height = 60;
            // Height starts at maxHeight. Each level adds 20 to the height, giving 60, 80 and 100.
            this.maxHeight = 60;
            this.sizes[0] = 14;
            this.sizes[1] = 20;
        } else if (level == 1) {
            this.height = 80;
            this.maxHeight = 80;
            this.sizes[0] = 15;
            this.sizes[1] = 24;
        } else if (level == 2) {
            this.height = 100;
            this.maxHeight = 100;
            this.sizes[0] = 17;
            this.sizes[1] = 25;
        }
    }
}
