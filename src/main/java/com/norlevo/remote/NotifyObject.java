package com.norlevo.remote;

//one tip of notification.json: shown between the hours Start and End, at most once a day
public class NotifyObject {
	private static final long ONE_DAY_MS = 24L * 60 * 60 * 1000 ;
	public int mID ;
	private int mStart ;
	private int mEnd ;
	public String mContent ;
	private long mLastNotifyMs = -1 ;

	public NotifyObject(int ID, int Start, int End, String Content){
		mID = ID ;
		mStart = Start ;
		mEnd = End ;
		mContent = Content ;
	}

	public boolean notifyThis(long nowMs, int hour){
		if(hour < mStart || hour > mEnd)
			return false ;
		if(mLastNotifyMs >= 0 && nowMs - mLastNotifyMs < ONE_DAY_MS)
			return false ;
		mLastNotifyMs = nowMs ;
		return true ;
	}
}
