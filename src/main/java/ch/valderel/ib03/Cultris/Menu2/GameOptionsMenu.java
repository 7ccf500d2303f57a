/*
 * An options page in which rows 0 to 5 each cycle one GameConfig field through a four-entry name
 * array: difficulty, speed, range, power, mode and rankBonus, in that order. moveLeft and
 * moveRight step the field of the current row with wraparound, and refresh then copies the
 * matching name into column 1 of every option row. Row 6 is left empty, row 7 holds a
 * SettingOption list cell, and back returns 2. The name arrays must be filled before refresh first
 * runs, because refresh indexes them directly with the config values.
 */
package ch.valderel.ib03.Cultris.Menu2;

import unnamed.GameConfig;
import unnamed.Localizer;

public class GameOptionsMenu extends Menu {
	private String[] sizeNames;
	private String[] colorNames;
	private String[] playerNames = { Localizer.translate(""),
			Localizer.translate(""), Localizer.translate(""),
			Localizer.translate("") };
	private String[] speedNames;
	private String[] levelNames;
	private String[] keyNames;

	/**
	 * Each GameConfig field is used directly as an index into an array of length 4, so each field
	 * must lie in 0..3 when this runs or the lookup throws.
	 */
	void refresh() {
		cells[0][1].setLabel(this.playerNames[GameConfig.difficulty]);
		cells[1][1].setLabel(this.colorNames[GameConfig.speed]);
		cells[2][1].setLabel(this.levelNames[GameConfig.range]);
		cells[3][1].setLabel(this.speedNames[GameConfig.power]);
		cells[4][1].setLabel(this.sizeNames[GameConfig.mode]);
		cells[5][1].setLabel(this.keyNames[GameConfig.rankBonus]);
	}

	@Override
	int back() {
		return 2;
	}

	@Override
	void moveRight() {
		switch (row) {
		case 0:
			// Stepping right wraps from the last entry to the first: for example, difficulty 3
			// becomes (3 + 1) % 4 = 0.
			GameConfig.difficulty = ((GameConfig.difficulty + 1) % this.playerNames.length);
			if (GameConfig.difficulty < 0)
				GameConfig.difficulty += this.playerNames.length;
			break;
		case 1:
			GameConfig.speed = ((GameConfig.speed + 1) % this.colorNames.length);
			if (GameConfig.speed < 0)
				GameConfig.speed += this.colorNames.length;
			break;
		case 2:
			GameConfig.range = ((GameConfig.range + 1) % this.levelNames.length);
			if (GameConfig.range < 0)
				GameConfig.range += this.levelNames.length;
			break;
		case 3:
			GameConfig.power = ((GameConfig.power + 1) % this.speedNames.length);
			if (GameConfig.power < 0)
				GameConfig.power += this.speedNames.length;
			break;
		case 4:
			GameConfig.mode = ((GameConfig.mode + 1) % this.sizeNames.length);
			if (GameConfig.mode < 0)
				GameConfig.mode += this.sizeNames.length;
			break;
		case 5:
			// The old value is read into a local before stepping, but the result is the same
			// wrapped +1 as in the other rows.
			int oldKey = GameConfig.rankBonus;
			GameConfig.rankBonus = ((oldKey + 1) % this.keyNames.length);
			if (GameConfig.rankBonus < 0) {
				GameConfig.rankBonus += this.keyNames.length;
			}
			break;
		}

		refresh();
	}

	GameOptionsMenu() {
		this.colorNames = new String[] { Localizer.translate(""),
				Localizer.translate(""), Localizer.translate(""),
				Localizer.translate("") };
		this.levelNames = new String[] { Localizer.translate(""),
				Localizer.translate(""), Localizer.translate(""),
				Localizer.translate("") };
		this.speedNames = new String[] { Localizer.translate(""),
				Localizer.translate(""), Localizer.translate(""),
				Localizer.translate("") };
		this.sizeNames = new String[] { Localizer.translate(""),
				Localizer.translate(""), Localizer.translate(""),
				Localizer.translate("") };
		this.keyNames = new String[] { Localizer.translate(""),
				Localizer.translate(""), Localizer.translate(""),
				Localizer.translate("") };

		// The table is 8 by 4, but only columns 0 and 1 are filled; row 6 and columns 2 and 3 stay
		// null.
		this.cells = new Cell[8][4];
		this.row = 0;
		this.column = 0;

		// All six label cells in column 0 share this one PageAction(7) instance.
		PageAction sl = new PageAction(7);
		// Row 0 is the only cell created as ACTION; the other option labels start as LABEL.
		this.cells[0][0] = new Cell(Localizer.translate(""), State.ACTION, sl,
				null);
		this.cells[1][0] = new Cell(Localizer.translate(""), State.LABEL, sl,
				null);
		this.cells[2][0] = new Cell(Localizer.translate(""), State.LABEL, sl,
				null);
		this.cells[3][0] = new Cell(Localizer.translate(""), State.LABEL, sl,
				null);
		this.cells[4][0] = new Cell(Localizer.translate(""), State.LABEL, sl,
				null);
		this.cells[5][0] = new Cell(Localizer.translate(""), State.LABEL, sl,
				null);

		this.cells[7][0] = new Cell(
				Localizer.translate(""),
				State.LABEL,
				new SettingOption(SettingOption.SettingTypes.LIST, 7, this),
				null);

		// These placeholder texts are overwritten right away by the refresh call at the end of the
		// constructor.
		this.cells[0][1] = new Cell(Localizer.translate(""), State.ENTRY);
		this.cells[1][1] = new Cell(Localizer.translate(""), State.ENTRY);
		this.cells[2][1] = new Cell(Localizer.translate(""), State.ENTRY);
		this.cells[3][1] = new Cell(Localizer.translate(""), State.ENTRY);
		this.cells[4][1] = new Cell(Localizer.translate(""), State.ENTRY);
		this.cells[5][1] = new Cell(Localizer.translate(""), State.ENTRY);

		refresh();
	}

	@Override
	void moveLeft() {
		switch (row) {
		case 0:
			// Java's % keeps the sign of the dividend, so 0 - 1 gives -1 % 4 = -1, and the check
			// below adds 4 to reach 3.
			GameConfig.difficulty = ((GameConfig.difficulty - 1) % this.playerNames.length);
			if (GameConfig.difficulty < 0)
				GameConfig.difficulty += this.playerNames.length;
			break;
		case 1:
			GameConfig.speed = ((GameConfig.speed - 1) % this.colorNames.length);
			if (GameConfig.speed < 0)
				GameConfig.speed += this.colorNames.length;
			break;
		case 2:
			GameConfig.range = ((GameConfig.range - 1) % this.levelNames.length);
			if (GameConfig.range < 0)
				GameConfig.range += this.levelNames.length;
			break;
		case 3:
			GameConfig.power = ((GameConfig.power - 1) % this.speedNames.length);
			if (GameConfig.power < 0)
				GameConfig.power += this.speedNames.length;
			break;
		case 4:
			GameConfig.mode = ((GameConfig.mode - 1) % this.sizeNames.length);
			if (GameConfig.mode < 0)
				GameConfig.mode += this.sizeNames.length;
			break;
		case 5:
			int oldKey = GameConfig.rankBonus;
			GameConfig.rankBonus = ((oldKey - 1) % this.keyNames.length);
			if (GameConfig.rankBonus < 0) {
				GameConfig.rankBonus += this.keyNames.length;
			}
			break;
		}

		refresh();
	}
}
