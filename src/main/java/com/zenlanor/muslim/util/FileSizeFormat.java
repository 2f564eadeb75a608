/*
 * Turns byte counts into short human-readable sizes with 1024-based units. formatSizeWithScale
 * builds an exact decimal string by long division and rounds it with BigDecimal, while
 * formatSizeShort divides as a double and lets DecimalFormat round; the two methods share no
 * state.
 */
package com.zenlanor.muslim.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public final class FileSizeFormat {

	/**
	 * Branches run from the largest unit down, so a size takes the first unit it reaches; a
	 * negative size comes back as the bare number with no unit.
	 */
	public static String formatSizeWithScale(long size, int scale){
    	String downloadString = "";
    	if (size < 0) {
    		downloadString= String.valueOf(size);
    	} else if (size >= 1024*1024*1024) { //GB
    		// Same long division as the KB branch, with one gigabyte as the divisor; each
    		// remainder stays below 2^30, so ten times it fits easily in a long.
    		long remainder1 = size%(1024*1024*1024);
    		long remainder2 = 10*remainder1%(1024*1024*1024);
    		long remainder3 = 10*remainder2%(1024*1024*1024);
    		String digits = String.valueOf(size/(1024*1024*1024)) + "." + String.valueOf(10*remainder1/(1024*1024*1024)) + String.valueOf(10*remainder2/(1024*1024*1024)) + String.valueOf(10*remainder3/(1024*1024*1024));
    		BigDecimal value = new BigDecimal(digits);
    		// Rounding applies to the three truncated digits, so a scale above 3 only pads zeros.
    		value = value.setScale(scale, BigDecimal.ROUND_HALF_UP);
    		downloadString= String.format("%sGB",value.toString());
    	} else if (size >= 1024*1024) { //MB
    		long remainder1 = size%(1024*1024);
    		long remainder2 = 10*remainder1%(1024*1024);
    		long remainder3 = 10*remainder2%(1024*1024);
    		String digits = String.valueOf(size/(1024*1024)) + "." + String.valueOf(10*remainder1/(1024*1024)) + String.valueOf(10*remainder2/(1024*1024)) + String.valueOf(10*remainder3/(1024*1024));
    		BigDecimal value = new BigDecimal(digits);
    		value = value.setScale(scale, BigDecimal.ROUND_HALF_UP);
    		downloadString= String.format("%sMB",value.toString());
    	} else if (size >= 1024) { //KB
    		// Each remainder is scaled by ten to give the next truncated fractional digit, three
    		// in all. For 1536: 1536/1024 is 1 with remainder 512, 5120/1024 gives 5, then 0 and
    		// 0, so digits is "1.500" and scale 1 yields "1.5KB".
    		long remainder1 = size%1024;
    		long remainder2 = 10*remainder1%1024;
    		long remainder3 = 10*remainder2%1024;
    		String digits = String.valueOf(size/1024) + "." + String.valueOf(10*remainder1/1024) + String.valueOf(10*remainder2/1024) + String.valueOf(10*remainder3/1024);
    		BigDecimal value = new BigDecimal(digits);
    		value = value.setScale(scale, BigDecimal.ROUND_HALF_UP);
    		downloadString= String.format("%sKB",value.toString());
    	} else if (size != 0){
    		downloadString = "< 1 KB";
    	} else {//size==0
    		downloadString = "0 KB";
    	}
    	
    	return downloadString;
    }
    
    public static String formatSizeShort(long size) {
    	// The "#.0" pattern always prints one decimal and drops a leading zero, so 0 becomes ".0B"
    	// and 1536 becomes "1.5K".
    	DecimalFormat df = new DecimalFormat("#.0");
    	String sizeStr = "";
    	if (size < 1024) {
    		sizeStr = df.format((double) size) + "B";
    	} else if (size < 1024 * 1024) {
    		sizeStr = df.format((double) size / 1024) + "K";
    	} else if (size < 1024 * 1024 * 1024) {
    		sizeStr = df.format((double) size / (1024 * 1024)) + "M";
    	} else {
    		sizeStr = df.format((double) size / (1024 * 1024 * 1024)) + "G";
    	}
    	return sizeStr;
    }
}
