package com.selrobex.unimes;

/**
 * Элемент выбора для построения настроечного интерфейса
 */
class ChoiceItem
{
	public String Value,Name;
	
	/**
	 * Конструктор
	 * @param Value Внутреннее значение элемента выбора
	 * @param Name Имя элемента выбора
	 */
	public ChoiceItem(String Value, String Name)
	{
		// Value is what gets stored in the setting; Name is what the user sees.
		this.Value=Value;
		this.Name=Name;
	}
}
