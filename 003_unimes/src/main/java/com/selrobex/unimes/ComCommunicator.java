package com.selrobex.unimes;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Класс для обмена данными с устройством по Bluetooth
 *
 */
class ComCommunicator extends BtBase 
{
	private String pUUID;
	private BluetoothSocket m_Socket;
	private InputStream m_In;
	private OutputStream m_Out;
	private BluetoothDevice m_Device;
	private long pObject;
	private long pMemory;
	private AsyncReader m_AsyncRead;
	private int m_ReadMode;
	private boolean m_Direct;
	public byte[] Data;
	
	/**
	 * Конструктор
	 * @param activity Родительская активность
	 * @param object Результирующий объект
	 * @param memory Результирующая память
	 * @param uuid UUID драйвера
	 * @param Adapter Объект Bluetooth адаптера
	 * @param device Bluetooth устройство
	 * @param _readMode Режим чтения (0 - блокировка; 1 - проверка и чтение доступных; 2 - обработка в потоке)
	 * @param directRead Событие при получении данных
	 */
	public ComCommunicator(Activity activity, long object, long memory, String uuid, BluetoothAdapter Adapter, BluetoothDevice device,
			int _readMode, boolean directRead)
	{
		super(activity, object, memory, uuid, Adapter);
		pObject=object;
		pMemory=memory;
		pUUID=uuid;
		m_Device=device;
		m_ReadMode=_readMode;
		m_Direct=directRead;
	}

	/**
	 * Признак подключения
	 * @return Результат
	 */
	public boolean isConnected()
	{
		return (m_Socket!=null && m_Socket.isConnected());
	}
	
	/**
	 * Получение режима чтения данных
	 * 
	 *	@return 0 - блокировка; 1 - проверка и чтение доступных; 2 - обработка в потоке
	 */
	public int getReadMode()
	{
		return m_ReadMode;
	}

	
	/**
	 * Подключение к Bluetooth устройству
	 */
	@Override
	public ErrorStruct Connect() 
	{
		// A fixed service UUID is used for the RFCOMM connection to the device.
		UUID SerialID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); 
		try
		{
			m_Socket=m_Device.createRfcommSocketToServiceRecord(SerialID);
			m_Socket.connect();
			m_In=m_Socket.getInputStream();
			m_Out=m_Socket.getOutputStream();
		} catch(Exception ex)
		{
			// After a failed connect the socket is cleared, so isConnected() returns false.
			m_Socket=null;
			return new ErrorStruct(2010,ex.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Запись данных в подключение
	 * @param data Переменная, содержащая данные в формате byte[]
	 * @return Результат операции
	 */
	public ErrorStruct WriteData(byte[] data) 
	{
		if(isConnected())
		{
			try {
				m_Out.write(data);
				return null;
			} 
			catch(IOException ex)
			{
				return new ErrorStruct(2012,ex.getLocalizedMessage());
			}
		}
		else
		{
			return new ErrorStruct(2011,"Device not connected");
		}
	}
	
	/**
	 * Чтение данных из подключения
	 * @param bufSize Размер спомогательного буфера (не актуально при АСИНХРОННОМ режиме)
	 * @return Результат операции
	 */
	public ErrorStruct ReadData(int bufSize)
	{
		Data=null;
		if(isConnected())
		{
			if(m_ReadMode==0) //Read mode
			{
				// Mode 0 waits in read() until at least one byte arrives, and then keeps only the
				// count actually read. For example, 5 bytes into a 256-byte buffer gives a 5-byte
				// Data.
				if(bufSize>0)
				{
					try
					{
						byte[] tempData = new byte[bufSize];
						int count = m_In.read(tempData);
						Data=Arrays.copyOf(tempData, count);
				        if(m_Direct) 
				        {
				        	String strData=Base64.encodeToString(Data, Base64.DEFAULT);
				        	CallExternalEvent(AsyncReader.EventData, strData);
				        }
					} catch(IOException ex)
					{
						return new ErrorStruct(2012,ex.getLocalizedMessage());
					}
					return null;
				}
				else
				{
					return new ErrorStruct(2014,"Buffer size not set");
				}
			}
			else if(m_ReadMode==1) //Asked mode
			{
				int iAv;
				try {
					iAv= m_In.available();
					if(iAv>0)
					{
						Data=new byte[iAv];
						Data=Arrays.copyOf(Data, m_In.read(Data));
						if(m_Direct) 
						{
							String strData=Base64.encodeToString(Data, Base64.DEFAULT);
							CallExternalEvent(AsyncReader.EventData, strData);
						}
						return null;
					}
					return new ErrorStruct(2013,"No data available");
				} catch (IOException e) {
					return new ErrorStruct(2012,e.getLocalizedMessage());
				}
			}
			else if(m_ReadMode==2) //Async mode
			{
				// A new reader is started only when none is running, so repeated calls do not
				// start parallel readers on one stream.
				if(m_AsyncRead==null || m_AsyncRead.isStopped())
				{
					m_AsyncRead=new AsyncReader(m_In, pObject, pMemory, pUUID);
				}
				return null;
			}
		}
		return new ErrorStruct(2011,"Device not connected");
	}

	/**
	 * Закрыть подключение
	 */
	@Override
	public void Close() 
	{
		if(isConnected())
		{
			if(m_AsyncRead!=null)
			{
				// The reader is interrupted before the socket closes. Closing the socket also
				// makes any pending stream call fail, which ends the reader.
				if(!m_AsyncRead.isStopped()) m_AsyncRead.interrupt();
				m_AsyncRead=null;
			}
			try
			{
				m_Socket.close();
			} catch(Exception e) {}
		}
		// The streams and socket are cleared even when the socket was not connected, so the object
		// cannot be reused without a new Connect.
		m_In=null;
		m_Out=null;
		m_Socket=null;
	}

}
