package com.selrobex.unimes;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;
import java.util.UUID;

import org.w3c.dom.Element;

/**
 *Класс для работы с Bluetooth модулем смартфона
 */
public class ComBtBinder implements Runnable {
	private Activity m_Context;
	private long pObject,pMemory;
	private String pUUID;
	private boolean m_TryEnableBT;
	private boolean m_DirectRead;
	private int m_ReadMode;
	private int m_BufferSize;
	private boolean m_DiscoveryMode;
	private String m_Device;
	private BluetoothAdapter m_Adapter;
	private BtBase m_Bt;
	private ComCommunicator m_Comm;
	/**
	 * Static, so it is shared by every binder instance. A discovery run clears it, and Connect
	 * consults it before the paired list.
	 */
	static final Hashtable<String,BluetoothDevice> discoveredDevices=new Hashtable<String, BluetoothDevice>();
	private int errCode;
	private String errDescr;
	
	/**
	 * Конструктор
	 * @param activity Родительская активность
	 * @param pObject Указатель на результирующий объект
	 * @param pMemory Указатель на результирующую память
	 */
	public ComBtBinder(Activity activity, long pObject, long pMemory) {
		m_Context=activity;
		this.pObject=pObject;
		this.pMemory=pMemory;
		m_DirectRead=true;
		// Defaults: raise "DataReceived" on every read, use read mode 1 (check and read), and a
		// 256-byte buffer. These match the defaults listed in getParameters.
		m_ReadMode=1;
		m_BufferSize=256;
	}
	
	@Override
	/**
	 * Необходим для <b>implements Runnable</b>
	 * @see Runnable
	 */
	public void run() {} //Необходимо для implements Runnable
	
	/**
	 * Запустить в UI потоке
	 * @see runOnUiThread
	 */
	public void show()
	{
		m_Context.runOnUiThread(this);
		// A fresh UUID is made on each show() and then used as the connection ID returned by
		// Connect, and it is passed to every event.
		pUUID=UUID.randomUUID().toString();
		ClearError();
	}
		
	private void ClearError() {
		errCode=0;
		errDescr=null;		
	}

	/**
	 * Получить код последней ошибки
	 * @return Код ошибки
	 */
	public int getErrorCode() {return errCode;}
	
	/**
	 * Получить описание последней ошибки
	 * @return Описание ошибки
	 */
	public String getErrorDescription() {
		// An error text taken from a lower layer comes first. Otherwise only codes 1001-1008 have
		// a fixed text, and any other code gives null.
		if(errDescr!=null) return errDescr;
		else {
			switch(errCode)
			{
				case 1001: return "No bluetooth adapter found";
				case 1002: return "Bluetooth adapter not enabled";
				case 1003: return "Connection already open";
				case 1004: return "Bluetooth adapter is busy";
				case 1005: return "Device is not set";
				case 1006: return "Device not found or inaccessible";
				case 1007: return "Connection not set or lost or data is null";
				case 1008: return "Data is reading in async mode";
				default: return null;
			}
		}
	}
	/**
	 * Задание режима чтения
	 * @param mode
	 * 0 - Блокировка; 
	 * 1 - Проверка и чтение доступных; 
	 * 2 - Асинхронная обработка
	 */
	public void setReadMode(int mode) 
	{
		ClearError();
		// Values outside 0..2 are ignored and the previous mode is kept.
		if(mode>=0 && mode<=2) m_ReadMode=mode;
	}

	/**
	 * Задать режим поиска доступных устройств. При включении - 
	 * формируются события обнаружения
	 * @param mode true - режим включен
	 */
	public void setDiscoverMode(boolean mode) {
		ClearError();
		m_DiscoveryMode=mode;
	}
	
	/**
	 * Задать режим автоматического включения Bluetooth модуля
	 * @param mode true - если Bluetooth отключен - попытка включить его
	 */
	public void setTryEnableBTMode(boolean mode) {
		ClearError();
		m_TryEnableBT=mode;		
	}
	
	/**
	 * Задать задание события при получении данных
	 * @param mode true - формируется событие "DataReceived"
	 */
	public void setDirectRead(boolean mode) {
		ClearError();
		m_DirectRead=mode;
	}
	
	
	/**
	 * Установка размера внутреннего буфера
	 * @param size Размер внутреннего буфера в байтах
	 */
	public void setBufferSize(int size)
	{
		ClearError();
		// A zero or negative size is ignored.
		if(size>0) m_BufferSize=size;
	}
	
	/**
	 * Выполнение подключения к устройству или открытие режима поиска
	 * @return GUID подключения
	 */
	public String Connect() {
		ClearError();
		if(m_Adapter==null)
		{
			m_Adapter=BluetoothAdapter.getDefaultAdapter();
			if (m_Adapter == null) 
			{
			    errCode=1001;
				return null;
			}
		}

		if (!m_Adapter.isEnabled()) 
		{
		    if(m_TryEnableBT)
		    {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Only the system enable request is started. This call still fails with 1002, and
				// the caller has to call Connect again after the user agrees.
				m_Context.startActivityForResult(enableBtIntent, 0);
		    }
		    errCode=1002;
			return null;		    
		}
		// A started discoverer stays in m_Bt until Disconnect, so a second Connect returns 1003 even
		// if discovery mode was turned off in between.
		if(m_Bt!=null) 
		{
			errCode=1003;
			return null;
		}
		if(m_DiscoveryMode)
		{
			// Results of any earlier search are dropped before a new search fills the shared
			// table.
			discoveredDevices.clear();
			m_Bt=new Discoverer(m_Context, pObject, pMemory, pUUID, m_Adapter);
			ErrorStruct err=m_Bt.Connect();
			if(err==null) return pUUID;
			else
			{
				m_Bt=null;
				errCode=err.errCode;
				errDescr=err.errDescription;
				return null;
			}
			
		}
		else
		{
			if(m_Device==null || m_Device.isEmpty())
			{
				errCode=1005;
				return null;
			} 
			else
			{
				
				if(m_Comm!=null)
				{
					// A communicator whose socket has dropped is closed and discarded, so the same
					// device can be connected again.
					if(!m_Comm.isConnected())
					{
						m_Comm.Close();
						m_Comm=null;
					}
				}
				if(m_Comm==null)
				{
					BluetoothDevice sDev=null;
					// A device found by discovery is looked up by the exact key it was stored
					// under. Otherwise the paired devices are matched, ignoring case, first by MAC
					// address and then by name.
					if(!discoveredDevices.containsKey(m_Device))
					{
						Set<BluetoothDevice> pairedDevices = m_Adapter.getBondedDevices();
						for(BluetoothDevice dev:pairedDevices) 
						{
							if(dev.getAddress().equalsIgnoreCase(m_Device)) 
							{
								sDev=dev;
								break;
							} 
							else 
							{
								if(m_Device.equalsIgnoreCase(dev.getName()))
								{
									sDev=dev;
									break;
								}
							}
							
						}
					}
					else
					{
						sDev=discoveredDevices.get(m_Device);
					}
					if(sDev!=null)
					{
						m_Comm=new ComCommunicator(m_Context, pObject, pMemory, pUUID, m_Adapter, sDev, m_ReadMode, m_DirectRead);
						ErrorStruct err=m_Comm.Connect();
						if(err==null) return pUUID;
						else
						{
							errCode=err.errCode;
							errDescr=err.errDescription;
							return null;
						}
					}
					else
					{
						errCode=1006;
						return null;
					}
				}
				else return pUUID;
			}
		}
				
	}

	/**
	 * Закрыть соединение
	 */
	public void Disconnect() {
		ClearError();
		// Both discovery and data connection are closed, so Disconnect also works when only one of
		// them is open.
		if(m_Bt!=null)
		{
			m_Bt.Close();
			m_Bt=null;
		}
		if(m_Comm!=null)
		{
			m_Comm.Close();
			m_Comm=null;
		}
	}
	
	/**
	 * Записать данные в соединение
	 * @param data Данные
	 * @return true - успешно
	 */
	public boolean WriteData(byte[] data) 
	{
		ClearError();
		// Empty or null data counts as error 1007, the same code as for a missing connection.
		if(m_Comm==null || !m_Comm.isConnected() || data==null || data.length<=0)
		{
			errCode=1007;
			return false;
		}
		else
		{
			ErrorStruct err=m_Comm.WriteData(data);
			if(err!=null)
			{
				errCode=err.errCode;
				errDescr=err.errDescription;
				return false;
			}
			else return true;
		}
	}

	/**
	 * Записать данные в соединение
	 * @param base64Data Данные в формате Base64
	 * @return true - успешно
	 */
	public boolean WriteData(String base64Data) 
	{
		ClearError();
		// Base64.DEFAULT decoding also accepts the line breaks that DEFAULT encoding inserts.
		byte[] data=Base64.decode(base64Data, Base64.DEFAULT);
		return WriteData(data);
	}
	
	/**
	 * Чтение данных
	 * @return Данные
	 */
	public byte[] ReadData()
	{
		ClearError();
		byte[] ret=null;
		if(m_Comm==null || !m_Comm.isConnected()) errCode=1007;
		else
		{
			// In mode 2 the call only makes sure the reader thread is running. Data then arrives
			// through events, and null is returned.
			if(m_Comm.getReadMode()==2) m_Comm.ReadData(m_BufferSize);
			else
			{
				ErrorStruct err=m_Comm.ReadData(m_BufferSize);
				// Modes 0 and 1 fill m_Comm.Data. In mode 1, no waiting bytes gives error 2013 and
				// null.
				if(err==null) ret=m_Comm.Data;
				else
				{
					errCode=err.errCode;
					errDescr=err.errDescription;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Читать данные в формате Base64
	 * @return Данные в формате Base64 или null, если данных нет
	 */
	public String ReadDataBase64()
	{
		String ret=null;
		byte[] data=ReadData();
		// Null or empty data is returned as null, never as an empty string.
		if(data==null || data.length<=0) ret=null;
		else ret=Base64.encodeToString(data, Base64.DEFAULT);
		return ret;
	}
	
	/**
	 * Задает устройство, к которому необходимо подключиться
	 * @param dev Имя устройства или MAC адрес
	 */
	public void setDevice(String dev)
	{
		ClearError();
		this.m_Device=dev;
	}
	
	/**
	 * Получение параметров настройки драйвера
	 * @return Настроечные параметры
	 */
	public String getParameters()
	{
		// This empty settings document is returned if building the parameters throws.
		String ret="<?xml version=\"1.0\" encoding=\"UTF-8\" ?><Settings></Settings>";
		try
		{
			ParametersBuilder parB=new ParametersBuilder();
			if(m_Adapter==null) m_Adapter=BluetoothAdapter.getDefaultAdapter();
			ArrayList<ChoiceItem> itm = new ArrayList<ChoiceItem>();
			if(m_Adapter!=null)
			{
				Set<BluetoothDevice> devSet = m_Adapter.getBondedDevices();
				for(BluetoothDevice dev:devSet) 
				{
					itm.add(new ChoiceItem(dev.getAddress(), dev.getName()));
				}
			}
			Element page=parB.createPage("Подключение");
			// With no paired devices the field is plain text. Otherwise the paired devices are
			// offered as choices: the address is the value and the device name is shown.
			if(itm.isEmpty()) parB.addParameter(page, "Device", "Имя устройства или MAC адрес", "String");
			else parB.addParameter(page, "Device", "Имя устройства или MAC адрес", 
					"String", null, itm, null, "Devices");
			parB.addParameter(page, "DiscoveryMode", "Режим обнаружения устройств", "Boolean", 
					null, null, "Включает режим поиска доступных устройств Bluetooth", null);
			parB.addParameter(page, "AutoEnable", "Автоматически включить блютуз", "Boolean", 
					null, null, "Будет выполняться попытка автоматического включения блютуз устройства, если он выключен в настройках", null);
			parB.addPage(page);
			page=parB.createPage("Обработка данных");
			parB.addParameter(page, "InputData", "Данные для отправки", "String", null, null, "Данные, которые будут отправлены дополнительным действием 'SendData' в формате Base64", null);
			parB.addParameter(page, "DirectRead", "Генерация события при получении данных", "Boolean", "True", null, "Если флажок отключен, драйвер не будет вызывать внешнее событие 'DataReceived' при получении данных", null);
			itm.clear();
			itm.add(new ChoiceItem("0", "Wait"));
			itm.add(new ChoiceItem("1", "Check and read"));
			itm.add(new ChoiceItem("2", "Asynchronous"));
			parB.addParameter(page, "ReadMode", "Режим чтения данных", "Number", "1", itm, null, null);
			parB.addParameter(page, "BufferSize", "Размер буфера", "Number", "256", null, "Размер буфера в байтах для режима чтения 'Wait'", null);
			
			parB.addPage(page);
			ret=parB.close();
		} catch(Exception e) {}
		return ret;
	}

}
