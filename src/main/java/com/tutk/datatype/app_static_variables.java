/*
 * Keeps screen metrics and an equipment string in static fields shared across the app, scaling
 * each size by density when it is set.
 */
package com.tutk.datatype;

public class app_static_variables {
	
	static int widthPixels=0;
	static int heightPixels=0;
	static float densitys=0;
	static float titleBarHeight=0;
	static float statusBarHeight=0;
	static String Equipment="";
	/**
	 * Resets every field to zero or to an empty string.
	 */
	static void creat_status()
	{
		widthPixels=0;
		heightPixels=0;
		densitys=0;
		titleBarHeight=0;
		statusBarHeight=0;
		Equipment="";
	}
	/**
	 * Width 360 at density 2.0 gives 720. A bar height of 0 is skipped, so the previous stored
	 * height is kept.
	 */
	public static void set_Pixels(int widthPixel,int heightPixel,float mdensity,float mstatusBarHeight,float mtitleBarHeight)
	{
		widthPixels=(int)(widthPixel*mdensity);
		heightPixels=(int)(heightPixel*mdensity);
		densitys=mdensity;
		if(mstatusBarHeight!=0)
		{
			statusBarHeight=mstatusBarHeight*mdensity;
		}
		if(mtitleBarHeight!=0)
		{
			titleBarHeight=mtitleBarHeight*mdensity;
		}
	}
	/**
	 * Leaves both bar heights as they were.
	 */
	public static void set_Pixels(int widthPixel,int heightPixel,float mdensity)
	{
		widthPixels=(int)(widthPixel*mdensity);
		heightPixels=(int)(heightPixel*mdensity);
		densitys=mdensity;
	}
	public static float get_statusBarHeight() {
		return statusBarHeight;
	}
	public static float get_titleBarHeight() {
		return titleBarHeight;
	}
	public static float get_density() {
		return densitys;
	}
	public static int get_widthPixels() {
		return widthPixels;
	}
	public static int get_heightPixels() {
		return heightPixels;
	}
	public static void set_Equipment(String mEquipment)
	{
		Equipment=mEquipment;
	}
	public static String get_Equipment()
	{
		return Equipment;
	}
}
