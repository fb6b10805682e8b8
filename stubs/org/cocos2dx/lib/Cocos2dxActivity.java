// Stand-in for the cocos2d-x engine's activity: no GL view and no native library. A plain
// FrameLayout stands where the game's view would be, and the drag button is one ImageView on it.
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class Cocos2dxActivity extends Activity {
	private FrameLayout mFrameLayout;
	private ImageView mDragButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFrameLayout = new FrameLayout(this);
		setContentView(mFrameLayout);
	}

	// There is no GL thread here, so the runnable runs at once.
	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}

	public void setDrabuttonAndShow(Bitmap bmp, int cloudMove, int height) {
		if (mDragButton == null) {
			mDragButton = new ImageView(this);
			mDragButton.setBackgroundColor(Color.rgb(0, 120, 215));
			mDragButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					backButtonClick();
				}
			});
			mFrameLayout.addView(mDragButton);
		}
		mDragButton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, height));
		mDragButton.setImageBitmap(bmp);
		mDragButton.setVisibility(View.VISIBLE);
	}

	public void disShowDragbutton() {
		if (mDragButton != null) {
			mDragButton.setVisibility(View.GONE);
		}
	}

	public void backButtonClick() {
	}
}
