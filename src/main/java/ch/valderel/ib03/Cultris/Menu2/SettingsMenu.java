/*
 * Settings page built as an 8x4 grid. Rows 0-2 lead to pages six, seven and nine, and rows 4-7
 * pair a label with a value for player name, host name, a score threshold and a two-way drop
 * setting. Left and right change the threshold and drop setting directly in GameConfig. The name
 * rows are edited through input handlers that call notifyChanged, and refresh copies all four
 * values back into the value cells. Leaving the page trims and completes the names, saves the
 * settings and returns to the main menu.
 */
package ch.valderel.ib03.Cultris.Menu2;

import unnamed.GameConfig;
import unnamed.Localizer;
import unnamed.Textures;

public class SettingsMenu extends Menu implements InputOwner {
	/**
	 * Labels for dropRate 0 and 1; dropRate is used directly as the index.
	 */
	private String [] labels = new String [] {Localizer.get(""), Localizer.get("")};

		

	@Override
	int back() {
		// Trimmed names are written back to the cells before the empty checks; an empty host name
		// then takes the player name.
		GameConfig.playerName = GameConfig.playerName.trim();
		cells[PLAYER_NAME][1].setLabel(GameConfig.playerName);
		
		GameConfig.hostName = GameConfig.hostName.trim();
		cells[HOSTNAME][1].setLabel(GameConfig.hostName);

		if ("".equals(GameConfig.playerName)) {
			GameConfig.playerName = "";
			refresh();
		}
		if ("".equals(GameConfig.hostName)) {
			GameConfig.hostName = GameConfig.playerName;
			refresh();
		}
		
		GameConfig.saveSettings();
		return MenuController.PAGE_ZERO;
	}

	private static final int PLAYER_NAME = 4;
	private static final int HOSTNAME = 5;
	/**
	 * Row indices into cells, shared by the move handlers and refresh.
	 */
	private static final int FOV = 6;
	private static final int DROPBOARD = 7;

	
	@Override
	void moveRight() {
		switch (row) {
			case FOV: {
				// Right from 0 does nothing. Otherwise the value steps up by 10 and wraps to 0
				// past 120, so 120 becomes 130 and then 0.
				if (GameConfig.scoreThreshold==0)
					break;
				GameConfig.scoreThreshold+=10;
				if (GameConfig.scoreThreshold > 120) {
					GameConfig.scoreThreshold = 0;
				}
				break;
			}		
			case DROPBOARD: {
				int start = GameConfig.dropRate;
				do {
					// Toggles between 0 and 1: (0+1)%2 = 1 and (1+1)%2 = 0.
					GameConfig.dropRate = (GameConfig.dropRate + 1) % 2;
					if (GameConfig.dropRate < 0)
						GameConfig.dropRate += 2;
					if (true || start == GameConfig.dropRate) {
						refresh();
						return;
					}
				} while (true);
			}		
		}
		refresh();
	}




	void refresh() {
		cells[PLAYER_NAME][1].setLabel(GameConfig.playerName);
		cells[HOSTNAME][1].setLabel(GameConfig.hostName);
		String fov = ""+GameConfig.scoreThreshold;
		if (GameConfig.scoreThreshold==0)
			fov = Localizer.get("");
		cells[FOV][1].setLabel(fov);
		cells[DROPBOARD][1].setLabel(labels[GameConfig.dropRate]);
		// Ghost display follows dropRate on every refresh.
		Textures.setGhostVisible(GameConfig.dropRate==1);
	}

	// a name field has changed its text
	public void notifyChanged() {
		refresh();
	}

	SettingsMenu() {
		cells = new Cell[8][4];
		row = 0;
		column = 0;
		
		// Settings are reloaded so the cells start from saved values; null names become empty text
		// before any cell uses them.
		GameConfig.loadSettings();
		
		// One action is shared by rows 4-7. It returns page 2, this page, so enter on those rows
		// stays here.
		PageAction sharedSlider = new PageAction(2);
		if (GameConfig.playerName == null) {
			GameConfig.playerName = "";
		}
		if (GameConfig.hostName == null) {
			GameConfig.hostName = "";
		}
		
		{
			Cell lbut;
			lbut = new Cell(Localizer.get(""), State.FOCUSED,
					new PageAction(MenuController.PAGE_SIX), null);
			cells[0][0] = lbut;
			lbut = new Cell(Localizer.get(""), State.IDLE,
					new PageAction(MenuController.PAGE_SEVEN), null);
			cells[1][0] = lbut;
			lbut = new Cell(Localizer.get(""), State.IDLE,
					new PageAction(MenuController.PAGE_NINE), null);
			cells[2][0] = lbut;

			lbut = new Cell(Localizer.get(""), State.IDLE, sharedSlider, null);
			cells[4][0] = lbut;
			
			lbut = new Cell(Localizer.get(""), State.IDLE, sharedSlider,null);
			cells[5][0] = lbut;

			lbut = new Cell(Localizer.get(""), State.IDLE, sharedSlider,null);
			cells[FOV][0] = lbut;

			lbut = new Cell(Localizer.get(""), State.IDLE, sharedSlider,null);
			cells[DROPBOARD][0] = lbut;
		}
		{
			String arg = GameConfig.playerName;

			Cell lbut;
			lbut = new Cell(arg, State.VALUE, State.VALUE, State.EDITING);
			cells[PLAYER_NAME][1] = lbut;
		}
		{
			String arg = GameConfig.hostName;
			Cell lbut;
			lbut = new Cell(arg, State.VALUE, State.VALUE, State.EDITING);
			cells[HOSTNAME][1] = lbut;
		}
		{
			String arg = ""+GameConfig.scoreThreshold;
			if (GameConfig.scoreThreshold==0)
				arg = Localizer.get("");
			Cell lbut;
			lbut = new Cell(arg, State.VALUE, State.VALUE, State.CHOICE);
			cells[FOV][1] = lbut;
		}
		{
			Cell lbut;
			lbut = new Cell(labels[GameConfig.dropRate], State.VALUE, State.VALUE, State.CHOICE);
			cells[DROPBOARD][1] = lbut;
		}
		// Handlers go on the column-0 label cells of the name rows and get this page so they can
		// call notifyChanged.
		HostNameInput filter1 = new HostNameInput(this);
		cells[HOSTNAME][0].setHandler(filter1);
		
		PlayerNameInput filter2 = new PlayerNameInput(this);
		cells[PLAYER_NAME][0].setHandler(filter2);
		
		refresh();
	}
	
	@Override
	void moveUp() {
		// Column 1 is deselected on the row being left and selected on the new row, so the
		// highlight follows the cursor; rows without a value cell are skipped.
		if (cells[row][1]!=null) 
			cells[row][1].deselect();
		super.moveUp();
		if (cells[row][1]!=null) 
			cells[row][1].select();
	}



	@Override
	void moveDown() {
		if (cells[row][1]!=null) 
			cells[row][1].deselect();
		super.moveDown();
		if (cells[row][1]!=null) 
			cells[row][1].select();
	}



	@Override
	void moveLeft() {
		switch (row) {			
			case FOV: {
				// Left from 0 starts at 130, giving 120. The value then steps down by 10 and stops
				// at 50, so 50 stays 50.
				if (GameConfig.scoreThreshold==0)
					GameConfig.scoreThreshold = 130;
				GameConfig.scoreThreshold-=10;
				if (GameConfig.scoreThreshold<50)
					GameConfig.scoreThreshold = 50;
				break;
			}
			case DROPBOARD: {
				int start = GameConfig.dropRate;
				do {
					// Java's % keeps the sign, so 0-1 gives -1, which is corrected to 1, and 1-1
					// gives 0.
					GameConfig.dropRate = (int)(GameConfig.dropRate - 1) % 2;
					if (GameConfig.dropRate < 0)
						GameConfig.dropRate += 2;
					if (true || start == GameConfig.dropRate) {
						refresh();
						return;						
					}
				} while (true);
			}		
		}
		refresh();
	}


}
