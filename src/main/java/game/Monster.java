package game;

/**
 * An enemy whose size depends on tier: tier 0 is 12 high with reach 18, and every other tier is 18
 * high with reach 20.
 */
final class Monster
        extends Actor {
    public int[] history;
    public int restHeight;
    public int reach;
    public byte step = 0;
    public byte tier;
    public byte kind;
    public byte phase = 0;
    public int counter = 15;
    public boolean alive = false;

    public Monster(int kind, int tier, int posX, int posY, int variant) {
        this.kind = (byte) kind;
        this.tier = (byte) tier;
        this.posX = posX;
        this.posY = posY;
        this.variant = (byte) variant;
        this.mode = 0;
        this.history = new int[4];
        this.history[0] = 0;
        if (this.tier == 0) {
            this.height = 12;
            // restHeight keeps the starting height, so the current height can change and still be
            // restored.
            this.restHeight = 12;
            this.reach = 18;
        } else {
            this.height = 18;
            this.restHeight = 18;
            this.reach = 20;
        }
    }
}
