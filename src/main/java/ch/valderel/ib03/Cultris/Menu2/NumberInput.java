/*
 * Key handler for a numeric input cell. It accepts digits, '.' and key code 14, edits the cell's
 * hint as the text (at most 15 characters), mirrors the hint into the label and keeps the cell in
 * INPUT state.
 */
package ch.valderel.ib03.Cultris.Menu2;

class NumberInput extends TextEditor {
	
	private Cell	cell;
	private char[]	data=new char[]{'.','0','1','2','3','4','5','6','7','8','9'};
	
	@Override
	boolean acceptsChar(final String current, final char c) {
		if(current.length() < 15) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean handleKey(final int code, final char c) {
		String current;
		String edited;
		if(this.isSpecialKey(code)) {
			return false;
		} else {
			if(this.isNumericChar(c,code)) {
				// The hint holds the typed value; a null hint starts from an empty string.
				if((current = this.cell.getHint()) == null) {
					current = "";
				}
				if((edited = this.editText(current, code, c)) != current) {
					this.cell.setLabel(edited);
					this.cell.setHint(edited);
				}
				// Setting the selected state too means the cell shows as INPUT again whenever it
				// is reselected.
				this.cell.setState(State.INPUT);
				this.cell.setSelectedState(State.INPUT);
				return true;
			}
		}
		// Keys outside the accepted set are consumed without editing.
		return true;
	}
	
	NumberInput(final Cell c) {
		super();
		this.cell = c;
	}
	
	private boolean isNumericChar(final char c2, final int code) {
		int i;
		for(i=0; i < this.data.length; i++){
			if(this.data[i] == c2){
				return true;
			}
		}
		// 14 is LWJGL's Keyboard.KEY_BACK, which editText handles as backspace.
		if(code == 14){
			return true;
		}
		return false;
	}
	
}
