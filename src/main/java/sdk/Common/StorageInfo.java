/*
 * One storage volume's path and its Environment media state; isMounted is true only for
 * MEDIA_MOUNTED.
 */
package sdk.Common;

import android.os.Environment;

public class StorageInfo {
	public String path ;
	public String state ;

	public StorageInfo(String path, String state){
		this.path = path ;
		this.state = state ;
	}

	public boolean isMounted(){
		return Environment.MEDIA_MOUNTED.equals(state);
	}
}
