package ch.valderel.ib03.Cultris.Menu2;

import unnamed.Game;
import unnamed.Localizer;

/**
 * The room of a network game, shown after each round: a row per player (the host can kick the
 * others), the host's row that starts the next round and the row that leaves the game.
 */
public class GameView extends Menu {
	GameSession	session;
	ServerListMenu	list;
	/** the page that shows the players after a round started here */
	GameView	view		= this;
	/** this page's index */
	int			page		= MenuController.PAGE_FOUR;
	/** the row that prepare() selects; null = the start row, or the leave row */
	private Cell	target;
	
	GameView(GameSession session, ServerListMenu list) {
		this.session = session;
		this.list = list;
		// Fourteen rows fit on screen at once.
		this.visibleRows = 14;
	}
	
	@Override
	int back() {
		this.session.clear();
		return MenuController.PAGE_ONE;
	}
	
	@Override
	void onChange(final int key) {
		// Only a change for this page's own index rebuilds it.
		if (key == this.page) {
			this.refresh();
		}
	}
	
	void reset() {
		this.row = 0;
		this.column = 0;
	}
	
	void setTarget(final Cell target) {
		this.target = target;
	}
	
	/** Rebuilds the rows from the store of the game that is played; the selected row stays if it can. */
	void refresh() {
		Game game = this.session.activeGame;
		// There is one row per player id, then an empty row, the start row (host only) and the
		// leave row, which makes ids.length + 3 rows.
		int[] ids = game.store.getInts(Localizer.get(""));
		if (ids == null)
			ids = new int[0];
		this.cells = new Cell[ids.length + 3][4];
		for (int i = 0; i < ids.length; i++) {
			MenuAction kick = null;
			// The host gets a kick action on every player's row except its own; other players get
			// none.
			if (this.session.isHost() && ids[i] != game.playerId())
				kick = new KickAction(this.session, ids[i], this.page);
			// a name that has not arrived yet shows as an empty label
			String name = game.store.getString(Localizer.get("") + ids[i] + Localizer.get(""));
			this.cells[i][0] = new Cell(name == null ? "" : name, State.LABEL, kick, null, null, ids[i]);
			this.cells[i][0].enableDev();
		}
		if (this.session.isHost())
			this.cells[ids.length + 1][0] = new Cell(Localizer.get(""), State.LABEL,
					new StartGameAction(this.session, this.view, this.list), null, Localizer.get(""), -1);
		this.cells[ids.length + 2][0] = new Cell(Localizer.get(""), State.LABEL, new IndexAdapter(this), null,
				Localizer.get(""), -1);
		this.column = 0;
		// Falls back to the leave row, which is always last, when the old row is gone, empty or
		// not selectable, for example after a player left.
		if (this.row >= this.cells.length || this.cells[this.row][0] == null || !this.cells[this.row][0].isInteractive())
			this.row = this.cells.length - 1;
		this.cells[this.row][0].select();
	}
	
	/** Selects the row for the next step. */
	void prepare() {
		this.cells[this.row][this.column].deselect();
		// The host lands on the start row and the others on the leave row. A target found among
		// the rows overrides this.
		this.row = this.session.isHost() ? this.cells.length - 2 : this.cells.length - 1;
		for (int i = 0; i < this.cells.length; i++) {
			if (this.target != null && this.cells[i][0] == this.target)
				this.row = i;
		}
		this.cells[this.row][0].select();
	}
}
