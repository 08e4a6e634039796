// Stand-in for the cocos2d-x engine's Cocos2dxActivity (no registry serves the engine's Java classes):
// only what the game screen uses. On create it shows the view that onCreateView() makes; the engine's
// renderer and native game loop are not part of it.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}
}
