package unnamed;

/**
 * Public API for this module:
 * public static Piece bestPlacement(byte[][] field, Piece piece, Piece next)
 *      field: byte matrix of the board, including hidden rows
 *      piece: the current piece
 *      next: the next piece
 *
 */
public class BoardEvaluator {
    private static byte[][] placePiece(byte[][] field,Piece piece) {
        byte[][]temp = new byte[field.length][field[0].length];

        for(int i=0;i<temp.length;i++) {
            for(int j=0;j<temp[0].length;j++) {
                temp[i][j] = field[i][j];
            }
        }

        // drop the piece as far down as it fits
        piece.delay = findDropRow(piece,temp);

        for(int i=0;i<piece.shape.length;i++) {
            if(i + roundHalfUp(piece.delay) < 0)
                continue;
            for(int j=0;j<piece.shape[0].length;j++)
                if(piece.shape[i][j] != 0)
                    temp[(byte)piece.delay + i][(byte)piece.speed + j] = piece.shape[i][j];
        }

        // reset the vertical position of the piece
        piece.delay = 2 - piece.shape.length;

        return temp;
    }

    // sums the row indices of all empty cells below the topmost block of each column
    public static int countHoles(byte[][] field) {
        int holes= 0;

        for(int j=0;j<field[0].length;j++) {
            int h = field.length;
            for(int i=field.length-1;i>=0;i--)
                if(field[i][j] != 0)
                    h = i;
            for(int i=h+1;i<field.length;i++)
                if(field[i][j] == 0)
                    holes += i;
        }

        return holes;
    }

    private static int findDropRow(Piece piece,byte[][] field) {
        float i = piece.delay;

        while(canPlace(piece.shape,piece.speed,i + 1,field))
            i++;
        return (int)i;
    }

    public static Piece bestPlacement(byte[][] field,Piece piece,Piece next) {
        Piece best = piece.copy();
        double level = Double.NEGATIVE_INFINITY;
        double le = 0;

        for(int j=0;j<4;j++) {
            for(int i=0;i<field[0].length-(piece.shape[0].length-1);i++) {
                if(!canPlace(piece.shape,i,piece.delay,field))
                    continue;
                piece.speed = i;

                byte[][] temp = placePiece(field,piece);// copy with current piece
                int bla = BoardEvaluator.clearFullRows(temp);

                for(byte ql=0;ql<4;ql++) {

                    for(int ij=0;ij<temp[0].length-(next.shape[0].length-1);ij++) {

                        if(!canPlace(next.shape,ij,next.delay,temp))
                            continue;
                        next.speed = ij;

                        byte[][]xtr = placePiece(temp,next);// copy with current and next piece

                        double k = BoardEvaluator.evaluateBoard(temp,bla,xtr);

                        if(k > level) {
                            best = piece.copy();
                            level = k;
                        }
                    }
                    // try the next rotation of the next piece
                    next.rotate();
                }
            }
            piece.rotate();
        }

        return best;
    }

    private static boolean canPlace(byte[][]shape,float x,float y,byte[][]field) {
        // check boundaries
        int il = roundHalfUp(x);
        int jl = roundHalfUp(y);
        // check left border
        if(il < 0)
            return false;
        // check right border
        if(il + shape[0].length > 10)
            return false;
        // check lower border
        if(jl + shape.length > 26)
            return false;

        // collision detection
        for(int i=0;i<shape[0].length;i++)
            for(int j=0;j<shape.length;j++)
                if(j + jl >= 0 && shape[j][i] != 0)
                    if(field[j + jl][i + il] != 0)
                        return false;
        return true;
    }

    public static double evaluateBoard(byte[][] field,int lines,byte[][]extra) {
        return 6 * (lines * 1 + BoardEvaluator.clearFullRows(extra) * 0.8) + 4 * BoardEvaluator.averageRowIndex(extra) - 0.5 * BoardEvaluator.countHoles(extra) - 1.0 * BoardEvaluator.bumpiness(extra);
    }

    // sum of squared height differences between neighbouring columns
    public static int bumpiness(byte[][] field) {
        int bump = 0;
        int h = field.length;
        for(int i=field.length-1;i>=0;i--)
            if(field[i][0] != 0)
                h = i;
        for(int j=1;j<field[0].length;j++) {
            int hn = field.length;
            for(int i=field.length-1;i>=0;i--)
                if(field[i][j] != 0)
                    hn = i;
            bump += Math.abs(h - hn) * Math.abs(h - hn);
            h = hn;
        }
        return bump;
    }

    public static double averageRowIndex(byte[][]field) {
        double index = 0;

        double blocks = 0;
        for(int i=0;i<field.length;i++)
            for(int j=0;j<field[i].length;j++)
                if(field[i][j] != 0) {
                    index+=i;
                    blocks++;
                }
        if(blocks == 0)
            return 0;
        return index / blocks;
    }

    public static int clearFullRows(byte[][] field) {
        int lin = 0;
        for(int i=0;i<field.length;i++) {
            // check for full lines
            boolean flag = true;
            for(int j=0;j<field[i].length;j++)
                if(field[i][j] == 0) {
                    flag = false;
                }
            // a line (needs) to be destroyed
            if(flag) {
                // pull-down all the lines above
                for(int k=0;k<field[0].length;k++) {
                    int u = i;
                    while(u > 0) {
                        field[u][k] = field[u - 1][k];
                        u--;
                    }
                    field[0][k] = 0;
                }
                lin++;
            }
        }
        return lin;
    }

    private static int roundHalfUp(float x) {

        x += 0.5f;
        if(x >= 0)
            return (int)x;
        else
            return (int)x - 1;
    }
}
