/*
 * Checks the menus' keyboard navigation and one view of a hosted game. It covers the cursor moving
 * past rows and wrapping, option values cycling at both ends, SettingOption restoring defaults,
 * and GameView giving an empty label to a player whose name is not stored yet. Each test writes
 * static GameConfig fields, so every test's result depends on the reset after the one before.
 */
package ch.valderel.ib03.Cultris.Menu2;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import unnamed.Game;
import unnamed.GameConfig;

public class MenuNavigationTest {
    /**
     * Puts the static levels and timers back after each test, so values such as difficulty or
     * lives set here do not carry into the next test.
     */
    @After
    public void reset() {
        GameConfig.resetLevels();
        GameConfig.resetTimers();
    }

    @Test(timeout = 5000) // a broken skip loop spins forever
    public void moveSkipsCellsWithoutActionAndWraps() {
        GameOptionsMenu m = new GameOptionsMenu();
        // From row 0, moving down visits 1 to 5, goes straight from 5 to 7 without stopping on 6,
        // then wraps from 7 to 0.
        for (int want : new int[] { 1, 2, 3, 4, 5, 7, 0 }) {
            m.moveDown();
            assertEquals(want, m.row);
        }
        m.moveUp();
        assertEquals(7, m.row);

        // After onChange(8) the menu has four rows (0 to 3), and the second move down goes from 3
        // to 1, so it wraps past the end and passes over row 0.
        AddressMenu g = new AddressMenu(new GameSession());
        g.onChange(8);
        assertEquals(4, g.getRowCount());
        g.moveDown();
        assertEquals(3, g.row);
        g.moveDown();
        assertEquals(1, g.row);
    }

    @Test
    public void optionValuesCycleAndWrap() {
        GameConfig.resetLevels();
        GameOptionsMenu m = new GameOptionsMenu();
        // After resetLevels, right steps give 2, 3, 0, so difficulty starts at 1 and wraps from 3
        // to 0; left from 0 wraps back to 3.
        for (int want : new int[] { 2, 3, 0 }) {
            m.moveRight();
            assertEquals(want, GameConfig.difficulty);
        }
        m.moveLeft();
        assertEquals(3, GameConfig.difficulty);

        GameConfig.lives = GameConfig.startGold = GameConfig.startHealth = 9;
        OptionsMenu o = new OptionsMenu();
        // On each of the first three rows the value starts at 9: two right steps give 10 and then
        // 0, and one left step from 0 gives 10, so each value wraps within 0 to 10.
        for (int row = 0; row < 3; row++) {
            assertEquals(row, o.row);
            o.moveRight();
            o.moveRight();
            assertEquals(0, value(row));
            o.moveLeft();
            assertEquals(10, value(row));
            o.moveDown();
        }
    }

    private static int value(int row) {
        return row == 0 ? GameConfig.lives : row == 1 ? GameConfig.startGold : GameConfig.startHealth;
    }

    @Test
    public void settingOptionRestoresDefaults() {
        GameConfig.difficulty = 3;
        GameConfig.range = 0;
        // The LIST setting run with 7 returns 7 and puts difficulty back to 1 and range back to 3,
        // overwriting the values set just above.
        assertEquals(7, new SettingOption(SettingOption.SettingTypes.LIST, 7, new GameOptionsMenu()).run());
        assertEquals(1, GameConfig.difficulty);
        assertEquals(3, GameConfig.range);
    }

    @Test
    public void playerWhoseNameHasNotArrivedShowsEmptyLabel() throws Exception {
        GameSession session = new GameSession();
        session.activeGame = new Game();
        try {
            session.activeGame.startHost(false, false, "h", 10, 0);
            session.activeGame.store.putInts("", new int[] { 2 }); // the player list, before the name
            GameView view = new GameView(session, null);
            view.refresh();
            assertEquals("", view.getLabels()[0][0]);
        } finally {
            // Disconnects even when the test fails, so the host started above does not stay open
            // for later tests.
            session.activeGame.disconnect();
        }
    }
}
