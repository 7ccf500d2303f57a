package ch.valderel.ib03.Cultris.Menu2;

import unnamed.FontRenderer;
import unnamed.GameConfig;

class SecondNameInput extends TextEditor {
	
	private InputOwner	owner;
	
	SecondNameInput(final InputOwner g) {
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
		if(this.isSpecialKey(code)) {
			return false;
		} else {
			if(this.isAcceptedChar(c)) {
				String name;
				if(GameConfig.secondName == null) {
					GameConfig.secondName = "";
				}
				if((name = this.editText(GameConfig.secondName, code, c)) != GameConfig.secondName) {
					if(!GameConfig.allowDev) {
						if(name.toUpperCase().contains("[DEV]")) {
							name = "";
						}
					}
					GameConfig.secondName = name.replace("", "");
					this.owner.notifyChanged();
				}
				return true;
			}
		}
		return true;
	}
	
}
