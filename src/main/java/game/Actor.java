/*
 * Position, size, health, variant, mode and timer state shared by actors.
 */
package game;

public abstract class Actor {
    public int width;
    public int health;
    public byte variant;
    public int targetX = 0;
    public int mode;
    public int timer;
    public int posX;
    public int posY;
}
