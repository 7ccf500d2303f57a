/*
 * Stand-in for cx.ath.royalinc.RVid4.Decoder.RVDecoder, the intro's video decoder, which no
 * registry serves. It opens nothing: every frame is black RGB (3 bytes a pixel) and only the frame
 * counter advances.
 */
package cx.ath.royalinc.RVid4.Decoder;

import java.util.Arrays;

public class RVDecoder {
    private static final int WIDTH = 320;
    private static final int HEIGHT = 160;
    private int frameNumber;

    public RVDecoder(String path) {
    }

    public int getWidth() {
        return WIDTH;
    }

    public int getHeight() {
        return HEIGHT;
    }

    /** Number of frames read or skipped so far. */
    public int getFrameNumber() {
        return frameNumber;
    }

    public void readFrame(byte[] rgb) {
        Arrays.fill(rgb, 0, WIDTH * HEIGHT * 3, (byte) 0);
        frameNumber++;
    }

    public void skipFrame() {
        frameNumber++;
    }
}
