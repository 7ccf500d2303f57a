/*
 * Key handler that edits GameConfig.hostName in place, keeping its rendered width at most 420 and
 * notifying the owner after each change.
 */
package ch.valderel.ib03.Cultris.Menu2;

import unnamed.FontRenderer;
import unnamed.GameConfig;

class HostNameInput extends TextEditor {
	
	private InputOwner	owner;
	
	HostNameInput(final InputOwner g) {
		super();
		this.owner = g;
	}
	
	@Override
	boolean acceptsChar(final String current, final char c) {
		if(FontRenderer.getWidth(current + c) <= 420) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean isAcceptedChar(final char c2) {
		return true;
	}
	
	@Override
	public boolean handleKey(final int code, final char c) {
		// Special keys stay unconsumed so the menu can handle navigation, Escape and Enter; every
		// other key is consumed even if it changes nothing.
		if(this.isSpecialKey(code)) {
			return false;
		} else {
			if(this.isAcceptedChar(c)) {
				String name;
				if(GameConfig.hostName == null) {
					GameConfig.hostName = "";
				}
				// editText hands back the same object when a character is ignored or rejected, so
				// the reference check skips those keys. Outside debug mode, a changed name
				// containing [DEV] in any case is cleared.
				if((name = this.editText(GameConfig.hostName, code, c)) != GameConfig.hostName) {
					if(!GameConfig.debugMode) {
						if(name.toUpperCase().contains("[DEV]")) {
							name = "";
						}
					}
					GameConfig.hostName = name.replace("", "");
					this.owner.notifyChanged();
				}
				return true;
			}
		}
		return true;
	}
	
}
