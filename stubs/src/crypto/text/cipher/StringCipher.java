// Stand-in for crypto.text.cipher.StringCipher (string cipher library, not served here): AES/CBC with a PBKDF2 key.
package crypto.text.cipher;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class StringCipher {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    private StringCipher(SecretKeySpec key, IvParameterSpec iv) {
        this.key = key;
        this.iv = iv;
    }

    /** The key comes from password and salt (PBKDF2); the byte array is the 16-byte IV. */
    public static StringCipher getInstance(String password, String salt, byte[] key) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(UTF8), 1000, 128);
        byte[] derived = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        return new StringCipher(new SecretKeySpec(derived, "AES"), new IvParameterSpec(key));
    }

    public String encrypt(String plain) throws GeneralSecurityException {
        return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, plain.getBytes(UTF8)), Base64.NO_WRAP);
    }

    public String decrypt(String encrypted) throws GeneralSecurityException {
        return new String(run(Cipher.DECRYPT_MODE, Base64.decode(encrypted, Base64.NO_WRAP)), UTF8);
    }

    private byte[] run(int mode, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, iv);
        return cipher.doFinal(data);
    }
}
