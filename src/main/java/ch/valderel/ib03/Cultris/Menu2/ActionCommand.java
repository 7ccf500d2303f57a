/*
 * Bundles a deferred menu step: when run, it clears the last recorded key, switches the target
 * cell to the stored state, installs the stored key handler on the source cell, and returns the
 * fixed result code.
 */
package ch.valderel.ib03.Cultris.Menu2;

import unnamed.Keyboard2;

/*
 * A command pattern handler for mixed-state menu items
 */
class ActionCommand implements MenuAction {
	
	private int			result;
	private KeyHandler	listener;
	private Cell		source;
	private Cell		target;
	private State		nextState;
	
	ActionCommand(final Cell source, final KeyHandler listener, final int result, final Cell target, final State state) {
		super();
		this.source = source;
		this.listener = listener;
		this.result = result;
		this.target = target;
		this.nextState = state;
	}
	
	@Override
	public int run() {
		Keyboard2.setLastKey(-1);
		this.target.setState(this.nextState);
		this.source.setHandler(this.listener);
		return this.result;
	}
	
}
