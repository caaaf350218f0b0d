package game;

/**
 * An enemy whose gauges depend on tier: tier 0 has 12 health and deals 18 damage, and every other tier
 * has 18 health and deals 20.
 */
final class Monster
        extends Actor {
    public int[] shot;
    public int stamina;
    public int damage;
    public byte idleAction = 0;
    public byte tier;
    public byte kind;
    public byte phase = 0;
    public int duration = 15;
    public boolean stepped = false;

    public Monster(int kind, int tier, int posX, int posY, int variant) {
        this.kind = (byte) kind;
        this.tier = (byte) tier;
        this.posX = posX;
        this.posY = posY;
        this.variant = (byte) variant;
        this.mode = 0;
        this.shot = new int[4];
        this.shot[0] = 0;
        if (this.tier == 0) {
            this.health = 12;
            // stamina starts equal to health; hits spend it apart from health, and when it is spent
            // the monster is stunned.
            this.stamina = 12;
            this.damage = 18;
        } else {
            this.health = 18;
            this.stamina = 18;
            this.damage = 20;
        }
    }
}
