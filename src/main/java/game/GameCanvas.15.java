package game;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
/*--------------------------------------------------------------------------------------------------------*/
	// game phase
	boolean running;
	
	public boolean dirty;
	boolean gameOver2;
	private int scrollX, scrollY;
	private int cameraX, cameraY;
	private int stage, checkpoint, stageIndex;
	public int cameraX2, cameraX3, cameraY2;
	private int frameIndex;
	
	// objects
	private GameMidlet engine;
	private PlayerSprite player;
	private Block hero;
	private MenuScreen inputHandler;
	
	private Image background, cursorImage2;
	private Image[] sprites, digitImages2;
	
	// tables
	private final byte[] kickSeq;
	private int[][] bulletSlots;
	
/*--------------------------------------------------------------------------------------------------------*/
	public final void saveState(DataOutputStream stream)
	{
		// Writes five ints in a fixed order: stage index, checkpoint, pose, then both offsets; a
		// loader must read them back in the same order. Any write failure is only printed, so a
		// partial record can be left in the stream.
		try
		{
			stream.writeInt(stageIndex);
			stream.writeInt(checkpoint);
			stream.writeInt(player.pose);
			stream.writeInt(player.offsets[0]);
			stream.writeInt(player.offsets[1]);
		}
		catch( Exception e)
		{
			e.printStackTrace();
		}
	}
/*--------------------------------------------------------------------------------------------------------*/

	private boolean canReach(Actor actor) 
	{
		if( player.mode == 12 || player.mode == 11 || player.mode == 19 || player.mode == 21 || player.mode == 17 || player.mode == 9)
			return false;
		// Rejects actors 32 or more pixels off vertically; in mode 13 the player's reference point
		// is taken 40 pixels lower.
		if(player.mode != 13 && Math.abs(actor.posY - player.posY) >= 32  ||  player.mode == 13 && Math.abs(actor.posY - (player.posY + 40)) >= 32)
			return false;
		
		boolean hitWall0 = true, hitWall1 = true, hitWall2 = true;
		int x0 = actor.posX + 8;
		int y0 = actor.posY;
		int x1 = player.posX + 8;
		int y1 = player.posY;
		if(player.mode == 13)
			y1 += 40;
		
		// Scans only when the actor faces the player: variant 0 looks left from an actor at or
		// right of the player.
		if(actor.posX >= player.posX && actor.variant == 0)
		{
			// scan four rows to the left until a wall tile blocks the line
			for(int i = 0; ; i++)
			{	
				if(hitWall0)
				{
					if( tileAt(x0 / 8 - i, (y0 - 8) / 8) == 2 )
						hitWall0 = false;
					// Tests a point at the tile centre (+4) against a box 16 wide and player.layer
					// tall, centred vertically on the player.
					if( isInRange(x0 - (i << 3) + 4, (y0 - 8) + 4, x1, y1 - player.layer / 2, 16, player.layer) )
						return true;
				}
				if(hitWall1)
				{
					if( tileAt(x0 / 8 - i, (y0 - 8 * 2) / 8) == 2 )
						hitWall1 = false;
					if( isInRange(x0 - (i << 3) + 4, (y0 - 8 * 2) + 4, x1, y1 - player.layer / 2, 16, player.layer) )
						return true;
				}
				if(hitWall2)
				{
					if( tileAt(x0 / 8 - i, (y0 - 8 * 3) / 8) == 2 )
						hitWall2 = false;
					if( isInRange(x0 - (i << 3) + 4, (y0 - 8 * 3) + 4, x1, y1 - player.layer / 2, 16, player.layer) )
						return true;
				}
				if( tileAt(x0 / 8 - i, (y0 - 8 * 4) / 8) == 2 )
					return false;
				if( isInRange(x0 - (i << 3) + 4, (y0 - 8 * 4) + 4, x1, y1 - player.layer / 2, 16, player.layer) )
					return true;
			}
		}
		else if(actor.posX < player.posX && actor.variant == 1)
		{
			// scan four rows to the right until a wall tile blocks the line
			for(int i = 0; ; i++)
			{	
				if(hitWall0)
				{
					if( tileAt(x0 / 8 + i, (y0 - 8) / 8) == 2 )
						hitWall0 = false;
					if( isInRange(x0 + (i << 3) + 4, (y0 - 8) + 4, x1, y1 - player.layer / 2, 16, player.layer) )
						return true;
				}
				if(hitWall1)
				{
					if( tileAt(x0 / 8 + i, (y0 - 8 * 2) / 8) == 2 )
						hitWall1 = false;
					if( isInRange(x0 + (i << 3) + 4, (y0 - 8 * 2) + 4, x1, y1 - player.layer / 2, 16, player.layer) )
						return true;
				}
				if(hitWall2)
				{
					if( tileAt(x0 / 8 + i, (y0 - 8 * 3) / 8) == 2 )
						hitWall2 = false;
					if( isInRange(x0 + (i << 3) + 4, (y0 - 8 * 3) + 4, x1, y1 - player.layer / 2, 16, player.layer) )
						return true;
				}
				if( tileAt(x0 / 8 + i, (y0 - 8 * 4) / 8) == 2 )
					return false;
				if( isInRange(x0 + (i << 3) + 4, (y0 - 8 * 4) + 4, x1, y1 - player.layer / 2, 16, player.layer) )
					return true;
			}
		}
		return false;
	}
	
	private void setCamera(int x, int y)
	{
		cameraX = x;
		cameraY = y;
		updateCamera2();
	}
	
	private void setScroll(int x, int y)
	{
		scrollX = x;
		scrollY = y;
	}

	private void kill(Monster monster)
	{
		monster.counter = 300;
		monster.timer = 0;
		monster.mode = 3;
		dirty = true;
	}
	
	private static void startWalk(Monster monster, int x)
	{
		if(monster.kind == 2) return;
		// Kind 2 never walks; a walk lasts 60 ticks.
		monster.counter = 60;
		monster.timer = 0;
		if(monster.posX > x)
			monster.variant = 0;
		else
			monster.variant = 1;
		monster.mode = 1;
	}
	
	private static void startFall(Monster monster, int x)
	{
		// Skipped only for a kind-2 monster still in mode 0; a fall lasts 240 ticks, facing away
		// from x.
		if(monster.mode != 0 || monster.kind != 2)
		{	
			if(monster.posX > x)
				monster.variant = 0;
			else
				monster.variant = 1;
			monster.counter = 240;
			monster.timer = 0;
			monster.mode = 2;
		}
	}

	protected final void showNotify() 
	{
		if(null != inputHandler && inputHandler.state != 0)
			engine.playMusic();
	}
	
/*--------------------------------------------------------------------------------------------------------*/
	private boolean canStep(Actor actor, int direction, int steps)
	{
		if(walkSteps(actor, 0, steps))
		{
			// The move counts only if one of the two tiles just above the actor's tile row, at its
			// column or the next, is of type 1.
			if( tileAt(actor.posX / 8, actor.posY / 8 - 1) == 1 || tileAt(actor.posX / 8 + 1, actor.posY / 8 - 1) == 1 )
				return true;
		}
		else
			return false;
		
		// no floor ahead: step back and keep the facing
		byte savedVariant = actor.variant;
		toggleDirection(actor);
		walkSteps(actor, 0, 1);
		actor.variant = savedVariant;
		return false;
	}
	
	private void checkTriggers()
	{
		// Slots are packed; the first slot with type 0 ends the scan. Fields are type, stage
		// index, stage, then camera x and y.
		for(int i = 0; i < bulletSlots.length && (bulletSlots[i][0] != 0); i++)
		{
			if(bulletSlots[i][0] == 1)
			{
				if(stageIndex == bulletSlots[i][1])
					if(stage == bulletSlots[i][2])
					{
						running = true;
						setCamera(bulletSlots[i][3], bulletSlots[i][4]);
						// Returns right after removal, since removing a slot shifts the later ones
						// and the index would no longer match.
						removeObject(i);
						return;
					}
			}
			else if(bulletSlots[i][0] == 2)
			{
				if(hero.mode == 7)
				{
					running = true;
					setCamera(bulletSlots[i][3], bulletSlots[i][4]);
					removeObject(i);
					
					// bonus points and the first entry is removed as well
					if(hero.level == 0 && bulletSlots[0][0] != 0)
					{
						checkpoint += 5;
						removeObject(0);
						return;
					}
					return;
				}
			}
			else if(bulletSlots[i][0] == 3)
			{
				// Type 3 fires only with both player and hero in mode 0 and the player at or above
				// the slot's y value.
				if(player.mode == 0 && hero.mode == 0 && player.posY <= bulletSlots[i][4])
				{
					running = true;
					removeObject(i);
					return;
				}
			}
		}
	}
}
