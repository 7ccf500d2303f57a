/*
 * Defines the Z piece, two cells on the top left over two on the bottom right, with speed and
 * delay that shift as it rotates.
 */
package unnamed;

public class ZPiece extends Piece {
    public ZPiece (){
        kind = 4;
        shape       = new byte[2][3];
        speed       = 4.0f;
        delay       = -2;

        shape[0][0] = 7;
        shape[0][1] = 7;
        shape[1][1] = 7;
        shape[1][2] = 7;
    }

    @Override
    public void onRotate (){
        // Cases 1, 2 and 3 net to zero change in speed and delay.
        switch (rotation){
            case 1:
                speed++;
            break;

            case 2:
                speed--;
                delay++;
            break;

            case 3:
                delay--;
            break;
        }
    }



};//eo ZPiece
