package sdk.Common;

//android.util.Log, switched on and off by Initialize; level is the lowest priority written (android.util.Log's priorities)
public class Log {
	private static boolean mEnabled = true ;
	private static int mLevel = android.util.Log.VERBOSE ;

	public static void Initialize(boolean on, int level){
		mEnabled = on ;
		mLevel = level ;
	}

	private static boolean allowed(int priority){
		return mEnabled && priority >= mLevel ;
	}

	public static void d(String tag, String msg){
		if(allowed(android.util.Log.DEBUG))
			android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg){
		if(allowed(android.util.Log.INFO))
			android.util.Log.i(tag, msg);
	}

	public static void e(String tag, String msg){
		if(allowed(android.util.Log.ERROR))
			android.util.Log.e(tag, msg);
	}
}
