package com.selrobex.unimes;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Класс для работы с буфером обмена
 */
public class Clipboard implements Runnable 
{
	private int lastError;
	private String lastErrorDesc;
	private Activity m_Activity;
	private MainClipboard m_Manager;
	private long m_CallObject,m_MemoryObject;
	private ClipboardManager m_Clipboard;
	private long m_devID;

	/**
	 * Выполнение в UI потоке программы
	 */
	public void show()
	{
		 // run() is empty, so this call only queues a no-op on the UI thread. The manager and
		 // clipboard service are then created on the calling thread.
		 m_Activity.runOnUiThread(this);
		 // The application context is used so the manager does not hold the Activity.
		 m_Manager=new MainClipboard(m_Activity.getApplication().getApplicationContext(), 
				 m_CallObject,m_MemoryObject,m_devID);
		 m_Clipboard=(ClipboardManager)m_Activity.getSystemService(Context.CLIPBOARD_SERVICE);
	}
	
	/**
	 * Конструктор класса
	 * @param activity Родительская активность
	 * @param pObject Указатель на результирующий объект
	 * @param pMemory Указатель на результирующую память
	 * @param pDevice Идентификатор устройства
	 */
	public Clipboard(Activity activity, long pObject,long pMemory,long pDevice)
	{
		m_Activity=activity;
		m_CallObject=pObject;
		m_MemoryObject=pMemory;
		m_devID=pDevice;
		clearError();
	}
	
	/**
	 * Запускает выполнение ClipboardListener
	 */
	public void Start()
	{
		// The manager is posted to the main looper, so it runs on the UI thread whichever thread
		// calls Start.
		Handler handler = new Handler(Looper.getMainLooper());
        // m_Manager is created in show(), so show() must be called before Start and Stop.
        handler.post(m_Manager);
	}
	
	/**
	 * Останавливает выполнение ClipboardListener
	 */
	public void Stop()
	{
		m_Manager.terminate();
	}
	
	@Override
	/**
	 * Необходим для <b>implements Runnable</b>
	 * @see Runnable
	 */
	public void run() {} //Необходимо для implements Runnable
	
	/**
	 * Читает данные из буфера обмена
	 * @return Текстовое представление данных
	 */
	public String getData()
	{
		ClipData cd;
		String ret=null;
		// Before show() there is no clipboard service, and getData returns null.
		if(m_Clipboard!=null)
		{
			cd=m_Clipboard.getPrimaryClip();
			if(cd!=null && cd.getItemCount()>0)
			{
				// Only the first item is read. coerceToText turns non-text clips, such as URIs or
				// intents, into text.
				ret=cd.getItemAt( 0 ).coerceToText( m_Activity ).toString();
			}
		}
		return ret;
	}
	
	
	/**
	 * Добавляет данные в буфер обмена
	 * @param data Сами данные
	 * @param label Текстовое представление данных
	 */
	public void setData(String data, String label)
	{
		// Before show() the call is silently ignored.
		if(m_Clipboard!=null)
		{
			m_Clipboard.setPrimaryClip(ClipData.newPlainText(label, data));
		}
	}
	
	/**
	 * Получить код последней ошибки
	 * @return Код последней ошибки
	 */
	public int getLastError(){return lastError;}
	/**
	 * Получить последнее сообщение об ошибке
	 * @return Текст последней ошибки
	 */
	public String getLastErrorDesc(){return lastErrorDesc;}
	/**
	 * Сбросить последнюю ошибку
	 */
	void clearError()
	{
		lastError=0;
		lastErrorDesc=null;
	}
}
