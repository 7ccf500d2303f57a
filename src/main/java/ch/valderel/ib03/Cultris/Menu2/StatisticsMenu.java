/*
 * A statistics table whose cells are rebuilt from the client game's store each time refreshTable
 * runs. Row 0 holds column headers, one row is added per stored id with three value columns, and
 * rows 2 and 3 of the base table hold a ConnectAction and an IndexAdapter. statMode picks which
 * three of the seven column labels are shown, starting at TIME_MODE. moveLeft and moveRight rotate
 * it by one and set pendingMove, which makes refreshTable play a slide animation in that
 * direction. The states of the two trailing cells carry over from the old table to the new one,
 * and refreshTable needs session.clientGame and activeGame to be set, as ConnectAction sets them
 * before calling it.
 */
package ch.valderel.ib03.Cultris.Menu2;

import unnamed.Clock;
import unnamed.ConditionException;
import unnamed.ConditionWaiter;
import unnamed.Keyboard2;
import unnamed.Localizer;
import unnamed.Textures;

public class StatisticsMenu extends Menu {
	private GameSession session;
	private String[] columnLabels = { Localizer.translate(""),
			Localizer.translate(""), Localizer.translate(""),
			Localizer.translate(""), Localizer.translate(""),
			Localizer.translate(""), Localizer.translate("") };

	private static final int DEFAULT_MODE = 1;

	private static final int ALT_MODE = 2;
	private State secondLastState;
	private State lastState;
	/**
	 * This is the index of the first of the three shown columns, and it always stays within 0..6
	 * after any move.
	 */
	private int statMode = TIME_MODE;

	private String[] statKeys = { Localizer.translate(""),
			Localizer.translate(""), Localizer.translate(""),
			Localizer.translate(""), Localizer.translate("") };

	private static final int RATIO_MODE = 6;

	private int[] statIds;

	/**
	 * 0 means no move is pending, 1 means a left move and 2 means a right move; refreshTable reads
	 * the value and resets it.
	 */
	private int pendingMove = 0;

	private static final int TIME_MODE = 5;

	@Override
	int back() {
		// The first back moves the selection to the last row and stays on this page (5); only a
		// back from the last row can leave it.
		if (this.row != this.cells.length - 1) {
			this.cells[this.row][this.column].deselect();
			this.row = (this.cells.length - 1);
			this.cells[this.row][this.column].select();
			return 5;
		}
		try {
			// A false answer keeps the page; a true answer, or a ConditionException, clears the
			// session and returns 0.
			if (!ConditionWaiter.waitFor(Localizer.translate(""), false)) {
				return 5;
			}
		} catch (ConditionException e) {
			Textures.showDialog(Localizer.translate(""));
			Clock.logError(e);
		}
		this.session.clear();
		return 0;
	}

	@Override
	void moveLeft() {
		// Wraps below zero: statMode 0 gives -1, and the check adds 7 to make it 6.
		this.statMode = ((this.statMode - 1) % this.columnLabels.length);
		if (this.statMode < 0)
			this.statMode += this.columnLabels.length;
		this.pendingMove = 1;

		refreshTable();
	}

	void refreshTable() {
		this.statIds = this.session.clientGame.store.getInts(Localizer
				.translate(""));
		if (this.cells != null) {
			// The trailing states are read before the cells are replaced, because emptyTable
			// builds the new trailing cells from these fields. When there are no cells yet, LABEL
			// and ACTION are used.
			this.lastState = this.cells[(this.cells.length - 1)][0].getState();
			this.secondLastState = this.cells[(this.cells.length - 2)][0]
					.getState();
		} else {
			this.lastState = State.LABEL;
			this.secondLastState = State.ACTION;
		}
		this.cells = emptyTable();

		for (int i = 0; i < this.statIds.length; i++) {
			String appName = this.session.clientGame.store
					.getString(new StringBuilder()
							.append(Localizer.translate(""))
							.append(this.statIds[i])
							.append(Localizer.translate("")).toString());
			int p = this.session.clientGame.store.getInt(new StringBuilder()
					.append(Localizer.translate("")).append(this.statIds[i])
					.append(this.statKeys[2]).toString());
			int t1 = this.session.clientGame.store.getInt(new StringBuilder()
					.append(Localizer.translate("")).append(this.statIds[i])
					.append(this.statKeys[1]).toString());

			// t is t1 divided by 60: a t1 of 120 gives 2.0. The t * 60 < 1 test is true exactly
			// when t1 < 1, and a translated text then replaces the rate to avoid dividing by zero.
			// Otherwise the rate is p / t rounded, so p = 50 gives 25.
			double t = t1 / 60.0D;
			int s = this.session.activeGame.store.getInt(new StringBuilder()
					.append(Localizer.translate("")).append(this.statIds[i])
					.append(Localizer.translate("")).toString());

			// RATIO_MODE shows s / p to one decimal, with 0.1 added to p so that p = 0 still
			// divides: s = 7 and p = 3 give 70 / 3.1 = 22.58, then 23 and finally 2.3. Any other
			// mode shows the raw stored value under statKeys[statMode].
			String label1 = this.statMode == TIME_MODE ? t * 60.0D < 1.0D ? Localizer
					.translate("") : Integer.toString((int) (p / t + 0.5D))
					: this.statMode == RATIO_MODE ? Double
							.toString((int) (10 * s / (p + 0.1D) + 0.5D)
									/ 10.0D) : Integer
							.toString(this.session.clientGame.store
									.getInt(new StringBuilder()
											.append(Localizer.translate(""))
											.append(this.statIds[i])
											.append(this.statKeys[this.statMode])
											.toString()));

			// The mode tests compare statMode + 1 and statMode + 2 without wrapping, while the key
			// index wraps modulo 7.
			String label2 = this.statMode + 1 == TIME_MODE ? t * 60.0D < 1.0D ? Localizer
					.translate("") : Integer.toString((int) (p / t + 0.5D))
					: this.statMode + 1 == RATIO_MODE ? Double.toString((int) (10 * s
							/ (p + 0.1D) + 0.5D) / 10.0D) : Integer
							.toString(this.session.clientGame.store
									.getInt(new StringBuilder()
											.append(Localizer.translate(""))
											.append(this.statIds[i])
											.append(this.statKeys[((this.statMode + 1) % this.columnLabels.length)])
											.toString()));

			String label3 = this.statMode + 2 == TIME_MODE ? t * 60.0D < 1.0D ? Localizer
					.translate("") : Integer.toString((int) (p / t + 0.5D))
					: this.statMode + 2 == RATIO_MODE ? Double.toString((int) (10 * s
							/ (p + 0.1D) + 0.5D) / 10.0D) : Integer
							.toString(this.session.clientGame.store
									.getInt(new StringBuilder()
											.append(Localizer.translate(""))
											.append(this.statIds[i])
											.append(this.statKeys[((this.statMode + 2) % this.columnLabels.length)])
											.toString()));

			// The name cell carries the stat id as its last argument, while the value cells use
			// -1.
			Cell newCell = new Cell(appName, State.LABEL,
					null, null, null, this.statIds[i]);

			newCell.enableDev();
			insertRow(newCell, new Cell(label1, State.VALUE, null, null, null, -1),
					new Cell(label2, State.VALUE, null, null, null, -1),
					new Cell(label3, State.VALUE, null, null, null, -1), 1,
					false);
		}

		// A left move slides column 1 and a right move slides column 3, and the key events queued
		// during the animation are then dropped.
		if (this.pendingMove == 1) {
			Textures.shiftMenuSlide(1, 1, 3, getLabels()[1], getStates()[1]);
			while (Keyboard2.pollKeyEvent(MenuController.keyQueue) > -1)
				;
		} else if (this.pendingMove == 2) {
			Textures.shiftMenuSlide(3, 1, 3, getLabels()[3], getStates()[3]);
			while (Keyboard2.pollKeyEvent(MenuController.keyQueue) > -1)
				;
		}
		this.pendingMove = 0;
	}

	/**
	 * No cells are built here, so refreshTable must run before the page is shown; row 3 is the
	 * quit row of the four-row base table.
	 */
	StatisticsMenu(GameSession gs) {
		this.session = gs;
		this.visibleRows = 14;
		this.column = 0;
		this.row = 3;
	}

	@Override
	void moveRight() {
		this.statMode = ((this.statMode + 1) % this.columnLabels.length);
		if (this.statMode < 0)
			this.statMode += this.columnLabels.length;
		this.pendingMove = 2;

		refreshTable();
	}

	/**
	 * The headers show labels statMode, +1 and +2 modulo 7: statMode 5 shows labels 5, 6 and 0.
	 * Row 1 is left null, and the quit cell gets -2 as its last argument.
	 */
	Cell[][] emptyTable() {
		Cell[][] newCells = new Cell[4][4];

		Cell appName = new Cell(Localizer.translate(""), State.HEADER);

		Cell label1 = new Cell(this.columnLabels[this.statMode],
				State.OPTION);
		Cell label2 = new Cell(this.columnLabels[((this.statMode + 1) % this.columnLabels.length)], State.OPTION);

		Cell label3 = new Cell(this.columnLabels[((this.statMode + 2) % this.columnLabels.length)], State.OPTION);

		newCells[0][0] = appName;
		newCells[0][1] = label1;
		newCells[0][2] = label2;
		newCells[0][3] = label3;

		Cell mainMenuCell = new Cell(
				Localizer.translate(""),
				this.secondLastState, new ConnectAction(
						this, this.session), null);
		newCells[2][0] = mainMenuCell;

		Cell quitCell = new Cell(Localizer.translate(""),
				this.lastState,
				new IndexAdapter(this), null, null, -2);
		newCells[3][0] = quitCell;

		return newCells;
	}
}
