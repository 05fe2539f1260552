/*
 * Runs a lane-throwing puzzle on a canvas that a timer repaints every 100 ms, laid out for a fixed
 * 240 by 320 screen. Each paint either runs one loading step or draws the screen selected by
 * state. On the game screen it also advances a throw by one step and checks for a cleared board or
 * a lost round. keyPressed switches screens, scrolls menus and starts throws or scraps, and
 * computeColumn works out for every lane where a throw will go and what it removes. Three SaveSlot
 * records keep the board, the best scores and the data needed to resume a game.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class SuddenStroke extends MIDlet {

    Display display;
    Canvas canvas;
    
    /**
     * Only asks for a repaint, so every animation and game step happens inside paint and advances
     * once per repaint rather than on the timer thread itself.
     */
    TimerTask timerTask = new TimerTask() {
        public final void run() {
            canvas.repaint();
        }
    };

    Timer timer = new Timer();
    private Random random;
    /**
     * Set to 240 and 320 in the canvas initializer instead of being read from the device; the
     * hard-coded coordinates in paint assume these sizes.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Frames shown on the intro and game screens. The intro prompt is hidden when it is a multiple
     * of 4, and the wheel image steps when it is a multiple of 3.
     */
    int frameCounter;
    /**
     * Next loading step for paint to run, counting from 0. It also sets how many progress squares
     * the loader shows, and reaching 15 sets loaded.
     */
    byte loadStep = 0;
    Image loaderImage;
    Image loaderSquareImage;
    Image blocksImage;
    Image selectionArrowImage;
    Image cracksImage;
    Image digitsImage;
    Image dirtImage;
    Image wheel1Image;
    Image wheel2Image;
    Image wheel3Image;
    Image wheel4Image;
    Image bgImage;
    Image introImage;
    Image gameImage;
    Image menu1Image;
    Image menu1IconImage;
    Image menu2Image;
    Image menu2IconImage;
    Image blastImage;
    Image panelImage;
    Image gameOverImage;
    /**
     * Moves left in the round: each throw and each scrap costs one, and resetBoard sets 150.
     * Reaching 0 ends the round as a loss once no throw is running. It is drawn as three digits in
     * the header.
     */
    short chances;
    /**
     * board[c][lane]: first index 0 to 7 are the target columns, drawn left to right, 8 is the
     * player's row of pieces and 9 the scrapyard. The second index is one of 12 lanes, lane 0 at
     * the bottom. Each cell is a piece kind below gameType or 7 for empty, and paint uses the
     * value as the frame of the blocks strip.
     */
    byte[][] board = new byte[10][12];
    /**
     * Per lane, 1 plus the cells a thrown piece passes on its straight run from column 7 toward
     * column 0; a value of 4 means it ends in column 5. A value of 1 means column 7 holds another
     * kind, and the throw key ignores that lane.
     */
    byte[] stackHeights = new byte[12];
    /**
     * Straight-run steps taken so far in the current throw. computeColumn sets it back to 1, and
     * the run stops when it equals stackHeights for the lane.
     */
    byte dropStep;
    /**
     * Per lane, how many lanes the piece then slides toward lane 0 along the column where its
     * straight run stopped. It stays 0 unless that run ended at a blocking piece without any
     * match.
     */
    byte[] sideCounts = new byte[12];
    /**
     * Slide steps taken so far; the slide goes on while it is at most sideCounts, and
     * computeColumn resets it to 1.
     */
    byte sideStep;
    boolean[][] marks = new boolean[8][12];
    /**
     * rowFlags[lane][c] is set when column c of that lane matches the player's piece there. When
     * the throw ends, every marked column has the lanes above this one shifted down one lane to
     * fill the emptied cell.
     */
    boolean[][] rowFlags = new boolean[12][8];
    /**
     * Per lane, set when the straight run contains at least one matching piece; the throw then
     * removes the thrown piece itself where it stops. All entries are cleared at the end of each
     * throw and before each recompute after a scrap.
     */
    boolean[] columnFlags = new boolean[12];
    /**
     * crossFlags[lane][c] is set when the slide along column c, starting from that lane, passes a
     * matching piece. At the end of the throw the cell where the slide stopped is emptied.
     */
    boolean[][] crossFlags = new boolean[12][8];
    /**
     * Result of the last throw: 0 none, 1 to 2 a miss whose dirt mark is drawn at hitX, hitY while
     * it counts up to 3, and 15 a hit, which draws nothing and stays until the next miss or
     * resetBoard.
     */
    byte hitState;
    /**
     * Rounds cleared in a row; the header shows it plus one. A cleared board raises it, a loss
     * sets it to 0, and the Save&Exit key stores it in slot 2 for resuming.
     */
    byte battleCount;
    /**
     * Frame count since a new piece entered the player's row. The dirt mark beside the arrow shows
     * while it is 2 or 3, and it keeps counting until the byte wraps round to 0.
     */
    byte animState;
    /**
     * Per lane, true when the straight run stopped at a blocking piece after passing at least one
     * free cell, found no match, and the lane is not lane 0. Only then does computeColumn look for
     * a sideways slide.
     */
    boolean[] pendingFlags = new boolean[12];
    /**
     * True while a throw animates. It blocks lane changes, scrapping and a second throw, and holds
     * back the loss checks so a throw finishes before the round can end.
     */
    boolean dropping;
    /**
     * Set with dropping when a throw starts and cleared on its first animated frame, once the
     * player's row has been refilled.
     */
    boolean placing;
    /**
     * Picks the game-over text and soft keys: true after a loss, false after a cleared board.
     */
    boolean newGame;
    /**
     * Number of piece kinds: 3, 5 or 7 from the type menu, starting at 3. New pieces come from
     * Math.abs(nextInt() % gameType), so they range 0 to gameType - 1 and never reach 7, the empty
     * value.
     */
    byte gameType = 3;
    String introText = "           SUDDENSTROKE^^Conceptualized And Developed By ^    Example Games,India^        www.studio.example^^  Published By - Sample Publisher^     www.publisher.example^© 2009 All Rights Reserved^^   For Support And Information^         info@studio.example";
    String creditsText = "            CREDITS^^Programmer-Alex Example^^Graphic Designer-Sam Sample^^Ported by-Jordan Demo";
    String storyText = "Destory evil`s arsenal of weapons implanted on human land.Do it now,else they will destory us.Hint:Use same weapon as evil`s to destory them.";
    String controlsText = "Key UP/2 - Move the arrow up^Key DOWN/8 - Move the arrow down^Key LEFT/4 - To destroy the weapon^Key RIGHT/6 - Shift unwanted weapon to the scrapyard";
    String winText = "That`s the best one can ever do for humanity.^Wanna save humans one more time?";
    String loseText = "You`ve failed to destroy evils.^They`re still ^rising against us.^Are you up again to challange them one more time?";
    /**
     * Lane the arrow points at, 0 to 11; the up keys add one and the down keys subtract one, both
     * wrapping.
     */
    byte cursorColumn;
    /**
     * Scrapyard cells filled this round. Scrapping works while it is below 12, and resetBoard sets
     * it back to 0.
     */
    byte scrapCount;
    /**
     * Current screen for paint and keyPressed: 0 intro, 1 main menu, 2 game, 3 game menu, 4
     * options, 5 continue, 6 game type, 7 stats, 8 help, 9 game over.
     */
    byte state;
    /**
     * Focused entry of the menu on screen. The numbers are shared across menus: main 0, 1, 4, 5 or
     * 6, 7, 8; game menu 0, 1, 2, 8; options 2, 3; continue 1, 3; game type 4, 5, 6.
     */
    byte menuCursor;
    /**
     * Options page: 0 the two-entry list, 1 the controls text, 2 the story text.
     */
    byte subMenu;
    /**
     * Whether music may start. Turning it on only sets the flag, so music plays again with the
     * next playMusic call, which is the next throw.
     */
    boolean soundOn = true;
    /**
     * Set each time Play is chosen and on every frame of a won round's game-over screen. While
     * set, Play goes straight back to the game and entry 0 is drawn from another frame of the icon
     * strip. A loss screen clears it.
     */
    boolean lastGameOver;
    /**
     * Entries for the rows of the scrolling menu, rebuilt on each frame from menuCursor; the last
     * slot used repeats a neighbour so a row is ready above the focus for the scroll.
     */
    byte[] menuSlots = new byte[7];
    /**
     * Top-left of the dirt mark after a missed throw, set at the cell where the throw resolved.
     */
    int hitX;
    int hitY;
    /**
     * Top-left of the dirt mark beside the arrow when a new piece enters the player's row.
     */
    int arrowX;
    int arrowY;
    /**
     * Up to 11 blasts a throw (a slide passes at most 11 lanes, a drop 8 cells), each with a state
     * 0..6 (0 means free) and a board cell. The paint loop also reads the entry after the last.
     */
    int[] effectStates = new int[12];
    int[] effectRows = new int[12];
    int[] effectCols = new int[12];
    /**
     * Six fragments of blastImage by index: their widths and heights, and where each sits in the
     * image, so a clip plus a shifted draw cuts each one out in blast states 3 and 4.
     */
    int[] blastWidths = {8, 9, 10, 7, 12, 9};
    int[] blastHeights = {7, 9, 6, 9, 12, 8};
    int[] blastOffsetX = {0, 0, 0, 9, 16, 16};
    int[] blastOffsetY = {0, 7, 16, 7, 0, 14};
    /**
     * Blasts recorded so far in the current throw; each throw starts it at 0.
     */
    byte effectCount;
    /**
     * Which of the four wheel images is shown, 0 to 3.
     */
    byte wheelFrame;
    /**
     * Text boxes laid out once during the loading steps; menuBox and statsBox are laid out again
     * before each label they draw.
     */
    BitmapTextRenderer introBox = new BitmapTextRenderer();
    BitmapTextRenderer storyBox = new BitmapTextRenderer();
    BitmapTextRenderer controlsBox = new BitmapTextRenderer();
    BitmapTextRenderer winBox = new BitmapTextRenderer();
    BitmapTextRenderer loseBox = new BitmapTextRenderer();
    BitmapTextRenderer creditsBox = new BitmapTextRenderer();
    BitmapTextRenderer statsBox = new BitmapTextRenderer();
    BitmapTextRenderer menuBox = new BitmapTextRenderer();
    /**
     * Slot 0 holds the board, slot 1 the best scores, slot 2 the resume data; all three are
     * created in loading step 12.
     */
    SaveSlot[] saveSlots = new SaveSlot[3];
    /**
     * 1 when slot 2 held a saved game at start-up, which sends Play to the continue screen;
     * leaving that screen writes "0000" to slot 2 and sets this to 0.
     */
    byte gameLoaded = 0;
    /**
     * Best round counts for gameType 3, 5 and 7, kept as three raw bytes in slot 1. A new count
     * replaces the stored one when it is at least as high.
     */
    byte[] bestScores = {0, 0, 0};
    /**
     * -1 while no menu scroll runs. A scroll key sets 0, paint adds 2 on each frame, and rows are
     * drawn shifted by menuOffset + 1 pixels until it reaches 22.
     */
    byte menuOffset = -1;
    /**
     * Scroll direction: false for up and key 2, stepping to the next entry; true for down and key
     * 8, stepping back.
     */
    boolean mirrored;
    /**
     * Music files by playMusic id: 0 plays when loading ends and 3 on each throw.
     */
    String[] midiFiles = {"/intro.mid", "/intro.mid", "/intro.mid", "/shoot.mid"};
    Player player;
    InputStream midiStream;
    /**
     * Help page, 0 for the intro text or 1 for the credits, changed by the up and down actions.
     */
    byte helpPage;
    Image arrowUpImage;
    Image arrowDownImage;
    /**
     * False until the frame that runs loading step 15. Until then paint draws only the loader, and
     * the left soft key, key 5 and FIRE ignore input.
     */
    boolean loaded;

    /**
     * Loads only the loader and help-arrow images here; the rest load in paint, one step per
     * frame. A failure is printed and leaves the fields not yet reached null.
     */
    public SuddenStroke() {
        random = new Random();
        try {
            loaderSquareImage = Image.createImage("/loader_sq.png");
            loaderImage = Image.createImage("/loader.png");
            arrowUpImage = Image.createImage("/au.png");
            arrowDownImage = Image.createImage("/ad.png");
        } catch (Exception e) {
            System.out.println("Images cannot be loaded in the constructor");
        }
    }

    public final void startApp() {
        // A resume after pauseApp finds the canvas and its timer already running.
        if (canvas != null) {
            display.setCurrent(canvas);
            return;
        }
        display = Display.getDisplay(this);
        // An anonymous Canvas holds drawing, input and game logic and reads and writes the
        // MIDlet's fields directly.
        canvas = new Canvas() {

            {
                // Full screen mode, with the layout size fixed at 240 by 320 rather than taken
                // from the canvas.
                super.setFullScreenMode(true);
                screenWidth = 240;
                screenHeight = 320;
            }

            // Called for each timer repaint. Before loading finishes it runs one loading step.
            // After that it draws the screen for state, then on the game screen adds the header,
            // board, blasts and the throw step, and finally any dirt marks.
            public final void paint(Graphics g) {
                
                if(loaded == true){
                    switch (state) {
                        case 0://GS_INTRO
                            frameCounter++;
                            g.drawImage(introImage, 0, 0, 20);
                            // The prompt is laid out on every frame and skipped on frames that are
                            // a multiple of 4, so it blinks.
                            menuBox.layout("Press OK/5^", 140, 100, 135, 235, 12, 7, screenWidth, screenHeight);
                            if ((frameCounter % 4) != 0) {
                                menuBox.paint(g);
                            }
                            break;
                        case 1://GS_MENU
                            g.drawImage(bgImage, 0, 0, 20);
                            // Builds the six entries of the main menu carousel from the focus.
                            // Each slot takes the next entry, skipping 2 and 3, skipping 5 while
                            // sound is on and 6 while it is off, and wrapping after 8. With sound
                            // on and 0 focused the slots are 0, 1, 4, 6, 7, 8.
                            menuSlots[0] = menuCursor;
                            for (int i = 1; i < 6; i++) {
                                menuSlots[i] = (byte) (menuSlots[i - 1] + 1);
                                if (menuSlots[i] > 8) {
                                    menuSlots[i] = 0;
                                } else {
                                    if (menuSlots[i] == 2) {
                                        menuSlots[i] += 2;
                                    } else {
                                        if (menuSlots[i] == 5) {
                                            if (soundOn) {
                                                menuSlots[i]++;
                                            }
                                        } else {
                                            if (menuSlots[i] == 6) {
                                                if (!soundOn) {
                                                    menuSlots[i] = 7;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Slot 6 fills the row above the focus. Going forward it repeats slot
                            // 5, the entry before the focus, at x -1; going back, slot 5 moves to
                            // x -1 and slot 6 repeats slot 4 at x -2.
                            if (!mirrored) {
                                menuSlots[6] = menuSlots[5];
                            } else {
                                menuSlots[6] = menuSlots[4];
                            }
                            for (int i = 0; i < 7; i++) {
                                // x is the row relative to the focus row at y 155, with rows 22
                                // pixels apart; m is -1 when scrolling back, so rows move down
                                // instead of up.
                                int x = i;
                                if (!mirrored) {
                                    if (i == 6) {
                                        x = -1;
                                    }
                                } else {
                                    if (i == 6) {
                                        x = -2;
                                    }
                                    if (i == 5) {
                                        x = -1;
                                    }
                                }
                                int m = 1;
                                if (mirrored) {
                                    m = -1;
                                }
                                // Each entry shows a 15-pixel frame of the icon strip, frame entry
                                // + 1 by default; entry 0 uses frame 0 while lastGameOver is set.
                                byte off = 15;
                                if (lastGameOver && menuSlots[i] == 0) {
                                    off = 0;
                                }
                                // Row y follows the scroll: row x = 1 with menuOffset 10 going
                                // forward sits at 155 + 22 - 11 = 166, halfway into the focus
                                // band.
                                g.setClip(103, 155 + 22 * x - (menuOffset + 1) * m, 92, 15);
                                g.drawImage(menu1IconImage, 103, 155 + 22 * x - menuSlots[i] * 15 - off - (menuOffset + 1) * m, 20);
                                g.setClip(0, 0, screenWidth, screenHeight);
                                // The highlight image is clipped to both the focus band at y 155
                                // and the row, so only the part of a row inside the band lights
                                // up. It is drawn for the focus row, row 1 and the row above, the
                                // rows that can cross the band while scrolling.
                                if (i == 0) {
                                    g.setClip(103, 155, 92, 15);
                                    g.clipRect(103, 155 + 22 * x - (menuOffset + 1) * m, 92, 15);
                                    g.drawImage(menu1Image, 103, 155 + 22 * x - menuSlots[i] * 15 - off - (menuOffset + 1) * m, 20);
                                    g.setClip(0, 0, screenWidth, screenHeight);
                                }
                                if (!mirrored && i == 6 || i == 1) {
                                    g.setClip(103, 155, 92, 15);
                                    g.clipRect(103, 155 + 22 * x - (menuOffset + 1) * m, 92, 15);
                                    g.drawImage(menu1Image, 103, 155 + 22 * x - menuSlots[i] * 15 - off - (menuOffset + 1) * m, 20);
                                    g.setClip(0, 0, screenWidth, screenHeight);
                                } else if (mirrored && i == 5 || i == 1) {
                                    g.setClip(103, 155, 92, 15);
                                    g.clipRect(103, 155 + 22 * x - (menuOffset + 1) * m, 92, 15);
                                    g.drawImage(menu1Image, 103, 155 + 22 * x - menuSlots[i] * 15 - off - (menuOffset + 1) * m, 20);
                                    g.setClip(0, 0, screenWidth, screenHeight);
                                }
                            }
                            // Repaints background over the 22-pixel bands at y 103 and 255, hiding
                            // rows that have scrolled past the ends of the list.
                            g.setClip(103, 103, 92, 22);
                            g.drawImage(bgImage, 0, 0, 20);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            g.setClip(103, 255, 92, 22);
                            g.drawImage(bgImage, 0, 0, 20);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            // A running scroll advances 2 pixels per frame. At 22 the rows are one
                            // slot along, so the cursor moves and the scroll ends; from 0 this
                            // takes 11 frames, drawing offsets 1, 3 and so on up to 21.
                            if (menuOffset != -1) {
                                menuOffset += 2;
                            }
                            if (menuOffset == 22) {
                                // Moving forward uses the carousel's skips. Moving back mirrors
                                // them: 3 becomes 1, 5 becomes 4 while sound is on, 6 becomes 5
                                // while it is off, and -1 wraps to 8.
                                if (!mirrored) {
                                    menuCursor++;
                                    if (menuCursor == 2) {
                                        menuCursor = 4;
                                    } else {
                                        if (menuCursor == 5) {
                                            if (soundOn) {
                                                menuCursor++;
                                            }
                                        } else {
                                            if (menuCursor == 6) {
                                                if (!soundOn) {
                                                    menuCursor = 7;
                                                }
                                            }
                                        }
                                    }
                                    if (menuCursor > 8) {
                                        menuCursor = 0;
                                    }
                                    menuOffset = -1;
                                } else {
                                    menuCursor--;
                                    if (menuCursor == 6) {
                                        if (!soundOn) {
                                            menuCursor--;
                                        }
                                    } else {
                                        if (menuCursor == 5) {
                                            if (soundOn) {
                                                menuCursor = 4;
                                            }
                                        } else {
                                            if (menuCursor == 3) {
                                                menuCursor = 1;
                                            }
                                        }
                                    }
                                    if (menuCursor < 0) {
                                        menuCursor = 8;
                                    }
                                    menuOffset = -1;
                                }
                            }
                            break;
                        case 2://GS_GAME_PAGE
                            // The board and header are drawn after this switch; here only the
                            // background and the two soft key labels are painted.
                            g.drawImage(gameImage, 0, 0, 20);
                            menuBox.layout("Menu", 140, 100, 3, screenHeight - 12, 12, 7, screenWidth, screenHeight);
                            
                            menuBox.paint(g);
                            menuBox.layout("Save&Exit", 140, 100, screenWidth - 64, screenHeight - 12, 12, 7, screenWidth, screenHeight);
                            menuBox.paint(g);
                            break;
                        case 3://GS_GAMEMENU
                            g.drawImage(bgImage, 0, 0, 20);
                            // The game menu has four entries, 0, 1, 2 and 8: after 2 comes 8 and
                            // after 8 comes 0. From 1 the slots are 1, 2, 8, 0.
                            menuSlots[0] = menuCursor;
                            for (int i = 1; i < 4; i++) {
                                menuSlots[i] = (byte) (menuSlots[i - 1] + 1);
                                if (menuSlots[i] > 8) {
                                    menuSlots[i] = 0;
                                } else {
                                    if (menuSlots[i] == 3) {
                                        menuSlots[i] = 8;
                                    }
                                }
                            }
                            if (!mirrored) {
                                menuSlots[4] = menuSlots[3];
                            } else {
                                menuSlots[4] = menuSlots[2];
                            }
                            // Same row layout as the main menu with five rows; slot 4 repeats slot
                            // 3 going forward or slot 2 going back as the row above the focus.
                            for (int i = 0; i < 5; i++) {
                                int x = i;
                                if (!mirrored) {
                                    if (i == 4) {
                                        x = -1;
                                    }
                                } else {
                                    if (i == 4) {
                                        x = -2;
                                    }
                                    if (i == 3) {
                                        x = -1;
                                    }
                                }
                                int m = 1;
                                if (mirrored) {
                                    m = -1;
                                }
                                // Entry 8 is taken from frame 7 of menu2's strip, one frame above
                                // its index; the other entries use their own index.
                                byte off = 0;
                                if (menuSlots[i] == 8) {
                                    off = 15;
                                }
                                g.setClip(103, 155 + 22 * x - (menuOffset + 1) * m, 92, 15);
                                g.drawImage(menu2IconImage, 103, 155 + 22 * x - menuSlots[i] * 15 + off - (menuOffset + 1) * m, 20);
                                g.setClip(0, 0, screenWidth, screenHeight);
                                if (i == 0) {
                                    g.setClip(103, 155, 92, 15);
                                    g.clipRect(103, 155 + 22 * x - (menuOffset + 1) * m, 92, 15);
                                    g.drawImage(menu2Image, 103, 155 + 22 * x - menuSlots[i] * 15 + off - (menuOffset + 1) * m, 20);
                                    g.setClip(0, 0, screenWidth, screenHeight);
                                }
                                if (!mirrored && i == 4 || i == 1) {
                                    g.setClip(103, 155, 92, 15);
                                    g.clipRect(103, 155 + 22 * x - (menuOffset + 1) * m, 92, 15);
                                    g.drawImage(menu2Image, 103, 155 + 22 * x - menuSlots[i] * 15 + off - (menuOffset + 1) * m, 20);
                                    g.setClip(0, 0, screenWidth, screenHeight);
                                } else if (mirrored && i == 3 || i == 1) {
                                    g.setClip(103, 155, 92, 15);
                                    g.clipRect(103, 155 + 22 * x - (menuOffset + 1) * m, 92, 15);
                                    g.drawImage(menu2Image, 103, 155 + 22 * x - menuSlots[i] * 15 + off - (menuOffset + 1) * m, 20);
                                    g.setClip(0, 0, screenWidth, screenHeight);
                                }
                            }
                            // Background masks for this list sit at y 103 and 221, hiding rows
                            // beyond its four entries.
                            g.setClip(103, 103, 92, 22);
                            g.drawImage(bgImage, 0, 0, 20);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            g.setClip(103, 221, 92, 22);
                            g.drawImage(bgImage, 0, 0, 20);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            if (menuOffset != -1) {
                                menuOffset += 2;
                            }
                            // Forward, 3 jumps to 8 and 9 wraps to 0; back, 7 jumps to 2 and -1
                            // wraps to 8.
                            if (menuOffset == 22) {
                                if (!mirrored) {
                                    menuCursor++;
                                    if (menuCursor == 3) {
                                        menuCursor = 8;
                                    }
                                    if (menuCursor > 8) {
                                        menuCursor = 0;
                                    }
                                    menuOffset = -1;
                                } else {
                                    menuCursor--;
                                    if (menuCursor == 7) {
                                        menuCursor = 2;
                                    }
                                    if (menuCursor < 0) {
                                        menuCursor = 8;
                                    }
                                    menuOffset = -1;
                                }
                            }
                            break;
                        case 4://GS_OPTIONS
                            g.drawImage(bgImage, 0, 0, 20);
                            // The options list has two entries, 2 and 3, and the next slot always
                            // holds the other one; the layout matches the main menu but at x 108.
                            if (subMenu == 0) {
                                menuSlots[0] = menuCursor;
                                if (menuSlots[0] == 2) {
                                    menuSlots[1] = 3;
                                } else {
                                    menuSlots[1] = 2;
                                }
                                if (!mirrored) {
                                    menuSlots[2] = menuSlots[1];
                                } else {
                                    menuSlots[2] = menuSlots[0];
                                }
                                for (int i = 0; i < 3; i++) {
                                    int x = i;
                                    if (!mirrored) {
                                        if (i == 2) {
                                            x = -1;
                                        }
                                    } else {
                                        if (i == 2) {
                                            x = -2;
                                        }
                                        if (i == 1) {
                                            x = -1;
                                        }
                                    }
                                    int m = 1;
                                    if (mirrored) {
                                        m = -1;
                                    }
                                    g.setClip(108, 155 + 22 * x - (menuOffset + 1) * m, 92, 15);
                                    // Options entries use frame entry + 1 of menu1's strip, so
                                    // frames 3 and 4.
                                    g.drawImage(menu1IconImage, 108, 155 + 22 * x - menuSlots[i] * 15 - 15 - (menuOffset + 1) * m, 20);
                                    g.setClip(0, 0, screenWidth, screenHeight);
                                    if (i == 0) {
                                        g.setClip(108, 155, 92, 15);
                                        g.clipRect(108, 155 + 22 * x - (menuOffset + 1) * m, 92, 15);
                                        g.drawImage(menu1Image, 108, 155 + 22 * x - menuSlots[i] * 15 - 15 - (menuOffset + 1) * m, 20);
                                        g.setClip(0, 0, screenWidth, screenHeight);
                                    }
                                    if (!mirrored && i == 2 || i == 1) {
                                        g.setClip(108, 155, 92, 15);
                                        g.clipRect(108, 155 + 22 * x - (menuOffset + 1) * m, 92, 15);
                                        g.drawImage(menu1Image, 108, 155 + 22 * x - menuSlots[i] * 15 - 15 - (menuOffset + 1) * m, 20);
                                        g.setClip(0, 0, screenWidth, screenHeight);
                                    } else if (mirrored && i == 1 || i == 1) {
                                        g.setClip(108, 155, 92, 15);
                                        g.clipRect(108, 155 + 22 * x - (menuOffset + 1) * m, 92, 15);
                                        g.drawImage(menu1Image, 108, 155 + 22 * x - menuSlots[i] * 15 - 15 - (menuOffset + 1) * m, 20);
                                        g.setClip(0, 0, screenWidth, screenHeight);
                                    }
                                }
                                g.setClip(108, 99, 92, 22);
                                g.drawImage(bgImage, 0, 0, 20);
                                g.setClip(0, 0, screenWidth, screenHeight);
                                g.setClip(108, 177, 92, 22);
                                g.drawImage(bgImage, 0, 0, 20);
                                g.setClip(0, 0, screenWidth, screenHeight);
                                if (menuOffset != -1) {
                                    menuOffset += 2;
                                }
                                // With two entries a scroll either way just swaps 2 and 3.
                                if (menuOffset == 22) {
                                    if (!mirrored) {
                                        if (menuCursor == 2) {
                                            menuCursor = 3;
                                        } else {
                                            menuCursor = 2;
                                        }
                                        menuOffset = -1;
                                    } else {
                                        if (menuCursor == 2) {
                                            menuCursor = 3;
                                        } else {
                                            menuCursor = 2;
                                        }
                                        menuOffset = -1;
                                    }
                                }
                            } else if (subMenu == 1) {
                                // The controls and story pages draw the translucent panel first so
                                // their text sits on it.
                                g.setClip(0, 0, screenWidth, screenHeight);
                                g.drawImage(panelImage, 10, 118, 20);
                                controlsBox.paint(g);
                            } else {
                                if (subMenu == 2) {
                                    g.setClip(0, 0, screenWidth, screenHeight);
                                    g.drawImage(panelImage, 10, 118, 20);
                                    storyBox.paint(g);
                                }
                            }
                            g.setClip(0, 0, screenWidth, screenHeight);
                            // BACK is drawn on every options page; the left soft key acts on it.
                            menuBox.layout("BACK", 140, 100, 3, screenHeight - 12, 12, 7, screenWidth, screenHeight);
                            menuBox.paint(g);
                            
                            break;
                        case 5://GS_CONTINUE
                            g.drawImage(bgImage, 0, 0, 20);
                            // The continue screen offers 1 and 3. Entry 3 resumes the game
                            // restored at start-up and entry 1 opens the type menu; a scroll swaps
                            // them.
                            menuSlots[0] = menuCursor;
                            if (menuSlots[0] == 1) {
                                menuSlots[1] = 3;
                            } else {
                                menuSlots[1] = 1;
                            }
                            if (!mirrored) {
                                menuSlots[2] = menuSlots[1];
                            } else {
                                menuSlots[2] = menuSlots[0];
                            }
                            for (int i = 0; i < 3; i++) {
                                int x = i;
                                if (!mirrored) {
                                    if (i == 2) {
                                        x = -1;
                                    }
                                } else {
                                    if (i == 2) {
                                        x = -2;
                                    }
                                    if (i == 1) {
                                        x = -1;
                                    }
                                }
                                int m = 1;
                                if (mirrored) {
                                    m = -1;
                                }
                                g.setClip(108, 155 + 22 * x - (menuOffset + 1) * m, 92, 15);
                                // Here frames are taken at the entry's own index in menu2's strip,
                                // with no offset.
                                g.drawImage(menu2IconImage, 108, 155 + 22 * x - menuSlots[i] * 15 - (menuOffset + 1) * m, 20);
                                g.setClip(0, 0, screenWidth, screenHeight);
                                if (i == 0) {
                                    g.setClip(108, 155, 92, 15);
                                    g.clipRect(108, 155 + 22 * x - (menuOffset + 1) * m, 92, 15);
                                    g.drawImage(menu2Image, 108, 155 + 22 * x - menuSlots[i] * 15 - (menuOffset + 1) * m, 20);
                                    g.setClip(0, 0, screenWidth, screenHeight);
                                }
                                if (!mirrored && i == 2 || i == 1) {
                                    g.setClip(108, 155, 92, 15);
                                    g.clipRect(108, 155 + 22 * x - (menuOffset + 1) * m, 92, 15);
                                    g.drawImage(menu2Image, 108, 155 + 22 * x - menuSlots[i] * 15 - (menuOffset + 1) * m, 20);
                                    g.setClip(0, 0, screenWidth, screenHeight);
                                } else if (mirrored && i == 1 || i == 1) {
                                    g.setClip(108, 155, 92, 15);
                                    g.clipRect(108, 155 + 22 * x - (menuOffset + 1) * m, 92, 15);
                                    g.drawImage(menu2Image, 108, 155 + 22 * x - menuSlots[i] * 15 - (menuOffset + 1) * m, 20);
                                    g.setClip(0, 0, screenWidth, screenHeight);
                                }
                            }
                            g.setClip(108, 99, 92, 22);
                            g.drawImage(bgImage, 0, 0, 20);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            g.setClip(108, 177, 92, 22);
                            g.drawImage(bgImage, 0, 0, 20);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            if (menuOffset != -1) {
                                menuOffset += 2;
                            }
                            if (menuOffset == 22) {
                                if (!mirrored) {
                                    if (menuCursor == 1) {
                                        menuCursor = 3;
                                    } else {
                                        menuCursor = 1;
                                    }
                                    menuOffset = -1;
                                } else {
                                    if (menuCursor == 1) {
                                        menuCursor = 3;
                                    } else {
                                        menuCursor = 1;
                                    }
                                    menuOffset = -1;
                                }
                            }
                            break;
                        case 6://GS_GAME_TYPE
                            g.drawImage(bgImage, 0, 0, 20);
                            // Game type entries 4, 5 and 6 wrap within that range; selecting them
                            // picks gameType 3, 5 and 7.
                            menuSlots[0] = menuCursor;
                            for (int i = 1; i < 3; i++) {
                                menuSlots[i] = (byte) (menuSlots[i - 1] + 1);
                                if (menuSlots[i] > 6) {
                                    menuSlots[i] = 4;
                                }
                            }
                            // Slot 3 repeats slot 2 going forward or slot 1 going back, to fill
                            // the row above the focus.
                            if (!mirrored) {
                                menuSlots[3] = menuSlots[2];
                            } else {
                                menuSlots[3] = menuSlots[1];
                            }
                            for (int i = 0; i < 4; i++) {
                                int x = i;
                                if (!mirrored) {
                                    if (i == 3) {
                                        x = -1;
                                    }
                                } else {
                                    if (i == 3) {
                                        x = -2;
                                    }
                                    if (i == 2) {
                                        x = -1;
                                    }
                                }
                                int m = 1;
                                if (mirrored) {
                                    m = -1;
                                }
                                g.setClip(103, 155 + 22 * x - (menuOffset + 1) * m, 92, 15);
                                g.drawImage(menu2IconImage, 103, 155 + 22 * x - menuSlots[i] * 15 - (menuOffset + 1) * m, 20);
                                g.setClip(0, 0, screenWidth, screenHeight);
                                if (i == 0) {
                                    g.setClip(103, 155, 92, 15);
                                    g.clipRect(103, 155 + 22 * x - (menuOffset + 1) * m, 92, 15);
                                    g.drawImage(menu2Image, 103, 155 + 22 * x - menuSlots[i] * 15 - (menuOffset + 1) * m, 20);
                                    g.setClip(0, 0, screenWidth, screenHeight);
                                }
                                if (!mirrored && i == 3 || i == 1) {
                                    g.setClip(103, 155, 92, 15);
                                    g.clipRect(103, 155 + 22 * x - (menuOffset + 1) * m, 92, 15);
                                    g.drawImage(menu2Image, 103, 155 + 22 * x - menuSlots[i] * 15 - (menuOffset + 1) * m, 20);
                                    g.setClip(0, 0, screenWidth, screenHeight);
                                } else if (mirrored && i == 2 || i == 1) {
                                    g.setClip(103, 155, 92, 15);
                                    g.clipRect(103, 155 + 22 * x - (menuOffset + 1) * m, 92, 15);
                                    g.drawImage(menu2Image, 103, 155 + 22 * x - menuSlots[i] * 15 - (menuOffset + 1) * m, 20);
                                    g.setClip(0, 0, screenWidth, screenHeight);
                                }
                            }
                            g.setClip(103, 103, 92, 22);
                            g.drawImage(bgImage, 0, 0, 20);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            g.setClip(103, 199, 92, 22);
                            g.drawImage(bgImage, 0, 0, 20);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            if (menuOffset != -1) {
                                menuOffset += 2;
                            }
                            // Forward, 7 wraps to 4; back, 3 wraps to 6.
                            if (menuOffset == 22) {
                                if (!mirrored) {
                                    menuCursor++;
                                    if (menuCursor > 6) {
                                        menuCursor = 4;
                                    }
                                    menuOffset = -1;
                                } else {
                                    menuCursor--;
                                    if (menuCursor < 4) {
                                        menuCursor = 6;
                                    }
                                    menuOffset = -1;
                                }
                            }
                            break;
                        case 7://GS_GAME_STATS
                            g.drawImage(bgImage, 0, 0, 20);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            menuBox.layout("BACK", 140, 100, 3, screenHeight - 12, 12, 7, screenWidth, screenHeight);
                            menuBox.paint(g);

                            g.drawImage(panelImage, 10, 118, 20);
                            // Labels and scores are laid out into statsBox in turn, each painted
                            // right after its layout, so one box draws both columns.
                            String label = "EASY ^^MEDIUM ^^HARD";
                            for (int i = 0; i < 3; i++) {
                                statsBox.layout(label, 240, 100, 30, 140, 12, 7, screenWidth, screenHeight);
                            }
                            statsBox.paint(g);
                            // Scores appear as decimals in the order of the labels: gameType 3, 5
                            // and 7.
                            String score = "" + bestScores[0] + "^^" + bestScores[1] + "^^" + bestScores[2];
                            for (int i = 0; i < 3; i++) {
                                statsBox.layout(score, 240, 100, 100, 140, 12,	7, screenWidth, screenHeight);
                            }
                            statsBox.paint(g);
                            break;
                        case 8://GS_HELP
                            g.drawImage(bgImage, 0, 0, 20);
                            g.drawImage(panelImage, 10, 118, 20);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            // Page 0 shows the intro text with a down arrow; page 1 shows the
                            // credits with an up arrow.
                            if (helpPage == 0) {
                                introBox.paint(g);
                                g.drawImage(arrowDownImage, screenWidth/2, screenHeight - 20, 17);
                            } else {
                                creditsBox.paint(g);
                                g.drawImage(arrowUpImage, screenWidth/2, 118, 17);
                            }
                            g.setClip(0, 0, screenWidth, screenHeight);
                            menuBox.layout("BACK", 140, 100, 3, screenHeight - 12, 12, 7, screenWidth, screenHeight);
                            menuBox.paint(g);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            break;
                        case 9://GS_GAME_OVER
                            g.drawImage(bgImage, 0, 0, 20);
                            g.drawImage(panelImage, 102, 187, 20);
                            g.drawImage(gameOverImage, 108, 148, 20);
                            // newGame true follows a loss. That branch paints loseBox, resets
                            // battleCount and clears lastGameOver. newGame false follows a won
                            // round. It paints winBox and sets lastGameOver so Play on the main
                            // menu goes straight back to the game. Both set lastGameOver on every
                            // frame this screen is shown.
                            if (newGame) {
                                loseBox.paint(g);
                                battleCount = 0;
                                // NEW GAME and NEXT GAME label the right soft key, which sends
                                // either screen back to the game.
                                menuBox.layout("NEW GAME", 140, 100, screenWidth - 60, screenHeight - 12, 12, 7, screenWidth, screenHeight);
                                menuBox.paint(g);
                                lastGameOver = false;
                            } else {
                                winBox.paint(g);
                                menuBox.layout("NEXT GAME", 140, 100, screenWidth - 64, screenHeight - 12, 12, 7, screenWidth, screenHeight);
                                menuBox.paint(g);
                                lastGameOver = true;
                            }
                            g.setClip(0, 0, screenWidth, screenHeight);
                            menuBox.layout("MENU", 140, 100, 3, screenHeight - 12, 12, 7, screenWidth, screenHeight);
                            menuBox.paint(g);

                            g.setClip(0, 0, screenWidth, screenHeight);
                            break;


                    }
                    // Game screen overlay, drawn after the switch whenever state is 2, including
                    // the frame in which a round ends.
                    if (state == 2) {//GS_GAME_PAGE
                        g.setClip(0, 0, screenWidth, screenHeight);
                        // Draws the wheel image for wheelFrame; each of the four images has its
                        // own y offset.
                        if (wheelFrame == 0) {
                            g.drawImage(wheel1Image, 0, 38, 20);
                        }
                        if (wheelFrame == 1) {
                            g.drawImage(wheel2Image, 0, 23, 20);
                        }
                        if (wheelFrame == 2) {
                            g.drawImage(wheel3Image, 0, 25, 20);
                        }
                        if (wheelFrame == 3) {
                            g.drawImage(wheel4Image, 0, 28, 20);
                        }
                        // The wheel steps on every third frame, cycling through four images.
                        if (frameCounter % 3 == 0) {
                            wheelFrame++;
                        }
                        if (wheelFrame == 4) {
                            wheelFrame = 0;
                        }
                        frameCounter++;
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL));
                        // Digits are cut from a strip of 8-pixel glyphs: each is drawn shifted
                        // left by digit * 8 under an 8 by 10 clip. Chances 150 puts 0 at 180, 5 at
                        // 172 - 40 and 1 at 164 - 8. The hundreds digit is chances / 100 with no
                        // modulo.
                        g.setClip(180, 21, 8, 10);
                        g.drawImage(digitsImage, 180 - chances % 10 * 8, 21, 20);
                        g.setClip(172, 21, 8, 10);
                        g.drawImage(digitsImage, 172 - chances / 10 % 10 * 8, 21, 20);
                        g.setClip(164, 21, 8, 10);
                        g.drawImage(digitsImage, 164 - chances / 100 * 8, 21, 20);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        // The round counter shows battleCount + 1, so the first round reads 001;
                        // the value is lowered again straight after drawing.
                        battleCount++;
                        g.setClip(154, 9, 8, 10);
                        g.drawImage(digitsImage, 154 - battleCount % 10 * 8, 9, 20);
                        g.setClip(146, 9, 8, 10);
                        g.drawImage(digitsImage, 146 - battleCount / 10 % 10 * 8, 9, 20);
                        g.setClip(138, 9, 8, 10);
                        g.drawImage(digitsImage, 138 - battleCount / 100 * 8, 9, 20);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        battleCount--;
                        // The board counts as cleared when columns 0 to 7 are empty in every lane.
                        // The break ends only the scan of that column; the outer loop still runs,
                        // but the result is already settled.
                        boolean empty = true;
                        boolean gameOver = true;
                        for (int i = 0; i < 8; i++) {
                            for (int j = 0; j < board[0].length; j++) {
                                if (board[i][j] != 7) {
                                    empty = false;
                                    break;
                                }
                            }
                        }
                        // Winning raises battleCount for good, keeps the higher best for the
                        // current game type, saves the scores to slot 1, refills the board and
                        // switches to the win screen.
                        if (empty) {
                            battleCount++;
                            if (gameType == 3 && bestScores[0] <= battleCount) {
                                bestScores[0] = battleCount;
                            } else if (gameType == 5 && bestScores[1] <= battleCount) {
                                bestScores[1] = battleCount;
                            } else if (gameType == 7 && bestScores[2] <= battleCount) {
                                bestScores[2] = battleCount;
                            }
                            saveProgress(1);
                            resetBoard();
                            state = 9;//GS_GAME_OVER
                            gameOver = false;
                            newGame = false;
                        }
                        // The round is lost when no lane has column 7 or 6 empty and no lane's
                        // column 7 matches the player's piece in that lane. One lane with column 6
                        // free is enough to go on.
                        for (int i = 0; i < 12; i++) {
                            if (board[7][i] == 7 || board[6][i] == 7 || board[7][i] == board[8][i]) {
                                gameOver = false;
                                break;
                            }
                        }
                        // Both loss checks wait for a running throw to finish, so a last throw can
                        // still clear matches.
                        if (gameOver == true && !dropping) {
                            battleCount = 0;
                            state = 9;//GS_GAME_OVER
                            resetBoard();
                            newGame = true;
                        }
                        // Running out of chances is a loss as well; the game-over screen then
                        // clears battleCount.
                        if (chances == 0 && !dropping) {
                            resetBoard();
                            newGame = true;
                            state = 9;//GS_GAME_OVER
                        }
                        // Draws all 120 cells using each value as the frame: columns 0 to 7 from x
                        // 8 in 20-pixel steps, the player's row at x 187 and the scrapyard at x
                        // 213 with a crack overlay on filled cells. Lane i sits at y screenHeight
                        // - 36 - 20i, so lane 0 is lowest.
                        for (int j = 0; j < board.length; j++) {
                            for (int i = 0; i < board[0].length; i++) {
                                if (j <= 7) {
                                    g.setClip(8 + j * 20, screenHeight - 36 - i * 20, 20, 20);
                                    g.drawImage(blocksImage, 8 + j * 20 - board[j][i] * 20, screenHeight - 36 - i * 20, 20);
                                    g.setClip(0, 0, screenWidth, screenHeight);
                                } else if (j == 8) {
                                    g.setClip(8 + (j + 1) * 20 - 1, screenHeight - 36 - i * 20, 20, 20);
                                    g.drawImage(blocksImage, 8 + (j + 1) * 20 - board[j][i] * 20 - 1, screenHeight - 36 - i * 20, 20);
                                    g.setClip(0, 0, screenWidth, screenHeight);
                                } else if (j == 9) {
                                    g.setClip(8 + (j + 1) * 20 + 5, screenHeight - 36 - i * 20, 20, 20);
                                    g.drawImage(blocksImage, 8 + (j + 1) * 20 - board[j][i] * 20 + 5, screenHeight - 36 - i * 20, 20);
                                    g.setClip(0, 0, screenWidth, screenHeight);
                                    if (board[j][i] != 7) {
                                        g.drawImage(cracksImage, 8 + (j + 1) * 20 + 5, screenHeight - 36 - i * 20, 20);
                                    }
                                }
                            }
                        }
                        // Draws and ages each blast: states 1 and 2 draw the whole blast image, 3
                        // and 4 draw six fragments spread around the cell, 5 and 6 draw nothing,
                        // and 7 wraps to 0 to free the entry. A blast thus lasts six frames.
                        for (int i = 0; i <= effectCount; i++) {
                            if (effectStates[i] != 0) {
                                // Blasts use the same geometry as the board, with the column taken
                                // from effectCols and the lane from effectRows.
                                int left = 8 + effectCols[i] * 20;
                                int top = screenHeight - 36 - effectRows[i] * 20;
                                switch (effectStates[i]) {
                                    case 1:
                                    case 2:
                                        g.drawImage(blastImage, left - blastOffsetX[0], top - blastOffsetY[0], 20);
                                        break;
                                    case 3:
                                    case 4:
                                        g.setClip(left - 5, top - 9, blastWidths[0], blastHeights[0]);
                                        g.drawImage(blastImage, left - 5 - blastOffsetX[0], top - 9 - blastOffsetY[0], 20);
                                        g.setClip(left - 14, top + 3, blastWidths[1], blastHeights[1]);
                                        g.drawImage(blastImage, left - blastOffsetX[1] - 14, top - blastOffsetY[1] + 3, 20);
                                        g.setClip(left - 6, top + 18, blastWidths[2], blastHeights[2]);
                                        g.drawImage(blastImage, left - blastOffsetX[2] - 6, top - blastOffsetY[2] + 18, 20);
                                        g.setClip(left + 9, top + 10, blastWidths[3], blastHeights[3]);
                                        g.drawImage(blastImage, left + 9 - blastOffsetX[3], top - blastOffsetY[3] + 10, 20);
                                        g.setClip(left + 17, top - 7, blastWidths[4], blastHeights[4]);
                                        g.drawImage(blastImage, left + 17 - blastOffsetX[4], top - blastOffsetY[4] - 7, 20);
                                        g.setClip(left + 18, top + 19, blastWidths[5], blastHeights[5]);
                                        g.drawImage(blastImage, left + 18 - blastOffsetX[5], top - blastOffsetY[5] + 19, 20);
                                        break;
                                }
                            }
                            if (effectStates[i] != 0) {
                                effectStates[i]++;
                            }
                            if (effectStates[i] >= 7) {
                                effectStates[i] = 0;
                            }
                        }
                        // Advances a throw one step per frame: first the straight run along the
                        // lane, then any sideways slide, then the resolution that removes matches.
                        if (dropping) {
                            // Each step moves the piece one column toward column 0, from the
                            // player's row on the first step, and empties the cell behind it. With
                            // stackHeights 4 it moves into columns 7, 6 and 5 over three frames
                            // and ends in column 5.
                            if (dropStep < stackHeights[cursorColumn]) {
                                if (frameCounter % 1 == 0) {
                                    // Entering a non-empty cell means that cell matched the thrown
                                    // piece, so a blast is recorded there before the cell is
                                    // overwritten. effectCols takes the board's first index and
                                    // effectRows the lane, matching how paint positions the blast.
                                    // The effect arrays hold 12 entries.
                                    if (board[8 - dropStep][cursorColumn] != 7) {
                                        effectStates[effectCount] = 1;
                                        effectCols[effectCount] = 8 - dropStep;
                                        effectRows[effectCount] = cursorColumn;
                                        effectCount++;
                                    }
                                    board[8 - dropStep][cursorColumn] = board[9 - dropStep][cursorColumn];
                                    board[9 - dropStep][cursorColumn] = 7;
                                    dropStep++;
                                }
                            } else if (frameCounter % 1 == 0) {
                                // y = 9 - stackHeights is the column where the straight run ended,
                                // column 5 for stackHeights 4, the same column computeColumn used
                                // for the slide.
                                int y = 7 - (stackHeights[cursorColumn] - 2);
                                // The slide moves the piece one lane toward lane 0 per frame until
                                // it has passed sideCounts lanes, recording a blast in any
                                // occupied cell before overwriting it. For a lane that was not
                                // pending, sideCounts is 0 and the slide is skipped.
                                if (sideStep <= sideCounts[cursorColumn]) {
                                    if (board[y][cursorColumn - sideStep] != 7) {
                                        effectStates[effectCount] = 1;
                                        effectCols[effectCount] = y;
                                        effectRows[effectCount] = cursorColumn - sideStep;
                                        effectCount++;
                                    }
                                    board[y][cursorColumn - sideStep] = board[y][cursorColumn - sideStep + 1];
                                    board[y][cursorColumn - sideStep + 1] = 7;
                                    sideStep++;
                                } else {
                                    // Resolution: the dirt mark goes to the slide's end cell. A
                                    // match on the straight run removes the thrown piece where it
                                    // stopped, and a match on the slide removes the cell where the
                                    // slide stopped.
                                    hitX = 8 + y * 20 - 11;
                                    hitY = screenHeight - 36 - (cursorColumn - sideStep + 1) * 20 + 3;
                                    if (columnFlags[cursorColumn]) {
                                        board[9 - stackHeights[cursorColumn]][cursorColumn] = 7;
                                    }
                                    if (crossFlags[cursorColumn][y]) {
                                        board[y][cursorColumn - sideCounts[cursorColumn]] = 7;
                                    }
                                    // Any removal marks a hit with 15, which draws no mark;
                                    // otherwise 1 starts the miss mark.
                                    if (columnFlags[cursorColumn] || crossFlags[cursorColumn][y]) {
                                        hitState = 15;
                                    } else {
                                        hitState = 0;
                                    }
                                    if (hitState != 15) {
                                        hitState = 1;
                                    }
                                    // The throw ends only once the newest blast has reached state
                                    // 6, or was already freed during a long slide, or no blast was
                                    // recorded. This lets removed pieces finish their blast before
                                    // the board settles.
                                    if (effectCount == 0 || effectStates[effectCount - 1] >= 6 || effectStates[effectCount - 1] == 0) {
                                        dropping = false;
                                        // For every column that matched, the lanes from this one
                                        // up shift down one lane and lane 11 empties, so pieces
                                        // above the cleared cells drop into place.
                                        if (columnFlags[cursorColumn]) {
                                            System.out.println("sdsdsdsds" + effectStates[effectCount - 1] + " " + effectCount);
                                            for (int i = 0; i < 8; i++) {
                                                if (rowFlags[cursorColumn][i]) {
                                                    for (int j = cursorColumn; j < 11; j++) {
                                                        board[i][j] = board[i][j + 1];
                                                    }
                                                    board[i][11] = 7;
                                                }
                                                rowFlags[cursorColumn][i] = false;
                                            }
                                        }
                                        // Flags are cleared and every lane recomputed because both
                                        // the columns and the player's row have changed.
                                        for (int i = 0; i < 12; i++) {
                                            columnFlags[i] = false;
                                        }
                                        for (int i = 0; i < 12; i++) {
                                            computeColumn(i);
                                        }
                                    }
                                }
                            }
                            // Runs on the first frame of a throw, after the first step has moved
                            // the piece out of the player's row: the row from this lane up shifts
                            // down one lane, a random piece fills lane 11, and the dirt mark
                            // beside the arrow starts.
                            if (placing) {
                                for (int j = cursorColumn; j < 11; j++) {
                                    board[8][j] = board[8][j + 1];
                                }
                                board[8][11] = (byte) Math.abs(random.nextInt() % gameType);
                                placing = false;
                                arrowX = 177;
                                arrowY = screenHeight - 36 - cursorColumn * 20 + 3;
                                animState = 1;
                            }
                            g.setClip(0, 0, screenWidth, screenHeight);
                        }
                        // The arrow is drawn last, beside the player's row, at the y of
                        // cursorColumn.
                        g.drawImage(selectionArrowImage, 171, screenHeight - 40 - cursorColumn * 20 + 3, 20);
                    }
                    // These marks run outside the state check, so one that has started finishes
                    // even after the screen changes.
                    if (hitState != 0 && hitState < 3) {
                        g.drawImage(dirtImage, hitX, hitY, 20);
                        hitState++;
                    }
                    if (animState > 1 && animState < 4) {
                        g.drawImage(dirtImage, arrowX, arrowY, 20);
                    }
                    if (animState != 0) {
                        animState++;
                    }
                    
                    
                }
                
                else{
                    
                    // Loading step 15 still runs on the frame that sets loaded, and the first game
                    // screen appears on the next repaint.
                    if(loadStep>=15){
                        loaded = true;
                    }
                    g.setColor(0xffffff);
                    g.fillRect(0,0,screenWidth,screenHeight);
                    g.drawImage(loaderImage,screenWidth/2,screenHeight/2 - loaderImage.getHeight()/2, 17);
                    // One progress square per step already run, 7 pixels apart.
                    for(int i = 0; i<loadStep; i++){
                        g.drawImage(loaderSquareImage,screenWidth/2 - loaderImage.getWidth()/2 + i*7 + 10, screenHeight - loaderImage.getHeight()/2 + 107, 20);
                    }
                    
                    // load one step of resources per frame
                    try {
                        // An exception skips the rest of the current step, which is not tried
                        // again because loadStep still advances.
                        switch(loadStep){
                            case 0:
                                blocksImage = Image.createImage("/blocks.png");
                                // The intro and credits boxes are laid out here once and painted
                                // by the help screen.
                                introBox.layout(introText, 240, 100, 10, 118, 12, 13, screenWidth, screenHeight);
                                creditsBox.layout(creditsText, 250, 100, 10, 135, 12, 13, screenWidth, screenHeight);
                                break;
                            case 1:
                                selectionArrowImage = Image.createImage("/selection_arrow.png");
                                 break;
                            case 2:
                                bgImage = Image.createImage("/bg.png");
                                // controlsBox is laid out from controlsText and storyBox from
                                // storyText. The options screen paints them by box name, and
                                // the scroll keys act on storyBox.
                                controlsBox.layout(controlsText , 200, 100, 10, 118, 12, 12, screenWidth, screenHeight);
                                 break;
                            case 3:
                                introImage = Image.createImage("/intro.png");
                                storyBox.layout(storyText, 200, 100, 10, 118, 12, 12, screenWidth, screenHeight);
                                 break;
                            case 4:
                                gameImage = Image.createImage("/game.png");
                                // The game-over screen picks between these two by newGame.
                                winBox.layout(winText, 140, 100, 103, 190, 12, 12, screenWidth, screenHeight);
                                loseBox.layout(loseText, 140, 100, 103, 190, 12, 12, screenWidth, screenHeight);
                                 break;
                            case 5:
                                menu1Image = Image.createImage("/menu1.png");
                                menu1IconImage = Image.createImage("/menu1i.png");
                                 break;
                            case 6:
                                menu2Image = Image.createImage("/menu2.png");
                                menu2IconImage = Image.createImage("/menu2i.png");
                                 break;
                            case 7:
                                cracksImage = Image.createImage("/cracks.png");
                                digitsImage = Image.createImage("/digits.png");
                                 break;
                            case 8:
                                dirtImage = Image.createImage("/dirt.png");
                                blastImage = Image.createImage("/blast.png");
                                 break;
                            case 9:
                                wheel1Image = Image.createImage("/wheel1.png");
                                wheel2Image = Image.createImage("/wheel2.png");
                                wheel3Image = Image.createImage("/wheel3.png");
                                wheel4Image = Image.createImage("/wheel4.png");
                                 break;
                            case 10:
                                gameOverImage = Image.createImage("/gameover.png");
                                wheel4Image = Image.createImage("/wheel4.png");
                                
                                // turn the near-black pixels of the wheels semi-transparent
                                try {
                                    // The bounds are opaque ARGB ints. The test compares whole
                                    // ints, so it matches any opaque pixel whose RGB value is at
                                    // most 0x111111, for example 0xFF0000FF. Matches become
                                    // 0x77000000. createRGBImage with processAlpha true keeps that
                                    // alpha.
                                    int[] pixels = new int[wheel1Image.getWidth() * wheel1Image.getHeight()];
                                    wheel1Image.getRGB(pixels, 0, wheel1Image.getWidth(), 0, 0, wheel1Image.getWidth(), wheel1Image.getHeight());
                                    for (int i = 0; i < pixels.length; i++) {
                                        if (pixels[i] >= 0xFF000000 && pixels[i] <= 0xFF111111) {
                                            pixels[i] = 0x77000000;
                                        }
                                    }
                                    wheel1Image = Image.createRGBImage(pixels, wheel1Image.getWidth(), wheel1Image.getHeight(), true);
                                    pixels = new int[wheel2Image.getWidth() * wheel2Image.getHeight()];
                                    wheel2Image.getRGB(pixels, 0, wheel2Image.getWidth(), 0, 0, wheel2Image.getWidth(), wheel2Image.getHeight());
                                    for (int i = 0; i < pixels.length; i++) {
                                        if (pixels[i] >= 0xFF000000 && pixels[i] <= 0xFF111111) {
                                            pixels[i] = 0x77000000;
                                        }
                                    }
                                    wheel2Image = Image.createRGBImage(pixels, wheel2Image.getWidth(), wheel2Image.getHeight(), true);
                                } catch (Exception e) {
                                }       
                                 break;
                            case 11:
                                try {
                                    int[] pixels = new int[wheel3Image.getWidth() * wheel3Image.getHeight()];
                                    wheel3Image.getRGB(pixels, 0, wheel3Image.getWidth(), 0, 0, wheel3Image.getWidth(), wheel3Image.getHeight());
                                    for (int i = 0; i < pixels.length; i++) {
                                        if (pixels[i] >= 0xFF000000 && pixels[i] <= 0xFF111111) {
                                            pixels[i] = 0x77000000;
                                        }
                                    }
                                    wheel3Image = Image.createRGBImage(pixels, wheel3Image.getWidth(), wheel3Image.getHeight(), true);
                                    pixels = new int[wheel4Image.getWidth() * wheel4Image.getHeight()];
                                    wheel4Image.getRGB(pixels, 0, wheel4Image.getWidth(), 0, 0, wheel4Image.getWidth(), wheel4Image.getHeight());
                                    for (int i = 0; i < pixels.length; i++) {
                                        if (pixels[i] >= 0xFF000000 && pixels[i] <= 0xFF111111) {
                                            pixels[i] = 0x77000000;
                                        }
                                    }
                                    wheel4Image = Image.createRGBImage(pixels, wheel4Image.getWidth(), wheel4Image.getHeight(), true);
                                } catch (Exception e) {
                                    
                                }
                                 break;
                            case 12:
                                // Slot 0 holds the board as 120 one-byte characters, 12 per column
                                // in lane order.
                                for (int i = 0; i < saveSlots.length; i++) {
                                    saveSlots[i] = new SaveSlot(SuddenStroke.this, i);
                                }
                                String text;
                                // readData returns null on the run that creates the store, and the
                                // step is then skipped. A slot still holding "~" gets the current
                                // board written.
                                if ((text = SaveSlot.readData(saveSlots[0])) != null) {
                                    if (text.equals("~")) {
                                        saveProgress(0);
                                    } else {
                                        // Column i comes back from bytes 12i to 12i + 11, so
                                        // column 2 comes from bytes 24 to 35.
                                        byte[] bytes = text.getBytes();
                                        for (int i = 0; i < 10; i++) {
                                            board[i] = new String(bytes, i * 12, 12).getBytes();
                                        }
                                    }
                                }
                                // Lane data is computed for the board as it now stands, so a
                                // restored game can be thrown into at once.
                                for (int i = 0; i < board[0].length; i++) {
                                    computeColumn(i);
                                }
                                 break;
                            case 13:
                                if ((text = SaveSlot.readData(saveSlots[1])) != null) {
                                    if (text.equals("~")) {
                                        saveProgress(1);
                                    } else {
                                        byte[] bytes = text.getBytes();
                                        // The best scores are the first three bytes of slot 1.
                                        bestScores = new String(bytes, 0, 3).getBytes();
                                    }
                                }
                                 break;
                            case 14:
                                if ((text = SaveSlot.readData(saveSlots[2])) != null) {
                                    if (text.equals("~")) {
                                        // saveProgress has no case for 2, so nothing is written
                                        // and gameLoaded keeps its initial 0.
                                        saveProgress(2);
                                    } else {
                                        // Slot 2 holds digits as written by the right soft key.
                                        // Digit 0 is gameLoaded, digit 1 gameType, then
                                        // battleCount up to the comma and chances after it. For
                                        // example, "1312,99" gives 1, 3, 12 and 99. A record with
                                        // no comma has battleCount in digit 2 and chances in all
                                        // the digits after it: the cleared "0000" reads 0 chances.
                                        byte[] bytes = text.getBytes();
                                        System.out.println("    ';''''" + bytes.length);
                                        // restore the state of the interrupted game
                                        gameLoaded = Byte.parseByte(new String(bytes, 0, 1));
                                        gameType = Byte.parseByte(new String(bytes, 1, 1));
                                        int comma = text.indexOf(',');
                                        String num_value = comma < 0 ? new String(bytes, 2, 1) : text.substring(2, comma);
                                        battleCount = Byte.parseByte(num_value);
                                        // A record of only three digits reuses battleCount's digit
                                        // for chances, so "013" gives gameLoaded 0, gameType 1,
                                        // battleCount 3 and chances 3.
                                        if (bytes.length > 3) {
                                            num_value = text.substring(comma < 0 ? 3 : comma + 1);
                                        }
                                        chances = Short.parseShort(num_value);
                                        System.out.println("game_loaded " + gameLoaded);
                                        System.out.println("type " + gameType);
                                        System.out.println("no_of_battles " + battleCount);
                                        System.out.println("no_of_chances " + chances);
                                    }
                                }
                                 break;
                            case 15:
                                // 230 * 183 pixels, all set to the same translucent value as the
                                // wheel pass. This gives the panel drawn behind text.
                                int[] pixels = new int[230 * 183];
                                for (int i = 0; i < pixels.length; i++) {
                                    pixels[i] = 0x77000000;
                                }
                                panelImage = Image.createRGBImage(pixels, 230, 183, true);
                                
                                // Starts the title music, which plays only if sound is on; the
                                // main menu then opens on entry 0.
                                this.playMusic(0);
                                menuCursor = 0;
                                 break;
                        }
                    } catch (Exception e) {
                        System.out.println("Images cannot be loaded in the paint "+loadStep +"  " + e);
                    }
                    // Advances even after a failed step.
                    loadStep++;
                
                }
                
                }

            // Writes slot 0 as the ten columns, each turned into 12 one-byte characters, or slot 1
            // as the three best-score bytes; other ids write nothing.
            public final void saveProgress(int id) {
                String save_data = new String();
                if (id == 0) {
                    for (int i = 0; i < 10; i++) {
                        save_data = save_data + new String(board[i]);
                    }
                    SaveSlot.writeData(saveSlots[id], save_data);
                }
                if (id == 1) {
                    SaveSlot.writeData(saveSlots[id], new String(bestScores));
                }
            }

            // Starts a round. Each board[i] for i 0..7 is filled from lane 0 up to a random height
            // below colMaxHeight[i]. For board[0], Math.abs(nextInt() % 11) gives 0..10 cells.
            // board[7] always starts empty because % 1 is 0. The player's row 8 is filled in all
            // 12 lanes, and the scrapyard 9 is emptied together with scrapCount.
            public final void resetBoard() {
                hitState = 0;
                scrapCount = 0;
                byte[] colMaxHeight = {11, 10, 9, 7, 9, 6, 6, 1};
                byte[] colHeight = new byte[12];
                for (int i = 0; i < 8; i++) {
                    colHeight[i] = (byte) Math.abs(random.nextInt() % colMaxHeight[i]);
                }
                colHeight[8] = 12;
                colHeight[9] = 0;
                // Each round starts with 150 chances.
                chances = 150;
                for (int i = 0; i < board.length; i++) {
                    for (int j = 0; j < board[0].length; j++) {
                        if (j < colHeight[i]) {
                            board[i][j] = (byte) Math.abs(random.nextInt() % gameType);
                        } else {
                            board[i][j] = 7;
                        }
                    }
                }
                // Stops any throw in progress and recomputes every lane for the new board.
                dropping = false;
                for (int i = 0; i < 12; i++) {
                    columnFlags[i] = false;
                }
                for (int i = 0; i < board[0].length; i++) {
                    computeColumn(i);
                }
                System.out.println("in reset");
            }

            // Stops and releases any current player before loading the new file. A prefetched
            // player starts only when sound is on; otherwise it is released again. Errors are
            // logged.
            public final void playMusic(int fileID) {
                try {
                    stopMusic();

                    player = null;
                    String soundFile = midiFiles[fileID];
                    // The stream of the player just closed is closed before the next one opens.
                    if (midiStream != null) {
                        midiStream.close();
                    }
                    midiStream = getClass().getResourceAsStream(soundFile);
                    player = Manager.createPlayer(midiStream, "audio/midi");
                    player.realize();
                    player.prefetch();
                    if (player != null && player.getState() == Player.PREFETCHED && soundOn) {
                        player.start();
                    } else {
                        stopMusic();
                        player = null;
                    }
                } catch (Exception e) {
                    System.out.println("error in playing sound" + e);
                }
            }

            // Steps the player down one state per check, each check reading the state again, so a
            // started player is stopped, deallocated and closed in one call. The field is set to
            // null in every case.
            final void stopMusic() throws MediaException {

                if (player != null) {
                    if (player.getState() == Player.STARTED) {
                        player.stop();
                    }
                    if (player.getState() == Player.PREFETCHED) {
                        player.deallocate();
                    }
                    if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED) {
                        player.close();
                    }
                }
                player = null;
                System.gc();
            }

            // Works out for lane x where a throw of the player's piece board[8][x] goes. The
            // straight scan runs from column 7 toward 0 over empty and matching cells and stops at
            // the first other piece, or at an empty cell after a match. With columns 7 and 6
            // empty, 5 matching and 4 empty it sets stackHeights 4 and flags column 5.
            public final void computeColumn(int x) {
                boolean any_found = false;
                // Starts at 1 so that stackHeights - 1 counts the cells passed; the flags for this
                // lane are reset first.
                stackHeights[x] = 1;
                sideCounts[x] = 0;
                for (int i = 0; i < 8; i++) {
                    rowFlags[x][i] = false;
                    crossFlags[x][i] = false;
                }
                for (int i = 7; i >= 0; i--) {
                    if (board[i][x] == 7 || board[i][x] == board[8][x]) {
                        if (board[i][x] == board[8][x]) {
                            any_found = true;
                            columnFlags[x] = true;
                            pendingFlags[x] = false;
                            rowFlags[x][i] = true;
                        }
                        if (any_found && board[i][x] == 7) {
                            break;
                        }
                        // Matching cells are counted too, so consecutive matches are all passed:
                        // column 7 empty, 6 and 5 matching and 4 another kind give stackHeights 4.
                        stackHeights[x]++;
                    } else {
                        break;
                    }
                }
                // A slide is looked for only when the run passed a free cell without any match and
                // the lane is above lane 0, since lane 0 has nothing below.
                if (stackHeights[x] == 1 || any_found || x == 0) {
                    pendingFlags[x] = false;
                } else {
                    pendingFlags[x] = true;
                }
                if (pendingFlags[x]) {
                    // row is the last free column reached, so stackHeights 3 gives 7 - 1 = 6. The
                    // scan goes down through the lanes below x in that column over empty and
                    // matching cells, counting each, and unlike the straight scan it carries on
                    // past a match.
                    int row = 7 - (stackHeights[x] - 2);
                    for (int j = x - 1; j >= 0; j--) {
                        if (board[row][j] == 7 || board[row][j] == board[8][x]) {
                            if (board[row][j] == board[8][x]) {
                                System.out.println(board[8][x] + "//" + board[row][j]);
                                marks[row][j] = true;
                                crossFlags[x][row] = true;
                            }
                            sideCounts[x]++;
                        } else {
                            break;
                        }
                    }
                }
                // Resets the animation counters; lanes are recomputed after every throw, scrap,
                // reset and load, so both are 1 when a throw starts.
                dropStep = 1;
                sideStep = 1;
            }

            // Soft keys are matched by raw code, two codes each, and digits by their key codes. Any
            // other code falls through to its game action.
            public final void keyPressed(int keyCode) {
                switch (keyCode) {
                    case -203:
                    case -7: // right soft key
                        if (state == 2) {//GS_GAME_PAGE
                            // Save & Exit writes the board to slot 0. Slot 2 gets "1", gameType,
                            // battleCount, a comma and chances, for example "1312,99", so the
                            // next launch reads gameLoaded 1 and offers to continue.
                            // notifyDestroyed ends the MIDlet without calling destroyApp.
                            saveProgress(0);
                            // keep what is needed to resume this game
                            SaveSlot.writeData(saveSlots[2], "1" + gameType + battleCount + "," + chances);
                            notifyDestroyed();
                        } else if (state == 9) {//GS_GAME_OVER
                            // From game over the right soft key starts the next round on the board
                            // that resetBoard already refilled.
                            state = 2;
                        }
                        break;
                    case -202:
                    case -6: // left soft key
                        // The left soft key mirrors select in the menus, except that on the main
                        // menu it acts even during a scroll, from the options list it goes back to
                        // the main menu, from the game it opens the game menu, and from game over
                        // it returns to the main menu after a loss or the game menu after a win.
                        if (loaded == true) {
                            if (state == 0) {//GS_INTRO
                                state = 1;//GS_MENU
                            } else if (state == 1) {//GS_MENU
                                if (menuCursor == 0) {
                                    // Play: a saved game goes to the continue screen focused on
                                    // resume; after an earlier Play the game resumes as it was;
                                    // otherwise the type menu opens on entry 4. lastGameOver is
                                    // set afterwards in every case.
                                    if (gameLoaded == 1) {
                                        state = 5;//GS_CONTINUE
                                        menuCursor = 3;
                                    } else if (lastGameOver) {
                                        state = 2;
                                    } else {
                                        state = 6;//GS_GAME_TYPE
                                        menuCursor = 4;
                                    }
                                    lastGameOver = true;
                                } else if (menuCursor == 1) {
                                    menuCursor = 2;
                                    state = 4;//GS_OPTIONS
                                } else if (menuCursor == 4) {
                                    state = 7;//GS_GAME_STATS
                                } else if (menuCursor == 5) {
                                    // Entry 5 turns sound on and moves focus to 6, the entry shown
                                    // while sound is on; entry 6 does the reverse, stopping the
                                    // current music first as key 5 does.
                                    menuCursor = 6;
                                    soundOn = true;
                                } else if (menuCursor == 6) {
                                    try {
                                        stopMusic();
                                    } catch (Exception e) {
                                    }
                                    soundOn = false;
                                    menuCursor = 5;
                                } else if (menuCursor == 7) {
                                    state = 8;//GS_HELP
                                } else if (menuCursor == 8) {
                                    // Quitting from the menus saves nothing; only the right soft
                                    // key on the game screen writes the resume data.
                                    notifyDestroyed();
                                }
                            } else if (state == 3) {//GS_GAMEMENU
                                // Game menu: 0 returns to the game, 1 starts a new game through
                                // the type menu, 2 goes to the main menu, 8 quits.
                                if (menuCursor == 0) {
                                    state = 2;
                                } else if (menuCursor == 1) {
                                    state = 6;//GS_GAME_TYPE
                                    menuCursor = 4;
                                } else if (menuCursor == 2) {
                                    state = 1;//GS_MENU
                                    menuCursor = 0;
                                } else if (menuCursor == 8) {
                                    notifyDestroyed();
                                }
                            } else if (state == 5) {//GS_CONTINUE
                                try {
                                    stopMusic();
                                } catch (Exception e) {
                                }
                                // clear the stored game
                                SaveSlot.writeData(saveSlots[2], "0000");
                                gameLoaded = 0;
                                state = 6;//GS_GAME_TYPE
                                // Entry 3 keeps the board, type, round and chances restored at
                                // start-up and returns to the game; entry 1 goes to the type menu.
                                if (menuCursor == 3) {
                                    state = 2;
                                }
                                menuCursor = 4;
                            } else if (state == 6) {//GS_GAME_TYPE
                                try {
                                    stopMusic();
                                } catch (Exception e) {
                                }
                                // Choosing a type stops the menu music, sets gameType from the
                                // entry and starts a fresh round with resetBoard.
                                state = 2;
                                if (menuCursor == 4) {
                                    gameType = 3;
                                } else if (menuCursor == 5) {
                                    gameType = 5;
                                } else {
                                    gameType = 7;
                                }
                                resetBoard();
                            } else if (state == 4) {//GS_OPTIONS
                                // In options, the left soft key leaves a text page for the list,
                                // or leaves the list for the main menu.
                                if (subMenu == 1 || subMenu == 2) {
                                    subMenu = 0;
                                } else if (subMenu == 0) {
                                    state = 1;
                                    menuCursor = 0;
                                }
                            } else if (state == 8 || state == 7) {//GS_HELP, GS_GAME_STATS
                                state = 1;
                            } else if (state == 2) {//GS_GAME_PAGE
                                // From the game it opens the game menu on entry 0; the board and
                                // any throw stay as they are.
                                state = 3;
                                menuCursor = 0;
                            } else if (state == 9) {//GS_GAME_OVER
                                if (newGame) {
                                    state = 1;
                                    menuCursor = 0;
                                } else {
                                    menuCursor = 0;
                                    state = 3;
                                }
                            }
                        }
                        break;
                    // These digit keys do nothing, and they never reach the game-action mapping
                    // below.
                    case Canvas.KEY_NUM0:
                    case Canvas.KEY_NUM1:
                    case Canvas.KEY_NUM3:
                    case Canvas.KEY_NUM7:
                    case Canvas.KEY_NUM9:
                    case Canvas.KEY_POUND:
                    case Canvas.KEY_STAR:
                        break;
                    case Canvas.KEY_NUM2:
                        // Key 2 starts an upward scroll in the menus, moves the arrow up one lane
                        // in the game, and scrolls the story text back.
                        if (state == 1) {//GS_MENU
                            if (menuOffset == -1) {
                                menuOffset = 0;
                                mirrored = false;
                            }
                        } else if (state == 2) {//GS_GAME_PAGE
                            // The lane can't change while a throw runs; 11 wraps to 0.
                            if (!dropping) {
                                cursorColumn++;
                                if (cursorColumn > 11) {
                                    cursorColumn = 0;
                                }
                            }
                        } else if (state == 3) {//GS_GAMEMENU
                            if (menuOffset == -1) {
                                menuOffset = 0;
                                mirrored = false;
                            }
                        } else if (state == 4 && subMenu == 0) {//GS_OPTIONS
                            if (menuOffset == -1) {
                                menuOffset = 0;
                                mirrored = false;
                            }
                        } else if (state == 4 && subMenu == 2) {//GS_OPTIONS
                            // Scrolling back stops at the first line.
                            if (storyBox.scrollLines > 0) {
                                storyBox.scrollLines--;
                            }
                        } else if (state == 6) {//GS_GAME_TYPE
                            if (menuOffset == -1) {
                                menuOffset = 0;
                                mirrored = false;
                            }
                        } else if (state == 5) {//GS_CONTINUE
                            if (menuOffset == -1) {
                                menuOffset = 0;
                                mirrored = false;
                            }
                        }
                        break;
                    case Canvas.KEY_NUM4:
                        if (state == 1) {//GS_MENU
                            // Key 4 on the main menu does nothing.
                            return;
                        } else if (state == 2) {//GS_GAME_PAGE
                            try {
                                System.out.println("drop pressed");
                                // A lane with stackHeights 1 is blocked at column 7 and the press
                                // is ignored. Otherwise a throw starts only if none is running: it
                                // plays the throw sound, which replaces any music, spends a chance
                                // and clears the blast list.
                                if ((stackHeights[cursorColumn] == 1) && !dropping && !placing) {
                                    dropping = false;
                                } else {
                                    if (!dropping && !placing) {
                                        playMusic(3);
                                        chances--;
                                        dropping = true;
                                        placing = true;
                                        effectCount = 0;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        break;
                    case Canvas.KEY_NUM5:
                        if (loaded == true) {
                            if (state == 0) {//GS_INTRO
                                state = 1;//GS_MENU
                            } else if (state == 1) {//GS_MENU
                                // Main menu selection waits until any scroll has finished.
                                if (menuOffset == -1) {
                                    if (menuCursor == 0) {
                                        if (gameLoaded == 1) {
                                            state = 5;//GS_CONTINUE
                                            menuCursor = 3;
                                        } else if (lastGameOver) {
                                            state = 2;
                                        } else {
                                            state = 6;//GS_GAME_TYPE
                                            menuCursor = 4;
                                        }
                                        lastGameOver = true;
                                    } else if (menuCursor == 1) {
                                        menuCursor = 2;
                                        state = 4;//GS_OPTIONS
                                    } else if (menuCursor == 4) {
                                        state = 7;//GS_GAME_STATS
                                    } else if (menuCursor == 5) {
                                        menuCursor = 6;
                                        soundOn = true;
                                    } else if (menuCursor == 6) {
                                        try {
                                            stopMusic();
                                        } catch (Exception e) {
                                        }
                                        soundOn = false;
                                        menuCursor = 5;
                                    } else if (menuCursor == 7) {
                                        state = 8;//GS_HELP
                                    } else if (menuCursor == 8) {
                                        notifyDestroyed();
                                    }
                                }
                            } else if (state == 3) {//GS_GAMEMENU
                                if (menuCursor == 0) {
                                    state = 2;
                                } else if (menuCursor == 1) {
                                    state = 6;//GS_GAME_TYPE
                                    menuCursor = 4;
                                } else if (menuCursor == 2) {
                                    state = 1;//GS_MENU
                                    menuCursor = 0;
                                } else if (menuCursor == 8) {
                                    notifyDestroyed();
                                }
                            } else if (state == 5) {//GS_CONTINUE
                                try {
                                    stopMusic();
                                } catch (Exception e) {
                                }
                                // clear the stored game
                                SaveSlot.writeData(saveSlots[2], "0000");
                                gameLoaded = 0;
                                state = 6;//GS_GAME_TYPE
                                if (menuCursor == 3) {
                                    state = 2;
                                }
                                menuCursor = 4;
                            } else if (state == 6) {//GS_GAME_TYPE
                                try {
                                    stopMusic();
                                } catch (Exception e) {
                                }
                                state = 2;
                                if (menuCursor == 4) {
                                    gameType = 3;
                                } else if (menuCursor == 5) {
                                    gameType = 5;
                                } else {
                                    gameType = 7;
                                }
                                resetBoard();
                            } else if (state == 4) {//GS_OPTIONS
                                // In the options list, entry 2 opens the controls page and 3 the
                                // story; on either page select goes back to the list.
                                if (subMenu == 1 || subMenu == 2) {
                                    subMenu = 0;
                                } else if (menuCursor == 2) {
                                    subMenu = 1;
                                } else if (menuCursor == 3) {
                                    subMenu = 2;
                                }
                            } else if (state == 8 || state == 7) {//GS_HELP, GS_GAME_STATS
                                state = 1;
                            }
                        }
                        break;
                    case Canvas.KEY_NUM6:
                        if (state == 2 && !dropping) {//GS_GAME_PAGE
                            // Scrapping moves the lane's piece into scrapyard cell scrapCount, at
                            // most 12 times per round, at the cost of one chance. The player's row
                            // closes the gap and lane 11 is refilled. Every lane is recomputed
                            // because its match piece may have changed. scrapCount keeps counting
                            // after 12, so scrapping stays off until resetBoard.
                            if (scrapCount < 12) {
                                chances--;
                                board[9][scrapCount] = board[8][cursorColumn];
                                for (int j = cursorColumn; j < 11; j++) {
                                    board[8][j] = board[8][j + 1];
                                }
                                board[8][11] = (byte) Math.abs(random.nextInt() % gameType);
                                for (int i = 0; i < 12; i++) {
                                    columnFlags[i] = false;
                                    computeColumn(i);
                                    System.out.println(i + "  " + stackHeights[i] + " " + sideCounts[i]);
                                }
                            }
                            scrapCount++;
                        }
                        break;
                    case Canvas.KEY_NUM8:
                        // Key 8 mirrors key 2: it scrolls back in the menus, moves the arrow down
                        // one lane, and scrolls the story forward.
                        if (state == 1) {//GS_MENU
                            if (menuOffset == -1) {
                                menuOffset = 0;
                                mirrored = true;
                            }
                        } else if (state == 2) {//GS_GAME_PAGE
                            if (!dropping) {
                                cursorColumn--;
                                if (cursorColumn < 0) {
                                    cursorColumn = 11;
                                }
                            }
                        } else if (state == 3) {//GS_GAMEMENU
                            if (menuOffset == -1) {
                                menuOffset = 0;
                                mirrored = true;
                            }
                        } else if (state == 4 && subMenu == 0) {//GS_OPTIONS
                            if (menuOffset == -1) {
                                menuOffset = 0;
                                mirrored = true;
                            }
                        } else if (state == 4 && subMenu == 2) {//GS_OPTIONS
                            // scrollLines can still grow while it is at most lineCount -
                            // visibleLines, so it stops at one more than that.
                            if (storyBox.scrollLines <= storyBox.lineCount - storyBox.visibleLines) {
                                storyBox.scrollLines++;
                            }
                        } else if (state == 6) {//GS_GAME_TYPE
                            if (menuOffset == -1) {
                                menuOffset = 0;
                                mirrored = true;
                            }
                        } else if (state == 5) {//GS_CONTINUE
                            if (menuOffset == -1) {
                                menuOffset = 0;
                                mirrored = true;
                            }
                        }
                        break;
                    default:
                        // Keys not matched above go by game action; each action repeats the
                        // matching digit key, and UP and DOWN also turn the help pages.
                        switch (getGameAction(keyCode)) {
                            case Canvas.UP:
                                if (state == 1) {//GS_MENU
                                    if (menuOffset == -1) {
                                        menuOffset = 0;
                                        mirrored = false;
                                    }
                                } else if (state == 8) {//GS_HELP
                                    // Two help pages: UP goes back to 0 and DOWN forward to 1,
                                    // each stopping at the end.
                                    if (helpPage > 0) {
                                        helpPage--;
                                    }
                                } else if (state == 2) {//GS_GAME_PAGE
                                    if (!dropping) {
                                        cursorColumn++;
                                        if (cursorColumn > 11) {
                                            cursorColumn = 0;
                                        }
                                    }
                                } else if (state == 3) {//GS_GAMEMENU
                                    if (menuOffset == -1) {
                                        menuOffset = 0;
                                        mirrored = false;
                                    }
                                } else if (state == 4 && subMenu == 0) {//GS_OPTIONS
                                    if (menuOffset == -1) {
                                        menuOffset = 0;
                                        mirrored = false;
                                    }
                                } else if (state == 4 && subMenu == 2) {//GS_OPTIONS
                                    if (storyBox.scrollLines > 0) {
                                        storyBox.scrollLines--;
                                    }
                                } else if (state == 6) {//GS_GAME_TYPE
                                    if (menuOffset == -1) {
                                        menuOffset = 0;
                                        mirrored = false;
                                    }
                                } else if (state == 5) {//GS_CONTINUE
                                    if (menuOffset == -1) {
                                        menuOffset = 0;
                                        mirrored = false;
                                    }
                                }
                                break;
                            case Canvas.DOWN:
                                if (state == 1) {//GS_MENU
                                    if (menuOffset == -1) {
                                        menuOffset = 0;
                                        mirrored = true;
                                    }
                                } else if (state == 8) {//GS_HELP
                                    if (helpPage < 1) {
                                        helpPage++;
                                    }
                                } else if (state == 2) {//GS_GAME_PAGE
                                    if (!dropping) {
                                        cursorColumn--;
                                        if (cursorColumn < 0) {
                                            cursorColumn = 11;
                                        }
                                    }
                                } else if (state == 3) {//GS_GAMEMENU
                                    if (menuOffset == -1) {
                                        menuOffset = 0;
                                        mirrored = true;
                                    }
                                } else if (state == 4 && subMenu == 0) {//GS_OPTIONS
                                    if (menuOffset == -1) {
                                        menuOffset = 0;
                                        mirrored = true;
                                    }
                                } else if (state == 4 && subMenu == 2) {//GS_OPTIONS
                                    if (storyBox.scrollLines <= storyBox.lineCount - storyBox.visibleLines) {
                                        storyBox.scrollLines++;
                                    }
                                } else if (state == 6) {//GS_GAME_TYPE
                                    if (menuOffset == -1) {
                                        menuOffset = 0;
                                        mirrored = true;
                                    }
                                } else if (state == 5) {//GS_CONTINUE
                                    if (menuOffset == -1) {
                                        menuOffset = 0;
                                        mirrored = true;
                                    }
                                }
                                break;
                            // Same as key 4: throws the player's piece in the current lane.
                            case Canvas.LEFT:
                                if (state == 1) {//GS_MENU
                                    return;
                                } else if (state == 2) {//GS_GAME_PAGE
                                    try {
                                        System.out.println("drop pressed");
                                        if ((stackHeights[cursorColumn] == 1) && !dropping && !placing) {
                                            dropping = false;
                                        } else {
                                            if (!dropping && !placing) {
                                                playMusic(3);
                                                chances--;
                                                dropping = true;
                                                placing = true;
                                                effectCount = 0;
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                break;
                            case Canvas.RIGHT:
                                // Same as key 6: scraps the piece in the current lane.
                                if (state == 2 && !dropping) {//GS_GAME_PAGE
                                    if (scrapCount < 12) {
                                        chances--;
                                        board[9][scrapCount] = board[8][cursorColumn];
                                        for (int j = cursorColumn; j < 11; j++) {
                                            board[8][j] = board[8][j + 1];
                                        }
                                        board[8][11] = (byte) Math.abs(random.nextInt() % gameType);
                                        for (int i = 0; i < 12; i++) {
                                            columnFlags[i] = false;
                                            computeColumn(i);
                                            System.out.println(i + "  " + stackHeights[i] + " " + sideCounts[i]);
                                        }
                                    }
                                    scrapCount++;
                                }
                                break;
                            case Canvas.FIRE:
                                // Same as key 5: selects the focused entry once loading has
                                // finished.
                                if (loaded == true) {
                                    if (state == 0) {//GS_INTRO
                                        state = 1;//GS_MENU
                                    } else if (state == 1) {//GS_MENU
                                        if (menuOffset == -1) {
                                            if (menuCursor == 0) {
                                                if (gameLoaded == 1) {
                                                    state = 5;//GS_CONTINUE
                                                    menuCursor = 3;
                                                } else if (lastGameOver) {
                                                    state = 2;
                                                } else {
                                                    state = 6;//GS_GAME_TYPE
                                                    menuCursor = 4;
                                                }
                                                lastGameOver = true;
                                            } else if (menuCursor == 1) {
                                                menuCursor = 2;
                                                state = 4;//GS_OPTIONS
                                            } else if (menuCursor == 4) {
                                                state = 7;//GS_GAME_STATS
                                            } else if (menuCursor == 5) {
                                                menuCursor = 6;
                                                soundOn = true;
                                            } else if (menuCursor == 6) {
                                                // Turning sound off from FIRE stops the current
                                                // music first, as key 5 does.
                                                try {
                                                    stopMusic();
                                                } catch (Exception e) {
                                                }
                                                soundOn = false;
                                                menuCursor = 5;
                                            } else if (menuCursor == 7) {
                                                state = 8;//GS_HELP
                                            } else if (menuCursor == 8) {
                                                notifyDestroyed();
                                            }
                                        }
                                    } else if (state == 3) {//GS_GAMEMENU
                                        if (menuCursor == 0) {
                                            state = 2;
                                        } else if (menuCursor == 1) {
                                            state = 6;//GS_GAME_TYPE
                                            menuCursor = 4;
                                        } else if (menuCursor == 2) {
                                            state = 1;//GS_MENU
                                            menuCursor = 0;
                                        } else if (menuCursor == 8) {
                                            notifyDestroyed();
                                        }
                                    } else if (state == 5) {//GS_CONTINUE
                                        try {
                                            stopMusic();
                                        } catch (Exception e) {
                                        }
                                        // clear the stored game
                                        SaveSlot.writeData(saveSlots[2], "0000");
                                        gameLoaded = 0;
                                        state = 6;//GS_GAME_TYPE
                                        if (menuCursor == 3) {
                                            state = 2;
                                        }
                                        menuCursor = 4;
                                    } else if (state == 6) {//GS_GAME_TYPE
                                        try {
                                            stopMusic();
                                        } catch (Exception e) {
                                        }
                                        state = 2;
                                        if (menuCursor == 4) {
                                            gameType = 3;
                                        } else if (menuCursor == 5) {
                                            gameType = 5;
                                        } else {
                                            gameType = 7;
                                        }
                                        resetBoard();
                                    } else if (state == 4) {//GS_OPTIONS
                                        if (subMenu == 1 || subMenu == 2) {
                                            subMenu = 0;
                                        } else if (menuCursor == 2) {
                                            subMenu = 1;
                                        } else if (menuCursor == 3) {
                                            subMenu = 2;
                                        }
                                    } else if (state == 8 || state == 7) {//GS_HELP, GS_GAME_STATS
                                        state = 1;
                                    }
                                }
                                break;
                        }
                        break;
                }
            }
        };

        // The timer starts only here, on the first start; pauseApp leaves it running and a resume
        // just shows the canvas again.
        display.setCurrent(canvas);
        timer.schedule(timerTask, 0L, 100L);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }
}
