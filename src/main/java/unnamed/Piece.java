package unnamed;

/**
 * Block grid indexed shape[row][column]; kind picks the subclass copy() builds.
 */
public abstract class Piece { // Piece
    public byte[][] shape; // Block grid
    public int kind; // Kind of piece
    public int rotation = 0; // Rotation state (0-3)
    public float delay; // Board row of the grid's top edge
    public float speed; // Board column of the grid's left edge

    // Called on rotation
    public void onRotate() { }

    public Piece copy() {
        // Create copy
        Piece baby = null;
        // A kind outside 0-6 leaves baby null and the next line throws NullPointerException.
        switch (kind) {
            case 0:
                baby = new IPiece();
                break;
            case 1:
                baby = new JPiece();
                break;
            case 2:
                baby = new LPiece();
                break;
            case 3:
                baby = new SPiece();
                break;
            case 4:
                baby = new ZPiece();
                break;
            case 5:
                baby = new OPiece();
                break;
            case 6:
                baby = new TPiece();
                break;
        }
        // Deep copy of the grid so rotating the copy leaves this piece unchanged; assumes a
        // rectangular grid.
        baby.shape = new byte[shape.length][shape[0].length];
        for (int x = 0; x < baby.shape.length; ++x) { // For each x
            for (int y = 0; y < baby.shape[0].length; ++y) { // For each y
                baby.shape[x][y] = shape[x][y]; // Set
            }
        }
        baby.rotation = rotation; // Set rotation
        baby.speed = speed; // Set speed
        baby.delay = delay; // Set delay
        return baby;
    }

    public void rotate() {
        // Rotate
        ++rotation;
        // Keeps rotation in 0-3; onRotate then sees the new value but the old shape.
        rotation %= 4;

        // Call callback
        onRotate();

        // Rotate piece
        byte[][] pieceTmp = new byte[shape[0].length][shape.length];
        for (int x = 0; x < pieceTmp.length; ++x) { // For each x
            for (int y = 0; y < pieceTmp[0].length; ++y) { // For each y
                pieceTmp[x][y] = shape[shape.length - 1 - y][x]; // Rotate
            }
        }

        // Set piece shape
        shape = pieceTmp;
    }
}
