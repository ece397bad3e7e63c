package com.selrobex.unimes;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;

/**
 * Поток асинхронного чтения данных
 */
class AsyncReader extends Thread {
	private InputStream m_In;
	private long pObject,pMemory;
	private String pUUID;
	private volatile boolean _stopped;
	
	public static final String EventData="DataReceived";
	public static final String EventError="DriverError";

	/**
	 * Конструктор 
	 * @param stream Входящий поток чтения
	 * @param object Указатель результирующего объекта
	 * @param memory Указатель результирующей памяти
	 * @param uuid UUID данного драйвера
	 */
	public AsyncReader(InputStream stream, long object, long memory, String uuid)
	{
		m_In = stream;
		pObject=object;
		pMemory=memory;
		pUUID=uuid;
		_stopped=false;
		// The thread starts reading as soon as it is constructed, so every field it uses must be
		// assigned before this call.
		start();
	}

	/**
	 * Переопределение метода Run(). Асинхронно читает данные и формирует событие
	 */
	@Override
	public void run() {
		String strData;
		int avail=0;
		byte[] data;
		// Events from this thread go to the same object, memory and UUID that the creating driver
		// was given.
		BtNativeCall mCall=new BtNativeCall(pObject,pMemory,pUUID);
		while(!isInterrupted())
		{
			try {
				// Only the bytes already reported as available are read, so read() here normally
				// returns without waiting for more data.
				avail=m_In.available();
				if(avail>0)
				{
					data=new byte[avail];
					avail=m_In.read(data);
					// Each chunk, as many bytes as read() gave, is passed to the event as Base64
					// text, so binary bytes survive the String parameter.
					strData=Base64.encodeToString(data, 0, avail, Base64.DEFAULT);
					mCall.EventCall(EventData, strData);
				}
				else
				{
					// The 20 ms pause keeps an idle connection from spinning the CPU. interrupt()
					// ends the wait via InterruptedException.
					sleep(20);
				}
			} catch (InterruptedException e) {
				break;
			} catch(IOException e1)
			{
				// An I/O failure is reported once as a "DriverError" event, and then the loop
				// ends.
				mCall.EventCall(EventError, e1.getLocalizedMessage());
				break;
			} catch(Exception e2)
			{
				
			}
		}
		// Set on every exit path, so isStopped() lets the owner decide whether to create a new
		// reader.
		_stopped=true;
	}
	
	/**
	 * Остановлен ли поток
	 * @return true - поток остановлен
	 */
	public boolean isStopped()
	{
		return _stopped;
	}
}
