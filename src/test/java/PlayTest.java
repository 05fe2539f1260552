/*
 * Plays rounds on hand-built boards and checks how throws, scraps, wins and losses change the
 * board, chances, state and newGame. A board is 10 rows by 12 lanes. Rows 0 to 7 are the enemy
 * field, where 7 marks an empty cell. Row 8 holds the player's pieces and row 9 is the scrapyard.
 * Positions are set while the in-game menu is open and then resumed, so the game's rules only see
 * the finished board.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class PlayTest {

    /** An enemy field with no pieces, the player's row full of piece 0, an empty scrapyard. */
    static byte[][] emptyField() {
        // Indexed as board[row][lane]. Filling every cell with 7 first leaves all enemy rows and
        // the scrapyard empty.
        byte[][] board = new byte[10][12];
        for (byte[] row : board) {
            Arrays.fill(row, (byte) 7);
        }
        Arrays.fill(board[8], (byte) 0);
        return board;
    }

    /**
     * Sets up a position from the in-game menu, where no rule runs, then resumes and scraps lane
     * 11 so that the game works out every lane of the new board.
     */
    static void setUp(SuddenStroke game, byte[][] board) {
        Phone.press(game, Phone.LEFT_SOFT);
        game.board = board;
        game.cursorColumn = 11;
        // '5' resumes from entry 0 of the in-game menu, and '6' scraps lane 11. That scrap spends
        // one chance, so callers read chances only after this returns.
        Phone.press(game, '5', '6');
    }

    /** Leaves one enemy piece, matching the piece in lane 0, and throws it there. */
    static void winRound(SuddenStroke game) {
        byte[][] board = emptyField();
        // Row 8 is all piece 0, so an enemy 0 at the front of lane 0 is the only match on the
        // field.
        board[7][0] = 0;
        setUp(game, board);
        game.cursorColumn = 0;
        Phone.press(game, '4');
        // State 9 follows the end of a round, whether won or lost.
        Phone.await(() -> game.state == 9);
    }

    static void assertFreshRound(SuddenStroke game, int gameType) {
        assertEquals(2, game.state);
        assertEquals(gameType, game.gameType);
        // A fresh round starts with 150 chances. Each player piece is below gameType, so easy (3)
        // deals pieces 0 to 2, and the scrapyard starts empty.
        assertEquals(150, game.chances);
        for (int lane = 0; lane < 12; lane++) {
            assertTrue(game.board[8][lane] < gameType);
            assertEquals(7, game.board[9][lane]);
        }
    }

    @Test
    public void eachDifficultyStartsAFreshRoundWithItsKindsOfPiece() {
        SuddenStroke game = Phone.launch();
        // The first '5' leaves the intro. The second selects main-menu entry 0, which opens the
        // difficulty list with the cursor on 4, the easy entry.
        Phone.press(game, '5', '5');
        assertEquals(6, game.state);
        assertEquals(4, game.menuCursor);
        Phone.press(game, '5');
        assertFreshRound(game, 3);

        int[] types = {5, 7};
        for (int i = 0; i < types.length; i++) {
            Phone.press(game, Phone.LEFT_SOFT);
            Phone.scroll(game, '2');
            Phone.press(game, '5');
            // Medium is one scroll past easy and hard is two, so pass i scrolls i + 1 times before
            // FIRE selects.
            for (int j = 0; j <= i; j++) {
                Phone.scroll(game, '2');
            }
            Phone.press(game, Phone.FIRE);
            assertFreshRound(game, types[i]);
        }
    }

    @Test
    public void arrowMovesOneLaneAndWraps() {
        SuddenStroke game = Phone.launch();
        Phone.playEasy(game);
        assertEquals(0, game.cursorColumn);
        // '8' and DOWN move down a lane, while '2' and UP move up. Both ends wrap: 0 to 11 and 11
        // to 0.
        Phone.press(game, '8');
        assertEquals(11, game.cursorColumn);
        Phone.press(game, Phone.UP);
        assertEquals(0, game.cursorColumn);
        Phone.press(game, '2', '2');
        assertEquals(2, game.cursorColumn);
        Phone.press(game, Phone.DOWN);
        assertEquals(1, game.cursorColumn);
    }

    @Test
    public void throwBlastsAMatchingPieceAndABlockedLaneTakesNone() {
        SuddenStroke game = Phone.launch();
        Phone.playEasy(game);
        byte[][] board = emptyField();
        // Lane 0 fronts a matching 0, lane 5 a non-matching 1, and row 0 lane 11 holds a 2 that no
        // throw in these lanes reaches.
        board[7][0] = 0;
        board[7][5] = 1;
        board[0][11] = 2;
        setUp(game, board);
        int chances = game.chances;

        game.cursorColumn = 5;
        byte[][] before = copy(game.board);
        // A throw into a lane whose front piece does not match is refused outright: no drop
        // starts, no chance is spent, and the board is unchanged.
        Phone.press(game, '4');
        assertFalse(game.dropping);
        assertEquals(chances, game.chances);
        assertArrayEquals(before, game.board);

        game.cursorColumn = 0;
        // LEFT throws like '4'. The chance is spent at once, but the board settles only once
        // dropping is false.
        Phone.press(game, Phone.LEFT);
        assertEquals(chances - 1, game.chances);
        Phone.await(() -> !game.dropping);
        // the blasted piece is gone and the lanes above close up at its row
        assertEquals(1, game.board[7][4]);
        assertEquals(7, game.board[7][5]);
        for (int lane = 0; lane < 12; lane++) {
            if (lane != 4) {
                assertEquals(7, game.board[7][lane]);
            }
        }
        assertEquals(2, game.board[0][11]);
        assertEquals(2, game.state);
    }

    @Test
    public void aThrowStoppedInItsLaneSlidesDownThroughAMatchingPiece() {
        SuddenStroke game = Phone.launch();
        Phone.playEasy(game);
        byte[][] board = emptyField();
        // Lane 10 is open down to row 7, and lane 9 of row 7 holds a match for the player's piece
        // 0.
        board[6][10] = 1;
        board[7][9] = 0;
        setUp(game, board);

        // the slide goes on through the empty lanes below the match, down to lane 0
        game.cursorColumn = 10;
        Phone.press(game, '4');
        Phone.await(() -> !game.dropping);
        // The whole of row 7 ends empty, while the 1 in row 6 of lane 10 is left in place.
        for (int lane = 0; lane < 12; lane++) {
            assertEquals(7, game.board[7][lane]);
        }
        assertEquals(1, game.board[6][10]);
        assertEquals(2, game.state);

        // a slide through ten matching pieces blasts them all, which wins this field
        board = emptyField();
        // Lanes 0 to 9 of row 0 hold piece 0, and nothing else is on the field, so clearing them
        // empties it.
        Arrays.fill(board[0], 0, 10, (byte) 0);
        setUp(game, board);
        game.cursorColumn = 10;
        Phone.press(game, '4');
        // newGame stays false on a win. The loss tests expect it to be true.
        Phone.await(() -> game.state == 9 && !game.newGame);
    }

    @Test
    public void scrapMovesThePieceToTheScrapyardTwelveTimesARound() {
        SuddenStroke game = Phone.launch();
        Phone.playEasy(game);
        game.cursorColumn = 4;
        // Row 8 is copied before the scrap so the shift can be checked against the old pieces.
        byte[] row = game.board[8].clone();
        Phone.press(game, '6');
        // The scrapped piece goes to the first scrapyard slot, the lanes above 4 move down one,
        // and a new piece below 3 fills lane 11.
        assertEquals(row[4], game.board[9][0]);
        for (int lane = 4; lane < 11; lane++) {
            assertEquals(row[lane + 1], game.board[8][lane]);
        }
        assertTrue(game.board[8][11] < 3);
        assertEquals(149, game.chances);

        // RIGHT also scraps. Eleven more scraps make twelve in all, for 150 - 12 = 138 chances.
        for (int i = 1; i < 12; i++) {
            Phone.press(game, Phone.RIGHT);
        }
        assertEquals(138, game.chances);
        byte[][] before = copy(game.board);
        // A thirteenth scrap does nothing, and it costs no chance.
        Phone.press(game, '6');
        assertEquals(138, game.chances);
        assertArrayEquals(before, game.board);
    }

    @Test
    public void emptyingTheEnemyFieldWinsTheBattle() {
        // Wiping first makes the best score start from 0, so one win yields exactly 1.
        Phone.wipe();
        SuddenStroke game = Phone.launch();
        Phone.playEasy(game);
        winRound(game);
        assertFalse(game.newGame);
        assertEquals(1, game.battleCount);
        assertEquals(1, game.bestScores[0]);

        // RIGHT_SOFT on the win screen starts the next battle without counting it again.
        Phone.press(game, Phone.RIGHT_SOFT);
        assertEquals(2, game.state);
        assertEquals(1, game.battleCount);
    }

    @Test
    public void spendingTheLastChanceLosesTheRound() {
        SuddenStroke game = Phone.launch();
        Phone.playEasy(game);
        game.chances = 1;
        // The scrap spends the only chance left, and the round ends with newGame set.
        Phone.press(game, '6');
        Phone.await(() -> game.state == 9);
        assertTrue(game.newGame);
        // LEFT_SOFT after a loss goes to the main menu with the cursor on 0.
        Phone.press(game, Phone.LEFT_SOFT);
        assertEquals(1, game.state);
        assertEquals(0, game.menuCursor);
    }

    @Test
    public void aFieldThatNoLaneCanTakeAThrowIntoIsLost() {
        SuddenStroke game = Phone.launch();
        Phone.playEasy(game);
        byte[][] board = emptyField();
        // Every lane now fronts a 1 and then a 2 against a player row of 0, so no throw can land
        // anywhere.
        Arrays.fill(board[7], (byte) 1);
        Arrays.fill(board[6], (byte) 2);
        Phone.press(game, Phone.LEFT_SOFT);
        game.board = board;
        // Resuming with '5' alone, with no scrap, is enough for the game to judge the new field.
        Phone.press(game, '5');
        // the loss shows state 9 before it resets the board and sets newGame
        Phone.await(() -> game.state == 9 && game.newGame);
    }

    static byte[][] copy(byte[][] board) {
        byte[][] copy = new byte[board.length][];
        for (int i = 0; i < board.length; i++) {
            // Each row is cloned, because cloning the outer array alone would share the rows with
            // the live board.
            copy[i] = board[i].clone();
        }
        return copy;
    }
}
