package ch.valderel.ib03.Cultris.Menu2;

/**
 * An adapter class used as a 'shortcut' for obtaining the kind of a
 * {@code Menu} extension as a {@code MenuAction}
 */
class IndexAdapter implements MenuAction {
	
	Menu	menu;
	
	IndexAdapter(final Menu menu) {
		super();
		this.menu = menu;
	}
	
	@Override
	public int run() throws MenuException {
		return this.menu.getKind();
	}
	
}
