package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 游戏画布：实现 Runnable 以驱动主循环。
 */
public final class GameCanvas extends Canvas implements Runnable {

	private Image[] sprites;
	private int hudFlashTimer;
	private Image background;
	private Image[] decorImages;
	private Block boss;
	private Image[] bossFrames;
	private Image sceneOverlay;
	private int[] playerShot;
	private Font font;
	private Image menuPanelImage;
	private Image[] bridgeImages;
	private Image[] helpImages;
	private int stageTimer;
	private final byte[] standAttackFrames;
	private final byte[] bodyFrames;
	private final byte[] armFrames;
	private final byte[] deathFrames;
	private byte frameIndex;
	private final byte[] jumpFrames;
	private final byte[] longJumpFrames;
	private final byte[] climbUpFrames;
	private byte[] stepFrames;
	private final byte[] ropeTopFrames;
	private final byte[] ropeFrames;
	private final byte[] walkFrames;
	private final byte[] crouchAttackFrames;
	private final byte[] crawlFrames;
	private final byte[] ladderEntryFrames;
	private final byte[] ladderFrames;
	private final byte[] ladderTopFrames;
	private final byte[] faceFrames;
	private boolean introSkippable;
	private boolean sceneLocked;
	boolean running;
	public boolean dirty;
	boolean exitRequested;
	private final byte[][][] animationTable;
	private final byte[][][] bossFrameDataA;
	private final byte[][][] bossFrameDataB;
	private final byte[][] bossFrameSizesA;
	private final byte[][] bossFrameSizesB;
	private int screenState;
	private int mapHeight;
	private int mapWidth;
	private int thrownItem;
	private byte moveDirection;
	private int sceneIndex;
	private int dialogIndex;
	private int fadeStep;
	private int fallDrift;
	private int lastDialogIndex;
	private int stageIndex;
	private int inputMode;
	private String speakerName;
	private boolean gameOver;
	private byte dropDepth;
	private byte targetFacing;
	private int[][] throwPath;
	private int scrollX;
	private int scrollY;
	private int cameraX;
	private int cameraY;
	private int[][] itemSlots;
	private int[][][] itemPlacements;
	private int[] itemStates;
	private int resumeInputMode;
	private int menuCursor;
	private int scriptPos;
	private int menuScriptPos;
	private int stageScriptPos;
	private final byte[][] attackFrames;
	private final byte[][][] frameData;
	private final byte[][] frameSizes;
	private final int[][][] spawnPoints;
	private int[][] spawnStates;
	private int pathIndex;
	private int[] bossShot;
	private String dialogText;
	public int frameCount;
	private int textProgress;
	public int viewOffsetY;
	public int viewOffsetX;
	private byte[][] cellData;
	private byte[][] specialData;
	private int[][][] specialIndex;
	private Image sceneBuffer;
	private Image[] buttonImages = new Image[4];
	private GameMidlet engine;
	private Image bannerImage;
	private int[][] particles;
	private Image effectImage;
	private PlayerSprite player;
	private short[] scriptData;
	private Monster[] enemies;
	private Image[] soldierImages;
	private MenuScreen menuScreen;
	private int[][] triggerSlots;
	private int waitTimer;
	private Image waterImage;
	private CharacterSprite characterSprite;
	private Image dialogBackground;

    private static final int SCREEN_FULL   = 16;
    private static final int SCREEN_WORLD  = 70;
    private static final int TILE_BRICK  = 2;

    // =================== 常量 ===================
    private static final int TILE = 8;

	public GameCanvas(GameMidlet engine) {
		helpImages = null;
		menuScreen = null;
		playerShot = null;
		enemies = new Monster[5];
		soldierImages = new Image[24];
		// Each attack row holds 9 entries, so recoilMonster sets timer to 8 for every tier; a
		// tier must be 0 to 2.
		attackFrames = new byte[][] { { 3, 3, 3, 4, 4, 5, 5, 6, 6 }, { 7, 7, 7, 8, 8, 9, 9, 10, 10 },
				{ 7, 7, 7, 11, 11, 12, 12, 13, 13 } };
		frameSizes = new byte[][] { { 8, 6 }, { 10, 26 }, { 20, 25 }, { 20, 25 }, { 25, 25 }, { 19, 25 }, { 24, 25 },
				{ 21, 25 }, { 9, 13 }, { 9, 11 }, { 14, 8 }, { 5, 9 }, { 6, 7 }, { 14, 16 }, { 7, 20 }, { 21, 8 },
				{ 24, 23 }, { 15, 12 }, { 29, 7 }, { 9, 10 } };
		// Each entry has two rows selected by index 0 or 1. The first byte of a row equals the
		// number of three-byte groups after it, so a row's length is always 1 + 3 * n; for
		// example, a leading 4 is followed by 12 bytes. Keep this rule when editing rows, or
		// readers of the row will run past its end.
		frameData = new byte[][][] {
				{ { 2, 0, 5, -32, 1, 3, -26 }, 
				{ 2, 0, 3, -32, 1, 3, -26 } },
				{ { 2, 0, 4, -31, 2, -2, -25 }, 
				{ 2, 0, 4, -31, 2, -2, -25 } },
				{ { 2, 0, 5, -31, 3, -2, -25 }, 
				{ 2, 0, 3, -31, 3, -2, -25 } },
				{ { 2, 0, 9, -31, 4, -1, -25 }, 
				{ 2, 0, -1, -31, 4, -8, -25 } },
				{ { 3, 0, 2, -31, 5, -2, -25, 9, 0, -31 }, 
				{ 3, 0, 6, -31, 5, -1, -25, 9, 7, -31 } },
				{ { 3, 0, 3, -29, 7, 0, -25, 10, -8, -23 }, 
				{ 3, 0, 5, -29, 7, -5, -25, 10, 10, -23 } },
				{ { 3, 0, 0, -29, 7, -3, -25, 11, -2, -23 }, 
				{ 3, 0, 8, -29, 7, -2, -25, 11, 13, -23 } },
				{ { 3, 0, 9, -31, 4, -1, -25, 13, 22, -33 }, 
				{ 3, 0, -1, -31, 4, -8, -25, 13, -19, -33 } },
				{ { 4, 0, 2, -31, 5, -2, -25, 14, -2, -52, 8, -2, -33 }, 
				{ 4, 0, 6, -31, 5, -1, -25, 14, 11, -52, 8, 9, -33 } },
				{ { 4, 0, 0, -29, 15, -25, -18, 6, -7, -25, 16, -25, -43 }, 
				{ 4, 0, 8, -29, 15, 20, -18, 6, -2, -25, 16, 17, -43 } },
				{ { 3, 0, 0, -29, 15, -25, -18, 6, -7, -25 }, 
				{ 3, 0, 8, -29, 15, 20, -18, 6, -2, -25 } },
				{ { 5, 0, 3, -29, 7, 0, -25, 15, -28, -21,10, -8, -23, 18, -28, -19 },
				{ 5, 0, 5, -29, 7, -5, -25,15, 23, -21, 10, 10, -23, 18, 16, -19 } },
				{ { 5, 0, 0, -29, 13, 0, -35, 7, -3, -25, 12, -4, -24, 17, -31, -22 },
				{ 5, 0, 8, -29, 13, 2, -35, 7, -2, -25, 12, 14, -24, 17, 32, -22} },
				{ { 4, 0, 0, -29, 13, 0, -35, 7, -3, -25, 12, -4, -24 },
				{ 4, 0, 8, -29, 13, 2, -35, 7, -2, -25, 12, 14, -24 } } };
		// One group per stage, eight in all, each a list of six-int records; groups differ in
		// length, so loops must use each group's own length.
		spawnPoints = new int[][][] { { { 1, 1, 1, 112, 112, 0 }, { 2, 1, 1, 176, 144, 0 }, { 3, 2, 1, 128, 102, 0 },
				{ 4, 0, 2, 160, 96, 1 }, { 5, 0, 0, 128, 208, 0 } },
				{ { 1, 0, 1, 16, 120, 0 }, { 1, 1, 0, 112, 72, 1 }, { 2, 2, 1, 176, 128, 0 }, { 2, 1, 2, 96, 176, 0 },
						{ 3, 0, 1, 160, 176, 1 }, { 4, 0, 1, 112, 176, 0 }, { 5, 0, 1, 112, 176, 0 },
						{ 5, 0, 1, 144, 72, 0 }, { 6, 0, 0, 96, 176, 0 }, { 6, 0, 0, 128, 64, 0 },
						{ 7, 0, 0, 160, 168, 0 } },
				{ { 0, 0, 2, 144, 176, 0 }, { 1, 1, 1, 48, 176, 0 }, { 1, 0, 0, 64, 120, 1 }, { 2, 0, 0, 176, 176, 0 },
						{ 2, 0, 1, 64, 120, 1 }, { 3, 0, 0, 64, 112, 1 }, { 3, 1, 2, 144, 176, 0 },
						{ 4, 2, 1, 48, 176, 0 }, { 4, 0, 2, 128, 128, 0 }, { 5, 0, 0, 48, 136, 1 },
						{ 5, 0, 1, 128, 176, 0 }, { 6, 2, 2, 144, 136, 0 }, { 6, 0, 0, 32, 136, 1 } },
				{ { 1, 0, 2, 176, 176, 1 }, { 2, 0, 0, 128, 160, 0 }, { 3, 0, 0, 144, 144, 0 },
						{ 4, 1, 2, 128, 176, 0 }, { 6, 1, 1, 144, 176, 0 }, { 7, 0, 2, 144, 112, 0 } },
				{ { 1, 0, 0, 176, 120, 0 }, { 2, 1, 1, 96, 192, 0 }, { 3, 0, 0, 128, 64, 0 },
						{ 3, 0, 1, 48, 192, 0 }, { 3, 1, 2, 96, 192, 1 }, { 4, 1, 1, 48, 64, 1 },
						{ 4, 0, 0, 112, 64, 0 }, { 4, 0, 1, 64, 128, 0 }, { 4, 0, 0, 160, 192, 1 },
						{ 6, 0, 0, 48, 128, 1 }, { 6, 0, 1, 112, 80, 0 }, { 6, 0, 1, 144, 224, 0 },
						{ 9, 1, 1, 48, 48, 0 }, { 9, 0, 1, 32, 192, 1 }, { 10, 0, 2, 48, 64, 1 },
						{ 10, 1, 2, 144, 64, 0 }, { 10, 0, 1, 160, 176, 1 } },
				{ { 1, 0, 0, 80, 128, 0 }, { 3, 0, 1, 64, 64, 0 }, { 4, 0, 2, 96, 112, 0 }, { 7, 0, 1, 64, 176, 0 },
						{ 8, 0, 1, 192, 128, 1 }, { 8, 0, 2, 112, 176, 0 } },
				{ { 1, 0, 0, 144, 176, 0 }, { 2, 0, 1, 112, 224, 0 }, { 4, 0, 1, 80, 144, 0 },
						{ 5, 0, 0, 224, 128, 0 }, { 6, 0, 1, 96, 144, 0 }, { 7, 0, 0, 96, 224, 0 } },
				{ { 1, 0, 2, 32, 120, 1 }, { 1, 0, 0, 112, 96, 0 }, { 2, 1, 0, 112, 120, 1 }, { 3, 0, 2, 16, 32, 1 },
						{ 3, 0, 1, 112, 120, 0 }, { 4, 0, 0, 80, 176, 1 }, { 8, 0, 0, 176, 144, 0 },
						{ 8, 0, 1, 32, 128, 1 }, { 9, 1, 2, 64, 112, 0 } } };
		boss = null;
		bossFrameSizesA = new byte[][] { { 8, 8 }, { 17, 27 }, { 25, 26 }, { 12, 24 }, { 26, 26 }, { 25, 25 },
				{ 21, 25 }, { 13, 8 }, { 7, 7 }, { 14, 16 }, { 21, 8 }, { 29, 7 }, { 15, 12 }, { 29, 7 },
				{ 15, 12 },{ 20, 25 }, { 10,32} };
		// Same layout as frameData: two rows per entry, with a leading count of three-byte groups.
		// The last entry has one group and identical rows.
		bossFrameDataA = new byte[][][] {{ { 2, 0, 4, -32, 1, 0, -27 },{ 2, 0, 4, -32, 1, -1, -27 } },{ { 2, 0, 0, -31, 2, -6, -26 },{ 2, 0, 8, -31, 2, -3, -26 } },{ { 2, 0, 2, -30, 3, 2, -24 },{ 2, 0, 6, -30, 3, 2, -24 } },{ { 2, 0, -1, -31, 4, -7, -26 },{ 2, 0, 9, -31, 4, -3, -26 } },{ { 3, 0, 9, -31, 5, -1, -25, 9, 21, -33 },{ 3, 0, -1, -31, 5, -8, -25, 9, -18, -33 } },{ { 5, 0, 3, -29, 6, 0, -25, 10, -28, -21, 7, -8, -23, 11, -28, -19 },{ 5, 0, 5, -29, 6, -5, -25, 10, 23, -21, 7, 10, -23, 11, 16, -19 } },{ { 5, 0, 3, -29, 9, 0, -35, 6, -3, -25, 8, -4, -24, 12, -31, -22 },{ 5, 0, 5, -29, 9, 2, -35, 6, -2, -25, 8, 14, -24, 12, 32, -22 } },{ { 4, 0, 3, -29, 9, 0, -35, 6, -3, -25, 8, -4, -24 },{ 4, 0, 5, -29, 9, 2, -35, 6, -2, -25, 8, 14, -24 } },{ { 5, 0, 3, -29, 6, 0, -25, 10, -28, -21, 7, -8, -23, 13, -28, -19 },{ 5, 0, 5, -29, 6, -5, -25, 10, 23, -21, 7, 10, -23, 13, 16, -19 } },{ { 5, 0, 3, -29, 9, 0, -35, 6, -3, -25, 8, -4, -24, 14, -31, -22 },{ 5, 0, 5, -29, 9, 2, -35, 6, -2, -25, 8, 14, -24, 14, 32, -22} },{ { 2,0,2, -31, 13, -3, -25 },{ 2,0,6, -31, 13, -1, -25 } },{ { 3,0,3, -29, 6, 0, -25, 7, -8, -23 },{ 3,0,5 , -29, 6, -5, -25, 7, 10, -23 } },{ { 1, 15, -3, -32},{ 1, 15, -3, -32} } };
		bossFrameSizesB = new byte[][] { { 6, 7 },{ 18, 27 },{ 25, 27 },{ 12, 25 },{ 26, 27 },{ 25, 25 },{ 19, 31 },{ 21, 26 },{ 5, 8 },{ 10, 11 },{ 11, 9 },{ 35, 14 },{ 16, 8 },{ 14, 7 },{ 6, 3 },{ 14, 8 },{ 10, 32 } };
		// Same counted layout. Longer rows repeat one group with a growing offset; for example,
		// the counts 5 to 9 add one group each step.
		bossFrameDataB = new byte[][][] {{{ 2, 0, 6, -32, 1, -1, -27 }, { 2, 0, 4, -32, 1, -1, -27 } },{ { 2, 0, 1, -31, 2, -6, -27 },{ 2, 0, 9, -31, 2, -3, -27 } },{ { 2, 0, 2, -30, 3, 2, -25 },{ 2, 0, 8, -30, 3, 2, -25 } },{ { 2, 0, 0, -31, 4, -6, -27 },{ 2, 0, 10, -31, 4, -4, -27 } },{ { 3, 0, 9, -31, 5, -1, -25, 9, 19, -19 },{ 3, 0, 1, -31, 5, -8, -25, 9, -13, -19 } },{ { 2, 6, -1, -31, 10, 8, -37 },{ 2, 6, -8, -31, 10, -3, -37 } },{ { 4, 0, 2, -28, 7, -1, -26, 8, 0, -22,11, -14, -32} ,{ 4, 0, 8, -28, 7, -4, -26, 8, 11, -22, 11, -5, -32 }  },{ { 4, 0, 2, -28, 7, -1, -26, 8, 0, -22,12, -14, -28} ,{ 4, 0, 8, -28, 7, -4, -26, 8, 11, -22, 12, 14, -28 }  },{ { 4, 0, 2, -28, 7, -1, -26, 15, -20,
				-20, 13, -9, -23} ,{ 4, 0, 8, -28, 7, -4, -26, 15, 21, -20, 13, 11, -23 }  },{ { 5, 0, 2, -28, 7, -1, -26, 13, -9, -23, 14, -14, -19, 15, -28, -20} ,{ 5, 0, 8, -28, 7, -4, -26, 13, 11, -23, 14, 24, -19, 15, 29, -20 }  },{ { 6, 0, 2, -28, 7, -1, -26, 13, -9, -23, 14, -14, -19, 14, -20, -19, 15, -34, -20} ,{ 6, 0, 8, -28, 7, -4, -26, 13, 11, -23, 14, 24, -19, 14, 30, -19, 15, 35, -20, }  },{ { 7, 0, 2, -28, 7, -1, -26, 13, -9, -23, 14, -14, -19, 14, -20, -19, 14, -26, -19, 15, -40, -20} ,{ 7, 0, 8, -28, 7, -4, -26, 13, 11, -23, 14, 24, -19, 14, 30, -19, 14, 36, -19, 15, 41, -20, }  },{ { 8, 0, 2, -28, 7, -1, -26, 13, -9, -23, 14, -14, -19, 14, -20, -19, 14, -26, -19,14, -32, -19,15,-46,-20} ,{ 8, 0, 8, -28, 7, -4, -26, 13, 11, -23, 14, 24, -19, 14, 30, -19, 14, 36, -19,14,42,-19,15,47,-20, }  },{ { 9, 0, 2, -28, 7, -1, -26, 13, -9, -23, 14, -14, -19, 14, -20, -19, 14, -26, -19,14, -32, -19,14,-38,-19,15,-52,-20} ,{ 9, 0, 8, -28, 7, -4, -26, 13, 11, -23, 14, 24, -19, 14, 30, -19, 14, 36, -19,14,42,-19,14,48,-19,15,53,-20, }  },{ { 3, 0, 2, -28, 7, -1, -26, 8, 0, -22} ,{ 3, 0, 8, -28, 7, -4, -26, 8, 11, -22} },{ { 1, 16, -3, -32},{ 1, 16, -3, -32} } };
		// Indexed as [level][attackMove]: three levels, two rows each, and the rows differ in length.
		// recoilBoss reads the length to find the last frame, so rows may be lengthened freely.
		animationTable = new byte[][][] { { { 4, 4, 5, 5, 6, 6, 7, 7 }, { 4, 4, 8, 8, 8, 8, 8, 9, 9, 7, 7 } },
				{ { 4, 4, 5, 5, 6, 6, 7, 7 }, { 4, 5, 5, 8, 9, 10, 11, 12, 13, 8 } },
				{ { 4, 4, 5, 5, 6, 6, 7, 7 }, { 4, 4, 10, 10, 10, 10, 10, 10, 10, 10, 11, 11 } } };
		stepFrames = new byte[] { 4, 3, 4, 4 };
		walkFrames = new byte[] { 5, 6, 7, 8 };
		crawlFrames = new byte[] { 0, 1, 2, 1 };
		jumpFrames = new byte[] { 9, 10, 10, 10, 11, 12, 12, 12 };
		longJumpFrames = new byte[] { 13, 13, 11, 12, 12, 12 };
		climbUpFrames = new byte[] { 9, 10, 10, 10, 11 };
		armFrames = new byte[] { 23, 24, 24, 25, 25, 26, 26, 27 };
		bodyFrames = new byte[] { 26, 26, 26, 25, 25, 24, 24, 23 };
		standAttackFrames = new byte[] { 14, 15, 15, 16, 16, 17 };
		crouchAttackFrames = new byte[] { 18, 18, 19, 19 };
		ropeFrames = new byte[] { 30, 30, 31, 31, 31, 32, 32, 33, 33, 33 };
		ropeTopFrames = new byte[] { 9, 9, 9, 9, 9, 11, 12, 12 };
		ladderEntryFrames = new byte[] { 26, 26, 25, 25, 28 };
		ladderTopFrames = new byte[] { 25, 25, 26, 26, 27 };
		ladderFrames = new byte[] { 28, 28, 28, 28, 29, 29, 29, 29 };
		deathFrames = new byte[] { 21, 21, 34, 34, 34, 35, 35, 35, 36 };
		faceFrames = new byte[] { 36, 1, 1, 27, 27, 14 };
		characterSprite = null;
		bridgeImages = new Image[2];
		background = null;
		cellData = null;
		specialData = new byte[4][];
		specialIndex = new int[4][][];
		sprites = new Image[8];
		throwPath = null;
		particles = new int[10][3];
		dialogBackground = null;
		itemSlots = new int[3][3];
		itemStates = null;
		// Eight groups of four-int records, one group per stage like spawnPoints, with a varying
		// number of records per group.
		itemPlacements = new int[][][] {{ { 2, 0, 112, 112 },  { 5, 1, 48, 208 } },{{ 0, 1,144, 176 },{ 4, 1,48, 176 },{ 4,2,224,176},{ 6,0,32,32},{ 6,2,128,176}},{ { 1, 2, 64,176}, { 2, 1, 80, 120 },{ 3, 2, 96,128},{ 4, 1,96, 176 },{ 4,1, 112, 176 },{ 5, 1,80, 112},{6,0,48,176},{6,1,16,176} },{{3,0,208,80},{4,0, 96,104},{5, 2,32, 48},{6, 2,32, 80},{ 8,1,64,176 }},{{0,0,16,88},{4,1, 32,192} ,{5, 2,48, 192},{6,2, 32,224},{7,0,160,72}},{{ 0,1 , 96, 176 },{ 2, 2, 96,128},{5,1,64,80 }},{{ 2,2, 0,80},{4,1, 128,240},{5, 1, 64, 160},{6, 1,0,128}},{{ 0,0,144,96},{ 2,0, 32,96},{ 4,0, 144, 56},{ 5,0,16,120},{6,0,112,64},{8,1,16,128},{8,2,160,144}} };
		textProgress = 0;
		dialogIndex = 0;
		lastDialogIndex = 0;
		dialogText = null;
		speakerName = null;
		triggerSlots = new int[3][5];
		scriptPos = 0;
		stageScriptPos = 0;
		menuScriptPos = 0;
		decorImages = null;
		scriptData = null;
		this.engine = engine;
		exitRequested = false;
		dirty = true;
		setFullScreenMode(true);
		font = Font.getDefaultFont();
		// This second assignment replaces the default font, so the small monospace font is the one
		// used from here on.
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		introSkippable = true;
		gameOver = false;
		inputMode = 0;
		// The script is loaded before running is set, so the loop flag only turns true once
		// loading has returned.
		loadScript();
		running = true;
	}
/**
 * Probes one step down while the unit's direction is reversed, then reverses it back. The two
 * toggles must stay paired, or the unit ends up facing the wrong way.
 */
private void recoilBoss(Block unit) {
		toggleDirection(unit);
		canStep(unit, 0, 1);
		toggleDirection(unit);
		// timer goes to the last index of the unit's row in animationTable; for example, level 1
		// with attackMove 1 has 10 entries, giving 9. level must be 0 to 2 and attackMove 0 or 1.
		unit.timer = animationTable[unit.level][unit.attackMove].length - 1;
	}
	/**
	 * Same paired direction toggle as recoilBoss, but for a monster; the toggles must bracket
	 * canStep.
	 */
	private void recoilMonster(Monster actor) {
		toggleDirection(actor);
		canStep(actor, 0, 1);
		toggleDirection(actor);
		// Every attackFrames row has 9 entries, so this always yields 8.
		actor.timer = attackFrames[actor.tier].length - 1;
	}

	/**
	 * Stores an effect as {frames left, kind, value}. A zero in the first cell marks a free slot.
	 * With all 10 slots busy, the effect is silently dropped.
	 */
	private void addEffect(int kind, int value) {
		// 占用第一个空闲槽位，槽位首元素为剩余帧数
		for (int index = 0; index < particles.length; index++) {
			if (particles[index][0] == 0) {
				// Three frames of life; the slot only becomes reusable once this count reaches 0.
				particles[index][0] = 3;
				particles[index][1] = kind;
				particles[index][2] = value;
				return;
			}
		}
	}

	/**
	 * Only 5 monster slots exist. With a negative slot and no null entry left, nothing is spawned
	 * and no error is raised.
	 */
	private void spawnActor(int x, int y, int width, int height, int variant, int slot) {
		// slot 为负时放入第一个空位，否则覆盖指定位置
		if (slot < 0) {
			for (int index = 0; index < enemies.length; index++) {
				if (enemies[index] == null) {
					enemies[index] = new Monster(x, y, width, height, variant);
					return;
				}
			}
		} else {
			// Overwrites any monster already in the slot. slot must be below enemies.length, or an
			// ArrayIndexOutOfBoundsException is thrown.
			enemies[slot] = new Monster(x, y, width, height, variant);
		}
	}

	/**
	 * Returns the first positive result from hitMonster, scanning slots in order, so lower slots
	 * take priority when several overlap. Zero or negative results count as no hit, and the method
	 * returns 0 when nothing hits.
	 */
	private int findActorHit(int x, int y, int width, int height, int offsetX, int offsetY) {
		for (int index = 0; index < enemies.length; index++) {
			if (enemies[index] != null) {
				int hit = hitMonster(enemies[index], x, y, width, height, offsetX, offsetY);
				if (hit > 0) {
					return hit;
				}
			}
		}
		return 0;
	}

	/**
	 * One tick of the stage's bookkeeping during play: the stage timer set by the stage setup
	 * counts down, and the queued triggers are tested.
	 */
	private void updateLevel() {
		stageTimer--;
		checkTriggers();
	}

	// Returns 0 when the rectangle misses the boss, 1 or 2 when it hits.
	private int hitBoss(int x, int y, int width, int height, int side, int attack) {
		if (boss == null) {
			return 0;
		} else if (boss.mode >= 6) {
			return 0;
		} else {
			// Counter windows only apply to a nonzero attack. When attack is 0 the only test is
			// the body box below.
			if (attack != 0) {
				if (boss.level == 0) {
					if (boss.mode == 1) {
						if (boss.attackMove == 0 && boss.timer >= 2 && boss.timer <= 4) {
							if (boss.variant == 0
									&& overlapsRect(boss.posX - 12, boss.posY - 16, 24, 8, x, y, width, height)) {
								boss.mode = 5;
								boss.timer = 0;
								return 2;
							}

							if (boss.variant == 1
									&& overlapsRect(boss.posX + 16 + 12, boss.posY - 16, 24, 8, x, y, width, height)) {
								boss.mode = 5;
								boss.timer = 0;
								return 2;
							}
						} else if (boss.attackMove == 1 && boss.timer >= 3 && boss.timer <= 6) {
							if (boss.variant == 0
									&& overlapsRect(boss.posX - 12, boss.posY - 16, 24, 8, x, y, width, height)) {
								boss.mode = 5;
								boss.timer = 0;
								return 2;
							}

							if (boss.variant == 1
									&& overlapsRect(boss.posX + 16 + 12, boss.posY - 16, 24, 8, x, y, width, height)) {
								boss.mode = 5;
								boss.timer = 0;
								return 2;
							}
						}
					}
				} else if (boss.level == 1) {
					// The parentheses let any counter of 6 or less pass regardless of pose. This
					// differs from levels 0 and 2, which need both bounds and a pose.
					if (boss.mode == 1
							&& ((boss.attackMove == 0 && boss.timer >= 4) || (boss.timer <= 6))
							) {
						if (boss.variant == 0
								&& overlapsRect(boss.posX - 8, boss.posY - 20, 16, 12, x, y, width, height)) {
							boss.mode = 5;
							boss.timer = 0;
							return 2;
						}

						if (boss.variant == 1
								&& overlapsRect(boss.posX + 16 + 8, boss.posY - 20, 16, 12, x, y, width, height)) {
							boss.mode = 5;
							boss.timer = 0;
							return 2;
						}
					}
				} else if (boss.level == 2 && boss.mode == 1) {
					if (boss.attackMove == 0 && boss.timer >= 2 && boss.timer <= 4) {
						if (boss.variant == 0 && overlapsRect(boss.posX - 12, boss.posY - 16, 24, 8, x, y, width, height)) {
							boss.mode = 5;
							boss.timer = 0;
							return 2;
						}

						if (boss.variant == 1
								&& overlapsRect(boss.posX + 16 + 12, boss.posY - 16, 24, 8, x, y, width, height)) {
							boss.mode = 5;
							boss.timer = 0;
							return 2;
						}
					} else if (boss.attackMove == 1 && boss.timer >= 3 && boss.timer <= 8) {
						if (boss.variant == 0 && overlapsRect(boss.posX + 14, boss.posY - 20, 12, 12, x, y, width, height)) {
							boss.mode = 5;
							boss.timer = 0;
							return 2;
						}

						if (boss.variant == 1 && overlapsRect(boss.posX + 2, boss.posY - 20, 12, 12, x, y, width, height)) {
							boss.mode = 5;
							boss.timer = 0;
							return 2;
						}
					}
				}
			}

			// Fallback body box for every attack: 16 wide, 32 tall, starting 8 right of posX and
			// 16 above posY. Reached when no counter window above returned 2.
			if (overlapsRect(boss.posX + 8, boss.posY - 16, 16, 32, x, y, width, height)) {
				if (boss.mode == 3) {
					return 1;
				} else if (boss.mode == 5) {
					return 1;
				} else {
					// A hit from the side the boss is not facing counts as a clean hit and calls
					// facePlayer. Side 0 requires x at or right of posX + 8 with variant 0,
					// and side 1 requires x at or left of it with variant 1.
					if ((side == 0 && x >= boss.posX + 8 && boss.variant == 0)
							|| (side == 1 && x <= boss.posX + 8 && boss.variant == 1)) {
						damageBoss(attack);
						facePlayer(boss);
						return 1;
					} else {
						// Frontal hits only damage in mode 0, 1 or 4. Any other state skips
						// damage, resets the counter and returns 2.
						if (boss.mode == 0 || boss.mode == 4 || boss.mode == 1) {
							damageBoss(attack);
						} else {
							boss.mode = 5;
							boss.timer = 0;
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
		// Attacks other than 0 and 3 subtract column 0 of player.attackDamage from health. Attacks 0 and 3
		// use column 1 against stamina instead.
		if (attack != 0 && attack != 3) {
			boss.health -= player.attackDamage[attack][0][0];
			boss.timer = 0;
			boss.mode = 3;
			return;
		}

		// Mode 4 ignores these hits. Once stamina is 0 or below, the next hit moves the boss to
		// mode 4 instead of lowering stamina further, so stamina can end below zero by one step.
		if (boss.mode != 4) {
			if (boss.stamina <= 0) {
				boss.timer = 0;
				boss.mode = 4;
				dirty = true;
				return;
			}

			boss.stamina -= player.attackDamage[attack][1][0];
			boss.mode = 3;
			boss.timer = 0;
			return;
		}
	}

	private int hitPlayer(int x, int y, int width, int height, int damage, byte side, int attack) {
		// These modes make the player untouchable, so nothing is tested and 0 is returned.
		if (player.mode != 11 && player.mode != 12 && player.mode != 17 && player.mode != 19
				&& player.mode != 21 && player.mode != 26) {
			int top = player.posY;
			if (player.mode == 13) {
				// In mode 13 the hit box sits 40 lower. On a hit, posY itself is shifted by 40
				// so later logic sees the lowered position.
				top = player.posY + 40;
			}

			// Energies 24 and 25 are the states the hit sets below. A repeat contact there returns
			// 3 and applies no further damage.
			if (player.mode != 24 && player.mode != 25) {
				if (overlapsRect(x, y, width, height, player.posX + 8, top - player.bodyHeight / 2, 16, player.bodyHeight)) {
					if (player.mode == 13) {
						player.posY += 40;
					}

					// Only body heights 32 and 16 pick a hit state. Any other body height keeps its
					// mode but still takes damage.
					if (player.bodyHeight == 32) {
						if (player.mode == 22) {
							player.guarded = true;
						} else {
							player.guarded = false;
						}

						player.mode = 24;
					} else if (player.bodyHeight == 16) {
						if (player.mode == 23) {
							player.guarded = true;
						} else {
							player.guarded = false;
						}

						player.mode = 25;
					}

					// Guarding only holds if the facing did not change. Being turned by the hit
					// clears guarded, so the full damage applies.
					byte previousDirection = player.variant;
					if (side == 0) {
						player.variant = 1;
					} else {
						player.variant = 0;
					}

					if (player.variant != previousDirection) {
						player.guarded = false;
					}

					// Re-aligns the player to the 8-pixel tile grid after the shift above.
					if (player.posY % 8 != 0) {
						climb(player, 1);
					}

					// A guarded hit takes a quarter of damage for attack 1 and half otherwise,
					// using integer division. For example, damage 7 gives 1 or 3.
					if (player.guarded) {
						if (attack == 1) {
							player.health -= damage / 4;
						} else {
							player.health -= damage / 2;
						}
					} else {
						player.health -= damage;
					}

					// Hits are clamped at 0 so the value never goes negative.
					if (player.health < 0) {
						player.health = 0;
					}

					frameIndex = 0;
					fallDrift = 0;
					if (inputMode == 2) {
						resumeInputMode = 0;
						inputMode = 1;
					}

					if (player.guarded) {
						return 2;
					} else {
						return 1;
					}
				} else {
					return 0;
				}
			} else if (overlapsRect(x, y, width, height, player.posX + 8, top - player.bodyHeight / 2, 16, player.bodyHeight)) {
				return 3;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	private int hitMonster(Monster monster, int x, int y, int width, int height, int side, int attack) {
		// Mode 7 ignores all hits.
		if (monster.mode == 7) {
			return 0;
		} else {
			if (attack != 0) {
				if (monster.mode == 4 && monster.phase == 2) {
					if (monster.tier == 1) {
						// Counter frames 6 and 7 of pose 2 in mode 4 give a window where the
						// attack box ahead of the monster scores a special hit, returning 2. Rank
						// 1 uses a 16-tall box and rank 2 an 8-tall one.
						if (monster.timer == 6 || monster.timer == 7) {
							if (monster.variant == 0) {
								if (overlapsRect(monster.posX - 12, monster.posY - 16, 24, 16, x, y, width, height)) {
									monster.timer = 0;
									monster.mode = 5;
									return 2;
								}
							} else if (overlapsRect(monster.posX + 16 + 12, monster.posY - 16, 24, 16, x, y, width, height)) {
								monster.timer = 0;
								monster.mode = 5;
								return 2;
							}
						}
					} else if (monster.tier == 2 && (monster.timer == 6 || monster.timer == 7)) {
						if (monster.variant == 0) {
							if (overlapsRect(monster.posX - 12, monster.posY - 16, 24, 8, x, y, width, height)) {
								monster.timer = 0;
								monster.mode = 5;
								return 2;
							}
						} else if (overlapsRect(monster.posX + 16 + 12, monster.posY - 16, 24, 8, x, y, width, height)) {
							monster.timer = 0;
							monster.mode = 5;
							return 2;
						}
					}
				}
			}

			if (overlapsRect(monster.posX + 8, monster.posY - 16, 16, 32, x, y, width, height)) {
				if (monster.mode != 5) {
					if (side == 0) {
						monster.variant = 1;
					} else {
						monster.variant = 0;
					}

					int column = 0;
					// Energy 3 and above, except 6, reads column 1 of the damage tables.
					if (monster.mode >= 3 && monster.mode != 6) {
						column = 1;
					}

					if (attack != 0) {
						if (attack != 3) {
							// Attack 4 always removes a flat 4 health instead of using a table
							// entry.
							if (attack == 4) {
								monster.health -= 4;
								monster.timer = 0;
								monster.mode = 5;
							} else {
								monster.health -= player.attackDamage[attack][0][column];
								monster.timer = 0;
								monster.mode = 5;
							}

							dirty = true;
							return 1;
						}
					}

					// Mode 6 absorbs hits while stamina is spent. It only reaches here for
					// attacks 0 and 3.
					if (monster.mode == 6) {
						return 1;
					}

					if (monster.stamina <= 0) {
						monster.timer = 0;
						monster.mode = 6;
					} else {
						// Stamina is clamped to 0, and dropping to 0 moves the monster to mode
						// 6 at once.
						monster.stamina -= player.attackDamage[attack][1][column];
						if (monster.stamina < 0) {
							monster.stamina = 0;
							monster.timer = 0;
							monster.mode = 6;
						} else {
							monster.timer = 0;
							monster.mode = 5;
						}
					}

					dirty = true;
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
			monster.idleAction = 0;
		} else if (roll < 80) {
			monster.idleAction = 1;
		} else {
			monster.idleAction = 2;
		}

		monster.variant = (byte) GameMidlet.randomUpTo(1);
		// Delay falls between 6 and 26, assuming randomUpTo(20) includes both ends.
		monster.duration = GameMidlet.randomUpTo(20) + 6;
		monster.timer = 0;
		dirty = true;
	}

	/**
	 * Drops every level asset so the garbage collector can reclaim memory before the next load.
	 * Only the slot contents of sprites and buttonImages are cleared; the arrays themselves are
	 * kept.
	 */
	private void releaseResources() {
		sceneBuffer = null;
		cellData = null;
		waterImage = null;
		bridgeImages[0] = null;
		bridgeImages[1] = null;
		bannerImage = null;

		int index;
		for (index = 0; index < sprites.length; ++index) {
			sprites[index] = null;
		}

		for (index = 0; index < buttonImages.length; ++index) {
			buttonImages[index] = null;
		}

		effectImage = null;
		dialogBackground = null;
		releaseMonsters(true);
		releaseProp();
		releaseBoss();
		throwPath = null;
		player.releaseImages();
		playerShot = null;
		System.gc();
	}

	private void releaseMonsters(boolean releaseImages) {
		for (int index = 0; index < enemies.length; ++index) {
			enemies[index] = null;
		}

		if (releaseImages) {
			for (int index = 0; index < soldierImages.length; ++index) {
				soldierImages[index] = null;
			}
		}

		System.gc();
	}

	private void releaseBoss() {
		boss = null;
		bossFrames = null;
		bossShot = null;
		System.gc();
	}

	private void releaseProp() {
		characterSprite = null;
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

		if (move && actor == player) {
			player.fallDistance += 4;
		}

		return true;
	}

	private void drawBoss(Graphics g, Block target, int frame, byte[][][] frames, byte[][] sizes) {
		// Frame layout: entry 0 holds the part count, then each part takes three bytes for image
		// index, x offset and y offset. Varient 0 draws mirrored with transform 2.
		for (int i = 0; i < frames[frame][target.variant][0]; ++i) {
			if (target.variant == 0) {
				// These two parts use fixed region sizes instead of the sizes table.
				if (target.level == 2 && frame == 10 && i == 1) {
					g.drawRegion(bossFrames[frames[frame][target.variant][i * 3 + 1]], 0, 0, 20, 25, Sprite.TRANS_MIRROR,
							target.posX + frames[frame][target.variant][i * 3 + 2] + viewOffsetX,
							target.posY + frames[frame][target.variant][i * 3 + 3] + viewOffsetY, 20);
				} else if (target.level == 0 && frame == 12 && i == 0) {
					g.drawRegion(bossFrames[frames[frame][target.variant][i * 3 + 1]], 0, 0, 10, 32, Sprite.TRANS_MIRROR,
							target.posX + frames[frame][target.variant][i * 3 + 2] + viewOffsetX,
							target.posY + frames[frame][target.variant][i * 3 + 3] + viewOffsetY, 20);
				} else {
					g.drawRegion(bossFrames[frames[frame][target.variant][i * 3 + 1]], 0, 0,
							sizes[frames[frame][target.variant][i * 3 + 1]][0],
							sizes[frames[frame][target.variant][i * 3 + 1]][1], Sprite.TRANS_MIRROR,
							target.posX + frames[frame][target.variant][i * 3 + 2] + viewOffsetX,
							target.posY + frames[frame][target.variant][i * 3 + 3] + viewOffsetY, 20);
				}
			} else {
				g.drawImage(bossFrames[frames[frame][target.variant][i * 3 + 1]],
						target.posX + frames[frame][target.variant][i * 3 + 2] + viewOffsetX,
						target.posY + frames[frame][target.variant][i * 3 + 3] + viewOffsetY, 20);
			}
		}
	}

	private void drawBlocks(Graphics g, byte[][] blocks, int firstRow, int imageIndex) {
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

		g.setClip(0, 0, mapWidth, mapHeight);
	}

	private void drawCart(Graphics g, int x, int y) {
		Image image = loadImage(1, 17);
		g.drawImage(image, x, y, 20);
		g.drawRegion(image, 0, 0, 42, 28, Sprite.TRANS_MIRROR, x + 58, y, 20);
		g.drawImage(loadImage(1, 18), x + 42, y + 4, 20);
		Image wheel = loadImage(1, 19);
		g.drawImage(wheel, x + 22, y + 28, 20);
		g.drawImage(wheel, x + 69, y + 28, 20);
		System.gc();
	}

	private void drawBridge(Graphics g, int x, int y) {
		g.drawImage(bridgeImages[0], x + 10 + viewOffsetX, y + 46 + viewOffsetY, 20);

		for (int i = 0; i < 4; ++i) {
			g.drawImage(bridgeImages[1], x + 10 + (i << 4) + viewOffsetX, y + 55 + viewOffsetY, 20);
		}

		g.drawRegion(bridgeImages[0], 0, 0, 16, 27, Sprite.TRANS_MIRROR, x + 10 + 64 + viewOffsetX, y + 46 + viewOffsetY, 20);
	}

	private void drawCleaner(Graphics g, int x, int y) {
		g.drawImage(bannerImage, x + viewOffsetX, y + viewOffsetY, 20);
	}

	private void drawMonster(Graphics g, Monster monster, int frame) {
		for (int i = 0; i < frameData[frame][monster.variant][0]; ++i) {
			if (monster.variant == 0) {
				g.drawRegion(soldierImages[frameData[frame][monster.variant][i * 3 + 1]], 0, 0,
						frameSizes[frameData[frame][monster.variant][i * 3 + 1]][0],
						frameSizes[frameData[frame][monster.variant][i * 3 + 1]][1], Sprite.TRANS_MIRROR,
						monster.posX + frameData[frame][monster.variant][i * 3 + 2] + viewOffsetX,
						monster.posY + frameData[frame][monster.variant][i * 3 + 3] + viewOffsetY, 20);
			} else {
				g.drawImage(soldierImages[frameData[frame][monster.variant][i * 3 + 1]],
						monster.posX + frameData[frame][monster.variant][i * 3 + 2] + viewOffsetX,
						monster.posY + frameData[frame][monster.variant][i * 3 + 3] + viewOffsetY, 20);
			}
		}

	}

	private void drawWater(Graphics g, int x, int y, int length) {
		for (int i = 0; i < length; ++i) {
			g.setClip(x + (i << 4) + viewOffsetX, y + viewOffsetY, 16, 16);
			// Alternate cells draw 32 pixels further left. The offset flips every 3 units of
			// movedX, which animates the belt.
			if ((i + 1) % 2 == 1) {
				g.drawImage(waterImage, x + (i << 4) - (frameCount / 3 % 2 << 4) + viewOffsetX, y + viewOffsetY, 20);
			} else {
				g.drawImage(waterImage, x + (i << 4) - (frameCount / 3 % 2 << 4) - 32 + viewOffsetX, y + viewOffsetY, 20);
			}
		}

		g.setClip(0, 0, mapWidth, mapHeight);
	}

	private void facePlayer(Actor actor) {
		// Ties face left, which is variant 0. dirty is only set when the facing actually
		// changes.
		if (actor.posX >= player.posX) {
			if (actor.variant != 0) {
				actor.variant = 0;
				dirty = true;
			}
		} else if (actor.variant != 1) {
			actor.variant = 1;
			dirty = true;
		}

	}

    private void updateGame() {
        advanceState();
        // Handle item pickups.
        byte popups[][] = {
            {13, 10},
            {11, 8},
            {9, 12}
        };
        // Each entry is {shape, x, y}; shape indexes the popups table, so it must be 0..2, and a
        // negative shape marks a pickup already taken, which is skipped.
        for(int i = 0; i < itemSlots.length; i++) {
            int shape;
            if((shape = itemSlots[i][0]) < 0) {
                continue;
            }
            // The pickup box is centred on its point: x is shifted by 8 and y raised by half the
            // popup height, e.g. shape 0 uses a 13x10 box starting 5 pixels above the stored y.
            if(overlapsRect(player.posX + 8, player.posY - 8, 12, 12, itemSlots[i][1] + 8,
                    itemSlots[i][2] - (popups[shape])[1] / 2, popups[shape][0], popups[shape][1])) {
                if(shape == 0) {
                    // Both counters stop at 8, so collecting more of these pickups at the cap
                    // still consumes them without raising the value.
                    if(player.itemCounts[0] < 8) {
                        player.itemCounts[0]++;
                    }
                } else if(shape == 1) {
                    if(player.itemCounts[1] < 8) {
                        player.itemCounts[1]++;
                    }
                } else if(shape == 2) {
                    // This pickup only restores health to 100 when it is below 100, and only then
                    // starts the HUD's 16-tick flash; at 100 or more it is used up with no
                    // effect.
                    if(player.health < 100) {
                        player.health = 100;
                        hudFlashTimer = 16;
                    }
                }
                // Clearing the shape after any overlap makes each pickup count once, even when it
                // had no effect.
                itemSlots[i][0] = -1;
            }
        }
        // Update enemy animations and basic AI.
        if(enemies != null) {
            for(int i = 0; i < enemies.length; i++) {
                if(enemies[i] == null) {
                    continue;
                }
                Monster m = enemies[i];
                m.timer++;
                // The timer wraps to 0 before it can grow without bound; every timer comparison
                // below assumes small values after a reset.
                if(m.timer >= 65534) {
                    m.timer = 0;
                }
                // A nonzero targetX is a walk target that overrides all other behaviour; stepping
                // on timer values 0 and 2 mod 4 moves the monster every other tick.
                if(m.targetX != 0) {
                    int tickPhase;
                    if(((tickPhase = m.timer % 4) == 0)
                            || (tickPhase == 2)) {
                        canStep(m, 0, 2);
                    }
                    // Reaching the target clears it and drops the monster back to idle mode 0.
                    if(m.posX == m.targetX) {
                        m.targetX = 0;
                        m.idleAction = 0;
                        m.mode = 0;
                    }
                } else if((screenState == SCREEN_WORLD) || (m.mode >= 5)) {
                    if(m.mode == 0) {
                        switch(m.kind) {
                        case 1:
                            if(m.idleAction == 0) {
                                if(m.timer >= m.duration) {
                                    chooseMonsterAction(m);
                                }
                            } else if(m.idleAction == 1) {
                                dirty = true;
                                int spanPhase;
                                // (timer / 3) % 4 is 0 or 2 on alternating three-tick spans, so
                                // the monster steps once at the start of every second span; stepped
                                // records that the step was taken so it is not repeated in the
                                // same span.
                                if(((spanPhase = (m.timer / 3) % 4) != 0)
                                        && (spanPhase != 2)) {
                                    m.stepped = false;
                                } else if(!m.stepped) {
                                    // A failed step ends the walk early through a reset instead of
                                    // leaving the monster pushing into an obstacle.
                                    if(!canStep(m, 0, 1)) {
                                        chooseMonsterAction(m);
                                    }
                                    m.stepped = true;
                                }
                                if(m.timer >= m.duration) {
                                    chooseMonsterAction(m);
                                }
                            } else if(m.idleAction == 2) {
                                byte prev, variant;
                                prev     = m.variant;
                                // The variant flips every cycle of 15 ticks: 0 on remainders 9..14
                                // and 1 on 0..8, and only a real change marks the screen for
                                // redraw.
                                variant  = (byte)((m.timer % 15) > 8 ? 0 : 1);
                                m.variant = variant;
                                if(prev != variant) {
                                    dirty = true;
                                }
                                if(m.timer >= m.duration) {
                                    chooseMonsterAction(m);
                                }
                            }
                            break;
                        case 0:
                            if(m.timer >= m.duration) {
                                dirty     = true;
                                m.timer   = 0;
                                // Kind 0 picks a new random idle length and a random facing each
                                // time the previous wait runs out.
                                m.duration = GameMidlet.randomUpTo(100);
                                if(GameMidlet.randomUpTo(50) > 25) {
                                    m.variant = 0;
                                } else {
                                    m.variant = 1;
                                }
                            }
                            break;
                        }
                        // Kind 2 never reacts to other monsters; other kinds look at neighbours
                        // within 48 pixels.
                        if(m.kind != 2) {
                            for(int pos = 0; pos < enemies.length; pos++) {
                                if((enemies[pos] == null)
                                        || (pos               == i)
                                        || !isNear(m, enemies[pos], 48)) {
                                    continue;
                                }
                                // A neighbour counts as facing this monster when it stands to the
                                // right and faces left (variant 0), or to the left and faces right
                                // (variant 1).
                                if((enemies[pos].posX  >= m.posX)
                                        && (enemies[pos].variant == 0)
                                    || (enemies[pos].posX <= m.posX)
                                    && (enemies[pos].variant == 1)) {
                                    // A facing neighbour in mode 6 draws idle monsters toward it;
                                    // the continue keeps this case from also starting a fall.
                                    if(enemies[pos].mode == 6) {
                                        if(m.mode == 0) {
                                            startAlert(m, enemies[pos].posX + 8);
                                        }
                                        continue;
                                    }
                                    // A facing neighbour in modes 3 or 4 makes this monster start
                                    // falling toward it, but only while this monster is still in
                                    // mode 0 or 1.
                                    if(((enemies[pos].mode == 3) || (enemies[pos].mode == 4))
                                            && (m.mode < 2)) {
                                        startSearch(m, enemies[pos].posX + 8);
                                    }
                                }
                            }
                        }
                    } else if(m.mode == 1) {
                        // While the counter has not run out, mode 1 keeps reacting to facing
                        // neighbours the same way as mode 0; afterwards it returns to idle.
                        if(m.timer <= m.duration) {
                            for(int pos = 0; pos < enemies.length; pos++) {
                                if((enemies[pos] == null)
                                        || (pos               == i)
                                        || !isNear(m, enemies[pos], 48)) {
                                    continue;
                                }
                                if(((enemies[pos].posX  >= m.posX)
                                            && (enemies[pos].variant == 0)
                                        || (enemies[pos].posX <= m.posX)
                                        && (enemies[pos].variant == 1))
                                        && ((enemies[pos].mode     == 3)
                                            || (enemies[pos].mode     == 4))
                                        && (m.mode                   < 2)) {
                                    startSearch(m, enemies[pos].posX + 8);
                                }
                            }
                        } else {
                            dirty   = true;
                            m.timer = 0;
                            m.mode  = 0;
                        }
                    } else if(m.mode == 2) {
                        // The direction toggles whenever frameCount is a multiple of 80.
                        if((frameCount % 80) == 0) {
                            dirty = true;
                            toggleDirection(m);
                        }
                        if(m.timer > m.duration) {
                            dirty    = true;
                            m.timer  = 0;
                            m.mode   = 0;
                        }
                    } else if(m.mode == 3) {
                        dirty = true;
                        facePlayer(m);
                        // The attack starts only once frameCount is at least 12 and the player is
                        // reachable; otherwise mode 3 gives up when the timer reaches the counter.
                        if((frameCount  >= 12) && canReach(m)) {
                            m.timer      = 0;
                            m.phase = 0;
                            m.mode       = 4;
                            dirty  = true;
                        }
                        if(m.timer  >= m.duration) {
                            m.mode = 0;
                        }
                    } else if(m.mode == 4) {
                        switch(m.phase) {
                        case 0:
                            facePlayer(m);
                            if(m.timer >= 8) {
                                dirty = true;
                                if(canReach(m)) {
                                    m.timer = 0;
                                    // Tier 0 with no shot in flight goes straight to the firing
                                    // step; otherwise, or when tier 0 already has one in flight,
                                    // it approaches first.
                                    if((m.tier == 0) && (m.shot[0] == 0)) {
                                        m.phase = 2;
                                    } else {
                                        m.phase = 1;
                                    }
                                } else {
                                    startSearch(m, player.posX);
                                }
                            }
                            break;
                        case 1:
                            dirty = true;
                            facePlayer(m);
                            if(canReach(m)) {
                                int playerTop = player.posY;
                                // In player mode 13 the player's box is moved 40 pixels lower for
                                // this overlap test.
                                if(player.mode == 13) {
                                    playerTop = player.posY + 40;
                                }
                                if(overlapsRect(player.posX, playerTop, 16, 32,
                                            m.posX, m.posY, 24, 32)) {
                                    m.timer      = 0;
                                    m.phase = 2;
                                    break;
                                }
                                int tickPhase;
                                // The step parity is the same as the walk at the top, moving on
                                // ticks 0 and 2 mod 4.
                                if(((tickPhase = m.timer % 4) != 0)
                                        && (tickPhase != 2)) {
                                    m.stepped = false;
                                } else if(!m.stepped) {
                                    if(!canStep(m, 0, 1)) {
                                        m.phase = 0;
                                        m.timer = 0;
                                    }
                                    m.stepped = true;
                                }
                            } else {
                                m.timer      = 0;
                                m.phase = 0;
                            }
                            break;
                        case 2:
                            dirty = true;
                            if(m.tier == 0) {
                                // Tier 0 fires on tick 6 by filling shot as {active, x, y,
                                // direction}: x is the left edge when facing left or 16 further
                                // right when facing right, y is 16 above the feet.
                                if(m.timer == 6) {
                                    m.shot[0] = 1;
                                    if(m.variant == 0) {
                                        m.shot[1] = m.posX;
                                    } else {
                                        m.shot[1] = m.posX + 16;
                                    }
                                    m.shot[2] = m.posY - 16;
                                    m.shot[3] = m.variant;
                                }
                            } else if(m.tier == 1) {
                                // Tiers 1 and 2 strike on ticks 6 and 7; the box is 12 pixels
                                // ahead of the facing edge, with height 16 for tier 1 and 8 for
                                // tier 2.
                                if((m.timer == 6)         || (m.timer == 7)) {
                                    if(m.variant == 0) {
                                        if(hitPlayer(m.posX - 12 , m.posY - 16, 24, 16,
                                                    m.damage, m.variant, 0) == 2) {
                                            recoilMonster(m);
                                        }
                                    } else {
                                        if(hitPlayer(m.posX + 16 + 12 , m.posY - 16, 24, 16,
                                                    m.damage, m.variant, 0) == 2) {
                                            recoilMonster(m);
                                        }
                                    }
                                }
                            } else if(m.tier == 2) {
                                if((m.timer == 6)         || (m.timer == 7)) {
                                    if(m.variant == 0) {
                                        if(hitPlayer(m.posX - 12 , m.posY - 16, 24, 8,
                                                    m.damage, m.variant, 0) == 2) {
                                            recoilMonster(m);
                                        }
                                    } else {
                                        if(hitPlayer(m.posX + 16 + 12 , m.posY - 16, 24, 8,
                                                    m.damage, m.variant, 0) == 2) {
                                            recoilMonster(m);
                                        }
                                    }
                                }
                            }
                            // The attack lasts as many ticks as this tier's frame list, so
                            // attackFrames must have one row for every tier used.
                            if(m.timer >= attackFrames[m.tier].length) {
                                facePlayer(m);
                                if(canReach(m)) {
                                    if(m.tier == 0) {
                                        m.timer      = 0;
                                        m.phase = 0;
                                    } else {
                                        m.timer      = 0;
                                        m.phase = 0;
                                    }
                                } else {
                                    startSearch(m, player.posX);
                                }
                            }
                            break;
                        }
                    } else if(m.mode == 6) {
                        if(m.timer >= 60) {
                            startChase(m);
                        }
                    } else if(m.mode == 5) {
                        dirty = true;
                        // The hit reaction pushes the monster one step backwards by turning it
                        // around, stepping and turning back, so its facing is unchanged.
                        if(m.timer == 2) {
                            toggleDirection(m);
                            canStep(m, 0, 1);
                            toggleDirection(m);
                        } else if(m.timer >= 4) {
                            startChase(m);
                            if(m.health <= 0) {
                                m.timer = 0;
                                m.mode  = 7;
                            } else {
                                facePlayer(m);
                            }
                        }
                    } else if(m.mode == 7) {
                        dirty = true;
                        // Mode 7 keeps the body visible for 16 ticks before the slot is freed; the
                        // continue skips contact and shot checks for a removed monster.
                        if(m.timer > 16) {
                            enemies[i] = null;
                            System.gc();
                            continue;
                        }
                    }
                    // Contact checks against the player.
                    if(m.mode < 3) {
                        if((m.mode == 0)
                                && (m.kind == 2)) {
                            // An idle kind 2 monster only reacts to a direct overlap with the
                            // player, whose box height follows the player's bodyHeight and is centred
                            // on posY minus half of it.
                            if(overlapsRect(m.posX + 8, m.posY - 16, 16, 32,
                                    player.posX + 8, player.posY - player.bodyHeight / 2, 16, player.bodyHeight)) {
                                startChase(m);
                            }
                        } else {
                            if(canReach(m)) {
                                startChase(m);
                            }
                        }
                    }
                    if(m.shot[0] == 1) {
                        dirty = true;
                        // A hit on the player, or any result above 0, ends the shot; otherwise it
                        // checks other monsters, then bricks, then moves 8 pixels in its
                        // direction.
                        if(hitPlayer(m.shot[1], m.shot[2], 6, 6,
                                    m.damage, (byte)m.shot[3], 1) <= 0) {
                            int x           = m.shot[1];
                            int y           = m.shot[2];
                            int direction   = m.shot[3];
                            int arrowAttack = 4;
                            // The shooter is skipped so its own shot cannot hit it.
                            boolean stopped = false;
                            for(int k = 0; k < enemies.length; k++) {
                                if((k == i)
                                        || (enemies[k] == null)) {
                                    continue;
                                }
                                if(hitMonster(enemies[k], x, y, 6, 6, direction, arrowAttack) > 0) {
                                    stopped = true;
                                    break;
                                }
                            }
                            if(stopped) {
                                m.shot[0] = 0;
                            } else {
                                // Positions are divided by 8 to get tile coordinates, e.g. x 100
                                // falls in tile column 12.
                                if(tileAt(m.shot[1] / 8, m.shot[2] / 8) == TILE_BRICK) {
                                    m.shot[0] = 0;
                                } else {
                                    if(m.shot[3] == 0) {
                                        m.shot[1] -= 8;
                                    } else {
                                        m.shot[1] += 8;
                                    }
                                }
                            }
                        } else {
                            m.shot[0] = 0;
                        }
                    }
                }
            }
        }
        updateBoss();
        if((bossShot != null)
                && (bossShot[0] != 0)) {
            if(bossShot[1] == 0) {
                bossShot[2] -= 8;
            } else {
                bossShot[2] += 8;
            }
            // The boss shot also ends within 16 pixels of either map edge, so it never travels
            // outside the map.
            if((hitPlayer(bossShot[2] , bossShot[3], 12, 12,
                        boss.damage[1], (byte)bossShot[1], 1) > 0)
                    || (bossShot[2] <= 16) || (bossShot[2] > (mapWidth - 16))) {
                bossShot[0] = 0;
            }
            dirty = true;
        }
        decrementTimers();
        if(throwPath != null) {
            dirty = true;
            // At most 10 path points are checked per tick; pathIndex carries on from there on the
            // next tick until the path ends.
            for(int b = 0; b < 10; b++) {
                if(pathIndex > throwPath.length - 1) {
                    throwPath = null;
                    break;
                }
                int  dir = 0;
                // The first point takes the player's facing; later points take their direction
                // from whether x went down or up since the previous point.
                if(pathIndex == 0) {
                    dir  = player.variant;
                } else if(throwPath[pathIndex][0] < throwPath[pathIndex - 1][0]) {
                    dir  = 0;
                } else {
                    dir  = 1;
                }
                if(findActorHit(throwPath[pathIndex][0], throwPath[pathIndex][1], 6, 6,
                            dir, thrownItem + 2) > 0) {
                    throwPath = null;
                    break;
                }
                if(hitBoss(throwPath[pathIndex][0], throwPath[pathIndex][1], 6, 6,
                            dir, thrownItem + 2) > 0) {
                    throwPath = null;
                    break;
                }
                // Tiles 2, 3 and 4 stop the path; when thrownItem is 1, nearby monsters within 48
                // pixels react and tile 4 also adds an effect.
                if((tileAt(throwPath[pathIndex][0] / 8, throwPath[pathIndex][1] / 8) == TILE_BRICK)
                        || (tileAt(throwPath[pathIndex][0] / 8, throwPath[pathIndex][1] / 8) == 3)
                        || (tileAt(throwPath[pathIndex][0] / 8, throwPath[pathIndex][1] / 8) == 4)) {
                    if(thrownItem == 1) {
                        for(int x = 0; x < enemies.length; x++) {
                            if(enemies[x] == null) {
                                continue;
                            }
                            if(enemies[x].mode < 2) {
                                int cx = enemies[x].posX + 8;
                                int cy = enemies[x].posY - 16;
                                int px = throwPath[pathIndex][0];
                                int py = throwPath[pathIndex][1];
                                if((Math.abs(cy - py) <= 48)
                                        && (Math.abs(cx - px) <= 48)) {
                                    startSearch(enemies[x], throwPath[pathIndex][0]);
                                }
                            }
                            if(enemies[x].mode == 0) {
                                startAlert(enemies[x], throwPath[pathIndex][0]);
                            }
                        }
                        if(tileAt(throwPath[pathIndex][0] / 8, throwPath[pathIndex][1] / 8) == 4) {
                            addEffect(throwPath[pathIndex][0], throwPath[pathIndex][1]);
                        }
                    }
                    throwPath = null;
                    break;
                }
                pathIndex++;
            }
        }

        updateProjectile();
        if(characterSprite != null) {
            CharacterSprite walker;
            // The walker moves 4 pixels only on odd camera frames, so 2 pixels per tick on
            // average, and it stops only on an exact match with its target, so the distance should
            // be a multiple of 4.
            if((((walker = characterSprite).mode == 2)
                        && (((walker.canvas.frameCount % 4) == 1)
                            || ((walker.canvas.frameCount % 4) == 3)))) {
                if(walker.variant == 0) {
                    walker.posX -= 4;
                } else {
                    walker.posX += 4;
                }
                if(walker.posX == walker.targetX) {
                    walker.targetX = 0;
                    walker.mode   = 0;
                }
            }
        }
        if(inputMode == 1) {
            dirty = true;
            updateCamera();
            // Camera mode returns to the previous input mode once the camera has reached the
            // scroll target.
            if((cameraX == scrollX) && (cameraY == scrollY)) {
                inputMode = resumeInputMode;
            }
        } else if(inputMode == 2) {
            if(moveDirection == 1) {
                player.aimPoint[1] -= 4;
                if(player.aimPoint[1] < 0) {
                    player.aimPoint[1] = 0;
                }
            } else if(moveDirection == 2) {
                player.aimPoint[1] += 4;
                // The cursor is kept between 0 and mapHeight minus 16 vertically and between 0
                // and mapWidth horizontally; moving it past the player also turns the player to
                // face it.
                if(player.aimPoint[1] > (mapHeight - 16)) {
                    player.aimPoint[1] = mapHeight - 16;
                }
            } else if(moveDirection == 3) {
                player.aimPoint[0] -= 4;
                if(player.aimPoint[0] < 0) {
                    player.aimPoint[0] = 0;
                }
                if(player.aimPoint[0] < player.posX) {
                    player.variant  = 0;
                }
            } else if(moveDirection == 4) {
                player.aimPoint[0] += 4;
                if(player.aimPoint[0] > mapWidth) {
                    player.aimPoint[0] = mapWidth;
                }
                if(player.aimPoint[0] > player.posX) {
                    player.variant  = 1;
                }
            }
            if(moveDirection > 0) {
                dirty = true;
                setCamera(player.aimPoint[0], player.aimPoint[1]);
            }
        }
    }

    // Draws the scenery and props for the given scene and variant.
    private void drawScene(int sceneId, int variant, Graphics g) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so every x, y pair in this method is the
        // top-left corner of the image.
        if (sceneId == 0 && variant == 5) {
            g.drawImage(loadImage(1, 1), 16, 96, 20);
            g.drawImage(loadImage(1, 14), 52, 192, 20);
        } else if (sceneId == 2 && variant == 10) {
            // The same image is drawn twice, so it is loaded once here and reused for both
            // positions.
            Image cloud = loadImage(1, 1);
            // A negative x is legal; the part of the image left of the canvas edge is simply
            // clipped.
            g.drawImage(cloud, -32, 48, 20);
            g.drawImage(cloud, 64, 64, 20);
            g.drawImage(loadImage(1, 13), 13, 144, 20);
            Image pot = loadImage(1, 14);
            g.drawImage(pot, 3, 160, 20);
            g.drawImage(pot, 99, 160, 20);
        } else if (sceneId == 4 && variant == 14) {
            g.drawImage(loadImage(1, 1), 0, 48, 20);
            g.drawImage(loadImage(1, 13), 45, 144, 20);
            g.drawImage(loadImage(1, 14), 35, 160, 20);
        }
        // img is reused by several later blocks; each block assigns it before drawing, so no value
        // carries over from one layer to the next.
        Image img;
        // movTiles stays null when no case matches, and the draw loop below is then skipped, so
        // unlisted variants draw no movable tiles.
        int[][] movTiles = null;
        // Only the first branch tests sceneId; the next two test this.stageIndex, so for any
        // nonzero sceneId a stageIndex of 1 or 2 picks those tables even when sceneId is 3, 4, 5
        // or 7.
        if (sceneId == 0) {
            switch (variant) {
                case 0:
                    // Each entry is an {x, y} top-left pixel position. The coordinates step by 16,
                    // for example 112 then 128, which matches a 16-pixel tile grid.
                    movTiles = new int[][]{{112, 160}, {112, 176}, {192, 144}, {192, 160}, {192, 176}, {176, 160}, {176, 176}};
                    break;
                case 1:
                    movTiles = new int[][]{{64, 96}, {160, 96}};
                    break;
                case 2:
                    movTiles = new int[][]{{80, 48}, {80, 64}, {80, 80}, {80, 96}};
                    break;
                case 4:
                    movTiles = new int[][]{{128, 128}, {208, 160}, {208, 176}, {208, 192}};
                    break;
                case 5:
                    movTiles = new int[][]{{80, 176}, {80, 192}, {192, 32}, {192, 48}, {192, 64}, {192, 80}, {192, 96}, {192, 112}, {192, 128}};
                    break;
                case 7:
                    movTiles = new int[][]{{48, 144}, {48, 160}, {160, 8}, {160, 24}, {160, 40}, {160, 56}, {160, 72}, {160, 88}, {160, 104}};
                    break;
            }
        } else if (this.stageIndex == 1) {
            switch (variant) {
                case 0:
                    // This load is overwritten, because img is loaded again with the same
                    // arguments before the tiles are drawn.
                    img = loadImage(1, 4);
                    movTiles = new int[][]{{160, 104}, {176, 104}, {160, 128}, {160, 144}, {160, 160}};
                    break;
                case 1:
                    movTiles = new int[][]{{128, 128}, {128, 144}, {128, 160}};
                    break;
                case 2:
                    movTiles = new int[][]{{64, 160}};
                    break;
                case 4:
                    movTiles = new int[][]{{64, 160}};
                    break;
                case 5:
                    movTiles = new int[][]{{64, 104}, {112, 16}, {160, 16}, {208, 56}, {144, 104}};
                    break;
                case 6:
                    movTiles = new int[][]{{16, 16}, {160, 64}, {224, 0}, {224, 16}};
                    break;
                case 8:
                    movTiles = new int[][]{{0, 0}, {0, 16}};
                    break;
                case 9:
                    movTiles = new int[][]{{160, 0}, {160, 16}, {96, 64}};
                    break;
            }
        } else if (this.stageIndex == 2) {
            switch (variant) {
                case 0:
                    img = loadImage(1, 4);
                    // Twelve tiles form vertical runs at x = 144 and x = 192, joined along y =
                    // 112.
                    movTiles = new int[][]{{144, 64}, {144, 80}, {144, 96}, {144, 112}, {160, 112}, {112, 144}, {112, 160}, {176, 112}, {192, 64}, {192, 80}, {192, 96}, {192, 112}};
                    break;
                case 1:
                    movTiles = new int[][]{{80, 128}, {80, 144}, {80, 160}, {224, 64}, {224, 80}, {224, 104}, {208, 104}};
                    break;
                case 2:
                    movTiles = new int[][]{{0, 64}, {0, 80}, {0, 104}, {96, 128}, {96, 144}, {96, 160}};
                    break;
                case 3:
                    movTiles = new int[][]{{80, 128}, {80, 144}, {80, 160}, {64, 144}, {64, 160}, {192, 144}, {192, 160}};
                    break;
                case 4:
                    movTiles = new int[][]{{64, 144}, {64, 160}, {112, 96}, {112, 112}, {224, 128}};
                    break;
                case 5:
                    movTiles = new int[][]{{0, 128}, {16, 128}, {32, 128}, {0, 144}, {16, 144}, {80, 144}};
                    break;
                case 6:
                    movTiles = new int[][]{{32, 136}, {48, 136}, {64, 136}};
                    break;
            }
        } else if (sceneId == 3) {
            switch (variant) {
                case 0:
                    movTiles = new int[][]{{96, 112}, {192, 112}};
                    break;
            }
        } else if (sceneId == 4) {
            switch (variant) {
                case 0:
                    movTiles = new int[][]{{16, 144}, {16, 160}, {128, 128}, {128, 144}, {128, 160}, {224, 104}};
                    break;
                case 1:
                    movTiles = new int[][]{{224, 8}, {224, 24}, {224, 40}, {224, 56}, {224, 72}, {224, 88}};
                    break;
                case 2:
                    // The tiles at {0, 0} through {0, 112} form one column down the left edge,
                    // eight tiles spaced 16 pixels apart.
                    movTiles = new int[][]{{0, 176}, {16, 176}, {0, 192}, {0, 208}, {0, 0}, {0, 16}, {0, 32}, {0, 48}, {0, 64}, {0, 80}, {0, 96}, {0, 112}, {192, 48}, {208, 176}, {16, 192}, {16, 208}, {192, 208}};
                    break;
                case 3:
                    movTiles = new int[][]{{64, 48}, {144, 48}, {80, 96}, {80, 112}, {128, 176}, {208, 208}, {32, 112}};
                    break;
                case 6:
                    // The first seven entries make a left-edge column from y = 0 to y = 96. The
                    // other runs sit at x = 96, 160 and 192.
                    movTiles = new int[][]{{0, 0}, {0, 16}, {0, 32}, {0, 48}, {0, 64}, {0, 80}, {0, 96}, {96, 96}, {96, 112}, {96, 128}, {96, 144}, {96, 160}, {160, 96}, {160, 112}, {192, 96}, {192, 112}, {192, 128}, {192, 144}, {192, 160}};
                    break;
                case 7:
                    movTiles = new int[][]{{224, 112}};
                    break;
                case 8:
                    movTiles = new int[][]{{0, 80}, {48, 48}, {48, 64}, {48, 80}, {64, 80}, {80, 80}, {96, 80}, {96, 64}, {112, 80}, {208, 112}, {208, 128}, {208, 144}};
                    break;
                case 9:
                    movTiles = new int[][]{{112, 0}, {112, 16}, {112, 32}, {112, 48}, {144, 128}, {144, 144}, {144, 160}};
                    break;
                case 10:
                    movTiles = new int[][]{{32, 176}, {32, 192}, {16, 208}, {112, 80}, {112, 96}, {208, 176}, {208, 192}, {224, 96}, {224, 112}};
                    break;
                case 11:
                    movTiles = new int[][]{{0, 96}, {0, 112}};
                    break;
            }
        } else if (sceneId == 5) {
            switch (variant) {
                case 1:
                    movTiles = new int[][]{{96, 80}};
                    break;
                case 6:
                    movTiles = new int[][]{{96, 48}, {96, 64}, {96, 80}, {96, 96}, {96, 112}};
                    break;
                case 8:
                    // A 4-by-3 block: x runs 176 to 224 and y runs 128 to 160, each in 16-pixel
                    // steps.
                    movTiles = new int[][]{{176, 128}, {176, 144}, {176, 160}, {192, 128}, {192, 144}, {192, 160}, {208, 128}, {208, 144}, {208, 160}, {224, 128}, {224, 144}, {224, 160}};
                    break;
            }
        } else if (sceneId == 7) {
            switch (variant) {
                case 0:
                    movTiles = new int[][]{{128, 80}};
                    break;
                case 2:
                    movTiles = new int[][]{{80, 80}, {80, 96}};
                    break;
                case 3:
                    movTiles = new int[][]{{160, 96}};
                    break;
                case 4:
                    movTiles = new int[][]{{16, 96}, {32, 128}, {32, 144}, {32, 160}, {208, 144}, {208, 160}};
                    break;
                case 8:
                    movTiles = new int[][]{{144, 176}, {0, 208}, {176, 176}, {176, 160}};
                    break;
                case 9:
                    movTiles = new int[][]{{64, 176}, {224, 16}, {224, 32}, {224, 48}, {208, 48}, {224, 80}, {224, 96}, {224, 112}};
                    break;
                case 12:
                    movTiles = new int[][]{{176, 144}};
                    break;
                case 15:
                    movTiles = new int[][]{{128, 136}};
                    break;
            }
        }
        // The tile image is loaded once and reused for every position in the selected table.
        if (movTiles != null) {
            img = loadImage(1, 4);
            for (int i = 0; i < movTiles.length; i++) {
                g.drawImage(img, movTiles[i][0], movTiles[i][1], 20);
            }
        }
        // Image (1, 3) is drawn in horizontal runs. Each run's x is base + k * 16, so (k << 4)
        // advances one 16-pixel tile per step. For example, base 208 with k = 0..1 gives x = 208
        // and 224.
        if (sceneId == 0) {
            Image rowTile;
            if (variant == 1) {
                rowTile = loadImage(1, 3);
                for (int k = 0; k < 2; k++) {
                    // y = 161 is one pixel below the 16-pixel grid, unlike the other rows.
                    g.drawImage(rowTile, 208 + (k << 4), 161, 20);
                }
            } else if (variant == 2) {
                g.drawImage(loadImage(1, 3), 0, 200, 20);
            } else if (variant == 3) {
                rowTile = loadImage(1, 3);
                for (int k = 0; k < 4; k++) {
                    g.drawImage(rowTile, 64 + (k << 4), 200, 20);
                }
            }
        } else if (sceneId == 3) {
            Image rowTile;
            if (variant == 3) {
                rowTile = loadImage(1, 3);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(rowTile, 16 + (k << 4), 144, 20);
                }
            } else if (variant == 4) {
                rowTile = loadImage(1, 3);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(rowTile, 96 + (k << 4), 176, 20);
                }
            } else if (variant == 6) {
                g.drawImage(loadImage(1, 3), 96, 176, 20);
            } else if (variant == 8) {
                rowTile = loadImage(1, 3);
                g.drawImage(rowTile, 80, 176, 20);
                g.drawImage(rowTile, 96, 176, 20);
                g.drawImage(rowTile, 192, 176, 20);
            }
        } else if (sceneId == 4) {
            Image rowTile;
            if (variant == 1) {
                rowTile = loadImage(1, 3);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(rowTile, 16 + (k << 4), 160, 20);
                }
            } else if (variant == 4) {
                rowTile = loadImage(1, 3);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(rowTile, 112 + (k << 4), 192, 20);
                }
            } else if (variant == 10) {
                rowTile = loadImage(1, 3);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(rowTile, 64 + (k << 4), 224, 20);
                }
            }
        } else if (sceneId == 5) {
            Image rowTile;
            if (variant == 1) {
                rowTile = loadImage(1, 3);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(rowTile, 16 + (k << 4), 176, 20);
                }
                for (int k = 0; k < 7; k++) {
                    g.drawImage(rowTile, 112 + (k << 4), 176, 20);
                }
            } else if (variant == 2) {
                rowTile = loadImage(1, 3);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(rowTile, 160 + (k << 4), 128, 20);
                }
            } else if (variant == 3) {
                rowTile = loadImage(1, 3);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(rowTile, 32 + (k << 4), 176, 20);
                }
                for (int k = 0; k < 2; k++) {
                    g.drawImage(rowTile, 96 + (k << 4), 176, 20);
                }
            } else if (variant == 7) {
                rowTile = loadImage(1, 3);
                for (int k = 0; k < 5; k++) {
                    g.drawImage(rowTile, 128 + (k << 4), 176, 20);
                }
            }
        } else if (sceneId == 6) {
            Image rowTile;
            if (variant == 5) {
                rowTile = loadImage(1, 3);
                for (int k = 0; k < 4; k++) {
                    g.drawImage(rowTile, 176 + (k << 4), 240, 20);
                }
            } else if (variant == 6) {
                rowTile = loadImage(1, 3);
                for (int k = 0; k < 2; k++) {
                    // Both halves of the row are drawn in one loop: x = 0, 16 and x = 176, 192.
                    g.drawImage(rowTile, 0 + (k << 4), 240, 20);
                    g.drawImage(rowTile, 176 + (k << 4), 240, 20);
                }
            } else if (variant == 8) {
                rowTile = loadImage(1, 3);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(rowTile, 64 + (k << 4), 176, 20);
                }
                // friesTop still holds the image loaded above, so no reload is needed for this
                // last single tile.
                g.drawImage(rowTile, 160, 176, 20);
            }
        } else if (sceneId == 7) {
            Image rowTile;
            // In scene 7, these rows depend on this.sceneIndex rather than variant. The two ifs are
            // independent, but stage can only equal one value, so at most one row is drawn.
            if (this.sceneIndex == 1) {
                rowTile = loadImage(1, 3);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(rowTile, 48 + (k << 4), 160, 20);
                }
            }
            if (this.sceneIndex == 2) {
                rowTile = loadImage(1, 3);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(rowTile, 112 + (k << 4), 160, 20);
                }
            }
        }
        Image cloudImg;
        // This outer test only excludes scene 0. Each inner branch then checks its own sceneId.
        if (sceneId != 0) {
            if (sceneId == 1) {
                if (variant == 0) {
                    g.drawImage(loadImage(1, 5), 224, 64, 20);
                } else if (variant == 1) {
                    cloudImg = loadImage(1, 5);
                    for (int k = 0; k < 2; k++) {
                        g.drawImage(cloudImg, 0 + (k << 4), 64, 20);
                    }
                    for (int k = 0; k < 7; k++) {
                        // Seven tiles starting at 80 end at x = 80 + 6 * 16 = 176.
                        g.drawImage(cloudImg, 80 + (k << 4), 72, 20);
                    }
                    g.drawImage(cloudImg, 224, 88, 20);
                } else if (variant == 2) {
                    cloudImg = loadImage(1, 5);
                    for (int k = 0; k < 2; k++) {
                        g.drawImage(cloudImg, 0 + (k << 4), 80, 20);
                    }
                } else if (variant == 5) {
                    cloudImg = loadImage(1, 5);
                    for (int k = 0; k < 3; k++) {
                        g.drawImage(cloudImg, 0 + (k << 4), 96, 20);
                    }
                    for (int k = 0; k < 2; k++) {
                        g.drawImage(cloudImg, 112 + (k << 4), 32, 20);
                    }
                }
            } else if (sceneId == 2) {
                if (variant == 1) {
                    g.drawImage(loadImage(1, 5), 224, 48, 20);
                } else if (variant == 2) {
                    cloudImg = loadImage(1, 5);
                    g.drawImage(cloudImg, 0, 48, 20);
                    g.drawImage(cloudImg, 16, 48, 20);
                }
            } else if (sceneId == 3) {
                if (variant == 1) {
                    cloudImg = loadImage(1, 5);
                    g.drawImage(cloudImg, 80, 80, 20);
                    g.drawImage(cloudImg, 176, 80, 20);
                    g.drawImage(cloudImg, 16, 96, 20);
                    for (int k = 0; k < 4; k++) {
                        g.drawImage(cloudImg, 112 + (k << 4), 112, 20);
                    }
                    g.drawImage(cloudImg, 208, 96, 20);
                    g.drawImage(cloudImg, 224, 96, 20);
                } else if (variant == 2) {
                    cloudImg = loadImage(1, 5);
                    g.drawImage(cloudImg, 0, 112, 20);
                    g.drawImage(cloudImg, 16, 112, 20);
                    g.drawImage(cloudImg, 32, 112, 20);
                    g.drawImage(cloudImg, 48, 112, 20);
                } else if (variant == 3) {
                    cloudImg = loadImage(1, 5);
                    g.drawImage(cloudImg, 208, 80, 20);
                    for (int k = 0; k < 2; k++) {
                        // One loop draws two separate two-tile runs: (32, 48) at y = 88 and (144,
                        // 160) at y = 104.
                        g.drawImage(cloudImg, 32 + (k << 4), 88, 20);
                        g.drawImage(cloudImg, 144 + (k << 4), 104, 20);
                    }
                }
            } else if (sceneId == 4) {
                if (variant == 0) {
                    cloudImg = loadImage(1, 5);
                    g.drawImage(cloudImg, 16, 88, 20);
                    g.drawImage(cloudImg, 64, 80, 20);
                    g.drawImage(cloudImg, 80, 80, 20);
                    g.drawImage(cloudImg, 192, 56, 20);
                    g.drawImage(cloudImg, 208, 56, 20);
                    g.drawImage(cloudImg, 224, 88, 20);
                } else if (variant == 1) {
                    g.drawImage(loadImage(1, 5), 0, 88, 20);
                }
            } else if (sceneId == 5) {
                if (variant == 1) {
                    cloudImg = loadImage(1, 5);
                    for (int k = 0; k < 3; k++) {
                        g.drawImage(cloudImg, 96 + (k << 4), 96, 20);
                    }
                } else if (variant == 8) {
                    cloudImg = loadImage(1, 5);
                    for (int k = 0; k < 3; k++) {
                        g.drawImage(cloudImg, 48 + (k << 4), 112, 20);
                    }
                }
            } else if (sceneId == 7) {
                if (variant == 0) {
                    cloudImg = loadImage(1, 5);
                    for (int k = 0; k < 2; k++) {
                        g.drawImage(cloudImg, 0 + (k << 4), 96, 20);
                    }
                    for (int k = 0; k < 4; k++) {
                        g.drawImage(cloudImg, 96 + (k << 4), 96, 20);
                    }
                } else if (variant == 1) {
                    cloudImg = loadImage(1, 5);
                    for (int k = 0; k < 4; k++) {
                        g.drawImage(cloudImg, 80 + (k << 4), 96, 20);
                    }
                } else if (variant == 2) {
                    cloudImg = loadImage(1, 5);
                    for (int k = 0; k < 6; k++) {
                        g.drawImage(cloudImg, 16 + (k << 4), 56, 20);
                    }
                    for (int k = 0; k < 3; k++) {
                        g.drawImage(cloudImg, 192 + (k << 4), 88, 20);
                    }
                } else if (variant == 3) {
                    cloudImg = loadImage(1, 5);
                    g.drawImage(cloudImg, 0, 80, 20);
                    for (int k = 0; k < 2; k++) {
                        g.drawImage(cloudImg, 112 + (k << 4), 56, 20);
                    }
                    for (int k = 0; k < 3; k++) {
                        g.drawImage(cloudImg, 192 + (k << 4), 72, 20);
                    }
                } else if (variant == 4) {
                    cloudImg = loadImage(1, 5);
                    for (int k = 0; k < 2; k++) {
                        g.drawImage(cloudImg, 0 + (k << 4), 64, 20);
                    }
                }
            }
        }
        if (sceneId == 0) {
            if (variant == 3) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 10; k++) {
                    g.drawImage(cloudImg, 32 + (k << 4), 100, 20);
                }
                for (int k = 0; k < 2; k++) {
                    // Anchor 0 is accepted by MIDP and treated as TOP | LEFT, so this draws the
                    // same way as anchor 20.
                    g.drawImage(cloudImg, 208 + (k << 4), 116, 0);
                }
            } else if (variant == 4) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 4; k++) {
                    g.drawImage(cloudImg, 160 + (k << 4), 96, 0);
                }
            }
        } else if (sceneId == 1) {
            if (variant == 1) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 2; k++) {
                    // The base x of 206 is off the 16-pixel grid that the other runs use.
                    g.drawImage(cloudImg, 206 + (k << 4), 128, 20);
                }
            } else if (variant == 2) {
                cloudImg = loadImage(1, 6);
                g.drawImage(cloudImg, 0, 128, 20);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 80 + (k << 4), 128, 20);
                }
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 160 + (k << 4), 128, 20);
                }
            } else if (variant == 5) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 48 + (k << 4), 96, 20);
                }
                for (int k = 0; k < 7; k++) {
                    g.drawImage(cloudImg, 128 + (k << 4), 72, 20);
                }
                for (int k = 0; k < 5; k++) {
                    g.drawImage(cloudImg, 160 + (k << 4), 32, 20);
                }
            } else if (variant == 6) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 0 + (k << 4), 32, 20);
                }
                g.drawImage(cloudImg, 48, 40, 20);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 64 + (k << 4), 48, 20);
                }
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 128 + (k << 4), 64, 20);
                }
                for (int k = 0; k < 6; k++) {
                    g.drawImage(cloudImg, 32 + (k << 4), 96, 20);
                }
            } else if (variant == 7) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 80 + (k << 4), 176, 20);
                }
                for (int k = 0; k < 5; k++) {
                    g.drawImage(cloudImg, 144 + (k << 4), 104, 20);
                }
            }
        } else if (sceneId == 2) {
            if (variant == 0) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 192 + (k << 4), 128, 20);
                }
            } else if (variant == 1) {
                g.drawImage(loadImage(1, 6), 0, 128, 20);
            } else if (variant == 3) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 16 + (k << 4), 128, 20);
                }
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 48 + (k << 4), 112, 20);
                }
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 96 + (k << 4), 128, 20);
                }
            } else if (variant == 4) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 112 + (k << 4), 128, 20);
                }
                for (int k = 0; k < 2; k++) {
                    // This draws at x = 192 and 208.
                    g.drawImage(cloudImg, 192 + (k << 4), 128, 20);
                }
                for (int k = 0; k < 2; k++) {
                    // These positions repeat the first two tiles of the run at y = 128 above, so
                    // the same pixels are painted twice.
                    g.drawImage(cloudImg, 112 + (k << 4), 128, 20);
                }
            } else if (variant == 5) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 80 + (k << 4), 112, 20);
                }
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 112 + (k << 4), 120, 20);
                }
                g.drawImage(cloudImg, 224, 144, 20);
            } else if (variant == 6) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 0 + (k << 4), 152, 20);
                    // Two runs share one loop: x = 0, 16 at y = 152 and x = 80, 96 at y = 136.
                    g.drawImage(cloudImg, 80 + (k << 4), 136, 20);
                }
                for (int k = 0; k < 4; k++) {
                    g.drawImage(cloudImg, 144 + (k << 4), 136, 20);
                }
            }
        } else if (sceneId == 3) {
            if (variant == 0) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 64 + (k << 4), 128, 20);
                    g.drawImage(cloudImg, 192 + (k << 4), 128, 20);
                }
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 112 + (k << 4), 112, 20);
                }
            } else if (variant == 3) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 16 + (k << 4), 48, 20);
                }
            }
        } else if (sceneId == 4) {
            if (variant == 1) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 4; k++) {
                    g.drawImage(cloudImg, 48 + (k << 4), 104, 20);
                }
            }
            if (variant == 4) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 128 + (k << 4), 168, 20);
                }
            }
        } else if (sceneId == 5) {
            if (variant == 8) {
                cloudImg = loadImage(1, 6);
                g.drawImage(cloudImg, 48, 32, 20);
                g.drawImage(cloudImg, 144, 64, 20);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 144 + (k << 4), 128, 20);
                }
            }
        } else if (sceneId == 7) {
            if (variant == 0) {
                cloudImg = loadImage(1, 6);
                g.drawImage(cloudImg, 32, 96, 20);
                for (int k = 0; k < 6; k++) {
                    g.drawImage(cloudImg, 128 + (k << 4), 72, 20);
                }
                g.drawImage(cloudImg, 160, 96, 20);
            } else if (variant == 1) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 6; k++) {
                    g.drawImage(cloudImg, 144 + (k << 4), 32, 20);
                }
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 48 + (k << 4), 88, 20);
                }
                g.drawImage(cloudImg, 144, 96, 20);
            } else if (variant == 2) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 6; k++) {
                    g.drawImage(cloudImg, 0 + (k << 4), 24, 20);
                }
                for (int k = 0; k < 5; k++) {
                    g.drawImage(cloudImg, 160 + (k << 4), 40, 20);
                }
            } else if (variant == 3) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 0 + (k << 4), 32, 20);
                }
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 80 + (k << 4), 56, 20);
                }
                for (int k = 0; k < 4; k++) {
                    g.drawImage(cloudImg, 160 + (k << 4), 96, 20);
                    // Each pass draws two tiles, one from each run, so the rows at x = 160..208
                    // and x = 16..64 both cover y = 96.
                    g.drawImage(cloudImg, 16 + (k << 4), 96, 20);
                }
            } else if (variant == 4) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 32 + (k << 4), 32, 20);
                }
            } else if (variant == 11) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 176 + (k << 4), 176, 20);
                }
            } else if (variant == 12) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 4; k++) {
                    g.drawImage(cloudImg, 176 + (k << 4), 160, 20);
                }
            } else if (variant == 13) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 80 + (k << 4), 40, 20);
                }
                for (int k = 0; k < 4; k++) {
                    g.drawImage(cloudImg, 128 + (k << 4), 24, 20);
                    g.drawImage(cloudImg, 144 + (k << 4), 152, 20);
                }
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 0 + (k << 4), 152, 20);
                }
            } else if (variant == 14) {
                cloudImg = loadImage(1, 6);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 16 + (k << 4), 120, 20);
                }
                g.drawImage(cloudImg, 32, 80, 20);
            }
        }
        if (sceneId == 1) {
            if (variant == 6) {
                cloudImg = loadImage(1, 7);
                for (int k = 0; k < 5; k++) {
                    g.drawImage(cloudImg, 160 + (k << 4), 80, 20);
                }
                for (int k = 0; k < 4; k++) {
                    g.drawImage(cloudImg, 176 + (k << 4), 32, 20);
                }
            } else if (variant == 8) {
                cloudImg = loadImage(1, 7);
                for (int k = 0; k < 8; k++) {
                    g.drawImage(cloudImg, 0 + (k << 4), 32, 20);
                }
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 0 + (k << 4), 80, 20);
                }
            } else if (variant == 11) {
                cloudImg = loadImage(1, 7);
                for (int k = 0; k < 4; k++) {
                    g.drawImage(cloudImg, 0 + (k << 4), 32, 20);
                }
            }
        } else if (sceneId == 2) {
            if (variant == 0) {
                cloudImg = loadImage(1, 7);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 144 + (k << 4), 128, 20);
                }
            } else if (variant == 1) {
                cloudImg = loadImage(1, 7);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 128 + (k << 4), 96, 20);
                    g.drawImage(cloudImg, 192 + (k << 4), 96, 20);
                }
            } else if (variant == 2) {
                cloudImg = loadImage(1, 7);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 0 + (k << 4), 96, 20);
                }
            } else if (variant == 6) {
                cloudImg = loadImage(1, 7);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 32 + (k << 4), 152, 20);
                }
            }
        } else if (sceneId == 4) {
            if (variant == 1) {
                cloudImg = loadImage(1, 7);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 32 + (k << 4), 40, 20);
                }
            } else if (variant == 5) {
                cloudImg = loadImage(1, 7);
                for (int k = 0; k < 3; k++) {
                    g.drawImage(cloudImg, 112 + (k << 4), 88, 20);
                }
            }
        } else if (sceneId == 7 && variant != 4) {
            if (variant == 11) {
                cloudImg = loadImage(1, 7);
                for (int k = 0; k < 4; k++) {
                    g.drawImage(cloudImg, 144 + (k << 4), 152, 20);
                }
                g.drawImage(cloudImg, 224, 120, 20);
            } else if (variant == 12) {
                cloudImg = loadImage(1, 7);
                for (int k = 0; k < 5; k++) {
                    g.drawImage(cloudImg, 0 + (k << 4), 128, 20);
                }
                for (int k = 0; k < 6; k++) {
                    g.drawImage(cloudImg, 96 + (k << 4), 136, 20);
                }
            } else if (variant == 13) {
                cloudImg = loadImage(1, 7);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(cloudImg, 48 + (k << 4), 136, 20);
                }
                for (int k = 0; k < 4; k++) {
                    g.drawImage(cloudImg, 160 + (k << 4), 128, 20);
                }
            } else if (variant == 17) {
                cloudImg = loadImage(1, 7);
                for (int k = 0; k < 4; k++) {
                    g.drawImage(cloudImg, 0 + (k << 4), 128, 20);
                }
            }
        }
        if (sceneId == 1) {
            if (variant == 3) {
                img = loadImage(1, 8);
                g.drawImage(img, 128, 112, 20);
            } else if (variant == 8) {
                img = loadImage(1, 8);
                g.drawImage(img, 48, 112, 20);
            }
        } else if (sceneId == 2) {
            if (variant == 9) {
                img = loadImage(1, 8);
                g.drawImage(img, 16, 80, 20);
                g.drawImage(img, 32, 144, 20);
            }
        } else if (sceneId == 4) {
            if (variant == 1) {
                img = loadImage(1, 8);
                g.drawImage(img, 112, 144, 20);
            }
        } else if (sceneId == 7 && variant == 13) {
            img = loadImage(1, 8);
            // x = 256 starts beyond a 240-pixel-wide area, such as the clip width used below, so
            // on a screen that size this image is not visible.
            g.drawImage(img, 256, 0, 20);
        }
        if (sceneId == 1) {
            Image columnTile;
            if (variant == 3) {
                // A vertical column: image (1, 9) is the cap at the top, image (1, 10) repeats
                // below it in 16-pixel steps, and image (1, 11) is drawn at the bottom. The column
                // images sit 6 pixels right of the cap's x (118 against 112), and the bottom image
                // 5 pixels right (117).
                img = loadImage(1, 9);
                g.drawImage(img, 112, 16, 20);
                columnTile = loadImage(1, 10);
                for (int k = 0; k < 8; k++) {
                    // Eight pieces from y = 32 end at y = 32 + 7 * 16 = 144. The bottom image at y
                    // = 160 follows directly after.
                    g.drawImage(columnTile, 118, 32 + (k << 4), 20);
                }
                g.drawImage(loadImage(1, 11), 117, 160, 20);
            } else if (variant == 6) {
                columnTile = loadImage(1, 10);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(columnTile, 85, 0 + (k << 4), 20);
                }
                // This loop runs exactly once, drawing a single tile at y = 0.
                for (int k = 0; k < 1; k++) {
                    g.drawImage(columnTile, 213, 0 + (k << 4), 20);
                }
                img = loadImage(1, 11);
                g.drawImage(img, 85, 32, 20);
                g.drawImage(img, 213, 16, 20);
            } else if (variant == 7) {
                img = loadImage(1, 9);
                g.drawImage(img, 80, 176, 20);
                g.drawImage(img, 208, 112, 20);
                columnTile = loadImage(1, 10);
                // This loads the same arguments as aster, and only vert is used for drawing here.
                Image vert = loadImage(1, 10);
                for (int k = 0; k < 6; k++) {
                    // The extra 96 moves the column down. For example, k = 0 gives y = 176 and k =
                    // 5 gives y = 256.
                    g.drawImage(vert, 86, 80 + (k << 4) + 96, 20);
                }
                for (int k = 0; k < 10; k++) {
                    // Ten pieces from y = 112 reach y = 256. That lies past the bottom of a
                    // 240-pixel-tall area and would be clipped there.
                    g.drawImage(vert, 214, 16 + (k << 4) + 96, 20);
                }
            } else if (variant == 10) {
                img = loadImage(1, 9);
                g.drawImage(img, 16, 160, 20);
                g.drawImage(img, 144, 96, 20);
                columnTile = loadImage(1, 10);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(columnTile, 22, 176 + (k << 4), 20);
                }
                for (int k = 0; k < 6; k++) {
                    g.drawImage(columnTile, 150, 112 + (k << 4), 20);
                }
            } else if (variant == 4) {
                // drawCart is given the top-left x and y for the panel.
                drawCart(g, 70, 103);
            }
        } else if (sceneId == 2) {
            if (variant == 7) {
                drawCart(g, 48, 176);
            }
        } else if (sceneId == 4) {
            Image columnTile;
            if (variant == 4) {
                columnTile = loadImage(1, 10);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(columnTile, 134, 16 + (k << 4), 20);
                }
                g.drawImage(loadImage(1, 11), 133, 48, 20);
            } else if (variant == 5) {
                g.drawImage(loadImage(1, 9), 128, 96, 20);
                columnTile = loadImage(1, 10);
                for (int k = 0; k < 10; k++) {
                    g.drawImage(columnTile, 134, 112 + (k << 4), 20);
                }
            } else if (variant == 7) {
                g.drawImage(loadImage(1, 9), 16, 176, 20);
                columnTile = loadImage(1, 10);
                for (int k = 0; k < 6; k++) {
                    g.drawImage(columnTile, 22, 176 + (k << 4), 20);
                }
            } else if (variant == 8) {
                g.drawImage(loadImage(1, 9), 192, 48, 20);
                columnTile = loadImage(1, 10);
                for (int k = 0; k < 2; k++) {
                    g.drawImage(columnTile, 214, 0 + (k << 4), 20);
                }
                for (int k = 0; k < 9; k++) {
                    g.drawImage(columnTile, 198, 64 + (k << 4), 20);
                }
                img = loadImage(1, 11);
                g.drawImage(img, 213, 32, 20);
                g.drawImage(img, 197, 208, 20);
            } else if (variant == 9) {
                g.drawImage(loadImage(1, 9), 208, 64, 20);
                columnTile = loadImage(1, 10);
                for (int k = 0; k < 5; k++) {
                    // The column starts at the cap's own y (64), so its first piece overlaps the
                    // cap, and the bottom image is also drawn at y = 64.
                    g.drawImage(columnTile, 214, 64 + (k << 4), 20);
                }
                g.drawImage(loadImage(1, 11), 213, 64, 20);
            } else if (variant == 10) {
                g.drawImage(loadImage(1, 9), 80, 32, 20);
                columnTile = loadImage(1, 10);
                for (int k = 0; k < 10; k++) {
                    g.drawImage(columnTile, 86, 48 + (k << 4), 20);
                }
                g.drawImage(loadImage(1, 11), 85, 208, 20);
            }
        } else if (sceneId == 7) {
            Image columnTile;
            if (variant == 1) {
                columnTile = loadImage(1, 10);
                for (int k = 0; k < 1; k++) {
                    g.drawImage(columnTile, 150, 0 + (k << 4), 20);
                }
                g.drawImage(loadImage(1, 11), 149, 16, 20);
            } else if (variant == 5) {
                g.drawImage(loadImage(1, 9), 144, 16, 20);
                columnTile = loadImage(1, 10);
                for (int k = 0; k < 8; k++) {
                    g.drawImage(columnTile, 150, 32 + (k << 4), 20);
                }
                g.drawImage(loadImage(1, 11), 149, 144, 20);
            } else if (variant == 6) {
                g.drawImage(loadImage(1, 9), 144, 80, 20);
                columnTile = loadImage(1, 10);
                for (int k = 0; k < 8; k++) {
                    g.drawImage(columnTile, 150, 80 + (k << 4), 20);
                }
                g.drawImage(loadImage(1, 11), 149, 192, 20);
            } else if (variant == 14) {
                columnTile = loadImage(1, 10);
                for (int k = 0; k < 1; k++) {
                    g.drawImage(columnTile, 54, 128 + (k << 4), 20);
                }
                Image astility = loadImage(1, 11);
                for (int k = 0; k < 10; k++) {
                    // Ten of the bottom images are stacked from y = 128, drawn after and one pixel
                    // left of the single column piece at the same y.
                    g.drawImage(astility, 53, 128 + (k << 4), 20);
                }
            } else if (variant == 11) {
                g.drawImage(loadImage(1, 9), 144, 160, 20);
                columnTile = loadImage(1, 10);
                for (int k = 0; k < 7; k++) {
                    g.drawImage(columnTile, 150, 160 + (k << 4), 20);
                }
            } else if (variant == 4) {
                columnTile = loadImage(1, 10);
                for (int k = 0; k < 1; k++) {
                    g.drawImage(columnTile, 54, 0 + (k << 4), 20);
                }
                g.drawImage(loadImage(1, 11), 53, 16, 20);
                // setClip replaces the clip rectangle for this Graphics object. It is not restored
                // here, so the later layers in this call and any drawing after it stay limited to
                // x from 96 and y from 112. The width and height are 240 and 320, measured from
                // that corner.
                g.setClip(96, 112, 240, 320);
                drawCart(g, 96, 112);
            }
        }
        if (sceneId == 3) {
            if (variant == 8) {
                img = loadImage(2, 0);
                g.drawImage(img, 32, 80, 20);
                g.drawImage(img, 0, 144, 20);
                g.drawImage(img, 48, 144, 20);
            } else if (variant == 9) {
                img = loadImage(2, 0);
                g.drawImage(img, 144, 144, 20);
            } else if (variant == 10) {
                img = loadImage(2, 0);
                g.drawImage(img, 192, 144, 20);
                g.drawImage(img, 192, 192, 20);
            }
        }
        if (sceneId == 4) {
            // In scene 4, this layer is chosen by this.sceneIndex, not by variant.
            if (this.sceneIndex == 3) {
                img = loadImage(2, 4);
                // y = 102 and 166 are off the 16-pixel grid, which shifts these images relative to
                // the tiles.
                g.drawImage(img, 16, 102, 20);
            } else if (this.sceneIndex == 4) {
                img = loadImage(2, 4);
                g.drawImage(img, 0, 102, 20);
                g.drawImage(img, 208, 102, 20);
            } else if (this.sceneIndex == 7) {
                img = loadImage(2, 4);
                g.drawImage(img, 64, 54, 20);
            } else if (this.sceneIndex == 9) {
                img = loadImage(2, 4);
                g.drawImage(img, 160, 166, 20);
            } else if (this.sceneIndex == 11) {
                img = loadImage(2, 4);
                g.drawImage(img, 96, 102, 20);
                g.drawImage(img, 128, 166, 20);
                g.drawImage(img, 0, 166, 20);
            }
        } else if (sceneId == 5) {
            if (variant == 15) {
                img = loadImage(2, 4);
                g.drawImage(img, 0, 118, 20);
                g.drawImage(img, 128, 118, 20);
            }
        } else if (sceneId == 6) {
            if (variant == 0) {
                img = loadImage(2, 4);
                g.drawImage(img, 0, 166, 20);
                g.drawImage(img, 128, 166, 20);
            }
        }
        Image begura;
        Image wigel;
        // A row of image (2, 3) tiles with image (2, 2) at x = 16 and x = 96. The two runs cover x
        // = 32..80 and x = 112..144.
        if (sceneId == 3 && variant == 10) {
            wigel = loadImage(2, 2);
            g.drawImage(wigel, 16, 120, 20);
            g.drawImage(wigel, 96, 120, 20);
            begura = loadImage(2, 3);
            for (int k = 0; k < 4; k++) {
                g.drawImage(begura, 32 + (k << 4), 120, 20);
            }
            for (int k = 0; k < 3; k++) {
                g.drawImage(begura, 112 + (k << 4), 120, 20);
            }
        } else if (sceneId == 5 && variant == 12 || sceneId == 6 && variant == 0) {
            wigel = loadImage(3, 3);
            g.drawImage(wigel, 33, 182, 20);
            g.drawImage(wigel, 81, 182, 20);
            begura = loadImage(3, 1);
            g.drawImage(begura, 48, 176, 20);
            Image rove = loadImage(3, 2);
            // Both images from group 3 are drawn at y = 183, seven pixels below the image at y =
            // 176.
            g.drawImage(rove, 48, 183, 20);
            g.drawImage(rove, 75, 183, 20);
        }
        // This requests a garbage collection after each scene draw, so that the images loaded
        // during the call can be reclaimed; the JVM may treat the request only as a hint.
        System.gc();
    }

    private void handleLanding()
    {
        // If both tiles above the player's head are type 1, landingEffect[0] of the player is set to 3 with
        // a point 8 pixels right of posX.
        if (tileAt(player.posX / 8, player.posY / 8 - 1) == 1 && tileAt(player.posX / 8 + 1, player.posY / 8 - 1) == 1)
        {
            player.landingEffect[0] = 3;
            player.landingEffect[1] = player.posX + 8;
            player.landingEffect[2] = player.posY;
        }
        // Thresholds: a fallDistance of 92 or more makes nearby enemies (within 48) in mode 0 or 1 search,
        // and mode 0 enemies become alert. A fallDistance from 64 to 91 only makes nearby mode 0 enemies
        // alert. fallDistance is cleared on every call.
        if (player.fallDistance >= 92)
        {
            for (int i = 0; i < enemies.length; i++)
            {
                if (enemies[i] == null)
                {
                    continue;
                }
                if (enemies[i].mode < 2 && isNear(enemies[i], player, 48))
                {
                    startSearch(enemies[i], player.posX + 8);
                }
                if (enemies[i].mode == 0)
                {
                    startAlert(enemies[i], player.posX + 8);
                }
            }
        }
        else if (player.fallDistance >= 64)
        {
            for (int i = 0; i < enemies.length; i++)
            {
                if (enemies[i] != null && enemies[i].mode == 0 && isNear(enemies[i], player, 48))
                {
                    startAlert(enemies[i], player.posX + 8);
                }
            }

        }
        player.fallDistance = 0;
    }

    private void loadStrings()
    {
        try
        {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/res/string.bin"));
            final int count = stream.readInt();

            int sizes[] = new int[count];
            for (int i = 0; i < sizes.length; i++)
            {
                sizes[i] = stream.readInt();
            }
            // skip the string blocks of the preceding levels
            int skip = 0;
            // string.bin starts with a count and one block size per level. The sizes of all
            // earlier levels are summed and skipped, so the two strings read are the ones for
            // dialogIndex. Example: sizes 10, 14, 9 and dialogIndex 2 skip 24 bytes. dialogIndex must
            // not exceed the stored count.
            for (int i = 0; i < dialogIndex; i++)
            {
                skip += sizes[i];
            }
            stream.skip(skip);

            speakerName = stream.readUTF();
            dialogText = stream.readUTF();

            stream.close();
            System.gc();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void updateTrajectory()
    {
        if (throwPath != null)
        {
            throwPath = null;
            System.gc();
        }

        pathIndex = 0;
        if (player.mode == 7)
        {
            // The path starts 28 pixels above the feet in mode 7 and 16 pixels above in mode 8. It
            // ends at the player's anchor point.
            throwPath = lineCells(player.posX + 8, player.posY - 28, player.aimPoint[0], player.aimPoint[1]);
        }
        else if (player.mode == 8)
        {
            throwPath = lineCells(player.posX + 8, player.posY - 16, player.aimPoint[0], player.aimPoint[1]);
        }
        thrownItem = player.selectedItem;
    }

    private void startShot(int type)
    {
        playerShot[0] = 0;
        if (player.variant == 0)
        {
            playerShot[1] = player.posX;
            // Off-grid positions sit half a tile (4 pixels) between cells. The bound is shifted 4
            // pixels outward on the facing side.
            if (player.posX % 8 != 0)
            {
                playerShot[1] -= 4;
            }
        }
        else
        {
            playerShot[1] = player.posX + 16;
            if (player.posX % 8 != 0)
            {
                playerShot[1] += 4;
            }
        }
        if (type == 7)
        {
            playerShot[2] = player.posY - 32;
        }
        else
        {
            playerShot[2] = player.posY - 16;
        }
        playerShot[3] = player.variant;
    }

    // Bresenham line from (x0, y0) to (x1, y1), returned as the list of its points in order
    private static int[][] lineCells(int x0,
                                     int y0,
                                     int x1,
                                     int y1)
    {
        boolean swap = false;
        int dx = x1 - x0;
        int dy = y1 - y0;
        // A mostly horizontal line steps x by one per point. A mostly vertical line, or one where
        // |dx| equals |dy|, takes the branch below and steps y instead.
        if (Math.abs(dy) < Math.abs(dx))
        {
            // The loop only walks towards larger x, so the endpoints are swapped here. Each point
            // is then written from the far end of the array so the result still runs from the
            // caller's start point.
            if (dx < 0)
            {
                swap = true;
                int t;
                t = x0;
                x0 = x1;
                x1 = t;
                t = y0;
                y0 = y1;
                y1 = t;
                dx = -dx;
                dy = -dy;
            }
            int stepY = 1;
            if (dy < 0)
            {
                stepY = -1;
            }
            dy = Math.abs(dy);
            // Starting the error threshold at half the major span rounds y to the nearest row
            // instead of always truncating.
            int threshold = dx >> 1;
            int error = 0;
            int y = y0;
            int x = x0;
            int count = dx;
            int cells[][] = new int[count + 1][2];
            for (int i = 0; i < count; i++)
            {
                if (swap)
                {
                    cells[count - i][0] = x;
                    cells[count - i][1] = y;
                }
                else
                {
                    cells[i][0] = x;
                    cells[i][1] = y;
                }
                x++;
                error += dy;
                if (error > threshold)
                {
                    error -= dx;
                    y += stepY;
                }
            }
            // The loop stops one point short. The exact endpoint is stored here, at the slot that
            // matches the swap direction.
            if (swap)
            {
                cells[0][0] = x1;
                cells[0][1] = y1;
            }
            else
            {
                cells[cells.length - 1][0] = x1;
                cells[cells.length - 1][1] = y1;
            }
            return cells;
        }
        // Mirrors the branch above with the axes exchanged: the loop only walks towards larger y.
        if (dy < 0)
        {
            swap = true;
            int t;
            t = x0;
            x0 = x1;
            x1 = t;
            t = y0;
            y0 = y1;
            y1 = t;
            dx = -dx;
            dy = -dy;
        }
        int stepX = 1;
        if (dx < 0)
        {
            stepX = -1;
        }
        dx = Math.abs(dx);
        int threshold = dy >> 1;
        int error = 0;
        int x = x0;
        int y = y0;
        int count = dy;
        int cells[][] = new int[count + 1][2];
        for (int i = 0; i < count; i++)
        {
            if (swap)
            {
                cells[count - i][0] = x;
                cells[count - i][1] = y;
            }
            else
            {
                cells[i][0] = x;
                cells[i][1] = y;
            }
            y++;
            error += dx;
            if (error > threshold)
            {
                error -= dy;
                x += stepX;
            }
        }
        if (swap)
        {
            cells[0][0] = x1;
            cells[0][1] = y1;
        }
        else
        {
            cells[cells.length - 1][0] = x1;
            cells[cells.length - 1][1] = y1;
        }
        return cells;
    }

    private void updateViewOffsets()
    {
        viewOffsetX = 0;
        viewOffsetY = 0;
        // Offsets assume a 240x320 view. The camera stays centred on the target, but it is clamped
        // so the map edges are never scrolled past. Example: mapWidth 480 and cameraX 200 give
        // viewOffsetX = -80. cameraX 400 gives 240 - 480 = -240.
        if (cameraX > 120 && cameraX < mapWidth - 120)
        {
            viewOffsetX = 120 - cameraX;
        }
        else if (cameraX >= mapWidth - 120)
        {
            viewOffsetX = 240 - mapWidth;
        }

        // Same clamping vertically, using half the 320 height.
        if (cameraY > 160 && cameraY < mapHeight - 160)
        {
            viewOffsetY = 160 - cameraY;
        }
        else if (cameraY >= mapHeight - 160)
        {
            viewOffsetY = 320 - mapHeight;
        }
    }

    protected final void hideNotify()
    {
        engine.stopPlayer();
        moveDirection = 0;
        engine.paused = true;
    }

    public final void resetGame()
    {
        for (int i = 0; i < triggerSlots.length; i++)
        {
            triggerSlots[i][0] = 0;
        }
        menuCursor = 0;
        frameCount = 0;
        waitTimer = 0;
        if (player == null)
        {
            player = new PlayerSprite(engine, this);
            playerShot = new int[4];
            // Map data is read once, on the first reset only. A later reset reuses the arrays and
            // only reloads the player images.
            if (specialData[0] == null)
            {
                try
                {
                    DataInputStream stream = null;
                    for (int i = 0; i < 4; i++)
                    {
                        stream = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().
                            append("/res/map/special").
                            append(i).
                            append(".bin").
                            toString()));
                        final int size = stream.readInt();
                        specialData[i] = new byte[size];
                        final char nRunes = stream.readChar();
                        specialIndex[i] = new int[nRunes][2];
                        // Each entry records the start offset of its run in specialData[i] and the
                        // run's length, taken as a running sum. Example: lengths 5, 3, 4 give
                        // {0,5}, {5,3}, {8,4}. readChar reads the lengths as unsigned 16-bit
                        // values.
                        for (int j = 0,
                                       index = 0; j < nRunes; j++)
                        {
                            specialIndex[i][j][0] = index;
                            specialIndex[i][j][1] = stream.readChar();
                            index += specialIndex[i][j][1];
                        }
                        stream.readFully(specialData[i]);
                        stream.close();
                        System.gc();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        else
        {
            player.loadImages();
            playerShot = new int[4];
        }
        player.mode = 0;
        player.bodyHeight = 32;
        player.landingEffect[0] = 0;
        player.itemCounts[0] = 0;
        player.itemCounts[1] = 0;
        player.selectedItem = 0;
        if (waterImage == null)
        {
            waterImage = loadImage(1, 12);
        }
        if (bridgeImages[0] == null)
        {
            bridgeImages[0] = loadImage(1, 20);
            bridgeImages[1] = loadImage(1, 21);
        }
        if (effectImage == null)
        {
            effectImage = loadImage(3, 0);
        }
        if (sprites[0] == null)
        {
            engine.loadResource("normal");
            for (int i = 0; i < 6; i++)
            {
                sprites[i] = engine.getImage(i);
            }
            sprites[6] = engine.getImage(8);
            sprites[7] = engine.getImage(13);
            bannerImage = engine.getImage(6);
            menuPanelImage = engine.getImage(14);
            dialogBackground = Image.createImage(240, 48);
            Graphics g = dialogBackground.getGraphics();
            Image imgSrc = engine.getImage(7);
            // The 240x48 box is built from a source image laid out as three 16-pixel columns: left
            // cap, middle piece and right cap. Clipping to a 16-pixel strip and shifting the draw
            // position picks one column.
            g.setClip(0, 0, 16, 48);
            g.drawImage(imgSrc, 0, 0, Graphics.TOP | Graphics.LEFT);
            for (int i = 0; i < 15; i++)
            {
                g.setClip(16 + (i << 4), 0, 16, 48);
                // Each middle strip is drawn 16 pixels left of its clip, so source columns 16 to
                // 31 are shown.
                g.drawImage(imgSrc, 16 + (i << 4) - 16, 0, Graphics.TOP | Graphics.LEFT);
            }
            // The right cap is drawn last, from source columns 32 to 47, so it covers whatever the
            // middle loop wrote at x 224.
            g.setClip(224, 0, 16, 48);
            g.drawImage(imgSrc, 192, 0, Graphics.TOP | Graphics.LEFT);
            for (int i = 0; i < buttonImages.length; i++)
            {
                buttonImages[i] = engine.getImage(i + 9);
            }
            engine.releaseResources();
        }
        if (soldierImages[0] == null)
        {
            engine.loadResource("soldier");
            for (int i = 0; i < soldierImages.length; i++)
            {
                soldierImages[i] = engine.getImage(i);
            }
            engine.releaseResources();
        }
        for (int i = 0; i < itemSlots.length; i++)
        {
            itemSlots[i][0] = -1;
        }
        for (int i = 0; i < particles.length; i++)
        {
            particles[i][0] = 0;
        }
    }

    private void loadSceneSpawns()
    {
        int slot = -1;
        // The entries of one stage must be contiguous in the table. The scan stops at the first
        // entry after the matching run. slot still counts entries skipped by itemStates, so
        // each entry keeps a fixed slot number.
        for (int i = 0; i < itemPlacements[stageIndex].length; i++)
        {
            if (itemPlacements[stageIndex][i][0] == sceneIndex)
            {
                if (slot < 0)
                {
                    slot = 0;
                }
                else
                {
                    slot++;
                }
                if (itemStates[i] >= 0)
                {
                    itemSlots[slot][0] = itemPlacements[stageIndex][i][1];
                    itemSlots[slot][1] = itemPlacements[stageIndex][i][2];
                    itemSlots[slot][2] = itemPlacements[stageIndex][i][3];
                }
            }
            else if (slot >= 0)
            {
                return;
            }
        }
    }

    private void nextScene(int amount)
    {
        // Slots are cleared and item state updated while stage still holds the scene being left.
        // Only then does the stage change.
        clearBlockedSlots();
        updateItemSlots();
        sceneIndex += amount;
        System.out.println(new StringBuffer().append("SCENE = ").append(sceneIndex).toString());
        loadStage(stageIndex, sceneIndex);
        moveDirection = 0;
        player.posX = 0;
        dirty = true;
        // A value of -1 in playerShot[0] marks the bounds as unset for the new scene.
        // startShot sets it back to 0.
        playerShot[0] = -1;
        for (int i = 0; i < particles.length; i++)
        {
            particles[i][0] = 0;
        }
        for (int i = 0; i < itemSlots.length; i++)
        {
            itemSlots[i][0] = -1;
        }
        // Triggers run after itemSlots is reset, and spawns are filled in after that, so the
        // new scene starts with no leftover spawn entries.
        loadSceneTriggers();
        loadSceneSpawns();
    }

    private void previousScene(int amount)
    {
        clearBlockedSlots();
        updateItemSlots();
        sceneIndex -= amount;
        loadStage(stageIndex, sceneIndex);
        moveDirection = 0;
        // Coming back from the next scene places the 16-pixel-wide player at the right edge.
        // nextScene instead places the player at x 0.
        player.posX = mapWidth - 16;
        dirty = true;
        playerShot[0] = -1;
        for (int i = 0; i < particles.length; i++)
        {
            particles[i][0] = 0;
        }
        for (int i = 0; i < itemSlots.length; i++)
        {
            itemSlots[i][0] = -1;
        }
        loadSceneTriggers();
        loadSceneSpawns();
    }

    private void loadSceneTriggers()
    {
        // Monsters from the previous scene are released before the new scene's actors are spawned
        // into their slots.
        releaseMonsters(false);
        int slot = -1;
        // Same contiguous-run rule as loadSceneSpawns. slot advances for entries skipped because
        // spawnStates[i][0] is negative, so actor slots stay stable across visits.
        for (int i = 0; i < spawnPoints[stageIndex].length; i++)
        {
            if (spawnPoints[stageIndex][i][0] == sceneIndex)
            {
                if (slot < 0)
                {
                    slot = 0;
                }
                else
                {
                    slot++;
                }
                if (spawnStates[i][0] >= 0)
                {
                    spawnActor(spawnPoints[stageIndex][i][1], spawnPoints[stageIndex][i][2], spawnStates[i][1], spawnPoints[stageIndex][i][4], spawnPoints[stageIndex][i][5], slot);
                }
            }
            else if (slot >= 0)
            {
                return;
            }
        }
    }

    private boolean tryStepUp()
    {
        // Checks ledges 1 to 4 tiles above the feet, on the side the player faces. A ledge counts
        // only if both columns are type 1 and the row above them is type 0. The first height that
        // matches wins.
        int tileX = player.posX / 8;
        if (player.posX == -4)
        {
            tileX = -1;
        }
        // When facing the other way while off the grid, the columns checked start one tile further
        // right to cover the straddled cell.
        if (player.posX % 8 != 0 && player.variant == 1)
        {
            tileX++;
        }
        int tileY = player.posY / 8;
        if (player.variant == 0)
        {
            // The one-tile step also moves the player 8 pixels onto the ledge. Higher steps change
            // only posY.
            if (tileAt(tileX - 1, tileY - 2) == 1 && tileAt(tileX - 2, tileY - 2) == 1 && tileAt(tileX - 1, tileY - 3) == 0 && tileAt(tileX - 2, tileY - 3) == 0)
            {
                player.posY -= 8;
                player.posX -= 8;
                frameIndex = 4;
            }
            else if (tileAt(tileX - 1, tileY - 3) == 1 && tileAt(tileX - 2, tileY - 3) == 1 && tileAt(tileX - 1, tileY - 4) == 0 && tileAt(tileX - 2, tileY - 4) == 0)
            {
                player.posY -= 16;
                frameIndex = 2;
            }
            else if (tileAt(tileX - 1, tileY - 4) == 1 && tileAt(tileX - 2, tileY - 4) == 1 && tileAt(tileX - 1, tileY - 5) == 0 && tileAt(tileX - 2, tileY - 5) == 0)
            {
                player.posY -= 24;
                frameIndex = 2;
            }
            else if (tileAt(tileX - 1, tileY - 5) == 1 && tileAt(tileX - 2, tileY - 5) == 1 && tileAt(tileX - 1, tileY - 6) == 0 && tileAt(tileX - 2, tileY - 6) == 0)
            {
                // A 4-tile climb also needs the two rows above the head clear of solid tiles.
                final int rows = 2;
                for (int i = 0; i < rows; i++)
                {
                    if (!isClearAt(player.posX, player.posY - (40 + (i << 3))))
                    {
                        return false;
                    }
                }
                player.posY -= 32;
                frameIndex = 0;
            }
            else
            {
                return false;
            }
        }
        else if (tileAt(tileX + 2, tileY - 2) == 1 && tileAt(tileX + 3, tileY - 2) == 1 && tileAt(tileX + 2, tileY - 3) == 0 && tileAt(tileX + 3, tileY - 3) == 0)
        {
            player.posY -= 8;
            player.posX += 8;
            frameIndex = 4;
        }
        else if (tileAt(tileX + 2, tileY - 3) == 1 && tileAt(tileX + 3, tileY - 3) == 1 && tileAt(tileX + 2, tileY - 4) == 0 && tileAt(tileX + 3, tileY - 4) == 0)
        {
            player.posY -= 16;
            frameIndex = 2;
        }
        else if (tileAt(tileX + 2, tileY - 4) == 1 && tileAt(tileX + 3, tileY - 4) == 1 & tileAt(tileX + 2, tileY - 5) == 0 && tileAt(tileX + 3, tileY - 5) == 0)
        {
            player.posY -= 24;
            frameIndex = 2;
        }
        else if (tileAt(tileX + 2, tileY - 5) == 1 && tileAt(tileX + 3, tileY - 5) == 1 && tileAt(tileX + 2, tileY - 6) == 0 && tileAt(tileX + 3, tileY - 6) == 0)
        {
            final int rows = 2;
            for (int i = 0; i < rows; i++)
            {
                if (player.posX % 8 == 0)
                {
                    if (!isClearAt(player.posX, player.posY - (40 + (i << 3))))
                    {
                        return false;
                    }
                }
                else
                {
                    if (!isClearAt(player.posX + 4, player.posY - (40 + (i << 3))))
                    {
                        return false;
                    }
                }
            }
            player.posY -= 32;
            frameIndex = 0;
        }
        else
        {
            return false;
        }
        // An off-grid player is snapped back onto the 8-pixel grid after climbing.
        if (player.posX % 8 != 0)
        {
            walkSteps(player, 0, 1);
        }
        player.mode = 11;
        // Returning true means the climb has started in mode 11, and frameIndex selects its
        // animation.
        dirty = false;
        return true;
    }

    private boolean handleFall()
    {
        // Only checked on whole-tile rows: solid ground 40 pixels up ends the move. Modes 9 and 26
        // set by handleAttack are kept. Any other mode drops to 0.
        if (player.posY % 8 == 0 && !isClearAt(player.posX, player.posY - 40))
        {
            handleAttack();
            if (player.mode != 9 && player.mode != 26)
            {
                player.mode = 0;
            }
            return false;
        }
        return true;
    }

    // false when a solid tile (type 2) lies in the row at y under the 16 or 24 pixels wide body at x
    private boolean isClearAt(int x,
                              int y)
    {
        int tileX = x / 8;
        // -4 / 8 truncates to 0 in Java, so x = -4 is mapped to tile -1 explicitly. The same
        // adjustment is used in tryStepUp and tryLedgeGrab.
        if (x == -4)
        {
            tileX = -1;
        }
        final int tileY = y / 8;
        int count;
        // A body on the 8-pixel grid covers 2 tile columns. Half a tile off the grid, it overlaps
        // 3.
        if (x % 8 == 0)
        {
            count = 2;
            for (int i = 0; i < count; i++)
            {
                if (tileAt(tileX + i, tileY) == TILE_BRICK)
                {
                    return false;
                }
            }
            return true;
        }
        count = 3;
        for (int i = 0; i < count; i++)
        {
            if (tileAt(tileX + i, tileY) == TILE_BRICK)
            {
                return false;
            }
        }
        return true;
    }

    private boolean tryRoll()
    {
        final int y = player.posY;
        // Tries up to 4 one-pixel moves in the facing direction. It stops as soon as a move fails
        // or a landing spot is found.
        for (int j = 0; j < 4; j++)
        {
            if ((player.variant != 0 || !tryMoveLeft(player, 1)) && (player.variant != 1 || !tryMoveRight(player, 1)))
            {
                return false;
            }
            if (tryFall(player, false))
            {
                // dropDepth ends as the number of 2-pixel fall steps that succeeded, capped at
                // 5. posY is then restored, so the fall is only measured.
                for (int i = 0; i < 5 && fallSteps(player, 2); i++)
                {
                    dropDepth = (byte) (i + 1);
                }
                player.posY = y;
                toggleDirection(player);
                walkSteps(player, 1, 2);
                player.mode = 12;
                frameIndex = -1;
                fallDrift = 0;
                player.bodyHeight = 32;
                return true;
            }
        }
        return false;
    }

    private void handleAttack()
    {
        if (checkSpecialTile())
        {
            return;
        }
        if (tryFall(player, false))
        {
            if (player.mode == 5 || player.mode == 6)
            {
                // fallDrift is 1 or 2 in modes 5 and 6, depending on variant.
                fallDrift = (byte) (player.variant + 1);
            }
            else if (player.mode == 3)
            {
                fallSteps(player, 4);
                player.bodyHeight = 32;
                fallDrift = 0;
            }
            else if (player.mode == 1)
            {
                fallSteps(player, 4);
                player.bodyHeight = 32;
                fallDrift = 0;
            }
            else
            {
                fallDrift = 0;
            }
            player.mode = 9;
            moveDirection = 0;
        }
    }

    private boolean tryLedgeGrab()
    {
        // Ledge grabs are only tried when the feet are exactly on a tile row.
        if (player.posY % 8 != 0)
        {
            return false;
        }
        int tileX = player.posX / 8;
        if (player.posX == -4)
        {
            tileX = -1;
        }
        if (player.posX % 8 != 0 && player.variant == 1)
        {
            tileX++;
        }
        final int tileY = player.posY / 8;
        int count;
        if (player.variant == 0)
        {
            if (tileAt(tileX - 1, tileY - 4) == 1 && tileAt(tileX - 2, tileY - 4) == 1)
            {
                final int rows = 1;
                for (int i = 0; i < rows; i++)
                {
                    if (!isClearAt(player.posX, player.posY - (40 + (i << 3))))
                    {
                        return false;
                    }
                }
                count = 2;
                for (int i = 0; i < count; i++)
                {
                    if (!isClearAt(player.posX - 16, player.posY - (32 + (i << 3))))
                    {
                        return false;
                    }
                }
                player.posY -= 24;
                frameIndex = 1;
                player.mode = 11;
                if (player.posX % 8 != 0)
                {
                    walkSteps(player, 0, 1);
                }
                return true;
            }
            // Grabbing a ledge 5 tiles up also needs the current row and the two rows above the
            // head clear, at both the player's column and the column 16 pixels over.
            if (tileAt(tileX - 1, tileY - 5) == 1 && tileAt(tileX - 2, tileY - 5) == 1)
            {
                if (!tryFall(player, false))
                {
                    return false;
                }
                if (!isClearAt(player.posX, player.posY))
                {
                    return false;
                }
                count = 2;
                for (int i = 0; i < count; i++)
                {
                    if (!isClearAt(player.posX, player.posY - (40 + (i << 3))))
                    {
                        return false;
                    }
                }
                count = 2;
                for (int i = 0; i < count; i++)
                {
                    if (!isClearAt(player.posX - 16, player.posY - (40 + (i << 3))))
                    {
                        return false;
                    }
                }
                player.posY -= 32;
                player.mode = 13;
                if (player.posX % 8 != 0)
                {
                    walkSteps(player, 0, 1);
                }
                return true;
            }
        }
        else
        {
            if (tileAt(tileX + 2, tileY - 4) == 1 && tileAt(tileX + 3, tileY - 4) == 1)
            {
                final int rows = 1;
                for (int i = 0; i < rows; i++)
                {
                    if (player.posX % 8 == 0)
                    {
                        if (!isClearAt(player.posX, player.posY - (40 + (i << 3))))
                        {
                            return false;
                        }
                    }
                    else
                    {
                        if (!isClearAt(player.posX + 4, player.posY - (40 + (i << 3))))
                        {
                            return false;
                        }
                    }
                }
                count = 2;
                for (int i = 0; i < count; i++)
                {
                    if (player.posX % 8 == 0)
                    {
                        if (!isClearAt(player.posX + 16, player.posY - (32 + (i << 3))))
                        {
                            return false;
                        }
                    }
                    else
                    {
                        if (!isClearAt(player.posX + 16 + 4, player.posY - (32 + (i << 3))))
                        {
                            return false;
                        }
                    }
                }
                player.posY -= 24;
                frameIndex = 1;
                player.mode = 11;
                if (player.posX % 8 != 0)
                {
                    walkSteps(player, 0, 1);
                }
                return true;
            }
            if (tileAt(tileX + 2, tileY - 5) == 1 && tileAt(tileX + 3, tileY - 5) == 1)
            {
                if (!tryFall(player, false))
                {
                    return false;
                }
                if (player.posX % 8 == 0)
                {
                    if (!isClearAt(player.posX, player.posY))
                    {
                        return false;
                    }
                }
                else
                {
                    if (!isClearAt(player.posX + 4, player.posY))
                    {
                        return false;
                    }
                }
                count = 2;
                for (int i = 0; i < count; i++)
                {
                    if (player.posX % 8 == 0)
                    {
                        if (!isClearAt(player.posX, player.posY - (40 + (i << 3))))
                        {
                            return false;
                        }
                    }
                    else
                    {
                        if (!isClearAt(player.posX + 4, player.posY - (40 + (i << 3))))
                        {
                            return false;
                        }
                    }
                }
                count = 2;
                for (int i = 0; i < count; i++)
                {
                    if (player.posX % 8 == 0)
                    {
                        if (!isClearAt(player.posX + 16, player.posY - (40 + (i << 3))))
                        {
                            return false;
                        }
                    }
                    else
                    {
                        if (!isClearAt(player.posX + 16 + 4, player.posY - (40 + (i << 3))))
                        {
                            return false;
                        }
                    }
                }
                player.posY -= 32;
                player.mode = 13;
                if (player.posX % 8 != 0)
                {
                    walkSteps(player, 0, 1);
                }
                return true;
            }
        }
        return false;
    }

    private boolean hitEnemy()
    {

        for (int index = 0; index < this.enemies.length; ++index)
        {
            if (this.enemies[index] != null)
            {
                Actor enemy;
                int enemyX = (enemy = this.enemies[index]).posX;
                if (this.player.posX >= enemyX && this.player.variant == 0)
                {
                    // A hit needs the player to face the enemy: variant 0 only counts enemies at
                    // or left of the player, variant 1 those at or right of it, with the attack
                    // box shifted 16 px forward.
                    if (overlapsRect(this.player.posX, this.player.posY - this.player.bodyHeight / 2, 16, this.player.bodyHeight, enemyX + 8, enemy.posY - 16, 14, 30) && enemy.mode != 6)
                    {
                        return true;
                    }
                }
                else if (this.player.posX <= enemyX && this.player.variant == 1 && overlapsRect(this.player.posX + 16, this.player.posY - this.player.bodyHeight / 2, 16, this.player.bodyHeight, enemyX + 8, enemy.posY - 16, 14, 30) && enemy.mode != 6)
                {
                    return true;
                }
            }
        }

        // The boss uses the same facing rule with a 32 px tall box, and is ignored while in
        // mode 4.
        if (this.boss != null)
        {
            Block heroBlock;
            int heroX = (heroBlock = this.boss).posX;
            if (this.player.posX >= heroX && this.player.variant == 0)
            {
                if (overlapsRect(this.player.posX, this.player.posY - this.player.bodyHeight / 2, 16, this.player.bodyHeight, heroX + 8, heroBlock.posY - 16, 14, 32) && heroBlock.mode != 4)
                {
                    return true;
                }
            }
            else if (this.player.posX <= heroX && this.player.variant == 1 && overlapsRect(this.player.posX + 16, this.player.posY - this.player.bodyHeight / 2, 16, this.player.bodyHeight, heroX + 8, heroBlock.posY - 16, 14, 32) && heroBlock.mode != 4)
            {
                return true;
            }
        }

        return false;
    }

    private static boolean isNear(Actor a, Actor b, int disc)
    {


        // The third argument is not used; the pair is near only within 32 px vertically and 48 px
        // horizontally, bounds inclusive.
        if (Math.abs(a.posY - b.posY) > 32)
        {
            return false;
        }
        else
        {
            return Math.abs(a.posX - b.posX) <= 48;
        }
    }

    private boolean updatePlayerAction()
    {
        // The tile probe only runs when the player sits exactly on the 8 px grid; between tiles
        // posX / 8 would point at the wrong column.
        if (this.player.posX % 8 == 0 && this.player.posY % 8 == 0)
        {
            // The probed column is one tile behind the left edge when variant is 0 and two tiles
            // ahead when variant is 1, since the player spans two tiles; at posX 40 that is column
            // 4 or 7.
            int facingOffset;
            if (this.player.variant == 0)
            {
                facingOffset = -1;
            }
            else
            {
                facingOffset = 2;
            }

            // Tile code 2 in the row just above the feet makes any input resolve here; the default
            // branch still returns true, so later checks never run on such a tile.
            if (this.tileAt(this.player.posX / 8 + facingOffset, this.player.posY / 8 - 1) == TILE_BRICK)
            {
                switch (this.moveDirection)
                {
                    case 1:
                        this.frameIndex = -1;
                        this.player.mode = 10;
                        this.moveDirection = 0;
                        return true;
                    case 3:
                    // Inputs 3 and 4 both flip the facing and start mode 5 with the frame counter
                    // reset to -1.
                    case 4:
                        if (this.player.variant == 0)
                        {
                            this.player.variant = 1;
                        }
                        else
                        {
                            this.player.variant = 0;
                        }

                        this.frameIndex = -1;
                        this.player.mode = 5;
                        this.moveDirection = 0;
                        return true;
                    default:
                        this.player.mode = 0;
                        this.handleAttack();
                        return true;
                }
            }
        }

        // Standing on solid ground takes precedence over the block reach check below.
        if (this.checkStandingOnSolid())
        {
            return true;
        }
        else if (this.moveDirection <= 0)
        {
            return false;
        }
        else
        {
            // A negative playerShot[0] means no block is tracked, so the reach test is skipped
            // and the method falls through to false.
            if (this.playerShot[0] >= 0)
            {
                int handX = this.player.posX + 8;
                int handY = this.player.posY - 6;
                int blockX = this.playerShot[1];
                int blockY = this.playerShot[2];
                byte rangeY = 12;
                byte rangeX = 14;


                // Snap and face-change below only fire when the hand point (player X + 8, Y - 6)
                // lies within 14 px horizontally and 12 px vertically of the block at
                // (playerShot[1], playerShot[2]); e.g. player at (100, 50) reaches a block at
                // (110, 40).
                if ((handX - blockX <= rangeX && handX - blockX >= -rangeX && handY - blockY <= rangeY && handY - blockY >= -rangeY ? 1 : 0) != 0)
                {
                    // Climb one step first when not on an 8 px row, so the new action starts
                    // aligned to the tile grid.
                    if (this.player.posY % 8 != 0)
                    {
                        this.climb(this.player, 1);
                    }

                    switch (this.moveDirection)
                    {
                        case 1:
                            this.frameIndex = -1;
                            this.player.mode = 10;
                            break;
                        case 2:
                        case 5:
                            this.frameIndex = -1;
                            this.player.mode = 5;
                            break;
                        case 3:
                        case 4:
                            if (this.player.variant == 0)
                            {
                                this.player.variant = 1;
                            }
                            else
                            {
                                this.player.variant = 0;
                            }

                            this.frameIndex = -1;
                            this.player.mode = 5;
                            break;
                    }

                    this.moveDirection = 0;
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * range2 is not used; X tolerance is fixed at 8 px and Y tolerance is half of range (integer
     * division, so range 15 gives 7).
     */
    private static boolean isInRange(int ax, int ay, int bx, int by, int range2, int range)
    {


        if (Math.abs(ax - bx) <= 8 && Math.abs(ay - by) <= range / 2)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Centre-based boxes: they overlap when centre distance on each axis is at most half the
     * summed sizes, edges touching included, e.g. widths 16 and 14 allow 15 px.
     */
    private static boolean overlapsRect(int X1, int Y1, int W1, int H1, int X2, int Y2, int W2, int H2)
    {


        if (Math.abs(X1 - X2) <= (W1 + W2) / 2 && Math.abs(Y1 - Y2) <= (H1 + H2) / 2)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private boolean tryClimbLedge()
    {
        int tileX = this.player.posX / 8;
        // posX of -4 would truncate to column 0, not -1, so the column left of the screen is
        // forced.
        if (this.player.posX == -4)
        {
            tileX = -1;
        }

        int tileY = this.player.posY / 8;
        // A ledge needs tile 5 both four and five rows above the feet.
        if (this.tileAt(tileX, tileY - 4) == 5 && this.tileAt(tileX, tileY - 5) == 5)
        {
            if (this.tileAt(tileX - 1, tileY - 4) == 5)
            {
                // Snaps X down to a multiple of 8 one column left, e.g. posX 45 gives 32; the
                // right-hand case below gives 40.
                this.player.posX = (this.player.posX - 8) / 8 << 3;
            }
            else if (this.tileAt(tileX + 1, tileY - 4) == 5)
            {
                this.player.posX = this.player.posX / 8 << 3;
            }

            this.moveDirection = 0;
            this.player.mode = 15;
            // Mode 15 starts from an 8 px row, so a partial climb step is made first.
            if (this.player.posY % 8 != 0)
            {
                this.climb(this.player, 1);
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    // Switches to a neighbouring scene when the player leaves the screen or uses a passage
    private boolean checkScreenEdges()
    {
        // While sceneLocked is set, no scene change happens.
        if (this.sceneLocked)
        {
            return false;
        }
        else if (this.stageIndex != 0 && this.stageIndex != 2 && this.stageIndex != 3)
        {
            int x;
            if (this.stageIndex == 1)
            {
                if (this.sceneIndex < 6)
                {
                    if (this.player.posX >= this.mapWidth - 8 && this.player.posY >= 8)
                    {
                        this.nextScene(1);
                        return true;
                    }

                    if (this.player.posX <= -8 && this.player.posY >= 8 && this.sceneIndex > 0)
                    {
                        this.previousScene(1);
                        return true;
                    }
                }
                else if (this.sceneIndex == 6)
                {
                    // Stage 6 has two fixed exits at the top, X 80 and 208; X is saved because
                    // nextScene resets the position, and the player enters the next scene at the
                    // bottom climbing (mode 15).
                    if (this.player.posX == 80 && this.player.posY <= 8 || this.player.posX == 208 && this.player.posY <= 8)
                    {
                        x = this.player.posX;
                        this.nextScene(1);
                        this.player.posX = x;
                        this.player.posY = 248;
                        this.player.mode = 15;
                        return true;
                    }

                    if (this.player.posX <= -8 && this.player.posY >= 8)
                    {
                        this.previousScene(1);
                        return true;
                    }

                    if (this.player.posX >= this.mapWidth - 8 && this.player.posY >= 8)
                    {
                        this.nextScene(2);
                        return true;
                    }
                }
                else if (this.sceneIndex == 7)
                {
                    // Reverse of the stage 6 passages: dropping out the bottom at X 80 or 208
                    // returns near the top of the previous scene.
                    if (this.player.posX == 80 && this.player.posY >= 256 || this.player.posX == 208 && this.player.posY >= 256)
                    {
                        x = this.player.posX;
                        this.previousScene(1);
                        this.player.posX = x;
                        this.player.posY = 16;
                        return true;
                    }
                }
                else if (this.sceneIndex == 8)
                {
                    if (this.player.posX <= -8 && this.player.posY >= 8)
                    {
                        this.previousScene(2);
                        return true;
                    }
                }
            }
            else if (this.stageIndex == 4)
            {
                // Stages 4 to 8 and 11 have their own exits; all other stages use the plain left
                // and right edges below.
                if (this.sceneIndex >= 4 && this.sceneIndex != 9 && (this.sceneIndex < 10 || this.sceneIndex >= 11))
                {
                    if (this.sceneIndex == 11)
                    {
                        if (this.player.posX == 216 && this.player.posY >= 8)
                        {
                            try
                            {
                                // Y is shifted before nextScene, so the offset assumes nextScene
                                // keeps posY.
                                this.player.posY += 32;
                                this.nextScene(1);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                System.out.println("QQQQQQQQQQQQQQQQQQQQQQQ");
                            }

                            return true;
                        }
                    }
                    else if (this.sceneIndex == 4)
                    {
                        if (this.player.posX <= -8 && this.player.posY >= 8)
                        {
                            this.previousScene(1);
                            return true;
                        }

                        if (this.player.posX >= 128 && this.player.posY <= 8)
                        {
                            x = this.player.posX;
                            this.nextScene(1);
                            this.player.posX = x;
                            this.player.posY = 216;
                            this.player.mode = 15;
                            return true;
                        }
                    }
                    else if (this.sceneIndex == 5)
                    {
                        if (this.player.posX == 128 && this.player.posY >= 272)
                        {
                            x = this.player.posX;
                            this.previousScene(1);
                            this.player.posX = x;
                            this.player.posY = 16;
                            return true;
                        }

                        if (this.player.posX >= this.mapWidth - 16 && this.player.posY >= 80)
                        {
                            // The 32 px shifts here and in stage 6 pair up, so walking right then
                            // left again returns to the same height.
                            this.player.posY += 32;
                            this.nextScene(1);
                            return true;
                        }
                    }
                    else if (this.sceneIndex == 6)
                    {
                        if (this.player.posX <= -8 && this.player.posY >= 176)
                        {
                            this.player.posY -= 32;
                            this.previousScene(1);
                            return true;
                        }

                        if (this.player.posY >= 80 && this.player.posX >= this.mapWidth - 16)
                        {
                            this.nextScene(1);
                            return true;
                        }
                    }
                    else if (this.sceneIndex == 7)
                    {
                        if (this.player.posX == 16 && this.player.posY >= 240)
                        {
                            // This passage always enters at fixed coordinates (208, 16), not the
                            // current X.
                            this.nextScene(1);
                            this.player.posX = 208;
                            this.player.posY = 16;
                            this.player.mode = 15;
                            return true;
                        }

                        if (this.player.posX <= -8 && this.player.posY == 80)
                        {
                            this.previousScene(1);
                            return true;
                        }
                    }
                    else if (this.sceneIndex == 8)
                    {
                        if (this.player.posX == 208 && this.player.posY <= 8)
                        {
                            this.previousScene(1);
                            this.player.posX = 16;
                            this.player.posY = 224;
                            this.player.mode = 15;
                            return true;
                        }

                        if (this.player.posX >= this.mapWidth - 8 && this.player.posY >= 8)
                        {
                            this.nextScene(1);
                            return true;
                        }
                    }
                }
                else
                {
                    if (this.player.posX >= this.mapWidth - 8 && this.player.posY >= 8)
                    {
                        try
                        {
                            this.nextScene(1);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        return true;
                    }

                    if (this.player.posX <= -8 && this.player.posY >= 8 && this.sceneIndex > 0)
                    {
                        if (this.sceneIndex == 3 && this.player.posY >= 192)
                        {
                            this.player.posY -= 32;
                            this.previousScene(1);
                            return true;
                        }

                        if (this.sceneIndex == 14)
                        {
                            this.player.posY += 32;
                            this.previousScene(1);
                            return true;
                        }

                        this.previousScene(1);
                        return true;
                    }
                }
            }
            else if (this.stageIndex == 5)
            {
                if (this.sceneIndex < 10)
                {
                    if (this.player.posX >= this.mapWidth - 8 && this.player.posY >= 8)
                    {
                        this.nextScene(1);
                        return true;
                    }

                    if (this.player.posX <= -8 && this.player.posY >= 8 && this.sceneIndex > 0)
                    {
                        this.previousScene(1);
                        return true;
                    }
                }
                else if (this.sceneIndex == 10)
                {
                    if (this.player.posX <= -8 && this.player.posY >= 8)
                    {
                        if (this.sceneIndex > 0)
                        {
                            this.previousScene(1);
                            return true;
                        }
                    }
                    else if (this.player.posX == 64 && this.player.posY <= 8)
                    {
                        x = this.player.posX;
                        this.nextScene(1);
                        this.player.posX = x;
                        this.player.posY = 216;
                        this.player.mode = 18;
                        return true;
                    }
                }
                else if (this.sceneIndex == 11)
                {
                    if (this.player.posX == 64 && this.player.posY >= 224)
                    {
                        x = this.player.posX;
                        this.previousScene(1);
                        this.player.posX = x;
                        this.player.posY = 16;
                        return true;
                    }

                    if (this.player.posX >= this.mapWidth - 8 && this.player.posY >= 80)
                    {
                        this.nextScene(1);
                        return true;
                    }
                }
                else if (this.sceneIndex == 15 && this.player.posX <= -8 && this.player.posY >= 8 && this.sceneIndex > 0)
                {
                    this.previousScene(1);
                    return true;
                }
            }
            else if (this.stageIndex == 6)
            {
                // Stages 0–1 and 4–11 share edge exits; leaving left is blocked at stage 1 and
                // below.
                if (this.sceneIndex >= 0 && this.sceneIndex < 2 || this.sceneIndex >= 4 && this.sceneIndex < 12)
                {
                    if (this.player.posX >= this.mapWidth - 8 && this.player.posY >= 8)
                    {
                        this.nextScene(1);
                        return true;
                    }

                    if (this.player.posX <= -8 && this.player.posY >= 8)
                    {
                        if (this.sceneIndex > 1)
                        {
                            this.previousScene(1);
                            return true;
                        }
                    }
                    else if (this.player.posX >= 208 && this.player.posY == 288)
                    {
                        x = this.player.posX;
                        this.nextScene(2);
                        this.player.posX = x;
                        this.player.posY = 16;
                        return true;
                    }
                }
                else if (this.sceneIndex == 2)
                {
                    if (this.player.posX <= -8 && this.player.posY >= 8 && this.sceneIndex > 0)
                    {
                        this.previousScene(1);
                        // The player re-enters at the right edge of the previous scene rather than
                        // wherever previousScene places them.
                        this.player.posX = this.mapWidth - 16;
                        return true;
                    }
                }
                else if (this.sceneIndex == 3)
                {
                    if (this.player.posX >= this.mapWidth - 8 && this.player.posY >= 8)
                    {
                        this.nextScene(1);
                        return true;
                    }

                    if (this.player.posX == 208 && this.player.posY <= 8)
                    {
                        x = this.player.posX;
                        this.previousScene(2);
                        this.player.posX = x;
                        this.player.posY = 272;
                        this.player.mode = 18;
                        return true;
                    }
                }
            }
            else if (this.stageIndex == 7)
            {
                System.out.println(new StringBuffer().append("X = ").append(this.player.posX).append(" Y = ").append(this.player.posY)
                        .toString());
                // The condition holds for every stage of 11 or more.
                if (this.sceneIndex >= 11 && (this.sceneIndex <= 13 || this.sceneIndex >= 14))
                {
                    if (this.sceneIndex == 12 || this.sceneIndex == 13)
                    {
                        if (this.player.posX >= this.mapWidth - 8 && this.player.posY >= 8)
                        {
                            this.nextScene(1);
                            return true;
                        }

                        if (this.player.posX <= -8 && this.player.posY >= 8)
                        {
                            this.previousScene(1);
                            return true;
                        }
                    }
                    else if (this.sceneIndex == 11)
                    {
                        if (this.player.posX >= this.mapWidth - 8 && this.player.posY >= 8)
                        {
                            this.nextScene(1);
                            return true;
                        }

                        if (this.player.posX == 144 && this.player.posY >= 272)
                        {
                            x = this.player.posX;
                            // Passages at stages 11 and 14 jump ten scenes back, pairing with the
                            // ten-scene jumps forward from stages 1 and 4 below.
                            this.previousScene(10);
                            this.player.posX = x;
                            this.player.posY = 16;
                            return true;
                        }
                    }
                    else if (this.sceneIndex == 14)
                    {
                        if (this.player.posX <= -8 && this.player.posY >= 8)
                        {
                            this.previousScene(1);
                            return true;
                        }

                        if (this.player.posX == 48 && this.player.posY == 296)
                        {
                            System.out.println("eeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee");
                            x = this.player.posX;
                            this.previousScene(10);
                            this.player.posX = x;
                            this.player.posY = 16;
                            this.player.mode = 15;
                            return true;
                        }
                    }
                }
                else
                {
                    if (this.player.posX >= this.mapWidth - 8 && this.player.posY >= 8)
                    {
                        this.nextScene(1);
                        // The stage tests run after nextScene, so they see the new stage number.
                        if (this.sceneIndex == 13)
                        {
                            this.player.posX = 16;
                            this.player.posY = 144;
                            this.player.mode = 0;
                        }

                        // Paired with the 48 px lift when leaving stage 8 to the left, keeping
                        // height consistent across that boundary.
                        if (this.sceneIndex == 8)
                        {
                            this.player.posY += 48;
                        }

                        return true;
                    }

                    if (this.player.posX <= -8 && this.player.posY >= 8)
                    {
                        if (this.sceneIndex > 0 && this.sceneIndex != 6)
                        {
                            if (this.sceneIndex == 8)
                            {
                                this.previousScene(1);
                                this.player.posY -= 48;
                                return true;
                            }

                            this.previousScene(1);
                            return true;
                        }

                        // Stage 6 lets the player go back only through the upper part of the left
                        // edge, at Y 88 or less.
                        if (this.sceneIndex == 6 && this.player.posX <= -8 && this.player.posY <= 88)
                        {
                            this.previousScene(1);
                            return true;
                        }
                    }

                    if (this.sceneIndex == 1)
                    {
                        if (this.player.posX == 144 && this.player.posY <= 8)
                        {
                            x = this.player.posX;
                            this.nextScene(10);
                            this.player.posX = x;
                            this.player.posY = 216;
                            this.player.mode = 15;
                            return true;
                        }
                    }
                    else if (this.sceneIndex == 4 && this.player.posX == 48 && this.player.posY <= 8)
                    {
                        x = this.player.posX;
                        this.nextScene(10);
                        this.player.posX = x;
                        this.player.posY = 288;
                        this.player.mode = 15;
                        return true;
                    }
                }
            }

            return false;
        }
        else
        {


            // Stage 9 of set 3 exits through a floor gap between X 176 and 192, not the right
            // edge; its right edge is excluded below.
            if (this.stageIndex == 3 && this.sceneIndex == 9 && this.player.posX >= 176 && this.player.posX <= 192 && this.player.posY >= 176)
            {
                this.nextScene(1);
                return true;
            }

            if (this.player.posX >= this.mapWidth - 8 && this.player.posY >= 8)
            {
                // Each of sets 0, 2 and 3 caps how far right edges lead: stages below 6, 7 and 10
                // respectively.
                if ((this.stageIndex != 3 || this.sceneIndex != 9) && (this.stageIndex == 0 && this.sceneIndex < 6 || this.stageIndex == 2 && this.sceneIndex < 7 || this.stageIndex == 3 && this.sceneIndex < 10))
                {
                    this.nextScene(1);
                    return true;
                }

                return false;
            }

            if (this.player.posX <= -8 && this.player.posY >= 8)
            {
                if (this.stageIndex == 3 && this.sceneIndex == 10)
                {
                    // Leaving stage 10 left only works low down and lands at X 176, the gap used
                    // to enter it.
                    if (this.player.posY >= 176)
                    {
                        this.previousScene(1);
                        this.player.posX = 176;
                        return true;
                    }

                    return false;
                }

                if (this.sceneIndex > 0)
                {
                    this.previousScene(1);
                    return true;
                }
            }

            return false;
        }
    }

    private boolean checkSpecialTile()
    {
        // Tile 3 under both columns of the feet row starts mode 26 from frame 0.
        if (this.tileAt(this.player.posX / 8, this.player.posY / 8 - 1) == 3 && this.tileAt(this.player.posX / 8 + 1, this.player.posY / 8 - 1) == 3)
        {
            this.player.mode = 26;
            this.frameIndex = 0;
            return true;
        }
        else
        {
            return false;
        }
    }

    private boolean checkStandingOnSolid()
    {
        // Ground counts as solid only on an 8 px row with tile 4 under every column the player
        // covers (two when X is aligned, three when it straddles a tile) and no tile 4 in the row
        // above the feet.
        if (this.player.posY % 8 == 0 && (this.player.posX % 8 == 0 && this.tileAt(this.player.posX / 8, this.player.posY / 8) == 4 && this.tileAt(this.player.posX / 8 + 1, this.player.posY / 8) == 4 || this.player.posX % 8 != 0 && this.tileAt(this.player.posX / 8, this.player.posY / 8) == 4 && this.tileAt(this.player.posX / 8 + 1, this.player.posY / 8) == 4 && this.tileAt(this.player.posX / 8 + 2, this.player.posY / 8) == 4) && this.tileAt(this.player.posX / 8, this.player.posY / 8 - 1) != 4)
        {
            switch (this.moveDirection)
            {
                case 1:
                    this.frameIndex = -1;
                    this.player.mode = 10;
                    this.moveDirection = 0;
                    this.addEffect(this.player.posX + 8, this.player.posY);
                    return true;
                case 3:
                case 4:
                    if (this.player.variant == 0)
                    {
                        this.player.variant = 1;
                    }
                    else
                    {
                        this.player.variant = 0;
                    }

                    this.frameIndex = -1;
                    this.player.mode = 5;
                    this.moveDirection = 0;
                    this.addEffect(this.player.posX + 8, this.player.posY);
                    return true;
                case 2:
                case 5:
                    this.frameIndex = -1;
                    this.player.mode = 5;
                    this.moveDirection = 0;
                    this.addEffect(this.player.posX + 8, this.player.posY);
                    return true;
                // Every branch spawns the effect under the player's centre and clears the input,
                // but only a recognised input reports that an action started.
                default:
                    this.moveDirection = 0;
                    this.addEffect(this.player.posX + 8, this.player.posY);
                    return false;
            }
        }
        else
        {
            return false;
        }
    }

    // 软键以按键码的绝对值比较（6、7、21、22）
    protected final void keyPressed(int keyCode) {
        // While introSkippable is set, FIRE sets scriptPos to 158 and the screenState switch below
        // still runs for the same key.
        if (introSkippable) {
            int gameAction = this.getGameAction(keyCode);
            if (introSkippable && gameAction == Canvas.FIRE) {
                scriptPos = 158;
            }
        }
        // Soft keys are matched on the absolute key code, so 6/21 and 7/22 select the same action
        // whatever sign the device reports.
        switch (screenState) {
            // Scrolling text screen: UP moves the view up 15 pixels until the top (0), DOWN moves
            // it down while menuCursor stays above 50 minus the image height.
            case 8: // '\b'
                int scrollAction = getGameAction(keyCode);
                if (scrollAction == Canvas.UP) {
                    if (menuCursor < 0) {
                        menuCursor += 15;
                    } else {
                       menuCursor = 0;
                    }
                } else if (scrollAction == Canvas.DOWN) {

                    // With an image 200 pixels tall the limit is -150, so the view can move down
                    // at most 10 steps of 15.
                    if (menuCursor > -helpImages[1].getHeight()+50) {
                        menuCursor -= 15;
                    }
                } else if (Math.abs(keyCode) == 21 || Math.abs(keyCode) == 7) {
                    // Leaving this screen drops the image array loaded on entry (menu item 2) and
                    // resumes the player before going back to play.
                    helpImages = null;
                    System.gc();
                    player.loadImages();
                    screenState = SCREEN_WORLD;
                    dirty = true;
                }
                break;
            case 4: // '\004'
                menuScreen.handleKey(keyCode);
                break;

            case 5: // '\005'
            case 7: // '\007'
                // Both soft keys end with running = true; the left/right pair decides whether
                // scriptPos becomes menuScriptPos or stageScriptPos.
                if (Math.abs(keyCode) == 21 || Math.abs(keyCode) == 7) {
                    releaseResources();
                    scriptPos = menuScriptPos;
                    running = true;

                } else if (Math.abs(keyCode) == 22 || Math.abs(keyCode) == 6) {
                    // The level's images, maps and sound are released before resetGame, so they
                    // are not still held when the new game is set up.
                    sceneBuffer = null;
                    cellData = null;
                    background = null;
                    releaseMonsters(false);
                    releaseProp();
                    releaseBoss();
                    throwPath = null;
                    playerShot = null;
                    System.gc();
                    resetGame();
                    scriptPos = stageScriptPos;
                    running = true;
                }
                break;

            case 6: // '\006'
                int saveAction = getGameAction(keyCode);
                if (Math.abs(keyCode) == 21 || Math.abs(keyCode) == 7) {
                    running = true;

                } else if (Math.abs(keyCode) == 22 || Math.abs(keyCode) == 6 && saveAction != Canvas.DOWN) {
                    // Record 1 is saved before running is set, so the save happens on this key
                    // press.
                    engine.saveRecord(1);   //存档
                    running = true;
                }
                break;

            case 44: // ','
                int dialogAction = getGameAction(keyCode);
                // Dialog text is shown 12 characters per page; textProgress is the last revealed
                // index and dialogIndex the current string out of lastDialogIndex.
                if (dialogAction == Canvas.FIRE && dialogText != null) {
                    // On the last string with its last character shown, FIRE ends the dialog.
                    if (dialogIndex >= lastDialogIndex && textProgress == dialogText.length() - 1) {
                        running = true;
                    } else if (textProgress >= dialogText.length() - 1) {
                        textProgress = 0;
                        dialogIndex++;
                        if (dialogIndex >= lastDialogIndex)
                            dialogIndex = lastDialogIndex;
                        loadStrings();
                    } else if (textProgress % 12 == 11) {
                        ++textProgress;
                        if (textProgress < dialogText.length() - 1)
                            break;
                        textProgress = dialogText.length() - 1;
                    } else{
                        // Partway through a page, FIRE jumps to the end of that page: textProgress 5
                        // becomes 11, unless the text ends first.
                        if (textProgress / 12 * 12 + 12 - 1 < dialogText.length() - 1){
                            textProgress = textProgress / 12 * 12 + 12 - 1;
                        }
                        else{
                            textProgress = dialogText.length() - 1;
                        }
                    }
                }
                break;

            case 66: // 'B'
                int menuAction = getGameAction(keyCode);
                int menuKey = Math.abs(keyCode);
                // Pause menu with four items, 0..3: resume, sound, text screen, quit.
                if (menuAction == Canvas.UP) {

                        if (menuCursor > 0) {
                            menuCursor--;
                        }

                } else if (menuAction == Canvas.DOWN) {

                        if (menuCursor < 3) {
                            menuCursor++;
                        }

                } else if (menuAction == Canvas.FIRE || menuKey == 22 || menuKey == 6 && menuAction != Canvas.DOWN) {

                        switch (menuCursor) {
                            case 0: // '\0'
                                screenState = SCREEN_WORLD;
                                dirty = true;
                                break;
                            case 1: // '\001'
                                screenState = 67;
                                menuCursor = 0;
                                // Sound options open with the cursor on "off" (1) when sound is
                                // disabled, so the current setting is highlighted.
                                if (!engine.soundEnabled){
                                    menuCursor = 1;
                                }
                                break;
                            case 2: // '\002'

                                screenState = 8;
                                player.releaseImages();
                                menuCursor = 0;
                                // Only slot 1 of the array is filled; the resource set is loaded,
                                // its image 9 kept and the set released again.
                                helpImages = new Image[2];
                                engine.loadResource("title");
                                helpImages[1] = engine.getImage(9);
                                engine.releaseResources();
                                break;

                            case 3: // '\003'
                                releaseResources();
                                scriptPos = menuScriptPos;
                                running = true;
                                break;

                            default:
                                break;

                        }
                } else if (menuKey == 21 || menuKey == 7) {
                    screenState = SCREEN_WORLD;
                    dirty = true;
                }
                break;

            // Sound options: LEFT is 0 (on) and RIGHT is 1 (off); the choice is saved to record 0
            // and play resumes.
            case 67: // 'C'
                int soundAction = getGameAction(keyCode);
                int soundKey = Math.abs(keyCode);
                if (soundAction == Canvas.LEFT) {
                    menuCursor = 0;
                    break;
                }
                if (soundAction == Canvas.RIGHT) {
                    menuCursor = 1;
                    break;
                }
                if (soundAction == Canvas.FIRE || soundKey == 22 || soundKey == 6 && soundAction != Canvas.DOWN) {
                    if (menuCursor == 1) {
                        engine.soundEnabled = false;
                        engine.stopPlayer();
                    } else if(!engine.soundEnabled){
                        engine.soundEnabled = true;
                        engine.playMusic();
                    }
                    engine.saveRecord(0);
                    screenState = SCREEN_WORLD;
                    dirty = true;
                } else if (soundKey == 21 || soundKey == 7) {
                    screenState = SCREEN_WORLD;
                    dirty = true;
                }
                break;

            case SCREEN_WORLD:
                int playAction = getGameAction(keyCode);
                // inputMode 0 is normal play; 2 moves a view with the arrows; 1 is set when a
                // throw or aim starts.
                if(inputMode == 0){
                    handleGameKey(keyCode);
                }
                else if(inputMode == 2){
                    if (playAction == Canvas.UP) {
                        moveDirection = 1;
                    }
                    else if (playAction == Canvas.DOWN) {
                        moveDirection = 2;
                    }
                    else if (playAction == Canvas.LEFT) {
                        moveDirection = 3; //左移?
                    }
                    else if (playAction == Canvas.RIGHT) {
                        moveDirection = 4; //右移?
                    }
                    else if (keyCode == KEY_POUND) {

                        if(throwPath == null){
                            moveDirection = 0;
                            inputMode = 1;
                            resumeInputMode = 0;
                            setScroll(player.posX, player.posY);
                        }
                    }
                    else if (playAction == Canvas.FIRE) {

                        moveDirection = 0;

                        frameIndex = -1;

                        // FIRE while aiming turns standing (0) into state 7 and crouching (1) into
                        // state 8.
                        if(player.mode == 0){
                            player.mode = 7;
                        }
                        else if(player.mode == 1){
                            player.mode = 8;
                        }
                        inputMode = 1;
                        resumeInputMode = 0;
                        setScroll(player.posX, player.posY);
                    }

                }
                // The menu key is checked after the mode handling above, so the same key press can
                // also open the pause menu.
                int playKey = Math.abs(keyCode);
                if (playKey == 6 && playAction != Canvas.DOWN || playKey == 21) {
                    screenState = 66;
                    menuCursor = 0;
                }
                break;

        }
    }

    /**
     * Turns a key into a player state change; each branch acts only for the player.mode it
     * checks, and keys that do not match do nothing.
     */
    private void handleGameKey(int keyCode) {
        boolean climbStarted = false;
        int action = getGameAction(keyCode);
        if(player.mode == 0){
            if (action == Canvas.UP) {

                // Tile checks need the player aligned to the 8-pixel grid; the tile two rows above
                // must be type 6 in both columns the player covers.
                if (player.posY % TILE == 0 && player.posX % TILE == 0){
                    int blockX = player.posX / TILE;
                    int blockY = player.posY / TILE;
                    if ((tileAt(blockX, blockY - 2) == 6 && tileAt(blockX + 1, blockY - 2) == 6)){
                        climbStarted = true;
                        moveDirection = 0;
                        frameIndex = -1;
                        player.mode = 18;
                        dirty = true;
                    }
                }
                if(!climbStarted){
                    // A jump starts only when tryStepUp fails and the point 40 pixels above is
                    // clear.
                    if (!tryStepUp() && isClearAt(player.posX, player.posY - 40)) {
                        frameIndex = -1;
                        player.mode = 10;
                        return;
                    }
                }
                return;
            }
            if (action == Canvas.DOWN) {
                dirty = true;
                player.mode = 1;
                // Crouching sets bodyHeight 16; standing up sets it back to 32 only when the points 24
                // and 32 pixels above are clear.
                player.bodyHeight = 16;
                return;
            }
            if (action == Canvas.LEFT) {
                player.mode = 2;
                moveDirection = 1;
                targetFacing = 0;
                frameIndex = -1;
                return;
            }
            if (action == Canvas.RIGHT) {
                player.mode = 2;
                moveDirection = 1;
                targetFacing = 1;
                frameIndex = -1;
                return;
            }
            if (keyCode == KEY_NUM1) {
                player.variant = 0;
                if (!tryStepUp() && isClearAt(player.posX, player.posY - 40)) {
                    player.mode = 5;
                    frameIndex = -1;
                    player.variant = 0;
                    moveDirection = 0;
                }
                return;

            }
            if (keyCode == KEY_NUM3) {
                player.variant = 1;
                if (!tryStepUp() && isClearAt(player.posX, player.posY - 40)) {
                    player.mode = 5;
                    frameIndex = -1;
                    player.variant = 1;
                    moveDirection = 0;
                }
                return;
            }
            if (keyCode == KEY_NUM9) {
                dirty = true;
                moveDirection = 1;
                player.savedMode = player.mode;
                player.mode = 22;
                return;
            }
            if (keyCode == KEY_STAR) {
                // * switches between the two items, but only to an item whose count is above 0.
                if (player.selectedItem == 0) {
                    if (player.itemCounts[1] > 0) {
                        player.selectedItem = 1;
                    }
                } else if (player.itemCounts[0] > 0) {
                    player.selectedItem = 0;
                }
            } else if (keyCode == KEY_POUND) {
                if (player.itemCounts[player.selectedItem] > 0) {
                    if (player.variant == 0) {
                        // The target is 32 pixels ahead, kept between 0 and mapWidth; the y offset
                        // is 16 when standing and 8 when crouching.
                        setScroll(player.posX - 32 > 0 ? player.posX - 32 : 0, player.posY - 16);
                        player.aimPoint[0] = player.posX - 32 > 0 ? player.posX - 32 : 0;
                        player.aimPoint[1] = player.posY - 16;
                    } else {
                        setScroll(player.posX + 32 < mapWidth ? player.posX + 32 : mapWidth, player.posY - 16);
                        player.aimPoint[0] = player.posX + 32 < mapWidth ? player.posX + 32 : mapWidth;
                        player.aimPoint[1] = player.posY - 16;
                    }
                    // attackType 2 or 3 comes from the item; 0 is an enemy hit and 1 a block hit.
                    player.attackType = player.selectedItem + 2;
                    moveDirection = 0;
                    inputMode = 1;
                    resumeInputMode = 2;
                }
            } else if (action == Canvas.FIRE) {
                if (hitEnemy()) {
                    frameIndex = -1;
                    player.attackType = 0;
                    player.mode = 7;
                    return;
                }
                // Without an enemy hit, FIRE still attacks when playerShot[0] is -1.
                if (playerShot[0] == -1) {
                    frameIndex = -1;
                    player.attackType = 1;
                    player.mode = 7;
                    return;
                }
            }
            return;
        }
        else if(player.mode == 15){
            if (action == Canvas.UP) {
                moveDirection = 1;
                frameIndex = -1;
                player.mode = 16;
                return;
            }
            if (action == Canvas.DOWN) {
                moveDirection = 2;
                frameIndex = -1;
                player.mode = 16;
                return;
            }
            if (keyCode == Canvas.KEY_NUM1) {
                player.variant = 0;
                walkSteps(player, 0, 2);
                frameIndex = 1;
                player.mode = 5;
                return;
            }
            if (keyCode == Canvas.KEY_NUM3) {
                player.variant = 1;
                walkSteps(player, 0, 4);
                frameIndex = 1;
                player.mode = 5;
                return;
            }
            return;
        }
        else if(player.mode == 13){
            if (action == Canvas.UP) {
                frameIndex = 1;
                player.mode = 11;
                return;
            }
            if (action == Canvas.DOWN) {
                fallDrift = 0;
                // Dropping down moves the player 40 pixels lower; fallDrift is reset to 0 here
                // and set to -1 on the type-5 drop below.
                player.posY += 40;
                player.mode = 9;
                return;
            }
            if (keyCode == Canvas.KEY_NUM1 && player.variant == 1) {
                player.variant = 0;
                frameIndex = 0;
                dirty = true;
                fallSteps(player, TILE);
                player.fallDistance = 0;
                player.mode = 6;
                return;
            }
            if (keyCode == Canvas.KEY_NUM3 && player.variant == 0) {
                player.variant = 1;
                frameIndex = 0;
                dirty = true;
                fallSteps(player, TILE);
                player.fallDistance = 0;
                player.mode = 6;
                return;
            }
            return;
        }
        else if(player.mode == 1){
            if (action == Canvas.UP) {

                if (isClearAt(player.posX, player.posY - 32) && isClearAt(player.posX, player.posY - 24)) {
                    dirty = true;
                    player.mode = 0;
                    player.bodyHeight = 32;
                }
                return;
            }
            if (action == Canvas.DOWN) {
                if (player.posY % TILE == 0 && player.posX % TILE == 0) {

                    int blockX = player.posX / TILE;
                    int blockY = player.posY / TILE;
                    if (tileAt(blockX, blockY) == 6 && tileAt(blockX + 1, blockY) == 6) {
                        climbStarted = true;
                        moveDirection = 0;
                        frameIndex = -1;
                        dirty = false;
                        player.mode = 19;
                        player.bodyHeight = 32;
                    }

                }
                if (climbStarted)
                    return;
                int oldX = player.posX;
                int oldY = player.posY;

                byte oldDir = player.variant;
                // Type-5 tiles under both columns let the player drop through; x is snapped to the
                // grid (x / 8 << 3, so 13 becomes 8).
                if (tileAt(player.posX / TILE, player.posY / TILE + 1) == 5 && tileAt(player.posX / TILE + 1, player.posY / TILE + 1) == 5) {
                    fallDrift = -1;
                    player.posX = player.posX / TILE << 3;
                    player.posY += 16;
                    player.mode = 9;
                    return;
                }
                // Rolls the facing way first, then the other way; if both fail, position and
                // direction are put back as they were.
                if (tryRoll()) {
                    dirty = false;
                    return;
                }
                player.posX = oldX;
                if (player.variant == 0) {
                    player.variant = 1;
                } else if (player.variant == 1){
                    player.variant = 0;
                }
                if (tryRoll()) {
                    dirty = false;
                    return;
                }
                player.posX = oldX;
                player.posY = oldY;
                player.variant = oldDir;
                return;
            }
            if (action == Canvas.LEFT) {
                player.mode = 3;
                moveDirection = 1;
                targetFacing = 0;
                frameIndex = -1;
                return;
            }
            if (action == Canvas.RIGHT) {
                player.mode = 3;
                moveDirection = 1;
                targetFacing = 1;
                frameIndex = -1;
                return;
            }
            if (keyCode == Canvas.KEY_NUM1) {
                if (isClearAt(player.posX, player.posY - 32) && isClearAt(player.posX, player.posY - 24)) {
                    player.mode = 0;
                    player.bodyHeight = 32;
                    // Stands up, then handles the same key as if standing, so a diagonal jump
                    // works from a crouch.
                    handleGameKey(Canvas.KEY_NUM1);
                }
                return;
            }
            if (keyCode == Canvas.KEY_NUM3) {
                if (isClearAt(player.posX, player.posY - 32) && isClearAt(player.posX, player.posY - 24)) {
                    player.mode = 0;
                    player.bodyHeight = 32;
                    handleGameKey(Canvas.KEY_NUM3);
                }
                return;
            }
            if (keyCode == KEY_STAR) {
                if (player.selectedItem == 0) {
                    if (player.itemCounts[1] > 0) {
                        player.selectedItem = 1;
                    }
                } else if (player.itemCounts[0] > 0) {
                    player.selectedItem = 0;
                }
            } else if (keyCode == KEY_POUND) {
                if (player.itemCounts[player.selectedItem] > 0) {
                    if (player.variant == 0) {
                        setScroll(player.posX - 32 > 0 ? player.posX - 32 : 0, player.posY - 8);
                        player.aimPoint[0] = player.posX - 32 > 0 ? player.posX - 32 : 0;
                        player.aimPoint[1] = player.posY - 8;
                    } else {
                        setScroll(player.posX + 32 < mapWidth ? player.posX + 32 : mapWidth, player.posY - 8);
                        player.aimPoint[0] = player.posX + 32 < mapWidth ? player.posX + 32 : mapWidth;
                        player.aimPoint[1] = player.posY - 8;
                    }
                    moveDirection = 0;
                    player.attackType = player.selectedItem + 2;
                    inputMode = 1;
                    resumeInputMode = 2;
                }
            } else if (keyCode == KEY_NUM9) {
                dirty = true;
                moveDirection = 1;
                player.savedMode = player.mode;
                player.mode = 23;
                return;
            } else if (action == Canvas.FIRE) {
                if (hitEnemy()) {
                    frameIndex = -1;
                    player.attackType = 0;
                    player.mode = 8;
                    return;
                }
                if (playerShot[0] == -1) {
                    player.attackType = 1;
                    player.mode = 8;
                    frameIndex = -1;
                    return;
                }
            }
            return;
        }
        else if(player.mode == 18){
            if (action == Canvas.UP) {
                moveDirection = 1;
                frameIndex = -1;
                dirty = false;
                player.mode = 20;
                return;
            }
            if (action == Canvas.DOWN) {
                moveDirection = 2;
                frameIndex = -1;
                dirty = false;
                player.mode = 20;
                return;
            }
            if (keyCode == Canvas.KEY_NUM1) {
                player.variant = 0;
                walkSteps(player, 0, 2);
                frameIndex = 0;
                player.mode = 5;
                return;
            }
            if (keyCode == Canvas.KEY_NUM3) {
                player.variant = 1;
                walkSteps(player, 0, 4);
                frameIndex = 0;
                player.mode = 5;
                return;
            }
            return;
        }
        else if(player.mode == 5){
            if (action == Canvas.UP) {
                moveDirection = 1;
                return;
            }
            // In state 5 the key toward the facing side toggles moveDirection between 2 and 5; the
            // other diagonal key gives 3 or 4, any other key 0.
            if ((keyCode == Canvas.KEY_NUM1 && player.variant == 0) || (keyCode == Canvas.KEY_NUM3 && player.variant == 1)) {
                if (moveDirection == 2){
                    moveDirection = 5;
                }
                else{
                    moveDirection = 2;
                }
                return;
            }
            if (keyCode == Canvas.KEY_NUM1){
                moveDirection = 3;
                return;
            }
            if (keyCode == Canvas.KEY_NUM3){
                moveDirection = 4;
                return;
            }
            moveDirection = 0;
            return;
        }
        else{
            if(player.mode == 6){
                if (action == Canvas.UP) {
                    moveDirection = 1;
                    return;
                }
                if ((keyCode == Canvas.KEY_NUM1 && player.variant == 0) || (keyCode == Canvas.KEY_NUM3 && player.variant == 1)) {
                    moveDirection = 2;
                    return;
                }
                if (keyCode == Canvas.KEY_NUM1){
                    moveDirection = 3;
                    return;
                }
                if (keyCode == Canvas.KEY_NUM3){
                    moveDirection = 4;
                    return;
                }
                moveDirection = 0;
                return;
            }
            else{
                return;
            }
        }

    }

    protected final void keyReleased(int key) {
        switch (this.screenState) {
            case SCREEN_WORLD: {
                // Both this value and action below read the same key; the mode branch decides
                // which is used.
                int gameAction = getGameAction(key);
                if (this.inputMode == 0) {
                    int action = getGameAction(key);
                    // States 2, 3 and 4 stop only on a left or right release; 16 and 20 only on up
                    // or down, so releasing an unrelated key keeps the movement going.
                    if (this.player.mode == 2 || this.player.mode == 4 || this.player.mode == 3) {
                        if (action == Canvas.LEFT || action == Canvas.RIGHT) {
                            this.moveDirection = 0;
                        }
                    } else if (this.player.mode == 16 || this.player.mode == 20) {
                        if (action == Canvas.UP || action == Canvas.DOWN) {
                            this.moveDirection = 0;
                        }
                    } else if (this.player.mode == 22 || this.player.mode == 23) {
                        // these states stop on any released key
                        this.moveDirection = 0;
                    }
                } else if (this.inputMode == 2) {
                    if (gameAction == Canvas.UP) {
                        this.moveDirection = 0;
                    } else if (gameAction == Canvas.DOWN) {
                        this.moveDirection = 0;
                    } else if (gameAction == Canvas.LEFT) {
                        this.moveDirection = 0;
                    } else if (gameAction == Canvas.RIGHT) {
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
            this.scriptPos = dataInputStream.readInt();
            this.player.selectedItem = dataInputStream.readInt();
            this.player.itemCounts[0] = dataInputStream.readInt();
            this.player.itemCounts[1] = dataInputStream.readInt();
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Row index of specialData and specialIndex selects the image source; frame picks the frame within it.
     */
    private Image loadImage(int index, int frame) {
        return GameMidlet.buildPng(this.specialData[index], this.specialIndex[index], frame);
    }

    /**
     * Builds the scene's background into sceneBuffer in layers: collision cells, base image and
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
        this.mapHeight = layouts[stageId][scene][1];
        System.out.print(new StringBuffer().append("MAP_W = ").append(this.mapWidth).append("MAP_H = ").append(this.mapHeight).toString());
        int tileOffset = layouts[stageId][scene][2];
        int tileMode = layouts[stageId][scene][3];
        // Dropping the old array and collecting before the new allocation lets the heap reuse its
        // memory, since both would not otherwise need to fit at once.
        if (this.cellData != null) {
            this.cellData = null;
            System.gc();
        }
        // One byte per 8px cell; with 240 x 320 that is 40 rows of 30 cells.
        this.cellData = new byte[this.mapHeight / 8][this.mapWidth / 8];
        // fillMap reads from the resource opened here, so it must be loaded before the fill and
        // released afterwards.
        this.engine.loadResource(new StringBuffer().append("map/mapData").append(stageId).toString());
        System.out.println("YYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYY");
        this.fillMap(scene, this.cellData);
        this.engine.releaseResources();
        if (this.sceneBuffer != null) {
            this.sceneBuffer = null;
            System.gc();
        }
        this.sceneBuffer = Image.createImage(this.mapWidth, this.mapHeight);
        Graphics graphics = this.sceneBuffer.getGraphics();
        Image image = null;
        // This scene uses a flat fill instead of the base image, so image stays null and no later
        // branch here draws it.
        if (stageId == 3 && scene == 10) {
            graphics.setColor(183, 172, 150);
            graphics.fillRect(0, 0, this.mapWidth, this.mapHeight);
        } else {
            image = this.loadImage(1, 0);
            graphics.drawImage(image, 0, 0, 20);
            if (stageId == 3 && scene == 9) {
                graphics.setColor(39, 29, 17);
                graphics.fillRect(176, 144, 16, 32);
            } else if (stageId == 4) {
                // Resets the clip to the whole buffer so earlier clipping does not hide the
                // rectangles drawn next.
                graphics.setClip(0, 0, this.mapWidth, this.mapHeight);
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
                if (this.sceneIndex == 12) {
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
                    this.drawCleaner(graphics, 16, 64);
                } else if (scene == 12) {
                    graphics.drawImage(image, 176, 0, 20);
                }
            } else if (stageId == 7) {
                graphics.setClip(0, 0, this.mapWidth, this.mapHeight);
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
                if (this.sceneIndex == 7) {
                    graphics.fillRect(32, 192, 112, 16);
                } else if (this.sceneIndex == 8) {
                    graphics.fillRect(32, 192, 272, 16);
                } else if (this.sceneIndex == 9) {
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
            if (this.sceneIndex == 0) {
                image = this.loadImage(1, 1);
                graphics.drawImage(image, -48, 32, 20);
                graphics.drawImage(image, 80, 32, 20);
            } else if (this.sceneIndex == 1) {
                image = this.loadImage(1, 1);
                graphics.drawImage(image, 0, 32, 20);
                graphics.drawImage(image, 128, 32, 20);
            } else if (this.sceneIndex == 2) {
                image = this.loadImage(1, 1);
                graphics.drawImage(image, -48, 32, 20);
                graphics.drawImage(image, 144, 32, 20);
            } else if (this.sceneIndex == 3) {
                image = this.loadImage(1, 1);
                graphics.drawImage(image, -32, 32, 20);
                graphics.drawImage(image, 128, 32, 20);
            } else if (this.sceneIndex == 4) {
                image = this.loadImage(1, 1);
                graphics.drawImage(image, -48, 32, 20);
                graphics.drawImage(image, 80, 32, 20);
            } else if (this.sceneIndex == 5) {
                graphics.drawImage(this.loadImage(1, 1), 0, 112, 20);
            } else if (this.sceneIndex == 6) {
                graphics.drawImage(this.loadImage(1, 1), 128, 48, 20);
            } else if (this.sceneIndex == 7) {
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
            if (this.sceneIndex == 1) {
                graphics.drawImage(this.loadImage(2, 0), 48, 192, 20);
            } else if (this.sceneIndex == 2) {
                image = this.loadImage(2, 0);
                graphics.drawImage(image, 32, 224, 20);
                graphics.drawImage(image, 80, 224, 20);
                graphics.drawImage(image, 128, 224, 20);
            } else if (this.sceneIndex == 3) {
                graphics.drawImage(this.loadImage(2, 0), 224, 112, 20);
            } else if (this.sceneIndex == 4) {
                graphics.drawImage(this.loadImage(2, 0), -16, 128, 20);
            } else if (this.sceneIndex == 5) {
                graphics.drawImage(this.loadImage(2, 0), 16, 144, 20);
            } else if (this.sceneIndex == 6) {
                image = this.loadImage(2, 0);
                graphics.drawImage(image, 64, 128, 20);
                graphics.drawImage(image, 80, 128, 20);
            } else if (this.sceneIndex == 10) {
                graphics.drawImage(this.loadImage(2, 0), 48, 144, 20);
            }
        }
        // The offset is the number of 16px rows skipped at the top; with a height of 320 and
        // offset 8, the layer has 20 - 8 = 12 rows of 15 columns.
        if (tileOffset >= 0) {
            byte[][] layer = null;
            // For stageIndex 7 with stage 11 or 12, no tile layer is built, so nothing is loaded
            // or drawn in the block below.
            if ((this.stageIndex != 7 || this.sceneIndex != 11) && (this.stageIndex != 7 || this.sceneIndex != 12)) {
                if (this.stageIndex == 7 && this.sceneIndex == 7) {
                    // These stages use a fixed row count instead of one derived from the offset.
                    layer = new byte[6][this.mapWidth / 16];
                } else if (this.stageIndex == 7 && this.sceneIndex == 13) {
                    layer = new byte[6][this.mapWidth / 16];
                } else if (this.stageIndex == 7 && this.sceneIndex == 14) {
                    layer = new byte[4][this.mapWidth / 16];
                } else {
                    layer = new byte[this.mapHeight / 16 - tileOffset][this.mapWidth / 16];
                }
            }
            if (layer != null) {
                // Loads the tile resource separately from the cell resource loaded earlier, and
                // releases it straight after the fill.
                this.engine.loadResource(new StringBuffer().append("map/map").append(stageId).toString());
                this.fillMap(scene, layer);
                this.engine.releaseResources();
                this.drawBlocks(graphics, layer, tileOffset, tileMode);
                // Covers the bottom band from y 256 with a flat colour after the tiles are drawn,
                // then restores a full-screen clip for the following drawing.
                if (this.sceneIndex > 1 && this.stageIndex == 4 && this.sceneIndex != 5 && this.sceneIndex != 12) {
                    graphics.setColor(183, 172, 150);
                    graphics.setClip(0, 256, 240, 80);
                    graphics.fillRect(0, 256, 240, 80);
                    graphics.setClip(0, 0, 240, 320);
                }
                if (this.stageIndex == 7 && this.sceneIndex >= 8 && this.sceneIndex <= 9) {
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

    /**
     * Reads the script table only once. Later calls return early while scriptData is set.
     */
    private void loadScript() {
        if (scriptData != null)
            return;
        try {
            DataInputStream is = new DataInputStream(getClass().getResourceAsStream("/res/script.bin"));
            // The file starts with a count, followed by that many shorts.
            short n = is.readShort();
            scriptData = new short[n];
            for (int i = 0; i < n; i++)
                scriptData[i] = is.readShort();
            is.close();
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the static background for one scene into sceneBuffer, and for most scenes also fills
     * cellData with one byte per 8x8 cell. Any resource loaded here is released at the end, after
     * every case.
     */
    private void buildScene(int sceneId) {
        sceneBuffer = null;
        cellData = null;
        System.gc();
        // Clearing the old buffer and cell grid before collecting lets their memory be reclaimed
        // before the new full-screen image is allocated.
        if (sceneId == 4 || sceneId == 0) {
            mapWidth = 240;
            mapHeight = 320;
        } else if (sceneId == 5) {
            mapWidth = 272;
            mapHeight = 320;
        } else {
            mapWidth = 240;
            mapHeight = 320;
        }
        sceneBuffer = Image.createImage(mapWidth, mapHeight);
        Graphics g = sceneBuffer.getGraphics();
        Image sceneImg = null;
        switch (sceneId) {
            case 0:
                engine.loadResource("cg");
                g.drawImage(engine.getImage(0), mapWidth / 2, mapHeight / 2,
                        Graphics.VCENTER | Graphics.HCENTER);
                break;
            case 1:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, mapWidth, mapHeight);
                engine.loadResource("cg");
                g.drawImage(engine.getImage(1), 0, 67, Graphics.TOP | Graphics.LEFT);
                // The image is drawn before this call, and the next resource is loaded only after
                // it.
                engine.releaseResources();
                cellData = new byte[mapHeight / 8][mapWidth / 8];
                engine.loadResource("cgData");
                fillMap(0, cellData);
                break;
            case 2:
                // The grid is 20 rows by 15 columns of 16-pixel tiles, covering 320x240.
                byte[][] bgMap = new byte[mapHeight / 16][mapWidth / 16];
                engine.loadResource("cgMap");
                fillMap(0, bgMap);
                // The tile map has been copied into bgMap, so the resource can be released before
                // drawing.
                engine.releaseResources();
                drawBlocks(g, bgMap, 0, 2);
                sceneImg = loadImage(3, 3);
                g.drawImage(sceneImg, 63, 276, Graphics.TOP | Graphics.LEFT);
                g.drawImage(sceneImg, 143, 276, Graphics.TOP | Graphics.LEFT);
                sceneImg = loadImage(3, 1);
                g.drawImage(sceneImg, 94, 270, Graphics.TOP | Graphics.LEFT);
                sceneImg = loadImage(3, 2);
                g.drawImage(sceneImg, 94, 277, Graphics.TOP | Graphics.LEFT);
                g.drawImage(sceneImg, 121, 277, Graphics.TOP | Graphics.LEFT);
                engine.loadResource("cg");
                sceneOverlay = engine.getImage(3);
                engine.releaseResources();
                break;
            case 3:
                sceneImg = loadImage(1, 0);
                g.drawImage(sceneImg, 0, 0, Graphics.TOP | Graphics.LEFT);

                byte[][] cityMap = new byte[mapHeight / 16][mapWidth / 16];
                engine.loadResource("cgMap");
                fillMap(1, cityMap);
                engine.releaseResources();
                drawBlocks(g, cityMap, 0, 0);

                // The cell grid is 40 rows by 30 columns of 8-pixel cells.
                cellData = new byte[mapHeight / 8][mapWidth / 8];
                engine.loadResource("cgData");
                // cgData stays loaded until the releaseResources call after the switch.
                fillMap(2, cellData);

                break;
            case 4:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, mapWidth, mapHeight);
                engine.loadResource("cg");
                g.drawImage(engine.getImage(2), mapWidth / 2, mapHeight / 2,
                        Graphics.VCENTER | Graphics.HCENTER);
                break;
            case 5:
                sceneImg = loadImage(1, 0);
                g.drawImage(sceneImg, 0, 0, 0);
                // The second copy at x=240 covers the 32 columns beyond the first 240-pixel-wide
                // image.
                g.drawImage(sceneImg, 240, 0, 0);
                // Only 13 tile rows (20 - 7) come from the map, and they are drawn with an offset
                // of 11.
                byte[][] playMap = new byte[mapHeight / 16 - 7][mapWidth / 16];
                engine.loadResource("playMap");
                fillMap(0, playMap);
                engine.releaseResources();
                drawBlocks(g, playMap, 11, 0);
                cellData = new byte[mapHeight / 8][mapWidth / 8];
                engine.loadResource("playData");
                fillMap(0, cellData);
                // Kept across visits to scene 5, so it is loaded only once. Scene 6 clears it.
                if (background == null) {
                    background = loadImage(1, 16);
                }
                break;
            case 6:
                sceneImg = loadImage(1, 0);
                g.drawImage(sceneImg, 0, 0, Graphics.TOP | Graphics.LEFT);
                byte[][] hallMap = new byte[mapHeight / 16][mapWidth / 16];
                engine.loadResource("playMap");
                fillMap(1, hallMap);
                engine.releaseResources();
                drawBlocks(g, hallMap, 0, 0);
                cellData = new byte[mapHeight / 8][mapWidth / 8];
                engine.loadResource("playData");
                fillMap(1, cellData);
                background = null;
                break;
            case 7:
                sceneImg = loadImage(1, 0);
                g.drawImage(sceneImg, 0, 0, Graphics.TOP | Graphics.LEFT);
                // 12 tile rows are read (20 - 8) and drawn with an offset of 8.
                byte[][] drawerMap = new byte[mapHeight / 16 - 8][mapWidth / 16];
                engine.loadResource("playMap");
                fillMap(2, drawerMap);
                engine.releaseResources();
                drawBlocks(g, drawerMap, 8, 0);
                cellData = new byte[mapHeight / 8][mapWidth / 8];
                engine.loadResource("playData");
                fillMap(2, cellData);
                break;
            case 8:
                sceneImg = loadImage(1, 0);
                g.drawImage(sceneImg, 0, 0, Graphics.TOP | Graphics.LEFT);
                byte[][] roomMap = new byte[mapHeight / 16 - 8][mapWidth / 16];
                engine.loadResource("playMap");
                fillMap(3, roomMap);
                engine.releaseResources();
                drawBlocks(g, roomMap, 8, 0);
                cellData = new byte[mapHeight / 8][mapWidth / 8];
                engine.loadResource("playData");
                fillMap(3, cellData);
                break;
            case 9:
                // 14 tile rows are read. The area below y=224 is then painted over with a flat
                // fill.
                byte[][] sewerMap = new byte[mapHeight / 16 - 6][mapWidth / 16];
                engine.loadResource("playMap");
                fillMap(4, sewerMap);
                engine.releaseResources();
                drawBlocks(g, sewerMap, 0, 2);
                cellData = new byte[mapHeight / 8][mapWidth / 8];
                engine.loadResource("playData");
                fillMap(4, cellData);
                g.setColor(144, 133, 110);
                g.fillRect(0, 224, 240, 96);
                sceneImg = loadImage(3, 1);
                g.drawImage(sceneImg, 72, 176, Graphics.TOP | Graphics.LEFT);
                sceneImg = loadImage(3, 2);
                g.drawImage(sceneImg, 72, 183, Graphics.TOP | Graphics.LEFT);
                g.drawImage(sceneImg, 99, 183, Graphics.TOP | Graphics.LEFT);
                break;
            case 10:
                System.out.println("PPPPPPPPPPPPPPPPPPPPPPP");
                byte[][] buildingMap = new byte[mapHeight / 16 - 7][mapWidth / 16];
                engine.loadResource("playMap");
                fillMap(7, buildingMap);
                System.out.println("aaaaaaaaaaaaaaaaaaaaaaa");
                engine.releaseResources();
                drawBlocks(g, buildingMap, 0, 2);
                cellData = new byte[mapHeight / 8][mapWidth / 8];
                engine.loadResource("playData");
                fillMap(7, cellData);
                g.setColor(144, 133, 110);
                g.fillRect(0, 208, 240, 112);
                Image lampImg = loadImage(2, 4);
                g.drawImage(lampImg, 16, 166, Graphics.TOP | Graphics.LEFT);
                g.drawImage(lampImg, 32, 166, Graphics.TOP | Graphics.LEFT);
                lampImg = loadImage(1, 6);
                for (int i = 0; i < 5; i++) {
                    // Five lamps 16 pixels apart, at x = 160 to 224.
                    g.drawImage(lampImg, 160 + (i << 4), 184, Graphics.TOP | Graphics.LEFT);
                }
                lampImg = loadImage(1, 4);
                g.drawImage(lampImg, 64, 64, Graphics.TOP | Graphics.LEFT);
                g.drawImage(lampImg, 64, 80, Graphics.TOP | Graphics.LEFT);
                g.drawImage(lampImg, 48, 80, Graphics.TOP | Graphics.LEFT);
                break;

            default:
                break;
        }
        // Covers the cases that leave a resource loaded, such as cg in scenes 0 and 4, or the cell
        // data.
        engine.releaseResources();
        System.gc();
    }

    // Copies one block of the loaded resource data, row by row, into the grid
    private void fillMap(int row, byte[][] fillOut) {
        for (int i = 0; i < fillOut.length; i++) {
            for (int j = 0; j < fillOut[i].length; j++) {
                fillOut[i][j] = engine.resourceData[engine.resourceIndex[row][0]
                        + i * fillOut[i].length + j];
            }
        }
    }

    /**
     * This stage's entries in itemPlacements form one contiguous run. index counts matches within the
     * run, so the n-th match pairs with itemSlots[n].
     */
    private void clearBlockedSlots() {
        int index = -1;
        for (int i = 0; i < itemStates.length; i++) {

            if (itemPlacements[stageIndex][i][0] == sceneIndex) {
                if (index < 0) {
                    index = 0;
                } else {
                    index++;
                }
                // A negative first coordinate disables the slot, shown as -1 in itemStates.
                if (itemSlots[index][0] < 0) {
                    itemStates[i] = -1;
                }
            } else if (index >= 0) {
                return;
            }

        }
    }

    /**
     * The same contiguous-run walk as clearBlockedSlots, over eventTable. The n-th matching entry
     * pairs with enemies[n].
     */
    private void updateItemSlots() {
        int index = -1;
        for (int i = 0; i < spawnStates.length; i++) {
            if (sceneIndex == spawnPoints[stageIndex][i][0]) {

                if (index == -1) {
                    index = 0;
                } else {
                    index++;
                }
                // A missing monster or one in state 7 marks the bound unused with -1. Its stored y
                // is left unchanged.
                if (enemies[index] == null
                        || (enemies[index] != null && enemies[index].mode == 7)) {
                    spawnStates[i][0] = -1;
                    continue;
                }
                // Live monsters pass their current y into the bound's second field.
                spawnStates[i][1] = enemies[index].posX;
            } else if (index >= 0) {
                return;
            }
        }
    }

   protected final void paint(Graphics graphics) {
      graphics.setFont(font);

      // Screens above state 20 draw the world layer first; the switch at the end then adds the
      // overlay for the current state on top of it.
      if (screenState > 20) {
         // The world layer is redrawn only while dirty is set, and dirty is cleared partway
         // through, before the decor and the stage foreground are drawn.
         if (dirty) {
            // In free play (inputMode 0, state 70) the camera follows the player before drawing;
            // if that move crossed a screen edge, triggers run and this frame draws nothing.
            if (inputMode == 0 && screenState == SCREEN_WORLD) {
               setCamera(player.posX, player.posY);
               if (checkScreenEdges()) {
                  checkTriggers();
                  return;
               }
            }

            graphics.drawImage(sceneBuffer, viewOffsetX, viewOffsetY, 20);

            // item sprites: width and height per item type
            byte[][] itemSizes = {{13, 10}, {11, 8}, {9, 12}};
            for (int i = 0; i < itemSlots.length; i++) {
               int type;
               // A negative type marks an empty slot. Types 0 to 2 index both itemSizes and
               // sprites[4..6].
               if ((type = itemSlots[i][0]) >= 0) {
                  // The item is centred on a point 8 pixels right of its stored x, and its bottom
                  // edge sits on the stored y. Example: type 0 (13 wide) at x 100 gives a left
                  // edge of 100 + 8 - 6 = 102.
                  int itemX = itemSlots[i][1] + 8 - itemSizes[type][0] / 2 + viewOffsetX;
                  int itemY = itemSlots[i][2] - itemSizes[type][1] + viewOffsetY;
                  graphics.setClip(itemX, itemY, itemSizes[type][0], itemSizes[type][1]);
                  // Each item sheet holds two frames side by side, each one item width wide;
                  // shifting the image left by one width shows the second frame. The frame flips
                  // every 3 ticks of frameCount, so each frame shows for three ticks out of six.
                  if (frameCount % 6 < 3) {
                     graphics.drawImage(sprites[4 + type], itemX, itemY, 20);
                  } else {
                     graphics.drawImage(sprites[4 + type], itemX - itemSizes[type][0], itemY, 20);
                  }
               }
            }
            // The clip is reset to the full 240 x 320 screen after the per-item clips.
            graphics.setClip(0, 0, 240, 320);

            if (sceneOverlay != null) {
               graphics.drawImage(sceneOverlay, 73 + viewOffsetX + 30, 259 + viewOffsetY, 20);
            }

            switch (player.mode) {
               case 0:
                  player.drawPose(graphics, 14);
                  break;
               case 18:
                  player.drawPose(graphics, 28);
                  break;
               case 15:
                  player.drawPose(graphics, 30);
                  break;
               case 10:
                  // A negative frameIndex means no animation is running, so a fixed rest pose is
                  // drawn in place of a frame from the table.
                  if (frameIndex < 0) {
                     player.drawPose(graphics, 14);
                  } else {
                     player.drawPose(graphics, climbUpFrames[frameIndex]);
                  }
                  break;
               case 13:
                  player.drawPose(graphics, 23);
                  break;
               case 9:
                  player.drawPose(graphics, 12);
                  break;
               case 1:
                  player.drawPose(graphics, 1);
                  break;
               case 2:
                  if (frameIndex < 0) {
                     player.drawPose(graphics, 4);
                  } else {
                     player.drawPose(graphics, stepFrames[frameIndex]);
                  }
                  break;
               case 4:
                  if (frameIndex < 0) {
                     player.drawPose(graphics, walkFrames[0]);
                  } else {
                     player.drawPose(graphics, walkFrames[frameIndex]);
                  }
                  break;
               case 3:
                  if (frameIndex < 0) {
                     player.drawPose(graphics, 1);
                  } else {
                     player.drawPose(graphics, crawlFrames[frameIndex]);
                  }
                  break;
               case 5:
                  if (frameIndex < 0) {
                     player.drawPose(graphics, 9);
                  } else {
                     player.drawPose(graphics, jumpFrames[frameIndex]);
                  }
                  break;
               case 6:
                  if (frameIndex < 0) {
                     player.drawPose(graphics, 13);
                  } else {
                     player.drawPose(graphics, longJumpFrames[frameIndex]);
                  }
                  break;
               case 7:
                  if (frameIndex < 0) {
                     player.drawPose(graphics, 14);
                  } else {
                     player.drawPose(graphics, standAttackFrames[frameIndex]);
                  }
                  break;
               case 8:
                  if (frameIndex < 0) {
                     player.drawPose(graphics, 1);
                  } else {
                     player.drawPose(graphics, crouchAttackFrames[frameIndex]);
                  }
                  break;
               case 11:
                  if (frameIndex < 0) {
                     player.drawPose(graphics, armFrames[0]);
                  } else {
                     player.drawPose(graphics, armFrames[frameIndex]);
                  }
                  break;
               case 12:
                  if (frameIndex >= 0) {
                     player.drawPose(graphics, bodyFrames[frameIndex]);
                  } else {
                     player.drawPose(graphics, bodyFrames[0]);
                  }
                  break;
               case 16:
                  if (frameIndex >= 0) {
                     player.drawPose(graphics, ropeFrames[frameIndex]);
                  } else {
                     player.drawPose(graphics, ropeFrames[0]);
                  }
                  break;
               case 17:
                  if (frameIndex >= 0) {
                     player.drawPose(graphics, ropeTopFrames[frameIndex]);
                  } else {
                     player.drawPose(graphics, ropeTopFrames[0]);
                  }
                  break;
               case 19:
                  if (frameIndex >= 0) {
                     player.drawPose(graphics, ladderEntryFrames[frameIndex]);
                  } else {
                     player.drawPose(graphics, ladderEntryFrames[0]);
                  }
                  break;
               case 20:
                  if (frameIndex >= 0) {
                     player.drawPose(graphics, ladderFrames[frameIndex]);
                  } else {
                     player.drawPose(graphics, ladderFrames[0]);
                  }
                  break;
               case 21:
                  if (frameIndex >= 0) {
                     player.drawPose(graphics, ladderTopFrames[frameIndex]);
                  } else {
                     player.drawPose(graphics, ladderTopFrames[0]);
                  }
                  break;
               case 22:
                  player.drawPose(graphics, 20);
                  break;
               case 23:
                  player.drawPose(graphics, 18);
                  break;
               case 24:
                  if (player.guarded) {
                     player.drawPose(graphics, 20);
                  } else {
                     player.drawPose(graphics, 21);
                  }
                  break;
               case 25:
                  if (player.guarded) {
                     player.drawPose(graphics, 18);
                  } else {
                     player.drawPose(graphics, 22);
                  }
                  break;
               case 26:
                  // Once frameIndex runs past the end of the table, the last frame is held instead
                  // of reading out of bounds.
                  if (frameIndex <= deathFrames.length - 1) {
                     player.drawPose(graphics, deathFrames[frameIndex]);
                  } else {
                     player.drawPose(graphics, deathFrames[deathFrames.length - 1]);
                  }
                  break;
               case 27:
                  player.drawPose(graphics, 17);
                  break;
               case 28:
                  player.drawPose(graphics, 37);
                  break;
               case 30:
                  player.drawPose(graphics, 36);
                  break;
               case 31:
                  // State 31 does not check for a negative frameIndex, so frameIndex must already be
                  // in range before this state is drawn.
                  player.drawPose(graphics, faceFrames[frameIndex]);
                  break;
               default:
                  break;
            }

            if (player.landingEffect[0] > 0) {
               // landingEffect[0] counts down; halving it picks the flash image, so each image shows
               // for two ticks. Example: a count of 5 gives image 2.
               graphics.drawImage(player.landingImages[player.landingEffect[0] / 2], player.landingEffect[1] + viewOffsetX,
                     player.landingEffect[2] - 10 + viewOffsetY, 17);
            }

            if (characterSprite != null) {
               characterSprite.draw(graphics);
            }

            if (enemies != null) {
               for (int i = 0; i < enemies.length; i++) {
                  if (enemies[i] != null) {
                     Monster monster;
                     // The marker above a monster is drawn only for tier 0 while shot[0] is
                     // 1.
                     if ((monster = enemies[i]).tier == 0 && monster.shot[0] == 1) {
                        graphics.drawImage(soldierImages[19], monster.shot[1] + viewOffsetX, monster.shot[2] + viewOffsetY, 3);
                     }
                     if (monster.mode == 0) {
                        switch (monster.kind) {
                           case 0:
                              drawMonster(graphics, monster, 0);
                              break;
                           case 1:
                              if (monster.idleAction == 0) {
                                 drawMonster(graphics, monster, 0);
                                 break;
                              }
                              if (monster.idleAction == 1) {
                                 // The walk cycle maps frames 0,1,2,3 to poses 0,1,0,2. In play
                                 // (state 70) each step lasts three frames; on other screens the
                                 // pose advances every frame.
                                 int pose = monster.timer / 3 % 4;
                                 if (screenState != SCREEN_WORLD) {
                                    pose = monster.timer % 4;
                                 }
                                 switch (pose) {
                                    case 0:
                                    case 2:
                                       pose = 0;
                                       break;
                                    case 1:
                                       pose = 1;
                                       break;
                                    case 3:
                                       pose = 2;
                                       break;
                                    default:
                                       break;
                                 }
                                 drawMonster(graphics, monster, pose);
                                 break;
                              }
                              if (monster.idleAction == 2) {
                                 drawMonster(graphics, monster, 0);
                              }
                              break;
                           case 2:
                              drawMonster(graphics, monster, 0);
                              // Status icons sit 45 pixels (32 + 13) above the sprite's y, which
                              // places them over the head.
                              graphics.drawImage(soldierImages[22], monster.posX + viewOffsetX, monster.posY + viewOffsetY - 32 - 13, 20);
                              break;
                           default:
                              break;
                        }
                     } else if (monster.mode == 1) {
                        drawMonster(graphics, monster, 0);
                        graphics.drawImage(soldierImages[21], monster.posX + viewOffsetX + 2, monster.posY + viewOffsetY - 32 - 13, 20);
                     } else if (monster.mode == 2) {
                        drawMonster(graphics, monster, 0);
                        graphics.drawImage(soldierImages[20], monster.posX + viewOffsetX + 2, monster.posY + viewOffsetY - 32 - 13, 20);
                     } else if (monster.mode == 3) {
                        drawMonster(graphics, monster, 0);
                        // The icon is left out one frame in four, so it blinks.
                        if (monster.timer % 4 != 0) {
                           graphics.drawImage(soldierImages[20], monster.posX + viewOffsetX + 2, monster.posY + viewOffsetY - 32 - 13, 20);
                        }
                     } else if (monster.mode == 4) {
                        switch (monster.phase) {
                           case 0:
                              drawMonster(graphics, monster, 0);
                              break;
                           case 1: {
                              int pose;
                              switch (pose = monster.timer / 2 % 4) {
                                 case 0:
                                 case 2:
                                    pose = 0;
                                    break;
                                 case 1:
                                    pose = 1;
                                    break;
                                 case 3:
                                    pose = 2;
                                    break;
                                 default:
                                    break;
                              }
                              drawMonster(graphics, monster, pose);
                              break;
                           }
                           case 2:
                              // In phase 2 the pose comes from attackFrames, so monster.timer must
                              // stay within that tier's row.
                              drawMonster(graphics, monster, attackFrames[monster.tier][monster.timer]);
                              break;
                           default:
                              break;
                        }
                     } else if (monster.mode == 6) {
                        drawMonster(graphics, monster, 0);
                        graphics.drawImage(soldierImages[23], monster.posX + viewOffsetX + 2, monster.posY + viewOffsetY - 32 - 13, 20);
                     } else if (monster.mode == 5) {
                        if (monster.tier == 0) {
                           drawMonster(graphics, monster, 3);
                        } else {
                           drawMonster(graphics, monster, 7);
                        }
                     } else if (monster.mode == 7 && monster.timer % 3 > 0) {
                        drawMonster(graphics, monster, 0);
                     }
                  }
               }
            }

            if (boss != null) {
               // Partner types 0 and 2 use layout set A, type 1 uses set B, and any other type is
               // not drawn at all.
               if (boss.level != 0 && boss.level != 2) {
                  if (boss.level == 1) {
                     switch (boss.mode) {
                        case 0:
                           drawBoss(graphics, boss, 0, bossFrameDataB, bossFrameSizesB);
                           break;
                        case 1:
                           drawBoss(graphics, boss, animationTable[boss.level][boss.attackMove][boss.timer],
                                 bossFrameDataB, bossFrameSizesB);
                           break;
                        case 2: {
                           // A four-step walk cycle (poses 1,2,3,2), two frames per step. Type 1
                           // uses this speed on every screen.
                           int step = boss.timer / 2 % 4;
                           byte[] walkPoses = {1, 2, 3, 2};
                           drawBoss(graphics, boss, walkPoses[step], bossFrameDataB, bossFrameSizesB);
                           break;
                        }
                        case 3:
                           drawBoss(graphics, boss, 4, bossFrameDataB, bossFrameSizesB);
                           break;
                        case 4:
                           drawBoss(graphics, boss, 0, bossFrameDataB, bossFrameSizesB);
                           graphics.drawImage(bossFrames[bossFrames.length - 1], boss.posX + viewOffsetX + 2,
                                 boss.posY + viewOffsetY - 32 - 13, 20);
                           break;
                        case 5:
                           drawBoss(graphics, boss, 14, bossFrameDataB, bossFrameSizesB);
                           break;
                        case 6:
                           if (boss.timer % 3 < 2) {
                              drawBoss(graphics, boss, 0, bossFrameDataB, bossFrameSizesB);
                           }
                           break;
                        case 8:
                           drawBoss(graphics, boss, 15, bossFrameDataB, bossFrameSizesB);
                           break;
                        default:
                           break;
                     }
                  }
               } else {
                  switch (boss.mode) {
                     case 0:
                        drawBoss(graphics, boss, 0, bossFrameDataA, bossFrameSizesA);
                        break;
                     case 1:
                        if (boss.attackMove == 0) {
                           drawBoss(graphics, boss, animationTable[boss.level][boss.attackMove][boss.timer],
                                 bossFrameDataA, bossFrameSizesA);
                           break;
                        }
                        if (boss.level == 0) {
                           // the attack is drawn several times side by side, 8 pixels apart
                           if (boss.variant == 0) {
                              if (boss.timer == 2 || boss.timer == 6) {
                                 boss.posX += 8;
                                 drawBoss(graphics, boss, animationTable[boss.level][boss.attackMove][boss.timer],
                                       bossFrameDataA, bossFrameSizesA);
                                 boss.posX -= 8;
                                 drawBoss(graphics, boss, animationTable[boss.level][boss.attackMove][boss.timer],
                                       bossFrameDataA, bossFrameSizesA);
                              } else if (boss.timer == 3 || boss.timer == 5) {
                                 boss.posX += 16;
                                 drawBoss(graphics, boss, animationTable[boss.level][boss.attackMove][boss.timer],
                                       bossFrameDataA, bossFrameSizesA);
                                 boss.posX -= 8;
                                 drawBoss(graphics, boss, animationTable[boss.level][boss.attackMove][boss.timer],
                                       bossFrameDataA, bossFrameSizesA);
                                 boss.posX -= 8;
                                 drawBoss(graphics, boss, animationTable[boss.level][boss.attackMove][boss.timer],
                                       bossFrameDataA, bossFrameSizesA);
                              } else if (boss.timer == 4) {
                                 boss.posX += 24;
                                 drawBoss(graphics, boss, animationTable[boss.level][boss.attackMove][boss.timer],
                                       bossFrameDataA, bossFrameSizesA);
                                 boss.posX -= 8;
                                 drawBoss(graphics, boss, animationTable[boss.level][boss.attackMove][boss.timer],
                                       bossFrameDataA, bossFrameSizesA);
                                 boss.posX -= 8;
                                 drawBoss(graphics, boss, animationTable[boss.level][boss.attackMove][boss.timer],
                                       bossFrameDataA, bossFrameSizesA);
                                 boss.posX -= 8;
                                 drawBoss(graphics, boss, animationTable[boss.level][boss.attackMove][boss.timer],
                                       bossFrameDataA, bossFrameSizesA);
                              } else {
                                 drawBoss(graphics, boss, animationTable[boss.level][boss.attackMove][boss.timer],
                                       bossFrameDataA, bossFrameSizesA);
                              }
                              break;
                           }
                           // This is the mirror of the case above for the other direction: the
                           // shift goes back first, then steps forward by 8 after each draw.
                           if (boss.timer == 2 || boss.timer == 6) {
                              boss.posX -= 8;
                              drawBoss(graphics, boss, animationTable[boss.level][boss.attackMove][boss.timer],
                                    bossFrameDataA, bossFrameSizesA);
                              boss.posX += 8;
                              drawBoss(graphics, boss, animationTable[boss.level][boss.attackMove][boss.timer],
                                    bossFrameDataA, bossFrameSizesA);
                           } else if (boss.timer == 3 || boss.timer == 5) {
                              boss.posX -= 16;
                              drawBoss(graphics, boss, animationTable[boss.level][boss.attackMove][boss.timer],
                                    bossFrameDataA, bossFrameSizesA);
                              boss.posX += 8;
                              drawBoss(graphics, boss, animationTable[boss.level][boss.attackMove][boss.timer],
                                    bossFrameDataA, bossFrameSizesA);
                              boss.posX += 8;
                              drawBoss(graphics, boss, animationTable[boss.level][boss.attackMove][boss.timer],
                                    bossFrameDataA, bossFrameSizesA);
                           } else if (boss.timer == 4) {
                              boss.posX -= 24;
                              drawBoss(graphics, boss, animationTable[boss.level][boss.attackMove][boss.timer],
                                    bossFrameDataA, bossFrameSizesA);
                              boss.posX += 8;
                              drawBoss(graphics, boss, animationTable[boss.level][boss.attackMove][boss.timer],
                                    bossFrameDataA, bossFrameSizesA);
                              boss.posX += 8;
                              drawBoss(graphics, boss, animationTable[boss.level][boss.attackMove][boss.timer],
                                    bossFrameDataA, bossFrameSizesA);
                              boss.posX += 8;
                              drawBoss(graphics, boss, animationTable[boss.level][boss.attackMove][boss.timer],
                                    bossFrameDataA, bossFrameSizesA);
                           } else {
                              drawBoss(graphics, boss, animationTable[boss.level][boss.attackMove][boss.timer],
                                    bossFrameDataA, bossFrameSizesA);
                           }
                           break;
                        }
                        if (boss.level == 2) {
                           drawBoss(graphics, boss, animationTable[boss.level][boss.attackMove][boss.timer],
                                 bossFrameDataA, bossFrameSizesA);
                           // During frames 2 to 9 the effect cycles through
                           // bossFrames[14..17], starting from frame 2. The offset depends on
                           // which way the partner faces.
                           if (boss.timer >= 2 && boss.timer <= 9) {
                              int offset;
                              if (boss.variant == 0) {
                                 offset = 14;
                              } else {
                                 offset = 2;
                              }
                              // Anchor 3 (HCENTER | VCENTER) centres the effect on the given
                              // point.
                              graphics.drawImage(bossFrames[14 + (boss.timer - 2) % 4], boss.posX + offset + viewOffsetX,
                                    boss.posY - 20 + viewOffsetY, 3);
                              break;
                           }
                           if (boss.timer == 10) {
                              int offset;
                              if (boss.variant == 0) {
                                 offset = -8;
                              } else {
                                 offset = 24;
                              }
                              graphics.drawImage(bossFrames[15], boss.posX + offset + viewOffsetX, boss.posY - 20 + viewOffsetY, 3);
                           }
                        }
                        break;
                     case 2: {
                        int step = boss.timer / 2 % 4;
                        if (screenState != SCREEN_WORLD) {
                           step = boss.timer % 4;
                        }
                        byte[] walkPoses = {1, 2, 3, 2};
                        drawBoss(graphics, boss, walkPoses[step], bossFrameDataA, bossFrameSizesA);
                        break;
                     }
                     case 3:
                        drawBoss(graphics, boss, 4, bossFrameDataA, bossFrameSizesA);
                        break;
                     case 4:
                        drawBoss(graphics, boss, 0, bossFrameDataA, bossFrameSizesA);
                        graphics.drawImage(bossFrames[bossFrames.length - 1], boss.posX + viewOffsetX + 2,
                              boss.posY + viewOffsetY - 32 - 13, 20);
                        break;
                     case 5:
                        drawBoss(graphics, boss, 7, bossFrameDataA, bossFrameSizesA);
                        break;
                     case 6:
                        // Hidden one frame in three, so the partner flickers.
                        if (boss.timer % 3 < 2) {
                           drawBoss(graphics, boss, 0, bossFrameDataA, bossFrameSizesA);
                        }
                        break;
                     case 8:
                        drawBoss(graphics, boss, 12, bossFrameDataA, bossFrameSizesA);
                        break;
                     default:
                        break;
                  }
               }
            }

            // The sparkle shares bossFrames[14..17] with the attack effect and cycles through
            // them on frameCount.
            if (bossShot != null && bossShot[0] != 0) {
               graphics.drawImage(bossFrames[14 + frameCount % 4], bossShot[2] + viewOffsetX, bossShot[3] + viewOffsetY, 3);
            }

            // five-frame strip, 25 pixels per frame
            if (playerShot[0] >= 0) {
               // The clip shows a single 25 x 13 cell, and the image is shifted left by frame ×
               // 25. Example: a frame of 7 gives 7 % 5 = 2, so a shift of 50.
               graphics.setClip(playerShot[1] - 12 + viewOffsetX, playerShot[2] - 1 + viewOffsetY, 25, 13);
               graphics.drawImage(player.shotImage, playerShot[1] - 12 - playerShot[0] % 5 * 25 + viewOffsetX,
                     playerShot[2] - 1 + viewOffsetY, 20);
               // This resets the clip to mapWidth x mapHeight, unlike the fixed 240 x 320 used
               // elsewhere in this method.
               graphics.setClip(0, 0, mapWidth, mapHeight);
            }

            if (throwPath != null) {
               // pathIndex must be a valid index into throwPath whenever that array is
               // non-null.
               graphics.drawImage(player.itemImages[thrownItem], throwPath[pathIndex][0] + viewOffsetX,
                     throwPath[pathIndex][1] + viewOffsetY, 3);
            }

            for (int i = 0; i < particles.length; i++) {
               if (particles[i][0] != 0) {
                  // Anchor 33 (HCENTER | BOTTOM) stands the drop on its stored point.
                  graphics.drawImage(effectImage, particles[i][1] + viewOffsetX, particles[i][2] + viewOffsetY, 33);
               }
            }

            // dirty is cleared before the decor is drawn, so the decor is still part of this
            // frame's redraw.
            dirty = false;
            if (decorImages != null) {
               graphics.drawImage(decorImages[0], 33 + viewOffsetX - 8, 140 + viewOffsetY + 60, 20);
               graphics.drawImage(decorImages[0], 41 + viewOffsetX - 8, 139 + viewOffsetY + 60, 20);
               graphics.drawImage(decorImages[1], 49 + viewOffsetX - 8, 139 + viewOffsetY + 60, 20);
               graphics.drawImage(decorImages[0], 55 + viewOffsetX - 8, 141 + viewOffsetY + 60, 20);
               graphics.drawImage(decorImages[0], 58 + viewOffsetX - 8, 138 + viewOffsetY + 60, 20);
            }
         }

         // foreground parts of the current stage
         if (stageIndex == 0) {
            if (sceneIndex == 0 && background != null) {
               for (int i = 0; i < 4; i++) {
                  graphics.drawImage(background, 144 + (i << 5) + viewOffsetX, 170 + viewOffsetY, 20);
               }
               graphics.setColor(20, 73, 90);
               graphics.fillRect(0 + viewOffsetX, 160 + viewOffsetY + 60, mapWidth, 100);
               drawWater(graphics, 0, 204, 17);
            }
         } else if (stageIndex == 1) {
            if (sceneIndex == 3) {
               graphics.setClip(32 + viewOffsetX, 176 + viewOffsetY, 128, 96);
               graphics.drawImage(sceneBuffer, 0 + viewOffsetX, 0 + viewOffsetY, 20);
               graphics.setColor(20, 73, 90);
               graphics.fillRect(32 + viewOffsetX, 192 + viewOffsetY, 96, 96);
               drawWater(graphics, 32, 176, 6);
            } else if (sceneIndex == 4) {
               drawBridge(graphics, 70, 103);
            }
         } else if (stageIndex == 2) {
            if (sceneIndex == 7) {
               drawBridge(graphics, 48, 176);
               graphics.setClip(224 + viewOffsetX, 240 + viewOffsetY, 16, 96);
               graphics.drawImage(sceneBuffer, 0 + viewOffsetX, 0 + viewOffsetY, 20);
               graphics.setColor(20, 73, 90);
               graphics.fillRect(224 + viewOffsetX, 256 + viewOffsetY, 16, 96);
               drawWater(graphics, 224, 240, 2);
            }
         } else if (stageIndex == 4) {
            if (sceneIndex == 2) {
               drawCleaner(graphics, 80, 16);
               drawCleaner(graphics, 224, 16);
               drawCleaner(graphics, 48, 144);
            } else if (sceneIndex == 3) {
               drawCleaner(graphics, 0, 16);
               drawCleaner(graphics, 160, 16);
               drawCleaner(graphics, 192, 80);
            } else if (sceneIndex == 4) {
               drawCleaner(graphics, 128, 80);
            } else if (sceneIndex == 6) {
               drawCleaner(graphics, 80, 32);
            } else if (sceneIndex == 7) {
               drawCleaner(graphics, 16, 32);
            } else if (sceneIndex == 9) {
               drawCleaner(graphics, 160, 16);
            } else if (sceneIndex == 11) {
               drawCleaner(graphics, 48, 0);
            } else if (sceneIndex == 12) {
               graphics.setClip(128 + viewOffsetX, 176 + viewOffsetY, 48, 32);
               graphics.drawImage(sceneBuffer, 0 + viewOffsetX, 0 + viewOffsetY, 20);
               graphics.setColor(20, 73, 90);
               graphics.fillRect(208 + viewOffsetX, 224 + viewOffsetY, 32, 16);
               drawWater(graphics, 208, 224, 2);
            }
         } else if (stageIndex == 5) {
            if (sceneIndex == 3) {
               graphics.setClip(192 + viewOffsetX, 176 + viewOffsetY, 80, 96);
               graphics.drawImage(sceneBuffer, 0 + viewOffsetX, 0 + viewOffsetY, 20);
               graphics.setColor(20, 73, 90);
               graphics.fillRect(192 + viewOffsetX, 192 + viewOffsetY, 48, 96);
               drawWater(graphics, 192, 176, 3);
            } else if (sceneIndex == 4) {
               graphics.setClip(128 + viewOffsetX, 144 + viewOffsetY, 144, 128);
               graphics.drawImage(sceneBuffer, 0 + viewOffsetX, 0 + viewOffsetY, 20);
               graphics.setColor(20, 73, 90);
               graphics.fillRect(128 + viewOffsetX, 160 + viewOffsetY, 96, 128);
               drawWater(graphics, 128, 144, 6);
            } else if (sceneIndex == 6) {
               graphics.setClip(128 + viewOffsetX, 176 + viewOffsetY, 112, 96);
               graphics.drawImage(sceneBuffer, 0 + viewOffsetX, 0 + viewOffsetY, 20);
               graphics.setColor(20, 73, 90);
               graphics.fillRect(128 + viewOffsetX, 192 + viewOffsetY, 80, 80);
               drawWater(graphics, 128, 176, 5);
            } else if (sceneIndex == 9) {
               graphics.setClip(32 + viewOffsetX, 128 + viewOffsetY, 224, 144);
               graphics.drawImage(sceneBuffer, 0 + viewOffsetX, 0 + viewOffsetY, 20);
               graphics.setColor(20, 73, 90);
               graphics.fillRect(32 + viewOffsetX, 144 + viewOffsetY, 176, 128);
               drawWater(graphics, 32, 128, 11);
            } else if (sceneIndex == 12) {
               drawCleaner(graphics, 16, 64);
            }
         } else if (stageIndex == 6) {
            if (sceneIndex == 7) {
               graphics.setClip(144 + viewOffsetX, 240 + viewOffsetY, 192, 80);
               graphics.drawImage(sceneBuffer, 0 + viewOffsetX, 0 + viewOffsetY, 20);
               graphics.setColor(20, 73, 90);
               graphics.fillRect(144 + viewOffsetX, 240 + viewOffsetY, 16, 64);
               graphics.fillRect(176 + viewOffsetX, 240 + viewOffsetY, 64, 64);
               drawWater(graphics, 144, 224, 1);
               drawWater(graphics, 176, 224, 4);
            }
         } else if (stageIndex == 7) {
            if (sceneIndex == 4) {
               drawBridge(graphics, 96, 112);
            } else if (sceneIndex == 5) {
               graphics.setClip(64 + viewOffsetX, 176 + viewOffsetY, 144, 96);
               graphics.drawImage(sceneBuffer, 0 + viewOffsetX, 0 + viewOffsetY, 20);
               graphics.setColor(20, 73, 90);
               graphics.fillRect(64 + viewOffsetX, 192 + viewOffsetY, 112, 80);
               drawWater(graphics, 64, 176, 7);
            } else if (sceneIndex == 10) {
               graphics.setClip(0 + viewOffsetX, 208 + viewOffsetY, 240, 112);
               graphics.setColor(20, 73, 90);
               graphics.fillRect(0 + viewOffsetX, 224 + viewOffsetY, 240, 96);
               drawWater(graphics, 0, 208, 15);
            } else if (sceneIndex == 6) {
               graphics.setClip(32 + viewOffsetX, 128 + viewOffsetY, 224, 112);
               drawWater(graphics, 32, 160, 16);
               graphics.setColor(20, 73, 90);
               graphics.fillRect(32 + viewOffsetX, 144 + viewOffsetY + 32, 224, 96);
            } else if (sceneIndex == 7) {
               graphics.setClip(0 + viewOffsetX, 192 + viewOffsetY - 32, 224, 108);
               graphics.drawImage(sceneBuffer, 0 + viewOffsetX, 0 + viewOffsetY, 20);
               drawWater(graphics, 0, 160, 15);
               graphics.setColor(20, 73, 90);
               graphics.fillRect(0 + viewOffsetX, 176 + viewOffsetY, 240, 90);
               if (background == null) {
                  // The background image is loaded on demand the first time this stage draws it.
                  background = loadImage(1, 16);
               }
               for (int i = 0; i < 4; i++) {
                  graphics.drawImage(background, 32 + (i << 5) + viewOffsetX, 138 + viewOffsetY, 20);
               }
            } else if (sceneIndex == 8) {
               drawCleaner(graphics, 80, 80);
               drawCleaner(graphics, 16, 144);
            } else if (sceneIndex == 9) {
               drawCleaner(graphics, 16, 64);
               drawCleaner(graphics, 32, 144);
            }
         }
      }

      switch (screenState) {
         case 1:
         case 4:
            menuScreen.paint(graphics);
            return;
         case 5:
         case 6:
         case 7: {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 240, 320);
            // the text fades in and out over 16 ticks
            int fade;
            // Over a 16-tick cycle, ticks 0 to 5 brighten in steps of 50 (0 to 250), ticks 6 to 10
            // hold white, and ticks 11 to 15 brighten again from 50 to 250.
            if ((fade = frameCount % 16) <= 5) {
               graphics.setColor(50 * fade, 50 * fade, 50 * fade);
            } else if (fade <= 10) {
               graphics.setColor(255, 255, 255);
            } else {
               graphics.setColor(50 * (fade - 10), 50 * (fade - 10), 50 * (fade - 10));
            }
            String line2 = null;
            String line3 = null;
            String line1;
            if (screenState == 5) {
               line1 = "继续游戏？";
            } else if (screenState == 6) {
               line1 = "保存进度？";
            } else {
               line1 = "行动太慢，你还未具备";
               line2 = "盗帅的特质，需多练习";
               line3 = "再来一次？";
            }
            if (screenState == 7) {
               graphics.drawString(line1, 120, 130, 17);
               graphics.drawString(line2, 120, 150, 17);
               graphics.drawString(line3, 120, 170, 17);
            } else {
               graphics.drawString(line1, 120, 150, 17);
            }
            String confirmLabel = "确定";
            String exitLabel = "退出";
            graphics.setColor(255, 255, 255);
            // Anchor 40 (RIGHT | BOTTOM) places the exit label in the bottom-right corner; anchor
            // 36 (LEFT | BOTTOM) places the confirm label in the bottom-left corner.
            graphics.drawString(exitLabel, 240, 320, 40);
            graphics.drawString(confirmLabel, 0, 320, 36);
            return;
         }
         case 8:
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setClip(2, 2, 236, 316);
            graphics.drawImage(helpImages[1], 120, 3 + menuCursor, 17);
            break;
         case 10:
            drawLoadingScreen(graphics);
            // Drawing the loading screen sets running, so loading starts only after this screen
            // has been shown once.
            running = true;
            return;
         case 11:
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 240, 320);
            // the picture opens from the centre
            if (frameCount < 9) {
               graphics.setColor(255, 245, 126);
               // Over ticks 0 to 8 the clip grows from the screen centre; each tick adds 24 x 32
               // pixels. Example: at tick 5 the clip is 120 x 160, starting at (60, 80).
               graphics.setClip(120 - frameCount * 240 / 20, 160 - frameCount * 320 / 20, frameCount * 240 / 10,
                     frameCount * 320 / 10);
            } else {
               graphics.setClip(0, 0, 240, 320);
            }
            graphics.drawImage(sceneBuffer, 0, 0, 20);
            return;
         case 12:
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 240, 320);
            // waitTimer above 10 rises from dark (0 at 15) toward bright, 6 to 10 is white, and 5
            // and below fades out to black at 0. Values above 15 would give a negative colour.
            if (waitTimer > 10) {
               graphics.setColor(50 * (15 - waitTimer), 50 * (15 - waitTimer), 50 * (15 - waitTimer));
            } else if (waitTimer > 5) {
               graphics.setColor(255, 255, 255);
            } else {
               graphics.setColor(50 * waitTimer, 50 * waitTimer, 50 * waitTimer);
            }
            graphics.drawString(dialogText, 120, 150, 17);
            return;
         case 26:
            drawFadeIn(graphics);
            return;
         case 27:
            drawFadeOut(graphics);
            return;
         case 44: {
            // The script advances inside paint, and dirty is set again so the world is redrawn on
            // the next frame.
            advanceState();
            dirty = true;
            if (dialogText != null) {
               // reveal the text one character at a time, 12 characters per page
               if (textProgress % 12 < 11 && textProgress < dialogText.length() - 1) {
                  textProgress++;
               }
               // This clamp also covers text shorter than one character: with empty text
               // textProgress becomes -1, and substring(0, 0) then gives an empty page.
               if (textProgress >= dialogText.length() - 1) {
                  textProgress = dialogText.length() - 1;
               }
               // The page runs from the start of the current 12-character block up to the revealed
               // character. It is shown on two lines of up to 6 characters each.
               String page = dialogText.substring(textProgress / 12 * 12, textProgress + 1);
               graphics.drawImage(dialogBackground, 0, 272, 20);
               graphics.setColor(0, 0, 0);
               // Anchor 24 (RIGHT | TOP) right-aligns the speaker name just left of the text at x
               // 80.
               graphics.drawString(speakerName + "：", 78, 277, 24);
               graphics.drawString(page.substring(0, 6 <= page.length() ? 6 : page.length()), 80, 277, 20);
               if (page.length() > 6) {
                  graphics.drawString(page.substring(6, page.length()), 80, 297, 20);
               }
            }
            return;
         }
         case 52:
            // The icon slides left by 8 pixels per tick as waitTimer falls from 10.
            graphics.drawImage(soldierImages[19], 176 - (10 - waitTimer << 3) + viewOffsetX, 120 + viewOffsetY + 64, 20);
            return;
         case 66:
            graphics.drawImage(menuPanelImage, 0, 266, 0);
            drawPauseMenu(graphics);
            return;
         case 67:
            graphics.drawImage(menuPanelImage, 0, 266, 0);
            drawOptionsMenu(graphics);
            return;
         case SCREEN_WORLD: {
            if (inputMode == 2) {
               graphics.drawImage(player.aimImage, player.aimPoint[0] + viewOffsetX, player.aimPoint[1] + viewOffsetY, 3);
            }
            graphics.drawImage(sprites[0], 36, 280, 20);
            // The health bar is clipped to 70 × health / 100 pixels. Example: health 50 gives 35
            // pixels. This assumes health stays between 0 and 100.
            graphics.setClip(94, 297, 70 * player.health / 100, 6);
            graphics.drawImage(sprites[1], 94, 297, 20);
            // switch to the other weapon when the current one is empty
            if (player.itemCounts[player.selectedItem] <= 0) {
               int otherWeapon;
               if (player.selectedItem == 0) {
                  otherWeapon = 1;
               } else {
                  otherWeapon = 0;
               }
               if (player.itemCounts[otherWeapon] > 0) {
                  player.selectedItem = otherWeapon;
               }
            }
            if (player.itemCounts[player.selectedItem] > 0) {
               if (player.selectedItem == 0) {
                  graphics.setClip(178, 289, 13, 10);
                  graphics.drawImage(sprites[4 + player.selectedItem], 178, 290, 20);
               } else if (player.selectedItem == 1) {
                  graphics.setClip(180, 291, 11, 8);
                  graphics.drawImage(sprites[4 + player.selectedItem], 180, 291, 20);
               }
               graphics.setClip(200, 294, 6, 8);
               // The ammo digit strip is read through a 6-pixel window and shifted by ammo × 6.
               // Example: 3 rounds shifts the strip 18 pixels left.
               graphics.drawImage(sprites[3], 200 - player.itemCounts[player.selectedItem] * 6, 294, 20);
            }
            graphics.setClip(0, 0, 240, 320);
            if (hudFlashTimer > 0) {
               // The flash timer counts down inside paint and shows the image on even values, so
               // it blinks and its speed depends on how often the screen repaints.
               hudFlashTimer--;
               if (hudFlashTimer % 2 == 0) {
                  graphics.drawImage(sprites[2], 80, 296, 20);
               }
            }
            return;
         }
         default:
            break;
      }
   }

    private void drawPauseMenu(Graphics graphics) {
        for (int i = 0; i < 4; i++) {
            graphics.drawImage(buttonImages[0], 4, 4 + i * 21, 20);
            // each label is one 12 pixel row of the label strip
            graphics.setClip(13, 9 + i * 21, 48, 12);
            // The label strip is shifted up 12 pixels per row so that only label i shows through
            // the clip.
            graphics.drawImage(buttonImages[1], 13, 9 + i * 21 - 12 * i, 20);
            graphics.setClip(0, 0, 240, 320);
        }
        graphics.drawImage(buttonImages[2], 5, 11 + menuCursor * 21, 20);
        graphics.drawImage(buttonImages[2], 64, 11 + menuCursor * 21, 20);
    }

    private void drawFadeOut(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        if (fadeStep <= 8) {
            for (int i = 0; i < 8; i++) {
                // While fadeStep is 8 or less, 8 vertical bars each 3*fadeStep wide grow around
                // the centres of 30 pixel columns. At 8 they reach 24 pixels wide. Above 8 the
                // whole screen is filled.
                graphics.fillRect(i * 240 / 8 + 15 - fadeStep, 0, fadeStep * 3, 320);
            }
            return;
        }
        graphics.fillRect(0, 0, 240, 320);
    }

    private void drawFadeIn(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        for (int i = 0; i < 8; i++) {
            // This mirrors the fade-out. The bars shrink to zero width as fadeStep rises to 8.
            graphics.fillRect(i * 240 / 8 + fadeStep, 0, (8 - fadeStep) * 3, 320);
        }
    }

    public static void drawLoadingScreen(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 270, 240, 20);
        graphics.setColor(255, 0, 0);
        graphics.drawString("\u8f7d\u5165\u4e2d...", 120, 270, 17);
    }

    private void drawOptionsMenu(Graphics graphics) {
        for (int i = 0; i < 4; i++) {
            graphics.drawImage(buttonImages[0], 4, 4 + i * 21, 20);
            graphics.setClip(13, 9 + i * 21, 48, 12);
            graphics.drawImage(buttonImages[1], 13, 9 + i * 21 - 12 * i, 20);
            graphics.setClip(0, 0, 240, 320);
        }
        graphics.drawImage(buttonImages[2], 5, 32, 20);
        graphics.drawImage(buttonImages[2], 64, 32, 20);
        graphics.drawImage(buttonImages[0], 80, 34, 20);
        graphics.setClip(90, 39, 12, 11);
        graphics.drawImage(buttonImages[3], 90, 39, 20);
        graphics.setClip(124, 39, 12, 11);
        // The second option icon is drawn 12 pixels left of its clip so the strip's second cell
        // shows.
        graphics.drawImage(buttonImages[3], 112, 39, 20);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(222, 255, 0);
        graphics.drawRect(88 + menuCursor * 34, 37, 16, 15);
    }

    private void updateBoss() {
        if (this.boss == null) {
            return;
        }
        this.boss.timer++;
        // The timer wraps back to 0 before it reaches 65534, so long idle periods never overflow
        // it.
        if (this.boss.timer >= 65534) {
            this.boss.timer = 0;
        }
        // A non-zero targetX overrides all other behaviour. The boss steps on odd ticks only, which
        // is 2 of every 4, until it stands exactly on targetX. targetX is compared for equality, so a
        // step size that skips over it would never release the boss.
        if (this.boss.targetX != 0) {
            int phase;
            if ((phase = this.boss.timer % 4) == 1 || phase == 3) {
                canStep(this.boss, 0, 2);
            }
            if (this.boss.posX == this.boss.targetX) {
                this.boss.targetX = 0;
                this.boss.mode = 0;
            }
            return;
        }
        // AI states only run while screenState is 70. Scripted movement above still runs in any
        // state.
        if (screenState != SCREEN_WORLD) {
            return;
        }
        if (this.boss.mode == 0) {
            if (this.boss.timer < 4) {
                return;
            }
            if (canReach(this.boss)) {
                if (overlapsRect(this.boss.posX + 8, this.boss.posY - 16, 16, 32, player.posX + 8, player.posY - player.bodyHeight / 2, 16, player.bodyHeight)) {
                    facePlayer(this.boss);
                    this.boss.mode = 1;
                    this.boss.timer = 0;
                    this.boss.attackMove = 0;
                    return;
                }
                facePlayer(this.boss);
                int playerY = player.posY;
                // In player state 13 the player's box is tested 40 pixels lower.
                if (player.mode == 13) {
                    playerY = player.posY + 40;
                }
                if (overlapsRect(player.posX, playerY, 16, 32, this.boss.posX, this.boss.posY, 28, 32)) {
                    this.boss.timer = 0;
                    this.boss.mode = 1;
                    this.boss.attackMove = 0;
                    return;
                }
                // If the player is outside the 68 pixel wide reach box, the boss switches to
                // walking (state 2). If the player is inside it, the boss picks a ranged attack,
                // and kind 2 only does so when no shot of its own is in flight.
                if (!overlapsRect(player.posX, playerY, 16, 32, this.boss.posX, this.boss.posY, 68, 32)) {
                    this.boss.mode = 2;
                    return;
                }
                // && binds tighter than ||, so the bossShot test applies to kind 2 only.
                if (this.boss.level == 0 || this.boss.level == 2 && bossShot[0] == 0 || this.boss.level == 1) {
                    this.boss.timer = 0;
                    this.boss.mode = 1;
                    this.boss.attackMove = 1;
                    return;
                }
            } else if (this.boss.timer >= this.boss.waitTime) {
                dirty = true;
                if (GameMidlet.randomUpTo(100) >= 50) {
                    this.boss.waitTime = GameMidlet.randomUpTo(40) + 20;
                    this.boss.timer = 0;
                    toggleDirection(this.boss);
                    return;
                }
            }
        } else if (this.boss.mode == 2) {
            dirty = true;
            facePlayer(this.boss);
            if (!canReach(this.boss)) {
                this.boss.stepped = false;
                this.boss.timer = 0;
                this.boss.waitTime = 300;
                this.boss.mode = 0;
                return;
            }
            int phase;
            // Walking steps on half-speed phases 1 and 3. The stepped flag is cleared in between,
            // and a blocked step drops the boss back to idle.
            if ((phase = this.boss.timer / 2 % 4) != 1 && phase != 3) {
                this.boss.stepped = false;
            } else if (!this.boss.stepped && !canStep(this.boss, 0, 1)) {
                this.boss.mode = 0;
                this.boss.timer = 0;
            }
            int playerY = player.posY;
            if (player.mode == 13) {
                playerY = player.posY + 40;
            }
            if (overlapsRect(player.posX, playerY, 16, 32, this.boss.posX, this.boss.posY, 28, 32)) {
                this.boss.timer = 0;
                this.boss.mode = 1;
                this.boss.attackMove = 0;
                return;
            }
        } else if (this.boss.mode == 1) {
            dirty = true;
            if (this.boss.level != 0 && this.boss.level != 2) {
                if (this.boss.level == 1) {
                    if (this.boss.attackMove == 0) {
                        // Damage is checked on two consecutive timer values, so a hit lands in a
                        // two-frame window. Return value 2 from hitPlayer triggers recoilBoss.
                        if (this.boss.timer == 5 || this.boss.timer == 6) {
                            if (this.boss.variant == 0) {
                                if (hitPlayer(this.boss.posX - 8, this.boss.posY - 20, 16, 12, this.boss.damage[this.boss.attackMove], this.boss.variant, 0) == 2) {
                                    recoilBoss(this.boss);
                                }
                            } else if (hitPlayer(this.boss.posX + 16 + 8, this.boss.posY - 20, 16, 12, this.boss.damage[this.boss.attackMove], this.boss.variant, 0) == 2) {
                                recoilBoss(this.boss);
                            }
                        }
                    } else if (this.boss.attackMove == 1 && this.boss.timer >= 3 && this.boss.timer < animationTable[this.boss.level][this.boss.attackMove].length - 1) {
                        // the thrown attack moves 6 pixels further out each frame
                        if (this.boss.variant == 0) {
                            int hit;
                            if ((hit = hitPlayer(this.boss.posX - 12 - (this.boss.timer - 3) * 6, this.boss.posY - 18, 10, 8, this.boss.damage[this.boss.attackMove],
                                    this.boss.variant, 1)) > 0) {
                                this.boss.timer = animationTable[this.boss.level][this.boss.attackMove].length - 2;
                            }
                            if (hit == 2) {
                                recoilBoss(this.boss);
                            }
                        } else {
                            int hit;
                            if ((hit = hitPlayer(this.boss.posX + 16 + 12 + (this.boss.timer - 3) * 6, this.boss.posY - 18, 10, 8,
                                    this.boss.damage[this.boss.attackMove], this.boss.variant, 1)) > 0) {
                                this.boss.timer = animationTable[this.boss.level][this.boss.attackMove].length - 2;
                            }
                            if (hit == 2) {
                                recoilBoss(this.boss);
                            }
                        }
                    }
                }
            } else if (this.boss.attackMove == 0) {
                if (this.boss.timer == 3 || this.boss.timer == 4) {
                    if (this.boss.variant == 0) {
                        if (hitPlayer(this.boss.posX - 12, this.boss.posY - 16, 24, 8, this.boss.damage[this.boss.attackMove], this.boss.variant, 0) == 2) {
                            recoilBoss(this.boss);
                        }
                    } else if (hitPlayer(this.boss.posX + 16 + 12, this.boss.posY - 16, 24, 8, this.boss.damage[this.boss.attackMove], this.boss.variant, 0) == 2) {
                        recoilBoss(this.boss);
                    }
                }
            } else if (this.boss.level == 0) {
                if (this.boss.timer >= 3 && this.boss.timer <= 5) {
                    canStep(this.boss, 0, 1);
                    if (this.boss.variant == 0) {
                        int hit;
                        if ((hit = hitPlayer(this.boss.posX - 12, this.boss.posY - 16, 24, 8, this.boss.damage[this.boss.attackMove], this.boss.variant, 0)) > 0) {
                            this.boss.timer = animationTable[this.boss.level][this.boss.attackMove].length - 2;
                        }
                        if (hit == 2) {
                            recoilBoss(this.boss);
                        }
                    } else {
                        int hit;
                        if ((hit = hitPlayer(this.boss.posX + 16 + 12, this.boss.posY - 16, 24, 8, this.boss.damage[this.boss.attackMove], this.boss.variant, 0)) > 0) {
                            this.boss.timer = animationTable[this.boss.level][this.boss.attackMove].length - 2;
                        }
                        if (hit == 2) {
                            recoilBoss(this.boss);
                        }
                    }
                }
            } else if (this.boss.level == 2 && this.boss.timer == 10) {
                // launch the boss's shot from in front of it
                Actor shooter = this.boss;
                bossShot[0] = 1;
                bossShot[1] = shooter.variant;
                if (shooter.variant == 0) {
                    bossShot[2] = shooter.posX - 8;
                } else {
                    bossShot[2] = shooter.posX + 24;
                }
                bossShot[3] = shooter.posY - 20;
            }
            // An attack ends when the timer passes the frame count of
            // animationTable[level][attackMove]. The boss then faces the player and returns to idle.
            if (this.boss.timer >= animationTable[this.boss.level][this.boss.attackMove].length) {
                facePlayer(this.boss);
                this.boss.mode = 0;
                this.boss.timer = 0;
                return;
            }
        } else if (this.boss.mode == 4) {
            if (this.boss.timer >= 30) {
                this.boss.timer = 0;
                this.boss.waitTime = 300;
                this.boss.mode = 0;
                return;
            }
        } else if (this.boss.mode == 3) {
            dirty = true;
            if (this.boss.timer == 1) {
                // knocked back one step without changing the facing
                toggleDirection(this.boss);
                canStep(this.boss, 0, 1);
                toggleDirection(this.boss);
                return;
            }
            if (this.boss.timer >= 4) {
                this.boss.mode = 0;
                this.boss.timer = 0;
                this.boss.waitTime = 300;
                // Death (state 6) is only entered after the hit-reaction finishes, so the
                // knockback always plays out first. State 6 becomes 7 after 40 ticks.
                if (this.boss.health <= 0) {
                    this.boss.mode = 6;
                    return;
                }
            }
        } else if (this.boss.mode == 5) {
            dirty = true;
            if (this.boss.timer == 1) {
                toggleDirection(this.boss);
                canStep(this.boss, 0, 1);
                toggleDirection(this.boss);
                return;
            }
            if (this.boss.timer >= 4) {
                this.boss.timer = 0;
                this.boss.waitTime = 300;
                this.boss.mode = 0;
                return;
            }
        } else if (this.boss.mode == 6) {
            dirty = true;
            if (this.boss.timer >= 40) {
                this.boss.mode = 7;
            }
        }
    }

    private void updateCamera() {
        // Each axis moves at most 4 pixels per call toward its target and is clamped so it never
        // overshoots. For example, at 10 with a target of 12 it stops at 12, not 14.
        if (cameraX < scrollX) {
            cameraX += 4;
            if (cameraX > scrollX) {
                cameraX = scrollX;
            }
        } else if (cameraX > scrollX) {
            cameraX -= 4;
            if (cameraX < scrollX) {
                cameraX = scrollX;
            }
        }
        if (cameraY < scrollY) {
            cameraY += 4;
            if (cameraY > scrollY) {
                cameraY = scrollY;
            }
        } else if (cameraY > scrollY) {
            cameraY -= 4;
            if (cameraY < scrollY) {
                cameraY = scrollY;
            }
        }
        updateViewOffsets();
        // Keep the eased position and the tiles it maps to, then try the exact target. If the
        // target lands on the same view tiles, the camera jumps straight to it. Otherwise the
        // eased step stands and the tile indices are put back.
        int easedX = cameraX;
        int easedY = cameraY;
        int easedOffsetX = viewOffsetX;
        int easedOffsetY = viewOffsetY;
        // snap straight to the target when that stays on the same tiles, else keep the eased position
        cameraX = scrollX;
        cameraY = scrollY;
        updateViewOffsets();
        if (easedOffsetX == viewOffsetX && easedOffsetY == viewOffsetY) {
            return;
        }
        cameraX = easedX;
        cameraY = easedY;
        viewOffsetX = easedOffsetX;
        viewOffsetY = easedOffsetY;
    }

    private void updateProjectile() {
        // playerShot[0] is a frame counter, with -1 meaning no shot. Frames 0 to 5 are flight, and
        // 13 or 14 start the end phase, which reaches 16 and resets to -1. The other slots are x,
        // y and facing, where 0 moves left.
        if (playerShot[0] >= 0) {
            dirty = true;
            if (playerShot[0] < 6) {
                if (playerShot[3] == 0) {
                    playerShot[1] -= 8;
                } else {
                    playerShot[1] += 8;
                }
                int shotX = playerShot[1];
                int shotY = playerShot[2] + 6;
                int shotDirection = playerShot[3];
                // Actors are tested before the attack check and the wall check, so a shot touching
                // an actor and a wall counts as an actor hit.
                if (findActorHit(shotX, shotY, 12, 8, shotDirection, 1) > 0) {
                    playerShot[0] = 14;
                } else {
                    int attackX = playerShot[1];
                    int attackY = playerShot[2] + 6;
                    int attackDirection = playerShot[3];
                    if (hitBoss(attackX, attackY, 12, 8, attackDirection, 1) > 0) {
                        playerShot[0] = 14;
                    } else if (tileAt(playerShot[1] / 8, playerShot[2] / 8) == TILE_BRICK) {
                        playerShot[0] = 13;
                        if (playerShot[3] == 0) {
                            playerShot[1] += 8;
                        } else {
                            playerShot[1] -= 8;
                        }
                    }
                }
            }
            // Jumping to 13 or 14 and then incrementing leaves two or one end frames, so a wall
            // stop lasts one frame longer than an actor hit.
            playerShot[0]++;
            if (playerShot[0] >= 16) {
                playerShot[0] = -1;
                return;
            }
        }
    }

    // Advances the player's current mode by one frame.
    private void advanceState() {
      if (this.player.mode == 0) {
        this.player.targetX = 0;
      } else if (this.player.mode == 10) {
        this.dirty = true;
        if (!this.handleFall()) {
          return;
        }
        this.frameIndex++;
        if (this.frameIndex >= this.climbUpFrames.length) {
          this.player.mode = 0;
          this.handleAttack();
          if (this.tryLedgeGrab()) {
            if (this.player.targetX != 0 && this.player.mode == 13) {
              // A ledge grab that ends in mode 13 while a target column is set is turned into mode
              // 11, resumed at frame 1.
              this.frameIndex = 1;
              this.player.mode = 11;
            }
          }
          return;
        } else {
          // The first and last frames of the sequence do not climb, only the ones in between.
          if (this.frameIndex > 0 && this.frameIndex < this.climbUpFrames.length - 1) {
            this.climb(this.player, 2);
          }
          if (tryClimbLedge()) {
            return;
          }
        }
      } else if (this.player.mode == 9) {
        this.dirty = true;
        // Falling 40 or more pixels past mapHeight jumps straight to mode 26 at frame 30. Mode
        // 26 ends at frame 60, so only 30 ticks of falling remain.
        if (this.player.posY >= this.mapHeight + 40) { this.player.mode = 26; this.frameIndex = 30; return; }
        if (this.checkSpecialTile()) {
          return;
        }
        this.checkStandingOnSolid();
        if (this.fallDrift > 0 && !walkSteps(this.player, 0, 1)) {
          this.fallDrift = 0;
        }
        tryFall(this.player, true);
        if (!tryFall(this.player, true)) {
          // With no support left the player drops to mode 0. frameIndex -1 makes the next sequence
          // start at frame 0.
          this.frameIndex = -1;
          this.fallDrift = 0;
          this.player.mode = 0;
          this.handleLanding();
          this.player.targetX = 0;
          return;
        }
        if (this.fallDrift >= 0 && this.tryLedgeGrab()) {
          return;
        }
        if (this.tryClimbLedge()) {
          return;
        }
      } else if (this.player.mode == 2) {
        this.dirty = true;
        if (this.player.variant == this.targetFacing) {
          this.frameIndex++;
          // Negative frames are still the turn delay; nothing moves until the counter reaches 0.
          if (this.frameIndex < 0) {
            if (this.moveDirection == 0) {
              this.frameIndex = -1;
              this.player.mode = 0;
              this.handleAttack();
            }
            return;
          }
          // Frame 2 ends the step. With moveDirection 1 it continues into mode 4, otherwise the player
          // stands in mode 0.
          if (this.frameIndex == 2) {
            if (this.moveDirection == 1) {
              this.frameIndex = -1;
              this.player.mode = 4;
              return;
            } else {
              this.player.mode = 0;
              this.handleAttack();
              return;
            }
          } else if (this.frameIndex == 0) {
            walkSteps(this.player, 0, 1);
            this.handleAttack();
          }
        } else {
          this.player.variant = this.targetFacing;
          // Starting at -3 gives a turn delay. Ticks at -2 and -1 return early, and only the tick
          // that reaches 0 moves the actor.
          this.frameIndex = -3;
          if (this.moveDirection == 0) {
            this.frameIndex = -1;
            this.player.mode = 0;
            this.handleAttack();
            return;
          }
        }
      } else if (this.player.mode == 3) {
        this.dirty = true;
        if (this.player.variant == this.targetFacing) {
          this.frameIndex++;
          if (this.frameIndex < 0) {
            if (this.moveDirection == 0) {
              this.frameIndex = -1;
              this.player.mode = 1;
              this.handleAttack();
            }
            return;
          }
          // The cape sequence loops, so movement repeats on frames 0 and 2 of every cycle.
          if (this.frameIndex >= this.crawlFrames.length) {
            this.frameIndex = 0;
          }
          if (this.frameIndex == 0 || this.frameIndex == 2) {
            walkSteps(this.player, 1, 1);
            this.handleAttack();
            // targetX is a target column, and 0 means no target. Reaching it stops the walk and
            // clears moveDirection.
            if (this.player.targetX != 0 && this.player.posX == this.player.targetX) {
              this.player.targetX = 0;
              this.player.mode = 1;
              this.moveDirection = 0;
            }
          } else if (this.moveDirection == 0) {
            this.frameIndex = -1;
            this.player.mode = 1;
            this.handleAttack();
            return;
          }
        } else {
          this.player.variant = this.targetFacing;
          this.frameIndex = -3;
          if (this.moveDirection == 0) {
            this.frameIndex = -1;
            this.player.mode = 1;
            this.handleAttack();
            return;
          }
        }
      } else if (this.player.mode == 4) {
        this.dirty = true;
        this.frameIndex++;
        if (this.frameIndex >= this.walkFrames.length) {
          this.frameIndex = 0;
        }
        walkSteps(this.player, 0, 1);
        this.handleAttack();
        if ((this.frameIndex == 1 || this.frameIndex == 3) && this.moveDirection == 0) {
          this.player.mode = 0;
          this.handleAttack();
          return;
        }
        if (this.player.targetX != 0 && this.player.posX == this.player.targetX) {
          this.player.mode = 0;
          this.player.targetX = 0;
          this.moveDirection = 0;
        }
      } else if (this.player.mode == 5) {
        this.dirty = true;
        boolean ok = true;
        // handleFall is consulted only during the rising frames 0-4 of mode 5.
        if (this.frameIndex >= 0 && this.frameIndex <= 4 && !this.handleFall()) {
          return;
        }
        if (this.updatePlayerAction()) {
          return;
        }
        this.frameIndex++;
        if (this.frameIndex >= this.jumpFrames.length) {
          this.handleAttack();
          if (this.player.mode != 9 && this.player.mode != 26) {
            this.player.mode = 0;
            if (this.player.targetX != 0) {
              this.player.targetX = 0;
            }
            this.handleLanding();
            return;
          }
        }
        if (this.frameIndex >= 5 && this.tryLedgeGrab()) {
          return;
        }
        // Frames 1-4 of mode 5 rise by 2, 2, 1 and 1 while moving 2, 2, 2 and 3. Frames 5-7
        // descend by 2 each. fallSteps returning false on those frames means the player has
        // landed.
        switch (this.frameIndex) {
          case 1: {
            walkSteps(this.player, 0, 2);
            this.climb(this.player, 2);
            break;
          }
          case 2: {
            walkSteps(this.player, 0, 2);
            this.climb(this.player, 2);
            break;
          }
          case 3: {
            walkSteps(this.player, 0, 2);
            this.climb(this.player, 1);
            break;
          }
          case 4: {
            walkSteps(this.player, 0, 3);
            this.climb(this.player, 1);
            // moveDirection 5 at the peak frame switches to mode 6. frameIndex -1 makes mode 6 begin at
            // frame 0 on the next tick.
            if (this.moveDirection == 5) {
              this.moveDirection = 0;
              this.player.mode = 6;
              this.frameIndex = -1;
            }
            break;
          }
          case 5: {
            walkSteps(this.player, 0, 1);
            ok = this.fallSteps(this.player, 2);
            break;
          }
          case 6: {
            walkSteps(this.player, 0, 1);
            ok = this.fallSteps(this.player, 2);
            break;
          }
          case 7: {
            walkSteps(this.player, 0, 1);
            ok = this.fallSteps(this.player, 2);
            break;
          }
        }
        // A landing resets the player to mode 0, clears fallDrift and drops any target column.
        if (!ok) {
          this.frameIndex = -1;
          this.fallDrift = 0;
          this.player.mode = 0;
          this.handleLanding();
          if (this.player.targetX != 0) {
            this.player.targetX = 0;
          }
          return;
        }
        if (this.tryClimbLedge()) {
          return;
        }
      } else if (this.player.mode == 6) {
        this.dirty = true;
        boolean ok = true;
        if (this.updatePlayerAction()) {
          return;
        }
        this.frameIndex++;
        if (this.frameIndex >= this.longJumpFrames.length) {
          this.handleAttack();
          if (this.player.mode != 9 && this.player.mode != 26) {
            this.player.mode = 0;
            this.handleLanding();
            if (this.player.targetX != 0) {
              this.player.targetX = 0;
            }
            return;
          }
        }
        if (this.tryLedgeGrab()) {
          return;
        }
        // Mode 6 moves 2 every frame and starts descending from frame 3. There is no rising phase.
        switch (this.frameIndex) {
          case 1: {
            walkSteps(this.player, 0, 2);
            break;
          }
          case 2: {
            walkSteps(this.player, 0, 2);
            break;
          }
          case 3: {
            walkSteps(this.player, 0, 2);
            ok = this.fallSteps(this.player, 2);
            break;
          }
          case 4: {
            walkSteps(this.player, 0, 2);
            ok = this.fallSteps(this.player, 2);
            break;
          }
          case 5: {
            walkSteps(this.player, 0, 2);
            ok = this.fallSteps(this.player, 2);
            break;
          }
        }
        if (!ok) {
          this.frameIndex = -1;
          this.fallDrift = 0;
          this.player.mode = 0;
          this.handleLanding();
          if (this.player.targetX != 0) {
            this.player.targetX = 0;
          }
          return;
        }
        if (this.tryClimbLedge()) {
          return;
        }
      } else if (this.player.mode == 7) {
        this.dirty = true;
        ++this.frameIndex;
        if (this.frameIndex >= this.standAttackFrames.length) {
          this.player.mode = 0;
          this.handleAttack();
        }
        // attackType 0 is a melee strike with a hit box on frames 3 and 4. Higher types act once, on
        // frame 3 only.
        if (this.player.attackType == 0) {
          if (this.frameIndex == 3 || this.frameIndex == 4) {
            if (this.player.variant == 0) {
              // The box is 10x6 at posY-24. variant 0 places it at posX-4 and variant 1 at
              // posX+20, just past the 16-pixel body. Actors and blocks are tested with the same
              // box.
              this.findActorHit(this.player.posX - 4, this.player.posY - 24, 10, 6, this.player.variant, 0);
              this.hitBoss(this.player.posX - 4, this.player.posY - 24, 10, 6, this.player.variant, 0);
            } else if (this.player.variant == 1) {
              this.findActorHit(this.player.posX + 16 + 4, this.player.posY - 24, 10, 6, this.player.variant, 0);
              this.hitBoss(this.player.posX + 16 + 4, this.player.posY - 24, 10, 6, this.player.variant, 0);
            }
          }
        } else if (this.frameIndex == 3) {
          if (this.player.attackType == 1) {
            this.startShot(this.player.mode);
          } else if (this.player.attackType > 1) {
            this.updateTrajectory();
            // One itemCounts entry for the selected item is used up per throw. This runs only once per
            // attack because it is tied to a single frame.
            this.player.itemCounts[this.player.selectedItem]--;
          }
        }
      } else if (this.player.mode == 8) {
        this.dirty = true;
        this.frameIndex++;
        if (this.frameIndex >= this.crouchAttackFrames.length) {
          this.player.mode = 1;
        }
        if (this.player.attackType == 0) {
          if (this.frameIndex == 3 || this.frameIndex == 4) {
            if (this.player.variant == 0) {
              // Same box as mode 7 but at posY-12, so this strike hits lower.
              this.findActorHit(this.player.posX - 4, this.player.posY - 12, 10, 6, this.player.variant, 0);
              this.hitBoss(this.player.posX - 4, this.player.posY - 12, 10, 6, this.player.variant, 0);
            } else if (this.player.variant == 1) {
              this.findActorHit(this.player.posX + 16 + 4, this.player.posY - 12, 10, 6, this.player.variant, 0);
              this.hitBoss(this.player.posX + 16 + 4, this.player.posY - 12, 10, 6, this.player.variant, 0);
            }
          }
        } else if (this.frameIndex == 2) {
          if (this.player.attackType == 1) {
            this.startShot(this.player.mode);
          } else if (this.player.attackType > 1) {
            this.updateTrajectory();
            this.player.itemCounts[this.player.selectedItem]--;
          }
        }
      } else if (this.player.mode == 11) {
        this.dirty = true;
        ++this.frameIndex;
        if (this.frameIndex >= this.armFrames.length) {
          this.player.mode = 0;
          // bodyHeight 32 goes with mode 0 and bodyHeight 16 with mode 1, the same pairing mode 24/25 relies
          // on when choosing its exit mode.
          this.player.bodyHeight = 32;
          if (this.player.targetX != 0) {
            this.player.targetX = 0;
          }
        }
        // Mode 11 moves 2 on frames 3 and 7. At frame 7 both 24 and 32 pixels above must be clear,
        // otherwise it falls back to mode 1 on bodyHeight 16.
        if (this.frameIndex == 3) {
          this.walkSteps(this.player, 1, 2);
        } else if (this.frameIndex == 7) {
          this.walkSteps(this.player, 1, 2);
          if (!this.isClearAt(this.player.posX, this.player.posY - 24) || !this.isClearAt(this.player.posX, this.player.posY - 32)) {
            this.player.mode = 1;
            this.player.bodyHeight = 16;
            return;
          }
        }
      } else if (this.player.mode == 12) {
        this.dirty = true;
        ++this.frameIndex;
        if (this.frameIndex >= this.bodyFrames.length) {
          this.player.mode = 13;
          this.frameIndex = -1;
        }
        // dropDepth picks the frame that finishes the leap. Levels 1-2 end at frame 3, level 3
        // at frame 4, level 4 at frame 6, and level 5 at frame 7 by going on to mode 13. Frame 5
        // always steps 2 more.
        switch (this.frameIndex) {
          case 3: {
            if (this.dropDepth != 1 && this.dropDepth != 2) {
              break;
            }
            if (this.player.variant == 0) {
              tryMoveRight(this.player, 1);
              tryMoveRight(this.player, 1);
            } else {
              this.tryMoveLeft(this.player, 1);
              this.tryMoveLeft(this.player, 1);
            }
            // The drop scales with the charge, for example charge 2 gives fallSteps by 4.
            this.fallSteps(this.player, 2 * this.dropDepth);
            // Headroom 32 pixels up decides whether the landing is mode 0 or mode 1.
            if (this.isClearAt(this.player.posX, this.player.posY - 32)) {
              this.player.mode = 0;
              break;
            }
            this.player.mode = 1;
            break;
          }
          case 4: {
            if (this.dropDepth != 3) {
              break;
            }
            if (this.player.variant == 0) {
              tryMoveRight(this.player, 1);
              tryMoveRight(this.player, 1);
            } else {
              this.tryMoveLeft(this.player, 1);
              this.tryMoveLeft(this.player, 1);
            }
            this.fallSteps(this.player, 2 * this.dropDepth);
            this.player.mode = 0;
            break;
          }
          case 5: {
            if (this.player.variant == 0) {
              tryMoveRight(this.player, 1);
              tryMoveRight(this.player, 1);
              break;
            }
            this.tryMoveLeft(this.player, 1);
            this.tryMoveLeft(this.player, 1);
            break;
          }
          case 6: {
            if (this.dropDepth != 4) {
              break;
            }
            this.fallSteps(this.player, 2 * this.dropDepth);
            this.player.mode = 0;
            break;
          }
          case 7: {
            if (this.dropDepth != 5) {
              break;
            }
            this.player.mode = 13;
            this.frameIndex = -1;
            break;
          }
        }
      } else if (this.player.mode == 16) {
        this.dirty = true;
        ++this.frameIndex;
        // Tile coordinates are pixels divided by 8, so row -7 lies 56 pixels above posY.
        if (this.moveDirection == 1 && this.tileAt(this.player.posX / 8, this.player.posY / 8 - 7) == 1) {
          this.moveDirection = 0;
          this.frameIndex = -1;
          // The mode change clears dirty instead of setting it, so this tick does not force a
          // repaint.
          this.dirty = false;
          this.player.mode = 17;
          return;
        }
        if (this.moveDirection == 2 && (this.tileAt(this.player.posX / 8, this.player.posY / 8 - 1) == 1 || this.tileAt(this.player.posX / 8, this.player.posY / 8 - 1) == 3)) {
          this.frameIndex = -1;
          this.player.mode = 0;
          this.checkSpecialTile();
          return;
        }
        if (this.moveDirection == 2 && (this.tileAt(this.player.posX / 8, this.player.posY / 8 - 4) == 4 || this.tileAt(this.player.posX / 8, this.player.posY / 8 - 4) == 0)) {
          this.frameIndex = -1;
          this.player.mode = 0;
          this.handleAttack();
          return;
        }
        if (this.frameIndex >= this.ropeFrames.length) {
          this.frameIndex = 0;
        }
        if (this.frameIndex == 1 || this.frameIndex == 6) {
          if (this.moveDirection == 1) {
            boolean canRise = true;
            // Both tile columns under the body are checked. A type 2 tile in either one blocks the
            // 8-pixel rise.
            for (int column = 0; column < 2; ++column) {
              if (this.tileAt(this.player.posX / 8 + column, this.player.posY / 8 - 6) != TILE_BRICK) continue;
              canRise = false;
            }
            if (canRise) {
              this.player.posY -= 8;
            }
          } else if (this.moveDirection == 2) {
            this.fallSteps(this.player, 2);
          } else if (this.moveDirection == 0) {
            this.frameIndex = -1;
            this.player.mode = 15;
          }
        }
      } else if (this.player.mode == 17) {
        this.dirty = true;
        ++this.frameIndex;
        if (this.frameIndex >= this.ropeTopFrames.length) {
          this.player.mode = 0;
          return;
        }
        // Frames 1-4 of mode 17 rise 16 pixels each, 64 in total. Frame 5 holds, and later frames
        // fall by 2.
        if (this.frameIndex > 0 && this.frameIndex < 5) {
          this.player.posY -= 16;
        } else if (this.frameIndex > 5) {
          this.fallSteps(this.player, 2);
        }
      } else if (this.player.mode == 19) {
        this.dirty = true;
        ++this.frameIndex;
        if (this.frameIndex >= this.ladderEntryFrames.length) {
          this.frameIndex = -1;
          this.player.mode = 18;
        } else if (this.frameIndex == 4) {
          // Mode 19 drops the player 32 pixels once, on frame 4, then hands over to mode 18.
          this.player.posY += 32;
        }
      } else if (this.player.mode == 20) {
        this.dirty = true;
        ++this.frameIndex;
        // Both columns must be tile 1 five rows up before the player jumps 32 pixels into mode 21.
        if (this.moveDirection == 1 && this.tileAt(this.player.posX / 8, this.player.posY / 8 - 5) == 1 && this.tileAt(this.player.posX / 8 + 1, this.player.posY / 8 - 5) == 1) {
          this.player.posY -= 32;
          this.frameIndex = -1;
          this.dirty = false;
          this.player.mode = 21;
          return;
        }
        if (this.moveDirection == 2 && (this.tileAt(this.player.posX / 8, this.player.posY / 8 - 1) == 1 || this.tileAt(this.player.posX / 8, this.player.posY / 8 - 1) == 3)) {
          this.moveDirection = 0;
          this.dirty = true;
          this.player.mode = 0;
          return;
        }
        if (this.frameIndex >= this.ladderFrames.length) {
          this.frameIndex = 0;
        } else if (this.frameIndex == 3 || this.frameIndex == 7) {
          if (this.moveDirection == 1) {
            this.climb(this.player, 2);
          } else if (this.moveDirection == 2) {
            this.fallSteps(this.player, 2);
          } else if (this.moveDirection == 0) {
            this.player.mode = 18;
            return;
          }
        }
      } else if (this.player.mode == 21) {
        this.dirty = true;
        ++this.frameIndex;
        if (this.frameIndex >= this.ladderTopFrames.length) {
          this.frameIndex = -1;
          this.moveDirection = 0;
          this.player.mode = 0;
        } else if (this.frameIndex == 3 && (!this.isClearAt(this.player.posX, this.player.posY - 32) || !this.isClearAt(this.player.posX, this.player.posY - 24))) {
          this.frameIndex = -1;
          this.moveDirection = 0;
          this.player.mode = 1;
        }
      } else if (this.player.mode == 22 || this.player.mode == 23) {
        // Modes 22 and 23 hold until moveDirection returns to 0, then restore the mode saved before them.
        if (this.moveDirection == 0) {
          this.player.mode = this.player.savedMode;
          this.dirty = true;
        }
      } else if (this.player.mode == 25 || this.player.mode == 24) {
        this.dirty = true;
        ++this.frameIndex;
        if (this.frameIndex == 1) {
          this.toggleDirection(this.player);
          // Actors with bodyHeight 16 are pushed in direction 1, all others in direction 0. The actor is
          // synced before and after the push.
          int crouch = this.player.bodyHeight != 16 ? 0 : 1;
          walkSteps(this.player, crouch, 2);
          this.toggleDirection(this.player);
        } else if (this.frameIndex >= 4) {
          // Positive health means the player survives the knockback. Otherwise frameIndex 0 begins
          // the full 60-tick fall of mode 26.
          if (this.player.health > 0) {
            if (this.player.bodyHeight == 32) {
              this.player.mode = 0;
              this.handleAttack();
            } else {
              this.player.mode = 1;
              this.handleAttack();
            }
          } else {
            this.frameIndex = 0;
            this.player.mode = 26;
          }
        }
      } else if (this.player.mode == 26) {
        this.dirty = true;
        ++this.frameIndex;
        this.fallSteps(this.player, 2);
        // After 60 ticks in mode 26 control passes to screenState 5. The rest of this method,
        // including the landingEffect[0] countdown, is skipped on that tick.
        if (this.frameIndex >= 60) {
          this.screenState = 5;
          this.frameCount = 0;
          return;
        }
      } else if (this.player.mode == 31) {
        this.dirty = true;
        ++this.frameIndex;
        if (this.frameIndex >= this.faceFrames.length) {
          this.player.mode = 0;
          this.player.targetX = 0;
        }
      }
      // landingEffect[0] counts down once per tick. It only runs when the mode branch did not return
      // early.
      if (this.player.landingEffect[0] > 0) {
        this.dirty = true;
        this.player.landingEffect[0]--;
      }
    }

    /**
     * Field 0 counts down to zero and stops there. Any change marks the canvas for redraw.
     */
    private void decrementTimers() {
        for (int index = 0; index < particles.length; index++) {
            if (particles[index][0] != 0) {
                particles[index][0]--;
                dirty = true;
            }
        }
    }

    // Tiles outside the map read as solid (2) on the sides, empty (0) just around it.
    private byte tileAt(int tx, int ty) {
        if (tx >= -1 && ty <= mapHeight / 8 + 2 && tx <= mapWidth / 8) {
            if (ty >= 0 && tx >= 0 && ty <= mapHeight / 8 - 1 && tx <= mapWidth / 8 - 1) {
                return cellData[ty][tx];
            } else {
                return 0;
            }
        } else {
            return TILE_BRICK;
        }
    }
    
    /**
     * Shifts every later slot down one place, so used slots stay packed at the front. Field 0 == 0
     * marks a slot empty. A slot outside the array changes nothing.
     */
    private void removeTrigger(int slot) {
        for (int index = 0; index < triggerSlots.length; index++) {
            if (index == slot) {
                if (index == triggerSlots.length - 1) {
                    triggerSlots[index][0] = 0;
                    return;
                }
                for (int next = index; next < triggerSlots.length - 1; next++) {
                    triggerSlots[next][0] = triggerSlots[next + 1][0];
                    triggerSlots[next][1] = triggerSlots[next + 1][1];
                    triggerSlots[next][2] = triggerSlots[next + 1][2];
                    triggerSlots[next][3] = triggerSlots[next + 1][3];
                    triggerSlots[next][4] = triggerSlots[next + 1][4];
                    triggerSlots[next + 1][0] = 0;
                }
                return;
            }
        }
    }
    
    private static void toggleDirection(Actor actor) {
        if (actor.variant == 0) {
            actor.variant = 1;
        } else {
            actor.variant = 0;
        }
    }
    
    /**
     * Moves the actor 4 px right. It checks the tile column just past its 16 px width only when
     * that edge sits on a tile boundary, since between boundaries the column is already known
     * clear.
     */
    private boolean tryMoveRight(Actor actor, int crouch) {
        int frontX = actor.posX + 16;
        // A standing actor is 32 px tall and a crouching one 16 px (crouch 1 shifts to 16).
        int topY = actor.posY - (32 - (crouch << 4));
        int tileX = frontX / 8;
        // Java division truncates toward zero, so -4 / 8 gives column 0. Column -1 is forced here
        // instead.
        if (actor.posX == -4) {
            tileX = -1;
        }
        int tileY = topY / 8;
        // An aligned top spans 4 rows standing or 2 crouching. A misaligned top straddles one
        // extra row, hence 5 and 3. Tile values 2 to 4 block the move.
        if (frontX % 8 == 0) {
            int row;
            if (topY % 8 == 0) {
                if (crouch == 0) {
                    for (row = 0; row < 4; row++) {
                        if (tileAt(tileX, tileY + row) > 1 && tileAt(tileX, tileY + row) < 5) {
                            return false;
                        }
                    }
                } else {
                    for (row = 0; row < 2; row++) {
                        if (tileAt(tileX, tileY + row) > 1 && tileAt(tileX, tileY + row) < 5) {
                            return false;
                        }
                    }
                }
            } else if (crouch == 0) {
                for (row = 0; row < 5; row++) {
                    if (tileAt(tileX, tileY + row) > 1 && tileAt(tileX, tileY + row) < 5) {
                        return false;
                    }
                }
            } else {
                for (row = 0; row < 3; row++) {
                    if (tileAt(tileX, tileY + row) > 1 && tileAt(tileX, tileY + row) < 5) {
                        return false;
                    }
                }
            }
        }
        actor.posX += 4;
        return true;
    }
    
    /**
     * Only a block on the first step returns false. A block on a later step still ends in true,
     * with the actor stopped partway.
     */
    private boolean walkSteps(Actor actor, int crouch, int steps) {
        for (int step = 0; step < steps; step++) {
            if (actor.variant == 0) {
                if (!tryMoveLeft(actor, crouch) && step == 0) {
                    return false;
                }
            } else if (!tryMoveRight(actor, crouch) && step == 0) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Same rule as walkSteps: only a failed first step is reported.
     */
    private boolean fallSteps(Actor actor, int steps) {
        for (int step = 0; step < steps; step++) {
            if (!tryFall(actor, true) && step == 0) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Each step raises the actor 4 px unless a type-2 tile is in the row above its head. Unlike
     * sideways steps, tiles 3 and 4 do not stop a climb.
     */
    private void climb(Actor actor, int steps) {
        for (int step = 0; step < steps; step++) {
            int leftX = actor.posX;
            int topY = actor.posY - 32;
            int tileX = leftX / 8;
            int tileY = topY / 8;
            if (actor.posX == -4) {
                tileX = -1;
            }
            boolean blocked = false;
            // The row above is checked only when the head lies on a tile boundary. A straddling
            // left edge covers 3 columns instead of 2.
            if (topY % 8 == 0) {
                if (leftX % 8 == 0) {
                    for (int column = 0; column < 2; column++) {
                        if (tileAt(tileX + column, tileY - 1) == TILE_BRICK) {
                            blocked = true;
                            break;
                        }
                    }
                } else {
                    for (int column = 0; column < 3; column++) {
                        if (tileAt(tileX + column, tileY - 1) == TILE_BRICK) {
                            blocked = true;
                            break;
                        }
                    }
                }
            }
            if (!blocked) {
                actor.posY -= 4;
            }
            // The player's fallDistance is reset on every step, even a blocked one.
            if (actor == player) {
                player.fallDistance = 0;
            }
        }
    }

    /**
     * Main game thread: each pass runs one frame of the script interpreter, repaints and then
     * sleeps to hold a frame time of about 70 ms, roughly 14 frames per second.
     */
    public final void run() {
        boolean finished;
        while (!this.exitRequested) {
            long frameStart = System.currentTimeMillis();
            boolean updateScene = true;
            // Runs script commands until one of them has to wait for the next frame
            while (updateScene) {
                updateScene = false;
                // running means the current command has finished. The next opcode is read from
                // scriptData at scriptPos, and scriptPos then points at that opcode's first
                // argument.
                if (this.running) {
                    this.running = false;
                    // Arguments are read inline with scriptPos++ in the order written. Each
                    // command must consume exactly the arguments the script holds for it, or every
                    // later opcode is misread.
                    this.screenState = this.scriptData[this.scriptPos++];
                }
                script:
                switch (this.screenState) {
                    case 0:
                        this.menuScreen = new MenuScreen(this.engine, this, 0);
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 2:
                        this.menuScreen = null;
                        System.gc();
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 3:
                        this.introSkippable = false;
                        if (!this.gameOver) {
                            resetGame();
                        }
                        releaseResources();
                        this.sceneOverlay = null;
                        System.gc();
                        this.stageIndex = 0;
                        this.sceneIndex = this.stageIndex;
                        // Records the position of this opcode (scriptPos was already advanced
                        // past it). Case 12 jumps back here when it shows the terminating title
                        // string.
                        this.menuScriptPos = this.scriptPos - 1;
                        this.engine.playMusic();
                        this.menuScreen = new MenuScreen(this.engine, this, 1);
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 11:
                        // frameCount is the frame counter, incremented once per outer pass and
                        // reset by several commands. This waits until 60 frames have passed since
                        // the last reset.
                        if (this.frameCount >= 60) {
                            this.running = true;
                            continue;
                        } else {
                            continue;
                        }
                    case 12:
                        // waitTimer is shared by every timed command and must be 0 when one
                        // starts. Here it counts 16 frames, and the title index argument is read
                        // only on the first of them.
                        if (this.waitTimer == 0) {
                            this.waitTimer = 16;
                            this.dialogText = this.engine.titles[this.scriptData[this.scriptPos++]];
                        }
                        this.waitTimer--;
                        if (this.waitTimer == 0) {
                            // The terminating title releases resources and rewinds the script to
                            // the opcode saved by case 3, so that sequence plays again.
                            if (this.dialogText.equals("\u5b8c")) {
                                releaseResources();
                                this.scriptPos = this.menuScriptPos;
                            }
                            updateScene = true;
                            this.running = true;
                            continue;
                        } else {
                            continue;
                        }
                    case 20:
                        this.gameOver = true;
                        resetGame();
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 21:
                        // Saves the position of this stage-setup opcode in stageScriptPos.
                        this.stageScriptPos = this.scriptPos - 1;
                        this.sceneIndex = 0;
                        this.moveDirection = 0;
                        this.hudFlashTimer = 0;
                        // A zero in slot 0 marks a particle as free, and -1 marks an enemy
                        // position as empty.
                        for (int i = 0; i < this.particles.length; i++) {
                            this.particles[i][0] = 0;
                        }
                        for (int i = 0; i < this.itemSlots.length; i++) {
                            this.itemSlots[i][0] = -1;
                        }
                        loadStage(this.stageIndex, this.sceneIndex);
                        this.playerShot[0] = -1;
                        this.player.variant = 1;
                        this.player.health = 100;
                        this.player.fallDistance = 0;
                        this.player.mode = 0;
                        this.dirty = true;
                        this.sceneLocked = false;
                        // The old arrays are dropped and collected before the new ones are
                        // allocated, so both sizes never need to fit in the heap at the same time.
                        this.background = null;
                        System.gc();
                        this.spawnStates = null;
                        this.itemStates = null;
                        System.gc();
                        // There is one spawnStates entry per event of the current stage: slot 0 starts
                        // at 0 and slot 1 is copied from field 3 of the event.
                        this.spawnStates = new int[this.spawnPoints[this.stageIndex].length][];
                        int event = 0;
                        while (event < this.spawnStates.length) {
                            this.spawnStates[event] = new int[2];
                            this.spawnStates[event][0] = 0;
                            this.spawnStates[event][1] = this.spawnPoints[this.stageIndex][event][3];
                            event++;
                        }
                        loadSceneTriggers();
                        // There is one activity flag per itemPlacements entry of the stage, and all
                        // start at 0.
                        this.itemStates = new int[this.itemPlacements[this.stageIndex].length];
                        for (int i = 0; i < this.itemStates.length; i++) {
                            this.itemStates[i] = 0;
                        }
                        loadSceneSpawns();
                        // Two arguments give the player's start position, and the camera is
                        // centred there immediately.
                        this.player.posX = this.scriptData[this.scriptPos++];
                        this.player.posY = this.scriptData[this.scriptPos++];
                        setCamera(this.player.posX, this.player.posY);
                        // The stage timer is picked by stageIndex. Stage 0 starts at 1300 and
                        // stage 7 at 7000. stageIndex beyond 7 throws.
                        this.stageTimer = new int[]{1300, 2500, 1800, 1800, 5500, 4800, 4800, 7000}[this.stageIndex];
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 22:
                        this.frameCount = 0;
                        this.waitTimer = 0;
                        // One argument selects the scene. Scene 2 also puts the boss and player into
                        // their cutscene modes, and scenes 3 and 4 release monsters and the level
                        // after the scene is built.
                        short sceneType = this.scriptData[this.scriptPos++];
                        buildScene(sceneType);
                        switch (sceneType) {
                            case 2:
                                this.boss.mode = 8;
                                this.player.mode = 28;
                                break;
                            case 3:
                                releaseMonsters(false);
                                releaseBoss();
                                this.player.mode = 0;
                                break;
                            case 4:
                                releaseMonsters(false);
                                releaseBoss();
                                break;
                        }
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 23:
                        // Places an actor using four arguments: x, y, variant and mode. Target 0
                        // is the player, 6 is the boss, 7 is characterSprite, and any other value n is enemies[n
                        // - 1].
                        short placeTarget = this.scriptData[this.scriptPos++];
                        switch (placeTarget) {
                            case 0:
                                this.player.posX = this.scriptData[this.scriptPos++];
                                this.player.posY = this.scriptData[this.scriptPos++];
                                this.player.variant = (byte) this.scriptData[this.scriptPos++];
                                this.player.mode = this.scriptData[this.scriptPos++];
                                break;
                            case 6:
                                this.boss.posX = this.scriptData[this.scriptPos++];
                                this.boss.posY = this.scriptData[this.scriptPos++];
                                this.boss.variant = (byte) this.scriptData[this.scriptPos++];
                                this.boss.mode = this.scriptData[this.scriptPos++];
                                break;
                            case 7:
                                this.characterSprite.posX = this.scriptData[this.scriptPos++];
                                this.characterSprite.posY = this.scriptData[this.scriptPos++];
                                this.characterSprite.variant = (byte) this.scriptData[this.scriptPos++];
                                this.characterSprite.mode = this.scriptData[this.scriptPos++];
                                break;
                            default:
                                this.enemies[placeTarget - 1].posX = this.scriptData[this.scriptPos++];
                                this.enemies[placeTarget - 1].posY = this.scriptData[this.scriptPos++];
                                this.enemies[placeTarget - 1].variant = (byte) this.scriptData[this.scriptPos++];
                                this.enemies[placeTarget - 1].mode = this.scriptData[this.scriptPos++];
                                break;
                        }
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 24:
                        // Starts an actor moving: targetX is the x to reach and variant the
                        // direction. Targets 0 and 8 both move the player, in modes 4 and 3, and
                        // also copy the direction into targetFacing.
                        short moveTarget = this.scriptData[this.scriptPos++];
                        switch (moveTarget) {
                            case 0:
                                System.out.println("UUUUUUUUUUUUUUUUUUUUUUUUUUUUUU");
                                this.player.targetX = this.scriptData[this.scriptPos++];
                                this.player.variant = (byte) this.scriptData[this.scriptPos++];
                                this.targetFacing = this.player.variant;
                                this.moveDirection = 1;
                                this.player.mode = 4;
                                this.frameIndex = 0;
                                break;
                            case 6:
                                this.boss.targetX = this.scriptData[this.scriptPos++];
                                this.boss.variant = (byte) this.scriptData[this.scriptPos++];
                                this.boss.mode = 2;
                                break;
                            case 7:
                                this.characterSprite.targetX = this.scriptData[this.scriptPos++];
                                this.characterSprite.variant = (byte) this.scriptData[this.scriptPos++];
                                this.characterSprite.mode = 2;
                                break;
                            case 8:
                                this.player.targetX = this.scriptData[this.scriptPos++];
                                this.player.variant = (byte) this.scriptData[this.scriptPos++];
                                this.targetFacing = this.player.variant;
                                this.moveDirection = 1;
                                this.player.mode = 3;
                                this.frameIndex = 0;
                                break;
                            default:
                                this.enemies[moveTarget - 1].targetX = this.scriptData[this.scriptPos++];
                                this.enemies[moveTarget - 1].variant = (byte) this.scriptData[this.scriptPos++];
                                this.enemies[moveTarget - 1].mode = 0;
                                this.enemies[moveTarget - 1].idleAction = 1;
                                break;
                        }
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 25:
                        // Resets the counter used by the wait in cases 26 and 27.
                        this.fadeStep = 0;
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 26:
                    case 27:
                        // 27 waits with redraw on and 26 with it off. Both finish once fadeStep
                        // reaches 10, so 10 frames after the last case 25.
                        if (this.screenState == 27) {
                            this.dirty = true;
                        } else {
                            this.dirty = false;
                        }
                        this.fadeStep++;
                        if (this.fadeStep >= 10) {
                            finished = true;
                        } else {
                            finished = false;
                        }
                        if (finished) {
                            this.running = true;
                            continue;
                        } else {
                            continue;
                        }
                    case 28:
                        this.dirty = true;
                        // Waits until the player, every enemy, the boss and characterSprite have all reached
                        // targetX 0. Any actor still moving leaves the switch through break
                        // script, and the command runs again next frame.
                        updateGame();
                        if (this.player.targetX != 0) {
                            setCamera(this.player.posX, this.player.posY);
                        }
                        if (this.player.targetX == 0) {
                            for (int i = 0; i < this.enemies.length; i++) {
                                if (this.enemies[i] != null && this.enemies[i].targetX != 0) {
                                    break script;
                                }
                            }
                            if (this.boss == null || this.boss.targetX == 0) {
                                if (this.characterSprite == null || this.characterSprite.targetX == 0) {
                                    this.running = true;
                                }
                            }
                        }
                        continue;
                    case 29:
                        this.frameCount = 0;
                        // Resets the frame counter so that case 30 can wait 25 frames from here.
                        this.player.mode = 27;
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 30:
                        this.dirty = true;
                        if (this.frameCount >= 25) {
                            this.running = true;
                        }
                        continue;
                    case 31:
                        // Five arguments spawn an actor, and the last parameter is always -1 here.
                        spawnActor(this.scriptData[this.scriptPos++], this.scriptData[this.scriptPos++], this.scriptData[this.scriptPos++], this.scriptData[this.scriptPos++], this.scriptData[this.scriptPos++], -1);
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 32:
                        this.dirty = true;
                        // The player moves 16 pixels per frame. The equality checks only trigger
                        // if the start x is a multiple of 16 at or below 64. For example, from 0
                        // the background is dropped on frame 4, enemies fall on frame 7, and the
                        // command ends on frame 19 at x 304.
                        this.player.posX += 16;
                        if (this.player.posX == 64) {
                            this.sceneOverlay = null;
                            System.gc();
                        } else if (this.player.posX == 112) {
                            for (int i = 0; i < this.enemies.length; i++) {
                                if (this.enemies[i] != null) {
                                    startSearch(this.enemies[i], 240);
                                }
                            }
                            this.boss.variant = 1;
                        } else if (this.player.posX >= 304) {
                            this.running = true;
                        }
                        setCamera(this.player.posX, this.player.posY);
                        continue;
                    case 33:
                        // Sets the scroll target that case 34 then moves the camera toward, one
                        // updateCamera step per frame, until it matches exactly.
                        setScroll(this.scriptData[this.scriptPos++], this.scriptData[this.scriptPos++]);
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 34:
                        this.dirty = true;
                        updateCamera();
                        if (this.cameraX == this.scrollX && this.cameraY == this.scrollY) {
                            this.running = true;
                        }
                        continue;
                    case 35:
                        setCamera(this.scriptData[this.scriptPos++], this.scriptData[this.scriptPos++]);
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 36:
                        this.dirty = true;
                        advanceState();
                        // The frame count argument is consumed only when the wait starts. The
                        // value is reset to 0 before the next command, so later waits read their
                        // own argument.
                        if (this.waitTimer <= 0) {
                            this.waitTimer = this.scriptData[this.scriptPos++];
                        }
                        this.waitTimer--;
                        if (this.waitTimer == 0) {
                            this.waitTimer = 0;
                            updateScene = true;
                            this.running = true;
                            continue;
                        } else {
                            continue;
                        }
                    case 37:
                        this.frameIndex = -1;
                        this.player.mode = 10;
                        this.player.targetX = 1;
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 38:
                        // Resets the frame counter for case 39. That wait lasts
                        // standAttackFrames.length + 6 frames.
                        this.frameCount = 0;
                        this.player.mode = 7;
                        this.frameIndex = -1;
                        this.player.attackType = this.scriptData[this.scriptPos++];
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 39:
                        advanceState();
                        decrementTimers();
                        if (this.frameCount >= this.standAttackFrames.length + 6) {
                            // A -1 in playerShot slot 0 is the same value stage setup in case 21
                            // writes.
                            this.playerShot[0] = -1;
                            updateScene = true;
                            this.running = true;
                            continue;
                        } else {
                            continue;
                        }
                    case 40:
                        // Four arguments: boss type, x, y and direction. Any type other than 0, 1
                        // or 2 creates the Block without loading frames.
                        short bossType = this.scriptData[this.scriptPos++];
                        short bossX = this.scriptData[this.scriptPos++];
                        short bossY = this.scriptData[this.scriptPos++];
                        short bossDir = this.scriptData[this.scriptPos++];
                        releaseBoss();
                        this.boss = new Block(bossType, bossX, bossY, bossDir);
                        if (bossType == 0) {
                            // Boss frames come from two resource packs. getImage reads the pack
                            // most recently loaded, so each group has to be fetched between its
                            // loadResource and releaseResources. In every type, the last slot
                            // holds soldier image 23.
                            this.bossFrames = new Image[17];
                            this.engine.loadResource("boss0");
                            for (int i = 0; i < 9; i++) {
                                this.bossFrames[i] = this.engine.getImage(i);
                            }
                            this.bossFrames[13] = this.engine.getImage(9);
                            this.bossFrames[14] = this.engine.getImage(10);
                            this.bossFrames[15] = this.engine.getImage(16);
                            this.engine.releaseResources();
                            this.engine.loadResource("soldier");
                            this.bossFrames[9] = this.engine.getImage(13);
                            this.bossFrames[10] = this.engine.getImage(15);
                            this.bossFrames[11] = this.engine.getImage(18);
                            this.bossFrames[12] = this.engine.getImage(17);
                            this.bossFrames[this.bossFrames.length - 1] = this.engine.getImage(23);
                            this.engine.releaseResources();
                        } else if (bossType == 1) {
                            this.bossFrames = new Image[18];
                            this.engine.loadResource("boss1");
                            for (int i = 0; i < 16; i++) {
                                this.bossFrames[i] = this.engine.getImage(i);
                            }
                            this.bossFrames[16] = this.engine.getImage(16);
                            this.engine.releaseResources();
                            this.engine.loadResource("soldier");
                            this.bossFrames[this.bossFrames.length - 1] = this.engine.getImage(23);
                            this.engine.releaseResources();
                        } else if (bossType == 2) {
                            this.bossFrames = new Image[19];
                            this.engine.loadResource("boss0");
                            this.bossFrames[0] = this.engine.getImage(17);
                            for (int i = 1; i < 9; i++) {
                                this.bossFrames[i] = this.engine.getImage(i);
                            }
                            for (int i = 0; i < 5; i++) {
                                this.bossFrames[13 + i] = this.engine.getImage(11 + i);
                            }
                            this.engine.releaseResources();
                            this.engine.loadResource("soldier");
                            this.bossFrames[9] = this.engine.getImage(13);
                            this.bossFrames[10] = this.engine.getImage(15);
                            this.bossFrames[11] = this.engine.getImage(18);
                            this.bossFrames[12] = this.engine.getImage(17);
                            this.bossFrames[this.bossFrames.length - 1] = this.engine.getImage(23);
                            this.engine.releaseResources();
                            // Only type 2 uses bossShot, and it starts with phase 0.
                            this.bossShot = new int[4];
                            this.bossShot[0] = 0;
                        }
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 41:
                        releaseMonsters(false);
                        buildScene(this.scriptData[this.scriptPos++]);
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 42:
                        short spriteSkin = this.scriptData[this.scriptPos++];
                        short spriteMode = this.scriptData[this.scriptPos++];
                        short spriteX = this.scriptData[this.scriptPos++];
                        short spriteY = this.scriptData[this.scriptPos++];
                        short spriteVariant = this.scriptData[this.scriptPos++];
                        releaseProp();
                        // Any previous characterSprite is released before the new one is built from
                        // five arguments.
                        this.characterSprite = new CharacterSprite(this.engine, this, spriteSkin, spriteMode, spriteX, spriteY, spriteVariant);
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 43:
                        this.textProgress = 0;
                        // Two arguments: dialogIndex first, then lastDialogIndex. They must be set before
                        // loadStrings runs.
                        this.dialogIndex = this.scriptData[this.scriptPos++];
                        this.lastDialogIndex = this.scriptData[this.scriptPos++];
                        loadStrings();
                        this.running = true;
                        updateScene = true;
                        continue;
                    case 45:
                        this.player.mode = 31;
                        this.player.targetX = 1;
                        this.frameIndex = 0;
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 46:
                        // Two images from different packs, kept until case 47 clears them.
                        this.decorImages = new Image[2];
                        this.engine.loadResource("lxchu");
                        this.decorImages[0] = this.engine.getImage(3);
                        this.engine.releaseResources();
                        this.engine.loadResource("boss1");
                        this.decorImages[1] = this.engine.getImage(0);
                        this.engine.releaseResources();
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 47:
                        this.decorImages[0] = null;
                        this.decorImages[1] = null;
                        this.decorImages = null;
                        System.gc();
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 48:
                        releaseProp();
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 49:
                        short triggerType = this.scriptData[this.scriptPos++];
                        short triggerStage = this.scriptData[this.scriptPos++];
                        short triggerScene = this.scriptData[this.scriptPos++];
                        short triggerX = this.scriptData[this.scriptPos++];
                        short triggerY = this.scriptData[this.scriptPos++];
                        // A bullet goes into the first slot whose field 0 is 0 or less. If every
                        // slot is busy it is dropped, but its five arguments have already been
                        // consumed.
                        int slot = 0;
                        while (slot < this.triggerSlots.length) {
                            if (this.triggerSlots[slot][0] > 0) {
                                slot++;
                                continue;
                            }
                            this.triggerSlots[slot][0] = triggerType;
                            this.triggerSlots[slot][1] = triggerStage;
                            this.triggerSlots[slot][2] = triggerScene;
                            this.triggerSlots[slot][3] = triggerX;
                            this.triggerSlots[slot][4] = triggerY;
                            break;
                        }
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 50:
                        releaseBoss();
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 51:
                        // Advances to the next stage and its first section. The stage itself is
                        // built by a later case 21.
                        this.stageIndex++;
                        this.sceneIndex = 0;
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 52:
                        this.dirty = true;
                        if (this.waitTimer == 0) {
                            // This is a 10-frame camera pan of 8 pixels per frame, at y 208. The
                            // first frame puts x at 168 and the last at 96. Then enemies[1]
                            // switches to mode 5, so that slot must be filled.
                            this.waitTimer = 10;
                        }
                        this.waitTimer--;
                        setCamera(176 - ((10 - this.waitTimer) << 3), 208);
                        if (this.waitTimer == 0) {
                            this.running = true;
                            this.enemies[1].mode = 5;
                            this.enemies[1].variant = 1;
                            this.enemies[1].timer = 0;
                            this.enemies[1].health = 0;
                            continue;
                        } else {
                            continue;
                        }
                    case 53:
                        this.player.mode = 5;
                        // Two arguments: the player's direction, then moveDirection.
                        this.player.variant = (byte) this.scriptData[this.scriptPos++];
                        this.moveDirection = (byte) this.scriptData[this.scriptPos++];
                        this.frameIndex = -1;
                        this.player.targetX = 1;
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 54:
                        this.dirty = true;
                        if (this.waitTimer == 0) {
                            // Six frames of falling at 8 pixels per frame, with one effect spawned
                            // at the start. The level is released when the fall ends.
                            this.waitTimer = 6;
                            addEffect(this.boss.posX + 8, this.boss.posY);
                        }
                        advanceState();
                        decrementTimers();
                        this.waitTimer--;
                        this.boss.posY += 8;
                        if (this.waitTimer == 0) {
                            releaseBoss();
                            this.running = true;
                            continue;
                        } else {
                            continue;
                        }
                    case 55:
                        this.dirty = true;
                        if (this.waitTimer == 0) {
                            this.waitTimer = this.scriptData[this.scriptPos++];
                        }
                        this.boss.posY += 8;
                        this.waitTimer--;
                        if (this.waitTimer == 0) {
                            this.running = true;
                            updateScene = true;
                            continue;
                        } else {
                            continue;
                        }
                    case 56:
                        checkScreenEdges();
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 57:
                        // Here the argument is used as a direct enemies index, unlike the n - 1
                        // used by cases 23 and 24.
                        this.enemies[this.scriptData[this.scriptPos++]] = null;
                        System.gc();
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 58:
                        this.sceneLocked = true;
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 59:
                        releaseBoss();
                        this.sceneLocked = false;
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 60:
                        this.dirty = true;
                        if (this.waitTimer == 0) {
                            this.waitTimer = 8;
                        }
                        this.boss.posX += 8;
                        this.boss.posY -= 8;
                        this.waitTimer--;
                        if (this.waitTimer == 0) {
                            this.running = true;
                            continue;
                        } else {
                            continue;
                        }
                    case 61:
                        loadStage(this.scriptData[this.scriptPos++], this.scriptData[this.scriptPos++]);
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 62:
                        tryStepUp();
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 63:
                        this.dirty = true;
                        if (this.waitTimer == 0) {
                            this.waitTimer = this.scriptData[this.scriptPos++];
                        }
                        this.characterSprite.posY += 8;
                        this.waitTimer--;
                        if (this.waitTimer == 0) {
                            this.running = true;
                            updateScene = true;
                            continue;
                        } else {
                            continue;
                        }
                    case 64:
                        this.dirty = true;
                        if (this.waitTimer == 0) {
                            // Runs the boss in mode 6 for 50 frames from timer 0.
                            this.waitTimer = 50;
                            this.boss.timer = 0;
                            this.boss.mode = 6;
                        }
                        this.waitTimer--;
                        updateBoss();
                        if (this.waitTimer == 0) {
                            this.running = true;
                            updateScene = true;
                            continue;
                        } else {
                            continue;
                        }
                    case 65:
                        releaseResources();
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 66:
                    case 67:
                        // These only keep redrawing. They advance only when something outside this
                        // switch sets running.
                        this.dirty = true;
                        continue;
                    case 70:
                        updateGame();
                        updateLevel();
                        // When the stage timer runs out and the player is not in mode 26, the
                        // script state is forced to 7 without reading an opcode.
                        if (this.stageTimer <= 0 && this.player.mode != 26) {
                            this.screenState = 7;
                            break;
                        }
                        break;
                }
            }
            repaint();
            serviceRepaints();
            // Wraps before the int grows large. Commands that wait on frameCount expect it to have
            // been reset well before the wrap.
            this.frameCount++;
            if (this.frameCount > 65534) {
                this.frameCount = 0;
            }
            // Collects the heap every 100 frames, on top of the collections after large releases.
            if (this.frameCount % 100 == 0) {
                System.gc();
            }
            long elapsed = System.currentTimeMillis() - frameStart;
            if (elapsed < 70) {
                try {
                    // Sleeps for whatever is left of the 70 ms frame. A frame that overruns gets
                    // no sleep and no catch-up.
                    Thread.sleep((int) (70 - elapsed));
                } catch (Exception e) {
                }
            }
        }
    }
	
/*--------------------------------------------------------------------------------------------------------*/
	public final void saveState(DataOutputStream stream)
	{
		// Writes five ints in a fixed order: stage index, scriptPos, selectedItem, then both itemCounts; a
		// loader must read them back in the same order. Any write failure is only printed, so a
		// partial record can be left in the stream.
		try
		{
			stream.writeInt(stageIndex);
			stream.writeInt(scriptPos);
			stream.writeInt(player.selectedItem);
			stream.writeInt(player.itemCounts[0]);
			stream.writeInt(player.itemCounts[1]);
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
		
		boolean rowClear0 = true, rowClear1 = true, rowClear2 = true;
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
				if(rowClear0)
				{
					if( tileAt(x0 / 8 - i, (y0 - 8) / 8) == TILE_BRICK )
						rowClear0 = false;
					// Tests a point at the tile centre (+4) against a box 16 wide and player.bodyHeight
					// tall, centred vertically on the player.
					if( isInRange(x0 - (i << 3) + 4, (y0 - 8) + 4, x1, y1 - player.bodyHeight / 2, 16, player.bodyHeight) )
						return true;
				}
				if(rowClear1)
				{
					if( tileAt(x0 / 8 - i, (y0 - 8 * 2) / 8) == TILE_BRICK )
						rowClear1 = false;
					if( isInRange(x0 - (i << 3) + 4, (y0 - 8 * 2) + 4, x1, y1 - player.bodyHeight / 2, 16, player.bodyHeight) )
						return true;
				}
				if(rowClear2)
				{
					if( tileAt(x0 / 8 - i, (y0 - 8 * 3) / 8) == TILE_BRICK )
						rowClear2 = false;
					if( isInRange(x0 - (i << 3) + 4, (y0 - 8 * 3) + 4, x1, y1 - player.bodyHeight / 2, 16, player.bodyHeight) )
						return true;
				}
				if( tileAt(x0 / 8 - i, (y0 - 8 * 4) / 8) == TILE_BRICK )
					return false;
				if( isInRange(x0 - (i << 3) + 4, (y0 - 8 * 4) + 4, x1, y1 - player.bodyHeight / 2, 16, player.bodyHeight) )
					return true;
			}
		}
		else if(actor.posX < player.posX && actor.variant == 1)
		{
			// scan four rows to the right until a wall tile blocks the line
			for(int i = 0; ; i++)
			{	
				if(rowClear0)
				{
					if( tileAt(x0 / 8 + i, (y0 - 8) / 8) == TILE_BRICK )
						rowClear0 = false;
					if( isInRange(x0 + (i << 3) + 4, (y0 - 8) + 4, x1, y1 - player.bodyHeight / 2, 16, player.bodyHeight) )
						return true;
				}
				if(rowClear1)
				{
					if( tileAt(x0 / 8 + i, (y0 - 8 * 2) / 8) == TILE_BRICK )
						rowClear1 = false;
					if( isInRange(x0 + (i << 3) + 4, (y0 - 8 * 2) + 4, x1, y1 - player.bodyHeight / 2, 16, player.bodyHeight) )
						return true;
				}
				if(rowClear2)
				{
					if( tileAt(x0 / 8 + i, (y0 - 8 * 3) / 8) == TILE_BRICK )
						rowClear2 = false;
					if( isInRange(x0 + (i << 3) + 4, (y0 - 8 * 3) + 4, x1, y1 - player.bodyHeight / 2, 16, player.bodyHeight) )
						return true;
				}
				if( tileAt(x0 / 8 + i, (y0 - 8 * 4) / 8) == TILE_BRICK )
					return false;
				if( isInRange(x0 + (i << 3) + 4, (y0 - 8 * 4) + 4, x1, y1 - player.bodyHeight / 2, 16, player.bodyHeight) )
					return true;
			}
		}
		return false;
	}
	
	private void setCamera(int x, int y)
	{
		cameraX = x;
		cameraY = y;
		updateViewOffsets();
	}
	
	private void setScroll(int x, int y)
	{
		scrollX = x;
		scrollY = y;
	}

	private void startChase(Monster monster)
	{
		monster.duration = 300;
		monster.timer = 0;
		monster.mode = 3;
		dirty = true;
	}
	
	private static void startAlert(Monster monster, int x)
	{
		if(monster.kind == 2) return;
		// Kind 2 is never alerted; an alert lasts 60 ticks.
		monster.duration = 60;
		monster.timer = 0;
		if(monster.posX > x)
			monster.variant = 0;
		else
			monster.variant = 1;
		monster.mode = 1;
	}
	
	private static void startSearch(Monster monster, int x)
	{
		// Skipped only for a kind-2 monster still in mode 0; a search lasts 240 ticks, facing
		// toward x.
		if(monster.mode != 0 || monster.kind != 2)
		{	
			if(monster.posX > x)
				monster.variant = 0;
			else
				monster.variant = 1;
			monster.duration = 240;
			monster.timer = 0;
			monster.mode = 2;
		}
	}

	protected final void showNotify() 
	{
		if(null != menuScreen && menuScreen.state != 0)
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
		for(int i = 0; i < triggerSlots.length && (triggerSlots[i][0] != 0); i++)
		{
			if(triggerSlots[i][0] == 1)
			{
				if(stageIndex == triggerSlots[i][1])
					if(sceneIndex == triggerSlots[i][2])
					{
						running = true;
						setCamera(triggerSlots[i][3], triggerSlots[i][4]);
						// Returns right after removal, since removing a slot shifts the later ones
						// and the index would no longer match.
						removeTrigger(i);
						return;
					}
			}
			else if(triggerSlots[i][0] == 2)
			{
				if(boss.mode == 7)
				{
					running = true;
					setCamera(triggerSlots[i][3], triggerSlots[i][4]);
					removeTrigger(i);
					
					// bonus points and the first entry is removed as well
					if(boss.level == 0 && triggerSlots[0][0] != 0)
					{
						scriptPos += 5;
						removeTrigger(0);
						return;
					}
					return;
				}
			}
			else if(triggerSlots[i][0] == 3)
			{
				// Type 3 fires only with both player and boss in mode 0 and the player at or above
				// the slot's y value.
				if(player.mode == 0 && boss.mode == 0 && player.posY <= triggerSlots[i][4])
				{
					running = true;
					removeTrigger(i);
					return;
				}
			}
		}
	}

}
