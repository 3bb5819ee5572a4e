package com.valritia.productions.gardenworld.maap.Datepicker;

/**
 * Callback for the date picker: one method on confirm, one on cancel.
 */
public interface IPickDate {

	/**
	 * @param year
	 * @param month
	 * @param day
	 */
	public void onPickDate(int year, int month, int day);
	
	public void onCancelPickDate();
}
