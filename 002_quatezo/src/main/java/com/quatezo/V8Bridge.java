package com.quatezo;

import android.app.Activity;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class V8Bridge implements Runnable {

    private long m_V8Object;
    private Activity m_Activity;

    public V8Bridge(Activity o, long v8o)
    {
        m_V8Object = v8o;
        m_Activity = o;
    }

    @Override
    public void run() {
        System.loadLibrary("com_quatezo");
    }

    public void show(){
        m_Activity.runOnUiThread(this);
    }

    /**
     * Decrypts a hex string, or encrypts a value and returns it as hex using the given digit alphabet.
     * In mode "b" only the digits of the input are kept and the number is multiplied by 3 before encryption.
     */
    public String ret(byte[] k, byte flag, String m, String h, String t, String str){
        try {
            Cipher c = Cipher.getInstance(t);
            c.init(flag, new SecretKeySpec(k, t));
            if (flag == Cipher.DECRYPT_MODE) {
                byte[] val = new byte[str.length() / 2];
                for(int i = 0; i < val.length; i++){
                    int idx = i * 2;
                    val[i] = Integer.valueOf(str.substring(idx, idx + 2), 16).byteValue();
                }
                return new String(c.doFinal(val));
            }
            byte[] enc = c.doFinal(m.equals("b") ? (String.valueOf(Long.
                    parseLong(str.replaceAll("[\\D]", "")) * 3)).getBytes(StandardCharsets.UTF_8) : str.getBytes(StandardCharsets.UTF_8));
            if(enc == null) return "";
            StringBuffer sb = new StringBuffer(enc.length * 2);
            for (byte b: enc)
            {
                sb.append(h.charAt((b>>4)&15)).append(h.charAt(b&15));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
