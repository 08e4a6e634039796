// Stand-in for the native patch library libpatcher, which cannot be had here: a Robolectric shadow of
// patcher's native methods. The update that the patch server offers is the system property
// patch.offer, "tag,packageBytes,libBytes,resBytes"; unset, there is nothing new. No download is made.
package com.norlevo.stubs;

import com.norlevo.tap.patcher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@Implements(patcher.class)
public class ShadowPatcher extends ShadowActivity {
	private static final int PROGRAM_PATCH = 1 | 8; // UPDATE_TAG_APK | UPDATE_TAG_FULLAPK
	private int[] offer;
	public int command;

	@Implementation
	protected int startPatch(String appPath, String resPath, String storagePath, String apkName) {
		String setting = System.getProperty("patch.offer", "");
		if (setting.isEmpty()) {
			offer = null;
			patcher.startGame();
			return 0;
		}
		String[] parts = setting.split(",");
		offer = new int[4];
		for (int i = 0; i < 4; i++)
			offer[i] = Integer.parseInt(parts[i].trim());
		patcher.updateRequest(offer[0], offer[1], offer[2], offer[3]);
		return 0;
	}

	@Implementation
	protected void updateCommand(int command) {
		this.command = command;
		int bytes = offer[1] + offer[2] + offer[3];
		patcher.updateProgress(100, "已下载 " + bytes + " 字节");
		if ((offer[0] & PROGRAM_PATCH) != 0)
			patcher.unpackApk(offer[0]);
		else
			patcher.startGame();
	}

	@Implementation
	protected String getProgress() {
		int percent = ReflectionHelpers.getStaticField(patcher.class, "m_iPercent");
		String info = ReflectionHelpers.getStaticField(patcher.class, "m_sPercentInfo");
		return percent + "-" + info;
	}
}
