package ch.valderel.ib03.Cultris.Menu2;

import org.lwjgl.input.Keyboard;

import unnamed.Keyboard2;

/**
 * A {@code KeyHandler} base for text inputs, editing the text when a key is
 * stroked, while validating the character input by using the
 * {@code acceptsChar()} method
 */
abstract class TextEditor implements KeyHandler {
	
	/**
	 * Methods used for determining the correctness of a pressed key.
	 * 
	 * @param current: The string to which the character is to be appended
	 * @param c: The character in question
	 * @return {@code true} if the character is acceptable, {@code false}
	 *         otherwise
	 */
	abstract boolean acceptsChar(String current, char c);
	
	/**
	 * Edits text, depending on the arguments passed
	 * 
	 * @param text: The text to be edited
	 * @param code: The current code of the pressed key
	 * @param c: The char pressed
	 * 
	 * @return The edited text
	 */
	String editText(String text, final int code, final char c) {
		switch(code) {
		case Keyboard.KEY_BACK:
			if(text.length() > 0) {
				text = text.substring(0, text.length() - 1);
			} else {
				text = new String(text);
			}
			break;
		
		default:
			if(c >= 32) {
				if(this.acceptsChar(text, c)) {
					text += c;
				}
			}
		}
		return text;
	}
	
	// true for control, function, modifier, tab, escape and enter keys
	boolean isSpecialKey(final int code) {
		if(!Keyboard2.isControl(code) && !Keyboard2.isFunctionKey(code) && !Keyboard2.isModifier(code) && !Keyboard2.isTab(code)
				&& !Keyboard2.isEscapeKey(code) && !Keyboard2.isEnterKey(code))
			return false;
		return true;
	}
	
}
