/*
 * Starts the game: the constructor fills the title strings, makes a GameCanvas current and runs it
 * on its own thread, and the canvas and MenuScreen then call back here for images, saves and
 * music. Images come from a packed resource file. loadResource reads a header into resourceIndex
 * and the entry bytes into resourceData, getImage turns one entry into an Image, and
 * releaseResources drops both arrays. Images must therefore be fetched after a load and before the
 * next release or load. The sound flag and the canvas state share one record store, as records 1
 * and 2.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * 游戏启动类.负责音乐、存档和资源加载.
 */
public class GameMidlet extends MIDlet implements PlayerListener {

    /**
     * The canvas that draws the game and serialises its state for saveRecord and loadRecord.
     */
    private GameCanvas view;
    public boolean paused = false;
    public boolean soundEnabled = true;
    public Player player;

    public GameMidlet() {
        this.titles = new String[]{"\u6d77\u4e0a\u6d6e\u5c38", "\u6731\u7802\u5e2e", "\u6d4e\u5357\u57ce  \u5feb\u610f\u5802",
            "\u5929\u661f\u5e2e", "\u795e\u79d8\u6740\u624b", "\u753b\u4e2d\u8ff7",
            "\u6d4e\u5357\u57ce  \u9152\u697c", "\u6d4e\u5357\u57ce  \u5b59\u5b66\u5703\u5bb6",
            "\u9ed1\u73cd\u73e0", "\u6d4e\u5357\u57ce  \u5feb\u610f\u5802\u5916", "\u8d4c\u535a\u4e2d",
            "\u5e2e\u4e3b\u592b\u4eba", "\u771f\u76f8", "\u66f2\u961c  \u5c3c\u5c71", "\u644a\u724c",
            "\u6d4e\u5357  \u4e10\u5e2e", "\u5b8c"};
        this.view = new GameCanvas(this);
        Display.getDisplay(this).setCurrent(this.view);
        // The canvas runs as its own thread, so the constructor returns without waiting for it.
        new Thread(this.view).start();
    }

    protected void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
    }

    public byte[] resourceData = null;
    public int[][] resourceIndex = null;

    public String[] titles;

    // 读取资源包头: 数据总长度, 条目数, 以及每个条目的长度
    private void readIndex(DataInputStream in) {
        try {
            // The buffer for every entry is sized from the header total, and loadResource fills it
            // right after this returns.
            this.resourceData = new byte[in.readInt()];
            this.resourceIndex = new int[in.readChar()][2];
            int offset = 0;
            // Offsets are running sums of the lengths: lengths 10, 20 and 5 give entries at 0, 10
            // and 30. An exception is only printed, which leaves whatever arrays were already
            // assigned.
            for (int i = 0; i < this.resourceIndex.length; i++) {
                this.resourceIndex[i][0] = offset;
                this.resourceIndex[i][1] = in.readChar();
                offset += this.resourceIndex[i][1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // One generator for all calls: a new one per call is seeded from the clock, so calls in the
    // same millisecond would return the same value.
    private static final Random random = new Random();

    public static int randomUpTo(int max) {
        // Result is 0..max.
        return Math.abs((random.nextInt() % (max + 1)));
    }

    public final boolean loadRecord(int index) {
        RecordStore store = null;
        try {
            // The store is opened without creating it. Record ids start at 1, so index 0 reads
            // record 1, the sound flag, and index 1 reads record 2, the saved game.
            store = RecordStore.openRecordStore("sot", false);
            ByteArrayInputStream bytes = new ByteArrayInputStream(store.getRecord(index + 1));
            DataInputStream in = new DataInputStream(bytes);
            if (index == 0) {
                this.soundEnabled = in.readBoolean();
            } else if (index == 1) {
                this.view.readState(in);
            }
            bytes.close();
            in.close();
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            if (store != null) {
                // A missing record throws after the open: the store is closed here instead.
                try {
                    store.closeRecordStore();
                } catch (Exception closeError) {
                }
            }
            // A missing sound record is written from the current flag, which is true at
            // construction. Later loads then find it, and the game record can be added after it as
            // record 2.
            if (index == 0) {
                this.saveRecord(0);
                return false;
            } else if (index == 1) {
                return false;
            }
        }

        return true;
    }

    // 补上PNG文件头和IEND块, 拼成完整的PNG图片
    public static Image buildPng(byte[] data, int[][] index, int entry) {
        // The output holds the entry plus a fixed 16-byte prefix and 12-byte suffix. An entry of
        // 1000 bytes gives a 1028-byte array with the entry copied to offset 16.
        byte[] png = new byte[index[entry][1] + 16 + 12];
        byte[] header = new byte[] { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73,
            72, 68, 82 };
        byte[] trailer = new byte[] { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
        System.arraycopy(header, 0, png, 0, 16);
        System.arraycopy(trailer, 0, png, png.length - 12, 12);
        System.gc();
        System.arraycopy(data, index[entry][0], png, 16, index[entry][1]);

        try {
            return Image.createImage(png, 0, png.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Callers get null when the bytes do not decode.
        return null;
    }

    public final Image getImage(int entry) {
        return buildPng(this.resourceData, this.resourceIndex, entry);
    }

    public final void loadResource(String name) {
        try {
            // This reads /res/<name>.bin from the jar. Each call replaces the previous pack, so
            // entry numbers refer only to the pack loaded last.
            DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/res/" + name + ".bin"));
            readIndex(in);
            // Reads the entry data that follows the header into the buffer sized by readIndex,
            // whole, however few bytes one read of the stream returns.
            in.readFully(resourceData);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void pauseApp() {
    }

    public final void playMusic() {
        if (!this.soundEnabled) {
            return;
        }
        // Music runs on a TitleMusic thread, and nothing starts while soundEnabled is false.
        new TitleMusic(this).start();
    }

    public void playerUpdate(Player source, String event, Object eventData) {
        // DEVICE_AVAILABLE arrives when the player regains the audio device, so playback is
        // restarted; a failed restart is ignored.
        if (event == PlayerListener.DEVICE_AVAILABLE) {
            try {
                source.start();
            } catch (Exception e) {
            }
            return;
        }
    }

    public final void exitGame() {
        this.view.exitRequested = true;
        this.stopPlayer();
        try {
            this.destroyApp(true);
            this.notifyDestroyed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void releaseResources() {
        // getImage can't be used again until the next loadResource, but Images already built stay
        // usable.
        this.resourceData = null;
        this.resourceIndex = null;
        System.gc();
    }

    public final void saveRecord(int index) {
        try {
            RecordStore store = RecordStore.openRecordStore("sot", true);
            byte[] data = null;
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                if (index == 0) {
                    out.writeBoolean(this.soundEnabled);
                } else if (index == 1) {
                    this.view.saveState(out);
                }

                data = bytes.toByteArray();
                bytes.close();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // addRecord hands out ids in order. Record 1 must therefore exist before the game is
            // first saved, so that the game lands as record 2. loadRecord(0) at start-up writes
            // record 1 when it is missing.
            if (index == 0) {
                if (store.getNumRecords() <= 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } else if (index == 1) {
                if (store.getNumRecords() <= 1) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(2, data, 0, data.length);
                }
            }
            store.closeRecordStore();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void startApp() throws MIDletStateChangeException {
        // paused is false at construction, so the first startApp does nothing; the constructor has
        // already made the canvas current.
        if (this.paused) {
            this.paused = false;
            // dirty is raised so the canvas redraws after the MIDlet comes back.
            this.view.dirty = true;
            Display.getDisplay(this).setCurrent(this.view);
        }
    }

    public final void stopPlayer() {
        try {
            if (this.player != null) {
                // stop leaves the player prefetched, so the next check then deallocates it. A
                // player that was only realized skips both steps and is closed directly.
                if (this.player.getState() == Player.STARTED) {
                    this.player.stop();
                }

                if (this.player.getState() == Player.PREFETCHED) {
                    this.player.deallocate();
                }

                this.player.removePlayerListener(this);
                this.player.close();
                this.player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
