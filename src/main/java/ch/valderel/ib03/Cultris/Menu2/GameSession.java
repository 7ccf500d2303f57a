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

/**
 * The games the menus hold: the two server lists, the game hosted on this machine, the game that is
 * joined and the round that is played next.
 */
public class GameSession {
	/** the page on screen */
	int activeIndex;
	/** a menu action asks for choose(hint, list) */
	boolean choiceRequested;
	/** true = host a game, false = join the chosen server */
	boolean hostRequested;
	/** the games whose messages fill the server list (glyph 11 and 12); the one chosen joins */
	Game mainGame;
	Game altGame;
	/** the hosted game, whose players the host may kick */
	Game lobbyGame;
	/** the game this player plays in */
	Game activeGame;
	Game hostGame;
	Game clientGame;
	/** the next round */
	TetrisGame tetris;
	int nextState;
	static int pendingValue;
	
	/** Starts listing the servers on the server list page. */
	void open(ServerListMenu list) {
		clear();
		list.resetRows();
		this.mainGame = new Game();
		this.mainGame.startClient(false, false, GameConfig.playerName);
		this.altGame = new Game();
		this.altGame.startClient(false, true, GameConfig.playerName);
	}
	
	/** Empties the server list; the servers that are still there are listed again. */
	void close(ServerListMenu list) {
		list.resetRows();
	}
	
	/**
	 * Hosts a game on this machine or joins the server named by the hint, through the list game that
	 * the pressed row chose, and makes the first round. Returns the lobby page, or the server list.
	 */
	int choose(String hint, ServerListMenu list) {
		// Cleared first, so the request is handled once even when joining fails.
		this.choiceRequested = false;
		// This is the list game the row chose through PageAction. When hosting, this machine joins
		// its own game through it.
		this.clientGame = this.activeGame;
		try {
			if (this.hostRequested) {
				this.hostGame = new Game();
				// Passes whether the chosen list game is altGame, so the host matches the list the
				// row came from.
				this.hostGame.startHost(false, this.clientGame == this.altGame, GameConfig.hostName,
						GameConfig.maxClients, GameConfig.scoreThreshold);
				this.lobbyGame = this.hostGame;
				hint = ""; // this machine
			}
			this.clientGame.connectTo(hint, -1);
			long starttime = Clock.currentTimeMillis();
			// Polls for up to 5000 ms while frames go on being drawn.
			while (!this.clientGame.isConnected() && Clock.currentTimeMillis() - starttime < 5000L) {
				Textures.tick();
			}
			// A connection that does not finish in time takes the same path as a failed bind.
			if (!this.clientGame.isConnected())
				throw new ConditionException();
			Keyboard2.setTextSource(this.clientGame.store, this.clientGame.playerId());
			this.tetris = new TetrisGame(this.hostGame, this.clientGame, new Settings(this.hostGame,
					isHost(), false));
		} catch (BindException | ConditionException e) {
			Clock.logError(e);
			Textures.showDialog(Localizer.get(""));
			// open() calls clear(), which disconnects the half-made host and client games before
			// the lists start again.
			open(list);
			return MenuController.PAGE_ONE;
		}
		return MenuController.PAGE_THREE;
	}
	
	/**
	 * Plays the round that the server has started for this player, then shows the players and makes
	 * the next round. Returns the game page, or the server list if the round failed.
	 */
	int choose(GameView view, ServerListMenu list) throws ConditionException {
		// On a failed round the games stay as they are; only the page changes.
		if (!this.tetris.play()) {
			Textures.showDialog(Localizer.get(""));
			return MenuController.PAGE_ONE;
		}
		long starttime = Clock.currentTimeMillis();
		// Waits up to 5000 ms for every player to reach state 6, then goes on even if some have
		// not.
		while (!isCancelled() && Clock.currentTimeMillis() - starttime < 5000L) {
			Textures.tick();
		}
		view.reset();
		view.setTarget(null);
		view.refresh();
		view.prepare();
		// Makes the round for the next start, this time with activeGame as the client.
		this.tetris = new TetrisGame(this.hostGame, this.activeGame, new Settings(this.hostGame,
				isHost(), false));
		return MenuController.PAGE_FOUR;
	}
	
	/** Closes every game and the chat's link to the store. */
	void clear() {
		Keyboard2.setTextSource(null, -1);
		// mainGame and altGame are disconnected below. Skipping the client when it is one of them
		// means no game is disconnected twice.
		if (this.clientGame != null && this.clientGame != this.mainGame && this.clientGame != this.altGame)
			this.clientGame.disconnect();
		if (this.hostGame != null)
			this.hostGame.disconnect();
		if (this.mainGame != null)
			this.mainGame.disconnect();
		if (this.altGame != null)
			this.altGame.disconnect();
		this.mainGame = null;
		this.altGame = null;
		this.lobbyGame = null;
		this.activeGame = null;
		this.hostGame = null;
		this.clientGame = null;
		this.tetris = null;
	}
	
	/** True once every player of the round has written its results (state 6). */
	boolean isCancelled() {
		int[] ids = this.activeGame.store.getInts(Localizer.get(""));
		for (int i = 0; ids != null && i < ids.length; i++) {
			if (this.activeGame.store.getInt(Localizer.get("") + ids[i] + Localizer.get("")) != 6)
				return false;
		}
		return true;
	}
	
	/**
	 * Host status depends only on whether a host game exists; clear() ends it.
	 */
	boolean isHost() {
		return this.hostGame != null;
	}
}
