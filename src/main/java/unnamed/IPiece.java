/*
 * A one-row, four-cell piece that starts at column 3, row 0 and shifts its column (speed) and row
 * (delay) offsets on each rotation.
 */
package unnamed;

public class IPiece extends Piece {
    
    public IPiece() {
        kind = 0;
        shape = new byte[1][4];
        speed = 3.0f;
        delay = 0.0f;
        
        shape[0][0] = 3;
        shape[0][1] = 3;
        shape[0][2] = 3;
        shape[0][3] = 3;
    }

    @Override public void onRotate() {
        // The four cases net to zero in both offsets.
        switch (rotation) {
        case 0:
            speed -= 2;
            delay += 2;
        break;

        case 1:
            speed += 1;
            delay -= 2;
        break;

        case 2:
            speed -= 1;
            delay += 1;
        break;

        case 3:
            speed += 2;
            delay -= 1;
        break;
        }
    }
}
