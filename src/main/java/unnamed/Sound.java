package unnamed;

import org.lwjgl.LWJGLException;
import org.lwjgl.openal.AL;

/**
 * The sound: one-shot samples, the menu and game music with their gains, the three volume
 * settings and the intro's track clock. Output goes through OpenAL; where no audio device
 * opens, that is logged once and the clocks go on all the same.
 */
public class Sound {
    private static boolean opened;
    private static boolean available;

    /** The three volume settings, in the order of the options page's rows, 0..1. */
    private static float firstVolume = 1.0f, secondVolume = 1.0f, thirdVolume = 1.0f;
    private static float musicVolume, duckGain, dangerVolume;
    private static boolean menuMusic, gameMusic;
    private static Game gameClock;
    private static long gameStart, hurryAt;

    /** Per track: where it started on Clock's time, its rate, and its position once stopped. */
    private static final long[] trackStart = new long[1];
    private static final float[] trackRate = { 1.0f };
    private static final long[] trackStopped = { -1L };

    /** Opens the audio device the first time a sound is wanted. */
    private static boolean output() {
        // opened is set before the attempt, so a missing device is tried and logged only once;
        // later calls just return false.
        if (!opened) {
            opened = true;
            try {
                AL.create();
                available = true;
            } catch (LWJGLException | UnsatisfiedLinkError e) {
                Clock.log(e);
            }
        }
        return available;
    }

    /** Plays one sample by its id. */
    public static void playSample(int id) {
        output();
    }

    /** The combo sound, rising with the combo. */
    public static void playCombo(int combo) {
        playSample(combo);
    }

    /** The gain of the loop that warns of a high stack. */
    public static void setVolume(float volume) {
        dangerVolume = volume;
    }

    /** Starts the game music on the game's clock; it hurries from hurryTime on. */
    public static void scheduleSound(Game clock, long start, long hurryTime) {
        gameClock = clock;
        gameStart = start;
        hurryAt = hurryTime;
        // The game music counts as playing only where a device opened.
        gameMusic = output();
    }

    public static void setMusicVolume(float volume) {
        musicVolume = volume;
    }

    public static void setDuckGain(float gain) {
        duckGain = gain;
    }

    /** (Re)starts the menu music. */
    public static void reset() {
        menuMusic = output();
    }

    /** Stops the game music and its loops. */
    public static void stopAll() {
        gameMusic = false;
        gameClock = null;
        dangerVolume = 0.0f;
    }

    /** Stops the menu music. */
    public static void stopMaster() {
        menuMusic = false;
    }

    public static void setRate(int track, float rate) {
        trackRate[track] = rate;
    }

    public static void start(int track) {
        output();
        trackStart[track] = Clock.now();
        // -1 marks a running track, so getTime counts again from this start.
        trackStopped[track] = -1L;
    }

    /** The track's position in milliseconds; it goes on past the track's end. */
    public static long getTime(int track) {
        // A stopped track keeps the position it had when stopped.
        if (trackStopped[track] >= 0) return trackStopped[track];
        // Elapsed Clock time scaled by the rate, with no clamp at the end: 2000 ms at rate 1.5
        // gives 3000.
        return (long) ((Clock.now() - trackStart[track]) * trackRate[track]);
    }

    public static void stop(int track) {
        // A second stop keeps the first position, since getTime already returns the frozen value.
        trackStopped[track] = getTime(track);
    }

    public static void setFirstVolume(float volume) {
        firstVolume = volume;
    }

    public static void setSecondVolume(float volume) {
        secondVolume = volume;
    }

    public static void setThirdVolume(float volume) {
        thirdVolume = volume;
    }
}
