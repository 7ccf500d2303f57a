package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Four full bottom rows with a well in column 9: an I piece belongs upright in the well. */
public class BoardPlacementTest {
    private final byte[][] board = new byte[26][10];

    public BoardPlacementTest() {
        // Rows 22 to 25 are full except column 9, a well four deep that fits an upright I.
        for (int r = 22; r < 26; r++)
            for (int c = 0; c < 9; c++)
                board[r][c] = 8;
    }

    private void assertUprightInWell(Piece best) {
        // The result's speed is expected to equal 9, the well's column.
        assertEquals(9, (int) best.speed);
        assertEquals(4, best.shape.length);
        assertEquals(1, best.shape[0].length);
        assertEquals(1, best.rotation % 2);
        // Both finders must work on a copy and leave the caller's board as it was.
        assertEquals(8, board[25][0]); // caller's board untouched
        assertEquals(0, board[25][9]);
    }

    @Test
    public void analyzerFillsWell() {
        assertUprightInWell(BoardAnalyzer.findBestMove(board, new IPiece(), new OPiece()));
    }

    @Test
    public void evaluatorFillsWell() {
        assertUprightInWell(BoardEvaluator.bestPlacement(board, new IPiece(), new OPiece()));
    }
}
