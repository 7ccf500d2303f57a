/*
 * Key handler that edits GameConfig.playerName in place: characters are appended while the
 * rendered text stays at most 420 wide, backspace removes the last one, and the owner is notified
 * after each change.
 */
package ch.valderel.ib03.Cultris.Menu2;

import unnamed.FontRenderer;
import unnamed.GameConfig;

/**
 * A text input field handler for {@code GameConfig.playerName}
 */
class PlayerNameInput extends TextEditor {
	
	private InputOwner	owner;
	
	PlayerNameInput(final InputOwner g) {
		super();
		this.owner = g;
	}
	
	private boolean isAcceptedChar(final char c) {
		return true;
	}
	
	@Override
	public boolean handleKey(final int code, final char c) {
		// Special keys stay unconsumed for menu navigation; all other keys are consumed, even ones
		// that change nothing.
		if(this.isSpecialKey(code)) {
			return false;
		} else {
			if(this.isAcceptedChar(c)) {
				String name;
				if(GameConfig.playerName == null) {
					GameConfig.playerName = "";
				}
				// Outside debug mode, a changed name containing [DEV] in any letter case is
				// cleared to empty.
				if((name = this.editText(GameConfig.playerName, code, c)) != GameConfig.playerName) {
					if(!GameConfig.debugMode) {
						if(name.toUpperCase().contains("[DEV]")) {
							name = "";
						}
					}
					GameConfig.playerName = name.replace("", "");
					this.owner.notifyChanged();
				}
				return true;
			}
		}
		return true;
	}
	
	@Override
	boolean acceptsChar(final String current, final char c) {
		if(FontRenderer.getWidth(current + c) <= 420) {
			return true;
		} else {
			return false;
		}
	}
	
}
