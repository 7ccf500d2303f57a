package unnamed;

/** Represents a simple blocking dialog, waiting for user to confirm. */
public class ConditionWaiter implements InputListener {
	
	/** Starts waiting for the boolean condition to be toggled and returns the toggle result. */
	public static boolean waitFor(String msg, boolean initialValue, Task interruptTask) throws ConditionException {
		return waitFor(msg, initialValue, initialValue, interruptTask);
	}
	
	/** Waits for the boolean condition to be toggled and returns the toggle result. */
	public static boolean waitFor(String msg, boolean initialValue, boolean cancelValue) throws ConditionException {
		return waitFor(msg, initialValue, cancelValue, null);
	}
	
	/** Waits for the boolean condition to be toggled and returns the toggle result. */
	public static boolean waitFor(String msg, boolean initialValue) throws ConditionException {
		return waitFor(msg, initialValue, initialValue, null);
	}
	
	/** Block the caller until user toggles the state and confirms it, or cancels the dialog.
	 *  Returns either the toggled result or the cancel value (confirmation or cancel respectively).
	 *  Also returns the cancel value if a step of the provided interrupt task returns false. */
	public static boolean waitFor(String msg, boolean initialValue, boolean cancelValue, Task interruptTask) throws ConditionException {
		ConditionWaiter instance = new ConditionWaiter();
		Keyboard2.register(instance);
		if (interruptTask != null) {
			interruptTask.cancel();
		}
		// Switch to display mode.
		Textures.showOverlay = true;
		boolean result = initialValue;
		Textures.showHint = result;
		Textures.openDialog(msg, interruptTask);
		try {
			int key = -1;
			while(true) {
				key = Keyboard2.pollKeyEvent(instance);
				if (key != -1) {
					// Either toggle key flips the value.
					if (Keyboard2.isLeftArrow(key) || Keyboard2.isRightArrow(key)) {
						Sound.playSample(7);
						result = !result;
						Textures.showHint = result;
					}
					if (Keyboard2.isEnterKey(key)) { 
						Sound.playSample(8);
						return result;
					} else if (Keyboard2.isEscapeKey(key)) {
						Sound.playSample(11);
						return cancelValue;
					}
				}
				if (interruptTask != null) {
					if (!interruptTask.step()) { 
						return cancelValue;
					}
				} else {
					Textures.tick();
				}
			}
		} finally {
			if (interruptTask != null) {
				interruptTask.reset();
			}
			Textures.closeDialog(interruptTask);
			Textures.showOverlay = false;
			Keyboard2.unregister(instance);
		}
	}
	
	
	public boolean isReady(int frameNum) {
		return true;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean check(String cmd) {
		return false;
	}

	@Override
	public int getTimeout() {
		return 2000;
	}

}
