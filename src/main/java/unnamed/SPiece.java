/*
 * Defines the S piece shape and its rotation-dependent speed and delay.
 */
package unnamed;

public class SPiece extends Piece {

    /**
     * Skewed piece of value 4 cells, mirror shape of ZPiece.
     */
    public SPiece (){
        kind = 3;
        shape = new byte[2][3];
        speed = 4.0f;
        delay = -2;

        shape [0][1] = 4;
        shape [0][2] = 4;
        shape [1][0] = 4;
        shape [1][1] = 4;
    }

    @Override
    public void onRotate (){
        // Cases 1, 2 and 3 together cancel, so one call for each restores speed and delay.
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

};//eo SPiece
