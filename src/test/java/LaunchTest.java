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
    }

    @Test
    public void aResumeAfterAPauseStartsAgainAndKeepsRunning() throws Exception {
        final SuddenStroke game = Phone.launch();
        MIDletAccess access = MIDletBridge.getMIDletAccess(game);
        access.pauseApp();
        access.startApp();
        int frame = game.frameCounter;
        Phone.await(() -> game.frameCounter > frame + 5);
        Phone.press(game, '5');
        assertEquals(1, game.state);
    }
}
