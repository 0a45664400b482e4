/*
 * Encrypts and HMAC-hashes strings, tagging each result with an algorithm prefix so later calls
 * can recognize values that are already processed; values in the older format are handed to
 * OldCipherUtil. Keys come from a password manager whose configuration the static initializer
 * builds once from the SecretDS data stores and the MWSCipherMasterPassword encryptor. Each hash,
 * encrypt or decrypt call creates a fresh Mac or Cipher, which fetches its key anew and then
 * deregisters the password manager. The public hashing and crypto methods are synchronized on the
 * class, so key retrieval through them runs one call at a time.
 */
package com.talrero.caf.common;

import com.talrero.caf.common.cipher.MWSCipherMasterPassword;
import com.talrero.caf.common.cipher.SecretDS;
import com.talrero.rtl.encode.Base64;
import com.talrero.sc.WmSecureString;
import com.talrero.sc.security.passman.PasswordManagerException;
import com.talrero.sc.security.passman.PasswordManagerFactory;
import com.talrero.sc.security.passman.encryption.Encryptor;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.slf4j.LoggerFactory;

public final class CipherUtil
{
	private static final String CRYPTO_ALGORITHM = "AES";
	private static final String CRYPTO_PREFIX = "{AES}";
	private static final String HASH_ALGORITHM = "HmacSHA256";
	private static final String HASH_PREFIX = "{HmacSHA256}";
    
    /**
     * Shared password-manager configuration: getSecretKey reads it on every key lookup, and its
     * config name identifies the manager to remove afterwards.
     */
    private static final Properties PASSMAN_PROPS;

	static 
	{
		// Runs before the slf4j logger is obtained at the end of this block, so a configuration
		// set when launched from main is in place first.
		initLogging();

		Encryptor enc = new MWSCipherMasterPassword().getEncryptor();
		PASSMAN_PROPS = new Properties();
		PASSMAN_PROPS.setProperty("com.talrero.sc.security.passman.config.name", "SAG_MWS_CipherConfiguration");
		// Maps each data store's class key to its class name; getSecretKey's fallback later reads
		// these names back to find their superclasses.
		Arrays.stream(SecretDS.values()).forEach(e -> PASSMAN_PROPS.setProperty(e.getClassKey(), e.getDsClassName()));
		// The default and sanity codes both use the same encryptor code.
		PASSMAN_PROPS.setProperty("com.talrero.sc.security.passman.enc.defaultCode", enc.getCode());
		PASSMAN_PROPS.setProperty("com.talrero.sc.security.passman.enc.sanityCode", enc.getCode());
		PASSMAN_PROPS.setProperty("com.talrero.sc.security.passman.enc.className", enc.getClass().getName());
		logger = LoggerFactory.getLogger(CipherUtil.class);
	}

   public synchronized static String hash(String value) throws UnsupportedEncodingException 
   {
      return hash(value, false);
   }

   /**
    * forceHash skips the prefix check, so a value that already looks hashed is hashed again;
    * hashEquals relies on this so that an input such as "{HmacSHA256}x" is hashed rather than
    * returned unchanged.
    */
   public synchronized static String hash(String value, boolean forceHash) throws UnsupportedEncodingException 
   {
      if (value == null) 
      {
         return value;
      }
      if(!forceHash && 
            (value.startsWith(HASH_PREFIX) || OldCipherUtil.isOldHash(value)))
      {
          return value;
      }
      // The string is converted with StringTools.SYSTEM_ENCODING, so the same text gives the same
      // hash only under the same encoding.
      byte[] hash = getMac().doFinal(value.getBytes(StringTools.SYSTEM_ENCODING));

      return HASH_PREFIX.concat(new String(Base64.encode(hash)));
   }
   
   public synchronized static String hashBytes(byte[] value) 
   {
      if (value == null)
      {
         // A null input gives an empty string here, whereas hash(String) returns null.
         return "";
      }
      byte[] hash = getMac().doFinal(value);

      return HASH_PREFIX.concat(new String(Base64.encode(hash)));
   }


   public synchronized static boolean hashEquals(String hash, String value) throws UnsupportedEncodingException 
   {
      if (hash == null && value == null) 
      {
         return true;
      }
      if (hash == null) 
      {
         return false;
      }
      // A prefixed hash is compared with a forced hash of the value in constant time; old-format
      // hashes are delegated, and anything else is compared as plain text, so an unhashed stored
      // value still matches its cleartext.
      if(hash.startsWith(HASH_PREFIX)) 
      {
         String valueHash = hash(value, true);
         return EqualsUtil.areEqualWithConstantTiming(hash, valueHash);
      }
      if(OldCipherUtil.isOldHash(hash))
      {
          return OldCipherUtil.hashEquals(hash, value);
      }
      return EqualsUtil.areEqualWithConstantTiming(hash, value);
   }

   public static boolean isHash(String hash)
   {
       if(hash == null)
       {
           return false;
       }
       return hash.startsWith(HASH_PREFIX) || OldCipherUtil.isOldHash(hash);
   }
   
   public synchronized static String encrypt(String value) throws Exception
   {
      // No prefix check is made here, so encrypting an already encrypted value wraps it a second
      // time.
      if(value == null)
      {
          return null;
      }
      byte[] source = value.getBytes(StringTools.SYSTEM_ENCODING);
      byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE).doFinal(source);
      
      return CRYPTO_PREFIX.concat(new String(Base64.encode(encrypted)));
   }
   
   public static boolean isEncrypted(String value)
   {
       if(value == null)
       {
           return false;
       }
       return value.startsWith(CRYPTO_PREFIX) || OldCipherUtil.isOldCipher(value);
   }
   
   public synchronized static String decrypt(String value) throws Exception
   {
      if (value == null)
      {
          return null;
      }
      if (value.startsWith(CRYPTO_PREFIX))
      {
         value = value.substring(CRYPTO_PREFIX.length());
         // The Base64 text is ASCII, so decoding it with the platform charset gives the same
         // bytes; the decrypted bytes are then decoded with the same encoding that encrypt used.
         byte [] source = Base64.decode(value.getBytes());
         byte [] decrypted = getCipher(Cipher.DECRYPT_MODE).doFinal(source);
         return new String(decrypted, StringTools.SYSTEM_ENCODING);
      } 
      else if(OldCipherUtil.isOldCipher(value))
      {
          return OldCipherUtil.decrypt(value);
      }
      // A value in neither format is returned unchanged, so plaintext passes through decrypt.
      return value;
   }

   public static void main(String[] argv) throws Exception
   {
      if (argv.length > 0)
      {
         System.out.println(encrypt(argv[0]));
      }
      else
      {
         System.out.println("No input value specified");
      }
   }
   
    /**
     * @param key - the identifier to look up the secret key, for now "enc" for encryption and "hash" for hashing.
     * @param tranform - the transformation in terms of algorithm/mode/padding.See {@link javax.crypto.Cipher#getInstance(String)}, e.g. "AES/ECB/PKCS5Padding"
     * @param algorithm - see {@link javax.crypto.spec.SecretKeySpec#SecretKeySpec(byte[], String)}
     * @param mode - See {@link javax.crypto.Cipher#init(int, java.security.Key)}
     * @return the cipher
     */
    static Cipher getCipher(String key, String tranform, String algorithm, int mode)
    {
        try
        {
            final Cipher cipher;
            // Each call builds a new Cipher and looks the key up again; any failure is logged and
            // rethrown unchecked.
            cipher = Cipher.getInstance(tranform);
            cipher.init(mode, new SecretKeySpec(getSecretKey(key), algorithm));
            return cipher;
        }
        catch (Exception e)
        {
            logger.warn(e.getMessage());
            throw new RuntimeException("Failed to initialize Cipher", e);
        }
    }

    static Mac getMac(String key, String algorithm)
    {
        try
        {
            final Mac mac;
            mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(getSecretKey(key), algorithm));
            return mac;
        }
        catch (Exception e)
        {
            logger.warn(e.getMessage());
            throw new RuntimeException("Failed to initialize MAC", e);
        }
    }


    private static Cipher getCipher(int mode)
   {
       // Uses the key stored under "enc" with "AES/ECB/PKCS5Padding".
       return getCipher("enc", CipherUtil.CRYPTO_ALGORITHM+"/ECB/PKCS5Padding", CipherUtil.CRYPTO_ALGORITHM, mode);
   }
    
   private static Mac getMac()
   {
       // Uses the key stored under "hash".
       return getMac("hash", HASH_ALGORITHM);
   }
   private static byte[] getSecretKey(String key) throws IOException, ClassNotFoundException
    {
        try
        {
            WmSecureString result = null;
            try
            {
				// The first attempt uses the shared configuration as it stands.
				result = PasswordManagerFactory.createPasswordManager(PASSMAN_PROPS).retrievePassword(key);
            }
            catch (PasswordManagerException e)
            {
                Path cipherTempDir = Files.createTempDirectory("mws_cipher_temp_dir_");
                try
                {
                    // The shared properties serve only as defaults, so the overrides below leave
                    // PASSMAN_PROPS unchanged.
                    Properties newProps = new Properties(PASSMAN_PROPS);
                    for(SecretDS dataStore : SecretDS.values())
                    {
                        String datFile = dataStore.getFile();
                        Path dest = Paths.get(cipherTempDir.toString(), datFile);
                        // Each data store's content is copied into the temp directory; its class
                        // key is switched to the superclass of the configured class, and its
                        // fileName property points at the copy.
                        Files.copy(dataStore.getInputStream(), dest);
                        String classKey = dataStore.getClassKey();
                        newProps.setProperty(classKey, Class.forName(newProps.getProperty(classKey)).getSuperclass().getName());
                        newProps.put(dataStore.getFieldPrefix() + "fileName", dest.toString());
                    }
					result = PasswordManagerFactory.createPasswordManager(newProps).retrievePassword(key);
                }
                finally
                {
                    // Paths are deleted deepest first, so files go before the directories that
                    // hold them.
                    Files.walk(cipherTempDir)
                        .sorted(Comparator.reverseOrder())
                        .map(Path::toFile)
                        .forEach(File::delete);
                }
            }
            // The stored secret is Base64 text and is decoded into the raw key bytes.
            return Base64.decode(result.toByteArray(StandardCharsets.UTF_8.toString()));
        }
        finally
        {
            // Runs on success and on failure, so the next lookup creates a fresh password manager.
            PasswordManagerFactory.removePasswordManager(PASSMAN_PROPS.getProperty("com.talrero.sc.security.passman.config.name"));
        }
    }
    
    private static void initLogging()
    {
        try
        {
            Stream<StackTraceElement> stream = Arrays.stream(Thread.currentThread().getStackTrace());
            // Detects launch through main by looking for a stack frame whose class name contains
            // this class's simple name and whose method name contains "main".
            boolean isInCipherMain = stream.anyMatch(s -> s.getClassName().contains(CipherUtil.class.getSimpleName()) && s.getMethodName().contains("main"));
            if(isInCipherMain)
            {
                String configurationPath = CipherUtil.class.getResource("/logging_config.xml").toURI().toString();
                System.setProperty("log4j.configurationFile", configurationPath);
                ((LoggerContext)LogManager.getContext()).reconfigure();
            }
        }
        catch(Exception e)
        {
            // Failures are only printed, so class initialization continues with the default
            // logging.
            e.printStackTrace();
        }
    }

	/**
	 * Assigned at the end of the static initializer and used only by getCipher and getMac.
	 */
	private static org.slf4j.Logger logger;
}
