/*
 * Encrypts and decrypts whole files with AES in ECB mode with PKCS5 padding, using a key built
 * from the UTF-8 bytes of the constructor's string. One Cipher object is created per instance and
 * re-initialized at the start of each encrypt or decrypt call, so one instance can serve both
 * directions in turn. Each call streams the source file through the cipher into the target file,
 * overwriting it, and closes both streams even when an exception is thrown.
 */
package org.teltevik.wmcsermon.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class FileEncrypter {

    private final String algorithm       = "AES";

    /**
     * PKCS5 padding grows output to the next multiple of 16 bytes: a 20-byte file encrypts to 32
     * bytes, and a 32-byte file to 48.
     */
    private final String transformation  = "AES/ECB/PKCS5Padding";

    private final Cipher rijndael;
    public  Boolean bInitialized=false;

    private String StrKey;
    /**
     * The raw UTF-8 bytes are the key, so the string must encode to 16, 24 or 32 bytes; any other
     * length makes Cipher.init throw InvalidKeyException.
     */
    private final SecretKeySpec EncKey;

    public FileEncrypter(String fsKey) throws Exception
    {

        if ((null != fsKey) &&
            (false == fsKey.equals("")))
        {
            StrKey = fsKey;

            rijndael = Cipher.getInstance(transformation);

            // 문자열 키로부터 AES 키를 생성한다.
            EncKey = new SecretKeySpec(StrKey.getBytes("UTF8"),algorithm);

            bInitialized = true;

        }
        else
        {
            throw new Exception("The key can not be null or an empty string.");
        }
    }

    public void encrypt(final String source, final String target) throws Exception
    {
        final File in = new File(source);
        final File out = new File(target);

        if (false==in.exists())
            throw new Exception("Source file not found.");

        rijndael.init(Cipher.ENCRYPT_MODE, EncKey);
        InputStream is=null;
        OutputStream os=null;

        try {
             is = new BufferedInputStream(new FileInputStream(in));
             os = new BufferedOutputStream(new FileOutputStream(out));

            final byte[] buffer = new byte[8192];
            int read;

            // 8KB씩 암호화한다.
            while ((read = is.read(buffer)) != -1) {
                // update can return an empty array while fewer than 16 bytes are pending; those
                // bytes stay in the cipher until the next update or doFinal.
                os.write(rijndael.update(buffer, 0, read));
            }
            os.write(rijndael.doFinal());
            os.close();

        }
        finally
        {
            if (null != os){
                try {
                    os.close();
                }
                catch(IOException e) { }
            }

            if (null != is){
                try {
                    is.close();
                }
                catch(IOException e) { }
            }
        }
     }


    public void decrypt(Context context, final String source, final String target) throws Exception
    {
        final File in = new File(source);
        final File out = new File(target);

        if (false==in.exists())
            throw new Exception("Source file not found.");

        rijndael.init(Cipher.DECRYPT_MODE, EncKey);
        InputStream is=null;
        OutputStream os=null;

        try {
            is = new BufferedInputStream(new FileInputStream(in));
            os = new BufferedOutputStream(new FileOutputStream(out));

            final byte[] buffer = new byte[1024]; // 1KB씩 암호 해독한다.
            int read;

            while ((read = is.read(buffer)) != -1) {
                os.write(rijndael.update(buffer, 0, read));
            }
            // doFinal checks and strips the padding, so a wrong key or a truncated file usually
            // throws here, after earlier blocks have already reached the target.
            os.write(rijndael.doFinal());
            os.close();

        }
        finally
        {
            if (null != os){
                try {
                    os.close();
                }
                catch(IOException e) { }
            }

            if (null != is){
                try {
                    is.close();
                }
                catch(IOException e) { }
            }
        }
    }
}
