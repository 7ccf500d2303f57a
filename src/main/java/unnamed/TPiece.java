/*
 * Defines the T piece, a row of three with a cell under the middle, and its rotation-dependent
 * speed and delay.
 */
package unnamed;

public class TPiece extends Piece {

    public TPiece (){
        kind = 6;
        shape       = new byte[2][3];
        speed       = 4.0f;
        // Must follow the shape allocation: two rows give a delay of -1.
        delay       = -(shape.length-1);

        shape [0][0] = 1;
        shape [0][1] = 1;
        shape [0][2] = 1;
        shape [1][1] = 1;
    }

    @Override
    public void onRotate (){
        switch (rotation){
            case 0:
                speed--;
                delay++;
            break;

            case 1:
                delay--;
            break;

            case 3:
                speed++;
            break;
        }
    }


}
