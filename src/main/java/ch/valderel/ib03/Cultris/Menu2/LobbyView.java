package ch.valderel.ib03.Cultris.Menu2;

/**
 * The room of a network game before its first round: the rows of GameView, whose start row leads
 * to the game page.
 */
public class LobbyView extends GameView {
	
	LobbyView(GameSession session, GameView view, ServerListMenu list) {
		super(session, list);
		this.view = view;
		// This is page three; its start row leads to the game view it was given.
		this.page = MenuController.PAGE_THREE;
	}
	
}
