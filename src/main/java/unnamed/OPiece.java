package unnamed;

/** Represents square shape. */
public class OPiece extends Piece {

	/** Creates new instance. */
	public OPiece() {
		kind = 5;
		// All four cells of the 2x2 grid are filled, so a rotation would change nothing.
		shape = new byte[2][2];
		speed = 4.0F;
		delay = 0;
		// Rotation 0.
		shape[0][0] = 2;
		shape[1][0] = 2;
		shape[1][1] = 2;
		shape[0][1] = 2;
	}
	
	/** Squares do not rotate. */
	@Override
	public void rotate() {
	}
	
	/** Does not apply to squares. */
	public void apply() {
	}
	
}
