/*
 * Checks decryptFile against files encrypted here in a temporary folder, using generateKey and the
 * same salt and iteration count. The matching key code must restore the bytes exactly, and a wrong
 * one must never yield them.
 */
package code.md5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.PBEParameterSpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class pbeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File encrypted(byte[] plain, String keyCode) throws Exception {
		Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
		cipher.init(Cipher.ENCRYPT_MODE, pbe.generateKey(keyCode), new PBEParameterSpec(pbe.SALT, pbe.ITERATIONS));
		File crm = tmp.newFile("video.wmv.crm");
		Files.write(crm.toPath(), cipher.doFinal(plain));
		return crm;
	}

	@Test
	public void decryptsWithTheKeyCodeItWasEncryptedWith() throws Exception {
		// Longer than one 8-byte DES block, so the text spans more than one block and also gets
		// padding.
		byte[] plain = "a few bytes of a video, longer than one block".getBytes("UTF-8");
		File dest = new File(tmp.getRoot(), "video.wmv");
		pbe.decryptFile(pbe.generateKey("k7Hq2"), encrypted(plain, "k7Hq2"), dest);
		assertArrayEquals(plain, Files.readAllBytes(dest.toPath()));
	}

	@Test
	public void aWrongKeyCodeDoesNotGiveThePlainBytes() throws Exception {
		byte[] plain = "a few bytes of a video, longer than one block".getBytes("UTF-8");
		File dest = new File(tmp.getRoot(), "video.wmv");
		// A wrong key usually fails the padding check and throws, which counts as a pass; when the
		// padding happens to look valid, the written bytes must still differ.
		try {
			pbe.decryptFile(pbe.generateKey("wrong"), encrypted(plain, "k7Hq2"), dest);
		} catch (Exception badPadding) {
			return;
		}
		assertFalse(Arrays.equals(plain, Files.readAllBytes(dest.toPath())));
	}
}
