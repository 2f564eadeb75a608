/*
 * Extends the platform Location with address fields (country, province, city, district, city code)
 * and a time zone. Whoever builds it fills these fields through setters, for example the location
 * database search. The default constructor passes an empty provider string to Location.
 */
package com.zenlanor.muslim.pray;

import android.location.Location;

import java.util.TimeZone;

/**
 * 地理位置对象信息
 */
public class LocationBean extends Location {

    private String country;

    private String city;

    private String province;
    /**
     * 行政区
     */
    private String district;

    private String cityCode;
    /**
     * 时区
     */
    private TimeZone timeZone = TimeZone.getDefault();
	
	
    /**默认构造函数*/
    public LocationBean() {
    	super("");
    }

    
    public final String getCity() {
    	return city;
    }


	public final String getProvince() {
		return province;
	}


	public final String getCountry() {
		return country;
	}

	
	public final String getDistrict() {
		return district;
	}


	public final TimeZone getTimeZone() {
		return timeZone;
	}

	
	public final void setCity(String city) {
		this.city = city;
	}


	public final void setProvince(String province) {
		this.province = province;
	}

	
	public final void setCountry(String country) {
		this.country = country;
	}

	
	public final void setDistrict(String district) {
		this.district = district;
	}


	public final void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}


	public final void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

}
