/*
 * Drives the client's menus: main sets up the window and subsystems, then run starts a background
 * version check and enters runLoop, which makes one pass per frame. Each pass hands a key to the
 * current page or to arrow, enter and escape navigation, lets a chosen menu action switch games,
 * and drains both game connections through processCommands. It then reacts to text store changes
 * and lobby slots, and finally redraws the page or slides to a new one. The ten pages and one
 * GameSession are shared: pages change currentPage, while menuState.activeIndex records the page
 * last drawn, and a mismatch between the two is what starts a page transition.
 */
package ch.valderel.ib03.Cultris.Menu2;

import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

import unnamed.Clock;
import unnamed.Sound;
import unnamed.CloseWatcher;
import unnamed.ConditionException;
import unnamed.EncryptedArchive;
import unnamed.Game;
import unnamed.GameConfig;
import unnamed.IntroScene;
import unnamed.Keyboard2;
import unnamed.Localizer;
import unnamed.Packet;
import unnamed.SaveEntry;
import unnamed.Startup;
import unnamed.Textures;
import unnamed.TypingSession;

/**
 * Runs the menu pages and dispatches keyboard input and server messages.
 */
public class MenuController {
	static final int PAGE_EIGHT = 8;
	static final int PAGE_FOUR = 4;
	static final int PAGE_THREE = 3;
	static final int PAGE_FIVE = 5;
	static final int PAGE_ONE = 1;
	static final int PAGE_TWO = 2;
	static final int PAGE_SEVEN = 7;
	static final int PAGE_NINE = 9;
	static final int PAGE_ZERO = 0;
	static final int PAGE_SIX = 6;
	/**
	 * Session shared by every page and action; this loop also uses its activeIndex as the page
	 * last drawn.
	 */
	private GameSession menuState = new GameSession();
	/**
	 * Set whenever a key, message or text change may alter the page; cleared at the end of every
	 * frame.
	 */
	private boolean redrawNeeded = false;
	/**
	 * Copy taken before a message or text change sets redrawNeeded, so an event that turns out to
	 * change nothing can restore the earlier value.
	 */
	private boolean previousRedrawNeeded = redrawNeeded;
	/**
	 * Allows the dialog for message type 18 once per page visit; it is re-armed on every page
	 * transition.
	 */
	private boolean introPending = true;
	
	private int currentPage = 0;
	private Menu [] pages;
	
	/**
	 * Queue this controller polls for keys and text; it is registered in run and unregistered when
	 * run ends.
	 */
	static AcceptAllGate keyQueue = new AcceptAllGate();

	/**
	 * constructor
	 */
	public MenuController() {
		// All ten slots, indexed by the PAGE_ constants, are filled, which notifyPages relies on.
		// Pages that other pages take in their constructors (statistics, server list, game view)
		// are built first.
		pages = new Menu[10];
		pages[PAGE_FIVE] = new StatisticsMenu(menuState);
		pages[PAGE_ZERO] = new MainMenu(menuState, (StatisticsMenu) pages[PAGE_FIVE]);
		pages[PAGE_ONE] = new ServerListMenu(menuState);
		pages[PAGE_FOUR] = new GameView(menuState, (ServerListMenu) pages[PAGE_ONE]);
		pages[PAGE_TWO] = new SettingsMenu();
		pages[PAGE_THREE] = new LobbyView(menuState, (GameView) pages[PAGE_FOUR], (ServerListMenu) pages[PAGE_ONE]);
		pages[PAGE_SIX] = new KeyBindMenu();
		pages[PAGE_SEVEN] = new GameOptionsMenu();
		pages[PAGE_EIGHT] = new AddressMenu(menuState);
		pages[PAGE_NINE] = new OptionsMenu();
	}

	private void runLoop() throws MenuException {
		String[][] labelsGrid = pages[currentPage].getLabels();
		State[][] stateGrid = pages[currentPage].getStates();

		Textures.setMenuPage(labelsGrid, stateGrid);
		Textures.setLargeText(pages[currentPage].isCompact());
		Textures.setMenuProgress(pages[currentPage].getScrollOffset(), pages[currentPage].getScrollMax());
		Textures.playFadeOut();

		// drain pending key events
		for (int ch; (ch = Keyboard2.pollKeyEvent(keyQueue)) >  -1;) {
		}


		// main menu loop
		do {
			// One pass per frame; the loop has no exit, so only an exception leaves runLoop.
			Textures.tick();

			int ch;
			if ((ch = Keyboard2.pollKeyEvent(keyQueue)) > -1) {
				char typed = Keyboard2.getTypedChar(keyQueue);
				redrawNeeded = true;
				// The page gets first claim on each key, and only keys it declines fall through to
				// navigation. Enter and escape return the next page index, which may be the same
				// page.
				if (pages[currentPage].handleKey(ch, typed)) {
					// handled by the page itself
				} else if (Keyboard2.isEnterKey(ch)) {
					currentPage = pages[currentPage].enter();
				} else if (Keyboard2.isEscapeKey(ch)) {
					currentPage = pages[currentPage].escape();
				} else if (Keyboard2.isDownArrow(ch)) {
					Sound.playSample(7);
					pages[currentPage].moveDown();
				} else if (Keyboard2.isUpArrow(ch)) {
					Sound.playSample(7);
					pages[currentPage].moveUp();
				} else if (Keyboard2.isRightArrow(ch)) {
					Sound.playSample(7);
					pages[currentPage].moveRight();
				} else if (Keyboard2.isLeftArrow(ch)) {
					Sound.playSample(7);
					pages[currentPage].moveLeft();
				} else {
					// A key nobody uses changes nothing, so it does not force a redraw.
					redrawNeeded = false;
				}
			}


			// open the server list when it becomes the current page,
			// close it when it is left with enter or escape
			if (currentPage == PAGE_ONE && menuState.activeIndex != PAGE_ONE) {
				// activeIndex still holds the page last drawn, so the list is opened only on the
				// frame it becomes current.
				menuState.open((ServerListMenu) pages[PAGE_ONE]);
			} else if(currentPage == PAGE_ONE && menuState.activeIndex == PAGE_ONE && (Keyboard2.isEnterKey(ch) || Keyboard2.isEscapeKey(ch))) {
				menuState.close((ServerListMenu) pages[PAGE_ONE]);
			}

			// a menu action requested a game switch
			if (menuState.choiceRequested) {
				// activeIndex is not updated until the redraw, so the hint comes from the page
				// where the action was chosen, even if enter already moved currentPage. Typing is
				// enabled only while choose runs.
				String key = pages[menuState.activeIndex].getSelectedHint();
				TypingSession.getCurrent().setEnabled(true);
				currentPage = menuState.choose(key, (ServerListMenu) pages[PAGE_ONE]);
				TypingSession.getCurrent().setEnabled(false);
			}


			// Each game's list entries get their own prefix character; the boolean marks the
			// alternate game.
			processCommands(menuState.mainGame, (char) 11, false);
			processCommands(menuState.altGame, (char) 12, true);


            {
				MenuController self = this;
				// Drains every pending text change for the active game, stopping at the first null
				// poll or when the game or its store is gone.
				while (self.menuState.activeGame!=null && self.menuState.activeGame.store!=null) {
					String changedKey;
					if ((changedKey = Keyboard2.pollText(keyQueue))!=null) {
						previousRedrawNeeded = redrawNeeded;
						redrawNeeded = true;
						try {
							if (changedKey.equals(Localizer.get("") + menuState.activeGame.playerId()
									+ Localizer.get(""))) {
								// A change to this player's own entry switches to the game view
								// only when its stored value is 2 or 4.
								if (menuState.activeGame.store
										.getInt(Localizer.get("")
												+ menuState.activeGame
														.playerId() + Localizer.get("")) == 2
										|| menuState.activeGame.store
												.getInt(Localizer.get("")
														+ menuState.activeGame
																.playerId()
														+ Localizer.get("")) == 4) {
									currentPage = menuState.choose(
											(GameView) pages[PAGE_FOUR],
											(ServerListMenu) pages[PAGE_ONE]);
								}
							}
							// on the game page
							else if (currentPage == PAGE_FOUR) {
								((GameView) pages[PAGE_FOUR]).refresh();
							}
							// in the lobby
							else if (currentPage == PAGE_THREE) {
								((LobbyView) pages[PAGE_THREE]).refresh();
							} else {
								// A change that touches no visible page restores the redraw flag
								// from before it.
								redrawNeeded = previousRedrawNeeded;
							}
						} catch (ConditionException e) {
							// Any failure while handling the change falls back to the reopened
							// server list.
							Textures.showDialog(Localizer.get(""));
							Clock.logError(e);
							menuState.open((ServerListMenu) pages[PAGE_ONE]);
							currentPage = PAGE_ONE;
						}
					}
					else {
						break;
					}
				}
            }
			if (menuState.lobbyGame != null && menuState.lobbyGame.store!=null) {
				// Checked every frame: a listed slot whose first value is 1 and second is at least
				// 2 is logged by name and banned with true, where KickAction passes false.
				int[] slots = menuState.lobbyGame.store.getInts(Localizer.get(""));
				for (int i = 0; i < slots.length; i++) {
					if (menuState.lobbyGame.store
							.getInt(Localizer.get("") + slots[i] + Localizer.get("")) == 1
				      && menuState.lobbyGame.store
							.getInt(Localizer.get("") + slots[i] + Localizer.get("")) >= 2) {
						Clock.log(Localizer.get("")
								+ menuState.lobbyGame.store
										.getString(Localizer.get("") 
										+ slots[i] + Localizer.get("")) + Localizer.get(""));
						try {
							menuState.lobbyGame.banSlot(slots[i], true);
						} catch (ConditionException e) {
							Textures.showDialog(Localizer.get(""));
							Clock.logError(e);
							menuState.open((ServerListMenu) pages[PAGE_ONE]);
							currentPage = PAGE_ONE;
						}
					}
				}
			}
			// A locked page is redrawn on every frame, whatever the input.
			if (pages[currentPage].isLocked()) {
				redrawNeeded = true;
			}

			if (redrawNeeded) {
				try {
					// If this is the page last drawn, its contents are replaced in place.
					// Otherwise every page is told about the switch, the new page slides in, and
					// it is recorded as drawn.
					if (menuState.activeIndex == currentPage) {
						labelsGrid = pages[currentPage].getLabels();
						stateGrid = pages[currentPage].getStates();
						Textures.setMenuPage(labelsGrid, stateGrid);
						Textures.setLargeText(pages[currentPage].isCompact());
						Textures.setMenuProgress(pages[currentPage].getScrollOffset(), pages[currentPage].getScrollMax());
					} else {
						notifyPages();
						labelsGrid = pages[currentPage].getLabels();
						stateGrid = pages[currentPage].getStates();
						Textures.pushMenuSlide(labelsGrid, stateGrid, pages[currentPage].getScrollOffset(),
								pages[currentPage].getScrollMax(), pages[currentPage].isCompact());
						menuState.activeIndex = currentPage;
						introPending = true;
					}
				} catch (RuntimeException e) {				
					// Logs the grids last fetched successfully, which may still belong to the
					// previous page, then rethrows so the loop ends.
					Clock.logError(e);
					Clock.log(Localizer.get(""));
					for (int i = 0; i < labelsGrid.length; i++) {
						Clock.log(Localizer.get(""));
						for (int k = 0; k < labelsGrid[i].length; k++) {
							Clock.log(labelsGrid[i][k]);
						}
					}

					Clock.log(Localizer.get(""));
					for (int i = 0; i < stateGrid.length; i++) {
						Clock.log(Localizer.get(""));
						for (int k = 0; k < stateGrid[i].length; k++) {
							Clock.log("" + stateGrid[i][k]);
						}
					}
					throw e;
				}

			}
			redrawNeeded = false;
		} while (true);

	}

	/**
	 * run the menuloop
	 * 
	 * @throws MenuException
	 *             thrown by the menu loop
	 */
	public void run() throws MenuException {
		// A daemon thread cannot keep the JVM alive; the queue is unregistered however runLoop
		// ends.
		Keyboard2.register(keyQueue);
		VersionChecker vc = new VersionChecker();
		Thread thread = new Thread(vc);
		thread.setDaemon(true);
		thread.start();
		try {
			runLoop();
		} finally {
			Keyboard2.unregister(keyQueue);
			Clock.log(Localizer.get(""));
		}
	}

	/**
	 * starts the client: settings, assets, window, keyboard, renderer, chat, intro, then the menus;
	 * a failure ends it with its reason in the log
	 */
	public static void main(String[] args) {
		// Steps run in order, and the first failure skips the rest. A MenuException is logged by
		// its message only, and any other exception is logged in full.
		try {
			Startup.initialize();
			GameConfig.loadSettings();
			Clock.assets = new EncryptedArchive(Localizer.get(""));
			Display.setDisplayMode(new DisplayMode(640, 480));
			Display.create();
			Keyboard2.init();
			Textures.init();
			new TypingSession().start();
			new CloseWatcher();
			IntroScene.playIntro();
			new MenuController().run();
		} catch (MenuException e) {
			Clock.log(e.getMessage());
		} catch (Exception e) {
			Clock.logError(e);
		} finally {
			// The exit status is 0 on every path, and the exit also ends threads started above.
			System.exit(0);
		}
	}

	/**
	 * Every page, including the one being left, learns the new current index before the slide.
	 */
	private void notifyPages() {
		for (int i = 0; i < pages.length; i++) {
			pages[i].onChange(currentPage);
		}
	}


	/**
	 * Handles each message queued on one game until pollMessage returns null. c prefixes new list
	 * labels and b selects the alternate game. Each message first sets the redraw flag, and the
	 * default case undoes that.
	 */
	private void processCommands(Game g, char c, boolean b) {
		if (g == null)
			return;
		
		Packet m = g.pollMessage();
		while (m!=null) {
			Clock.log(Localizer.get("") + m.asText());			
			
			previousRedrawNeeded = redrawNeeded;
			redrawNeeded = true;
			switch (m.getType()) {
				case 9: {
					SaveEntry pm = new SaveEntry(m.asText());

					// A rejected entry is only logged; no row is inserted.
					if (!((ServerListMenu) pages[PAGE_ONE]).tryAdd(b, pm)) {
						Clock.log(Localizer.get(""));
						break;
					}
					// Choosing this row later activates this game without the host flag and
					// returns page 3. The note holds the comment for the alternate game and the
					// data for the main game, and tryAdd and removeEntry compare notes against
					// these values.
					Cell lbut = new Cell ( c + " " + pm.name, State.IDLE,
							new PageAction(3, menuState, b, false), null, pm.comment, -1);
					lbut.enableDev();
					if (b) {
						lbut.setNote(pm.comment);
					}
					else {
						lbut.setNote(pm.data);
					}
					Cell rbut = new Cell(pm.comment, State.NOTE);

					// The index is counted back five from the row count, so each new entry lands
					// just above the last five rows.
					pages[PAGE_ONE].insertRow(lbut, null, rbut, null,
							pages[PAGE_ONE].getRowCount() - 5, true);
					break;
				}
				case 10: {
					SaveEntry pm = new SaveEntry(m.asText());
					((ServerListMenu) pages[PAGE_ONE]).removeByName(pm.comment);
					break;
				}
				case 12: {
					// On the game view or statistics page only a dialog is shown; on any other
					// page the session returns to the server list.
					if (currentPage == PAGE_FOUR) {
						Textures
								.showDialog(Localizer.get(""));	
					}
					else if (currentPage == PAGE_FIVE) {
						Textures
						.showDialog(Localizer.get(""));						
					}
					else {
						Textures
								.showDialog(Localizer.get(""));
						menuState.open((ServerListMenu) pages[PAGE_ONE]);
						currentPage = PAGE_ONE;
					}
					break;
				}

				case 17: {
					Textures.showDialog(Localizer.get(""));
					menuState.open((ServerListMenu) pages[PAGE_ONE]);
					currentPage = PAGE_ONE;
					break;
				}		
				case 18: {
					// Shown once per visit and only on the server list; repeats are just logged.
					if (introPending && currentPage == PAGE_ONE) {
						Textures.showDialog(Localizer.get(""));					
						introPending = false;
					} 
					else {
						Clock.log(Localizer.get(""));
					}
					
					break;
				}	

				case 24: {
					// Stays -1 when the text is not an integer.
					int rate = -1;
					try {
						rate = Integer.parseInt(m.asText());
					}
					catch (Exception ignore) {
						
					}
					GameSession.pendingValue = rate;
					break;
				}
				
				case 25: {	
					do {
						Textures.showDialog(Localizer.get(""));					
						menuState.open((ServerListMenu) pages[PAGE_ONE]);
						currentPage = PAGE_ONE;
					} while (false);
					break;
				}
				
				default:
					Clock.log(m.getType() + "");
					redrawNeeded = previousRedrawNeeded;
					}
			
            m = g.pollMessage();
		}
	}
}
