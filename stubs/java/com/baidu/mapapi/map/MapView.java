// Stand-in for the Baidu Map SDK 2.x MapView: a plain view that keeps its overlays, centre and zoom (draws no map).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	GeoPoint mCenter = new GeoPoint(30569958, 114276219);
	float mZoom = 12;
	private List<Overlay> mOverlays = new ArrayList<Overlay>();
	private MapController mController = new MapController(this);
	private MKMapStatusChangeListener mStatusListener;
	private MKMapViewListener mViewListener;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public void refresh() {
		invalidate();
	}

	/**
	 * Does nothing here; the SDK's MapView frees its map engine.
	 */
	public void destroy() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	// 没有实时路况图层
	public void setTraffic(boolean on) {
	}

	// 地图不旋转
	public float getMapRotation() {
		return 0;
	}

	public float getZoomLevel() {
		return mZoom;
	}

	public void regMapStatusChangeListener(MKMapStatusChangeListener listener) {
		mStatusListener = listener;
	}

	/**
	 * 地图在视图挂上窗口后即算"加载完成"，此时通知 onMapLoadFinish。
	 */
	public void regMapViewListener(BMapManager manager, final MKMapViewListener listener) {
		mViewListener = listener;
		post(new Runnable() {
			@Override
			public void run() {
				listener.onMapLoadFinish();
			}
		});
	}

	/**
	 * 像素与坐标按当前缩放级别线性换算：级别 z 时每像素 360/(256*2^z) 度，视图中心即地图中心。
	 */
	public Projection getProjection() {
		return new Projection() {
			@Override
			public GeoPoint fromPixels(int x, int y) {
				double e6PerPixel = 360e6 / (256 * Math.pow(2, mZoom));
				return new GeoPoint((int) (mCenter.getLatitudeE6() - (y - getHeight() / 2) * e6PerPixel),
						(int) (mCenter.getLongitudeE6() + (x - getWidth() / 2) * e6PerPixel));
			}
		};
	}

	// MapController 改变中心或级别后调用
	void statusChanged(boolean animated) {
		invalidate();
		if (mStatusListener != null) {
			// Each status carries only rotate, left at 0, while the SDK's status also gives zoom
			// and centre.
			mStatusListener.onMapStatusChange(new MKMapStatus());
		}
		if (mViewListener != null) {
			if (animated) {
				mViewListener.onMapAnimationFinish();
			} else {
				mViewListener.onMapMoveFinish();
			}
		}
	}
}
