package game;

final class Block
        extends Actor {
    public int level;
    public int waitTime;
    public int stamina;
    public byte attackMove;
    public boolean stepped;
    public byte[] damage;

    /**
     * Levels 0 to 2 set the gauges. Any other level leaves health and stamina at 0 and both damages
     * at 0.
     */
    public Block(int level, int x, int y, int variant) {
        this.level = level;
        this.posX = x;
        this.posY = y;
        this.variant = (byte) variant;
        this.timer = 0;
        this.waitTime = 0;
        this.mode = 0;

        this.stepped = true;
        this.damage = new byte[2];
        if (level == 0) {
            this.health = 60;
            // Health starts equal to stamina. Each level adds 20 to both, giving 60, 80 and 100.
            this.stamina = 60;
            this.damage[0] = 14;
            this.damage[1] = 20;
        } else if (level == 1) {
            this.health = 80;
            this.stamina = 80;
            this.damage[0] = 15;
            this.damage[1] = 24;
        } else if (level == 2) {
            this.health = 100;
            this.stamina = 100;
            this.damage[0] = 17;
            this.damage[1] = 25;
        }
    }
}
