/*
 * Holds a decrypted ZIP archive in memory and serves its entries by name. The constructor runs the
 * whole input through a Cipher whose algorithm and key come from Scrambler.decode and stores the
 * plaintext. openEntry scans that plaintext for a matching entry, and readEntry copies that entry
 * into a native-order direct buffer.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedArchive {
    private byte[] data;
    
    public InputStream openEntry(String name) throws IOException {
        ZipInputStream zipIn;
        ZipEntry entry;
            
        // Names match ignoring case, and the stream is returned positioned at the match, so
        // reading it yields only that entry's bytes; each call builds a fresh ZipInputStream, so
        // lookups do not disturb each other.
        for (zipIn = new ZipInputStream(
            new ByteArrayInputStream(data));
            (entry = zipIn.getNextEntry()) != null;) {    
            if (entry.getName().equalsIgnoreCase(name))
                return zipIn;
            zipIn.closeEntry();
        }
            
        // A missing entry is logged and reported as null, which readEntry turns into
        // FileNotFoundException.
        Clock.log(name + Localizer.get(""));
        return null;
    }
        
    public EncryptedArchive(InputStream input) throws NoSuchAlgorithmException,
        NoSuchPaddingException, UnsupportedEncodingException, IOException,
        InvalidKeyException {
        
        try {
        Cipher cipher = Cipher.getInstance(
                    Scrambler.decode(Localizer.get("")));
                    cipher.init(Cipher.DECRYPT_MODE,
                            new SecretKeySpec(Scrambler.decode(
                    Scrambler.decode(Localizer.get("")))
                            .getBytes(Localizer.get("")),
                    Scrambler.decode(Localizer.get(""))));
            CipherInputStream in = new CipherInputStream(input, cipher);
            // Input with nothing available is rejected before decrypting, and the finally closes
            // the source stream on every path.
            if (input.available() == 0)
                throw new IOException(Localizer.get(""));
            data = in.readAllBytes();
            in.close();
        } finally {
            input.close();
        }
    }
    
    public EncryptedArchive(String name) throws IOException,
        NoSuchPaddingException, NoSuchAlgorithmException,
        InvalidKeyException {
            this(new FileInputStream(name));
    }
    
    public ByteBuffer readEntry(String name) throws IOException {
        InputStream stream = openEntry(name);
        if (stream == null)
            throw new FileNotFoundException(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] data = new byte[8 << 10];
        for (int read; (read = stream.read(data)) != -1; )
            out.write(data, 0, read);
        // After the flip, position is 0 and limit is the entry size, ready for reading.
        ByteBuffer buffer = ByteBuffer.allocateDirect(
            out.size()).order(ByteOrder.nativeOrder());
        buffer.put(out.toByteArray());
        buffer.flip();
        return buffer;
    }
}
