package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private Image[] sprites;
    private int phase;
    private Image background;
    private Image[] buttonImages;
    private Unit hero;
    private Image[] bossFrames;
    private Image backImage;
    private int[] blockCounts;
    private Image overlay;
    private int timer;
    private final byte[] bodyTypeCodes;
    private byte frameIndex;
    private final byte[] climbSeq;
    private final byte[] animTable;
    private byte[] attackSequence;
    private final byte[] coatFrames;
    private final byte[] kickSeq;
    private final byte[] buffer;
    private boolean inputLocked;
    private boolean holding;
    boolean running;
    public boolean dirty;
    boolean gameOver2;
    private int scrollX;
    private int scrollY;
    private int cameraX;
    private int cameraY;
    private int screenState;
    private int levelCount;
    private int combo;
    private int counter;
    private boolean gameOver;
    private byte facing;
    private byte moveDirection;
    private int[][] enemyPositions;
    private int[][][] frameTable;
    private int[] activeIndices;
    private int stage;
    private int checkpoint;
    private int gameScreen;
    private int count;
    private final int[][][] eventTable;
    private int[][] bounds;
    private int stageIndex;
    private int[] bossState;
    private String dialogText;
    public int cameraX2;
    private int startTime;
    public int cameraY2;
    public int cameraX3;
    private GameMidlet engine;
    private int[][] particles;
    private PlayerSprite player;
    private short[] paletteOffsets;
    private Monster[] enemies;
    private MenuScreen inputHandler;
    private int[][] bulletSlots;
    private int clickTimer;
    private CharacterSprite sound;

    /**
     * Main game thread: each pass runs one frame of the script interpreter, repaints and then
     * sleeps to hold a frame time of about 70 ms, roughly 14 frames per second.
     */
    public final void run() {
        boolean finished;
        while (!this.gameOver2) {
            long lastTick = 0;
            long lastDelta = 0;
            long currentTimeMillis = System.currentTimeMillis();
            boolean updateScene = true;
            // Runs script commands until one of them has to wait for the next frame
            while (updateScene) {
                updateScene = false;
                // running means the current command has finished. The next opcode is read from
                // paletteOffsets at checkpoint, and checkpoint then points at that opcode's first
                // argument.
                if (this.running) {
                    this.running = false;
                    // Arguments are read inline with checkpoint++ in the order written. Each
                    // command must consume exactly the arguments the script holds for it, or every
                    // later opcode is misread.
                    this.screenState = this.paletteOffsets[this.checkpoint++];
                }
                int updateCallback = this.screenState;
                script:
                switch (updateCallback) {
                    case 0:
                        this.inputHandler = new MenuScreen(this.engine, this, 0);
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 2:
                        this.inputHandler = null;
                        System.gc();
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 3:
                        this.inputLocked = false;
                        if (!this.gameOver) {
                            resetGame();
                        }
                        releaseResources();
                        this.backImage = null;
                        System.gc();
                        this.stageIndex = 0;
                        this.stage = this.stageIndex;
                        // Records the position of this opcode (checkpoint was already advanced
                        // past it). Case 12 jumps back here when it shows the terminating title
                        // string.
                        this.gameScreen = this.checkpoint - 1;
                        this.engine.playMusic();
                        this.inputHandler = new MenuScreen(this.engine, this, 1);
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 11:
                        // cameraX2 doubles as a frame counter, incremented once per outer pass and
                        // reset by several commands. This waits until 60 frames have passed since
                        // the last reset.
                        if (this.cameraX2 >= 60) {
                            this.running = true;
                            continue;
                        } else {
                            continue;
                        }
                    case 12:
                        // clickTimer is shared by every timed command and must be 0 when one
                        // starts. Here it counts 16 frames, and the title index argument is read
                        // only on the first of them.
                        if (this.clickTimer == 0) {
                            this.clickTimer = 16;
                            this.dialogText = this.engine.titles[this.paletteOffsets[this.checkpoint++]];
                        }
                        this.clickTimer--;
                        if (this.clickTimer == 0) {
                            // The terminating title releases resources and rewinds the script to
                            // the opcode saved by case 3, so that sequence plays again.
                            if (this.dialogText.equals("\u5b8c")) {
                                releaseResources();
                                this.checkpoint = this.gameScreen;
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
                        // Saves the position of this stage-setup opcode in count.
                        this.count = this.checkpoint - 1;
                        this.stage = 0;
                        this.moveDirection = 0;
                        this.phase = 0;
                        // A zero in slot 0 marks a particle as free, and -1 marks an enemy
                        // position as empty.
                        for (int i = 0; i < this.particles.length; i++) {
                            this.particles[i][0] = 0;
                        }
                        for (int i2 = 0; i2 < this.enemyPositions.length; i2++) {
                            this.enemyPositions[i2][0] = -1;
                        }
                        loadStage(this.stageIndex, this.stage);
                        this.blockCounts[0] = -1;
                        this.player.variant = 1;
                        this.player.height = 100;
                        this.player.delay = 0;
                        this.player.mode = 0;
                        this.dirty = true;
                        this.holding = false;
                        // The old arrays are dropped and collected before the new ones are
                        // allocated, so both sizes never need to fit in the heap at the same time.
                        this.background = null;
                        System.gc();
                        this.bounds = (int[][]) null;
                        this.activeIndices = null;
                        System.gc();
                        // There is one bounds entry per event of the current stage: slot 0 starts
                        // at 0 and slot 1 is copied from field 3 of the event.
                        this.bounds = new int[Integer.valueOf(this.eventTable[this.stageIndex].length).intValue()][];
                        int i3 = 0;
                        while (i3 < this.bounds.length) {
                            this.bounds[i3] = new int[2];
                            this.bounds[i3][0] = 0;
                            this.bounds[i3][1] = this.eventTable[this.stageIndex][i3][3];
                            i3++;
                        }
                        loadSceneTriggers();
                        // There is one activity flag per frameTable entry of the stage, and all
                        // start at 0.
                        this.activeIndices = new int[Integer.valueOf(this.frameTable[this.stageIndex].length).intValue()];
                        for (int i4 = 0; i4 < this.activeIndices.length; i4++) {
                            this.activeIndices[i4] = 0;
                        }
                        loadSceneSpawns();
                        // Two arguments give the player's start position, and the camera is
                        // centred there immediately.
                        this.player.posX = this.paletteOffsets[this.checkpoint++];
                        this.player.posY = this.paletteOffsets[this.checkpoint++];
                        setCamera(this.player.posX, this.player.posY);
                        // The stage timer is picked by stageIndex. Stage 0 starts at 1300 and
                        // stage 7 at 7000. stageIndex beyond 7 throws.
                        this.timer = new int[]{1300, 2500, 1800, 1800, 5500, 4800, 4800, 7000}[this.stageIndex];
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 22:
                        this.cameraX2 = 0;
                        this.clickTimer = 0;
                        // One argument selects the scene. Scene 2 also puts hero and player into
                        // their cutscene modes, and scenes 3 and 4 release monsters and the level
                        // after the scene is built.
                        short sceneType = this.paletteOffsets[this.checkpoint++];
                        buildScene(sceneType);
                        switch (sceneType) {
                            case 2:
                                this.hero.mode = 8;
                                this.player.mode = 28;
                                break;
                            case 3:
                                releaseMonsters(false);
                                releaseLevel();
                                this.player.mode = 0;
                                break;
                            case 4:
                                releaseMonsters(false);
                                releaseLevel();
                                break;
                        }
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 23:
                        // Places an actor using four arguments: x, y, variant and mode. Target 0
                        // is the player, 6 is hero, 7 is sound, and any other value n is enemies[n
                        // - 1].
                        short s = this.paletteOffsets[this.checkpoint++];
                        switch (s) {
                            case 0:
                                this.player.posX = this.paletteOffsets[this.checkpoint++];
                                this.player.posY = this.paletteOffsets[this.checkpoint++];
                                this.player.variant = (byte) this.paletteOffsets[this.checkpoint++];
                                this.player.mode = this.paletteOffsets[this.checkpoint++];
                                break;
                            case 6:
                                this.hero.posX = this.paletteOffsets[this.checkpoint++];
                                this.hero.posY = this.paletteOffsets[this.checkpoint++];
                                this.hero.variant = (byte) this.paletteOffsets[this.checkpoint++];
                                this.hero.mode = this.paletteOffsets[this.checkpoint++];
                                break;
                            case 7:
                                this.sound.posX = this.paletteOffsets[this.checkpoint++];
                                this.sound.posY = this.paletteOffsets[this.checkpoint++];
                                this.sound.variant = (byte) this.paletteOffsets[this.checkpoint++];
                                this.sound.mode = this.paletteOffsets[this.checkpoint++];
                                break;
                            default:
                                this.enemies[s - 1].posX = this.paletteOffsets[this.checkpoint++];
                                this.enemies[s - 1].posY = this.paletteOffsets[this.checkpoint++];
                                this.enemies[s - 1].variant = (byte) this.paletteOffsets[this.checkpoint++];
                                this.enemies[s - 1].mode = this.paletteOffsets[this.checkpoint++];
                                break;
                        }
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 24:
                        // Starts an actor moving: offsetX is the distance and variant the
                        // direction. Targets 0 and 8 both move the player, in modes 4 and 3, and
                        // also copy the direction into facing.
                        short s2 = this.paletteOffsets[this.checkpoint++];
                        switch (s2) {
                            case 0:
                                System.out.println("UUUUUUUUUUUUUUUUUUUUUUUUUUUUUU");
                                this.player.offsetX = this.paletteOffsets[this.checkpoint++];
                                this.player.variant = (byte) this.paletteOffsets[this.checkpoint++];
                                this.facing = this.player.variant;
                                this.moveDirection = 1;
                                this.player.mode = 4;
                                this.frameIndex = 0;
                                break;
                            case 6:
                                this.hero.offsetX = this.paletteOffsets[this.checkpoint++];
                                this.hero.variant = (byte) this.paletteOffsets[this.checkpoint++];
                                this.hero.mode = 2;
                                break;
                            case 7:
                                this.sound.offsetX = this.paletteOffsets[this.checkpoint++];
                                this.sound.variant = (byte) this.paletteOffsets[this.checkpoint++];
                                this.sound.mode = 2;
                                break;
                            case 8:
                                this.player.offsetX = this.paletteOffsets[this.checkpoint++];
                                this.player.variant = (byte) this.paletteOffsets[this.checkpoint++];
                                this.facing = this.player.variant;
                                this.moveDirection = 1;
                                this.player.mode = 3;
                                this.frameIndex = 0;
                                break;
                            default:
                                this.enemies[s2 - 1].offsetX = this.paletteOffsets[this.checkpoint++];
                                this.enemies[s2 - 1].variant = (byte) this.paletteOffsets[this.checkpoint++];
                                this.enemies[s2 - 1].mode = 0;
                                this.enemies[s2 - 1].step = 1;
                                break;
                        }
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 25:
                        // Resets the counter used by the wait in cases 26 and 27.
                        this.counter = 0;
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 26:
                    case 27:
                        // 27 waits with redraw on and 26 with it off. Both finish once counter
                        // reaches 10, so 10 frames after the last case 25.
                        if (this.screenState == 27) {
                            this.dirty = true;
                        } else {
                            this.dirty = false;
                        }
                        this.counter++;
                        if (this.counter >= 10) {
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
                        // Waits until the player, every enemy, hero and sound have all reached
                        // offsetX 0. Any actor still moving leaves the switch through break
                        // script, and the command runs again next frame.
                        updateGame();
                        if (this.player.offsetX != 0) {
                            setCamera(this.player.posX, this.player.posY);
                        }
                        if (this.player.offsetX == 0) {
                            for (int i6 = 0; i6 < this.enemies.length; i6++) {
                                if (this.enemies[i6] != null && this.enemies[i6].offsetX != 0) {
                                    break script;
                                }
                            }
                            if (this.hero == null || this.hero.offsetX == 0) {
                                if (this.sound == null || this.sound.offsetX == 0) {
                                    this.running = true;
                                }
                            }
                        }
                        continue;
                    case 29:
                        this.cameraX2 = 0;
                        // Resets the frame counter so that case 30 can wait 25 frames from here.
                        this.player.mode = 27;
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 30:
                        this.dirty = true;
                        if (this.cameraX2 >= 25) {
                            this.running = true;
                        }
                        continue;
                    case 31:
                        // Five arguments spawn an actor, and the last parameter is always -1 here.
                        spawnActor(this.paletteOffsets[this.checkpoint++], this.paletteOffsets[this.checkpoint++], this.paletteOffsets[this.checkpoint++], this.paletteOffsets[this.checkpoint++], this.paletteOffsets[this.checkpoint++], -1);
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
                            this.backImage = null;
                            System.gc();
                        } else if (this.player.posX == 112) {
                            for (int i8 = 0; i8 < this.enemies.length; i8++) {
                                if (this.enemies[i8] != null) {
                                    startFall(this.enemies[i8], 240);
                                }
                            }
                            this.hero.variant = 1;
                        } else if (this.player.posX >= 304) {
                            this.running = true;
                        }
                        setCamera(this.player.posX, this.player.posY);
                        continue;
                    case 33:
                        // Sets the scroll target that case 34 then moves the camera toward, one
                        // updateCamera step per frame, until it matches exactly.
                        setScroll(this.paletteOffsets[this.checkpoint++], this.paletteOffsets[this.checkpoint++]);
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
                        setCamera(this.paletteOffsets[this.checkpoint++], this.paletteOffsets[this.checkpoint++]);
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 36:
                        this.dirty = true;
                        advanceState();
                        // The frame count argument is consumed only when the wait starts. The
                        // value is reset to 0 before the next command, so later waits read their
                        // own argument.
                        if (this.clickTimer <= 0) {
                            this.clickTimer = this.paletteOffsets[this.checkpoint++];
                        }
                        this.clickTimer--;
                        if (this.clickTimer == 0) {
                            this.clickTimer = 0;
                            updateScene = true;
                            this.running = true;
                            continue;
                        } else {
                            continue;
                        }
                    case 37:
                        this.frameIndex = -1;
                        this.player.mode = 10;
                        this.player.offsetX = 1;
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 38:
                        // Resets the frame counter for case 39. That wait lasts
                        // bodyTypeCodes.length + 6 frames.
                        this.cameraX2 = 0;
                        this.player.mode = 7;
                        this.frameIndex = -1;
                        this.player.speed = this.paletteOffsets[this.checkpoint++];
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 39:
                        advanceState();
                        decrementTimers();
                        if (this.cameraX2 >= this.bodyTypeCodes.length + 6) {
                            // A -1 in blockCounts slot 0 is the same value stage setup in case 21
                            // writes.
                            this.blockCounts[0] = -1;
                            updateScene = true;
                            this.running = true;
                            continue;
                        } else {
                            continue;
                        }
                    case 40:
                        // Four arguments: boss type, x, y and direction. Any type other than 0, 1
                        // or 2 creates the Unit without loading frames.
                        short bossType = this.paletteOffsets[this.checkpoint++];
                        short bossX = this.paletteOffsets[this.checkpoint++];
                        short bossY = this.paletteOffsets[this.checkpoint++];
                        short bossDir = this.paletteOffsets[this.checkpoint++];
                        releaseLevel();
                        this.hero = new Unit(bossType, bossX, bossY, bossDir);
                        if (bossType == 0) {
                            // Boss frames come from two resource packs. getImage reads the pack
                            // most recently loaded, so each group has to be fetched between its
                            // loadResource and releaseResources. In every type, the last slot
                            // holds soldier image 23.
                            this.bossFrames = new Image[17];
                            this.engine.loadResource("boss0");
                            for (int i11 = 0; i11 < 9; i11++) {
                                this.bossFrames[i11] = this.engine.getImage(i11);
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
                            for (int i12 = 0; i12 < 16; i12++) {
                                this.bossFrames[i12] = this.engine.getImage(i12);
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
                            for (int i13 = 1; i13 < 9; i13++) {
                                this.bossFrames[i13] = this.engine.getImage(i13);
                            }
                            for (int i14 = 0; i14 < 5; i14++) {
                                this.bossFrames[13 + i14] = this.engine.getImage(11 + i14);
                            }
                            this.engine.releaseResources();
                            this.engine.loadResource("soldier");
                            this.bossFrames[9] = this.engine.getImage(13);
                            this.bossFrames[10] = this.engine.getImage(15);
                            this.bossFrames[11] = this.engine.getImage(18);
                            this.bossFrames[12] = this.engine.getImage(17);
                            this.bossFrames[this.bossFrames.length - 1] = this.engine.getImage(23);
                            this.engine.releaseResources();
                            // Only type 2 uses bossState, and it starts with phase 0.
                            this.bossState = new int[4];
                            this.bossState[0] = 0;
                        }
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 41:
                        releaseMonsters(false);
                        buildScene(this.paletteOffsets[this.checkpoint++]);
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 42:
                        short soundArg1 = this.paletteOffsets[this.checkpoint++];
                        short soundArg2 = this.paletteOffsets[this.checkpoint++];
                        short soundArg3 = this.paletteOffsets[this.checkpoint++];
                        short soundArg4 = this.paletteOffsets[this.checkpoint++];
                        short soundArg5 = this.paletteOffsets[this.checkpoint++];
                        releaseSound();
                        // Any previous sound actor is released before the new one is built from
                        // five arguments.
                        this.sound = new CharacterSprite(this.engine, this, soundArg1, soundArg2, soundArg3, soundArg4, soundArg5);
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 43:
                        this.startTime = 0;
                        // Two arguments: levelCount first, then combo. They must be set before
                        // loadStrings runs.
                        this.levelCount = this.paletteOffsets[this.checkpoint++];
                        this.combo = this.paletteOffsets[this.checkpoint++];
                        loadStrings();
                        this.running = true;
                        updateScene = true;
                        continue;
                    case 45:
                        this.player.mode = 31;
                        this.player.offsetX = 1;
                        this.frameIndex = 0;
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 46:
                        // Two images from different packs, kept until case 47 clears them.
                        this.buttonImages = new Image[2];
                        this.engine.loadResource("lxchu");
                        this.buttonImages[0] = this.engine.getImage(3);
                        this.engine.releaseResources();
                        this.engine.loadResource("boss1");
                        this.buttonImages[1] = this.engine.getImage(0);
                        this.engine.releaseResources();
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 47:
                        this.buttonImages[0] = null;
                        this.buttonImages[1] = null;
                        this.buttonImages = null;
                        System.gc();
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 48:
                        releaseSound();
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 49:
                        short bullet0 = this.paletteOffsets[this.checkpoint++];
                        short bullet1 = this.paletteOffsets[this.checkpoint++];
                        short bullet2 = this.paletteOffsets[this.checkpoint++];
                        short bullet3 = this.paletteOffsets[this.checkpoint++];
                        short bullet4 = this.paletteOffsets[this.checkpoint++];
                        // A bullet goes into the first slot whose field 0 is 0 or less. If every
                        // slot is busy it is dropped, but its five arguments have already been
                        // consumed.
                        int slot = 0;
                        while (slot < this.bulletSlots.length) {
                            if (this.bulletSlots[slot][0] > 0) {
                                slot++;
                                continue;
                            }
                            this.bulletSlots[slot][0] = bullet0;
                            this.bulletSlots[slot][1] = bullet1;
                            this.bulletSlots[slot][2] = bullet2;
                            this.bulletSlots[slot][3] = bullet3;
                            this.bulletSlots[slot][4] = bullet4;
                            break;
                        }
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 50:
                        releaseLevel();
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 51:
                        // Advances to the next stage and its first section. The stage itself is
                        // built by a later case 21.
                        this.stageIndex++;
                        this.stage = 0;
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 52:
                        this.dirty = true;
                        if (this.clickTimer == 0) {
                            // This is a 10-frame camera pan of 8 pixels per frame, at y 208. The
                            // first frame puts x at 168 and the last at 96. Then enemies[1]
                            // switches to mode 5, so that slot must be filled.
                            this.clickTimer = 10;
                        }
                        this.clickTimer--;
                        setCamera(176 - ((10 - this.clickTimer) << 3), 208);
                        if (this.clickTimer == 0) {
                            this.running = true;
                            this.enemies[1].mode = 5;
                            this.enemies[1].variant = 1;
                            this.enemies[1].timer = 0;
                            this.enemies[1].height = 0;
                            continue;
                        } else {
                            continue;
                        }
                    case 53:
                        this.player.mode = 5;
                        // Two arguments: the player's direction, then moveDirection.
                        this.player.variant = (byte) this.paletteOffsets[this.checkpoint++];
                        this.moveDirection = (byte) this.paletteOffsets[this.checkpoint++];
                        this.frameIndex = -1;
                        this.player.offsetX = 1;
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 54:
                        this.dirty = true;
                        if (this.clickTimer == 0) {
                            // Six frames of falling at 8 pixels per frame, with one effect spawned
                            // at the start. The level is released when the fall ends.
                            this.clickTimer = 6;
                            addEffect(this.hero.posX + 8, this.hero.posY);
                        }
                        advanceState();
                        updateEffects();
                        this.clickTimer--;
                        this.hero.posY += 8;
                        if (this.clickTimer == 0) {
                            releaseLevel();
                            this.running = true;
                            continue;
                        } else {
                            continue;
                        }
                    case 55:
                        this.dirty = true;
                        if (this.clickTimer == 0) {
                            this.clickTimer = this.paletteOffsets[this.checkpoint++];
                        }
                        this.hero.posY += 8;
                        this.clickTimer--;
                        if (this.clickTimer == 0) {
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
                        this.enemies[this.paletteOffsets[this.checkpoint++]] = null;
                        System.gc();
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 58:
                        this.holding = true;
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 59:
                        releaseLevel();
                        this.holding = false;
                        updateScene = true;
                        this.running = true;
                        continue;
                    case 60:
                        this.dirty = true;
                        if (this.clickTimer == 0) {
                            this.clickTimer = 8;
                        }
                        this.hero.posX += 8;
                        this.hero.posY -= 8;
                        this.clickTimer--;
                        if (this.clickTimer == 0) {
                            this.running = true;
                            continue;
                        } else {
                            continue;
                        }
                    case 61:
                        loadStage(this.paletteOffsets[this.checkpoint++], this.paletteOffsets[this.checkpoint++]);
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
                        if (this.clickTimer == 0) {
                            this.clickTimer = this.paletteOffsets[this.checkpoint++];
                        }
                        this.sound.posY += 8;
                        this.clickTimer--;
                        if (this.clickTimer == 0) {
                            this.running = true;
                            updateScene = true;
                            continue;
                        } else {
                            continue;
                        }
                    case 64:
                        this.dirty = true;
                        if (this.clickTimer == 0) {
                            // Runs the hero in mode 6 for 50 frames from timer 0.
                            this.clickTimer = 50;
                            this.hero.timer = 0;
                            this.hero.mode = 6;
                        }
                        this.clickTimer--;
                        updateHero();
                        if (this.clickTimer == 0) {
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
                        if (this.timer <= 0 && this.player.mode != 26) {
                            this.screenState = 7;
                            break;
                        }
                        break;
                }
            }
            repaint();
            serviceRepaints();
            // Wraps before the int grows large. Commands that wait on cameraX2 expect it to have
            // been reset well before the wrap.
            this.cameraX2++;
            if (this.cameraX2 > 65534) {
                this.cameraX2 = 0;
            }
            // Collects the heap every 100 frames, on top of the collections after large releases.
            if (this.cameraX2 % 100 == 0) {
                System.gc();
            }
            long currentTimeMillis2 = System.currentTimeMillis() - currentTimeMillis;
            if (currentTimeMillis2 < 70) {
                try {
                    // Sleeps for whatever is left of the 70 ms frame. A frame that overruns gets
                    // no sleep and no catch-up.
                    Thread.sleep((int) (70 - currentTimeMillis2));
                } catch (Exception e) {
                }
            }
        }
    }
}
