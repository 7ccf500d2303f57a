package ch.valderel.ib03.Cultris.Menu2;

import unnamed.GameConfig;

/**
 * Puts the settings of one option page back to their defaults, shows them and returns the page.
 */
class SettingOption implements MenuAction {
	
	/**
	 * Each type resets one group and refreshes one page: COLOR resets the timers for OptionsMenu,
	 * LIST the levels for GameOptionsMenu, KEY_BINDINGS the colours for KeyBindMenu.
	 */
	enum SettingTypes {
		COLOR, LIST, KEY_BINDINGS
	}
	
	private SettingTypes	type;
	private int				result;
	private Menu			owner;
	
	SettingOption(final SettingTypes type, final int result, final Menu owner) {
		super();
		this.type = type;
		this.result = result;
		this.owner = owner;
	}
	
	/**
	 * owner must be of the page class that goes with the type, or the cast throws
	 * ClassCastException.
	 */
	@Override
	public int run() {
		switch(this.type) {
		case COLOR:
			GameConfig.resetTimers();
			((OptionsMenu) this.owner).refresh();
			break;
		
		case LIST:
			GameConfig.resetLevels();
			((GameOptionsMenu) this.owner).refresh();
			break;
		
		case KEY_BINDINGS:
			GameConfig.resetColors();
			((KeyBindMenu) this.owner).refresh();
			break;
		}
		return this.result;
	}
	
}
