/*
 * The top menu, built one row at a time with insertRow: row 0 runs a ConnectAction, rows 1 and 2
 * open pages 1 and 2, and row 3 holds an IndexAdapter. back moves the selection to row 3, or, when
 * row 3 is already selected, asks a ConditionWaiter and throws MenuException if the answer is
 * true.
 */
package ch.valderel.ib03.Cultris.Menu2;

import unnamed.Clock;
import unnamed.ConditionException;
import unnamed.ConditionWaiter;
import unnamed.Localizer;

public class MainMenu extends Menu {

	MainMenu(GameSession gs, StatisticsMenu sm) {
		// The menu starts with zero rows and row -1 while insertRow adds them, and only afterwards
		// is the selection set to 0.
		this.cells = new Cell[0][4];
		this.row = -1;

		insertRow(new Cell(Localizer.translate(""), State.ACTION, new ConnectAction(
				sm, gs), null), null, null, null, 0, false);

		insertRow(new Cell(Localizer.translate(""), State.LABEL,
				new PageAction(1), null), null, null, null, 1, false);
		insertRow(new Cell(Localizer.translate(""), State.LABEL,
				new PageAction(2), null), null, null, null, 2, false);

		insertRow(new Cell(Localizer.translate(""), State.LABEL,
				new IndexAdapter(this), null), null, null, null, 3, false);

		this.row = 0;
		this.column = 0;
	}

	@Override
	int back() throws MenuException {
		try {
			// A ConditionException is logged, and control then falls through to reselect row 3.
			if (this.row == 3) {
				if (ConditionWaiter.waitFor(Localizer.translate(""), false)) {
					throw new MenuException(Localizer.translate(""));
				}
				return 0;
			}
		} catch (ConditionException e) {
			Clock.logError(e);
		}

		this.cells[row][column].deselect();
		this.row = 3;
		this.cells[row][column].select();
		return 0;
	}
}
