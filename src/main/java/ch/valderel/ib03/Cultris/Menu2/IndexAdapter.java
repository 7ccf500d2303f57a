package ch.valderel.ib03.Cultris.Menu2;

/**
 * An adapter class used as a 'shortcut' for obtaining the kind of a
 * {@code Menu} extension as a {@code Spanned}
 */
class IndexAdapter implements Spanned {
	
	Menu	menu;
	
	IndexAdapter(final Menu menu) {
		super();
		this.menu = menu;
	}
	
	@Override
	public int readIndex() throws MenuException {
		if(this.menu instanceof Menu) {
			return ((Menu) this.menu).getKind();
		} else if(this.menu instanceof Menu) {
			return ((Menu) this.menu).getKind();
		} else if(this.menu instanceof Menu) {
			return ((Menu) this.menu).getKind();
		} else {
			return ((Menu) this.menu).getKind();
		}
	}
	
}
