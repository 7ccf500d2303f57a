/*
 * Turns a string into hex text and back by XORing each value with two rolling byte keys. encode
 * picks random keys and a padding count n of 15..45, then writes the three keys and the masked n
 * as a header. After the header come n masked random bytes, the masked chars, and n more random
 * bytes. decode reads the keys back, replays the same key sequence over every pair, and keeps only
 * the pairs between the paddings. The keys are shared static state, so both public methods are
 * synchronized.
 */
package unnamed;

import java.util.Random;

public class Scrambler {
    private static int keyStep;
    private static int keyA;
    private static int keyB;

    public static synchronized String encode(String str) {
        String str2 = "";
        Random random = new Random();
        keyA = random.nextInt(255);
        keyStep = random.nextInt(254) + 1;
        keyB = random.nextInt(254) + 1;
        int nextInt = random.nextInt(31) + 15;
        // Header: the three keys and the padding length, followed by random padding around the text
        String str3 = String.valueOf(str2) + toHex(keyA) + toHex(keyStep) + toHex(keyB) + toHex(mix(nextInt));
        for (int i = 0; i < nextInt; i++) {
            str3 = String.valueOf(str3) + toHex(mix(random.nextInt(255)));
        }
        for (int i2 = 0; i2 < str.length(); i2++) {
            str3 = String.valueOf(str3) + toHex(mix((int) str.charAt(i2)));
        }
        for (int i3 = 0; i3 < nextInt; i3++) {
            str3 = String.valueOf(str3) + toHex(mix(random.nextInt(255)));
        }
        return str3;
    }

    /**
     * keyA advances by keyStep and keyB by one, both modulo 256, so encode and decode must call
     * this in the same order; for example, keyA 250 with keyStep 10 becomes 4.
     */
    private static int mix(int i) {
        keyA = (keyA + keyStep) & 255;
        keyB = (keyB + 1) & 255;
        return i ^ keyA ^ keyB;
    }

    public static synchronized String decode(String str) {
        String str2 = "";
        keyA = Integer.parseInt(str.substring(0, 2), 16);
        keyStep = Integer.parseInt(str.substring(2, 4), 16);
        keyB = Integer.parseInt(str.substring(4, 6), 16);
        int mix = mix(Integer.parseInt(str.substring(6, 8), 16));
        // Index 4 is the first pair after the four header values; with padding n and T pairs in
        // total, text occupies indices n+4 through T-n-1.
        for (int i = 4; i < str.length() / 2; i++) {
            char mix2 = (char) mix(Integer.parseInt(str.substring(i * 2, (i * 2) + 2), 16));
            // Skip the padding on both sides
            if (i > mix + 3 && i < (str.length() / 2) - mix) {
                str2 = String.valueOf(str2) + mix2;
            }
        }
        return str2;
    }

    /**
     * decode reads every value back as two hex characters, so values below 16 receive a prefix
     * here.
     */
    private static String toHex(int i) {
        if (i < 16) {
            return Strings.text("") + Integer.toHexString(i);
        }
        return Integer.toHexString(i);
    }
}
