/*
 * Checks what record stores keep across relaunches: a round saved with RIGHT_SOFT, the best score
 * of a won round, and the raw SaveSlot strings. Each relaunch starts a new MIDlet in the same JVM,
 * and stores live as files under Phone's home directory, so they persist until Phone.wipe clears
 * them. The tests wipe first where they need an empty start.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SaveTest {

    /**
     * Plays an easy round with 12 battles won and 99 chances left, then saves and exits with the
     * right soft key.
     */
    static byte[][] saveRoundWith99Chances() {
        SuddenStroke game = Phone.launch();
        Phone.playEasy(game);
        // Set during play so that the saved values differ from a fresh round's 0 battles and 150
        // chances.
        game.battleCount = 12;
        game.chances = 99;
        // Copied before the save, so a later change to the live board cannot affect the
        // comparison.
        byte[][] board = PlayTest.copy(game.board);
        Phone.press(game, Phone.RIGHT_SOFT);
        Phone.awaitEnded(game);
        return board;
    }

    @Test
    public void saveAndExitKeepsTheRoundForTheNextLaunch() {
        Phone.wipe();
        byte[][] board = saveRoundWith99Chances();

        SuddenStroke game = Phone.launch();
        // gameLoaded is 1 only when a save was found, and the saved fields are already restored
        // before any key is pressed.
        assertEquals(1, game.gameLoaded);
        assertEquals(3, game.gameType);
        assertEquals(12, game.battleCount);
        assertEquals(99, game.chances);
        assertArrayEquals(board, game.board);
        // With a save, the main menu's first entry opens state 5 on entry 3, and '5' there
        // continues the round.
        Phone.press(game, '5', '5');
        assertEquals(5, game.state);
        assertEquals(3, game.menuCursor);
        Phone.press(game, '5');
        assertEquals(2, game.state);
        int frame = game.frameCounter;
        // Waits more than five frames to check that the round keeps running in state 2 with its 99
        // chances.
        Phone.await(() -> game.frameCounter > frame + 5);
        assertEquals(2, game.state);
        assertEquals(99, game.chances);

        // resuming clears the save: the next launch plays anew
        Phone.press(game, Phone.LEFT_SOFT);
        Phone.scroll(game, '8');
        Phone.press(game, '5');
        Phone.awaitEnded(game);
        SuddenStroke fresh = Phone.launch();
        assertEquals(0, fresh.gameLoaded);
        // With no save, the same keys go straight to the difficulty list in state 6. Easy then
        // starts, and RIGHT_SOFT saves again for the next part.
        Phone.press(fresh, '5', '5');
        assertEquals(6, fresh.state);
        Phone.press(fresh, '5', Phone.RIGHT_SOFT);
        Phone.awaitEnded(fresh);

        // the continue screen's other entry opens the difficulty list
        SuddenStroke saved = Phone.launch();
        Phone.press(saved, '5', '5');
        assertEquals(5, saved.state);
        // '8' moves from entry 3 to entry 1, which drops the save and opens the difficulty list
        // instead.
        Phone.scroll(saved, '8');
        assertEquals(1, saved.menuCursor);
        Phone.press(saved, Phone.FIRE);
        assertEquals(6, saved.state);
        assertEquals(0, saved.gameLoaded);
    }

    @Test
    public void bestScoreOfAWonRoundSurvivesARelaunch() {
        Phone.wipe();
        SuddenStroke game = Phone.launch();
        Phone.playEasy(game);
        PlayTest.winRound(game);
        // LEFT_SOFT on the win screen leads to the main menu, and '8' then '5' exits through entry
        // 8.
        Phone.press(game, Phone.LEFT_SOFT);
        Phone.scroll(game, '8');
        Phone.press(game, '5');
        Phone.awaitEnded(game);

        SuddenStroke next = Phone.launch();
        // One value per difficulty: only easy has a won round.
        assertArrayEquals(new byte[] {1, 0, 0}, next.bestScores);
        Phone.press(next, '5');
        Phone.scroll(next, '2');
        Phone.scroll(next, '2');
        // Entry 4 of the main menu, two steps from 0, opens state 7.
        Phone.press(next, '5');
        assertEquals(7, next.state);
        Phone.press(next, Phone.LEFT_SOFT);
        assertEquals(1, next.state);
    }

    @Test
    public void saveSlotStartsBlankAndKeepsWhatIsWritten() {
        Phone.wipe();
        SuddenStroke game = Phone.launch();
        // On a wiped store the first SaveSlot for id 5 reads null, and a second one for the same
        // id reads the blank marker "~".
        assertNull(SaveSlot.readData(new SaveSlot(game, 5)));
        SaveSlot slot = new SaveSlot(game, 5);
        assertEquals("~", SaveSlot.readData(slot));

        SaveSlot.writeData(slot, "13099");
        // A new SaveSlot reads the value, so the string was stored and is not just kept in the
        // object that wrote it.
        assertEquals("13099", SaveSlot.readData(new SaveSlot(game, 5)));
        // an empty string reads back as the blank marker
        SaveSlot.writeData(slot, "");
        assertEquals("~", SaveSlot.readData(new SaveSlot(game, 5)));
    }
}
