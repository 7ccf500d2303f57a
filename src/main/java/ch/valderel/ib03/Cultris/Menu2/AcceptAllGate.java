package ch.valderel.ib03.Cultris.Menu2;

import unnamed.InputListener;

/**
 * A permissive {@code InputListener} implementation that accepts everything and has
 * no timeout
 */
class AcceptAllGate implements InputListener {
	
	@Override
	public boolean check(final String code) {
		return true;
	}
	
	@Override
	public boolean isReady(final int code) {
		return true;
	}
	
	@Override
	public int getTimeout() {
		return 0;
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}
	
}
