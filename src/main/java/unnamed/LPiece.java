package unnamed;

public class LPiece extends Piece {

    /**
     * L-shaped piece: a row of three with one cell below the left end.
     */
    public LPiece (){
        kind = 2;
        shape       = new byte[2][3];
        speed       = 4.0f;
        delay       = -1;

        shape [0][0] = 6;
        shape [0][1] = 6;
        shape [0][2] = 6;
        shape [1][0] = 6;
    }

    @Override
    public void onRotate (){
        // Same steps as JPiece: speed goes -1, then +1 at case 3; delay goes +1, then -1 at case
        // 1; case 2 changes nothing.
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
