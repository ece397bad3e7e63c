package com.selrobex.unimes;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

/**
 * Базовый класс для работы с Bluetooth
 */
abstract class BtBase 
{
	protected BluetoothAdapter m_Adapter;
	private BtNativeCall m_Call;
	protected Activity m_Context;
	
	/**
	 * Конструктор
	 * @param activity Родительская Activity
	 * @param object Результирующий объект
	 * @param memory Результирующая память
	 * @param uuid UUID драйвера
	 * @param adapter Bluetooth адаптер
	 */
	protected BtBase(Activity activity, long object, long memory, String uuid, BluetoothAdapter adapter)
	{
		m_Adapter=adapter;
		// Every subclass reports its external events through this single BtNativeCall.
		m_Call=new BtNativeCall(object, memory, uuid);
		m_Context=activity;
	}
	
	/**
	 * Вызов внешнего события драйвера
	 * @param EventName Имя события
	 * @param EventData Данные события
	 */
	public void CallExternalEvent(String EventName, String EventData)
	{
		// Forwards to the native side with the object, memory and UUID given to the constructor.
		m_Call.EventCall(EventName, EventData);
	}

	/**
	 * Подключение. Метод должен быть переопределен в производном классе
	 * @return Структура ошибки
	 */
	abstract public ErrorStruct Connect();
	
	/**
	 * Закрытие соединения. Метод должен быть переопределен в производном классе
	 */
	abstract public void Close();
}
