/*
 * Launches the game on a wiped record store and uses reflection to check that every Image field
 * the MIDlet declares is non-null. It then checks that key '5' moves state from 0 to 1, and that a
 * pause followed by a resume still lets the menu scroll.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class LaunchTest {

    @Test
    public void launchLoadsEveryImageAndShowsTheIntroUntilKeyFive() throws Exception {
        Phone.wipe();
        final SuddenStroke game = Phone.launch();
        for (Field field : SuddenStroke.class.getDeclaredFields()) {
            if (field.getType() == Image.class) {
                assertNotNull(field.getName(), field.get(game));
            }
        }
        assertEquals(0, game.state);
        Phone.press(game, '5');
        assertEquals(1, game.state);

        // a resume after a pause goes on with the running screen
        MIDletAccess access = MIDletBridge.getMIDletAccess(game);
        access.pauseApp();
        access.startApp();
        Phone.scroll(game, '8');
        // From the first entry, '8' wraps the cursor backward to entry 8.
        assertEquals(8, game.menuCursor);
    }
}
