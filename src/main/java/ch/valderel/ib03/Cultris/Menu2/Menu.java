/*
 * Base for menu pages: a grid of cells with four columns, a cursor row and column, and a scroll
 * offset over visibleRows rows. Moves wrap around and skip null or non-interactive cells,
 * deselecting the old cell and selecting the new one; vertical moves then adjust the scroll.
 * getLabels and getStates export the visible window column-first for rendering. Subclasses fill
 * cells and define back(); escape and enter return its result or the selected cell's result.
 */
package ch.valderel.ib03.Cultris.Menu2;

import unnamed.Sound;

/**
 * A class for creating the representation of a menu and to allow the navigation
 * within the menu.
 */
public abstract class Menu {
	
	int			visibleRows	= 9;
	Cell[][]	cells;
	private int	scrollOffset;
	int			row;
	int			column;
	
	Menu() {
		this.scrollOffset = 0;
	}
	
	abstract int back() throws MenuException;
	
	/**
	 * Copies the rows before and after id into an array one shorter. A cursor now past the end is
	 * pulled to the last row; one at or after id moves up to the previous interactive cell.
	 */
	void removeRow(final int id) {
		final Cell[][] dst = new Cell[this.cells.length - 1][4];
		System.arraycopy(this.cells, 0, dst, 0, id);
		System.arraycopy(this.cells, id + 1, dst, id, dst.length - id);
		this.cells = dst;
		if(this.row >= this.cells.length) {
			this.row = this.cells.length - 1;
		} else if(this.row >= id) {
			this.moveUp();
		}
	}
	
	/**
	 * pos may equal the row count, which appends the row. With select true and the cursor at or
	 * after pos, moveDown advances the cursor to the next interactive cell.
	 */
	void insertRow(final Cell a, final Cell b, final Cell c, final Cell d, final int pos, final boolean select) {
		final Cell[][] dst=new Cell[this.cells.length + 1][4];
		System.arraycopy(this.cells, 0, dst, 0, pos);
		dst[pos][0] = a;
		dst[pos][1] = b;
		dst[pos][2] = c;
		dst[pos][3] = d;
		System.arraycopy(this.cells, pos, dst, pos + 1, this.cells.length - pos);
		this.cells = dst;
		if(select) {
			if(this.row >= pos) {
				this.moveDown();
			}
		}
	}
	
	/** Scrollt nach oben. */
	void moveUp() {
		if(this.cells[this.row][this.column] != null)
			this.cells[this.row][this.column].deselect();
		// Java's % keeps the sign, so from row 0 it yields -1 and the length is added to wrap;
		// with 5 rows, -1 becomes 4. The loop repeats until it reaches an interactive cell.
		do {
			this.row = (this.row-1) % this.cells.length;
			if(this.row < 0)
				this.row += this.cells.length;
		} while(this.cells[this.row][this.column] == null || !this.cells[this.row][this.column].isInteractive());
		this.cells[this.row][this.column].select();
		this.clampScroll();
	}
	
	/** Scrollt nach rechts. */
	void moveRight() {
		if(this.cells[this.row][this.column] != null)
			this.cells[this.row][this.column].deselect();
		do {
			// Wraps over the column count of row 0, so column 3 of 4 goes to 0.
			this.column = (this.column+1) % this.cells[0].length;
		} while(this.cells[this.row][this.column] == null || !this.cells[this.row][this.column].isInteractive());
		this.cells[this.row][this.column].select();
	}
	
	/** Gibt allenfalls die Aktion aus. */
	int escape() throws MenuException {
		Sound.playSample(11);
		return this.back();
	}
	
	int enter() throws MenuException {
		Sound.playSample(8);
		return this.cells[this.row][this.column].run();
	}
	
	boolean isLocked() {
		return false;
	}
	
	int getRowCount() {
		return this.cells.length;
	}
	
	int getScrollOffset() {
		return this.scrollOffset;
	}
	
	int getScrollMax() {
		// With no cells or fewer rows than visibleRows there is one scroll position; with 12 rows
		// and 9 visible there are 12 - 9 + 1 = 4.
		if(this.cells == null || this.cells.length < this.visibleRows) {
			return 1;
		} else {
			return this.cells.length - this.visibleRows + 1;
		}
	}
	
	void onChange(final int key) {
		
	}
	
	String getSelectedHint() {
		return this.cells[this.row][this.column].getHint();
	}
	
	boolean isCompact() {
		return this.visibleRows <= 9;
	}
	
	boolean handleKey(final int code, final char c) {
		return this.cells[this.row][this.column].handleKey(code, c);
	}
	
	/** Scrollt nach unten. */
	void moveDown() {
		if(this.cells[this.row][this.column] != null)
			this.cells[this.row][this.column].deselect();
		do {
			this.row = (this.row+1) % this.cells.length;
		} while(this.cells[this.row][this.column] == null || !this.cells[this.row][this.column].isInteractive());
		this.cells[this.row][this.column].select();
		this.clampScroll();
	}
	
	/** Scrollt nach links. */
	void moveLeft() {
		if(this.cells[this.row][this.column] != null)
			this.cells[this.row][this.column].deselect();
		do {
			this.column = (this.column-1) % this.cells[0].length;
			if(this.column < 0)
				this.column += this.cells[0].length;
		} while(this.cells[this.row][this.column] == null || !this.cells[this.row][this.column].isInteractive());
		this.cells[this.row][this.column].select();
	}
	
	/** Sorgt dafür, dass ausserhalb des Bildschirms kein Text angedruckt wird */
	private void clampScroll() {
		if(this.cells.length <= visibleRows)
			return;
		// Handles single steps and wraps: one row above the window scrolls up one, one row below
		// scrolls down one, wrapping to row 0 resets to the top, and wrapping to the last row
		// shows the final page, e.g. offset 3 for 12 rows and 9 visible.
		if(this.scrollOffset-1 == this.row) {
			this.scrollOffset--;
		} else if(this.scrollOffset+this.visibleRows == this.row) {
			this.scrollOffset++;
		} else if(this.row == 0) {
			this.scrollOffset = 0;
		} else if(this.row == this.cells.length-1) {
			this.scrollOffset = this.cells.length-this.visibleRows;
		}
	}
	
	/** Liest die Zellen in einem 2D array ein */
	String[][] getLabels() {
		String[][] dst;
		int n;
		// Indexed [column][visible row]; slots without a cell stay null.
		dst = new String[4][this.visibleRows];
		if(this.cells == null) {
			return dst;
		}
		// Copies at most visibleRows rows starting at scrollOffset, shifted so the first visible
		// row lands at index 0.
		for(int i=(n=this.scrollOffset); i < this.cells.length && i-this.scrollOffset < this.visibleRows; i++, n = i) {
			for(int j=(n=0); j < this.cells[i].length; j++, n = j) {
				if(this.cells[i][j] != null) {
					dst[j][i-this.scrollOffset] = this.cells[i][j].getDisplayLabel();
				}
			}
		}
		return dst;
	}
	
	/** Liest den Status ein. */
	State[][] getStates() {
		final State[][] dst=new State[4][this.visibleRows];
		int m;
		for(int i=(m=0); i < dst.length; i++, m = i) {
			for(int j=(m=0); j < dst[i].length; j++, m = j) {
				// Slots without a cell default to EMPTY rather than null.
				dst[i][j] = State.EMPTY;
			}
		}
		if(this.cells == null) {
			return dst;
		}
		for(int i=(m=this.scrollOffset); i < this.cells.length && i-this.scrollOffset < this.visibleRows; i++, m = i) {
			for(int j=(m=0); j < this.cells[i].length; j++, m = j) {
				if(this.cells[i][j] != null) {
					dst[j][i-this.scrollOffset] = this.cells[i][j].getState();
				}
			}
		}
		return dst;
	}
	
}
