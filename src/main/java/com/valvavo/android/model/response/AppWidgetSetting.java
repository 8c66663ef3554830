/*
 * A key/value setting pair that can cross Android Parcels. CREATOR rebuilds it through the
 * setters, reading the key and then the value in the order writeToParcel writes them.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class AppWidgetSetting implements Parcelable  {
	
	
	private String settingKey;
	private String settingValue;
	
	/**
	 * setting value
	 */
	public String getSettingValue() {
		return settingValue;
	}
	
	/**
	 * setting value
	 */
	public void setSettingValue(String value) {
		this.settingValue = value;
	}

	

	/** 
	 * settings name  
	 */
	public void setSettingKey(String key)
	{
		this.settingKey = key;
	}
	
	
	@Override
	public int describeContents() {
		 return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The key goes first and the value second. CREATOR reads them in this same order.
		dest.writeString(settingKey);
		dest.writeString(settingValue);
		
	}
	
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public AppWidgetSetting createFromParcel(Parcel in) {
			 // Rebuilt with the no-arg constructor and setters, because the class declares no
			 // Parcel constructor.
			 AppWidgetSetting setting = new AppWidgetSetting();
			 setting.setSettingKey(in.readString());
			 setting.setSettingValue(in.readString());
			
		    return setting;
		}


		public AppWidgetSetting[] newArray(int size) {
		    return new AppWidgetSetting[size];
		}
	};
	
	
}
