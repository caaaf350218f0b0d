/*
 * Runs the intro, main menu, sound settings, help and about screens as one state machine, in which
 * state selects both how handleKey reacts and what paint draws. handleKey changes state, cursor
 * and frame. paint, called once per frame, draws them and advances frame, so intro timing and menu
 * slides move one step per paint. In state 0 frame counts intro ticks; in states 1 and 2 it is a
 * slide offset from -3 to 3. Each screen's pictures come from the title pack by loadResource,
 * getImage and releaseResources, and a change of screen may replace the images array.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏开始动画、菜单、选项界面.
 */
public final class MenuScreen {
    private GameMidlet midlet;
    private GameCanvas canvas;

    /**
     * What this holds depends on the screen: intro frames, the menu pictures from pack entries
     * 2..7, or a background and a text page for help and about.
     */
    private Image[] images = null;
    /**
     * This is the menu item 0..5 in state 1 and the sound choice 0 or 1 in state 2. In states 3
     * and 4 it is a vertical scroll offset of 0 or below.
     */
    private int cursor;
    public int state;
    private int frame;

    public MenuScreen(GameMidlet midlet, GameCanvas canvas, int state) {
        this.midlet = midlet;
        this.canvas = canvas;
        this.state = state;
        this.frame = 0;
        this.cursor = 0;
        // State 0 keeps pack entries 0 and 1 for the intro, while state 1 starts straight at the
        // menu.
        if (this.state == 0) {
            this.images = new Image[3];
            midlet.loadResource("title");
            this.images[0] = midlet.getImage(0);
            this.images[1] = midlet.getImage(1);
            midlet.releaseResources();
        } else if (this.state == 1) {
            this.loadImages(0);
        }
    }

    public final void handleKey(int code) {
        int gameAction = this.canvas.getGameAction(code);
        // abs lets a device's negative key code match the positive raw codes checked below.
        int keyCode = Math.abs(code);
        switch (this.state) {
            case 1: // 1 - 主菜单
                switch (gameAction) {
                    case Canvas.LEFT:
                        // Moves are taken only when frame is 0, once the last slide has finished.
                        // Setting frame to ±3 starts a slide that paint counts back to 0, and the
                        // cursor stays within 0..5.
                        if (this.frame == 0 && this.cursor > 0) {
                            this.cursor--;
                            this.frame = -3;
                        }
                        break;
                    case Canvas.RIGHT:
                        if (this.frame == 0 && this.cursor < 5) {
                            this.cursor++;
                            this.frame = 3;
                        }
                        break;
                }

                // Confirm is FIRE, raw code 22, or raw code 6 unless that key maps to DOWN. Any
                // other key ends handling here.
                if (gameAction != Canvas.FIRE
                        && keyCode != 22
                        && (keyCode != 6 || gameAction == Canvas.DOWN)) {
                    break;
                }

                switch (this.cursor) {
                    case 0: // 开始新游戏
                        this.canvas.running = true;
                        break;

                    case 1: // 读档
                        // The reset comes first: it zeroes the item and counts the save brings back.
                        this.canvas.resetGame();
                        // On a failed load the menu stays up, but the reset has already taken
                        // effect.
                        if (this.midlet.loadRecord(1)) {
                            this.canvas.running = true;
                        }
                        break;

                    case 2: // 设置
                        // The current setting is preselected: 0 when sound is on, 1 when it is
                        // off. The menu images stay loaded because the settings screen draws over
                        // them.
                        if (this.midlet.soundEnabled) {
                            this.cursor = 0;
                        } else {
                            this.cursor = 1;
                        }
                        this.state = 2;
                        break;

                    case 3: // 帮助
                        // Help and about replace the menu images with pack entries 8 and 9, or 8
                        // and 10, so going back has to reload the menu set.
                        this.images = null;
                        System.gc();

                        this.images = new Image[2];
                        this.midlet.loadResource("title");

                        this.images[0] = this.midlet.getImage(8);
                        this.images[1] = this.midlet.getImage(9);
                        this.midlet.releaseResources();

                        this.state = 3;
                        this.cursor = 0;
                        break;

                    case 4: // 关于
                        this.images = null;
                        System.gc();

                        this.images = new Image[2];
                        this.midlet.loadResource("title");

                        this.images[0] = this.midlet.getImage(8);
                        this.images[1] = this.midlet.getImage(10);
                        this.midlet.releaseResources();

                        this.state = 4;
                        this.cursor = 0;
                        break;

                    case 5: // 退出
                        this.midlet.exitGame();
                        break;
                }
                break;

            case 2: // 2 - 声音设置
                if (gameAction == Canvas.LEFT) {
                    this.cursor = 0;
                } else if (gameAction == Canvas.RIGHT) {
                    this.cursor = 1;
                } else if (gameAction != Canvas.FIRE
                        && keyCode != 22
                        && (keyCode != 6 || gameAction == Canvas.DOWN)) {
                    // Raw codes 21 or 7 leave without changing the sound. Setting cursor to 2
                    // returns the menu to the settings item.
                    if (keyCode == 21 || keyCode == 7) {
                        this.cursor = 2;
                        this.state = 1;
                    }
                } else {
                    // Choosing on starts music only when it was off, so a playing track isn't
                    // restarted; choosing off stops it. Either way the flag is then saved to
                    // record 1.
                    if (this.cursor == 0) { // 有声
                        if (!this.midlet.soundEnabled) {
                            this.midlet.soundEnabled = true;
                            this.midlet.playMusic();
                        }
                    } else {
                        this.midlet.soundEnabled = false;
                        this.midlet.stopPlayer();
                    }

                    this.midlet.saveRecord(0);
                    this.cursor = 2;
                    this.state = 1;
                }
                break;

            case 3: // 3 - 帮助
            case 4: // 4 - 关于
                // cursor is the page's y offset. UP adds 15 back toward 0 and holds it at 0.
                if (gameAction == Canvas.UP) {
                    if (this.cursor < 0) {
                        this.cursor += 15;
                    } else {
                        this.cursor = 0;
                    }
                } else if (gameAction == Canvas.DOWN) {
                    // DOWN scrolls by 15 while the offset is above 50 minus the page height. A
                    // 400-pixel page stops at -360, the first step at or below -350.
                    if (this.cursor > -this.images[1].getHeight() + 50) {
                        this.cursor -= 15;
                    }
                } else if (keyCode != 21 && keyCode != 7) {
                    // 其他按键不处理
                } else {
                    // The menu pictures are reloaded with cursor set to the state, 3 or 4, so the
                    // menu returns on the same item.
                    this.loadImages(this.state);
                    this.state = 1;
                }
                break;

        }
    }

    private void loadImages(int cursorVal) {
        this.images = null;
        System.gc();

        this.images = new Image[6];
        this.midlet.loadResource("title");
        // Pack entries 2..7 fill slots 0..5. As paint uses them, slot 0 is the background, 1 is
        // the image drawArrow slices, 2 the item strip, 3 and 4 the sound choices, and 5 the
        // settings panel.
        for (int i = 0; i < this.images.length; i++) {
            this.images[i] = this.midlet.getImage(i + 2);
        }
        this.midlet.releaseResources();

        this.frame = 0;
        this.cursor = cursorVal;
    }

    public final void paint(Graphics g) {
        switch (this.state) {
            case 0: // 0 - 开场画面
                // Frames 1..14 show intro image 0 and frames 15..29 show image 1. At frame 29 the
                // loading screen is drawn, the sound flag is read, and running is set.
                this.frame++;
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(this.images[this.frame / 15],
                        120, 160, Graphics.HCENTER | Graphics.VCENTER);
                if (this.frame >= 29) {
                    GameCanvas.drawLoadingScreen(g);
                    this.midlet.loadRecord(0);
                    this.canvas.running = true;
                }
                break;

            case 1: // 1 - 主菜单
                g.drawImage(this.images[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                // The 16-pixel clip shows one column of the item strip at x = 33 - 16*cursor +
                // 4*frame. At rest on cursor 2 the strip is drawn at x 1, which shows strip
                // columns 32..47. After a RIGHT press, frame 3 starts the strip 12 pixels toward
                // the previous item, and it slides 4 pixels per paint.
                g.setClip(33, 100, 16, 83);
                // Item 5 reads the strip one column further on, at columns 96..111 instead of
                // 80..95.
                if (this.cursor == 5) { // 退出
                    g.drawImage(this.images[2],
                            33 - 16 * (this.cursor + 1) + (this.frame << 2), 100, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(this.images[2],
                            33 - 16 * this.cursor + (this.frame << 2), 100, Graphics.TOP | Graphics.LEFT);
                }
                this.drawArrow(g, this.frame, 28, 71);
                // frame steps back toward 0 each paint, which ends the slide that handleKey
                // started.
                if (this.frame > 0) {
                    this.frame--;
                } else if (this.frame < 0) {
                    this.frame++;
                }
                break;

            case 2: // 2 - 声音设置
                g.drawImage(this.images[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                this.drawArrow(g, this.frame, 28, 71);
                g.setClip(33, 100, 16, 83);
                // The strip stays fixed at cursor 2, the settings item, because cursor here holds
                // the sound choice.
                g.drawImage(this.images[2],
                        33 - 32 + (this.frame << 2), 100, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 240, 320);
                g.drawImage(this.images[5], 13, 48, Graphics.TOP | Graphics.LEFT);
                // cursor 0 or 1 picks image 3 or 4 as the highlighted choice.
                g.drawImage(this.images[3 + this.cursor], 19, 51, Graphics.TOP | Graphics.LEFT);
                break;

            case 3: // 3 - 帮助
                g.drawImage(this.images[0], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                // The clip keeps a 2-pixel border of the background visible while the page scrolls
                // by cursor.
                g.setClip(2, 2, 236, 316);
                g.drawImage(this.images[1], 120, 3 + this.cursor, Graphics.TOP | Graphics.HCENTER);
                break;

            case 4: // 4 - 关于
                g.drawImage(this.images[0], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(this.images[1], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                break;
        }
    }

    private void drawArrow(Graphics g, int step, int x, int y) {
        // step picks which slice of images[1] shows through a small clip. Step 0 shows image
        // columns 26..47 at x 28. Steps -1 and -3 show columns 14..25 and step -2 shows 0..13.
        // Steps 1 and 3 show 48..59 and step 2 shows 60..73, so the slice follows the menu slide.
        if (step == 0) {
            g.setClip(28, 71, 22, 14);
            g.drawImage(this.images[1], 2, 71, Graphics.TOP | Graphics.LEFT);
        } else if (step == -1 || step == -3) {
            g.setClip(27, 71, 12, 14);
            g.drawImage(this.images[1], 13, 71, Graphics.TOP | Graphics.LEFT);
        } else if (step == -2) {
            g.setClip(26, 71, 14, 14);
            g.drawImage(this.images[1], 26, 71, Graphics.TOP | Graphics.LEFT);
        } else if (step == 1 || step == 3) {
            g.setClip(38, 71, 12, 14);
            g.drawImage(this.images[1], -10, 71, Graphics.TOP | Graphics.LEFT);
        } else if (step == 2) {
            g.setClip(37, 71, 14, 14);
            g.drawImage(this.images[1], -23, 71, Graphics.TOP | Graphics.LEFT);
        }
        // The clip is reset to the whole 240x320 screen so that the next drawing isn't confined to
        // the arrow.
        g.setClip(0, 0, 240, 320);
    }
}
