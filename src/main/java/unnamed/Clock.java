package unnamed;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

import org.lwjgl.opengl.GL11;

/**
 * Static helpers shared by the client and the server: the millisecond clock, the log,
 * easing curves, array helpers, the asset archive and the debug flags.
 */
public class Clock {
    /** Shows debug output (frame rate, extra text, validation). */
    public static boolean logEnabled = false;
    /** Checks the registered type of every store key on access. */
    public static boolean strict = false;
    /** Records particle pool overflows. */
    public static boolean trace = false;
    /** The client's asset archive. */
    public static EncryptedArchive assets;

    /**
     * Fixed when the class loads. now() counts from here, so changes to the wall clock do not move
     * it.
     */
    private static final long START = System.nanoTime();
    private static Constants server;
    private static String[] args = new String[0];

    /** Milliseconds on one monotonic clock. */
    public static long now() {
        // Differences in nanoTime converted to milliseconds; the values are only comparable within
        // this process.
        return (System.nanoTime() - START) / 1000000L;
    }

    public static long currentTimeMillis() {
        return now();
    }

    public static long getTime() {
        return now();
    }

    public static long currentTime() {
        return now();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that callers still see it; the sleep may end early.
            Thread.currentThread().interrupt();
        }
    }

    /** Waits while the frames go on being drawn. */
    public static void waitMillis(long millis) {
        // A busy loop that keeps drawing frames instead of sleeping.
        long end = now() + millis;
        while (now() < end) {
            Textures.tick();
        }
    }

    public static void log(Object message) {
        String text = String.valueOf(message);
        System.out.println(text);
        // Every line goes to stdout, then to the server window if one is set, otherwise to the
        // client log once the textures exist.
        if (server != null) {
            server.addLogLine(text);
        } else if (Textures.textureHandles != null) {
            Textures.addLogLine(text);
        }
    }

    public static void logError(Throwable error) {
        log(error);
        error.printStackTrace();
    }

    public static void announce(String message) {
        if (logEnabled) log(message);
    }

    public static void record(String message) {
        if (trace) log(message);
    }

    /** Eases from 0 to 1; t is clamped to [0,1]. */
    public static float sineEaseIn(float t) {
        t = Math.max(0.0f, Math.min(1.0f, t));
        // 0 gives 0, 0.5 gives about 0.293 and 1 gives 1.
        return 1.0f - (float) Math.cos(t * Math.PI / 2.0);
    }

    public static float sineEaseOut(float t) {
        t = Math.max(0.0f, Math.min(1.0f, t));
        return (float) Math.sin(t * Math.PI / 2.0);
    }

    public static float cosineEase(float t) {
        // t is not clamped. 0 gives 0, 0.5 gives 0.5 and 1 gives 1.
        return 0.5f - 0.5f * (float) Math.cos(Math.PI * t);
    }

    public static float inverseLerp(float value, float from, float to) {
        // When from equals to, the result is infinity or NaN, and ramp passes NaN on unclamped.
        return (value - from) / (to - from);
    }

    /** Where t stands between from and to, clamped to [0,1]. */
    public static float ramp(float t, float from, float to) {
        return Math.max(0.0f, Math.min(1.0f, inverseLerp(t, from, to)));
    }

    /** The alpha of the current GL colour. */
    public static float getAlpha() {
        // Room for 16 floats; the colour fills the first four, with alpha at index 3.
        FloatBuffer colour = ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder()).asFloatBuffer();
        GL11.glGetFloat(GL11.GL_CURRENT_COLOR, colour);
        return colour.get(3);
    }

    /** [row][column] bytes to [column][row] ints. */
    public static int[][] transpose(byte[][] grid) {
        // The column count comes from the first row. Shorter rows leave zeros, longer rows throw,
        // and an empty grid gives an empty result.
        int[][] result = new int[grid.length == 0 ? 0 : grid[0].length][grid.length];
        for (int r = 0; r < grid.length; r++) {
            for (int c = 0; c < grid[r].length; c++) {
                result[c][r] = grid[r][c];
            }
        }
        return result;
    }

    public static <T> T[][] deepCopy(T[][] grid) {
        // Copies the outer array and each row, but not the elements themselves.
        T[][] result = Arrays.copyOf(grid, grid.length);
        for (int i = 0; i < grid.length; i++) {
            result[i] = grid[i] == null ? null : Arrays.copyOf(grid[i], grid[i].length);
        }
        return result;
    }

    public static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) return i;
        }
        return -1;
    }

    /**
     * The first slot id from start on, wrapping round, that is not in used, or -1 when all are taken.
     * Ids run from 1 to 15: the store has keys for 16 slots and slot 0 stands for everyone.
     */
    public static int findFreeValue(int[] used, int start) {
        for (int k = 0; k < 15; k++) {
            // Start 14 tries 14, 15, 1, 2 and so on; a start of 0 or below counts as 1.
            int value = Math.floorMod(Math.max(start, 1) - 1 + k, 15) + 1;
            if (indexOf(used, value) == -1) return value;
        }
        return -1;
    }

    public static byte[] concat(byte[] a, byte[] b) {
        // copyOf pads with zeros, and b then fills the tail.
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    public static byte[] skipBytes(byte[] data, int count) {
        // A count equal to the length gives an empty array; a larger count throws.
        return Arrays.copyOfRange(data, count, data.length);
    }

    public static String getName() {
        return Constants2.TAGLINE;
    }

    /** Sends the log to the server's window as well. */
    public static void setServer(Constants constants) {
        server = constants;
    }

    public static void setArgs(String[] arguments) {
        args = arguments;
    }

    /** The folder that the program runs from. */
    public static String getBasePath() {
        // The parent of the code source location, which is the folder holding the jar or the class
        // root.
        return new File(Clock.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getParent();
    }
}
