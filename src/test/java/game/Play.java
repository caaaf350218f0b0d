package game;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

/**
 * A game started from the main menu and played with held and tapped keys: the phone of the play
 * tests, with a view on the world's actors.
 */
final class Play {
    /**
     * The phone the game runs on; every key, wait and field read goes through it.
     */
    final Phone phone;

    private Play(Phone phone) {
        this.phone = phone;
    }

    /** New Game from the main menu: back once play (screen 70) of stage 0 runs. */
    static Play newGame() {
        Play play = new Play(Phone.atMainMenu());
        play.phone.action(Canvas.FIRE);
        play.waitPlay();
        return play;
    }

    /**
     * Load from the main menu, with record 2 of the record store set as the save prompt before
     * the given stage writes it: the stage before it, and the script position of that stage's
     * first opcode (51, the next stage).
     */
    static Play load(int stage) throws Exception {
        Play play = new Play(Phone.atMainMenu());
        short[] script = Phone.get(play.phone.canvas, "scriptData");
        int at = 0;
        // Finds the opcode 51 whose next two values are 12 and the stage. If the script has none,
        // the scan runs off the array and throws.
        while (!(script[at] == 51 && script[at + 1] == 12 && script[at + 2] == stage)) {
            at++;
        }
        // Saves the stage before, so loading resumes at that opcode, which opens the given stage.
        // The selected item and both counts are saved as 0.
        Phone.writeSave(stage - 1, at, 0, 0, 0);
        // Menu entry 1 is Load.
        play.phone.menuTo(1);
        play.phone.action(Canvas.FIRE);
        play.waitPlay();
        return play;
    }

    /** Waits for play, turning the pages of any dialog on the way. */
    void waitPlay() {
        phone.waitUntil("play", 60000, () -> {
            // Screen 44 is a dialog, and fire turns its page, so the wait ends only once screen
            // 70, play, runs.
            if (phone.screenState() == 44) {
                phone.action(Canvas.FIRE);
            }
            return phone.screenState() == 70;
        });
    }

    PlayerSprite player() {
        return Phone.get(phone.canvas, "player");
    }

    Block boss() {
        return Phone.get(phone.canvas, "boss");
    }

    Monster[] monsters() {
        return Phone.get(phone.canvas, "enemies");
    }

    <T> T get(String field) {
        return Phone.get(phone.canvas, field);
    }

    void set(String field, Object value) {
        Phone.set(phone.canvas, field, value);
    }

    /** Calls a private method of the canvas. */
    Object call(String name, Object... args) {
        try {
            // The first declared method matching the name and argument count wins. Overloads with
            // the same count are not told apart by type.
            for (Method m : GameCanvas.class.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(phone.canvas, args);
                }
            }
        } catch (Exception e) {
            // Wraps reflection failures, including an exception thrown inside the called method.
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException(name);
    }

    /** Holds a game action's key down until the condition holds. */
    void hold(int gameAction, String what, java.util.function.BooleanSupplier until) {
        phone.hold(gameAction);
        try {
            phone.waitUntil(what, until);
        } finally {
            phone.letGo(gameAction);
        }
    }

    void waitMode(int mode) {
        phone.waitUntil("player mode " + mode, () -> player().mode == mode);
    }

    /** Walks on the floor to x, a multiple of 4, ending turned the way of the last step. */
    void walkTo(int x) {
        // At most 41 tries, then the test fails with both positions.
        for (int tries = 0; player().posX != x; tries++) {
            if (tries > 40) {
                org.junit.Assert.fail("could not walk to x " + x + " from " + player().posX);
            }
            // Steps only from mode 0, so no input lands mid-move.
            waitMode(0);
            int from = player().posX;
            int way = x > from ? Canvas.RIGHT : Canvas.LEFT;
            // A far target (over 24) is walked held until within 16, then closed by taps. The loop
            // ends only on the exact x.
            if (Math.abs(x - from) > 24) {
                hold(way, "a walk toward x " + x, () -> Math.abs(x - player().posX) <= 16);
            } else {
                phone.action(way);
            }
            // Gives the step time to move posX before it is compared.
            phone.frames(3);
        }
        waitMode(0);
    }
}
