/*
 * Decrypts whole files with PBEWithMD5AndDES. generateKey turns a key code into a key, and
 * decryptFile pairs that key with the fixed salt and iteration count, which must match the ones
 * used to encrypt.
 */
package code.md5;

import java.io.File;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password-based decryption (PBEWithMD5AndDES) of the .crm files
 * of the video server, keyed by each video's key code
 */
public class pbe {
	static final String ALGORITHM = "PBEWithMD5AndDES";
	static final byte[] SALT = { (byte) 0xc7, 0x73, 0x21, (byte) 0x8c, 0x7e, (byte) 0xc8, (byte) 0xee, (byte) 0x99 };
	static final int ITERATIONS = 20;

	public static SecretKey generateKey(String keyCode) throws Exception {
		return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(keyCode.toCharArray()));
	}

	public static void decryptFile(SecretKey key, File source, File dest) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(SALT, ITERATIONS));
		// doFinal runs before the write, so a failed padding check throws and leaves dest
		// untouched; otherwise dest is created or overwritten with the plain bytes.
		Files.write(dest.toPath(), cipher.doFinal(Files.readAllBytes(source.toPath())));
	}
}
