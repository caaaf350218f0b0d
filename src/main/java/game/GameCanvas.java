package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * 游戏画布：实现 Runnable 以驱动主循环。
 */
public final class GameCanvas extends Canvas implements Runnable {

	private Image[] sprites;
	private int counter;
	private Image background;
	private Image[] backImage;
	private Block hero;
	private Image[] bossFrames;
	private Image icon;
	private int[] blockIndices;
	private Font font;
	private Image backBuffer;
	private Image[] buttonImages2;
	private Image[] digitImages2;
	private int facing;
	private final byte[] bodyTypeCodes;
	private final byte[] bodyFrames;
	private final byte[] armFrames;
	private final byte[] colorBuffer;
	private byte frameIndex;
	private final byte[] itemTypes;
	private final byte[] climbSeq;
	private final byte[] animTable;
	private byte[] attackSequence;
	private final byte[] coatFrames;
	private final byte[] buffer;
	private final byte[] kickSeq;
	private final byte[] beltFrames;
	private final byte[] capeFrames;
	private final byte[] fallSequence;
	private final byte[] landSequence;
	private final byte[] bootFrames;
	private final byte[] faceFrames;
	private boolean inputLocked;
	private boolean holding;
	boolean running;
	public boolean dirty;
	boolean gameOver2;
	private final byte[][][] animationTable;
	private final byte[][][] leftFrameTable;
	private final byte[][][] jumpTable;
	private final byte[][] leftOffsets;
	private final byte[][] rightOffsets;
	private int screenState;
	private int screenHeight;
	private int mapWidth;
	private int animFrame;
	private byte moveDirection;
	private int timer;
	private int levelCount;
	private int phase;
	private int attackTimer;
	private int combo;
	private int stageIndex;
	private int inputMode;
	private String mainText;
	private boolean gameOver;
	private byte chargeLevel;
	private byte menuLevel;
	private int[][] hitBoxes;
	private int scrollX;
	private int scrollY;
	private int cameraX;
	private int cameraY;
	private int[][] enemyPositions;
	private int[][][] frameTable;
	private int[] activeIndices;
	private int animStep;
	private int menuCursor;
	private int checkpoint;
	private int gameScreen;
	private int count;
	private final byte[][] attackFrames;
	private final byte[][][] frameData;
	private final byte[][] frameSizes;
	private final int[][][] spawnPoints;
	private int[][] hitRects;
	private int pathIndex;
	private int[] blockCounts;
	private String dialogText;
	public int cameraX2;
	private int startTime;
	public int cameraY2;
	public int cameraX3;
	private byte[][] cellData;
	private byte[][] mapData;
	private int[][][] mapData2;
	private Image cursorImage;
	private Image[] buttonImages = new Image[4];
	private GameMidlet engine;
	private Image bannerImage;
	private int[][] particles;
	private Image titleImage;
	private Stage stage;
	private short[] paletteOffsets;
	private Monster[] enemies;
	private Image[] fontImages;
	private MenuScreen inputHandler;
	private int[][] bulletSlots;
	private int tickCount;
	private Image panelImage;
	private CharacterSprite sound;
	private Image dialogBackground;

	public GameCanvas(GameMidlet engine) {
		digitImages2 = null;
		inputHandler = null;
		blockIndices = null;
		enemies = new Monster[5];
		fontImages = new Image[24];
		// Each attack row holds 9 entries, so prepareActor sets lastFrame to 8 for every tier; a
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
		hero = null;
		leftOffsets = new byte[][] { { 8, 8 }, { 17, 27 }, { 25, 26 }, { 12, 24 }, { 26, 26 }, { 25, 25 },
				{ 21, 25 }, { 13, 8 }, { 7, 7 }, { 14, 16 }, { 21, 8 }, { 29, 7 }, { 15, 12 }, { 29, 7 },
				{ 15, 12 },{ 20, 25 }, { 10,32} };
		// Same layout as frameData: two rows per entry, with a leading count of three-byte groups.
		// The last entry has one group and identical rows.
		leftFrameTable = new byte[][][] {{ { 2, 0, 4, -32, 1, 0, -27 },{ 2, 0, 4, -32, 1, -1, -27 } },{ { 2, 0, 0, -31, 2, -6, -26 },{ 2, 0, 8, -31, 2, -3, -26 } },{ { 2, 0, 2, -30, 3, 2, -24 },{ 2, 0, 6, -30, 3, 2, -24 } },{ { 2, 0, -1, -31, 4, -7, -26 },{ 2, 0, 9, -31, 4, -3, -26 } },{ { 3, 0, 9, -31, 5, -1, -25, 9, 21, -33 },{ 3, 0, -1, -31, 5, -8, -25, 9, -18, -33 } },{ { 5, 0, 3, -29, 6, 0, -25, 10, -28, -21, 7, -8, -23, 11, -28, -19 },{ 5, 0, 5, -29, 6, -5, -25, 10, 23, -21, 7, 10, -23, 11, 16, -19 } },{ { 5, 0, 3, -29, 9, 0, -35, 6, -3, -25, 8, -4, -24, 12, -31, -22 },{ 5, 0, 5, -29, 9, 2, -35, 6, -2, -25, 8, 14, -24, 12, 32, -22 } },{ { 4, 0, 3, -29, 9, 0, -35, 6, -3, -25, 8, -4, -24 },{ 4, 0, 5, -29, 9, 2, -35, 6, -2, -25, 8, 14, -24 } },{ { 5, 0, 3, -29, 6, 0, -25, 10, -28, -21, 7, -8, -23, 13, -28, -19 },{ 5, 0, 5, -29, 6, -5, -25, 10, 23, -21, 7, 10, -23, 13, 16, -19 } },{ { 5, 0, 3, -29, 9, 0, -35, 6, -3, -25, 8, -4, -24, 14, -31, -22 },{ 5, 0, 5, -29, 9, 2, -35, 6, -2, -25, 8, 14, -24, 14, 32, -22} },{ { 2,0,2, -31, 13, -3, -25 },{ 2,0,6, -31, 13, -1, -25 } },{ { 3,0,3, -29, 6, 0, -25, 7, -8, -23 },{ 3,0,5 , -29, 6, -5, -25, 7, 10, -23 } },{ { 1, 15, -3, -32},{ 1, 15, -3, -32} } };
		rightOffsets = new byte[][] { { 6, 7 },{ 18, 27 },{ 25, 27 },{ 12, 25 },{ 26, 27 },{ 25, 25 },{ 19, 31 },{ 21, 26 },{ 5, 8 },{ 10, 11 },{ 11, 9 },{ 35, 14 },{ 16, 8 },{ 14, 7 },{ 6, 3 },{ 14, 8 },{ 10, 32 } };
		// Same counted layout. Longer rows repeat one group with a growing offset; for example,
		// the counts 5 to 9 add one group each step.
		jumpTable = new byte[][][] {{{ 2, 0, 6, -32, 1, -1, -27 }, { 2, 0, 4, -32, 1, -1, -27 } },{ { 2, 0, 1, -31, 2, -6, -27 },{ 2, 0, 9, -31, 2, -3, -27 } },{ { 2, 0, 2, -30, 3, 2, -25 },{ 2, 0, 8, -30, 3, 2, -25 } },{ { 2, 0, 0, -31, 4, -6, -27 },{ 2, 0, 10, -31, 4, -4, -27 } },{ { 3, 0, 9, -31, 5, -1, -25, 9, 19, -19 },{ 3, 0, 1, -31, 5, -8, -25, 9, -13, -19 } },{ { 2, 6, -1, -31, 10, 8, -37 },{ 2, 6, -8, -31, 10, -3, -37 } },{ { 4, 0, 2, -28, 7, -1, -26, 8, 0, -22,11, -14, -32} ,{ 4, 0, 8, -28, 7, -4, -26, 8, 11, -22, 11, -5, -32 }  },{ { 4, 0, 2, -28, 7, -1, -26, 8, 0, -22,12, -14, -28} ,{ 4, 0, 8, -28, 7, -4, -26, 8, 11, -22, 12, 14, -28 }  },{ { 4, 0, 2, -28, 7, -1, -26, 15, -20,
				-20, 13, -9, -23} ,{ 4, 0, 8, -28, 7, -4, -26, 15, 21, -20, 13, 11, -23 }  },{ { 5, 0, 2, -28, 7, -1, -26, 13, -9, -23, 14, -14, -19, 15, -28, -20} ,{ 5, 0, 8, -28, 7, -4, -26, 13, 11, -23, 14, 24, -19, 15, 29, -20 }  },{ { 6, 0, 2, -28, 7, -1, -26, 13, -9, -23, 14, -14, -19, 14, -20, -19, 15, -34, -20} ,{ 6, 0, 8, -28, 7, -4, -26, 13, 11, -23, 14, 24, -19, 14, 30, -19, 15, 35, -20, }  },{ { 7, 0, 2, -28, 7, -1, -26, 13, -9, -23, 14, -14, -19, 14, -20, -19, 14, -26, -19, 15, -40, -20} ,{ 7, 0, 8, -28, 7, -4, -26, 13, 11, -23, 14, 24, -19, 14, 30, -19, 14, 36, -19, 15, 41, -20, }  },{ { 8, 0, 2, -28, 7, -1, -26, 13, -9, -23, 14, -14, -19, 14, -20, -19, 14, -26, -19,14, -32, -19,15,-46,-20} ,{ 8, 0, 8, -28, 7, -4, -26, 13, 11, -23, 14, 24, -19, 14, 30, -19, 14, 36, -19,14,42,-19,15,47,-20, }  },{ { 9, 0, 2, -28, 7, -1, -26, 13, -9, -23, 14, -14, -19, 14, -20, -19, 14, -26, -19,14, -32, -19,14,-38,-19,15,-52,-20} ,{ 9, 0, 8, -28, 7, -4, -26, 13, 11, -23, 14, 24, -19, 14, 30, -19, 14, 36, -19,14,42,-19,14,48,-19,15,53,-20, }  },{ { 3, 0, 2, -28, 7, -1, -26, 8, 0, -22} ,{ 3, 0, 8, -28, 7, -4, -26, 8, 11, -22} },{ { 1, 16, -3, -32},{ 1, 16, -3, -32} } };
		// Indexed as [level][energy]: three levels, two rows each, and the rows differ in length.
		// prepareUnit reads the length to find the last frame, so rows may be lengthened freely.
		animationTable = new byte[][][] { { { 4, 4, 5, 5, 6, 6, 7, 7 }, { 4, 4, 8, 8, 8, 8, 8, 9, 9, 7, 7 } },
				{ { 4, 4, 5, 5, 6, 6, 7, 7 }, { 4, 5, 5, 8, 9, 10, 11, 12, 13, 8 } },
				{ { 4, 4, 5, 5, 6, 6, 7, 7 }, { 4, 4, 10, 10, 10, 10, 10, 10, 10, 10, 11, 11 } } };
		attackSequence = new byte[] { 4, 3, 4, 4 };
		kickSeq = new byte[] { 5, 6, 7, 8 };
		capeFrames = new byte[] { 0, 1, 2, 1 };
		itemTypes = new byte[] { 9, 10, 10, 10, 11, 12, 12, 12 };
		climbSeq = new byte[] { 13, 13, 11, 12, 12, 12 };
		animTable = new byte[] { 9, 10, 10, 10, 11 };
		armFrames = new byte[] { 23, 24, 24, 25, 25, 26, 26, 27 };
		bodyFrames = new byte[] { 26, 26, 26, 25, 25, 24, 24, 23 };
		bodyTypeCodes = new byte[] { 14, 15, 15, 16, 16, 17 };
		beltFrames = new byte[] { 18, 18, 19, 19 };
		buffer = new byte[] { 30, 30, 31, 31, 31, 32, 32, 33, 33, 33 };
		coatFrames = new byte[] { 9, 9, 9, 9, 9, 11, 12, 12 };
		fallSequence = new byte[] { 26, 26, 25, 25, 28 };
		bootFrames = new byte[] { 25, 25, 26, 26, 27 };
		landSequence = new byte[] { 28, 28, 28, 28, 29, 29, 29, 29 };
		colorBuffer = new byte[] { 21, 21, 34, 34, 34, 35, 35, 35, 36 };
		faceFrames = new byte[] { 36, 1, 1, 27, 27, 14 };
		sound = null;
		buttonImages2 = new Image[2];
		background = null;
		cellData = null;
		mapData = new byte[4][];
		mapData2 = new int[4][][];
		sprites = new Image[8];
		hitBoxes = null;
		particles = new int[10][3];
		dialogBackground = null;
		enemyPositions = new int[3][3];
		activeIndices = null;
		// Eight groups of four-int records, one group per stage like spawnPoints, with a varying
		// number of records per group.
		frameTable = new int[][][] {{ { 2, 0, 112, 112 },  { 5, 1, 48, 208 } },{{ 0, 1,144, 176 },{ 4, 1,48, 176 },{ 4,2,224,176},{ 6,0,32,32},{ 6,2,128,176}},{ { 1, 2, 64,176}, { 2, 1, 80, 120 },{ 3, 2, 96,128},{ 4, 1,96, 176 },{ 4,1, 112, 176 },{ 5, 1,80, 112},{6,0,48,176},{6,1,16,176} },{{3,0,208,80},{4,0, 96,104},{5, 2,32, 48},{6, 2,32, 80},{ 8,1,64,176 }},{{0,0,16,88},{4,1, 32,192} ,{5, 2,48, 192},{6,2, 32,224},{7,0,160,72}},{{ 0,1 , 96, 176 },{ 2, 2, 96,128},{5,1,64,80 }},{{ 2,2, 0,80},{4,1, 128,240},{5, 1, 64, 160},{6, 1,0,128}},{{ 0,0,144,96},{ 2,0, 32,96},{ 4,0, 144, 56},{ 5,0,16,120},{6,0,112,64},{8,1,16,128},{8,2,160,144}} };
		startTime = 0;
		levelCount = 0;
		combo = 0;
		dialogText = null;
		mainText = null;
		bulletSlots = new int[3][5];
		checkpoint = 0;
		count = 0;
		gameScreen = 0;
		backImage = null;
		paletteOffsets = null;
		this.engine = engine;
		gameOver2 = false;
		dirty = true;
		setFullScreenMode(true);
		font = Font.getDefaultFont();
		// This second assignment replaces the default font, so the small monospace font is the one
		// used from here on.
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		inputLocked = true;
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
private void prepareUnit(Block unit) {
		toggleDirection(unit);
		canStep(unit, 0, 1);
		toggleDirection(unit);
		// lastFrame is the last index of the unit's row in animationTable; for example, level 1
		// with energy 1 has 10 entries, giving 9. level must be 0 to 2 and energy 0 or 1.
		unit.lastFrame = animationTable[unit.level][unit.energy].length - 1;
	}
	/**
	 * Same paired direction toggle as prepareUnit, but for a monster; the toggles must bracket
	 * canStep.
	 */
	private void prepareActor(Monster actor) {
		toggleDirection((Entity) actor);
		canStep(actor, 0, 1);
		toggleDirection((Entity) actor);
		// Every attackFrames row has 9 entries, so this always yields 8.
		actor.lastFrame = attackFrames[actor.tier].length - 1;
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


}
