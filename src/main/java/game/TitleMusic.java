/*
 * Plays the looping title MIDI on its own thread, working on the game object's shared player
 * field. If that player is already started, it returns at once. Otherwise it closes any old
 * player, creates a new one from the bundled resource, steps it through realize and prefetch,
 * registers the game as listener and starts it.
 */
package game;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class TitleMusic
        extends Thread {
    private final GameMidlet game;

    TitleMusic(GameMidlet gameMidlet) {
        this.game = gameMidlet;
    }

    public final void run() {
        try {
            // Player states: 100 unrealized, 200 realized, 300 prefetched, 400 started
            if (this.game.player != null) {
                if (this.game.player.getState() == Player.STARTED) {
                    return;
                }
                if (this.game.player.getState() == Player.PREFETCHED) {
                    this.game.player.deallocate();
                }
                // The game listener is removed before close so the discarded player no longer
                // reports to it.
                this.game.player.removePlayerListener(this.game);
                this.game.player.close();
                this.game.player = null;
            }
            InputStream inputStream = this.getClass().getResourceAsStream("/res/title.mid");
            this.game.player = Manager.createPlayer(inputStream, "audio/midi");
            if (this.game.player.getState() == Player.UNREALIZED) {
                this.game.player.realize();
            }
            if (this.game.player.getState() == Player.REALIZED) {
                this.game.player.prefetch();
            }
            this.game.player.addPlayerListener(this.game);
            // A loop count of -1 repeats the tune until the player is stopped.
            this.game.player.setLoopCount(-1);
            if (this.game.player.getState() == Player.PREFETCHED) {
                this.game.player.start();
            }
            inputStream.close();
            return;
        } catch (Exception e) {
            return;
        }
    }
}
