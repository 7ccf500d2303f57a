/*
 * Server list page made of five fixed rows from buildEntries plus one row per announced game,
 * which the controller inserts. A header row exists only while there is at least one entry:
 * insertRow adds it when the grid first reaches six rows, and both removal methods drop row 0 when
 * the grid falls back to six. tryAdd decides whether an announced entry may be added by matching
 * rows on their note and hint.
 */
package ch.valderel.ib03.Cultris.Menu2;

import unnamed.Clock;
import unnamed.Localizer;
import unnamed.SaveEntry;

public class ServerListMenu extends Menu {
	private GameSession menuState;

	
	/**
	 * Removes rows whose note and hint both equal r; a row without a note compares as empty text.
	 */
	void removeEntry(String r) {
		String l;
		for (int i = 0; i < cells.length; i++) {
			l="";
			if (cells[i][0] != null 
		     && cells[i][0].getNote() != null)
				l = cells[i][0].getNote();
			if (cells[i][0] != null 
			 && l.equals(r)
			 && r.equals(cells[i][0].getHint())) {
				removeRow(i);
				Clock.log(Localizer.get("") + r);
			}
		}
		if (cells.length == 6) {
			removeRow(0);
		}
	}

	private boolean containsText(String r) {
		for (int i = 0; i < cells.length; i++) {
			if (cells[i][0] != null 
		     && r!=null 
		     && r.equals(cells[i][0].getNote())) {
				return true;
			}
		}
		return false;
	}
	
	private Cell [][] buildEntries() {
		// Row 0 stays empty. Rows 1 to 4 lead to the address page, the main game with
		// hostRequested set, the alternate game with hostRequested set, and a fixed span action.
		Cell[][] r = new Cell[5][4];
		{
			Cell lbut;
			lbut = new Cell(Localizer.get(""), State.IDLE,
					new PageAction(8), null);
			r[1][0] = lbut;
			lbut = new Cell(Localizer.get(""), State.IDLE,
					new PageAction(3, menuState, false, true), null);
			r[2][0] = lbut;
			lbut = new Cell(Localizer.get(""),
					State.IDLE, new PageAction(1, menuState, true,true), null);
			r[3][0] = lbut;

			MenuAction rbut = new ConstantSpan();
			lbut = new Cell(Localizer.get(""), State.IDLE,
					rbut, null,null,-1);
			r[4][0] = lbut;
		}
		return r;
	}
	
	void removeByName(String n) {
		for (int i = 0; i < cells.length; i++) {
			if (cells[i][0] != null && n.equals(cells[i][0].getHint())) {
				removeRow(i);
			}
		}
		if (cells.length == 6) {
			removeRow(0);
		}
	}
	
	@Override
	int back() {
		menuState.clear();
		return MenuController.PAGE_ZERO;
	}
	
	@Override
	void insertRow(Cell lb, Cell sub, Cell rb, Cell shombo, int where, boolean b) {
		super.insertRow(lb, sub, rb, shombo, where, b);
		if (cells.length == 6) {
			super.insertRow(new Cell(Localizer.get(""), State.HEADER),
					null, new Cell(Localizer.get(""), State.FOOTER),
					null, 0, true);
		}
	}
	
	private boolean containsLabel(String r) {
		for (int i = 0; i < cells.length; i++) {
			if (cells[i][0] != null 
		     && r!=null 
		     && r.equals(cells[i][0].getHint())) {
				return true;
			}
		}
		return false;

	}
	
	ServerListMenu(GameSession menuState) {
		this.menuState = menuState;
		super.visibleRows = 14;
		resetRows();
	}

	/**
	 * Rejects an entry whose comment is already some row's hint and, for the alternate game, also
	 * some row's note. For the main game, rows whose note and hint equal the data are removed
	 * first. Returns true when the entry may be inserted.
	 */
	boolean tryAdd(boolean releaseDangling , SaveEntry pm) {
		Clock.log(Localizer.get("") + releaseDangling
				+ Localizer.get("") + pm.comment
				+ Localizer.get("") + pm.data);
		// reject if same comment
		if (releaseDangling) {
			if (containsText(pm.comment)) {
				return false;
			}
		}
		if (containsLabel(pm.comment)) {
			return false;
		}
		if (!releaseDangling) {
			removeEntry(pm.data);
		}
		return true;
	}
	
	void resetRows() {
		// Keeps the focus at the same distance from the bottom. A distance above 3 becomes 2; this
		// includes the first call, where it is 4, so focus starts on row 5-1-2 = 2.
		int off = 4;
		if (cells != null) {
			off = cells.length- 1 - row;
		}
		if (off > 3) {
			off = 2;
		}
		cells = buildEntries();
		column = 0;
		row = cells.length - 1 - off;
		cells[row][column].setState(State.FOCUSED);	}
}
