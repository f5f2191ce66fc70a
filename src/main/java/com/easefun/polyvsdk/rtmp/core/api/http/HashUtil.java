package com.easefun.polyvsdk.rtmp.core.api.http;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

	private static String toHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			String hex = Integer.toHexString(0xFF & data[i]);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	public static String md5(String string) {
		String md5;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(string.getBytes());
			md5 = toHexString(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			md5 = String.valueOf(string.hashCode());
		}
		return md5;
	}

	public static String md5Hex(String data) {
		StringBuilder md5StrBuff = new StringBuilder();

		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] byteArray = messageDigest.digest(data.getBytes());
			for (int i = 0; i < byteArray.length; i++) {
				md5StrBuff.append(Integer.toHexString((0xFF & byteArray[i]) | 0x100).substring(1, 3));
			}
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(e);
		}
		return md5StrBuff.toString();
	}

	/**
	 * Calculate the MD5 message-digest of an {@link InputStream} of data.
	 * 
	 * @param stream
	 *            stream the data to calculate the digest on.
	 * @return the hashed contents of the input stream.
	 */
	public static byte[] md5(InputStream stream) throws IOException {
		final MessageDigest digest = newMd5();

		return digestStream(digest, stream);
	}

	/**
	 * Construct a new {@link MessageDigest} for MD5.
	 */
	public static MessageDigest newMd5() {
		return getDigest("MD5");
	}

	/**
	 * Get a named {@link MessageDigest} instance.
	 * 
	 * @param name
	 *            the algorithm name passed to
	 *            {@link MessageDigest#getInstance(String)}.
	 * @return the MessageDigest instance.
	 * @throws IllegalArgumentException
	 *             if the requested algorithm isn't available.
	 */
	public static MessageDigest getDigest(String name) {
		try {
			return MessageDigest.getInstance(name);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Create a MD5 digest from an {@link InputStream}.
	 * 
	 * @param digest
	 *            the MessageDigest to calculate with.
	 * @param stream
	 *            the data to calculate the digest on.
	 * @return the digest contents.
	 * @throws IOException
	 *             if an error occurs reading the stream.
	 */
	private static byte[] digestStream(MessageDigest digest, InputStream stream)
			throws IOException {
		return updateDigest(digest, stream).digest();
	}

	/**
	 * Update a {@link MessageDigest} from the given {@link InputStream}.
	 * 
	 * @param digest
	 *            the MessageDigest to calculate with.
	 * @param stream
	 *            the data to calculate the digest on.
	 * @throws IOException
	 *             if an error occurs reading the stream.
	 */
	public static MessageDigest updateDigest(MessageDigest digest,
			InputStream stream) throws IOException {
		final byte[] buffer = new byte[1024];
		int read = stream.read(buffer, 0, buffer.length);
		while (read > -1) {
			digest.update(buffer, 0, read);
			read = stream.read(buffer, 0, buffer.length);
		}
		return digest;
	}

	/**
	 * Lookup tables used to convert bytes into hex without
	 * {@link String#format(String, Object...)}.
	 */
	private static final char[] HEX_LOWER = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	private static final char[] HEX_UPPER = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static char[] toHexChars(byte[] data) {
		return toHexChars(data, true);
	}

	public static char[] toHexChars(byte[] data, boolean toLowerCase) {
		return encodeHex(data, toLowerCase ? HEX_LOWER : HEX_UPPER);
	}

	protected static char[] encodeHex(byte[] data, char[] toDigits) {
		final int l = data.length;
		final char[] out = new char[l << 1];
		for (int i = 0, j = 0; i < l; i++) {
			out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
			out[j++] = toDigits[0x0F & data[i]];
		}
		return out;
	}

	/**
	 * Calculate the MD5 message-digest of the UTF-8 encoded bytes of a
	 * {@link String}.
	 * 
	 * @param string
	 *            the data to calculate the digest on.
	 * @return the hashed contents of the string, encoded as UTF-8.
	 */
	public static byte[] md5Utf8(String string) {
		return md5Bytes(utf8Bytes(string));
	}

	public static byte[] md5Bytes(byte[] bytes) {
		return newMd5().digest(bytes);
	}

	/**
	 * Get the UTF-8 encoded bytes from a string.
	 * 
	 * @param string
	 *            the string to encode.
	 * @return the UTF-8 encoded bytes.
	 */
	public static byte[] utf8Bytes(String string) {
		return encodeBytes(string, Charset.forName("UTF-8"));
	}

	/**
	 * Get the Charset encoded bytes from a string.
	 * 
	 * @param string
	 *            the string to encode.
	 * @param charset
	 *            the {@link Charset} to use to encode to bytes.
	 * @return the encoded bytes, or null if string is null.
	 */
	private static byte[] encodeBytes(String string, Charset charset) {
		return (string == null) ? null : string.getBytes(charset);
	}

}
