/*
 * Builds the address page: a title row, a numeric input cell that runs a PageAction on Enter and
 * sends typed keys to a NumberInput, a blank row and a back row. Escape returns 1.
 */
package ch.valderel.ib03.Cultris.Menu2;

import unnamed.Localizer;

/**
 * The page where the address of a server is typed in to join it
 */
public class AddressMenu extends Menu {
	
	private GameSession	menu;
	
	AddressMenu(final GameSession menu) {
		super();
		this.menu = menu;
	}
	
	@Override
	int back() {
		return 1;
	}
	
	@Override
	void onChange(final int key) {
		// Rows are built only when key 8 arrives here; until then cells stays unset, and other
		// keys are ignored.
		switch(key) {
		case 8:
			this.buildRows();
			break;
		}
	}
	
	private void buildRows() {
		// Starts from zero rows, so each insertRow below grows the array by one; positions 0 to 3
		// are filled in order.
		this.cells = new Cell[0][4];
		// 1st row
		this.insertRow(new Cell(Localizer.localize(""), State.TITLE), null, null, null, 0, false);
		final Cell original = new Cell("", State.INPUT, State.NORMAL, State.INPUT);
		final MenuAction handler = new PageAction(3, this.menu, false, false);
		original.setValueSource(handler);
		original.setHandler(new NumberInput(original));
		this.insertRow(original, null, null, null, 1, false);
		this.insertRow(null, null, null, null, 2, false);
		this.insertRow(new Cell(Localizer.localize(""), State.NORMAL, new PageAction(1), null), null, null, null, 3, false);
		// Puts the cursor on the input row, the first interactive cell.
		this.row = 1;
		this.column = 0;
	}
	
}
