package ch.valderel.ib03.Cultris.Menu2;

import unnamed.GameConfig;

/**
 * Takes the next key that is pressed (any key, Enter and Escape too) as the binding of one of the
 * seven game keys, then stops listening and shows the new binding.
 */
class InputHandler implements KeyHandler {
	
	enum InputTypes {
		KEY0, KEY1, KEY2, KEY3, KEY4, KEY5, KEY6
	}
	
	private InputTypes	type;
	private KeyBindMenu	owner;
	private Cell		labelCell;
	private Cell		valueCell;
	
	/**
	 * labelCell holds this handler while it listens; valueCell is selected again once a key is
	 * taken.
	 */
	InputHandler(final InputTypes type, final KeyBindMenu owner, final Cell labelCell, final Cell valueCell) {
		super();
		this.type = type;
		this.owner = owner;
		this.labelCell = labelCell;
		this.valueCell = valueCell;
	}
	
	@Override
	public boolean handleKey(final int code, final char c) {
		switch(this.type) {
		case KEY0:
			GameConfig.leftKey = code;
			break;
		
		case KEY1:
			GameConfig.rightKey = code;
			break;
		
		case KEY2:
			GameConfig.softDropKey = code;
			break;
		
		case KEY3:
			GameConfig.rotateBackKey = code;
			break;
		
		case KEY4:
			GameConfig.rotateKey = code;
			break;
		
		case KEY5:
			GameConfig.hardDropKey = code;
			break;
		
		case KEY6:
			GameConfig.chatKey = code;
			break;
		}
		// Removing the handler ends the capture, so the next key moves through the menu again.
		this.labelCell.setHandler(null);
		this.valueCell.select();
		this.owner.refresh();
		return true;
	}
	
}
