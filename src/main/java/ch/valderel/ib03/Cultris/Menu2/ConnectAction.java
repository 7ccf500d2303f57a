/*
 * Starts a local host game and then a client game on the shared GameSession, waits until the
 * client reports a connection, plays one TetrisGame, and then shows the StatisticsMenu table. The
 * host must start first because both Settings and TetrisGame take the host Game alongside the
 * connected client. When the host fails to start, or a ConditionException is thrown during play,
 * the error is logged, a translated dialog is shown and 0 is returned; otherwise both nextState
 * and the return value are 5.
 */
package ch.valderel.ib03.Cultris.Menu2;

import java.net.BindException;

import unnamed.Clock;
import unnamed.ConditionException;
import unnamed.Game;
import unnamed.GameConfig;
import unnamed.Keyboard2;
import unnamed.Localizer;
import unnamed.Settings;
import unnamed.TetrisGame;
import unnamed.Textures;

public class ConnectAction implements MenuAction {
	StatisticsMenu statsMenu;
	GameSession session;

	ConnectAction(StatisticsMenu sm, GameSession s) {
		this.statsMenu = sm;
		this.session = s;
	}

	public int run() {
		// Clearing comes first so that games left over from an earlier run are dropped before new
		// ones are assigned.
		this.session.clear();
		try {
			this.session.hostGame = new Game();
			this.session.hostGame.startHost(true, false, GameConfig.hostName,
					GameConfig.maxClients, 0);
		} catch (BindException e) {
			Clock.logError(e);
			Textures.showDialog(Localizer.translate(""));
			return 0;
		} catch (ConditionException e) {
			Clock.logError(e);
			Textures.showDialog(Localizer.translate(""));
			return 0;
		}
		this.session.clientGame = new Game();
		this.session.activeGame = this.session.clientGame;
		this.session.activeGame.startClient(true, false, GameConfig.playerName);
		this.session.activeGame.connectTo(Localizer.translate(""), -1);
		// This spins, ticking the renderer, with no timeout, so a client that never connects keeps
		// run here.
		while (!this.session.activeGame.isConnected()) {
			Textures.tick();
		}
		try {
			Keyboard2.setTextSource(this.session.activeGame.store,
					this.session.activeGame.playerId());
			Settings rs = new Settings(this.session.hostGame, true, true);
			TetrisGame tg = new TetrisGame(this.session.hostGame,
					this.session.activeGame, rs);
			tg.play();
			// After play returns, this keeps ticking for up to 5000 ms, or until the session is
			// cancelled, before the table is built.
			long starttime = Clock.currentTimeMillis();
			long timecount = Clock.currentTimeMillis() - starttime;
			while ((!this.session.isCancelled()) && (timecount < 5000L)) {
				Textures.tick();
				timecount = Clock.currentTimeMillis() - starttime;
			}

			this.statsMenu.refreshTable();
			Textures.setMenuPage(this.statsMenu.getLabels(),
					this.statsMenu.getStates());
			Textures.showDialog(this.statsMenu.getSelectedHint());
			Textures.fadeInOut();
			// Drains queued key events so that keys pressed during the game do not act on the
			// freshly shown statistics page.
			while (Keyboard2.pollKeyEvent(MenuController.keyQueue) > -1) {
			}
			this.session.nextState = 5;
		} catch (ConditionException e) {
			Clock.logError(e);
			Textures.showDialog(Localizer.translate(""));
			return 0;
		}
		return 5;
	}
}
