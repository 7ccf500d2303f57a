package ch.valderel.ib03.Cultris.Menu2;

import unnamed.Localizer;
import unnamed.Textures;

/**
 * Menu action that returns a page index and optionally switches the
 * session's active game.
 */
class PageAction implements MenuAction {
	/**
	 * the result after the operation is complete
	 */
	int result;

	/**
	 * value written to the target's hostRequested flag
	 */
	boolean selected = false;
	
	/**
	 * When true, altGame becomes the session's active game instead of mainGame.
	 */
	boolean useAlternate = false;

	/**
	 * the game object to be modified
	 */
	GameSession target;

	/**
	 * constructor
	 * 
	 * @param result
	 *            result after the operation is complete
	 * @param target
	 *            the game object to be modified
	 * @param selected
	 *            value written to the target's hostRequested flag
	 * @param useAlternate if we should switch to the alternate game
	 */
	PageAction(int result, GameSession target, boolean useAlternate, boolean selected) {
		this.result = result;
		this.target = target;
		this.selected = selected;
		this.useAlternate = useAlternate;
	}

	/**
	 * lightweight constructor
	 * 
	 * @param result
	 *            result after the operation is complete
	 */
	PageAction(int result) {
		this(result, null, false, false);
	}

	public int run() {
		// Without a session only the page index is returned and nothing changes.
		if (target!=null) {
			target.hostRequested = selected;
			if (useAlternate) {
				// Only the alternate choice opens a dialog before switching.
				Textures.openDialog(Localizer.get(""));
				target.activeGame = target.altGame;
			} else {
				target.activeGame = target.mainGame;
			}
			// Set last, after the active game and the host flag it relies on.
			target.choiceRequested = true;
		}
		return result;
	}
}
