/*
 * A piece of kind 1 with a 2x3 shape that fills the top row and the right cell of the bottom row;
 * its speed and delay fields change as it rotates.
 */
package unnamed;

public class JPiece extends Piece {
    public JPiece() {
        this.kind = 1;
        this.shape = new byte[2][3];
        this.speed = 4.0f;
        this.delay = -1.0f;
        this.shape[0][0] = 5;
        this.shape[0][1] = 5;
        this.shape[0][2] = 5;
        this.shape[1][2] = 5;
    }

    @Override // unnamed.Piece
    public void onRotate() {
        // Rotation 2, and any value outside 0..3, leaves speed and delay unchanged.
        switch (this.rotation) {
            case 0:
                this.speed -= 1.0f;
                this.delay += 1.0f;
                return;
            case 1:
                this.delay -= 1.0f;
                return;
            case 2:
            default:
                return;
            case 3:
                this.speed += 1.0f;
                return;
        }
    }
}
