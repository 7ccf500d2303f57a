/*
 * Shared compile-time constants for timing, board size, player limits, small numbers and block
 * ids.
 */
package unnamed;

public class Constants2 {

    public static final String DEV_PREFIX   = "[DEV]";
    public static final String TAGLINE      = "Tavi's finest";

    public static final long   FRAME_DELAY_MS = 250;

    /**
     * Equals 2^62 - 1, half of Long.MAX_VALUE, so two such values can be added without overflowing
     * a long.
     */
    public static final long INFINITE_TIME      =  4611686018427387903l;

    public static final boolean DEBUG_ENABLED   = false;

    /**
     * With MIN_PLAYERS this bounds a player count of 2 to 7.
     */
    public static final byte MAX_PLAYERS = 7;
    public static final byte MIN_PLAYERS = 2;

    public static final int  BOARD_WIDTH = 8;
    public static final byte COLUMN_COUNT = 3;

    public static final int  ROW_COUNT    = 18;
    public static final int  MAX_ROWS     = 19;
    public static final byte ROW_HEIGHT  = 5;

    public static final byte MIN_INDEX  = 0;
    public static final byte UNIT       = 1;
    public static final byte ONE        = UNIT;

    public static final byte NONE       = 0;

    /**
     * Arithmetic on bytes yields int; these compile without casts only because each is a constant
     * expression whose value, 2 to 8, fits in a byte.
     */
    public static final byte TWO = UNIT*2;
    public static final byte THREE = 3;
    public static final byte FOUR = TWO * TWO;
    public static final byte FIVE = THREE + TWO;
    public static final byte SIX = TWO * THREE;
    public static final byte SEVEN = FOUR + THREE;
    public static final byte EIGHT = FOUR * TWO;


    /**
     * Ids 1 to 6 reuse the number constants, with 0 for empty.
     */
    public static final byte    BLOCK_ID_EMPTY = 0;
    public static final byte BLOCK_ID_ONE = ONE;
    public static final byte BLOCK_ID_TWO = TWO;
    public static final byte BLOCK_ID_THREE = THREE;
    public static final byte BLOCK_ID_FOUR = FOUR;
    public static final byte BLOCK_ID_FIVE = FIVE;
    public static final byte BLOCK_ID_SIX = SIX;

    public static final byte MAX_ROUNDS = 4;

    public static final int ROUND_LIMIT = 10;

    public static final byte HAND_SIZE = 6;
    public static final int ALPHABET_SIZE = 26;

}
