/*
 * Drives the game the way a player would, by pressing keys and drawing frames through Phone, and
 * checks each menu item and game mode by reading the game's static fields by name. The helpers
 * pick, newGame, next, name and challenge chain key presses into reusable steps, and each one
 * assumes the screen the previous step left. Every test starts its own phone with
 * Phone.menu(false), which deletes the record store first, so scores from earlier tests never
 * carry over. The restart tests then start a second phone that keeps the records, to read back
 * what the first one saved.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.jar.JarFile;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

// One test for each job of the game, played with the phone's keys.
public class JobsTest
{
    // from the menu cursor on item 1, moves down to the item and picks it
    static void pick(Phone p, int item) throws Exception
    {
        // The cap of 8 presses stops a cursor that never reaches the item from looping forever;
        // fire then picks whatever item the cursor rests on.
        for (int n = 0; n < 8 && p.i("vc") != item; n++)
            p.press(Phone.DOWN);
        p.press(Phone.FIRE);
    }

    // picks a game from the menu and the player count, up to the first throw
    static void newGame(Phone p, int item, int players) throws Exception
    {
        pick(p, item);
        // On screen 14, DOWN changes saveData[1], which holds the player count; it is stepped at
        // most 4 times until it matches.
        assertTrue(p.until(14, 100));
        for (int n = 0; n < 4 && p.at("saveData", 1) != players; n++)
            p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        // until also draws one frame on screen 4 with no key held, so the first throw starts from
        // a released key.
        assertTrue(p.until(4, 100));
    }

    // the result shown, a key goes on to the next throw
    static void next(Phone p) throws Exception
    {
        p.press(Phone.FIRE);
        // Phase 0 is the state the next throw starts from; launch presses fire from there.
        assertEquals(0, p.i("phase"));
    }

    // types a name on the new high score sign, letter by letter down the alphabet, and saves it
    static void name(Phone p, int[] letters) throws Exception
    {
        assertEquals(1, p.i("newHighScore"));
        // One frame is drawn on the name sign before the first letter key goes in.
        p.frame();
        for (int c = 0; c < 5; c++)
        {
            // Letter values are indices, so 1 gives 'b', as "bbbbb" from {1, 1, 1, 1, 1} shows; at
            // most 27 presses per letter.
            for (int n = 0; n < 27 && p.at("nameLetters", c) != letters[c]; n++)
                p.press(Phone.DOWN);
            p.press(Phone.RIGHT);
        }
        p.press(Phone.FIRE);
        // newHighScore dropping back to 0 shows that fire stored the name.
        assertEquals(0, p.i("newHighScore"));
    }

    @Test
    public void startShowsSplashScreensThenMenuWithMusic() throws Exception
    {
        // start stops the game's own loop once loading ends, so every splash frame below is drawn
        // by the test.
        Phone p = Phone.start(false);
        String[] text = (String[]) p.get("texts");
        assertEquals("distance game", text[2]);
        assertEquals(47, p.i("fontLen"));
        assertNotNull(p.get("menuImage"));
        StringBuffer splashes = new StringBuffer();
        // The length check is only a guard; each stage is appended once, so the string never grows
        // past three digits.
        while (p.i("screen") != 0 && splashes.length() < 20)
        {
            p.frame();
            // Screen -5 shows a splash with its stage number; a stage is recorded the first time
            // it appears, so "321" means stages 3, 2 and 1 came in that order.
            if (p.i("screen") == -5 && splashes.indexOf("" + p.i("splashStage")) < 0)
            {
                splashes.append(p.i("splashStage"));
                if (p.i("splashStage") == 1)
                {
                    p.frame();
                    p.press(Phone.FIRE);
                    assertEquals("the last splash screen closes on fire", -4, p.i("screen"));
                }
            }
            // Screen -2 leads on to the menu, reached within 100 frames.
            if (p.i("screen") == -2)
                assertTrue(p.until(0, 100));
        }
        assertEquals("321", splashes.toString());
        assertEquals(0, p.i("screen"));
        // Sound 4 is the title music; its player must still be running when the menu shows.
        assertEquals("title music", 4, p.i("lastSound"));
        assertEquals(Player.STARTED, ((Player[]) p.get("sounds"))[4].getState());
    }

    @Test
    public void menuCursorWrapsAndShowsVersion() throws Exception
    {
        Phone p = Phone.menu(false);
        JarFile jar = new JarFile(new File(System.getProperty("game.jar")));
        // The version shown as texts[0] must match the jar manifest's MIDlet-Version.
        assertEquals(jar.getManifest().getMainAttributes().getValue("MIDlet-Version"), ((String[]) p.get("texts"))[0]);
        assertEquals(1, p.i("vc"));
        p.press(Phone.UP);
        assertEquals("up from the first item wraps to exit, past continue", 7, p.i("vc"));
        p.press(Phone.DOWN);
        assertEquals(1, p.i("vc"));
        p.press(Phone.DOWN);
        p.press(Phone.DOWN);
        assertEquals(3, p.i("vc"));
        p.press(Phone.UP);
        assertEquals(2, p.i("vc"));
    }

    @Test
    public void distanceGameOfFourRoundsAddsUpTotal() throws Exception
    {
        Phone p = Phone.menu(false);
        newGame(p, 1, 1);
        assertEquals(0, p.i("gameMode"));
        int total = 0;
        for (int round = 0; round < 4; round++)
        {
            assertEquals("the round's friend", round, p.i("selectedModel"));
            // Round 0 hits with the timing for friend 0, round 2 is late, and rounds 1 and 3 land
            // in time.
            p.launch(round == 0 ? Phone.HIT[0] : round == 2 ? Phone.LATE : Phone.IN_TIME);
            if (round == 2)
            {
                assertEquals("too late: the friend hit the distance sign", 3, p.i("phase"));
                assertEquals(0, p.at("scores", 0));
            }
            else
            {
                assertEquals(4, p.i("phase"));
                int distance = p.at("roundScore", 0);
                assertTrue(distance > 0);
                // Only the hit in round 0 adds 100 to the distance flown.
                assertEquals(round == 0 ? distance + 100 : distance, p.at("scores", 0));
                total += p.at("scores", 0);
            }
            // The running total includes the late round's 0, so it always equals the sum of the
            // round scores.
            assertEquals(total, p.at("totalScore", 0));
            // After the fourth round no key is pressed; the game has already set showScores.
            if (round < 3)
                next(p);
        }
        assertEquals(1, p.i("showScores"));
    }

    @Test
    public void challengeGameEndsWhenThrowsAreGone() throws Exception
    {
        Phone p = Phone.menu(false);
        newGame(p, 2, 1);
        assertEquals(1, p.i("gameMode"));
        // In this mode scores[0] counts throws left, 5 at the start.
        assertEquals(5, p.at("scores", 0));
        p.launch(Phone.HIT[0]);
        // The first hit gives 10 and keeps the throw.
        assertEquals(10, p.at("totalScore", 0));
        next(p);
        p.launch(Phone.HIT[1]);
        assertEquals("a hit in a row adds 5 more", 25, p.at("totalScore", 0));
        assertEquals("a hit costs no throw", 5, p.at("scores", 0));
        // Five throws in time then use up the throws, 4 down to 0, and showScores is set only when
        // the last one is gone.
        for (int left = 4; left >= 0; left--)
        {
            next(p);
            p.launch(Phone.IN_TIME);
            assertEquals(left, p.at("scores", 0));
            assertEquals(left == 0 ? 1 : 0, p.i("showScores"));
        }
        // Misses add nothing, so the total stays at the 10 + 15 from the two hits.
        assertEquals(25, p.at("totalScore", 0));
    }

    @Test
    public void playersTakeTurnsAndOneWithoutThrowsIsSkipped() throws Exception
    {
        Phone p = Phone.menu(false);
        newGame(p, 2, 2);
        // Picking item 2 with two players gives gameMode 3, not the 1 that a single player gets.
        assertEquals(3, p.i("gameMode"));
        // Player 0 always misses and player 1 always hits with the timing for the current friend,
        // so five rounds use up player 0's five throws while player 1 keeps all of its own.
        for (int round = 0; round < 5; round++)
        {
            assertEquals(0, p.i("currentPlayer"));
            p.launch(Phone.IN_TIME);
            next(p);
            assertEquals(1, p.i("currentPlayer"));
            p.launch(Phone.HIT[p.i("selectedModel")]);
            assertEquals(1, p.i("hit"));
            next(p);
        }
        assertEquals(0, p.at("scores", 0));
        // With player 0 out, player 1 takes every turn until its five throws are missed away.
        for (int left = 4; left >= 0; left--)
        {
            assertEquals("player 1 has no throws left", 1, p.i("currentPlayer"));
            p.launch(Phone.IN_TIME);
            if (left > 0)
                next(p);
        }
        assertEquals(1, p.i("showScores"));
        assertEquals(0, p.at("totalScore", 0));
        // Five hits in a row give 10, 15, 20, 25 and 30.
        assertEquals(10 + 15 + 20 + 25 + 30, p.at("totalScore", 1));
        // Only player 1 is asked for a name; player 0 ended with 0 and gets no entry.
        name(p, new int[] {1, 1, 1, 1, 1});
        assertEquals("bbbbb", ((String[]) p.get("playerNames"))[1]);
        assertNull(((String[]) p.get("playerNames"))[0]);
    }

    // a challenge game of the given hits in a row, then misses until the throws are gone
    static void challenge(Phone p, int hits) throws Exception
    {
        newGame(p, 2, 1);
        // Hits keep their throw, so the game lasts hits + 5 throws; the cap of 20 only guards the
        // loop.
        for (int t = 0; t < 20 && p.at("scores", 0) > 0; t++)
        {
            if (t > 0)
                next(p);
            p.launch(t < hits ? Phone.HIT[p.i("selectedModel")] : Phone.IN_TIME);
        }
    }

    @Test
    public void newHighScoreTakesNameIntoItsRank() throws Exception
    {
        Phone p = Phone.menu(false);
        // Two hits give 10 + 15 = 25, the first entry in an empty challenge table.
        challenge(p, 2);
        name(p, new int[] {1, 0, 0, 0, 0});
        p.press(Phone.FIRE);
        assertTrue(p.until(11, 200));
        // scroll 1 selects the challenge table on screen 11.
        assertEquals("the challenge table is shown", 1, p.i("scroll"));
        p.press(Phone.FIRE);
        assertEquals(0, p.i("screen"));

        // Three hits give 10 + 15 + 20 = 45, which ranks above 25.
        challenge(p, 3);
        name(p, new int[] {1, 2, 0, 0, 0});
        // Challenge names start at byte 45 of saveData and distance names at byte 5, each row 7
        // bytes further on, matching highScores indices 5, 6 and 7 here.
        assertEquals("bcaaa", p.name(45));
        assertEquals(45, p.at("highScores", 5));
        assertEquals("the earlier best moves down", "baaaa", p.name(52));
        assertEquals(25, p.at("highScores", 6));
        assertEquals("-----", p.name(59));
        assertEquals(0, p.at("highScores", 7));
        assertEquals("the distance table is untouched", "-----", p.name(5));
        assertEquals(0, p.at("highScores", 0));

        p.press(Phone.FIRE);
        assertTrue(p.until(11, 200));
        p.press(Phone.FIRE);
        // One hit scores 10, enough to rank, but BACK leaves the game before the name is typed in.
        challenge(p, 1);
        p.press(Phone.BACK);
        assertTrue(p.until(0, 100));
        newGame(p, 2, 1);
        assertEquals("a name left at a pause is not asked for in a new game", 0, p.i("newHighScore"));
        p.launch(Phone.IN_TIME);
        // The pending 10 was never written, so the best challenge score is still 45.
        assertEquals(45, p.at("highScores", 5));
    }

    @Test
    public void highScoreScreenSwitchesTables() throws Exception
    {
        Phone p = Phone.menu(false);
        pick(p, 5);
        assertEquals(11, p.i("screen"));
        assertEquals(0, p.i("scroll"));
        // DOWN and UP toggle scroll between the two tables, 0 and 1.
        p.press(Phone.DOWN);
        assertEquals(1, p.i("scroll"));
        p.press(Phone.DOWN);
        assertEquals(0, p.i("scroll"));
        p.press(Phone.UP);
        assertEquals(1, p.i("scroll"));
        p.press(Phone.FIRE);
        assertEquals(0, p.i("screen"));
    }

    @Test
    public void helpTextsScrollToTheirLastPage() throws Exception
    {
        Phone p = Phone.menu(false);
        // Help items 4 and 6 open screens 13 and 12; each text is checked by how it starts.
        int[] items = {4, 6};
        int[] screens = {13, 12};
        String[] starts = {"press a key", "distance game."};
        for (int k = 0; k < 2; k++)
        {
            pick(p, items[k]);
            assertEquals(screens[k], p.i("screen"));
            assertTrue(((String[]) p.get("textLines"))[0].startsWith(starts[k]));
            // The scroll is expected to stop at textLineCount - 9 and to stay there through three
            // extra DOWN presses.
            int last = p.i("textLineCount") - 9;
            assertTrue(last >= 0);
            for (int n = 0; n < last + 3; n++)
                p.press(Phone.DOWN);
            assertEquals(last, p.i("scroll"));
            p.press(Phone.UP);
            assertEquals(last - 1, p.i("scroll"));
            p.press(Phone.FIRE);
            assertEquals(0, p.i("screen"));
            // The cursor goes back up to item 1, because pick counts downward from item 1 for the
            // next help item.
            p.press(Phone.UP);
            for (int n = 0; n < 8 && p.i("vc") != 1; n++)
                p.press(Phone.UP);
        }
    }

    @Test
    public void soundSwitchFlipsLabelAndPlayers() throws Exception
    {
        Phone p = Phone.menu(false);
        pick(p, 3);
        p.frame();
        // On a new phone, saveData[0] is 0 here and the label reads sound off.
        assertEquals(0, p.at("saveData", 0));
        int letter = 0xffe63c;
        assertEquals("the label reads sound off, a letter longer", letter, p.pixel(61, 94));
        // playSound is called directly; with sound off, lastSound stays at the title music's 4.
        p.call("playSound", new Class[] {int.class}, new Object[] {new Integer(0)});
        assertEquals("no sound plays when off", 4, p.i("lastSound"));
        // RIGHT sets saveData[0] to 1 and LEFT sets it back to 0; the label's pixel changes with
        // it.
        p.press(Phone.RIGHT);
        p.frame();
        assertEquals(1, p.at("saveData", 0));
        assertTrue(p.pixel(61, 94) != letter);
        p.call("playSound", new Class[] {int.class}, new Object[] {new Integer(0)});
        assertEquals(0, p.i("lastSound"));
        p.press(Phone.LEFT);
        assertEquals(0, p.at("saveData", 0));
    }

    @Test
    public void pauseAndHidingReturnToMenuAndContinueTheThrow() throws Exception
    {
        Phone p = Phone.menu(false);
        newGame(p, 1, 1);
        // Fire starts the run, and three frames later the friend is moving in phase 1.
        p.press(Phone.FIRE);
        p.frames(3);
        assertEquals(1, p.i("phase"));
        p.press(Phone.BACK);
        // x is read just after the pause, so it can be compared on return.
        int x = p.i("x");
        assertTrue(p.until(0, 100));
        int menu = p.pixel(60, 30);
        assertEquals("continue is offered", 0, p.i("vc"));
        // Continue is item 0, and the cursor can come back to it with UP.
        p.press(Phone.DOWN);
        p.press(Phone.UP);
        assertEquals(0, p.i("vc"));
        p.press(Phone.FIRE);
        assertTrue(p.until(3, 100));
        assertEquals(1, p.i("phase"));
        // The run resumes in phase 1 at the same x, so nothing moved while paused.
        assertEquals(x, p.i("x"));
        assertTrue(p.until(4, 100));

        Displayable game = (Displayable) p.canvas;
        // The game's own loop is restarted, then a Form replaces the canvas, as another screen
        // taking the display would; the test waits up to 100 × 20 ms for the game to leave screen
        // 4.
        p.canvas.getClass().getMethod("startGame", new Class[0]).invoke(p.canvas, new Object[0]);
        Display.getDisplay(p.midlet).setCurrent(new Form("call"));
        for (int k = 0; k < 100 && p.i("screen") == 4; k++)
            Thread.sleep(20);
        Display.getDisplay(p.midlet).setCurrent(game);
        // With the canvas back, the loop is stopped again so the test can draw frames.
        p.stopLoop();
        assertEquals(1, p.i("paused"));
        x = p.i("x");
        assertTrue(p.until(0, 100));
        // The pixel is compared with the one drawn on the menu earlier, to show that the menu is
        // drawn after returning.
        assertEquals("the menu is drawn, not the game", menu, p.pixel(60, 30));
        assertEquals(0, p.i("vc"));
        p.press(Phone.FIRE);
        assertTrue(p.until(3, 100));
        assertEquals(x, p.i("x"));
    }

    // goes to exit and picks it
    static void exit(Phone p) throws Exception
    {
        // From item 1, one UP wraps to exit, item 7.
        for (int n = 0; n < 8 && p.i("vc") != 7; n++)
            p.press(Phone.UP);
        p.press(Phone.FIRE);
        assertTrue(p.until(7, 100));
        p.frame();
    }

    @Test
    public void exitEndsTheMidletAndSaves() throws Exception
    {
        Phone p = Phone.menu(false);
        ((int[]) p.get("highScores"))[0] = 4321;
        exit(p);
        assertNotSame(p.midlet, MIDletBridge.getCurrentMIDlet());
        assertNull(p.get("midletThread"));
        // start(true) keeps the record store the first phone wrote.
        Phone again = Phone.start(true);
        assertEquals(4321, again.at("highScores", 0));

        // launch returns while the game is still loading; destroyApp ends it there.
        Phone loading = Phone.launch(true);
        Thread loop = (Thread) loading.get("midletThread");
        loading.midlet.getClass().getMethod("destroyApp", new Class[] {boolean.class}).invoke(loading.midlet, new Object[] {Boolean.TRUE});
        loop.join(5000);
        // Ending during loading must not overwrite the stored 4321 with scores not yet loaded.
        assertEquals("ended while loading, the saved scores stay", 4321, Phone.start(true).at("highScores", 0));
    }

    @Test
    public void settingsPlayersAndScoresComeBackAfterRestart() throws Exception
    {
        Phone p = Phone.menu(false);
        pick(p, 3);
        p.press(Phone.UP);
        p.press(Phone.UP);
        newGame(p, 1, 1);
        for (int round = 0; round < 4; round++)
        {
            if (round > 0)
                next(p);
            // Four throws in time give a distance total with no hit bonus.
            p.launch(Phone.IN_TIME);
        }
        int total = p.at("totalScore", 0);
        // Letters 3 to 7 give "defgh".
        name(p, new int[] {3, 4, 5, 6, 7});
        p.press(Phone.FIRE);
        assertTrue(p.until(11, 200));
        p.press(Phone.FIRE);
        // Starting a three-player challenge stores 3 in saveData[1]; BACK leaves it before any
        // throw.
        newGame(p, 2, 3);
        p.press(Phone.BACK);
        assertTrue(p.until(0, 100));
        exit(p);

        Phone again = Phone.start(true);
        assertEquals("sound off", 0, again.at("saveData", 0));
        assertEquals("players", 3, again.at("saveData", 1));
        assertEquals(total, again.at("highScores", 0));
        assertEquals("defgh", again.name(5));
    }
}
