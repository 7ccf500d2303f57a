/*
 * Checks the seven piece shapes: four turns bring each piece back, one turn is clockwise, L is J
 * mirrored, and copy gives a separate piece of the same kind.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class PieceRotationTest {
    private static Piece[] all() {
        return new Piece[] { new IPiece(), new JPiece(), new LPiece(), new SPiece(),
                new ZPiece(), new OPiece(), new TPiece() };
    }

    @Test
    public void fourTurnsRestoreEveryPieceAndOneTurnIsClockwise() {
        for (Piece p : all()) {
            // The start shape is taken from a copy, and speed and delay are saved first, because
            // rotate changes p in place.
            byte[][] start = p.copy().shape;
            float speed = p.speed, delay = p.delay;
            p.rotate();
            // One turn must change every shape except kind 5, whose shape must stay the same.
            assertEquals("kind " + p.kind, p.kind != 5, !java.util.Arrays.deepEquals(start, p.shape));
            p.rotate();
            p.rotate();
            p.rotate();
            assertArrayEquals("kind " + p.kind, start, p.shape);
            assertEquals(0, p.rotation);
            assertEquals(speed, p.speed, 0f);
            assertEquals(delay, p.delay, 0f);
        }
        Piece j = new JPiece();
        j.rotate();
        // After one clockwise turn, J is three rows high with its foot at the bottom left.
        assertArrayEquals(new byte[][] { { 0, 5 }, { 0, 5 }, { 5, 5 } }, j.shape);
    }

    @Test
    public void lMirrorsJ() {
        byte[][] j = new JPiece().shape, l = new LPiece().shape;
        // In the first two rows, column c of J is filled exactly when column 2 - c of L is filled.
        for (int r = 0; r < 2; r++)
            for (int c = 0; c < 3; c++)
                assertEquals(j[r][c] != 0, l[r][2 - c] != 0);
    }

    @Test
    public void copyKeepsKindAndIsDeep() {
        for (Piece p : all()) {
            Piece c = p.copy();
            assertSame(p.getClass(), c.getClass());
            assertEquals(p.kind, c.kind);
            // Writing into the copy's shape must leave the original unchanged, so the shape arrays
            // are not shared.
            c.shape[0][0] = 9;
            assertNotEquals(9, p.shape[0][0]);
        }
    }
}
