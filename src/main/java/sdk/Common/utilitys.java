package sdk.Common;

import java.io.File;

public class utilitys {
	//deletes path and everything under it; level is the depth below the first call
	public static void deleteFile(String path, int level){
		File file = new File(path);
		File[] children = file.listFiles();
		if(children != null){
			for(File child : children)
				deleteFile(child.getPath(), level + 1);
		}
		if(file.exists() && !file.delete())
			Log.e("utilitys", "delete failed: " + path + " [level " + level + "]");
	}
}
