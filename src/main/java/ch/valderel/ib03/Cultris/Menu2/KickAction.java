/*
 * Asks for confirmation through ConditionWaiter and, only if it is given, frees the lobby slot at
 * index by passing false to banSlot. A ConditionException is shown in a dialog and logged instead.
 * Either way run returns the stored page result.
 */
package ch.valderel.ib03.Cultris.Menu2;

import unnamed.Clock;
import unnamed.ConditionException;
import unnamed.ConditionWaiter;
import unnamed.Localizer;
import unnamed.Textures;

class KickAction implements MenuAction {
	GameSession state;
	int index;
	int result;

	KickAction(GameSession state, int index, int result) {
		this.state = state;
		this.index = index;
		this.result = result;
	}

	public int run() {
		try {
			if (ConditionWaiter.waitFor(Localizer.get(""), false)) {
				state.lobbyGame.banSlot(index, false);
			}
		} catch (ConditionException e) {
			Textures.showDialog(Localizer.get(""));
			Clock.logError(e);
		}
		return result;
	}
}
