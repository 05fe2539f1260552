import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's Headless host, in this JVM, and presses keys as the
 * phone does. Record stores are files under a temporary user.home, so a relaunch finds them.
 */
final class Phone {

    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int FIRE = -5;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;

    static final File HOME;

    static {
        try {
            HOME = File.createTempFile("phone", "");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        HOME.delete();
        HOME.mkdirs();
        System.setProperty("user.home", HOME.getPath());
    }

    /** Removes every record store, so that the next launch is a first one. */
    static void wipe() {
        delete(new File(HOME, ".microemulator"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Launches the game and waits until every loading step has run. */
    static SuddenStroke launch() {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
                "--device", "org/microemu/device/large/device.xml", "SuddenStroke"});
        await(() -> MIDletBridge.getCurrentMIDlet() != before
                && MIDletBridge.getCurrentMIDlet() instanceof SuddenStroke);
        SuddenStroke game = (SuddenStroke) MIDletBridge.getCurrentMIDlet();
        await(() -> game.loaded && game.loadStep > 15);
        return game;
    }

    /** Waits until the game has ended and the emulator has moved on. */
    static void awaitEnded(SuddenStroke game) {
        await(() -> MIDletBridge.getCurrentMIDlet() != game);
    }

    /** Presses each key and returns once the game has handled it. */
    static void press(SuddenStroke game, int... codes) {
        DisplayAccess access = MIDletBridge.getMIDletAccess(game).getDisplayAccess();
        for (int code : codes) {
            access.keyPressed(code);
            CountDownLatch handled = new CountDownLatch(1);
            access.getDisplay().callSerially(handled::countDown);
            // a key that ends the MIDlet stops its events too
            await(() -> handled.getCount() == 0 || MIDletBridge.getCurrentMIDlet() != game);
        }
    }

    /** Presses a menu key and waits for the list to finish scrolling. */
    static void scroll(SuddenStroke game, int code) {
        press(game, code);
        await(() -> game.menuOffset == -1);
    }

    /** From the intro screen, starts an easy round. */
    static void playEasy(SuddenStroke game) {
        press(game, '5', '5', '5');
        await(() -> game.state == 2);
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
