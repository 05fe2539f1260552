import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
            HOME.delete();
            HOME.mkdirs();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        System.setProperty("user.home", HOME.getPath());
    }

    interface Condition {
        boolean holds();
    }

    /** Removes every record store, so the next launch is a first one. */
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

    /** Launches the game and waits until loading has ended. */
    static SuddenStroke launch() {
        final MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
                "--device", "org/microemu/device/large/device.xml", "SuddenStroke"});
        await(new Condition() {
            public boolean holds() {
                MIDlet now = MIDletBridge.getCurrentMIDlet();
                return now != before && now instanceof SuddenStroke;
            }
        });
        final SuddenStroke game = (SuddenStroke) MIDletBridge.getCurrentMIDlet();
        await(new Condition() {
            public boolean holds() {
                return game.loaded && game.canvas != null;
            }
        });
        return game;
    }

    /** Presses each key and returns once the game has handled it. */
    static void press(SuddenStroke game, int... codes) {
        DisplayAccess access = MIDletBridge.getMIDletAccess(game).getDisplayAccess();
        for (int code : codes) {
            access.keyPressed(code);
            final CountDownLatch handled = new CountDownLatch(1);
            access.getDisplay().callSerially(new Runnable() {
                public void run() {
                    handled.countDown();
                }
            });
            try {
                if (!handled.await(20, TimeUnit.SECONDS)) {
                    throw new AssertionError("key " + code + " not handled");
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void await(Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
