/*
 * Runs after the session's TetrisGame has been set up. When play succeeds, it waits up to about 5
 * s or until the session is cancelled. If the host cancelled early, it starts a ScoreUploader
 * thread, and it then runs a threshold pass over stored ids. Finally it resets GameView, builds a
 * fresh TetrisGame and returns 4. If play returns false, or a ConditionException is thrown, it
 * clears the session, reopens the ServerListMenu and returns 1, with nextState set to match.
 */
package ch.valderel.ib03.Cultris.Menu2;

import unnamed.Clock;
import unnamed.ConditionException;
import unnamed.GameConfig;
import unnamed.Keyboard2;
import unnamed.Localizer;
import unnamed.Settings;
import unnamed.TetrisGame;
import unnamed.Textures;
import unnamed.TypingSession;

class StartGameAction implements MenuAction {
	GameView gameView;
	GameSession session;
	ServerListMenu display;

	StartGameAction(GameSession s, GameView g, ServerListMenu m) {
		this.session = s;
		this.gameView = g;
		this.display = m;
	}

	public int run() {
		if (this.session.tetris.play()) {
			try {
				long starttime = Clock.currentTimeMillis();
				long timecount = Clock.currentTimeMillis() - starttime;
				// The loop ends once cancelled or once timecount passes 5000, so timecount < 5000
				// below is taken to mean that it ended through cancellation.
				while ((!this.session.isCancelled()) && (timecount <= 5000L)) {
					Textures.tick();
					timecount = Clock.currentTimeMillis() - starttime;
				}
				ScoreUploader su;
				Thread t;
				if (timecount < 5000L) {
					if (this.session.isHost()) {
						su = new ScoreUploader(this.session.activeGame.store);
						t = new Thread(su);
						// Priority 10 is Thread.MAX_PRIORITY; the uploader reads the active game's
						// store rather than the host's.
						t.setPriority(10);
						t.start();
					}
				} else if (this.session.isHost()) {
					Clock.log(Localizer.translate(""));
				} else {
					Clock.log(Localizer.translate(""));
				}
				int scrap;
				// The per-id pass runs only when scoreThreshold is positive.
				if (GameConfig.scoreThreshold > 0) {
					int[] toScrap = this.session.hostGame.store
							.getInts(Localizer.translate(""));

					for (scrap = 0; scrap < toScrap.length; scrap++) {
						int totalGames = this.session.hostGame.store
								.getInt(new StringBuilder()
										.append(Localizer.translate(""))
										.append(toScrap[scrap])
										.append(Localizer.translate(""))
										.toString());
						// avrg divides the second stored value by totalGames / 60.0 and rounds it
						// by adding 0.5 and truncating: a value of 300 with totalGames 120 gives
						// 300 / 2.0 + 0.5 = 150.5, which becomes 150. With totalGames 0 the double
						// division raises no exception, and the check below then skips the entry.
						int avrg = (int) (this.session.hostGame.store
								.getInt(new StringBuilder()
										.append(Localizer.translate(""))
										.append(toScrap[scrap])
										.append(Localizer.translate(""))
										.toString())
								/ (totalGames / 60.0) + 0.5D);
						// Ids are skipped when avrg is at or below the threshold, when totalGames
						// is 10 or less, or when the id is 1.
						if ((avrg <= GameConfig.scoreThreshold) || (totalGames <= 10)
								|| (toScrap[scrap] == 1))
							continue;
						Clock.log(new StringBuilder()
								.append(Localizer.translate(""))
								.append(this.session.hostGame.store
										.getString(new StringBuilder()
												.append(Localizer.translate(""))
												.append(toScrap[scrap])
												.append(Localizer
														.translate(""))
												.toString()))
								.append(Localizer.translate("")).toString());
						TypingSession.writeCommand(new StringBuilder()
								.append(Localizer.translate(""))
								.append(this.session.hostGame.store
										.getString(new StringBuilder()
												.append(Localizer.translate(""))
												.append(toScrap[scrap])
												.append(Localizer
														.translate(""))
												.toString()))
								.append(Localizer.translate("")).toString());
						// Adds 1 to a per-id counter in the host store for every id that passed
						// the checks.
						this.session.hostGame.store.putInt(
								new StringBuilder()
										.append(Localizer.translate(""))
										.append(toScrap[scrap])
										.append(Localizer.translate(""))
										.toString(),
								this.session.hostGame.store
										.getInt(new StringBuilder()
												.append(Localizer.translate(""))
												.append(toScrap[scrap])
												.append(Localizer
														.translate(""))
												.toString()) + 1);
					}
				}

				this.gameView.reset();
				this.gameView.setTarget(null);
				this.gameView.refresh();
				this.gameView.prepare();
				Textures.setMenuPage(this.gameView.getLabels(),
						this.gameView.getStates());
				Textures.showDialog(this.gameView.getSelectedHint());
				Settings rs = new Settings(this.session.hostGame, true, false);
				Textures.fadeInOut();
				// Drains leftover key events so that keys pressed during play do not act on the
				// GameView page.
				while (Keyboard2.pollKeyEvent(MenuController.keyQueue) > -1)
					;
				// A new TetrisGame is stored so that the next run of this action plays a fresh
				// game with the Settings built above.
				this.session.tetris = new TetrisGame(this.session.hostGame,
						this.session.activeGame, rs);
				this.session.nextState = 4;
				return 4;
			} catch (ConditionException e) {
				Textures.showDialog(Localizer.translate(""));
				Textures.fadeInOut();
				Clock.logError(e);
			}
		}

		// This path is reached when play returns false or the catch above has run.
		this.session.clear();
		this.session.open(this.display);
		Textures.setMenuPage(this.display.getLabels(), this.display
				.getStates());
		Textures.showDialog(this.display.getSelectedHint());
		Textures.fadeInOut();
		while (Keyboard2.pollKeyEvent(MenuController.keyQueue) > -1)
			;
		this.session.nextState = 1;
		return 1;
	}
}
