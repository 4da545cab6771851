/*
 * Runs a throwing game on a 132x176 MIDP canvas: a loop thread ticks every 80 ms or more while the
 * canvas is shown, and each tick's paint dispatches on screen to a key handler, updateGame and a
 * draw method. Positions and speeds are fixed point with 12 fractional bits, and updateGame steps
 * a phase machine (wait, run-up, flight, sign crash, result) for the model picked from the round
 * number. All state is static and shared by the key callbacks, the loop thread and paint. Scores,
 * names, player count and the sound flag live in saveData, mirrored to record 1 of a record store.
 * loadResources must finish before any game screen draws.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Extends Canvas for full-screen drawing and key events, and implements Runnable for the frame
 * loop that startGame launches.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    //flying body part sprite dimensions and launch delays
    public static final int[] PART_WIDTHS =  { 47, 55, 35, 34};
    public static final int[] PART_HEIGHTS = { 46, 55, 30, 32};
    /**
     * Indexed by selectedModel like the other per-model arrays; in flight the body part moves only
     * once cnt exceeds this value and is drawn once cnt reaches it, so with 2 it holds still for
     * the first launch frames.
     */
    public static final int[] SHOT_DELAYS =   {     2,  2,  2,  2};

    //player sprite dimensions and drawing offsets
    public static final int[] CHARACTER_WIDTHS =   {50, 100, 45, 64};
    /**
     * Sprite frame sizes handed to ClippedSprite; width and CHARACTER_OFFSET_X also fix where the
     * run-up is stopped at the sign, at 232 - width + offset pixels, e.g. 232 - 50 + 34 = 216 for
     * model 0.
     */
    public static final int[] CHARACTER_HEIGHTS =  {78, 85, 55, 70};
    /**
     * Subtracted from the world position when drawing; at launch the body part starts at the
     * character position minus these offsets, e.g. 34 px left and 54 px up for model 0.
     */
    public static final int[] CHARACTER_OFFSET_X = {  34,  64, 30, 46};
    public static final int[] CHARACTER_OFFSET_Y = {  54,  55, 30, 44};
    /**
     * Thrower frames indexed by cnt during and after the throw; cnt stops at LAUNCH_FRAMES (3), so
     * four entries per model cover it.
     */
    public static final int[][] WALK_FRAMES =
    {
        {1, 1, 2, 3}, {1, 1, 2, 3}, {1, 1, 2, 3}, {1, 1, 2, 3}
    };
    /**
     * Limit for cnt in flight; while cnt climbs to it the thrower sinks 2 px per frame.
     */
    public static final int[] LAUNCH_FRAMES = {3, 3, 3, 3};
    /**
     * Falling frames indexed by cnt after the sign crash or once x passes 156 px; each row needs
     * more entries than that model's LAND_FRAMES, e.g. 13 entries for the limit 12 of model 0.
     */
    public static final int[][] FALL_FRAMES =
    {
        {0,0,4,4,4,5,6,7,8,9,10,10,10}, {0,0,4,5,6,7,7}, {0,0,4,5,6,7,7}, {0,0,4,5,6,7,7}
    };

    public static final int[] LAND_FRAMES = {12, 6, 6, 6};
    /**
     * Value cnt is set to on the frame the run-up ends against the distance sign.
     */
    public static final int[] HIT_FRAMES = {5, 2, 2, 2};
    /**
     * Frames for the flippy sprite, indexed by cntFly, which never exceeds 8, the last index.
     */
    public static final int[] BUMP_FRAMES = {0,0,1,2,3,4,5,6,6};

    //height of the slope for each horizontal position
    public static int[] slope;

    //ground levels for each character (fixed point)
    public static final int[] GROUND_LEVELS = new int[] {136 << 12, 118 << 12, 142 << 12, 142 << 12};

    //obstacle dimensions and positions
    public static final int[] OBSTACLE_WIDTHS =  {24, 70, 24, 55};
    /**
     * Obstacle tops sit at 176 - height - 4 on screen; model 3 also uses 176 - height as the top
     * of its mid-air hit band.
     */
    public static final int[] OBSTACLE_HEIGHTS = {24, 48, 18, 94};
    /**
     * World x of each obstacle; negative because the thrown part travels left (x -= vx), and it
     * appears on screen at OBSTACLE_X + viewX.
     */
    public static final int[] OBSTACLE_X =       {-280, -304, -260, -250};

    //horizontal collision bounds for obstacles
    public static final int[] LEFTBOUNDS =
    {
        OBSTACLE_X[0]-OBSTACLE_WIDTHS[0], OBSTACLE_X[1]-10,
        OBSTACLE_X[2]-OBSTACLE_WIDTHS[2], OBSTACLE_X[3]+10
    };
    /**
     * Together with LEFTBOUNDS these give an open pixel interval the part's x must lie strictly
     * inside to hit, e.g. -304 < x < -256 for model 0 and -240 < x < -195 for model 3.
     */
    public static final int[] RIGHTBOUNDS =
    {
        OBSTACLE_X[0]+OBSTACLE_WIDTHS[0], OBSTACLE_X[1]+OBSTACLE_WIDTHS[1],
        OBSTACLE_X[2]+OBSTACLE_WIDTHS[2], OBSTACLE_X[3]+OBSTACLE_WIDTHS[3]
    };

    //obstacle and explosion animation frames
    public static final int[][] ANIM_FRAMES =
    {
        {0,0,0,0,1,1,2,2,3,3,4,4,0,0}, {0,0,0,0,0,1,1,1,2,2,2,3,3,3,4,4,4,5,5,5,6,6,6,6,6,6,7}
    };
    /**
     * Upper limits for bounceTick, each the last index of the matching ANIM_FRAMES row (14 and 27
     * entries): entry 0 is used for model 1, entry 1 for model 0.
     */
    public static final int[] BOUNCEFRAMES = {13, 26};

    /**
     * Counts down from 3; each splash pass loads the image for the current value and then
     * decrements, and the menu follows when it reaches 0. It also picks
     * SPLASH_DURATIONS[splashStage - 1].
     */
    public static int splashStage = 3;
    /**
     * Off-screen buffer of screen size; most draw methods compose here and then copy it to the
     * real Graphics in one call.
     */
    public static Image backBuffer = Image.createImage(132, 176);
    public static Graphics bufGraphics = backBuffer.getGraphics();
    public static HTFMassacreMIDP midlet;
    public static Display display;
    /**
     * Raw key code of the last press or repeat, reset to 0 on release; code -4 is tested to leave
     * the game or the player count screen.
     */
    public static int lastKey = 0;
    /**
     * Game action of that key, with key code -1 forced to FIRE; it is 0 after release, which is
     * what lets the handlers clear keyHandled.
     */
    public static int gameAction = 0;

    /**
     * Negative values cover loading, splashes and transitions, 0 and 1 the menu, 2 to 7 the game
     * and exit, 10 to 14 the scores, text and player count screens; paint switches on it every
     * frame.
     */
    public static int screen; //screen number

    /**
     * Added to world x when drawing; updateGame moves it in steps of 2 to 18 px to keep the focus
     * on screen.
     */
    public static int viewX; //horizontal offset of rendered game world

    /**
     * 12 fractional bits: x >> 12 is the pixel column and 4096 is one pixel; x falls while the
     * part flies left.
     */
    public static int x; //x coordinate of the flying body (fixed point)
    public static int y; //y coordinate of the flying body (fixed point)

    public static int throwerX; //x coordinate of the character after the throw (for rendering)
    public static int throwerY; //y coordinate of the character after the throw (for rendering)

    public static int flyX; //x coordinate of the character after hitting the distance sign
    public static int flyY; //y coordinate of the character after hitting the distance sign

    /**
     * Fixed-point pixels per frame; in flight positive vx moves left and positive vy moves up,
     * since both are subtracted from x and y.
     */
    public static int vx; //horizontal speed
    public static int vy; //vertical speed

    /**
     * Kept as a field so drawGame can compare vy - gravityDelta to pick the body part frame.
     */
    public static int gravityDelta; //gravity shift of y coordinate in the current frame

    /**
     * Grows by 327 per airborne frame and is reset to 0 at launch, at each bounce and when the
     * run-up jump lands, so the pull restarts small.
     */
    public static int gravityStep; //step size for y coordinate calculations in simple Euler equation

    /**
     * 0 waiting, 1 run-up, 2 flight, 3 after hitting the sign, 4 result; keyPressed moves 0 to 1
     * and 3 or 4 back to 0.
     */
    public static int phase; //phase of the current throw

    /**
     * Meaning depends on phase: launch and falling animation index, and in phase 1 a once-only
     * flag for the sound past 156 px.
     */
    public static int cnt; //animation frame counter of the current phase

    public static int selectedModel; //currently selected character model from {Cuddles, Lumpy, Giggles, Petunia}

    /**
     * 0 means no obstacle animation; a hit sets 1 and updateGame raises it one per frame up to
     * BOUNCEFRAMES.
     */
    public static int bounceTick; //frame counter of the obstacle animation after a hit

    public static int bubbleX; //x coordinate of the result bubble
    /**
     * 0 until the run-up key press sets 1, then +1 per frame up to 8; the throw fires only on the
     * frame it equals 6.
     */
    public static int cntFly; //counter of the launch key press during the ground run

    /**
     * Set when the part hits this model's obstacle; it stops bounce handling, changes scoring and
     * stops the camera corrections that lower viewX.
     */
    public static boolean hit = false;

    public static int cntResult = 0; //offset of the falling result bonus after landing

    //vertical velocity drop on bounce for each character
    public static final int[] verticalBounceDrop = {245, 81, 163, 245};

    //horizontal velocity drop on bounce for each character
    public static final int[] bounceFriction = {9830, 9011, 12288, 9830};

    //velocity drop per frame in flight for each character
    public static final int[] frictionCoeff = {98, 98, 114, 98};

    //velocity drop per frame for each character during the jump from the slope
    public static final int[] jumpFriction = {49, 40, 49, 40};

    public static Image cloudImage, frontImage, slipwayImage, distanceSignImage, menuImage,
    holeImage;
    /**
     * One obstacle sprite per model, indexed by selectedModel; the model 2 sprite is also drawn
     * riding along with the part after a hit.
     */
    public static ClippedSprite[] obstacles;
    public static ClippedSprite roundSign;
    public static ClippedSprite flippy;
    public static ClippedSprite[] characters;
    public static ClippedSprite[] bodyParts;
    /**
     * Index 0 is the explosion drawn after a model 0 hit, index 1 the image placed at the obstacle
     * after a model 3 hit.
     */
    public static ClippedSprite[] effects;
    public static ClippedSprite resultBubble;
    public static Image numberImage;
    public static Image fontImage;

    public static int[] roundScore =
        new int[4]; //current round score based on distance when character crashes

    public static int[] totalScore =
        new int[4]; //total round scores of all characters or throws of all characters in elimination game

    public static int roundNumber; //number of the current round

    public static int[] scores =
        new int[4]; //remaining throws in challenge game, last round score otherwise

    /**
     * Reset to 10 after a miss or a sign crash, raised by 5 per hit in nextThrow and capped at 95.
     */
    public static int[] power =
        new int[4]; //bonus for a hit in challenge game, raised after each hit

    public static Random random = new Random();

    public static boolean showScores = false;

    /**
     * Wraps from 1001 back to 0 in run; blinking and the cursor use it modulo small numbers, and
     * handleSplash compares it with the splash durations.
     */
    public static int frameCounter = 0; //frame counter of the game loop

    /**
     * Counts frames in phase 0 up to 1000; the player-turn notice shows while it is below 100, and
     * a key press jumps it to 1000.
     */
    public static int readyTime = 0; //frames waited before the throw starts

    /**
     * 25 means fully covered and -1 fully open; each transition call moves it by 2, so a full open
     * or close takes 13 frames.
     */
    public static int transitionSize = 25; //size of the transition effect squares

    public static boolean newHighScore = false; //state if a new high score is being entered

    //frame counts for which the splash screens are shown
    public static final int[] SPLASH_DURATIONS = {82, 53, 53};

    /**
     * The menu sets 0 or 1; handlePlayerCount turns them into 2 and 3 for more than one player.
     * Odd modes count down throws in scores, even modes add distance over four rounds.
     */
    public static int gameMode; //selected game mode

    /**
     * Index into the per-player arrays, from 0 to saveData[1] - 1.
     */
    public static int currentPlayer; //index of the player on turn

    public static int bubbleY = 0; //y coordinate of the result bubble

    public static int[] highScores =
        new int[10]; //ranks in Score Screen, first five in frequent game, last five in challenge game

    /**
     * Index 0 to 4 of the letter being edited in nameLetters.
     */
    public static int nameCursor = 0; //position of cursor for entering player's name

    public static int[] nameLetters =
        new int[5]; //letter indexes of the entered player's name

    /**
     * Byte 0 is the sound flag (1 on), byte 1 the player count (1 to 4). Each of the ten entries
     * takes 7 bytes from 3 + 7 * rank, plus 40 for the second table: score / 100, score % 100,
     * then five name letters. Bytes 38 to 42 and 78 to 82 hold one per-rank byte for each table.
     * The 83 bytes form the single stored record.
     */
    public static byte[] saveData = new byte[]
        {
            1, 1, 0, 0, 0,
            45, 45, 45, 45, 45, 0, 0,
            45, 45, 45, 45, 45, 0, 0,
            45, 45, 45, 45, 45, 0, 0,
            45, 45, 45, 45, 45, 0, 0,
            45, 45, 45, 45, 45,
            1, 1, 1, 1, 1, 0, 0,
            45, 45, 45, 45, 45, 0, 0,
            45, 45, 45, 45, 45, 0, 0,
            45, 45, 45, 45, 45, 0, 0,
            45, 45, 45, 45, 45, 0, 0,
            45, 45, 45, 45, 45,
            1, 1, 1, 1, 1
        };

    /**
     * Opened and closed around each access rather than kept open.
     */
    public static RecordStore rs = null;

    /**
     * The loop thread exits once this no longer refers to it; volatile so a change from stopGame
     * is seen by that thread.
     */
    public static volatile Thread midletThread = null;

    /**
     * Menu row 0 to 7: 0 resume, 1 and 2 new games, 3 sound, 4 how to play, 5 high scores, 6
     * rules, 7 quit; row 0 is skipped unless paused.
     */
    public static int vc; //vertical position of cursor in the main menu

    /**
     * Stops one press from acting every frame: set when a press is used, cleared when gameAction
     * is none of the five handled actions or on key repeat.
     */
    public static boolean keyHandled = false; //state for processing pressed fire for delay after event

    public static boolean scoreEntered = false; //state if a new high score name was entered

    public static boolean paused = false; //state if an interrupted game can be resumed

    /**
     * First shown line on the text screens, or page 0 or 1 on the high score screen.
     */
    public static int scroll = 0; //scroll position of text and score screens

    /**
     * While positive, the next draw of a menu or text screen repaints everything and decrements
     * it; otherwise only the animated parts are redrawn.
     */
    public static int redraws = 2; //countdown of menu screen redraws

    /**
     * Incremented by loadProgress and used as the pixel width of the loading bar; loadResources
     * calls loadProgress up to 32 times, which fits inside the 35 px frame.
     */
    public static int loadSteps = 0;

    /**
     * Up to 25 strings from txt.dat, referred to by index throughout; entry 0 is replaced by the
     * version property.
     */
    public static String texts[];

    /**
     * Output of wrapText, at most 50 lines; textLineCount says how many are valid.
     */
    public static String textLines[] = new String[50];

    public static int textLineCount = 0;

    /**
     * Names entered this game, shown by drawPlayerTotals; null shows a numbered default.
     */
    public static String playerNames[] = new String[4];

    //list of letters accessible for naming player in Score Screen
    public final static byte LETTERS[] = new byte[]
        {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
            'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
            'u', 'v', 'w', 'x', 'y', 'z', '-'
        };

    /**
     * Read from f.dat: glyph count, glyph height and extra spacing in pixels.
     */
    public static int fontLen, fontHeight, fontSpace;
    public static char[] fontChars;
    /**
     * Per glyph: x and y of its cell in fontImage and its width; charX of -1 means advance without
     * drawing.
     */
    public static int[] charX, charWidth, charY;

    /**
     * Parallel to songs; an entry stays null if loading failed at or before it.
     */
    public static Player[] sounds;
    public static int lastSound = -1;

    /**
     * Indexes used by playSound: 0 landing after a miss, 1 launch, 2 passing 156 px, 3 model 0
     * hit, 4 other hits, menu entry and sound switch-on, 5 game over.
     */
    public final static String[] songs = new String[]
        {
            "/distancesign.mid", "/bounce.mid", "/missed.mid", "/explosion.mid",
            "/splashscreen.mid", "/bounce.mid"
        };

    /**
     * Next slot to write in holeMarks, wrapping from 6 to 0 so the oldest mark is overwritten.
     */
    public static int holeMarkerCount = 0;
    /**
     * Pixel x of up to six ground marks; 9999 marks an empty slot that drawGame skips.
     */
    public static int[] holeMarks;
    /**
     * Pixel x of the last mark; a new one needs the part more than 14 px further left.
     */
    public static int lastMarkedX = 0;

    /**
     * Makes paint skip a frame that starts while another is being drawn.
     */
    public static boolean isRendering = false;

    public GameCanvas(HTFMassacreMIDP midlet, Display display)
    {
        // Fields are static, so the most recently constructed canvas sets the shared midlet and
        // display.
        GameCanvas.midlet = midlet;
        GameCanvas.display = display;
        setFullScreenMode(true);

        try
        {
            // Font image is loaded here, ahead of loadResources; a failure leaves fontImage null.
            fontImage = Image.createImage("/f.png");
        }
        catch (Exception e)
        {
        }

        // The loop thread sees -21 on its first shown frame and runs loadResources there.
        screen = -21;
    }

    // returns random number in given integer range
    public final static int rand(int range)
    {
        // Clearing the sign bit keeps the value non-negative before the modulo, so the result is 0
        // to range - 1; range must be positive.
        return (random.nextInt() & 0x7fffffff) % range;
    }

    //plays the given sound, stopping the previous one
    public static final void playSound(int index)
    {
        // Sound plays only while byte 0 of saveData is 1.
        if (saveData[0] == 1)
        {
            try
            {
                // Stops the last started player first so the new sound does not play over it;
                // errors are ignored so a broken player does not stop the game.
                if (lastSound > -1)
                    if (sounds[lastSound] != null)
                        if (sounds[lastSound].getState() == Player.STARTED)
                            sounds[lastSound].stop();
            }
            catch (Exception e)
            {
            }

            if (sounds[index] != null)
            {
                try
                {
                    sounds[index].start();
                    // Recorded only after a successful start.
                    lastSound = index;
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    public final synchronized void startGame()
    {
        // Only one loop thread is started; a second call while it runs does nothing.
        if (midletThread == null)
        {
            midletThread = new Thread(this);
            midletThread.start();
        }
    }

    public final static synchronized void stopGame()
    {
        // run notices this on its next loop check and returns.
        midletThread = null;
    }

    public final void run()
    {
        Thread currentThread = Thread.currentThread();

        // Runs until stopGame clears midletThread.
        while (currentThread == midletThread)
        {
            final long startTime = System.currentTimeMillis();
            final Displayable current;

            // While another screen is showing, a game in play is switched to paused with the menu
            // (-2) queued, and the thread idles in 500 ms waits.
            if (((current = display.getCurrent()) != this) || (!current.isShown()))
            {
                if (screen == 4)
                {
                    paused = true;
                    redraws = 2;
                    screen = -2;
                }

                try
                {
                    synchronized (this)
                    {
                        wait(500);
                    }
                }
                catch (InterruptedException e)
                { //do nothing
                }
            }
            else if (screen == -21)
            {
                // Resources load on this thread, not in paint; loadProgress repaints the bar
                // between steps.
                loadResources();
                screen = -20;
            }
            else
            {
                repaint();
                // Wraps after 1000 so modulo-based blinking keeps cycling.
                frameCounter++;
                if (frameCounter > 1000)
                    frameCounter = 0;
                // serviceRepaints blocks until paint has run, so the state update inside paint is
                // part of this frame's measured time.
                serviceRepaints();
            }

            final long elapsed = System.currentTimeMillis() - startTime;

            // Pads each frame to 80 ms, e.g. 30 ms of work waits 50 ms; slower frames only yield.
            if (elapsed < 80)
            {
                try
                {
                    synchronized (this)
                    {
                        wait(80 - elapsed);
                    }
                }
                catch (InterruptedException e)
                { //do nothing
                }
            }
            else
            {
                Thread.yield();
            }
        }
    }

    public final void loadProgress()
    {
        // Each call widens the loading bar by one pixel and forces an immediate repaint.
        loadSteps++;
        repaint();
        serviceRepaints();
    }

    ///////////////////////////////////////////////
    //// loading of core game resources
    ///////////////////////////////////////////////
    public final void loadResources()
    {
        int d = 0;

        // Text and font come first because later steps use texts, e.g. entry 18 for default names.
        loadText();
        loadProgress();
        // One player per song, in the same order.
        sounds = new Player[songs.length];
        InputStream is = null;

        try
        {
            d = 0;

            // The first failure skips all remaining songs, leaving their entries null.
            while (d < songs.length)
            {
                is = midlet.getClass().getResourceAsStream(songs[d]);
                sounds[d] = Manager.createPlayer(is, "audio/midi");
                // Each start plays the clip once.
                sounds[d].setLoopCount(1);
                // Prefetching here shortens the delay when playSound starts it.
                sounds[d].prefetch();
                is.close();
                loadProgress();
                d++;
            }
        }
        catch (Exception e)
        {
            System.out.println(e.toString());
        }

        //name initialisation
        for (d = 0; d < 5; d++)
        {
            // Copies the first five characters of texts[18] into all ten name slots (5 + 7 * rank,
            // plus 40 for the second table); texts[18] needs at least five characters. A stored
            // record loaded below replaces them.
            saveData[5 + d] = (byte) texts[18].charAt(d);
            saveData[12 + d] = (byte) texts[18].charAt(d);
            saveData[19 + d] = (byte) texts[18].charAt(d);
            saveData[26 + d] = (byte) texts[18].charAt(d);
            saveData[33 + d] = (byte) texts[18].charAt(d);
            saveData[45 + d] = (byte) texts[18].charAt(d);
            saveData[52 + d] = (byte) texts[18].charAt(d);
            saveData[59 + d] = (byte) texts[18].charAt(d);
            saveData[66 + d] = (byte) texts[18].charAt(d);
            saveData[73 + d] = (byte) texts[18].charAt(d);
        }

        try
        {
            // Opened with create set, so the first run gets an empty store.
            rs = RecordStore.openRecordStore("HTFM04", true);

            // Empty store: the defaults become record 1, which saveScores later overwrites with
            // setRecord.
            if (rs.getNumRecords() == 0)
            {
                rs.addRecord(saveData, 0, saveData.length);
            }
            else
            {
                // Otherwise the stored bytes replace saveData entirely, including the default
                // names set above and the sound and player count bytes.
                saveData = rs.getRecord(1);
            }

            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            /* pass */
        }

        //score initialisation
        highScores[0] = saveData[3] * 100 + saveData[4];
        // Each score is rebuilt as hundreds byte * 100 + remainder byte, e.g. 12 and 34 give 1234.
        highScores[1] = saveData[10] * 100 + saveData[11];
        highScores[2] = saveData[17] * 100 + saveData[18];
        highScores[3] = saveData[24] * 100 + saveData[25];
        highScores[4] = saveData[31] * 100 + saveData[32];
        highScores[5] = saveData[43] * 100 + saveData[44];
        highScores[6] = saveData[50] * 100 + saveData[51];
        highScores[7] = saveData[57] * 100 + saveData[58];
        highScores[8] = saveData[64] * 100 + saveData[65];
        highScores[9] = saveData[71] * 100 + saveData[72];

        //slope initialisation
        final int slopeHeights[] = new int[]
            {
                11, 11, 12, 13, 14, 15, 17, 19, 21, 23, 25, 27, 29, 31, 33, 35, 37,
                39, 41, 43, 45, 46, 47, 48, 48, 49, 49
            };
        // 112 columns indexed by pixel x + 48: flat at 10 up to 52, rising through the table from
        // 53 to 79, flat at 50 from 80 to 103, then dropping to 44 at 111.
        slope = new int[112];

        for (d = 0; d < 53; d++)
        {
            slope[d] = 10;
        }

        for (d = 53; d < 80; d++)
        {
            slope[d] = slopeHeights[d - 53];
        }

        for (d = 80; d < 104; d++)
        {
            slope[d] = 50;
        }

        slope[104] = 49;
        slope[105] = 49;
        slope[106] = 48;
        slope[107] = 48;
        slope[108] = 47;
        slope[109] = 46;
        slope[110] = 45;
        slope[111] = 44;

        //hole marks initialisation
        holeMarks = new int[6];
        // No marks until the first throw lands.
        holeMarkerCount = 0;

        for (d = 0; d < 6; d++)
        {
            holeMarks[d] = 9999;
        }

        // Sets power, scores and model for the default mode before any game is chosen.
        resetGame();

        // Leaves play waiting for the start key.
        phase = 0;
        loadProgress();

        try
        {
            cloudImage = Image.createImage("/b.png");
            loadProgress();
            frontImage = Image.createImage("/p.png");
            loadProgress();
            slipwayImage = Image.createImage("/slipway.png");
            loadProgress();
            distanceSignImage = Image.createImage("/zed.png");
            loadProgress();
            numberImage = Image.createImage("/c.png");
            loadProgress();
            holeImage = Image.createImage("/k.png");
            loadProgress();
            menuImage = Image.createImage("/nostromo.png");
            loadProgress();
        }
        catch (Exception e)
        {
        }

        resultBubble = new ClippedSprite("/cedulka.png", 20, 20);
        loadProgress();
        roundSign = new ClippedSprite("/uk.png", 31, 25);
        loadProgress();
        flippy = new ClippedSprite("/flippy.png", 64, 64);
        loadProgress();
        // Arrays are indexed by selectedModel, so the load order here does not matter.
        characters = new ClippedSprite[4];
        characters[1] = new ClippedSprite("/lumpy.png", CHARACTER_WIDTHS[1], CHARACTER_HEIGHTS[1]);
        loadProgress();
        characters[0] = new ClippedSprite("/cuddles.png", CHARACTER_WIDTHS[0], CHARACTER_HEIGHTS[0]);
        loadProgress();
        characters[2] = new ClippedSprite("/giggles.png", CHARACTER_WIDTHS[2], CHARACTER_HEIGHTS[2]);
        loadProgress();
        characters[3] = new ClippedSprite("/petunia.png", CHARACTER_WIDTHS[3], CHARACTER_HEIGHTS[3]);
        loadProgress();

        bodyParts = new ClippedSprite[4];
        bodyParts[0] = new ClippedSprite("/mozek.png", PART_WIDTHS[0], PART_HEIGHTS[0]);
        loadProgress();
        bodyParts[1] = new ClippedSprite("/hlava.png", PART_WIDTHS[1], PART_HEIGHTS[1]);
        loadProgress();
        bodyParts[2] = new ClippedSprite("/oci.png", PART_WIDTHS[2], PART_HEIGHTS[2]);
        loadProgress();
        bodyParts[3] = new ClippedSprite("/srdce.png", PART_WIDTHS[3], PART_HEIGHTS[3]);
        loadProgress();

        obstacles = new ClippedSprite[4];
        obstacles[0] = new ClippedSprite("/tnt.png", OBSTACLE_WIDTHS[0], OBSTACLE_HEIGHTS[0]);
        loadProgress();
        obstacles[1] = new ClippedSprite("/dira.png", OBSTACLE_WIDTHS[1], OBSTACLE_HEIGHTS[1]);
        loadProgress();
        obstacles[2] = new ClippedSprite("/jezek.png", OBSTACLE_WIDTHS[2], OBSTACLE_HEIGHTS[2]);
        loadProgress();
        obstacles[3] = new ClippedSprite("/strom.png", OBSTACLE_WIDTHS[3], OBSTACLE_HEIGHTS[3]);
        loadProgress();

        effects = new ClippedSprite[2];
        effects[0] = new ClippedSprite("/bum.png", 60, 60);
        loadProgress();
        effects[1] = new ClippedSprite("/srdcestrom.png", 34, 32);
        loadProgress();
    }

    //writes all 10 player scores and names to data storage file
    public final static void saveScores()
    {
        //writing scores to data storage file
        saveData[3] = (byte) (highScores[0] / 100);
        // Splits each score into hundreds and remainder so both fit in a byte, e.g. 1234 becomes
        // 12 and 34 and 9999 becomes 99 and 99.
        saveData[4] = (byte) (highScores[0] - highScores[0] / 100 * 100);
        saveData[10] = (byte) (highScores[1] / 100);
        saveData[11] = (byte) (highScores[1] - highScores[1] / 100 * 100);
        saveData[17] = (byte) (highScores[2] / 100);
        saveData[18] = (byte) (highScores[2] - highScores[2] / 100 * 100);
        saveData[24] = (byte) (highScores[3] / 100);
        saveData[25] = (byte) (highScores[3] - highScores[3] / 100 * 100);
        saveData[31] = (byte) (highScores[4] / 100);
        saveData[32] = (byte) (highScores[4] - highScores[4] / 100 * 100);
        saveData[43] = (byte) (highScores[5] / 100);
        saveData[44] = (byte) (highScores[5] - highScores[5] / 100 * 100);
        saveData[50] = (byte) (highScores[6] / 100);
        saveData[51] = (byte) (highScores[6] - highScores[6] / 100 * 100);
        saveData[57] = (byte) (highScores[7] / 100);
        saveData[58] = (byte) (highScores[7] - highScores[7] / 100 * 100);
        saveData[64] = (byte) (highScores[8] / 100);
        saveData[65] = (byte) (highScores[8] - highScores[8] / 100 * 100);
        saveData[71] = (byte) (highScores[9] / 100);
        saveData[72] = (byte) (highScores[9] - highScores[9] / 100 * 100);

        try
        {
            // Record 1 must already exist; loadResources creates it. Failures are ignored and only
            // the in-memory copy changes.
            rs = RecordStore.openRecordStore("HTFM04", true);
            rs.setRecord(1, saveData, 0, saveData.length);
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            //pass
        }
    }

    /**
     * Prepares the next throw: updates the current player's power from the last result, passes the
     * turn in multi-player modes, picks the model from the round and resets all per-throw motion,
     * camera and mark state.
     */
    public final static void nextThrow()
    {
        // A hit raises power by 5 and a miss resets it to 10, e.g. three hits in a row give 15,
        // 20, 25.
        if (hit)
            power[currentPlayer] = power[currentPlayer] + 5;
        else
            power[currentPlayer] = 10;

        if (power[currentPlayer] > 95)
            power[currentPlayer] = 95;

        //inicializace promennych pred hrou
        if (gameMode > 1)
        {
            // Turn passes in order and wraps at the player count in saveData[1].
            currentPlayer++;
            if (currentPlayer == saveData[1])
                currentPlayer = 0;

            // In mode 3, players with no throws left are skipped, up to four times.
            for (int i = 0; i < 4; i++)
            {
                if (gameMode == 3)
                {
                    if (scores[currentPlayer] == 0)
                    {
                        currentPlayer++;
                        if (currentPlayer == saveData[1])
                            currentPlayer = 0;
                    }
                }
            }
        }

        bubbleY = 0;

        // Rounds run 0 to 3 and selectedModel follows the round, so each round uses the next
        // model.
        if (roundNumber == 4)
            roundNumber = 0;

        selectedModel = roundNumber % 4;
        cntFly = 0;
        hit = false;
        cntResult = 0;
        bounceTick = 0;
        viewX = 46;
        x = 0;
        // Places the character on the slope at column 48: slope[48] is 10, so y is 99 px.
        y = (89 + slope[(x >> 12) + 48]) << 12;
        // Run-up starts at 2 px per frame (8192).
        vx = 8192;
        vy = 8192;
        gravityStep = 0;
        cnt = 0;
        readyTime = 0;
        holeMarkerCount = 0;

        for (int e = 0; e < 6; e++)
        {
            holeMarks[e] = 9999;
        }

        // The first ground contact is marked only once the part is more than 14 px left of 0.
        lastMarkedX = 0;
    }

    /**
     * Clears scores and names for a new game; it reads gameMode, so it must run after the mode is
     * set.
     */
    public final static void resetGame()
    {
        //inicializace promennych pro zacatek fr. game
        for (int i = 0; i < 4; i++)
        {
            power[i] = 10;
            totalScore[i] = 0;

            // Odd modes give each player 5 throws; even modes start at 0, which scoreFlight
            // overwrites with each round score.
            if (gameMode % 2 == 1)
            {
                scores[i] = 5;
            }
            else
            {
                scores[i] = 0;
            }

            playerNames[i] = null;
        }

        selectedModel = 0;
        roundNumber = 0;
        hit = false;
        showScores = false;
        newHighScore = false;
    }

    public final static void scoreFlight()
    {
        // Distance score from where the part stopped: (30 - px) >> 3, e.g. stopping at -250 px
        // gives 280 >> 3 = 35.
        roundScore[currentPlayer] = (30 - (x >> 12)) >> 3;

        // Even modes add distance plus 100 for a hit to the total and show the same value in
        // scores.
        if (gameMode % 2 == 0)
        {
            totalScore[currentPlayer] = totalScore[currentPlayer] + roundScore[currentPlayer];

            if (hit)
            {
                totalScore[currentPlayer] = totalScore[currentPlayer] + 100;
            }

            scores[currentPlayer] = roundScore[currentPlayer];

            if (hit)
                scores[currentPlayer] = scores[currentPlayer] + 100;
        }
        else
        {
            // Odd modes score only hits, worth the current power, and a miss costs one throw;
            // totals are capped at 9999 to fit the two-byte storage.
            if (hit)
                totalScore[currentPlayer] = totalScore[currentPlayer] + power[currentPlayer];
            else
                scores[currentPlayer]--;

            if (totalScore[currentPlayer] > 9999)
                totalScore[currentPlayer] = 9999;
        }

        // The result bubble starts 16 px down at the stopping column and falls in phase 4.
        bubbleY = 16;
        bubbleX = (x >> 12);

        // Checks whether a later player remains; in mode 3 players with no throws are skipped.
        // With 3 players and player 2 on turn, next is 3, at least the count, so the round
        // advances.
        int next = currentPlayer + 1;

        for (int i = 0; i < 4; i++)
        {
            if (gameMode == 3)
            {
                if (scores[next % 4] == 0)
                    next++;
            }
        }

        if (next >= saveData[1] || gameMode < 2)
            roundNumber++;
    }

    /**
     * Player count screen: UP and DOWN cycle saveData[1] through 1 to 4, FIRE starts the game and
     * key code -4 backs out.
     */
    public final static void handlePlayerCount()
    {
        // Once no handled action is held, keyHandled is re-armed; every handler below starts the
        // same way.
        if (gameAction != Canvas.FIRE && gameAction != Canvas.RIGHT && gameAction != Canvas.UP
                && gameAction != Canvas.LEFT && gameAction != Canvas.DOWN)
            keyHandled = false;

        if (!keyHandled && gameAction == Canvas.UP)
        {
            // Wraps below 1 to 4, e.g. UP from 1 gives 4.
            saveData[1]--;
            if (saveData[1] < 1)
                saveData[1] = 4;
            keyHandled = true;
        }

        if (!keyHandled && gameAction == Canvas.DOWN)
        {
            saveData[1]++;
            if (saveData[1] > 4)
                saveData[1] = 1;
            keyHandled = true;
        }

        if (!keyHandled && gameAction == Canvas.FIRE)
        {
            keyHandled = true;
            // More than one player turns mode 0 into 2 and mode 1 into 3, keeping the odd or even
            // rule.
            if (gameMode == 0 && saveData[1] > 1)
                gameMode = 2;
            else if (gameMode == 1 && saveData[1] > 1)
                gameMode = 3;

            // Saves so the chosen player count persists in byte 1.
            saveScores();
            redraws = 2;
            screen = 2;
        }

        // Goes to screen 5, which closes over the game view and returns to the menu.
        if (lastKey == -4)
        {
            redraws = 2;
            screen = 5;
        }
    }

    public final static void handleSplash()
    {
        if (gameAction != Canvas.FIRE && gameAction != Canvas.RIGHT && gameAction != Canvas.UP
                && gameAction != Canvas.LEFT && gameAction != Canvas.DOWN)
            keyHandled = false;

        // Precedence groups this as (FIRE on stage 1) or timeout, so only the last splash can be
        // skipped and every stage ends after its frame count, e.g. more than 53 frames for stage
        // 3.
        if (!keyHandled && gameAction == Canvas.FIRE && splashStage == 1 || frameCounter > SPLASH_DURATIONS[splashStage - 1])
        {
            keyHandled = true;
            redraws = 2;
            screen = -4;
        }
    }

    public final static void handleHighScores()
    {
        if (gameAction != Canvas.FIRE && gameAction != Canvas.RIGHT && gameAction != Canvas.UP
                && gameAction != Canvas.LEFT && gameAction != Canvas.DOWN)
            keyHandled = false;

        if (!keyHandled && gameAction == Canvas.UP)
        {
            // UP and DOWN both flip between page 0 and page 1; redraws = 1 triggers one full
            // repaint.
            scroll--;

            if (scroll < 0)
                scroll = 1;

            redraws = 1;
            keyHandled = true;
        }

        if (!keyHandled && gameAction == Canvas.DOWN)
        {
            scroll++;
            if (scroll > 1)
                scroll = 0;
            redraws = 1;
            keyHandled = true;
        }

        if (!keyHandled && gameAction == Canvas.FIRE)
        {
            keyHandled = true;
            redraws = 2;
            screen = 0;
        }
    }

    public final static void handleRules()
    {
        if (gameAction != Canvas.FIRE && gameAction != Canvas.RIGHT && gameAction != Canvas.UP
                && gameAction != Canvas.LEFT && gameAction != Canvas.DOWN)
            keyHandled = false;

        if (!keyHandled && gameAction == Canvas.UP && scroll > 0)
        {
            scroll--;
            redraws = 1;
            keyHandled = true;
        }

        // Nine lines fit on screen, so scrolling stops with the last line at the bottom, e.g. with
        // 15 lines scroll stays within 0 to 6.
        if (!keyHandled && gameAction == Canvas.DOWN && scroll < textLineCount - 9)
        {
            scroll++;
            redraws = 1;
            keyHandled = true;
        }

        if (!keyHandled && gameAction == Canvas.FIRE)
        {
            keyHandled = true;
            redraws = 2;
            screen = 0;
        }
    }

    public final static void handleHowToPlay()
    {
        if (gameAction != Canvas.FIRE && gameAction != Canvas.RIGHT && gameAction != Canvas.UP
                && gameAction != Canvas.LEFT && gameAction != Canvas.DOWN)
            keyHandled = false;

        if (!keyHandled && gameAction == Canvas.UP && scroll > 0)
        {
            scroll--;
            redraws = 1;
            keyHandled = true;
        }

        // Same limit as the rules screen, over the lines wrapped for this text.
        if (!keyHandled && gameAction == Canvas.DOWN && scroll < textLineCount - 9)
        {
            scroll++;
            redraws = 1;
            keyHandled = true;
        }

        // FIRE returns straight to the menu body (screen 0).
        if (!keyHandled && gameAction == Canvas.FIRE)
        {
            keyHandled = true;
            redraws = 2;
            screen = 0;
        }
    }

    //main menu key handling
    public final static void handleMenu()
    {
        if (gameAction != Canvas.FIRE && gameAction != Canvas.RIGHT && gameAction != Canvas.UP
                && gameAction != Canvas.LEFT && gameAction != Canvas.DOWN)
            keyHandled = false;

        // Moving up from row 1 when not paused skips row 0 and wraps to 7.
        if (!keyHandled && gameAction == Canvas.UP)
        {
            vc--;
            if (vc == 0 && !paused)
                vc--;
            if (vc < 0)
                vc = 7;
            keyHandled = true;
        }

        if (!keyHandled && gameAction == Canvas.DOWN)
        {
            // Moving down wraps 7 to 0, then skips row 0 unless a game is paused, landing on 1.
            vc++;
            if (vc > 7)
                vc = 0;
            if (vc == 0 && !paused)
                vc++;
            keyHandled = true;
        }

        // Resume: screen 1 closes the menu and returns to the kept game state.
        if (!keyHandled && gameAction == Canvas.FIRE && vc == 0)
        {
            keyHandled = true;
            screen = 1;
        }

        // Rows 1 and 2 start mode 0 or 1; resetGame must follow the mode assignment, and nextThrow
        // then prepares the first throw.
        if (!keyHandled && gameAction == Canvas.FIRE && vc >= 1 && vc <= 2)
        {
            keyHandled = true;
            gameMode = vc - 1;
            phase = 0;
            resetGame();
            nextThrow();
            // Forced back to round 0 and player 0 after nextThrow, as an earlier game may have
            // left them elsewhere.
            roundNumber = 0;
            currentPlayer = 0;
            screen = 1;
        }

        if (!keyHandled && (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT || gameAction == Canvas.FIRE) && vc == 3)
        {
            // Flips between 1 and 0 and saves at once; switching on plays a sound.
            saveData[0]++;
            if (saveData[0] == 2)
                saveData[0] = 0;
            saveScores();
            if (saveData[0] == 1)
                playSound(4);
            redraws = 1;
            keyHandled = true;
        }

        if (!keyHandled && gameAction == Canvas.FIRE && vc == 4)
        {
            keyHandled = true;
            // Text screens wrap their string into textLines first so the scroll limits use the new
            // line count.
            wrapText(texts[22]);
            scroll = 0;
            redraws = 2;
            screen = 13;
        }

        if (!keyHandled && gameAction == Canvas.FIRE && vc == 5)
        {
            keyHandled = true;
            scroll = 0;
            redraws = 2;
            screen = 11;
        }

        if (!keyHandled && gameAction == Canvas.FIRE && vc == 6)
        {
            keyHandled = true;
            wrapText(texts[21]);
            scroll = 0;
            redraws = 2;
            screen = 12;
        }

        if (!keyHandled && gameAction == Canvas.FIRE && vc == 7)
        {
            keyHandled = true;
            redraws = 2;
            screen = 6;
        }
    }

    /**
     * Name entry after a new best: LEFT and RIGHT move the cursor, UP and DOWN cycle letters, FIRE
     * stores the entry in the table for this mode.
     */
    public final static void handleNameEntry()
    {
        // Table 0 for even modes, 1 for odd: scores at offset mode * 5, bytes at mode * 40.
        int mode = (gameMode % 2);

        if (gameAction != Canvas.FIRE && gameAction != Canvas.RIGHT && gameAction != Canvas.UP
                && gameAction != Canvas.LEFT && gameAction != Canvas.DOWN)
            keyHandled = false;

        if (!keyHandled && gameAction == Canvas.FIRE)
        {
            newHighScore = false;
            int rank = 0;

            // Ends with the best rank the total beats, e.g. table 500, 400, 300, 200, 100 and
            // total 350 give rank 2. Entry starts only when rank 4 is beaten, so a real rank is
            // found.
            for (int i = 4; i > -1; i--)
                if (totalScore[currentPlayer] > highScores[i + mode * 5])
                    rank = i;

            // Shifts lower entries down one place, 7 bytes per rank; the old rank 4 entry drops
            // out.
            for (int i = 4; i > rank; i--)
            {
                highScores[i + mode * 5] = highScores[i - 1 + mode * 5];
                saveData[5 + i * 7 + mode * 40] = saveData[-2 + i * 7 + mode * 40];
                saveData[6 + i * 7 + mode * 40] = saveData[-1 + i * 7 + mode * 40];
                saveData[7 + i * 7 + mode * 40] = saveData[i * 7 + mode * 40];
                saveData[8 + i * 7 + mode * 40] = saveData[1 + i * 7 + mode * 40];
                saveData[9 + i * 7 + mode * 40] = saveData[2 + i * 7 + mode * 40];
                saveData[38 + i + mode * 40] = saveData[37 + i + mode * 40];
            }

            // Writes the chosen letters and score into the freed slot and clears its per-rank
            // byte.
            saveData[5 + rank * 7 + mode * 40] = LETTERS[nameLetters[0]];
            saveData[6 + rank * 7 + mode * 40] = LETTERS[nameLetters[1]];
            saveData[7 + rank * 7 + mode * 40] = LETTERS[nameLetters[2]];
            saveData[8 + rank * 7 + mode * 40] = LETTERS[nameLetters[3]];
            saveData[9 + rank * 7 + mode * 40] = LETTERS[nameLetters[4]];
            saveData[38 + rank + mode * 40] = 0;
            highScores[rank + mode * 5] = totalScore[currentPlayer];

            saveScores();
            nameCursor = 0;
            keyHandled = true;
            // Tells screen -2 to open the high score page for this mode.
            scoreEntered = true;

            // The same name is kept for the end-of-game totals list.
            playerNames[currentPlayer] = new StringBuffer()
                                   .append((char) LETTERS[nameLetters[0]])
                                   .append((char) LETTERS[nameLetters[1]])
                                   .append((char) LETTERS[nameLetters[2]])
                                   .append((char) LETTERS[nameLetters[3]])
                                   .append((char) LETTERS[nameLetters[4]])
                                   .toString();
        }

        if (!keyHandled && gameAction == Canvas.LEFT)
        {
            if (nameCursor > 0)
                nameCursor--;
            keyHandled = true;
        }

        if (!keyHandled && gameAction == Canvas.RIGHT)
        {
            if (nameCursor < 4)
                nameCursor++;
            keyHandled = true;
        }

        if (!keyHandled && gameAction == Canvas.DOWN)
        {
            // Letters wrap around the 27-entry list in both directions.
            nameLetters[nameCursor]++;
            if (nameLetters[nameCursor] >= LETTERS.length)
                nameLetters[nameCursor] = 0;
            keyHandled = true;
        }

        if (!keyHandled && gameAction == Canvas.UP)
        {
            nameLetters[nameCursor]--;
            if (nameLetters[nameCursor] < 0)
                nameLetters[nameCursor] = LETTERS.length - 1;
            keyHandled = true;
        }
    }

    /**
     * Advances one frame of play: name entry, pause key, camera, counters, then the step for the
     * current phase.
     */
    public final static void updateGame()
    {
        long focusX;

        // Runs while the result screen stays up, so the name is entered before keyPressed lets
        // play continue.
        if (newHighScore)
            handleNameEntry();

        // Key code -4 pauses: menu row 0 (resume) is selected and screen 5 closes over the game.
        if (lastKey == -4)
        {
            paused = true;
            vc = 0;
            redraws = 2;
            screen = 5;
        }

        // Camera target in pixels; phase 5 aims at 46.
        if (phase == 5)
            focusX = 46L;
        else
            focusX = x >> 12;

        // Two passes per frame: the lower the focus's screen x (focusX + viewX), the larger the
        // rightward step, and without a hit a screen x above 42 is pulled back. E.g. screen x 10
        // moves by 18 then 14, ending at 42.
        for (int i = 0; i < 2; i++)
        {
            if (focusX < (20 - viewX))
                viewX += 18;
            else if (focusX < (25 - viewX))
                viewX += 16;
            else if (focusX < (30 - viewX))
                viewX += 14;
            else if (focusX < (35 - viewX))
                viewX += 12;
            else if (focusX < (40 - viewX))
                viewX += 10;
            else if (focusX < (45 - viewX))
                viewX += 8;
            else if (focusX < (50 - viewX))
                viewX += 6;
            else if (focusX < (55 - viewX))
                viewX += 4;
            else if (focusX < (60 - viewX))
                viewX += 2;

            if (!(hit))
            {
                if (focusX > (62 - viewX))
                    viewX -= 10;
                else if (focusX > (57 - viewX))
                    viewX -= 8;
                else if (focusX > (52 - viewX))
                    viewX -= 6;
                else if (focusX > (47 - viewX))
                    viewX -= 4;
                else if (focusX > (42 - viewX))
                    viewX -= 2;
            }
        }

        // Past 156 px (638976) one sound plays, with cnt used as a once-only flag.
        if (x > 638976)
        {
            if (cnt == 0)
            {
                playSound(2);
                cnt = 1;
            }
        }

        // Once the launch key was pressed the counter climbs one per frame up to 8.
        if (cntFly > 0)
        {
            if (cntFly < 8)
            {
                cntFly++;
            }
        }

        // Obstacle animation runs to the last frame of its row and stays there.
        if (selectedModel == 1)
            if (bounceTick > 0)
                if (bounceTick < BOUNCEFRAMES[0])
                    bounceTick++;

        if (selectedModel == 0)
            if (bounceTick > 0)
                if (bounceTick < BOUNCEFRAMES[1])
                    bounceTick++;

        // After a model 2 hit the part moves right 2 px per frame until it reaches 100 px.
        if (selectedModel == 2)
        {
            if (hit)
            {
                if (((x >> 12) < 100))
                {
                    x += 8192;
                }
            }
        }

        switch (phase)
        {
            case 0: //op ready to start

                // Capped so it stops counting well past the 100-frame notice.
                if (readyTime < 1000)
                {
                    readyTime++;
                }
                break;

            case 1: //on ground start

                // Run-up on the slope while column px + 48 is below 104: y follows the slope and
                // speed rises by 1638 per frame until it reaches 8 px per frame.
                if ((x >> 12) + 48 < 104)
                {
                    x = x + vx;
                    y = (89 + slope[((x) >> 12) + 48]) << 12;

                    if (((vx) >> 12 < 8))
                    {
                        vx = vx + 1638;
                    }
                }
                else if ((x >> 12) + 48 == 104)
                {
                    // On the frame the column equals 104 the jump starts with an upward speed of a
                    // quarter of vx.
                    vy = vx >> 2;
                    x = x + vx;
                    y = y - vy;
                }
                else
                {
                    // Airborne past the ramp: the character keeps moving right while gravity pulls
                    // it down and friction slows both speeds.
                    x = x + vx;
                    y = y - vy;
                    // Pull per frame is 5 * (step² >> 12), half the flight value, e.g. 5 * 26 =
                    // 130 on the first frame with step 327.
                    gravityDelta = 5 * ((gravityStep) * (gravityStep) >> 12);
                    y = y + gravityDelta;
                    gravityStep += 327;

                    // Ends the run-up at the distance sign (232 px): speed gone or the sprite's
                    // right edge past 232. The character is pinned there and the throw scores no
                    // distance.
                    if (((vx) <= 0)
                            || (x > (232 - CHARACTER_WIDTHS[selectedModel] + CHARACTER_OFFSET_X[selectedModel]) << 12))
                    {
                        x = (232 - CHARACTER_WIDTHS[selectedModel] + CHARACTER_OFFSET_X[selectedModel]) << 12;

                        cnt = HIT_FRAMES[selectedModel];

                        phase = 3;
                        // Same round-advance check as in scoreFlight, which this path does not
                        // call.
                        int next = currentPlayer + 1;

                        for (int i = 0; i < 4; i++)
                        {
                            if (gameMode == 3)
                            {
                                if (scores[next % 4] == 0)
                                {
                                    next++;
                                }
                            }
                        }

                        if ((next >= saveData[1]) || (gameMode < 2))
                        {
                            roundNumber++;
                        }

                        flyX = 232;
                        // Kept for model 2, drawn at flyX, flyY sliding away after the crash.
                        flyY = (y >> 12);

                        // Costs a throw in odd modes; even modes record 0 for this round.
                        if (gameMode % 2 == 1)
                            scores[currentPlayer]--;
                        else
                            scores[currentPlayer] = 0;

                        power[currentPlayer] = 10;

                        if (isGameOver())
                            showScores = true;

                        // A new best is offered only at the end of a run: in odd modes when the
                        // last throw is used, in even modes after the model 3 round, the fourth.
                        if (totalScore[currentPlayer] > highScores[4 + (gameMode % 2) * 5])
                        {
                            if ((gameMode % 2 == 1) && (scores[currentPlayer] == 0))
                                newHighScore = true;
                            if ((gameMode % 2 == 0) && (selectedModel == 3))
                                newHighScore = true;
                        }
                    }

                    if (cnt > 0)
                        if (cnt < HIT_FRAMES[selectedModel])
                            cnt++;

                    vx = vx - jumpFriction[selectedModel];
                    vy = vy - jumpFriction[selectedModel];

                    // Never below 148 px (606208); landing there resets gravity.
                    if (y > 606208)
                    {
                        y = 606208;
                        gravityStep = 0;
                    }

                    // Throw fires when the counter is 6 while the character is between 114 and 156
                    // px.
                    if (((cntFly) == 6) && ((x) >= 466944)
                            && (x <= 638976))
                    {
                        playSound(1);
                        // Adds a random fraction below one pixel.
                        int launchX = 1 + x + rand(4096);

                        gravityStep = 0;
                        phase = 2;
                        // Angle from position: vy = (launchX - 124 px) / 4, vx = 14 px - vy capped
                        // at 12 px, both doubled. E.g. at 140 px vy is 4 px and vx 10 px, giving 8
                        // up and 20 left; before 124 px vy is negative and the part goes down.
                        vy = ((launchX) - 507904) >> 2;
                        vx = 57344 - vy;
                        if (vx > 49152)
                            vx = 49152;
                        vy = vy * 2;
                        vx = vx * 2;

                        // The thrower stays drawn here while x and y switch to the body part,
                        // shifted by the model's drawing offsets.
                        throwerX = (x >> 12);
                        x = x - (CHARACTER_OFFSET_X[selectedModel] << 12);
                        throwerY = (y >> 12);
                        y = y - (CHARACTER_OFFSET_Y[selectedModel] << 12);
                        cnt = 1;
                    }
                }
                break;

            case 2: //ve vzduchu

                // The thrower sinks 2 px per frame while the launch frames play.
                if (cnt > 0)
                    if (cnt < LAUNCH_FRAMES[selectedModel])
                    {
                        cnt++;
                        throwerY = throwerY + 2;
                    }

                // Then it drops 4 px per frame until the bottom of its sprite reaches the bottom
                // of the screen.
                if (throwerY < 176 - CHARACTER_HEIGHTS[selectedModel] + CHARACTER_OFFSET_Y[selectedModel])
                    throwerY = throwerY + 4;

                if ((cnt) > (SHOT_DELAYS[selectedModel]))
                {
                    // Part moves left by vx and up by vy, then down by a pull growing with the
                    // square of frames since launch or bounce: 10 * (327² >> 12) = 260 first,
                    // 26100 (about 6 px) after ten frames.
                    x = x - vx;
                    y = y - vy;

                    gravityDelta = 10 * ((gravityStep) * (gravityStep) >> 12);
                    y = y + gravityDelta;

                    gravityStep += 327;
                    // Friction removes the same fixed amount from both speeds each frame, e.g. 98
                    // (about 0.02 px) for model 0.
                    vx = vx - frictionCoeff[selectedModel];
                    vy = vy - frictionCoeff[selectedModel];

                    // Model 3 can hit its obstacle in the air: y within 18 px below the obstacle
                    // top and x inside the bounds stops the part at ground level with no speed.
                    if (selectedModel == 3)
                        if (!hit)
                            if ((y) >> 12 < 176 - OBSTACLE_HEIGHTS[selectedModel] + 18)
                                if ((y) >> 12 > 176 - OBSTACLE_HEIGHTS[selectedModel])
                                    if ((x) >> 12 < RIGHTBOUNDS[selectedModel])
                                        if ((x) >> 12 > LEFTBOUNDS[selectedModel])
                                        {
                                            y = GROUND_LEVELS[selectedModel];
                                            hit = true;
                                            gravityStep = 0;
                                            vy = 0;
                                            vx = 0;
                                        }

                    // Ground contact without a hit: mark the spot, snap to ground level, then
                    // either register an obstacle hit or bounce.
                    if (((y) > GROUND_LEVELS[selectedModel]) && (!hit))
                    {
                        // Marks only while still moving and more than 14 px left of the last mark,
                        // into the six-slot ring.
                        if ((((vx) > 0)) && (lastMarkedX - (x >> 12) > 14))
                        {
                            holeMarks[holeMarkerCount] = (x >> 12);
                            lastMarkedX = holeMarks[holeMarkerCount];
                            holeMarkerCount++;

                            if (holeMarkerCount == 6)
                                holeMarkerCount = 0;
                        }

                        y = GROUND_LEVELS[selectedModel];

                        // Other models hit by landing inside the bounds with vy of at least one
                        // pixel; model 2 stops dead, models 0 and 1 keep a crawl speed of 256 and
                        // start the obstacle animation.
                        if ((selectedModel != 3))
                            if (((x) >> 12 < RIGHTBOUNDS[selectedModel])
                                    && ((x) >> 12 > LEFTBOUNDS[selectedModel])
                                    && ((vy) >> 12 > 0))
                            {
                                hit = true;
                                if (selectedModel == 2)
                                {
                                    gravityStep = 0;
                                    vy = 0;
                                    vx = 0;
                                }
                                else
                                {
                                    vx = 256;
                                    bounceTick = 1;
                                }
                            }
                            else
                            {
                                // Bounce: vy keeps a quarter (8/18 for model 3) minus
                                // verticalBounceDrop and vx loses bounceFriction, e.g. model 0
                                // with vy 32768 and vx 81920 leaves 7947 and 72090.
                                gravityStep = 0;
                                if (selectedModel == 3)
                                    vy = 8 * (vy) / 18 - verticalBounceDrop[selectedModel];
                                else
                                    vy = (vy >> 2) - verticalBounceDrop[selectedModel];
                                vx = vx - bounceFriction[selectedModel];
                            }
                        else
                        {
                            gravityStep = 0;
                            if (selectedModel == 3)
                                vy = 8 * (vy) / 18 - verticalBounceDrop[selectedModel];
                            else
                                vy = (vy >> 2) - verticalBounceDrop[selectedModel];
                            vx = vx - bounceFriction[selectedModel];
                        }
                    }

                    // Speed is clamped at 0, so the part never reverses.
                    if ((vx) < 0)
                        vx = 0;

                    // Throw ends once stopped on the ground, or once y passes twice the ground
                    // level.
                    if ((((vx) == 0) && ((y) == GROUND_LEVELS[selectedModel]))
                            || ((y) > (GROUND_LEVELS[selectedModel] << 1)))
                    {
                        // Sound by outcome, then scoring and the same end-of-game checks as the
                        // sign crash.
                        if (hit && selectedModel == 0)
                            playSound(3);
                        else if (hit)
                            playSound(4);
                        else
                            playSound(0);

                        scoreFlight();

                        if (isGameOver())
                            showScores = true;

                        if (totalScore[currentPlayer] > highScores[4 + (gameMode % 2) * 5])
                        {
                            if ((gameMode % 2 == 1) && (scores[currentPlayer] == 0))
                                newHighScore = true;
                            if ((gameMode % 2 == 0) && (selectedModel == 3))
                                newHighScore = true;
                        }

                        phase = 4;
                        // Leaves the switch at once.
                        break;
                    }
                }
                break;

            case 3: //after hitting the distance sign

                // Landing frames play first, then the character falls 2 px per frame to 148 px,
                // where keyPressed allows the next throw.
                if (cnt > 0 && cnt < LAND_FRAMES[selectedModel])
                    cnt++;
                else if (y < 606208)
                    y += 2 * 4096;

                // Model 2 also slides right 14 px per frame until 500 px.
                if (selectedModel == 2)
                {
                    if (flyX < 500)
                        flyX += 14;
                }
                break;

            case 4: //result display

                // After the bubble lands the bonus is drawn 28 px above bubbleY plus this offset,
                // so it rises as the count goes from 30 to 1 and vanishes at 0.
                if (cntResult > 0)
                    cntResult--;

                // Bubble falls 16 px per frame: from 16 it reaches 160 after nine frames, is
                // clamped to 152 and starts the 30-frame bonus count.
                if (bubbleY < 152)
                    bubbleY += 16;

                if (bubbleY > 152)
                {
                    bubbleY = 152;
                    cntResult = 30;
                }
                break;

            default:
                break;
        }
    }

    //draws an image into the back buffer when it starts inside the screen
    public final static void drawSprite(Graphics g, Image image, int x, int y)
    {
        // Only the left edge is tested against the screen width; images partly left of the screen
        // are still drawn.
        if (x < 132)
        {
            bufGraphics.drawImage(image, x, y, 0);
        }
    }

    //rendering of the game screen
    public final static void drawGame(Graphics g)
    {
        // Draws back to front into bufGraphics: clouds, marks, flippy, obstacle, characters and
        // part, slipway and sign, result, top bar, then text overlays.
        int shift;

        // Cloud layer scrolls with viewX; two copies 132 px apart fill the screen, and +264 keeps
        // the modulo operand positive for viewX down to -264, since Java % keeps the sign.
        bufGraphics.drawImage(cloudImage, (viewX + 264) % 132, 16, 0);
        bufGraphics.drawImage(cloudImage, -132 + (viewX + 264) % 132, 16, 0);

        // Ground marks in world pixels; empty slots hold 9999.
        for (int i = 0; i < 6; i++)
        {
            if (holeMarks[i] != 9999)
            {
                bufGraphics.drawImage(holeImage, holeMarks[i] + viewX, 168, 0);
            }
        }

        flippy.drawFrame(bufGraphics, 116 + viewX, 48 + 58, BUMP_FRAMES[cntFly]);

        // Model 1's obstacle always shows, animated by bounceTick; model 2 hides its obstacle once
        // hit and model 0 once hit or animating; model 3 always shows a still frame.
        if (selectedModel == 1)
        {
            obstacles[selectedModel].drawFrame(
                bufGraphics, OBSTACLE_X[selectedModel] + viewX,
                176 - OBSTACLE_HEIGHTS[selectedModel] - 4, ANIM_FRAMES[0][bounceTick]);
        }
        else if ((!(selectedModel == 0 || selectedModel == 2))
                 || ((selectedModel == 0) && (!hit && bounceTick == 0))
                 || ((selectedModel == 2) && (!hit)))
        {
            obstacles[selectedModel].drawFrame(
                bufGraphics, OBSTACLE_X[selectedModel] + viewX,
                176 - OBSTACLE_HEIGHTS[selectedModel] - 4, 0);
        }

        // After a model 2 crash the character is drawn at flyX with frame 9 as it slides away.
        if ((selectedModel == 2) && (phase == 3))
        {
            characters[selectedModel].drawFrame(
                bufGraphics, flyX + viewX - CHARACTER_OFFSET_X[selectedModel],
                flyY - CHARACTER_OFFSET_Y[selectedModel], 9);
        }

        // Falling sprite for the sign crash, or once x passes 156 px, with FALL_FRAMES indexed by
        // cnt.
        if ((phase == 3) || ((x > 638976)))
        {
            characters[selectedModel].drawFrame(
                bufGraphics, (x >> 12) + viewX - CHARACTER_OFFSET_X[selectedModel],
                (y >> 12) - CHARACTER_OFFSET_Y[selectedModel],
                FALL_FRAMES[selectedModel][cnt]);
        }
        else if (!(phase == 0 || phase == 1))
        {
            // Part frame: 3 within one pixel of ground, 1 when this frame's net vertical step
            // rounds to 0 px, 2 when it moves down, else 0.
            shift = 0;

            if (y >= (GROUND_LEVELS[selectedModel] - 4096))
                shift = 3;
            else if ((vy - gravityDelta) >> 12 == 0)
                shift = 1;
            else if ((vy - gravityDelta) >> 12 < 0)
                shift = 2;

            // The part appears once cnt reaches SHOT_DELAYS; after a hit, models 1, 3 and 2 each
            // use their own drawing.
            if (cnt >= SHOT_DELAYS[selectedModel])
            {
                if ((selectedModel == 1) && (hit))
                    bodyParts[selectedModel].drawClipped(
                        bufGraphics, viewX + (x >> 12), y >> 12, shift,
                        164);
                else if ((selectedModel == 3) && (hit))
                    effects[1].drawFrame(
                        bufGraphics,
                        OBSTACLE_X[selectedModel] + viewX + 30,
                        176 - OBSTACLE_HEIGHTS[selectedModel] - 4 + 10, 0);
                else if ((selectedModel == 2) && (hit))
                {
                    obstacles[2].drawFrame(
                        bufGraphics, (x >> 12) + viewX,
                        176 - OBSTACLE_HEIGHTS[2] - 4, frameCounter % 2);
                    bodyParts[2].drawFrame(
                        bufGraphics, (x >> 12) + viewX - 2,
                        176 - OBSTACLE_HEIGHTS[2] - 20, 0);
                }
                else
                    bodyParts[selectedModel].drawFrame(
                        bufGraphics, viewX + (x >> 12), y >> 12, shift);
            }

            // The thrower stays where it launched, animated by WALK_FRAMES.
            characters[selectedModel].drawFrame(
                bufGraphics, throwerX + viewX - CHARACTER_OFFSET_X[selectedModel],
                throwerY - CHARACTER_OFFSET_Y[selectedModel], WALK_FRAMES[selectedModel][cnt]);
        }
        else
        {
            // Phases 0 and 1: standing or running character with frame 0.
            characters[selectedModel].drawFrame(
                bufGraphics, (x >> 12) + viewX - CHARACTER_OFFSET_X[selectedModel],
                (y >> 12) - CHARACTER_OFFSET_Y[selectedModel], 0);
        }

        //render background graphics
        drawSprite(bufGraphics, slipwayImage, -48 + viewX, 113);
        // Distance sign at world 232 px, the point where the run-up crash happens.
        drawSprite(bufGraphics, distanceSignImage, 232 + viewX, 83);

        // Result: the rising bonus number while cntResult runs, and in even modes the bubble with
        // the round score.
        if (phase == 4)
        {
            if (cntResult > 0)
            {
                // An odd-mode hit shows the power won; an even-mode hit passes -100, drawn as
                // glyph 11 then 100; an odd-mode miss passes -1, glyph 10 then 1.
                if ((hit) && (gameMode % 2 == 1))
                    drawNumber(
                        bubbleX + viewX + 8, bubbleY - 28 + cntResult,
                        power[currentPlayer], bufGraphics, false, false);
                else if (hit)
                    drawNumber(
                        bubbleX + viewX + 3, bubbleY - 28 + cntResult,
                        -100, bufGraphics, false, true);
                else if (gameMode % 2 == 1)
                    drawNumber(
                        bubbleX + viewX + 8, bubbleY - 28 + cntResult,
                        -1, bufGraphics, false, false);
            }

            if (gameMode % 2 == 0)
            {
                // Bubble frame 1 once it has landed at 152.
                if (bubbleY < 152)
                    resultBubble.drawFrame(bufGraphics, bubbleX + viewX + 4, bubbleY, 0);
                else
                    resultBubble.drawFrame(bufGraphics, bubbleX + viewX + 4, bubbleY, 1);

                // Three-digit scores use narrow spacing to fit the bubble.
                if (roundScore[currentPlayer] > 99)
                    drawNumber(
                        bubbleX + viewX + 6, bubbleY + 5, roundScore[currentPlayer],
                        bufGraphics, false, true);
                else
                    drawNumber(
                        bubbleX + viewX + 8, bubbleY + 5, roundScore[currentPlayer],
                        bufGraphics, false, false);
            }
        }

        // Top bar over the scene: round sign frame, scores and total.
        bufGraphics.drawImage(frontImage, 0, 0, 0);
        roundSign.drawFrame(bufGraphics, 101, 0, roundNumber);
        // scores shows with leading zeros: remaining throws or last round score, by mode.
        drawNumber(25, 7, scores[currentPlayer], bufGraphics, true, false);
        drawNumber(72, 7, totalScore[currentPlayer], bufGraphics, true, false);

        // Explosion for a model 0 hit, only while its animation frame is below 3.
        if ((selectedModel == 0) && (hit) && (ANIM_FRAMES[1][bounceTick] < 3))
        {
            effects[0].drawFrame(
                bufGraphics, (x >> 12) + viewX - 20, 116,
                ANIM_FRAMES[1][bounceTick]);
        }

        if (newHighScore)
        {
            // The -21 reserves room for about three 7 px digits when centering the title plus
            // number.
            drawText(
                132 - textLen(texts[17]) - 21 >> 1, 20,
                new StringBuffer(texts[17]).append(totalScore[currentPlayer]).toString(),
                0, bufGraphics);

            drawNameEntry(34, bufGraphics);
        }
        else if (gameMode > 1 && readyTime < 100)
        {
            // Multi-player turn notice for the first 100 frames of phase 0, numbered from 1.
            drawText(
                132 - textLen(texts[13]) - 7 >> 1, 22,
                new StringBuffer(texts[13]).append(currentPlayer + 1).toString(),
                0, bufGraphics);
            drawText(
                132 - textLen(texts[19]) >> 1, 34,
                texts[19], 0, bufGraphics);
        }
        else
        {
            // Prompt while waiting, after the result bubble lands, or after the crash fall ends,
            // unless the game is over.
            if (phase == 0)
                drawText(
                    132 - textLen(texts[19]) >> 1, 22,
                    texts[19], 0, bufGraphics);
            else if ((bubbleY == 152) && (phase == 4) && (!showScores)
                     || (phase == 3) && (y >= 606208) && (!showScores))
                drawText(
                    132 - textLen(texts[19]) >> 1, 22,
                    texts[19], 0, bufGraphics);
        }

        // Game over: totals of all players in multi-player modes, otherwise the final total drawn
        // twice, 1 px apart in variants 1 and 0, as a shadow.
        if (!newHighScore && showScores && (gameMode > 1))
            drawPlayerTotals(bufGraphics);
        else if ((showScores) && (!newHighScore))
        {
            drawText(
                (132 - textLen(texts[17]) - 21 >> 1) + 1, 23,
                new StringBuffer(texts[17]).append(totalScore[currentPlayer]).toString(),
                1, bufGraphics);
            drawText(
                132 - textLen(texts[17]) - 21 >> 1, 22,
                new StringBuffer(texts[17]).append(totalScore[currentPlayer]).toString(),
                0, bufGraphics);
        }

        // Copies the finished frame to the screen in one call.
        g.drawImage(backBuffer, 0, 0, 0);
    }

    //#######################################
    //### DRAWING OF MAIN MENU ITEMS
    //#######################################
    public final static void drawMenu(Graphics g)
    {
        // Items sit 6 px lower when the resume row is shown.
        int offset = 8;

        if ((!paused))
            offset = 2;

        // Background and items are repainted only while redraws is positive, each such frame using
        // one count.
        if (redraws > 0)
        {
            bufGraphics.drawImage(menuImage, 0, 0, 0);

            //draw version
            drawText(104, 38, texts[0], 0, bufGraphics);

            //draw menu items
            if (paused)
                drawText(20, 50 + offset, texts[1], 0, bufGraphics);

            drawText(20, 63 + offset, texts[2], 0, bufGraphics);
            drawText(20, 76 + offset, texts[3], 0, bufGraphics);
            if (saveData[0] == 1)
                drawText(20, 89 + offset, texts[4], 0, bufGraphics);
            else
                drawText(20, 89 + offset, texts[5], 0, bufGraphics);
            drawText(20, 102 + offset, texts[6], 0, bufGraphics);
            drawText(20, 115 + offset, texts[7], 0, bufGraphics);
            drawText(20, 128 + offset, texts[8], 0, bufGraphics);
            drawText(20, 141 + offset, texts[9], 0, bufGraphics);

            if (redraws > 0)
                redraws--;
        }

        // Every frame repaints only the 19 px cursor column from the background, erasing the old
        // cursor without redrawing the items.
        bufGraphics.setClip(0, 0, 19, 176);
        bufGraphics.drawImage(menuImage, 0, 0, 0);
        bufGraphics.setClip(0, 0, 132, 176);

        // Cursor x bobs 4, 5, 6, 7, 6, 5 over six frames, on the row of vc.
        if (frameCounter % 6 < 3)
        {
            drawText(4 + frameCounter % 6, 48 + vc * 13 + offset, ">", 0, bufGraphics);
        }
        else
        {
            drawText(10 - frameCounter % 6, 48 + vc * 13 + offset, ">", 0, bufGraphics);
        }

        g.drawImage(backBuffer, 0, 0, 0);
    }

    /**
     * Draws straight onto g over a black box: name or numbered default and total per player, 27 px
     * per player.
     */
    public final static void drawPlayerTotals(Graphics g)
    {
        g.setColor(0, 0, 0);
        g.fillRect(5, 15, 122, 156);

        for (int i = 0; i < saveData[1]; i++)
        {
            if (playerNames[i] == null)
            {
                drawText(
                    20, 18 + i * 27, new StringBuffer(texts[13]).append(i + 1).toString(),
                    1, g);
            }
            else
            {
                drawText(20, 18 + i * 27, playerNames[i], 1, g);
            }
            drawText(
                20, 30 + i * 27,
                new StringBuffer(texts[14]).append(totalScore[i]).toString(), 1, g);
        }
    }

    /**
     * Shows the label and five letters; on two of every six frames the letter under the cursor
     * becomes '_' to blink. The -35 reserves five 7 px letters when centering.
     */
    public final static void drawNameEntry(int y, Graphics g)
    {
        if (nameCursor == 0 && (frameCounter >> 1) % 3 == 0)
        {
            drawText(
                132 - textLen(texts[15]) - 35 >> 1, y,
                new StringBuffer(texts[15])
                .append('_')
                .append((char) LETTERS[nameLetters[1]])
                .append((char) LETTERS[nameLetters[2]])
                .append((char) LETTERS[nameLetters[3]])
                .append((char) LETTERS[nameLetters[4]])
                .toString(), 0, g);
        }
        else if (nameCursor == 1 && (frameCounter >> 1) % 3 == 0)
        {
            drawText(
                132 - textLen(texts[15]) - 35 >> 1, y,
                new StringBuffer(texts[15])
                .append((char) LETTERS[nameLetters[0]])
                .append('_')
                .append((char) LETTERS[nameLetters[2]])
                .append((char) LETTERS[nameLetters[3]])
                .append((char) LETTERS[nameLetters[4]])
                .toString(), 0, g);
        }
        else if (nameCursor == 2 && (frameCounter >> 1) % 3 == 0)
        {
            drawText(
                132 - textLen(texts[15]) - 35 >> 1, y,
                new StringBuffer(texts[15])
                .append((char) LETTERS[nameLetters[0]])
                .append((char) LETTERS[nameLetters[1]])
                .append('_')
                .append((char) LETTERS[nameLetters[3]])
                .append((char) LETTERS[nameLetters[4]])
                .toString(), 0, g);
        }
        else if (nameCursor == 3 && (frameCounter >> 1) % 3 == 0)
        {
            drawText(
                132 - textLen(texts[15]) - 35 >> 1, y,
                new StringBuffer(texts[15])
                .append((char) LETTERS[nameLetters[0]])
                .append((char) LETTERS[nameLetters[1]])
                .append((char) LETTERS[nameLetters[2]])
                .append('_')
                .append((char) LETTERS[nameLetters[4]])
                .toString(), 0, g);
        }
        else if (nameCursor == 4 && (frameCounter >> 1) % 3 == 0)
        {
            drawText(
                132 - textLen(texts[15]) - 35 >> 1, y,
                new StringBuffer(texts[15])
                .append((char) LETTERS[nameLetters[0]])
                .append((char) LETTERS[nameLetters[1]])
                .append((char) LETTERS[nameLetters[2]])
                .append((char) LETTERS[nameLetters[3]])
                .append('_')
                .toString(), 0, g);
        }
        else
        {
            drawText(
                132 - textLen(texts[15]) - 35 >> 1, y,
                new StringBuffer(texts[15])
                .append((char) LETTERS[nameLetters[0]])
                .append((char) LETTERS[nameLetters[1]])
                .append((char) LETTERS[nameLetters[2]])
                .append((char) LETTERS[nameLetters[3]])
                .append((char) LETTERS[nameLetters[4]])
                .toString(), 0, g);
        }
    }

    //#######################################
    //### DRAWING OF THE RULES TEXT
    //#######################################
    public final static void drawRules(Graphics g)
    {
        //draw actual instruction table
        if (redraws > 0)
        {
            //refresh text on background
            bufGraphics.drawImage(menuImage, 0, 0, 0);

            //write rest of text fragments
            for (int i = 0; i < 9; i++)
            {
                // Nine lines of textLines from scroll, 13 px apart, each centered.
                drawText(
                    132 - textLen(textLines[i + scroll]) >> 1, 52 + i * 13,
                    textLines[i + scroll], 0, bufGraphics);
            }

            if (redraws > 0)
                redraws--;
        }

        //up arrow when more text above the current one
        if (scroll == textLineCount - 9)
            drawText(86, 36, "V", 1, bufGraphics);
        else
        if ((frameCounter >> 1) % 4 != 0)
            drawText(86, 36, "V", 0, bufGraphics);
        else
            drawText(86, 36, "V", 1, bufGraphics);

        //down arrow when more text below current one
        if (scroll == 0)
            drawText(94, 36, "^", 1, bufGraphics);
        else if ((frameCounter >> 1) % 4 != 0)
            drawText(94, 36, "^", 0, bufGraphics);
        else
            drawText(94, 36, "^", 1, bufGraphics);

        // Arrows are drawn every frame before this copy: V is dim (variant 1) at the bottom limit
        // and ^ at the top, otherwise each shows bright for six of every eight frames.
        g.drawImage(backBuffer, 0, 0, 0);
    }

    //#######################################
    //### DRAWING OF THE HOW TO PLAY TEXT
    //#######################################
    public final static void drawHowToPlay(Graphics g)
    {
        // Same layout as drawRules, over the same textLines and scroll.
        if (redraws > 0)
        {
            bufGraphics.drawImage(menuImage, 0, 0, 0);

            //write rest of text fragments
            for (int i = 0; i < 9; i++)
            {
                drawText(
                    132 - textLen(textLines[i + scroll]) >> 1, 52 + i * 13,
                    textLines[i + scroll], 0, bufGraphics);
            }

            if (redraws > 0)
                redraws--;
        }

        //up arrow when more text above the current one
        if (scroll == textLineCount - 9)
        {
            // Dim V once scrolled to the last nine lines.
            drawText(86, 36, "V", 1, bufGraphics);
        }
        else
        if ((frameCounter >> 1) % 4 != 0)
            drawText(86, 36, "V", 0, bufGraphics);
        else
            drawText(86, 36, "V", 1, bufGraphics);

        //down arrow  when more text below current one
        if (scroll == 0)
            drawText(94, 36, "^", 1, bufGraphics);
        else if ((frameCounter >> 1) % 4 != 0)
            drawText(94, 36, "^", 0, bufGraphics);
        else
            drawText(94, 36, "^", 1, bufGraphics);

        g.drawImage(backBuffer, 0, 0, 0);
    }

    //#######################################
    //### DRAWING OF PLAYER COUNT SELECTION
    //#######################################
    public final static void drawPlayerCount(Graphics g)
    {
        // Repainted fully every frame, without the redraws counter.
        bufGraphics.setColor(0, 0, 0);
        bufGraphics.fillRect(0, 0, 132, 176);

        // The number is hidden on two of every six frames to blink.
        if ((frameCounter >> 1) % 3 != 0)
        {
            drawText(
                132 - textLen(texts[12]) - 7 >> 1, 50,
                new StringBuffer(texts[12]).append(saveData[1]).toString(), 1, bufGraphics);
        }
        else
        {
            drawText(
                132 - textLen(texts[12]) - 7 >> 1, 50,
                texts[12], 1, bufGraphics);
        }

        drawText(132 - textLen(texts[19]) >> 1, 70, texts[19], 1, bufGraphics);
        g.drawImage(backBuffer, 0, 0, 0);
    }

    //#######################################
    //### DRAWING OF SPLASH IMAGE
    //#######################################
    public final static void drawSplash(Graphics g)
    {
        // Draws the current splash image straight to the screen, bypassing the back buffer.
        g.drawImage(menuImage, 0, 0, 0);
    }

    //#######################################
    //### DRAWING OF HIGH SCORES
    //#######################################
    public final static void drawHighScores(Graphics g)
    {
        if (redraws > 0)
        {
            bufGraphics.drawImage(menuImage, 0, 0, 0);

            // Page 0 lists the even-mode table and page 1 the odd-mode table, with names read from
            // saveData.
            if (scroll == 0)
            {
                drawText(10, 66, texts[10], 0, bufGraphics);

                for (int i = 0; i < 5; i++)
                {
                    String prefix = "";
                    //adjust prefix for players with scores less than 10 and 100
                    if (highScores[i] < 100)
                    {
                        prefix += "0";
                    }
                    if (highScores[i] < 10)
                    {
                        prefix += "0";
                    }

                    // Rank, zero-padded score (7 shows as 007) and dotted name in three columns,
                    // 12 px per row.
                    drawText(
                        10, 82 + i * 12,
                        new StringBuffer(String.valueOf(i + 1)).append(".").toString(),
                        0, bufGraphics);
                    drawText(
                        26, 82 + i * 12,
                        new StringBuffer(prefix).append(highScores[i]).toString(), 0, bufGraphics);
                    drawText(
                        58, 82 + i * 12,
                        new StringBuffer(".....  ")
                        .append((char) saveData[5 + i * 7])
                        .append((char) saveData[6 + i * 7])
                        .append((char) saveData[7 + i * 7])
                        .append((char) saveData[8 + i * 7])
                        .append((char) saveData[9 + i * 7])
                        .toString(), 0, bufGraphics);
                }
            }
            else
            {
                drawText(10, 66, texts[11], 0, bufGraphics);

                for (int i = 0; i < 5; i++)
                {
                    String prefix = "";
                    if (highScores[5 + i] < 100)
                    {
                        prefix += "0";
                    }
                    if (highScores[5 + i] < 10)
                    {
                        prefix += "0";
                    }

                    drawText(
                        10, 82 + i * 12,
                        new StringBuffer(String.valueOf(i + 1)).append(".").toString(),
                        0, bufGraphics);
                    drawText(
                        26, 82 + i * 12,
                        new StringBuffer(prefix).append(highScores[5 + i]).toString(), 0, bufGraphics);
                    drawText(
                        58, 82 + i * 12,
                        new StringBuffer(".....  ")
                        .append((char) saveData[45 + i * 7])
                        .append((char) saveData[46 + i * 7])
                        .append((char) saveData[47 + i * 7])
                        .append((char) saveData[48 + i * 7])
                        .append((char) saveData[49 + i * 7])
                        .toString(), 0, bufGraphics);
                }
            }

            if (redraws > 0)
                redraws--;
        }

        // Both arrows always blink, since the two pages wrap.
        if ((frameCounter >> 1) % 4 != 0)
        {
            drawText(86, 36, "V", 0, bufGraphics);
        }
        else
        {
            drawText(86, 36, "V", 1, bufGraphics);
        }

        if ((frameCounter >> 1) % 4 != 0)
        {
            drawText(94, 36, "^", 0, bufGraphics);
        }
        else
        {
            drawText(94, 36, "^", 1, bufGraphics);
        }

        g.drawImage(backBuffer, 0, 0, 0);
    }

    //method to handle game screens rendering
    public final void paint(Graphics g)
    {
        // Runs one frame of the screen state machine; the guard drops a paint that starts while
        // another is in progress.
        if (!isRendering)
        {
            isRendering = true;

            switch (screen)
            {
                case -21: //loading of game resources

                    // Covers the screen for the first loading steps; the bar below grows 1 px per
                    // loadProgress call.
                    if (loadSteps < 2)
                    {
                        closeTransition(g, true);
                    }

                    g.setColor(255, 255, 192);
                    g.drawRect(48, 96, 35, 10);
                    g.fillRect(50, 98, loadSteps, 7);
                    break;

                case -20:

                    // Loading is done: the splash sequence starts.
                    screen = -7;
                    break;

                case -7: //preparation for the next splash screen

                    closeTransition(g, true);
                    // Restarts the frame count that times the splash.
                    frameCounter = 0;
                    screen = -6;
                    break;

                case -6: //opening of the splash screen

                    drawSplash(g);

                    if (openTransition(g))
                    {
                        screen = -5;
                        break;
                    }
                    break;

                case -5: //showing of the splash screen

                    handleSplash();
                    drawSplash(g);
                    break;

                case -4: //closing of the splash screen

                    drawSplash(g);

                    if (closeTransition(g, true))
                    {
                        screen = -3;
                        break;
                    }
                    break;

                // Stage 3 loads the second splash, 2 the third and 1 the menu background; the
                // first splash reuses the menuImage loaded in loadResources.
                case -3: //loading of the next splash image

                    // A failed load below leaves menuImage null.
                    menuImage = null;

                    try {
                        switch (splashStage)
                        {
                            case 1:
                                menuImage = Image.createImage("/menu.png");
                                break;

                            case 2:
                                menuImage = Image.createImage("/splash.png");
                                break;

                            case 3:
                                menuImage = Image.createImage("/mondo.png");
                                break;

                            default:
                                break;
                        }
                    } catch (Exception e) {}

                    splashStage--;

                    if (splashStage == 0)
                    {
                        screen = -2;
                        break;
                    }
                    else
                    {
                        screen = -7;
                        break;
                    }

                // Menu entry point after the splashes, a pause or the end of a game.
                case -2: //introduction

                    closeTransition(g, true);

                    // Row 0 (resume) is valid only when paused.
                    if (!paused && vc == 0)
                        vc = 1;

                    // After a name was saved, shows the high score page for the mode just played.
                    if (scoreEntered)
                    {
                        scoreEntered = false;
                        scroll = gameMode % 2;
                        screen = 10;
                    }
                    else
                        screen = -1;

                    playSound(4);
                    break;

                case -1: //main menu preparation

                    drawMenu(g);

                    if (openTransition(g))
                    {
                        screen = 0;
                        break;
                    }
                    break;

                case 0: //Main menu body

                    handleMenu();

                    drawMenu(g);
                    break;

                // Closes over the menu; resume (row 0) goes straight to the game, new games go to
                // the player count screen.
                case 1: //display main menu
                    drawMenu(g);

                    if (closeTransition(g, false))
                    {
                        if (vc == 0)
                            screen = 2;
                        else
                            screen = 14;
                        paused = false;
                    }
                    break;

                // Passes through to 3, which opens over the game view.
                case 2: //Beginning of game
                    screen = 3;
                    break;

                case 3:
                    drawGame(g);

                    if (openTransition(g))
                    {
                        screen = 4;
                    }
                    break;

                case 4:
                    updateGame();
                    drawGame(g);
                    break;

                // Closes over the game, then returns to the menu; the pause key and the end of a
                // game both come here.
                case 5: //exit to main menu
                    drawGame(g);

                    if (closeTransition(g, true))
                    {
                        screen = -2;
                    }
                    break;

                case 6: //end game
                    drawMenu(g);

                    if (closeTransition(g, false))
                    {
                        screen = 7;
                    }
                    break;

                // Ends the application after the closing transition.
                case 7:
                    midlet.quit();
                    break;

                case 10: //display high scores screen

                    drawHighScores(g);

                    if (openTransition(g))
                    {
                        screen = 11;
                    }
                    break;

                case 11:
                    handleHighScores();
                    drawHighScores(g);
                    break;

                case 12:
                    handleRules();
                    drawRules(g);
                    break;

                case 13:
                    handleHowToPlay();
                    drawHowToPlay(g);
                    break;

                case 14:
                    handlePlayerCount();
                    drawPlayerCount(g);
                    break;

                default:
                    break;
            }

            isRendering = false;
        }
    }

    //handles key press event
    public final void keyPressed(int keyCode)
    {
        // Stored for the next frame's handlers; only the in-play reactions below act right away.
        lastKey = keyCode;
        gameAction = getGameAction(keyCode);

        // Key code -1 also counts as FIRE.
        if (keyCode == -1)
            gameAction = Canvas.FIRE;

        // During play a press drives the phase: start the run-up, time the throw, or continue
        // after a result; each branch returns so one press does one thing.
        if (screen == 4)
        {
            // Only the first press in a run-up counts; x > 20 holds once the character has moved.
            if (phase == 1)
                if (lastKey != -4)
                    if (cntFly == 0)
                        if (x > 20)
                        {
                            //start of the launch
                            cntFly = 1;
                            return;
                        }

            // Name entry must finish first; then the result leads either to the end-of-game exit
            // or to the next throw.
            if (!newHighScore)
                if (phase == 4)
                    if (lastKey != -4)
                    {
                        if (showScores)
                        {
                            redraws = 2;
                            screen = 5;
                            return;
                        }
                        else
                        {
                            nextThrow();
                            phase = 0;
                            return;
                        }
                    }

            // After a sign crash, continuing waits until the fall reaches 148 px.
            if (!newHighScore)
                if (phase == 3)
                    if (lastKey != -4)
                        if ((y >= 606208))
                        {
                            if (showScores)
                            {
                                redraws = 2;
                                screen = 5;
                                return;
                            }
                            else
                            {
                                nextThrow();
                                phase = 0;
                                return;
                            }
                        }

            if (phase == 0)
                if (lastKey != -4)
                {
                    // Skips the rest of the turn notice and starts the run-up.
                    readyTime = 1000;
                    phase = 1;
                }
        }
    }

    //handles key holding event
    public final void keyRepeated(int keyCode)
    {
        // Clearing keyHandled lets a held key act again, e.g. for scrolling or cycling letters.
        keyHandled = false;
        lastKey = keyCode;
        gameAction = getGameAction(keyCode);

        if (keyCode == -1)
            gameAction = Canvas.FIRE;
    }

    //handles key release event
    public final void keyReleased(int keyCode)
    {
        // No action code lets handlers re-arm keyHandled on their next frame.
        lastKey = 0;
        gameAction = 0;
    }

    //determining if the game is over
    public final static boolean isGameOver()
    {
        boolean result = false;

        // Even modes end after round 4; mode 1 when the current player runs out of throws; mode 3
        // when every player for the current count has none left.
        if (roundNumber == 4 && gameMode % 2 == 0)
            result = true;//konec zavodu
        else if (gameMode == 1 && scores[currentPlayer] == 0)
            result = true;
        else if (gameMode == 3 && saveData[1] == 2 && scores[0] == 0 && scores[1] == 0)
            result = true;
        else if (gameMode == 3 && saveData[1] == 3 && scores[0] == 0 && scores[1] == 0 && scores[2] == 0)
            result = true;
        else if (gameMode == 3 && saveData[1] == 4 && scores[0] == 0 && scores[1] == 0 && scores[2] == 0 && scores[3] == 0)
            result = true;

        // Each true result also plays sound 5.
        if (result)
            playSound(5);

        return result;
    }

    //closing transition effect
    public final static boolean closeTransition(Graphics g, boolean withWaitText)
    {
        // Squares on a 16 px grid from the top-left and, mirrored, from the bottom-right, (i + j)
        // / 2 px smaller along the diagonal; size grows by 2 per call until 25, when the screen is
        // covered.
        g.setColor(0, 0, 0);

        for (int i = 0; i < (11); i++)
            for (int j = 0; j < (11); j++)
                if (i + j <= 11)
                {
                    g.fillRect(i * 16, j * 16, transitionSize - (j + i) / 2, transitionSize - (j + i) / 2);
                    g.fillRect((11 - i) * 16, (11 - j) * 16, transitionSize - (j + i) / 2, transitionSize - (j + i) / 2);
                }

        if (transitionSize < 25)
            transitionSize++;

        if (transitionSize < 25)
            transitionSize++;

        // At full cover it may show the wait text (texts[16]) and reports done; until loadText
        // finishes texts is null and the text is skipped.
        if (transitionSize >= 25)
        {
            if (withWaitText)
                if (texts != null)
                    drawText(132 - textLen(texts[16]) >> 1, 76, texts[16], 1, g);

            return true;
        }

        return false;
    }

    //opening transition effect
    public final static boolean openTransition(Graphics g)
    {
        // Same grid, with each square anchored at its cell's far corner and shrinking by 2 per
        // call; it reports done at -1, 13 calls after 25.
        g.setColor(0, 0, 0);

        for (int i = 0; i < (11); i++)
            for (int j = 0; j < (11); j++)
                if (i + j <= 11)
                {
                    g.fillRect(i * 16 + 16 - transitionSize + (j + i) / 2, j * 16 + 16 - transitionSize + (j + i) / 2, transitionSize - (j + i) / 2, transitionSize - (j + i) / 2);
                    g.fillRect((11 - i) * 16 + 16 - transitionSize + (j + i) / 2, (11 - j) * 16 + 16 - transitionSize + (j + i) / 2, transitionSize - (j + i) / 2, transitionSize - (j + i) / 2);
                }

        if (transitionSize > (-1))
            transitionSize--;

        if (transitionSize > (-1))
            transitionSize--;

        if (transitionSize <= (-1))
            return true;

        return false;
    }

    //drawing digits
    public final static void drawNumber(
        int x, int y, int number, Graphics g, boolean leadingZero, boolean narrow)
    {
        // Digits are cut from a strip of 6 px glyphs, glyph k at k * 6, by clipping to one cell
        // and offsetting the image; spacing is 7 px, or 5 when narrow.
        int i = number;
        int thousands = 0, hundreds = 0, tens = 0, ones = 0, xShift = 0;
        int spaceX = 7;

        if (narrow)
            spaceX = 5;

        //determine width and positivity of the number
        if (number < -10)
        {
            // Negative numbers first draw a sign glyph, 11 below -10 and 10 from -10 to -1, then
            // the magnitude.
            ClippedSprite.setClipArea(g, x + xShift, y, 6, 5);
            g.drawImage(numberImage, x + xShift - (6 * 11), y, 0);
            xShift += spaceX;
            i = -number;
        }
        else if (number < 0)
        {
            ClippedSprite.setClipArea(g, x + xShift, y, 6, 5);
            g.drawImage(numberImage, x + xShift - (6 * 10), y, 0);
            xShift += spaceX;
            i = -number;
        }

        // Digits come from subtraction, e.g. 1234 gives thousands 1, hundreds 12 - 10 = 2, tens
        // 123 - 20 - 100 = 3, ones 4.
        if (i >= 1000)
        {
            thousands = i / 1000;
            ClippedSprite.setClipArea(g, x + xShift, y, 6, 5);
            g.drawImage(numberImage, x + xShift - (6 * thousands), y, 0);
            xShift += spaceX;
        }

        // leadingZero forces hundreds and tens, so 42 shows as 042.
        if (i >= 100 || leadingZero)
        {
            hundreds = (i / 100) - (thousands * 10);
            ClippedSprite.setClipArea(g, x + xShift, y, 6, 5);
            g.drawImage(numberImage, x + xShift - (6 * hundreds), y, 0);
            xShift += spaceX;
        }

        if (i >= 10 || leadingZero)
        {
            tens = (i / 10) - (hundreds * 10) - (thousands * 100);
            ClippedSprite.setClipArea(g, x + xShift, y, 6, 5);
            g.drawImage(numberImage, x + xShift - (6 * tens), y, 0);
            xShift += spaceX;
        }

        ones = (i) - ((i / 10) * 10);
        ClippedSprite.setClipArea(g, x + xShift, y, 6, 5);
        g.drawImage(numberImage, x + xShift - (6 * ones), y, 0);

        // Restores the full-screen clip narrowed for the last digit.
        g.setClip(0, 0, 132, 176);
    }

    /**
     * Pixel width of a string in the loaded font: glyph width plus spacing per character, minus
     * two spacings, e.g. widths 5 and 6 with spacing 1 give 11.
     */
    public final static int textLen(String s)
    {
        int len = 0;
        int i = 0;
        int j = 0;

        for (i = 0; i < s.length(); i++)
        {
            j = 0;

            // A character missing from the font falls back to the last glyph.
            while (s.charAt(i) != fontChars[j] && j < fontLen - 1)
            {
                j++;
            }

            len += charWidth[j] + fontSpace;
        }

        return len - fontSpace - fontSpace;
    }

    //text rendering
    public final static void drawText(int x, int y, String s, int variant, Graphics g)
    {
        int j = 0;
        int offset = 0;

        for (int i = 0; i < s.length(); i++)
        {
            j = 0;

            while (s.charAt(i) != fontChars[j] && j < fontLen - 1)
            {
                j++;
            }

            // Glyphs with charX -1 take space but draw nothing.
            if (charX[j] > -1)
            {
                ClippedSprite.setClipArea(g, x + offset, y, charWidth[j], fontHeight);
                // variant picks a block of rows in fontImage two glyph heights tall.
                g.drawImage(
                    fontImage, x + offset - charX[j], y - charY[j] - variant * fontHeight * 2, 0);
            }
            offset += (charWidth[j] + fontSpace);
        }
        // Restores the full-screen clip.
        g.setClip(0, 0, 132, 176);
    }

    //text reading
    public final void loadText()
    {
        InputStream is = null;
        int ch;
        int index = 0;
        final int textCount = 25;
        String text[] = new String[textCount];
        StringBuffer sb = new StringBuffer();
        boolean end = false;

        try
        {
            is = this.getClass().getResourceAsStream("/txt.dat");

            if (is != null)
            {
                // Lines end in CR LF and the LF is skipped; at most 25 are kept, and a final line
                // without CR is not stored.
                while ((ch = is.read()) != -1 && !end)
                {
                    if (index < textCount)
                    {
                        if (ch == 0x0d)
                        {
                            is.read(); //read 0x0a
                            text[index] = sb.toString();
                            sb = new StringBuffer();
                            index++;
                            continue;
                        }
                        else
                        {
                            sb.append((char) ch);
                        }
                    }
                    else
                        end = true;
                }

                is.close();
            }
        }
        catch (IOException e)
        {
            //ignore
        }

        // Entry 0 is always the application version property.
        text[0] = midlet.getAppProperty("MIDlet-Version"); //version

        index = 0; //index of the current character
        sb = new StringBuffer();
        // f.dat holds 'count,height,spacing', then per glyph one character, one skipped byte and
        // 'x,width,y', each line ending in CR LF.
        int state = 0; //field being read

        try
        {
            is = this.getClass().getResourceAsStream("/f.dat");

            if (is != null)
            {
                while ((ch = is.read()) != -1)
                {
                    switch (state)
                    {
                        case 0: //fontLen
                            if (ch == ',')
                            {
                                fontLen = Integer.parseInt(sb.toString());
                                // Arrays are sized from the count, so that field must come first.
                                fontChars = new char[fontLen];
                                charX = new int[fontLen];
                                charWidth = new int[fontLen];
                                charY = new int[fontLen];
                                sb = new StringBuffer();
                                state++;
                            }
                            else
                                sb.append((char) ch);
                            break;
                        case 1: //fontHeight
                            if (ch == ',')
                            {
                                fontHeight = Integer.parseInt(sb.toString());
                                sb = new StringBuffer();
                                state++;
                            }
                            else
                                sb.append((char) ch);
                            break;
                        case 2: //fontSpace
                            if (ch == 0x0d)
                            {
                                is.read();
                                fontSpace = Integer.parseInt(sb.toString());
                                sb = new StringBuffer();
                                state++;
                            }
                            else
                                sb.append((char) ch);
                            break;
                        case 3: //character
                            fontChars[index] = (char) ch;
                            // Skips the separator byte after the character.
                            is.read();
                            state++;
                            break;
                        case 4: //character x offset
                            if (ch == ',')
                            {
                                charX[index] = Integer.parseInt(sb.toString());
                                sb = new StringBuffer();
                                state++;
                            }
                            else
                                sb.append((char) ch);
                            break;
                        case 5: //characterWidth
                            if (ch == ',')
                            {
                                charWidth[index] = Integer.parseInt(sb.toString());
                                sb = new StringBuffer();
                                state++;
                            }
                            else
                                sb.append((char) ch);
                            break;
                        case 6: //character y offset
                            if (ch == 0x0d)
                            {
                                is.read();
                                charY[index] = Integer.parseInt(sb.toString());
                                sb = new StringBuffer();
                                index++;
                                // Back to reading the next glyph's character.
                                state = 3;
                            }
                            else
                                sb.append((char) ch);
                            break;
                        default:
                            break;
                    }
                }

                is.close();
            }
        }
        catch (IOException e) {}

        texts = text; //shown only once the font is read too
    }

    //breaks text into lines for the help screens
    public final static void wrapText(String txt)
    {
        // Splits on single spaces into at most 100 words, then fills lines narrower than 126 px; a
        // word '#' forces a line break.
        StringBuffer sb = new StringBuffer();
        String words[] = new String[100];
        int length = txt.length();

        int wordCount = 0;

        //text into array words
        for (int i = 0; i < length; i++)
        {
            if (txt.charAt(i) == ' ')
            {
                words[wordCount] = sb.toString();
                sb = new StringBuffer();
                wordCount++;
            }
            else
                sb.append(txt.charAt(i));
        }

        words[wordCount] = sb.toString();
        wordCount++;
        textLineCount = 0;
        sb = new StringBuffer();

        //break words into lines
        for (int i = 0; i < wordCount; i++)
        {
            if (words[i].compareTo("#") == 0)
            {
                textLines[textLineCount] = sb.toString();
                sb = new StringBuffer();
                textLineCount++;
            }
            else if (textLen(new StringBuffer(sb.toString())
                             .append(words[i])
                             .toString()) >= 126
                     && sb.length() > 0)
            {
                // Line would be too wide: flush it and retry the same word on a new line (i--). A
                // word too wide alone is still placed, since this branch needs a non-empty line.
                textLines[textLineCount] = sb.toString();
                sb = new StringBuffer();
                textLineCount++;
                i--;
            }
            else
            {
                if (sb.length() > 0)
                    sb.append(' ');
                sb.append(words[i]);

                // The last word flushes the final line.
                if (i == wordCount - 1)
                {
                    textLines[textLineCount] = sb.toString();
                    textLineCount++;
                }
            }
        }
    }
}
