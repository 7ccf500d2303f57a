package ch.valderel.ib03.Cultris.Menu2;

/**
 * The action of a page's leave row: it does what Escape does on that page
 */
class IndexAdapter implements MenuAction {
	
	Menu	menu;
	
	IndexAdapter(final Menu menu) {
		super();
		this.menu = menu;
	}
	
	@Override
	public int run() throws MenuException {
		return this.menu.back();
	}
	
}
