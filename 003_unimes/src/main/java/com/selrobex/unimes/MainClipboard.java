package com.selrobex.unimes;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Forwards primary clipboard changes to native code as text, along with the three handles given at
 * construction.
 */
public class MainClipboard implements Runnable {
    private Context m_Context;
    private ClipboardManager m_Clipboard;
    private cliListener m_Listener;
    private class cliListener implements ClipboardManager.OnPrimaryClipChangedListener {
        @Override
        public void onPrimaryClipChanged() {
            String sData = getData();
            if (sData != null){
                OnChangeEvent(m_CallObject, m_MemoryObject, m_devID, sData);
            }
        }
    }
    private long m_CallObject;
    private long m_MemoryObject;
    private long m_devID;

    public MainClipboard(Context appCont, long pObject, long pMemory, long pDevice){
        m_CallObject = pObject;
        m_MemoryObject = pMemory;
        m_Context = appCont;
        m_devID = pDevice;
    }
    @Override
    public void run() {
        // Loads the native library before the listener is added, since the listener calls the
        // native OnChangeEvent.
        System.loadLibrary("com_selrobex_unimes");
        // Until run executes, m_Clipboard is null, so getData returns null and terminate does
        // nothing.
        m_Clipboard = (ClipboardManager) m_Context.getSystemService(Context.CLIPBOARD_SERVICE);
        m_Listener = new cliListener();
        m_Clipboard.addPrimaryClipChangedListener(m_Listener);
    }

    /**
     * Returns the first clip item as text, or null when there is no clipboard, no clip or no
     * items. Changes that yield null are not forwarded.
     */
    public String getData() {
        String ret = null;
        if (m_Clipboard != null) {
            ClipData clipData  = m_Clipboard.getPrimaryClip();
            if (clipData  != null) {
                if (clipData.getItemCount() > 0) {
                    ClipData.Item item = clipData.getItemAt(0);
                    ret = item.coerceToText(m_Context).toString();
                }
            }
        }
        return ret;
    }

    public void terminate(){
        if (m_Listener != null){
            m_Clipboard.removePrimaryClipChangedListener(m_Listener);
            m_Listener = null;
        }
    }
    private static native void OnChangeEvent(long callObject, long memoObject, long devId, String strData);
}
