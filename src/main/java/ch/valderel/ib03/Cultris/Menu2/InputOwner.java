package ch.valderel.ib03.Cultris.Menu2;

/**
 * A page with text fields: a field tells it when it has changed its text, so that the page can
 * show the new value.
 */
interface InputOwner {
	
	/**
	 * A field calls this after each edit that changed its text.
	 */
	void notifyChanged();
	
}
