/*
 * Holds one progress update: status text, progress and max for the current step, and optional
 * overall totals. The int fields use -1 for unset, and a null isIndeterminate leaves the mode
 * unspecified. Each constructor sets only the fields its arguments cover.
 */
package com.weltenix.smsshare2.sharer;

import org.parceler.Parcel;

@Parcel
public class ShareProgressUpdateValues {
	public int progress = -1;
	public int max = -1;
	public int totalProgress = -1;
	public int maxTotalProgress = -1;
	/**
	 * Three states: null means unspecified, true means indeterminate, and false means determinate
	 * progress.
	 */
	public Boolean isIndeterminate = null;
	public String status = null;
	public String progressText;
	public boolean showTotal = false;


	public ShareProgressUpdateValues(String s) {
		status = s;
		isIndeterminate = null;
		progress = -1;
		max = -1;
	}


	public ShareProgressUpdateValues(String s, boolean indeterminate) {
		status = s;
		isIndeterminate = indeterminate;
		// Setting indeterminate progress state
		if (indeterminate) {
			progress = -1;
			max = -1;
		}
	}


	public ShareProgressUpdateValues(String s, int p, int m) {// indicated progress set
		status = s;
		max = m;
		progress = p;
		isIndeterminate = false;
		totalProgress = -1;
	}


	/**
	 * The last two arguments fill the overall progress shown alongside this step's.
	 */
	public ShareProgressUpdateValues(String s, int p, int m, int globalP, int globalM) {// indicated progress set
		status = s;
		max = m;
		progress = p;
		isIndeterminate = false;
		totalProgress = globalP;
		maxTotalProgress = globalM;
	}


	public ShareProgressUpdateValues(int p, int m) {// indicated progress set
		max = m;
		progress = p;
		isIndeterminate = false;
	}


	public ShareProgressUpdateValues(int p) {// indicated progress set
		progress = p;
		isIndeterminate = false;
	}


	public ShareProgressUpdateValues(boolean indeterminate) {		
		isIndeterminate = indeterminate;// Setting indeterminate progress state
	}

	
	public ShareProgressUpdateValues() {}
}
