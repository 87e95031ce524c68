/*
 * Stores string values encrypted with triple-DES CBC in app-private files named after their keys,
 * and also encrypts strings under a key held only in memory. put encrypts with a key that
 * SecStoreUtilC.deriveKey derives from the entry name, Base64-encodes the result and writes it;
 * get reads, decodes and decrypts using the same derivation. One process-wide instance from
 * getInstance holds the Context and the device key.
 */
package cn.veltanix.mobile.key.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.SecureRandom;

public class SecureFileStore {
    private Context context;
    /**
     * 设备密钥：本进程内随机生成，仅保存在内存中
     */
    private final byte[] deviceKey = new byte[24];


    private SecureFileStore(Context context) {
        this.context = context;
        new SecureRandom().nextBytes(deviceKey);
    }



    private int writeFile(Context context ,String key,String value){
        try {
            // MODE_PRIVATE replaces any existing file of that name, so put overwrites earlier
            // values.
            FileOutputStream fos = context.openFileOutput(key, Context.MODE_PRIVATE);
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fos));
            try {
                out.write(value);
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }catch (IOException e){
            e.printStackTrace();
        }

        // Returned only when opening or writing fails; 0 means success.
        return 130101;
    }

    private String readFile(Context context ,String key){
        StringBuilder content = new StringBuilder();
        BufferedReader reader = null;
        try {
            FileInputStream in = context.openFileInput(key);
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            // readLine drops line breaks, so multi-line content is joined into one string.
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            if (reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content.toString();
    }

    private void deleteFile(Context context,String key){
        context.deleteFile(key);
    }

    private static SecureFileStore sSecureFileStore = null;

    public static SecureFileStore getInstance(Context context){
        // The Context from the first call is kept for the rest of the process; later arguments are
        // ignored.
        if (sSecureFileStore == null){
            sSecureFileStore = new SecureFileStore(context);
        }

        return sSecureFileStore;
    }

    public int put(String key,String value){
        int ret;

        String encryptString = encrypt(key,value);
        // The entry name is both the file name and the input to key derivation, so a value is
        // readable only under the name it was stored with.
        ret = writeFile(this.context,key,encryptString);
        return ret;
    }

    public String encrypt(String key,String value){
        String encryptString = null;

        // A null value yields null, but an empty string is still encrypted, while
        // encryptWithDeviceKey returns null for empty input.
        if(value != null){
            byte[] encryptByte = CryptoUtils.desCbcEncrypt(value.getBytes(),
                    SecStoreUtilC.deriveKey(key.getBytes()));
            encryptString = Base64Utils.encode(encryptByte);
        }

        return encryptString;
    }

    public String encryptWithDeviceKey(String value){
        String encryptString = null;
        if(value != null && !"".equals(value)){
            byte[] encryptByte = CryptoUtils.desCbcEncrypt(value.getBytes(), deviceKey);
            encryptString = Base64Utils.encode(encryptByte);
        }
        return encryptString;
    }
    public String get(String key){
        String value;
        String encValue = readFile(this.context,key);
        value = decrypt(key,encValue);
        return value;
    }
    public void remove(String key){
        // Context.deleteFile returns false for a missing file, and that result is ignored here.
        deleteFile(this.context,key);
    }

    public String decrypt(String key, String value){
        String decryptString = null;
        // Null or empty input, such as what readFile returns for a missing file, yields null
        // without any decryption.
        if(value != null && !"".equals(value)){
            byte[] desByte = CryptoUtils.desCbcDecrypt(Base64Utils.decode(value),
                    SecStoreUtilC.deriveKey(key.getBytes()));
            decryptString = new String(desByte);
        }
        return decryptString;
    }

    public String decryptWithDeviceKey(String value){
        String decryptString = null;
        if(value != null && !"".equals(value)){
            byte[] desByte = CryptoUtils.desCbcDecrypt(Base64Utils.decode(value), deviceKey);
            decryptString = new String(desByte);
        }
        return decryptString;
    }

}
