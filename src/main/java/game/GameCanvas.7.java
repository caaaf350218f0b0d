package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Canvas for the game's screens; key events are routed by screenState, and during play (state 70)
 * by inputMode and player.state.
 */
public final class GameCanvas extends Canvas implements Runnable {

    // =================== 常量 ===================
    private static final int TILE = 8;                          //瓦片大小
    private GameMidlet    engine;      // 上层引擎提供的资源和声音
    private World   inputHandler;
    private Camera    player;
    public int cameraX2;
    public int cameraX3;
    public int cameraY2;
    boolean running;
    private int screenState;
    private int timer;
    private Image backBuffer;
    private int mapWidth;
    private int count;
    private int combo;
    private int levelCount;
    private Image cursorImage2;
    private Image digitImages2[];
    private Image buttonImages2[];
    private byte frameIndex;
    private Image background;
    private Image bossFrames[];
    private final byte bodyTypeCodes[];
    private int blockCounts[];
    private int attackTimer;
    private int gameScreen;
    private int startTime;
    public boolean dirty;
    boolean gameOver2;
    private int checkpoint;
    private int inputMode;
    private int animStep;
    private byte moveDirection;
    private byte facing;
    private int hitBoxes[][];
    private int menuCursor;
    private String dialogText;
    private byte cellData[][];
    private int phase;
    private Image[] spriteImages;
    private boolean inputLocked;

    // 软键以按键码的绝对值比较（6、7、21、22）
    protected final void keyPressed(int keyCode) {
        // While inputLocked is set, FIRE sets checkpoint to 158 and the screenState switch below
        // still runs for the same key.
        if (inputLocked) {
            int gameAction = this.getGameAction(keyCode);
            if (inputLocked && gameAction == Canvas.FIRE) {
                checkpoint = 158;
            }
        }
        // Soft keys are matched on the absolute key code, so 6/21 and 7/22 select the same action
        // whatever sign the device reports.
        switch (screenState) {
            // Scrolling text screen: UP moves the view up 15 pixels until the top (0), DOWN moves
            // it down while menuCursor stays above 50 minus the image height.
            case 8: // '\b'
                int j = getGameAction(keyCode);
                if (j == Canvas.UP) {
                    if (menuCursor < 0) {
                        menuCursor += 15;
                    } else {
                       menuCursor = 0;
                    }
                } else if (j == Canvas.DOWN) {

                    // With an image 200 pixels tall the limit is -150, so the view can move down
                    // at most 10 steps of 15.
                    if (menuCursor > -digitImages2[1].getHeight()+50) {
                        menuCursor -= 15;
                    }
                } else if (Math.abs(keyCode) == 21 || Math.abs(keyCode) == 7) {
                    // Leaving this screen drops the image array loaded on entry (menu item 2) and
                    // resumes the player before going back to play.
                    digitImages2 = null;
                    System.gc();
                    player.resume();
                    screenState = 70;
                    dirty = true;
                }
                break;
            case 4: // '\004'
                inputHandler.handleKey(keyCode);
                break;

            case 5: // '\005'
            case 7: // '\007'
                // Both soft keys end with running = true; the left/right pair decides whether
                // checkpoint becomes gameScreen or count.
                if (Math.abs(keyCode) == 21 || Math.abs(keyCode) == 7) {
                    releaseResources();
                    checkpoint = gameScreen;
                    running = true;

                } else if (Math.abs(keyCode) == 22 || Math.abs(keyCode) == 6) {
                    // The level's images, maps and sound are released before resetGame, so they
                    // are not still held when the new game is set up.
                    backBuffer = null;
                    cellData = null;
                    background = null;
                    releaseMonsters(false);
                    releaseSound();
                    releaseLevel();
                    hitBoxes = null;
                    blockCounts = null;
                    System.gc();
                    resetGame();
                    checkpoint = count;
                    running = true;
                }
                break;

            case 6: // '\006'
                int i = getGameAction(keyCode);
                if (Math.abs(keyCode) == 21 || Math.abs(keyCode) == 7) {
                    running = true;

                } else if (Math.abs(keyCode) == 22 || Math.abs(keyCode) == 6 && i != Canvas.DOWN) {
                    // Record 1 is saved before running is set, so the save happens on this key
                    // press.
                    engine.saveRecord(1);   //存档
                    running = true;
                }
                break;

            case 44: // ','
                int k = getGameAction(keyCode);
                // Dialog text is shown 12 characters per page; startTime is the last revealed
                // index and levelCount the current string out of combo.
                if (k == Canvas.FIRE && dialogText != null) {
                    // On the last string with its last character shown, FIRE ends the dialog.
                    if (levelCount >= combo && startTime == dialogText.length() - 1) {
                        running = true;
                    } else if (startTime >= dialogText.length() - 1) {
                        startTime = 0;
                        levelCount++;
                        if (levelCount >= combo)
                            levelCount = combo;
                        loadStrings();
                    } else if (startTime % 12 == 11) {
                        ++startTime;
                        if (startTime < dialogText.length() - 1)
                            break;
                        startTime = dialogText.length() - 1;
                    } else{
                        // Partway through a page, FIRE jumps to the end of that page: startTime 5
                        // becomes 11, unless the text ends first.
                        if (startTime / 12 * 12 + 12 - 1 < dialogText.length() - 1){
                            startTime = startTime / 12 * 12 + 12 - 1;
                        }
                        else{
                            startTime = dialogText.length() - 1;
                        }
                    }
                }
                break;

            case 66: // 'B'
                int jj = getGameAction(keyCode);
                int kj = Math.abs(keyCode);
                // Pause menu with four items, 0..3: resume, sound, text screen, quit.
                if (jj == Canvas.UP) {

                        if (menuCursor > 0) {
                            menuCursor--;
                        }

                } else if (jj == Canvas.DOWN) {

                        if (menuCursor < 3) {
                            menuCursor++;
                        }

                } else if (jj == Canvas.FIRE || kj == 22 || kj == 6 && jj != Canvas.DOWN) {

                        switch (menuCursor) {
                            case 0: // '\0'
                                screenState = 70;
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
                                player.pause();
                                menuCursor = 0;
                                // Only slot 1 of the array is filled; the resource set is loaded,
                                // its image 9 kept and the set released again.
                                digitImages2 = new Image[2];
                                engine.loadResource("title");
                                digitImages2[1] = engine.getImage(9);
                                engine.releaseResources();
                                break;

                            case 3: // '\003'
                                releaseResources();
                                checkpoint = gameScreen;
                                running = true;
                                break;

                            default:
                                break;

                        }
                } else if (kj == 21 || kj == 7) {
                    screenState = 70;
                    dirty = true;
                }
                break;

            // Sound options: LEFT is 0 (on) and RIGHT is 1 (off); the choice is saved to record 0
            // and play resumes.
            case 67: // 'C'
                int j2 = getGameAction(keyCode);
                int k2 = Math.abs(keyCode);
                if (j2 == Canvas.LEFT) {
                    menuCursor = 0;
                    break;
                }
                if (j2 == Canvas.RIGHT) {
                    menuCursor = 1;
                    break;
                }
                if (j2 == Canvas.FIRE || k2 == 22 || k2 == 6 && j2 != Canvas.DOWN) {
                    if (menuCursor == 1) {
                        engine.soundEnabled = false;
                        engine.stopPlayer();
                    } else if(!engine.soundEnabled){
                        engine.soundEnabled = true;
                        engine.playMusic();
                    }
                    engine.saveRecord(0);
                    screenState = 70;
                    dirty = true;
                } else if (k2 == 21 || k2 == 7) {
                    screenState = 70;
                    dirty = true;
                }
                break;

            case 70: // 'F'
                int j1 = getGameAction(keyCode);
                // inputMode 0 is normal play; 2 moves a view with the arrows; 1 is set when a
                // throw or aim starts.
                if(inputMode == 0){
                    handleGameKey(keyCode);
                }
                else if(inputMode == 2){
                    if (j1 == Canvas.UP) {
                        moveDirection = 1;
                    }
                    else if (j1 == Canvas.DOWN) {
                        moveDirection = 2;
                    }
                    else if (j1 == Canvas.LEFT) {
                        moveDirection = 3; //左移?
                    }
                    else if (j1 == Canvas.RIGHT) {
                        moveDirection = 4; //右移?
                    }
                    else if (keyCode == KEY_POUND) {

                        if(hitBoxes == null){
                            moveDirection = 0;
                            inputMode = 1;
                            animStep = 0;
                            setScroll(player.x, player.y);
                        }
                    }
                    else if (j1 == Canvas.FIRE) {

                        moveDirection = 0;

                        frameIndex = -1;

                        // FIRE while aiming turns standing (0) into state 7 and crouching (1) into
                        // state 8.
                        if(player.state == 0){
                            player.state = 7;
                        }
                        else if(player.state == 1){
                            player.state = 8;
                        }
                        inputMode = 1;
                        animStep = 0;
                        setScroll(player.x, player.y);
                    }

                }
                // The menu key is checked after the mode handling above, so the same key press can
                // also open the pause menu.
                int k1 = Math.abs(keyCode);
                if (k1 == 6 && j1 != Canvas.DOWN || k1 == 21) {
                    screenState = 66;
                    menuCursor = 0;
                }
                break;

        }
    }

    /**
     * Turns a key into a player state change; each branch acts only for the player.state it
     * checks, and keys that do not match do nothing.
     */
    private void handleGameKey(int keyCode) {
        boolean flag = false;
        int j1 = getGameAction(keyCode);
        if(player.state == 0){
            if (j1 == Canvas.UP) {

                // Tile checks need the player aligned to the 8-pixel grid; the tile two rows above
                // must be type 6 in both columns the player covers.
                if (player.y % TILE == 0 && player.x % TILE == 0){
                    int blockX = player.x / TILE;
                    int blockY = player.y / TILE;
                    if ((tileAt(blockX, blockY - 2) == 6 && tileAt(blockX + 1, blockY - 2) == 6)){
                        flag = true;
                        moveDirection = 0;
                        frameIndex = -1;
                        player.state = 18;
                        dirty = true;
                    }
                }
                if(!flag){
                    // A jump starts only when tryStepUp fails and the point 40 pixels above is
                    // clear.
                    if (!tryStepUp() && isClearAt(player.x, player.y - 40)) {
                        frameIndex = -1;
                        player.state = 10;
                        return;
                    }
                }
                return;
            }
            if (j1 == Canvas.DOWN) {
                dirty = true;
                player.state = 1;
                // Crouching sets height 16; standing up sets it back to 32 only when the points 24
                // and 32 pixels above are clear.
                player.height = 16;
                return;
            }
            if (j1 == Canvas.LEFT) {
                player.state = 2;
                moveDirection = 1;
                facing = 0;
                frameIndex = -1;
                return;
            }
            if (j1 == Canvas.RIGHT) {
                player.state = 2;
                moveDirection = 1;
                facing = 1;
                frameIndex = -1;
                return;
            }
            if (keyCode == KEY_NUM1) {
                player.direction = 0;
                if (!tryStepUp() && isClearAt(player.x, player.y - 40)) {
                    player.state = 5;
                    frameIndex = -1;
                    player.direction = 0;
                    moveDirection = 0;
                }
                return;

            }
            if (keyCode == KEY_NUM3) {
                player.direction = 1;
                if (!tryStepUp() && isClearAt(player.x, player.y - 40)) {
                    player.state = 5;
                    frameIndex = -1;
                    player.direction = 1;
                    moveDirection = 0;
                }
                return;
            }
            if (keyCode == KEY_NUM9) {
                dirty = true;
                moveDirection = 1;
                player.previousState = player.state;
                player.state = 22;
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
                    if (player.direction == 0) {
                        // The target is 32 pixels ahead, kept between 0 and mapWidth; the y offset
                        // is 16 when standing and 8 when crouching.
                        setScroll(player.x - 32 > 0 ? player.x - 32 : 0, player.y - 16);
                        player.targetPos[0] = player.x - 32 > 0 ? player.x - 32 : 0;
                        player.targetPos[1] = player.y - 16;
                    } else {
                        setScroll(player.x + 32 < mapWidth ? player.x + 32 : mapWidth, player.y - 16);
                        player.targetPos[0] = player.x + 32 < mapWidth ? player.x + 32 : mapWidth;
                        player.targetPos[1] = player.y - 16;
                    }
                    // attackType 2 or 3 comes from the item; 0 is an enemy hit and 1 a block hit.
                    player.attackType = player.selectedItem + 2;
                    moveDirection = 0;
                    inputMode = 1;
                    animStep = 2;
                }
            } else if (j1 == Canvas.FIRE) {
                if (hitEnemy()) {
                    frameIndex = -1;
                    player.attackType = 0;
                    player.state = 7;
                    return;
                }
                // Without an enemy hit, FIRE still attacks when blockCounts[0] is -1.
                if (blockCounts[0] == -1) {
                    frameIndex = -1;
                    player.attackType = 1;
                    player.state = 7;
                    return;
                }
            }
            return;
        }
        else if(player.state == 15){
            if (j1 == Canvas.UP) {
                moveDirection = 1;
                frameIndex = -1;
                player.state = 16;
                return;
            }
            if (j1 == Canvas.DOWN) {
                moveDirection = 2;
                frameIndex = -1;
                player.state = 16;
                return;
            }
            if (keyCode == Canvas.KEY_NUM1) {
                player.direction = 0;
                walkSteps(player, 0, 2);
                frameIndex = 1;
                player.state = 5;
                return;
            }
            if (keyCode == Canvas.KEY_NUM3) {
                player.direction = 1;
                walkSteps(player, 0, 4);
                frameIndex = 1;
                player.state = 5;
                return;
            }
            return;
        }
        else if(player.state == 13){
            if (j1 == Canvas.UP) {
                frameIndex = 1;
                player.state = 11;
                return;
            }
            if (j1 == Canvas.DOWN) {
                attackTimer = 0;
                // Dropping down moves the player 40 pixels lower; attackTimer is reset to 0 here
                // and set to -1 on the type-5 drop below.
                player.y += 40;
                player.state = 9;
                return;
            }
            if (keyCode == Canvas.KEY_NUM1 && player.direction == 1) {
                player.direction = 0;
                frameIndex = 0;
                dirty = true;
                fallSteps(player, TILE);
                player.stepCount = 0;
                player.state = 6;
                return;
            }
            if (keyCode == Canvas.KEY_NUM3 && player.direction == 0) {
                player.direction = 1;
                frameIndex = 0;
                dirty = true;
                fallSteps(player, TILE);
                player.stepCount = 0;
                player.state = 6;
                return;
            }
            return;
        }
        else if(player.state == 1){
            if (j1 == Canvas.UP) {

                if (isClearAt(player.x, player.y - 32) && isClearAt(player.x, player.y - 24)) {
                    dirty = true;
                    player.state = 0;
                    player.height = 32;
                }
                return;
            }
            if (j1 == Canvas.DOWN) {
                if (player.y % TILE == 0 && player.x % TILE == 0) {

                    int blockX = player.x / TILE;
                    int blockY = player.y / TILE;
                    if (tileAt(blockX, blockY) == 6 && tileAt(blockX + 1, blockY) == 6) {
                        flag = true;
                        moveDirection = 0;
                        frameIndex = -1;
                        dirty = false;
                        player.state = 19;
                        player.height = 32;
                    }

                }
                if (flag)
                    return;
                int oldX = player.x;
                int oldY = player.y;

                byte oldDir = player.direction;
                // Type-5 tiles under both columns let the player drop through; x is snapped to the
                // grid (x / 8 << 3, so 13 becomes 8).
                if (tileAt(player.x / TILE, player.y / TILE + 1) == 5 && tileAt(player.x / TILE + 1, player.y / TILE + 1) == 5) {
                    attackTimer = -1;
                    player.x = player.x / TILE << 3;
                    player.y += 16;
                    player.state = 9;
                    return;
                }
                // Rolls the facing way first, then the other way; if both fail, position and
                // direction are put back as they were.
                if (tryRoll()) {
                    dirty = false;
                    return;
                }
                player.x = oldX;
                if (player.direction == 0) {
                    player.direction = 1;
                } else if (player.direction == 1){
                    player.direction = 0;
                }
                if (tryRoll()) {
                    dirty = false;
                    return;
                }
                player.x = oldX;
                player.y = oldY;
                player.direction = oldDir;
                return;
            }
            if (j1 == Canvas.LEFT) {
                player.state = 3;
                moveDirection = 1;
                facing = 0;
                frameIndex = -1;
                return;
            }
            if (j1 == Canvas.RIGHT) {
                player.state = 3;
                moveDirection = 1;
                facing = 1;
                frameIndex = -1;
                return;
            }
            if (keyCode == Canvas.KEY_NUM1) {
                if (isClearAt(player.x, player.y - 32) && isClearAt(player.x, player.y - 24)) {
                    player.state = 0;
                    player.height = 32;
                    // Stands up, then handles the same key as if standing, so a diagonal jump
                    // works from a crouch.
                    handleGameKey(Canvas.KEY_NUM1);
                }
                return;
            }
            if (keyCode == Canvas.KEY_NUM3) {
                if (isClearAt(player.x, player.y - 32) && isClearAt(player.x, player.y - 24)) {
                    player.state = 0;
                    player.height = 32;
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
                    if (player.direction == 0) {
                        setScroll(player.x - 32 > 0 ? player.x - 32 : 0, player.y - 8);
                        player.targetPos[0] = player.x - 32 > 0 ? player.x - 32 : 0;
                        player.targetPos[1] = player.y - 8;
                    } else {
                        setScroll(player.x + 32 < mapWidth ? player.x + 32 : mapWidth, player.y - 8);
                        player.targetPos[0] = player.x + 32 < mapWidth ? player.x + 32 : mapWidth;
                        player.targetPos[1] = player.y - 8;
                    }
                    moveDirection = 0;
                    player.attackType = player.selectedItem + 2;
                    inputMode = 1;
                    animStep = 2;
                }
            } else if (keyCode == KEY_NUM9) {
                dirty = true;
                moveDirection = 1;
                player.previousState = player.state;
                player.state = 23;
                return;
            } else if (j1 == Canvas.FIRE) {
                if (hitEnemy()) {
                    frameIndex = -1;
                    player.attackType = 0;
                    player.state = 8;
                    return;
                }
                if (blockCounts[0] == -1) {
                    player.attackType = 1;
                    player.state = 8;
                    frameIndex = -1;
                    return;
                }
            }
            return;
        }
        else if(player.state == 18){
            if (j1 == Canvas.UP) {
                moveDirection = 1;
                frameIndex = -1;
                dirty = false;
                player.state = 20;
                return;
            }
            if (j1 == Canvas.DOWN) {
                moveDirection = 2;
                frameIndex = -1;
                dirty = false;
                player.state = 20;
                return;
            }
            if (keyCode == Canvas.KEY_NUM1) {
                player.direction = 0;
                walkSteps(player, 0, 2);
                frameIndex = 0;
                player.state = 5;
                return;
            }
            if (keyCode == Canvas.KEY_NUM3) {
                player.direction = 1;
                walkSteps(player, 0, 4);
                frameIndex = 0;
                player.state = 5;
                return;
            }
            return;
        }
        else if(player.state == 5){
            if (j1 == Canvas.UP) {
                moveDirection = 1;
                return;
            }
            // In state 5 the key toward the facing side toggles moveDirection between 2 and 5; the
            // other diagonal key gives 3 or 4, any other key 0.
            if ((keyCode == Canvas.KEY_NUM1 && player.direction == 0) || (keyCode == Canvas.KEY_NUM3 && player.direction == 1)) {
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
            if(player.state == 6){
                if (j1 == Canvas.UP) {
                    moveDirection = 1;
                    return;
                }
                if ((keyCode == Canvas.KEY_NUM1 && player.direction == 0) || (keyCode == Canvas.KEY_NUM3 && player.direction == 1)) {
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
}
