package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	private Image[] bgImages;
	private int screenState;
	private Image backgroundImage;
	private Image[] iconImages;
	private Boss boss;
	private Image[] bossImages;
	private int[] buttonRects;
	private Font font;
	private Image[] bridgeImages;
	private Image[] menuImages;
	private byte attackStep;
	boolean running;
	public boolean needsRepaint;
	boolean paused;
	private int playerMode;
	private byte attackTimer;
	private int[][] highlightBlocks;
	private int clipHeight;
	private int upperX;
	private int modeCounter;
	private final byte[][][] monsterFrames;
	private final byte[][] monsterFrameSizes;
	private int[] bossData;
	public int movedX;
	public int version;
	public int val;
	private byte[][] blockData;
	private Image cameraImage;
	private Image[] numImages = new Image[4];
	private Image cleanerImg;
	private Image toggleImg;
	private Hero hero;
	private Monster[] monsters;
	private Image[] monsterImages;
	private Image tileImages;
	private Prop prop;
	private Image dialogImg;

	// Returns 0 when the rectangle misses the boss, 1 or 2 when it hits.
	private int hitBoss(int x, int y, int width, int height, int side, int attack) {
		if (boss == null) {
			return 0;
		} else if (boss.energy >= 6) {
			return 0;
		} else {
			// Counter windows only apply to a nonzero attack. When attack is 0 the only test is
			// the body box below.
			if (attack != 0) {
				if (boss.level == 0) {
					if (boss.energy == 1) {
						if (boss.pose == 0 && boss.counter >= 2 && boss.counter <= 4) {
							if (boss.varient == 0
									&& intersects(boss.posX - 12, boss.posY - 16, 24, 8, x, y, width, height)) {
								boss.energy = 5;
								boss.counter = 0;
								return 2;
							}

							if (boss.varient == 1
									&& intersects(boss.posX + 16 + 12, boss.posY - 16, 24, 8, x, y, width, height)) {
								boss.energy = 5;
								boss.counter = 0;
								return 2;
							}
						} else if (boss.pose == 1 && boss.counter >= 3 && boss.counter <= 6) {
							if (boss.varient == 0
									&& intersects(boss.posX - 12, boss.posY - 16, 24, 8, x, y, width, height)) {
								boss.energy = 5;
								boss.counter = 0;
								return 2;
							}

							if (boss.varient == 1
									&& intersects(boss.posX + 16 + 12, boss.posY - 16, 24, 8, x, y, width, height)) {
								boss.energy = 5;
								boss.counter = 0;
								return 2;
							}
						}
					}
				} else if (boss.level == 1) {
					// The parentheses let any counter of 6 or less pass regardless of pose. This
					// differs from levels 0 and 2, which need both bounds and a pose.
					if (boss.energy == 1
							&& ((boss.pose == 0 && boss.counter >= 4) || (boss.counter <= 6))
							) {
						if (boss.varient == 0
								&& intersects(boss.posX - 8, boss.posY - 20, 16, 12, x, y, width, height)) {
							boss.energy = 5;
							boss.counter = 0;
							return 2;
						}

						if (boss.varient == 1
								&& intersects(boss.posX + 16 + 8, boss.posY - 20, 16, 12, x, y, width, height)) {
							boss.energy = 5;
							boss.counter = 0;
							return 2;
						}
					}
				} else if (boss.level == 2 && boss.energy == 1) {
					if (boss.pose == 0 && boss.counter >= 2 && boss.counter <= 4) {
						if (boss.varient == 0 && intersects(boss.posX - 12, boss.posY - 16, 24, 8, x, y, width, height)) {
							boss.energy = 5;
							boss.counter = 0;
							return 2;
						}

						if (boss.varient == 1
								&& intersects(boss.posX + 16 + 12, boss.posY - 16, 24, 8, x, y, width, height)) {
							boss.energy = 5;
							boss.counter = 0;
							return 2;
						}
					} else if (boss.pose == 1 && boss.counter >= 3 && boss.counter <= 8) {
						if (boss.varient == 0 && intersects(boss.posX + 14, boss.posY - 20, 12, 12, x, y, width, height)) {
							boss.energy = 5;
							boss.counter = 0;
							return 2;
						}

						if (boss.varient == 1 && intersects(boss.posX + 2, boss.posY - 20, 12, 12, x, y, width, height)) {
							boss.energy = 5;
							boss.counter = 0;
							return 2;
						}
					}
				}
			}

			// Fallback body box for every attack: 16 wide, 32 tall, starting 8 right of posX and
			// 16 above posY. Reached when no counter window above returned 2.
			if (intersects(boss.posX + 8, boss.posY - 16, 16, 32, x, y, width, height)) {
				if (boss.energy == 3) {
					return 1;
				} else if (boss.energy == 5) {
					return 1;
				} else {
					// A hit from the side the boss is not facing counts as a clean hit and calls
					// chooseBossAction. Side 0 requires x at or right of posX + 8 with varient 0,
					// and side 1 requires x at or left of it with varient 1.
					if ((side == 0 && x >= boss.posX + 8 && boss.varient == 0)
							|| (side == 1 && x <= boss.posX + 8 && boss.varient == 1)) {
						damageBoss(attack);
						chooseBossAction(boss);
						return 1;
					} else {
						// Frontal hits only damage in energy 0, 1 or 4. Any other state skips
						// damage, resets the counter and returns 2.
						if (boss.energy == 0 || boss.energy == 4 || boss.energy == 1) {
							damageBoss(attack);
						} else {
							boss.energy = 5;
							boss.counter = 0;
						}

						return 2;
					}
				}
			} else {
				return 0;
			}
		}
	}

	private void damageBoss(int attack) {
		// Attacks other than 0 and 3 subtract column 0 of hero.regions from hits. Attacks 0 and 3
		// use column 1 against stamina instead.
		if (attack != 0 && attack != 3) {
			boss.hits -= hero.regions[attack][0][0];
			boss.counter = 0;
			boss.energy = 3;
			return;
		}

		// Energy 4 ignores these hits. Once stamina is 0 or below, the next hit moves the boss to
		// energy 4 instead of lowering stamina further, so stamina can end below zero by one step.
		if (boss.energy != 4) {
			if (boss.stamina <= 0) {
				boss.counter = 0;
				boss.energy = 4;
				needsRepaint = true;
				return;
			}

			boss.stamina -= hero.regions[attack][1][0];
			boss.energy = 3;
			boss.counter = 0;
			return;
		}
	}

	private int hitPlayer(int x, int y, int width, int height, int damage, byte side, int attack) {
		// These energy values make the hero untouchable, so nothing is tested and 0 is returned.
		if (hero.energy != 11 && hero.energy != 12 && hero.energy != 17 && hero.energy != 19
				&& hero.energy != 21 && hero.energy != 26) {
			int top = hero.posY;
			if (hero.energy == 13) {
				// In energy 13 the hit box sits 40 lower. On a hit, posY itself is shifted by 40
				// so later logic sees the lowered position.
				top = hero.posY + 40;
			}

			// Energies 24 and 25 are the states the hit sets below. A repeat contact there returns
			// 3 and applies no further damage.
			if (hero.energy != 24 && hero.energy != 25) {
				if (intersects(x, y, width, height, hero.posX + 8, top - hero.layer / 2, 16, hero.layer)) {
					if (hero.energy == 13) {
						hero.posY += 40;
					}

					// Only layer heights 32 and 16 pick a hit state. Any other layer keeps its
					// energy but still takes damage.
					if (hero.layer == 32) {
						if (hero.energy == 22) {
							hero.flipped = true;
						} else {
							hero.flipped = false;
						}

						hero.energy = 24;
					} else if (hero.layer == 16) {
						if (hero.energy == 23) {
							hero.flipped = true;
						} else {
							hero.flipped = false;
						}

						hero.energy = 25;
					}

					// Guarding only holds if the facing did not change. Being turned by the hit
					// clears flipped, so the full damage applies.
					byte previousDirection = hero.varient;
					if (side == 0) {
						hero.varient = 1;
					} else {
						hero.varient = 0;
					}

					if (hero.varient != previousDirection) {
						hero.flipped = false;
					}

					// Re-aligns the hero to the 8-pixel tile grid after the shift above.
					if (hero.posY % 8 != 0) {
						snapToGround(hero, 1);
					}

					// A guarded hit takes a quarter of damage for attack 1 and half otherwise,
					// using integer division. For example, damage 7 gives 1 or 3.
					if (hero.flipped) {
						if (attack == 1) {
							hero.hits -= damage / 4;
						} else {
							hero.hits -= damage / 2;
						}
					} else {
						hero.hits -= damage;
					}

					// Hits are clamped at 0 so the value never goes negative.
					if (hero.hits < 0) {
						hero.hits = 0;
					}

					attackStep = 0;
					attackTimer = 0;
					if (playerMode == 2) {
						modeCounter = 0;
						playerMode = 1;
					}

					if (hero.flipped) {
						return 2;
					} else {
						return 1;
					}
				} else {
					return 0;
				}
			} else if (intersects(x, y, width, height, hero.posX + 8, top - hero.layer / 2, 16, hero.layer)) {
				return 3;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	private int hitMonster(Monster monster, int x, int y, int width, int height, int side, int attack) {
		// Energy 7 ignores all hits.
		if (monster.energy == 7) {
			return 0;
		} else {
			if (attack != 0) {
				if (monster.energy == 4 && monster.pose == 2) {
					if (monster.rank == 1) {
						// Counter frames 6 and 7 of pose 2 in energy 4 give a window where the
						// attack box ahead of the monster scores a special hit, returning 2. Rank
						// 1 uses a 16-tall box and rank 2 an 8-tall one.
						if (monster.counter == 6 || monster.counter == 7) {
							if (monster.varient == 0) {
								if (intersects(monster.posX - 12, monster.posY - 16, 24, 16, x, y, width, height)) {
									monster.counter = 0;
									monster.energy = 5;
									return 2;
								}
							} else if (intersects(monster.posX + 16 + 12, monster.posY - 16, 24, 16, x, y, width, height)) {
								monster.counter = 0;
								monster.energy = 5;
								return 2;
							}
						}
					} else if (monster.rank == 2 && (monster.counter == 6 || monster.counter == 7)) {
						if (monster.varient == 0) {
							if (intersects(monster.posX - 12, monster.posY - 16, 24, 8, x, y, width, height)) {
								monster.counter = 0;
								monster.energy = 5;
								return 2;
							}
						} else if (intersects(monster.posX + 16 + 12, monster.posY - 16, 24, 8, x, y, width, height)) {
							monster.counter = 0;
							monster.energy = 5;
							return 2;
						}
					}
				}
			}

			if (intersects(monster.posX + 8, monster.posY - 16, 16, 32, x, y, width, height)) {
				if (monster.energy != 5) {
					if (side == 0) {
						monster.varient = 1;
					} else {
						monster.varient = 0;
					}

					int column = 0;
					// Energy 3 and above, except 6, reads column 1 of the damage tables.
					if (monster.energy >= 3 && monster.energy != 6) {
						column = 1;
					}

					if (attack != 0) {
						if (attack != 3) {
							// Attack 4 always removes a flat 4 hits instead of using a table
							// entry.
							if (attack == 4) {
								monster.hits -= 4;
								monster.counter = 0;
								monster.energy = 5;
							} else {
								monster.hits -= hero.regions[attack][0][column];
								monster.counter = 0;
								monster.energy = 5;
							}

							needsRepaint = true;
							return 1;
						}
					}

					// Energy 6 absorbs hits while physique is spent. It only reaches here for
					// attacks 0 and 3.
					if (monster.energy == 6) {
						return 1;
					}

					if (monster.physique <= 0) {
						monster.counter = 0;
						monster.energy = 6;
					} else {
						// Physique is clamped to 0, and dropping to 0 moves the monster to energy
						// 6 at once.
						monster.physique -= hero.regions[attack][1][column];
						if (monster.physique < 0) {
							monster.physique = 0;
							monster.counter = 0;
							monster.energy = 6;
						} else {
							monster.counter = 0;
							monster.energy = 5;
						}
					}

					needsRepaint = true;
				}

				return 1;
			} else {
				return 0;
			}
		}
	}

	private void chooseMonsterAction(Monster monster) {
		int roll;
		// Roll split: 30% gives value 0, 50% gives value 1, 20% gives value 2. This assumes
		// randomUpTo(100) returns values from 0 to 99.
		if ((roll = GameMidlet.randomUpTo(100)) < 30) {
			monster.value = 0;
		} else if (roll < 80) {
			monster.value = 1;
		} else {
			monster.value = 2;
		}

		monster.varient = (byte) GameMidlet.randomUpTo(1);
		// Delay falls between 6 and 26, assuming randomUpTo(20) includes both ends.
		monster.delay = GameMidlet.randomUpTo(20) + 6;
		monster.counter = 0;
		needsRepaint = true;
	}

	/**
	 * Drops every level asset so the garbage collector can reclaim memory before the next load.
	 * Only the slot contents of bgImages and numImages are cleared; the arrays themselves are
	 * kept.
	 */
	private void releaseResources() {
		cameraImage = null;
		blockData = null;
		tileImages = null;
		bridgeImages[0] = null;
		bridgeImages[1] = null;
		cleanerImg = null;

		int index;
		for (index = 0; index < bgImages.length; ++index) {
			bgImages[index] = null;
		}

		for (index = 0; index < numImages.length; ++index) {
			numImages[index] = null;
		}

		toggleImg = null;
		dialogImg = null;
		releaseMonsters(true);
		releaseProp();
		releaseBoss();
		highlightBlocks = null;
		hero.releaseImages();
		buttonRects = null;
		System.gc();
	}

	private void releaseMonsters(boolean releaseImages) {
		for (int index = 0; index < monsters.length; ++index) {
			monsters[index] = null;
		}

		if (releaseImages) {
			for (int index = 0; index < monsterImages.length; ++index) {
				monsterImages[index] = null;
			}
		}

		System.gc();
	}

	private void releaseBoss() {
		boss = null;
		bossImages = null;
		bossData = null;
		System.gc();
	}

	private void releaseProp() {
		prop = null;
		System.gc();
	}

	// Moves the actor down by 4 unless a solid tile (1 or 3) lies in the row checked.
	private boolean tryFall(Actor actor, boolean move) {
		int left = actor.posX;
		int top = actor.posY - 8;
		int column = left / 8;
		int row = top / 8;
		// posX of -4 would divide to column 0. Forcing -1 makes the scan start at the off-screen
		// column.
		if (actor.posX == -4) {
			column = -1;
		}

		// Tiles are only checked when the feet line is on a row boundary. An unaligned x spans
		// three columns instead of two.
		if (top % 8 == 0) {
			int columns = left % 8 == 0 ? 2 : 3;
			for (int offset = 0; offset < columns; ++offset) {
				if (tileAt(column + offset, row) == 1 || tileAt(column + offset, row) == 3) {
					return false;
				}
			}
		}

		// Called with move false, this only answers whether a fall is possible.
		if (move) {
			actor.posY += 4;
		}

		if (move && actor == hero) {
			hero.fallDistance += 4;
		}

		return true;
	}

	private void drawBoss(Graphics g, Boss target, int frame, byte[][][] frames, byte[][] sizes) {
		// Frame layout: entry 0 holds the part count, then each part takes three bytes for image
		// index, x offset and y offset. Varient 0 draws mirrored with transform 2.
		for (int i = 0; i < frames[frame][target.varient][0]; ++i) {
			if (target.varient == 0) {
				// These two parts use fixed region sizes instead of the sizes table.
				if (target.level == 2 && frame == 10 && i == 1) {
					g.drawRegion(bossImages[frames[frame][target.varient][i * 3 + 1]], 0, 0, 20, 25, 2,
							target.posX + frames[frame][target.varient][i * 3 + 2] + version,
							target.posY + frames[frame][target.varient][i * 3 + 3] + val, 20);
				} else if (target.level == 0 && frame == 12 && i == 0) {
					g.drawRegion(bossImages[frames[frame][target.varient][i * 3 + 1]], 0, 0, 10, 32, 2,
							target.posX + frames[frame][target.varient][i * 3 + 2] + version,
							target.posY + frames[frame][target.varient][i * 3 + 3] + val, 20);
				} else {
					g.drawRegion(bossImages[frames[frame][target.varient][i * 3 + 1]], 0, 0,
							sizes[frames[frame][target.varient][i * 3 + 1]][0],
							sizes[frames[frame][target.varient][i * 3 + 1]][1], 2,
							target.posX + frames[frame][target.varient][i * 3 + 2] + version,
							target.posY + frames[frame][target.varient][i * 3 + 3] + val, 20);
				}
			} else {
				g.drawImage(bossImages[frames[frame][target.varient][i * 3 + 1]],
						target.posX + frames[frame][target.varient][i * 3 + 2] + version,
						target.posY + frames[frame][target.varient][i * 3 + 3] + val, 20);
			}
		}
	}

	private void drawBlocks(Graphics g, byte[][] blocks, int firstRow, int imageIndex) {
		Object unused = null;
		Image image = loadImage(0, imageIndex);

		int row;
		int col;
		for (row = firstRow; row < blocks.length + firstRow; ++row) {
			for (col = 0; col < blocks[0].length; ++col) {
				if (blocks[row - firstRow][col] > 0) {
					// Each 16 by 16 cell is clipped and the strip image is shifted left by (value
					// - 1) * 16 to select tile value. Value 0 is empty. The clip is then restored
					// to the full screen.
					g.setClip(col << 4, row << 4, 16, 16);
					g.drawImage(image, (col << 4) - (blocks[row - firstRow][col] - 1 << 4), row << 4, 20);
				}
			}
		}

		g.setClip(0, 0, upperX, clipHeight);
	}

	private void drawCart(Graphics g, int x, int y) {
		Object unused = null;
		Image image = loadImage(1, 17);
		g.drawImage(image, x, y, 20);
		g.drawRegion(image, 0, 0, 42, 28, 2, x + 58, y, 20);
		g.drawImage(loadImage(1, 18), x + 42, y + 4, 20);
		Image wheel = loadImage(1, 19);
		g.drawImage(wheel, x + 22, y + 28, 20);
		g.drawImage(wheel, x + 69, y + 28, 20);
		System.gc();
	}

	private void drawBridge(Graphics g, int x, int y) {
		g.drawImage(bridgeImages[0], x + 10 + version, y + 46 + val, 20);

		for (int i = 0; i < 4; ++i) {
			g.drawImage(bridgeImages[1], x + 10 + (i << 4) + version, y + 55 + val, 20);
		}

		g.drawRegion(bridgeImages[0], 0, 0, 16, 27, 2, x + 10 + 64 + version, y + 46 + val, 20);
	}

	private void drawCleaner(Graphics g, int x, int y) {
		g.drawImage(cleanerImg, x + version, y + val, 20);
	}

	private void drawMonster(Graphics g, Monster monster, int frame) {
		for (int i = 0; i < monsterFrames[frame][monster.varient][0]; ++i) {
			if (monster.varient == 0) {
				g.drawRegion(monsterImages[monsterFrames[frame][monster.varient][i * 3 + 1]], 0, 0,
						monsterFrameSizes[monsterFrames[frame][monster.varient][i * 3 + 1]][0],
						monsterFrameSizes[monsterFrames[frame][monster.varient][i * 3 + 1]][1], 2,
						monster.posX + monsterFrames[frame][monster.varient][i * 3 + 2] + version,
						monster.posY + monsterFrames[frame][monster.varient][i * 3 + 3] + val, 20);
			} else {
				g.drawImage(monsterImages[monsterFrames[frame][monster.varient][i * 3 + 1]],
						monster.posX + monsterFrames[frame][monster.varient][i * 3 + 2] + version,
						monster.posY + monsterFrames[frame][monster.varient][i * 3 + 3] + val, 20);
			}
		}

	}

	private void drawBelt(Graphics g, int x, int y, int length) {
		for (int i = 0; i < length; ++i) {
			g.setClip(x + (i << 4) + version, y + val, 16, 16);
			// Alternate cells draw 32 pixels further left. The offset flips every 3 units of
			// movedX, which animates the belt.
			if ((i + 1) % 2 == 1) {
				g.drawImage(tileImages, x + (i << 4) - (movedX / 3 % 2 << 4) + version, y + val, 20);
			} else {
				g.drawImage(tileImages, x + (i << 4) - (movedX / 3 % 2 << 4) - 32 + version, y + val, 20);
			}
		}

		g.setClip(0, 0, upperX, clipHeight);
	}

	private void faceHero(Actor actor) {
		// Ties face left, which is varient 0. needsRepaint is only set when the facing actually
		// changes.
		if (actor.posX >= hero.posX) {
			if (actor.varient != 0) {
				actor.varient = 0;
				needsRepaint = true;
			}
		} else if (actor.varient != 1) {
			actor.varient = 1;
			needsRepaint = true;
		}

	}
}
