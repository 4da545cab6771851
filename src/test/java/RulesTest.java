/*
 * Calls the game's static methods one at a time through Phone.call, after writing the fields they
 * read, and checks the fields they change. The methods covered score a flight, decide when the
 * game is over, pass the turn, place a high-score name, wrap help text, and load the text and font
 * tables. One phone is started for the whole class, and all tests write into the same game arrays.
 * Each test therefore sets every field it relies on before each call.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules the jobs rest on, through the game's own methods, on a started game with its fields set.
public class RulesTest
{
    static Phone p;
    /**
     * The arrays are fetched once and written in place; the game holds the same objects, so these
     * writes reach it without set.
     */
    static int[] totalScore, scores, power, roundScore, highScores, nameLetters;
    static byte[] saveData;

    @BeforeClass
    public static void startGame() throws Exception
    {
        p = Phone.menu(false);
        totalScore = (int[]) p.get("totalScore");
        scores = (int[]) p.get("scores");
        power = (int[]) p.get("power");
        roundScore = (int[]) p.get("roundScore");
        highScores = (int[]) p.get("highScores");
        nameLetters = (int[]) p.get("nameLetters");
        saveData = (byte[]) p.get("saveData");
    }

    static void set(String name, int value) throws Exception
    {
        // Field.set unboxes the Integer into the game's int field.
        p.set(name, new Integer(value));
    }

    static void hit(boolean value) throws Exception
    {
        p.set("hit", Boolean.valueOf(value));
    }

    /**
     * Writes the mode, the player count into saveData[1], the round, and the throws left for all
     * four players; player 0 is always made current.
     */
    static boolean isGameOver(int mode, int players, int round, int[] throwsLeft) throws Exception
    {
        set("gameMode", mode);
        saveData[1] = (byte) players;
        set("roundNumber", round);
        set("currentPlayer", 0);
        System.arraycopy(throwsLeft, 0, scores, 0, 4);
        return ((Boolean) p.call("isGameOver")).booleanValue();
    }

    @Test
    public void flightScoresDistanceHitBonusAndChallengeCap() throws Exception
    {
        set("currentPlayer", 0);
        saveData[1] = 1;
        set("gameMode", 0);
        set("roundNumber", 0);
        totalScore[0] = 50;
        set("x", -226 << 12);
        hit(false);
        p.call("scoreFlight");
        assertEquals("the distance flown", 32, roundScore[0]);
        assertEquals(32, scores[0]);
        // 50 + 32 = 82, and the round moves on to 1.
        assertEquals(82, totalScore[0]);
        assertEquals(1, p.i("roundNumber"));
        // x is unchanged, so the distance is still 32, plus 100 for the hit: 132.
        hit(true);
        p.call("scoreFlight");
        assertEquals(132, scores[0]);
        assertEquals(82 + 132, totalScore[0]);

        set("gameMode", 1);
        totalScore[0] = 100;
        scores[0] = 3;
        power[0] = 25;
        p.call("scoreFlight");
        assertEquals("a hit adds the power bonus", 125, totalScore[0]);
        assertEquals(3, scores[0]);
        hit(false);
        p.call("scoreFlight");
        assertEquals(125, totalScore[0]);
        assertEquals("a miss costs a throw", 2, scores[0]);
        // 9990 + 25 would be 10015, but the total stops at 9999.
        totalScore[0] = 9990;
        hit(true);
        p.call("scoreFlight");
        assertEquals(9999, totalScore[0]);
    }

    @Test
    public void lastThrowForEachModeAndPlayerCount() throws Exception
    {
        // The distance game ends at round 4, not round 3, and mode 2 with three players also ends
        // there.
        assertFalse(isGameOver(0, 1, 3, new int[] {0, 0, 0, 0}));
        assertTrue(isGameOver(0, 1, 4, new int[] {0, 0, 0, 0}));
        assertTrue(isGameOver(2, 3, 4, new int[] {0, 0, 0, 0}));
        // In mode 1 only player 0's throws count; the other entries of 5 are ignored.
        assertFalse(isGameOver(1, 1, 2, new int[] {1, 5, 5, 5}));
        assertTrue(isGameOver(1, 1, 2, new int[] {0, 5, 5, 5}));
        // In mode 3 the game ends when the first saveData[1] entries are all 0; entries beyond the
        // player count are ignored.
        assertFalse(isGameOver(3, 2, 2, new int[] {0, 1, 5, 5}));
        assertTrue(isGameOver(3, 2, 2, new int[] {0, 0, 5, 5}));
        assertFalse(isGameOver(3, 3, 2, new int[] {0, 0, 1, 5}));
        assertTrue(isGameOver(3, 3, 2, new int[] {0, 0, 0, 5}));
        assertFalse(isGameOver(3, 4, 2, new int[] {0, 0, 0, 1}));
        assertTrue(isGameOver(3, 4, 2, new int[] {0, 0, 0, 0}));
    }

    @Test
    public void nextThrowRaisesPowerAndPassesTheTurn() throws Exception
    {
        set("gameMode", 1);
        set("currentPlayer", 0);
        set("roundNumber", 1);
        power[0] = 10;
        int[] expected = {15, 20, 25};
        // Each hit raises the power by 5: 10 to 15, 20 and 25.
        for (int k = 0; k < 3; k++)
        {
            hit(true);
            p.call("nextThrow");
            assertEquals(expected[k], power[0]);
        }
        assertEquals(1, p.i("selectedModel"));
        // 90 + 5 = 95, and a further hit stays at 95.
        power[0] = 90;
        hit(true);
        p.call("nextThrow");
        hit(true);
        p.call("nextThrow");
        assertEquals("at most 95", 95, power[0]);
        p.call("nextThrow");
        assertEquals("a miss sets it back", 10, power[0]);

        set("gameMode", 2);
        // Three players: from player 2 in round 4, the turn wraps to player 0.
        saveData[1] = 3;
        set("currentPlayer", 2);
        set("roundNumber", 4);
        p.call("nextThrow");
        assertEquals(0, p.i("currentPlayer"));
        assertEquals("the rounds start again with the first friend", 0, p.i("selectedModel"));
        p.call("nextThrow");
        assertEquals(1, p.i("currentPlayer"));

        set("gameMode", 3);
        scores[0] = 5;
        scores[1] = 0;
        scores[2] = 5;
        set("currentPlayer", 0);
        p.call("nextThrow");
        assertEquals("a player without throws is skipped", 2, p.i("currentPlayer"));
        p.call("nextThrow");
        assertEquals(0, p.i("currentPlayer"));
    }

    @Test
    public void nameGoesIntoItsRankAndRowsBelowMoveDown() throws Exception
    {
        // Fills both tables: row % 5 is the rank, row / 5 the table. Names start at byte 5, 7
        // bytes per row, with the second table 40 bytes later; scores run 50, 40, 30, 20, 10, and
        // the flag byte for every row is set to 1.
        for (int row = 0; row < 10; row++)
        {
            highScores[row] = 50 - (row % 5) * 10;
            for (int c = 0; c < 5; c++)
                saveData[5 + (row % 5) * 7 + (row / 5) * 40 + c] = (byte) ('a' + row);
            saveData[38 + (row % 5) + (row / 5) * 40] = 1;
        }
        // Letters 25 to 21 spell "zyxwv"; 35 in mode 0 ranks third, between 40 and 30.
        int[] letters = {25, 24, 23, 22, 21};
        System.arraycopy(letters, 0, nameLetters, 0, 5);
        set("currentPlayer", 0);
        totalScore[0] = 35;
        set("gameMode", 0);
        set("gameAction", Canvas.FIRE);
        p.set("keyHandled", Boolean.FALSE);
        p.call("handleNameEntry");
        // The new row takes rank 3, 30 and 20 move down, and 10 drops out; only the new row's flag
        // is 0.
        int[] distance = {50, 40, 35, 30, 20};
        String[] names = {"aaaaa", "bbbbb", "zyxwv", "ccccc", "ddddd"};
        for (int row = 0; row < 5; row++)
        {
            assertEquals(distance[row], highScores[row]);
            assertEquals(names[row], p.name(5 + row * 7));
            assertEquals(row == 2 ? 0 : 1, saveData[38 + row]);
        }
        assertEquals("zyxwv", ((String[]) p.get("playerNames"))[0]);

        // Mode 3 writes to the second table: 60 ranks first, the 'f' row moves to byte 52, and its
        // 10 drops out, leaving 20 last.
        totalScore[0] = 60;
        set("gameMode", 3);
        p.set("keyHandled", Boolean.FALSE);
        p.call("handleNameEntry");
        assertEquals(60, highScores[5]);
        assertEquals("zyxwv", p.name(45));
        assertEquals(0, saveData[78]);
        assertEquals(50, highScores[6]);
        assertEquals("fffff", p.name(52));
        assertEquals(20, highScores[9]);
        assertEquals("the distance table stays", 20, highScores[4]);
    }

    static int textLen(String s) throws Exception
    {
        // Returns the pixel width the game's font gives the string.
        return ((Integer) p.call("textLen", new Class[] {String.class}, new Object[] {s})).intValue();
    }

    @Test
    public void helpTextBreaksAtHashAndWrapsAt126Pixels() throws Exception
    {
        String text = "one two three four five six seven eight nine ten eleven twelve thirteen fourteen # fifteen sixteen";
        p.call("wrapText", new Class[] {String.class}, new Object[] {text});
        String[] lines = (String[]) p.get("textLines");
        int count = p.i("textLineCount");
        StringBuffer all = new StringBuffer();
        for (int k = 0; k < count; k++)
        {
            // a word joins the line while the line and the word, measured without the space, stay under 126
            int last = lines[k].lastIndexOf(' ');
            // Each line is measured with its last space removed and must stay under 126.
            assertTrue(textLen(lines[k].substring(0, last) + lines[k].substring(last + 1)) < 126);
            // The hash forces a break after "fourteen" even though the line has room.
            if (lines[k].endsWith("fourteen"))
                assertEquals("fifteen sixteen", lines[k + 1]);
            else if (k + 1 < count)
                assertTrue(textLen(lines[k] + lines[k + 1].split(" ")[0]) >= 126);
            all.append(k > 0 ? " " : "").append(lines[k]);
        }
        // Joining the lines with single spaces must give back the text minus the hash, so no word
        // is lost or split.
        assertEquals(text.replaceAll(" # ", " "), all.toString());
    }

    @Test
    public void textAndFontFilesAreReadLineByLine() throws Exception
    {
        String[] text = (String[]) p.get("texts");
        // Empty lines in the text file are kept as "" entries, such as texts 20 and 24.
        assertEquals(25, text.length);
        assertEquals("continue", text[1]);
        assertEquals("-----", text[18]);
        assertEquals("", text[20]);
        assertTrue(text[21].startsWith("distance game. four rounds"));
        assertEquals("", text[24]);

        // The font tables hold 47 characters; the space comes first with x -1 and width 3.
        char[] chars = (char[]) p.get("fontChars");
        int[] x = (int[]) p.get("charX");
        int[] width = (int[]) p.get("charWidth");
        assertEquals(47, p.i("fontLen"));
        assertEquals(7, p.i("fontHeight"));
        assertEquals(1, p.i("fontSpace"));
        assertEquals(' ', chars[0]);
        assertEquals(-1, x[0]);
        assertEquals(3, width[0]);
        assertEquals('b', chars[2]);
        assertEquals(5, x[2]);
        assertEquals(',', chars[43]);
        assertEquals(1, width[43]);
        assertEquals("the fallback comes last", '?', chars[46]);
    }
}
