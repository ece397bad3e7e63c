package com.selrobex.unimes;

/**
 * Класс для вызова внешних событий драйвера
 *
 */
final class BtNativeCall 
{
	private long pObject,pMemory;
	private String pUUID;
	
	/**
	 * Конструктор
	 * @param object Указатель на результирующий объект
	 * @param memory Указатель на результирующую память
	 * @param sUUID Сгенерированный уникальный ключ драйвера
	 */
	public BtNativeCall(long object, long memory,String sUUID)
	{
		pObject=object;
		pMemory=memory;
		pUUID=sUUID;
		// Loaded in every constructor so the native method is bound before EventCall is first
		// used. Repeated loads of the same library are allowed.
		System.loadLibrary("com_selrobex_unimes");
	}
	
	/**
	 * Вызов внешнего события драйвера
	 * @param EventName Имя вызываемого события
	 * @param ParamString Данные, передаваемые в событие
	 */
	public void EventCall(String EventName, String ParamString)
	{
		// Every event carries the driver UUID, so the receiver can tell apart several driver
		// instances that share one native library.
		OnDiscoverEvent(pObject, pMemory, pUUID, EventName, ParamString);
	}
	
	/**
	 * Нативный метод, передающий внешнее событие драйвера
	 * @param object Указатель на результирующий объект
	 * @param memory Указатель на результирующую память
	 * @param sUUID Сгенерированный уникальный ключ драйвера
	 * @param EventName Имя вызываемого события
	 * @param ParamString Данные, передаваемые в событие
	 */
	private static native void OnDiscoverEvent(long object, long memory, String sUUID, String EventName, String ParamString);

}
