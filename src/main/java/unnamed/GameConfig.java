/*
 * Holds the game's settings as static fields and saves them to, and loads them from, an 8192-byte
 * file of ints. loadSettings first resets the fields to defaults through the reset methods, then
 * reads the file. It unmasks each int after the first using the first as seed, checks the second
 * against magicByte, reads the fields in a fixed order, and finally clamps them to ranges.
 * saveSettings writes the same fields in the same order under a fresh random seed and masks them
 * identically, so the two methods' field orders must stay matched. Strings are stored as a length
 * int followed by one int per char.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Random;

public class GameConfig {
    public static boolean debugMode = false;
    public static int rankBonus;
    public static int leftKey;
    public static int hardDropKey;
    public static int softDropKey;
    public static int rotateBackKey;
    public static int startSpeed;
    public static String hostName;
    public static String playerName;
    public static int startGold;
    public static long seed;
    public static int chatKey;
    public static int range;
    public static int power;
    /**
     * Byte size of the buffer that is read and written whole; it holds 2048 ints.
     */
    private static final int bufferSize = 8192;
    public static int regenRate;
    public static int lives;
    public static int startHealth;
    public static boolean fastRepeat;
    public static int staminaMax;
    public static int scoreThreshold;
    public static int speed;
    public static int difficulty;
    public static int dropRate;
    /**
     * Format marker stored as the second int; loadSettings rejects a file whose second int
     * differs.
     */
    private static final int magicByte = 7;
    public static int mode;
    public static int rightKey;
    public static int maxClients;
    public static int rotateKey;
    public static long latestVersion = 0;
    public static final boolean ENABLE_PERF_LOG = false;

    /**
     * Defaults are applied before reading so that a missing file, a bad marker or a failed read
     * leaves each unread field at its default; fields read before a failure keep their file
     * values, and the clamps below run in every case.
     */
    public static void loadSettings() {
        Clock.log(Strings.text(""));
        resetTimers();
        resetCounters();
        resetColors();
        resetLevels();
        scoreThreshold = 0;
        try {
            // The local host name is the default player name, or empty when lookup fails; hostName
            // starts as a copy of it.
            playerName = InetAddress.getLocalHost().getHostName().trim();
        } catch (UnknownHostException e) {
            playerName = "";
        }
        hostName = playerName;
        InputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(Strings.text(""));
            ByteBuffer allocate = ByteBuffer.allocate(bufferSize);
            // A single read fills the buffer from the start; any bytes not read stay zero.
            fileInputStream.read(allocate.array());
            IntBuffer asIntBuffer = allocate.asIntBuffer();
            // The first int is the mask seed; every following int is XOR-masked
            int i = asIntBuffer.get(0);
            // XOR is its own inverse, so applying the same expression as saveSettings restores
            // each stored int. Index 0 is the seed and is left untouched. Example: for index 1
            // with seed 0 the cosine term is (int)(0.5403 * 100) = 54.
            for (int i2 = 1; i2 < asIntBuffer.limit(); i2++) {
                asIntBuffer.put(i2, (asIntBuffer.get(i2) ^ 305419896) ^ ((i2 * 19) ^ ((int) (Math.cos(i2) * (i + 100)))));
            }
            asIntBuffer.rewind();
            // Skips the seed so the next get returns the marker.
            asIntBuffer.get();
            if (asIntBuffer.get() != magicByte) {
                throw new Exception(Strings.text(""));
            }
            lives = asIntBuffer.get();
            startGold = asIntBuffer.get();
            startHealth = asIntBuffer.get();
            startSpeed = asIntBuffer.get();
            staminaMax = asIntBuffer.get();
            maxClients = asIntBuffer.get();
            regenRate = asIntBuffer.get();
            // Skips the slot that saveSettings always fills with 0.
            asIntBuffer.get();
            dropRate = asIntBuffer.get();
            String readString2 = readString(asIntBuffer);
            // The stored name replaces the host-name default only when this condition holds;
            // debugMode forces the replacement.
            if (!readString2.toUpperCase().startsWith("") || debugMode) {
                playerName = readString2.trim();
            }
            // A non-numeric stored seed throws here, which ends reading and leaves every later
            // field at its default.
            seed = Long.parseLong(readString(asIntBuffer));
            leftKey = asIntBuffer.get();
            rightKey = asIntBuffer.get();
            softDropKey = asIntBuffer.get();
            rotateKey = asIntBuffer.get();
            rotateBackKey = asIntBuffer.get();
            hardDropKey = asIntBuffer.get();
            chatKey = asIntBuffer.get();
            difficulty = asIntBuffer.get();
            speed = asIntBuffer.get();
            range = asIntBuffer.get();
            power = asIntBuffer.get();
            mode = asIntBuffer.get();
            rankBonus = asIntBuffer.get();
            // An empty stored host name keeps the default copied from playerName.
            String readString3 = readString(asIntBuffer);
            if (!"".equals(readString3)) {
                hostName = readString3;
            }
            scoreThreshold = asIntBuffer.get();
            fastRepeat = asIntBuffer.get() != 0;
        } catch (Exception e3) {
            // Any failure, including a missing file, is only logged; execution continues to the
            // clamps.
            Clock.logError(e3);
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e4) {
            }
        }
        // Each value is forced into its range; for example, a stored lives of 12 becomes 10 and -3
        // becomes 0.
        lives = Math.min(Math.max(lives, 0), 10);
        startHealth = Math.min(Math.max(startHealth, 0), 10);
        startGold = Math.min(Math.max(startGold, 0), 10);
        startSpeed = Math.min(Math.max(startSpeed, 0), 10);
        staminaMax = Math.min(Math.max(staminaMax, 0), 10);
        maxClients = Math.min(Math.max(maxClients, 0), 10);
        // regenRate and dropRate can only end up as 0 or 1.
        regenRate = Math.min(Math.max(regenRate, 0), 1);
        dropRate = Math.min(Math.max(dropRate, 0), 1);
        // Key values are kept between 0 and 256 inclusive.
        leftKey = Math.min(Math.max(leftKey, 0), 256);
        rightKey = Math.min(Math.max(rightKey, 0), 256);
        softDropKey = Math.min(Math.max(softDropKey, 0), 256);
        rotateKey = Math.min(Math.max(rotateKey, 0), 256);
        rotateBackKey = Math.min(Math.max(rotateBackKey, 0), 256);
        hardDropKey = Math.min(Math.max(hardDropKey, 0), 256);
        chatKey = Math.min(Math.max(chatKey, 0), 256);
        difficulty = Math.min(Math.max(difficulty, 0), 3);
        speed = Math.min(Math.max(speed, 0), 3);
        range = Math.min(Math.max(range, 0), 3);
        power = Math.min(Math.max(power, 0), 3);
        mode = Math.min(Math.max(mode, 0), 3);
        rankBonus = Math.min(Math.max(rankBonus, 0), 3);
        // Zero is kept as is; any other value is forced into 50..120, so 30 becomes 50 and 200
        // becomes 120.
        if (scoreThreshold != 0) {
            scoreThreshold = Math.min(Math.max(scoreThreshold, 50), 120);
        }
        Clock.log(Strings.text("") + playerName);
        Clock.log(Strings.text(""));
    }

    // the client's own version is the 19 sent in the version and score URLs
    public static void onVersionLoaded() {
        // A log line is added only when latestVersion is strictly greater than 19; equal or lower
        // values add nothing.
        if (latestVersion > 19) {
            Textures.addLogLine(Strings.text("") + latestVersion);
        }
    }

    public static void resetLevels() {
        difficulty = 1;
        speed = 1;
        range = 3;
        power = 3;
        mode = 3;
        rankBonus = 0;
    }

    /**
     * Each char takes one 4-byte int, so long strings use up the 8192-byte buffer quickly; running
     * past its end throws inside saveSettings, which catches and logs it.
     */
    private static void writeString(IntBuffer intBuffer, String str) {
        intBuffer.put(str.length());
        for (int i = 0; i < str.length(); i++) {
            intBuffer.put(str.charAt(i));
        }
    }

    public static void resetTimers() {
        lives = 5;
        startGold = 10;
        startHealth = 4;
    }

    public static void resetColors() {
        leftKey = 203;
        rightKey = 205;
        softDropKey = 208;
        rotateBackKey = 0;
        rotateKey = 200;
        hardDropKey = 57;
        chatKey = 41;
        fastRepeat = false;
    }

    /**
     * Fields must be written in exactly the order loadSettings reads them, or every later value is
     * read into the wrong field.
     */
    public static void saveSettings() {
        Clock.log(Strings.text(""));
        OutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(Strings.text(""));
            ByteBuffer allocate = ByteBuffer.allocate(bufferSize);
            IntBuffer asIntBuffer = allocate.asIntBuffer();
            // A new seed on each save means identical settings produce different file bytes each
            // time.
            int nextInt = new Random().nextInt();
            asIntBuffer.put(nextInt);
            asIntBuffer.put(magicByte);
            asIntBuffer.put(lives);
            asIntBuffer.put(startGold);
            asIntBuffer.put(startHealth);
            asIntBuffer.put(startSpeed);
            asIntBuffer.put(staminaMax);
            asIntBuffer.put(maxClients);
            asIntBuffer.put(regenRate);
            // Filler for the slot that loadSettings reads and discards.
            asIntBuffer.put(0);
            asIntBuffer.put(dropRate);
            // playerName and hostName must be non-null here, since trim is called on them.
            writeString(asIntBuffer, playerName.trim());
            writeString(asIntBuffer, String.valueOf(seed));
            asIntBuffer.put(leftKey);
            asIntBuffer.put(rightKey);
            asIntBuffer.put(softDropKey);
            asIntBuffer.put(rotateKey);
            asIntBuffer.put(rotateBackKey);
            asIntBuffer.put(hardDropKey);
            asIntBuffer.put(chatKey);
            asIntBuffer.put(difficulty);
            asIntBuffer.put(speed);
            asIntBuffer.put(range);
            asIntBuffer.put(power);
            asIntBuffer.put(mode);
            asIntBuffer.put(rankBonus);
            writeString(asIntBuffer, hostName.trim());
            asIntBuffer.put(scoreThreshold);
            asIntBuffer.put(fastRepeat ? 1 : 0);
            // Mask every int after the seed
            for (int i = 1; i < asIntBuffer.limit(); i++) {
                asIntBuffer.put(i, (asIntBuffer.get(i) ^ 305419896) ^ ((i * 19) ^ ((int) (Math.cos(i) * (nextInt + 100)))));
            }
            asIntBuffer.rewind();
            fileOutputStream.write(allocate.array());
        } catch (Exception e2) {
            Clock.logError(e2);
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e3) {
            }
        }
        Clock.log(Strings.text(""));
    }

    /**
     * Reads a length int, then that many ints, each narrowed to a char; a length of zero or below
     * yields the empty string.
     */
    private static String readString(IntBuffer intBuffer) {
        int i = intBuffer.get();
        String str = "";
        for (int i2 = 0; i2 < i; i2++) {
            str = str + (char) intBuffer.get();
        }
        return str;
    }

    /**
     * Defaults for the fields that loadSettings clamps to 0..10 and 0..1.
     */
    public static void resetCounters() {
        startSpeed = 5;
        staminaMax = 5;
        maxClients = 10;
        regenRate = 1;
        dropRate = 1;
    }
}
