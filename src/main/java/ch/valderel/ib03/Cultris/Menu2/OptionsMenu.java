/*
 * Options page with three config values, lives, start gold and start health, each shown in column
 * 1 beside its label and stepped with left and right from 0 to 10 with wraparound, plus a row
 * holding a color SettingOption. Each change rewrites the value labels and passes the three
 * values, divided by 10, to Sound as volumes. Up and down also move the highlight of the value
 * cells; Escape returns 2.
 */
package ch.valderel.ib03.Cultris.Menu2;

import unnamed.Sound;
import unnamed.GameConfig;
import unnamed.Localizer;

public class OptionsMenu extends Menu {
	
	OptionsMenu() {
		super();
		// Row 3 stays empty, so vertical moves skip it; the column 1 cells have no action and
		// never take the cursor.
		this.cells = new Cell[5][4];
		this.row = 0;
		this.column = 0;
		// The three setting rows share one PageAction(9).
		final PageAction factory = new PageAction(9);
		this.cells[0][0] = new Cell(Localizer.localize(""), State.SELECTED, factory, null);
		this.cells[1][0] = new Cell(Localizer.localize(""), State.NORMAL, factory, null);
		this.cells[2][0] = new Cell(Localizer.localize(""), State.NORMAL, factory, null);
		this.cells[4][0] = new Cell(Localizer.localize(""), State.NORMAL, new SettingOption(
		        SettingOption.SettingTypes.COLOR, 9, this), null);
		this.cells[0][1] = new Cell(Integer.toString(GameConfig.lives), State.VALUE_SELECTED, State.VALUE, State.VALUE_SELECTED);
		this.cells[1][1] = new Cell(Integer.toString(GameConfig.startGold), State.VALUE, State.VALUE, State.VALUE_SELECTED);
		this.cells[2][1] = new Cell(Integer.toString(GameConfig.startHealth), State.VALUE, State.VALUE, State.VALUE_SELECTED);
		this.refresh();
	}
	
	@Override
	void moveRight() {
		switch(this.row) {
		case 0:
			// Adding 1 modulo 11 wraps 10 back to 0.
			GameConfig.lives = (GameConfig.lives+1) % 11;
			if(GameConfig.lives < 0) {
				GameConfig.lives += 11;
			}
			break;
		
		case 1:
			GameConfig.startGold = (GameConfig.startGold+1) % 11;
			if(GameConfig.startGold < 0) {
				GameConfig.startGold += 11;
			}
			break;
		
		case 2:
			do {
				GameConfig.startHealth = (GameConfig.startHealth+1) % 11;
				if(GameConfig.startHealth < 0) {
					GameConfig.startHealth += 11;
				}
			} while(false);
			break;
		}
		this.refresh();
	}
	
	@Override
	int back() {
		return 2;
	}
	
	@Override
	void moveUp() {
		// The base move only touches column 0, where the cursor stays, so the old row's value cell
		// is deselected here and the new row's value cell is selected after the move.
		if(this.cells[this.row][1] != null) {
			this.cells[this.row][1].deselect();
		}
		super.moveUp();
		if(this.cells[this.row][1] != null) {
			this.cells[this.row][1].select();
		}
	}

	@Override
	void moveDown() {
		if(this.cells[this.row][1] != null) {
			this.cells[this.row][1].deselect();
		}
		super.moveDown();
		if(this.cells[this.row][1] != null) {
			this.cells[this.row][1].select();
		}
	}

	@Override
	void moveLeft() {
		switch(this.row) {
		case 0:
			// From 0 this gives -1, which % keeps negative, so adding 11 wraps it to 10.
			GameConfig.lives = (GameConfig.lives-1) % 11;
			if(GameConfig.lives < 0) {
				GameConfig.lives += 11;
			}
			break;
		
		case 1:
			GameConfig.startGold = (GameConfig.startGold-1) % 11;
			if(GameConfig.startGold < 0) {
				GameConfig.startGold += 11;
			}
			break;
		
		case 2:
			do {
				GameConfig.startHealth = (GameConfig.startHealth-1) % 11;
				if(GameConfig.startHealth < 0) {
					GameConfig.startHealth += 11;
				}
			} while(false);
			break;
		}
		this.refresh();
	}
	
	void refresh() {
		this.cells[0][1].setLabel(Integer.toString(GameConfig.lives));
		this.cells[1][1].setLabel(Integer.toString(GameConfig.startGold));
		this.cells[2][1].setLabel(Integer.toString(GameConfig.startHealth));
		// Each value from 0 to 10 maps to a volume from 0.0 to 1.0; 7 gives 0.7.
		Sound.setFirstVolume(GameConfig.lives / 10F);
		Sound.setThirdVolume(GameConfig.startHealth / 10F);
		Sound.setSecondVolume(GameConfig.startGold / 10F);
	}
	
}
