/*
 * Checked exception whose message main logs when the menus end with it.
 */
package ch.valderel.ib03.Cultris.Menu2;

public class MenuException extends Exception {
	private static final long serialVersionUID = 1769791954830228558L;
	public MenuException(String caption) {
		super(caption);
	}
}
