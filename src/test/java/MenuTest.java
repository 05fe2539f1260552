/*
 * Drives the menus through Phone's key presses and checks the state, menuCursor and subMenu fields
 * after each step. Each test launches a new MIDlet, so no test depends on another's progress.
 * Scrolling waits on menuOffset returning to -1. Layout waits on a text box's measured flag,
 * because the box is only measured while it is painted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

    @Test
    public void mainMenuScrollsThroughItsEntriesInOrderAndWraps() {
        SuddenStroke game = Phone.launch();
        Phone.press(game, '5');
        // Main-menu entries in '2' order, starting from entry 0 after the intro. Entries 2, 3 and
        // 5 never appear here, and the last step wraps back to 0.
        int[] forward = {1, 4, 6, 7, 8, 0};
        for (int entry : forward) {
            Phone.scroll(game, '2');
            assertEquals(entry, game.menuCursor);
        }
        // Starts at index 4 (entry 8) because the cursor sits on 0 after the wrap, so DOWN walks
        // the list backward: 8, 7, 6, 4, 1.
        for (int i = forward.length - 2; i >= 0; i--) {
            Phone.scroll(game, Phone.DOWN);
            assertEquals(forward[i], game.menuCursor);
        }
        // UP moves the same way as '2', so from entry 1 it lands on 4.
        Phone.scroll(game, Phone.UP);
        assertEquals(4, game.menuCursor);

        // a key pressed mid-scroll is ignored, so two quick presses move one entry
        Phone.press(game, '2', '2');
        // Plain press, not scroll, is used so that the second '2' arrives while the list is still
        // moving. The wait then lets the scroll finish before the cursor is read.
        Phone.await(() -> game.menuOffset == -1);
        assertEquals(6, game.menuCursor);

        // '4' has no meaning in the main menu: both the state and the cursor stay as they were.
        Phone.press(game, '4');
        assertEquals(1, game.state);
        assertEquals(6, game.menuCursor);
    }

    @Test
    public void inGameMenuResumesStartsANewGameOrLeavesForTheMainMenu() {
        SuddenStroke game = Phone.launch();
        Phone.playEasy(game);

        // LEFT_SOFT during play opens state 3 at entry 0, and '5' on that entry returns to play in
        // state 2.
        Phone.press(game, Phone.LEFT_SOFT);
        assertEquals(3, game.state);
        assertEquals(0, game.menuCursor);
        Phone.press(game, '5');
        assertEquals(2, game.state);

        Phone.press(game, Phone.LEFT_SOFT);
        Phone.scroll(game, '2');
        // Entry 1 of the in-game menu leads to state 6 with the cursor on 4, the same list that
        // PlayTest uses to pick a difficulty.
        Phone.press(game, Phone.FIRE);
        assertEquals(6, game.state);
        assertEquals(4, game.menuCursor);

        Phone.press(game, '5', Phone.LEFT_SOFT);
        Phone.scroll(game, '2');
        Phone.scroll(game, '2');
        assertEquals(2, game.menuCursor);
        // On entry 2, LEFT_SOFT selects, like '5' and FIRE, and leads to the main menu with the
        // cursor reset to 0.
        Phone.press(game, Phone.LEFT_SOFT);
        assertEquals(1, game.state);
        assertEquals(0, game.menuCursor);
    }

    @Test
    public void optionsOpenTheControlsThenTheStory() {
        SuddenStroke game = Phone.launch();
        Phone.press(game, '5');
        Phone.scroll(game, '2');
        Phone.press(game, '5');
        // Main-menu entry 1 opens state 4, whose cursor starts on 2.
        assertEquals(4, game.state);
        assertEquals(2, game.menuCursor);

        Phone.press(game, '5');
        assertEquals(1, game.subMenu);
        // The text is only taken over and measured during a paint, so the test waits for the paint
        // before comparing it.
        Phone.await(() -> game.controlsBox.measured == 1);
        assertEquals(game.controlsText, game.controlsBox.text);
        Phone.press(game, Phone.LEFT_SOFT);
        assertEquals(0, game.subMenu);

        Phone.scroll(game, '8');
        assertEquals(3, game.menuCursor);
        Phone.press(game, Phone.FIRE);
        assertEquals(2, game.subMenu);
        Phone.await(() -> game.storyBox.measured == 1);
        assertEquals(game.storyText, game.storyBox.text);

        // scrolling stays between the top and one line past the last full page
        int last = Math.max(0, game.storyBox.lineCount - game.storyBox.visibleLines + 1);
        for (int i = 0; i < 20; i++) {
            Phone.press(game, '8');
        }
        assertEquals(last, game.storyBox.scrollLines);
        for (int i = 0; i < 20; i++) {
            Phone.press(game, '2');
        }
        assertEquals(0, game.storyBox.scrollLines);

        // The first LEFT_SOFT closes the story and the second leaves the options, back to state 1.
        Phone.press(game, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        assertEquals(1, game.state);
    }

    @Test
    public void soundEntryTurnsSoundAndTheMusicOffAndOnWithEachSelectKey() {
        // Each key in turn must act as select on the sound entry. Every pass turns sound back on
        // before it ends, so the next launch again starts with a player.
        for (int key : new int[] {'5', Phone.FIRE, Phone.LEFT_SOFT}) {
            SuddenStroke game = Phone.launch();
            assertNotNull(game.player);
            Phone.press(game, '5');
            Phone.scroll(game, '2');
            Phone.scroll(game, '2');
            Phone.scroll(game, '2');
            assertEquals(6, game.menuCursor);

            // Turning sound off drops the player and replaces entry 6 with entry 5 at the cursor's
            // place.
            Phone.press(game, key);
            assertFalse(game.soundOn);
            assertNull(game.player);
            assertEquals(5, game.menuCursor);
            // The list is redrawn through menuSlots, so the test waits for the first slot to hold
            // the new entry before scrolling.
            Phone.await(() -> game.menuSlots[0] == 5);
            // with sound off the list runs 4, 5, 7
            Phone.scroll(game, '2');
            assertEquals(7, game.menuCursor);
            // Moves back from 7 to 5, so that the next select turns sound on again.
            Phone.scroll(game, '8');

            Phone.press(game, key);
            assertTrue(game.soundOn);
            assertEquals(6, game.menuCursor);
            Phone.await(() -> game.menuSlots[0] == 6);
        }
    }

    @Test
    public void helpTurnsBetweenItsTwoPages() {
        SuddenStroke game = Phone.launch();
        Phone.press(game, '5');
        Phone.scroll(game, '8');
        // Two backward steps from entry 0 pass through 8 and stop on 7.
        Phone.scroll(game, '8');
        assertEquals(7, game.menuCursor);
        Phone.press(game, '5');
        assertEquals(8, game.state);
        assertEquals(0, game.helpPage);

        // Help has two pages, 0 and 1: the second DOWN stays on page 1, and the second UP stays on
        // page 0.
        Phone.press(game, Phone.DOWN, Phone.DOWN);
        assertEquals(1, game.helpPage);
        Phone.press(game, Phone.UP, Phone.UP);
        assertEquals(0, game.helpPage);
        Phone.press(game, Phone.LEFT_SOFT);
        assertEquals(1, game.state);
    }

    @Test
    public void exitEndsTheMidlet() {
        SuddenStroke game = Phone.launch();
        Phone.press(game, '5');
        Phone.scroll(game, '8');
        assertEquals(8, game.menuCursor);
        Phone.press(game, '5');
        // Ending is seen only when the emulator's current MIDlet is no longer this one.
        Phone.awaitEnded(game);
    }
}
