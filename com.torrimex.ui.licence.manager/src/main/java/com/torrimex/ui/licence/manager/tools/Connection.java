/*
 * Sends authenticated HTTPS GET requests to a license server and hands each response to a
 * caller-supplied handler. The first call to the address-only invoke builds a TLS 1.2 SSLContext
 * and keeps it in a static field for later calls. That context trusts the certificates of a
 * bundled keystore, plus those of an optional external keystore named by system properties and
 * those of the JVM's default trust store. The bundled keystore password and the basic-auth
 * password are held as hex ciphertext. They are decrypted with a SecretKey deserialized from a
 * bundled resource, and the key and the auth password are both cached after first use.
 */
package com.torrimex.ui.licence.manager.tools;

import com.drarara.xdi.designer.core.http.ApacheHttpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * Utility class allow to establish an https connection and open web services with a crypted keystore.
 *
 */
public class Connection {
	
	/**
	 * Each constant pairs a primary system property with an optional fallback alias, which is
	 * consulted only when the primary is unset.
	 */
	private enum JavaProp {
		
		KEYSTORE_KEY_ALIAS("xdi.designer.license.server.keystore.key.alias","license.service.keystore.key.alias"), 
		KEYSTORE_PASSWORD("xdi.designer.license.server.keystore.password","license.service.keystore.password"), 
		KEYSTORE_TYPE("xdi.designer.license.server.keystore.type","license.service.keystore.type"), 
		KEYSTORE_PATH("xdi.designer.license.server.keystore.path","license.service.keystore.path"), 
		CERTIFICATE_HOSTNAME_VERIFICATION("xdi.designer.license.server.certificate.hostname.verification", null)
		;
		
		private String propName;
		private String alias;
		private JavaProp(String name, String alias) {
			this.propName = name;
			this.alias = alias;
		}
		
		public String getPropName() {
			return this.propName;
		}
		
		public String getAlias() {
			return this.alias;
		}
		
		/**
		 * Gives the primary property's value if set, else the alias's value. Null comes back when
		 * neither is set, and always when the primary is unset for a constant without an alias,
		 * such as the hostname verification switch.
		 */
		public static String readJavaProperty(JavaProp prop) {
			String value = System.getProperty(prop.getPropName());
			if(value == null && prop.getAlias() != null) {
				value = System.getProperty(prop.getAlias());
			}
			return value;
		}
		
	}
	
	private static Logger logger = LogManager.getLogger(Connection.class);

	/**
	 * Built once by the first address-only invoke and then shared by every later call through that
	 * overload.
	 */
	private static SSLContext sslContext = null;

	/**
	 * Decrypted on the first request of either overload and reused as the basic-auth password from
	 * then on.
	 */
	private static char[] licenseServerPassword = null;

	public static <T> T invoke(String address, Map<String, String> params, HttpClientResponseHandler<T> responseHandler)
			throws Exception {

		if (sslContext == null) {
			// This decryption sits outside the try below, so its exceptions reach the caller
			// unwrapped rather than as IllegalStateException.
			String password = decrypt("14A71F89C072A36BAE06092FB9C6A00D99C2E9D77B2D3AF349A1B31DF5AB6DE5A137D91CE1091C93FFAC9100E6360C7219514AFA89AAC9E520985BA72C6A6F6BDB343415E891448AA9F3BF00CA6EB8DE");

			try {

				TrustManagerFactory trustManagerFactory = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());

				InputStream keystoreStream = Connection.class.getResourceAsStream("ca_certserver.jks");
				keystore.load(keystoreStream, password != null ? password.toCharArray() : new char[0]);

				/* Load custom trust store if configured */
				String customTrustStorePath = JavaProp.readJavaProperty(JavaProp.KEYSTORE_PATH);

				// The external keystore is merged only when its path is set and the file exists;
				// otherwise it is skipped without any message.
				if (customTrustStorePath != null) {
					File customStore = new File(customTrustStorePath);
					if (customStore.exists()) {

						String customTrustStoreType = JavaProp.readJavaProperty(JavaProp.KEYSTORE_TYPE);
						
						String customTrustStorePassword = JavaProp.readJavaProperty(JavaProp.KEYSTORE_PASSWORD);

						KeyStore externalTrustStore = KeyStore.getInstance(customTrustStoreType);

						try (InputStream externalKeystoreStream = new FileInputStream(customStore)) {

							externalTrustStore.load(externalKeystoreStream,
									customTrustStorePassword != null ? customTrustStorePassword.toCharArray()
											: new char[0]);

							String customKeyAlias = JavaProp.readJavaProperty(JavaProp.KEYSTORE_KEY_ALIAS);
							
							// With an alias set, only that one certificate is copied, under the
							// same alias. Without one, every entry of the external store is
							// copied.
							if (customKeyAlias != null) {

								Certificate externalCertificate = externalTrustStore
										.getCertificate(customKeyAlias);

								keystore.setCertificateEntry(customKeyAlias, externalCertificate);
									
							} else {
								loadTrustStoreCertificatesToOtherTruststore(externalTrustStore, keystore);
							}

						}

					}
				}

				// Failures while reading the JVM trust store are only logged, so the context is
				// still built from the bundled and external certificates.
				try {
					KeyStore jvmInternalTrustStore = JvmTrustStoreManager.getJvmTrustStore();
					if (jvmInternalTrustStore != null) {
						loadTrustStoreCertificatesToOtherTruststore(jvmInternalTrustStore, keystore);
					}
				} catch (Exception e) {
                    logger.error("Failed to load trutstore from java properties", e);
				}
				
				// The factory is initialised only after all merging, so its trust managers see
				// every certificate added above.
				trustManagerFactory.init(keystore);

				TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

				sslContext = SSLContext.getInstance("TLSv1.2");
				// No key managers are passed, so no client certificate is offered. The null
				// SecureRandom lets the platform use its default.
				sslContext.init(null, trustManagers, null);

			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		return invoke(sslContext, address, params, responseHandler);
	}

	/**
	 * Can be called directly with any prepared SSLContext. The address-only overload also
	 * delegates here.
	 */
	public static <T> T invoke(SSLContext sslContext, String address, Map<String, String> params,
			HttpClientResponseHandler<T> responseHandler)
			throws Exception {

		if(licenseServerPassword == null) {
			licenseServerPassword = decrypt("7D2B51865B5DB9894EEA62A232674CFD029F7D831E78CF47D84123F25BF6D8C91AD50020D0DE441EA382BDD8E4D07487").toCharArray();
		}
		
		// Hostname verification is turned off only when the property equals "false" exactly. An
		// unset property or any other value leaves it on.
		boolean disableHostnameVerifier = "false".equals(JavaProp.readJavaProperty(JavaProp.CERTIFICATE_HOSTNAME_VERIFICATION));

		// The client lives only for this one request and is closed by try-with-resources. The
		// request asks for text/xml and authenticates as user "validation".
		try(ApacheHttpClient client = ApacheHttpClient.build(new ApacheHttpClient.SslConfig(sslContext, disableHostnameVerifier))) {
			return client.get(address, params, Collections.singletonMap("Accept", ContentType.TEXT_XML),
					ApacheHttpClient.createBasicAuthCredentials("validation", licenseServerPassword), true, responseHandler);
		}			

	}

	/**
	 * Copies every entry of the source into the target under the same alias, so an existing target
	 * entry with that alias is overwritten.
	 */
	private static void loadTrustStoreCertificatesToOtherTruststore(KeyStore sourceTrustStore,
			KeyStore targetTrustStore) throws KeyStoreException {
		Enumeration<String> enumeration = sourceTrustStore.aliases();
		while (enumeration.hasMoreElements()) {
			String alias = (String) enumeration.nextElement();
			Certificate externalCertificate = sourceTrustStore.getCertificate(alias);

			targetTrustStore.setCertificateEntry(alias, externalCertificate);
		}
	}

	/**
	 * Class to decrypt hard coded keys
	 *
	 */
	private static class Encryptor {
		/**
		 * The cipher algorithm is taken from the key itself, so both always match.
		 */
		private SecretKey key;
		private String algorithm;

		public String decryptString(String pass) throws InvalidKeyException, NoSuchAlgorithmException,
				NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, IOException {
			return decryptString(pass, StandardCharsets.UTF_8);
		}

		private String decryptString(String pass, Charset charset) throws InvalidKeyException,
				NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
				IOException {
			String ret = null;
			// The hex text is turned into bytes and decrypted, then the plaintext bytes are read
			// back as UTF-8.
			byte[] bytes = decryptBytes(hexStringToArrayByte(pass));
			ret = new String(bytes, charset);
			return ret;
		}

		/**
		 * Reads exactly one serialized SecretKey from the stream and then closes the stream.
		 */
		private Encryptor(InputStream inputStream) throws IOException, ClassNotFoundException {
			ObjectInputStream in = new ObjectInputStream(inputStream);
			this.key = (SecretKey) in.readObject();
			this.algorithm = this.key.getAlgorithm();
			in.close();
		}

		private void decryptStream(InputStream in, OutputStream out) throws NoSuchAlgorithmException,
				NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, IOException,
				InvalidKeyException {
			Cipher cipher = null;

			// init the crypto stuff
			cipher = Cipher.getInstance(this.algorithm);
			// A fresh Cipher is created for each decryption, so no cipher state carries over
			// between calls.
			cipher.init(Cipher.DECRYPT_MODE, this.key);

			crypt(in, out, cipher);

			in.close();
			out.close();
		}

		private byte[] decryptBytes(byte[] ciphered) throws NoSuchAlgorithmException, NoSuchPaddingException,
				IllegalBlockSizeException, BadPaddingException, IOException, InvalidKeyException {
			ByteArrayInputStream in = new ByteArrayInputStream(ciphered);
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			decryptStream(in, out);

			return out.toByteArray();
		}

		/**
		 * Reads input in block-sized chunks and passes each full chunk to update; the first short
		 * or empty read ends the loop, and any leftover goes to doFinal. With a 16-byte block and
		 * 40 bytes of input, there are two updates of 16 bytes, then a read of 8 that is finished
		 * by doFinal(inBytes, 0, 8). With 48 bytes, there are three updates, the next read returns
		 * -1, and doFinal() runs with no extra input.
		 */
		private void crypt(InputStream in, OutputStream out, Cipher cipher)
				throws IOException, IllegalBlockSizeException, BadPaddingException {
			int blockSize = cipher.getBlockSize();
			// The output buffer is sized for a single block update, which is all update ever
			// receives here.
			int outputSize = cipher.getOutputSize(blockSize);
			byte[] inBytes = new byte[blockSize];
			byte[] outBytes = new byte[outputSize];

			int inLength = 0;
			boolean done = false;

			while (!done) {
				inLength = in.read(inBytes);
				if (inLength == blockSize) {
					try {
						int outLength = cipher.update(inBytes, 0, blockSize, outBytes);
						out.write(outBytes, 0, outLength);
					} catch (ShortBufferException e) {
						// unexpected can not occur !
						logger.error("unexpected", e);
					}
				} else {
					done = true;
				}
			}

			if (inLength > 0) {
				outBytes = cipher.doFinal(inBytes, 0, inLength);
			} else {
				outBytes = cipher.doFinal();
			}
			out.write(outBytes);
		}

		/**
		 * Each pair of hex digits becomes one byte, high nibble first. For example, "2F" gives
		 * 2<<4 | 15 = 47. An odd trailing character is dropped because the length is halved with
		 * integer division, and a non-hex character makes Byte.parseByte throw
		 * NumberFormatException.
		 */
		private byte[] hexStringToArrayByte(String hexStr) {
			byte[] bytes = new byte[hexStr.length() / 2];
	        for (int i = 0; i < hexStr.length() / 2; i++) {
	            byte firstNibble = Byte.parseByte(hexStr.substring(2 * i, 2 * i + 1), 16); // [x,y)
	            byte secondNibble = Byte.parseByte(hexStr.substring(2 * i + 1, 2 * i + 2), 16);
	            int finalByte = (secondNibble) & 0xff | firstNibble<<4;
	            bytes[i] = (byte) finalByte;
	        }
	        return bytes;
	    }

	}

	/**
	 * Filled lazily by getDefault and reused by every later decrypt call.
	 */
	static Encryptor encryptor;

	private static Encryptor getDefault() throws IOException, ClassNotFoundException {
		if (encryptor == null) {
			// The resource is looked up relative to this class's package and read only once.
			encryptor = new Encryptor(Connection.class.getResourceAsStream("a"));
		}

		return encryptor;
	}

	static String decrypt(String str) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException, ClassNotFoundException, IOException {
		return getDefault().decryptString(str);
	}

	/**
	 * Loads the default trust store of the JVM.
	 */
	private static class JvmTrustStoreManager {

		/**
		 * Finds the trust store file in this order: the javax.net.ssl.trustStore property first,
		 * then jssecacerts under java.home/lib/security, then cacerts there. A missing file throws
		 * FileNotFoundException to the caller. An empty store type returns null without loading
		 * anything, and an empty password loads the store with a null password.
		 */
		private static KeyStore getJvmTrustStore() throws Exception {

			File storeFile = null;
			String storeFileName;
			String sep = File.separator;
			KeyStore ks = null;

			storeFileName = System.getProperty("javax.net.ssl.trustStore");
			if (storeFileName != null) {
				storeFile = new File(storeFileName);
			} else {
				String javaHome = System.getProperty("java.home");
				storeFile = new File(
						javaHome + sep + "lib" + sep + "security" + sep + "jssecacerts");
				if (!storeFile.exists()) {
					storeFile = new File(
							javaHome + sep + "lib" + sep + "security" + sep + "cacerts");
				}

			}

			try (FileInputStream fileStream = new FileInputStream(storeFile)) {

				storeFileName = storeFile.getPath();

				String defaultTrustStoreType = System.getProperty("javax.net.ssl.trustStoreType",
						KeyStore.getDefaultType());
				String defaultTrustStoreProvider = System.getProperty("javax.net.ssl.trustStoreProvider", "");

				if (defaultTrustStoreType.length() != 0) {
					if (defaultTrustStoreProvider.length() == 0) {
						ks = KeyStore.getInstance(defaultTrustStoreType);
					} else {
						ks = KeyStore.getInstance(defaultTrustStoreType, defaultTrustStoreProvider);
					}
					char[] passwd = null;
					String defaultTrustStorePassword = System.getProperty("javax.net.ssl.trustStorePassword", "");

					if (defaultTrustStorePassword.length() != 0) {
						passwd = defaultTrustStorePassword.toCharArray();
					}
					ks.load(fileStream, passwd);
				}
			}
			return ks;

		}

	}
}
