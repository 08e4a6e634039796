/*
 * Lists the device's storage volumes through StorageManager, turning each volume that has a
 * directory into a StorageInfo; getVolumePaths keeps only the paths, and listAvailableStorage
 * builds a new instance for a single call.
 */
package sdk.Common;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//the storage volumes of the device
public class StorageList {
	private final StorageManager mStorageManager ;

	public StorageList(Context context){
		mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
	}

	private List<StorageInfo> volumes(){
		List<StorageInfo> list = new ArrayList<StorageInfo>();
		for(StorageVolume volume : mStorageManager.getStorageVolumes()){
			File dir = volume.getDirectory();
			// getDirectory can return null, for example for a volume that is not mounted; such
			// volumes are left out, so the list can be shorter than the volume count.
			if(dir != null)
				list.add(new StorageInfo(dir.getPath(), volume.getState()));
		}
		return list ;
	}

	public String[] getVolumePaths(){
		List<StorageInfo> list = volumes();
		String[] paths = new String[list.size()];
		for(int i = 0; i < paths.length; i++)
			paths[i] = list.get(i).path ;
		return paths ;
	}

	public static List<StorageInfo> listAvailableStorage(Context context){
		return new StorageList(context).volumes();
	}
}
