package com.mileza.androidliveapp;

import com.wikitude.architect.ArchitectView;

/**
 * Interface for every Activity that wants's to handle a {@link ArchitectView} instance.
 * methods here will configure the encapsulated ArchitectView-fragment according to your wishes.
 */
public interface ArchitectViewHolderInterface {


	/**
	 * @return the ArchitectViews AR-urlListener, this can be overridden to get information on webWorldFormats
	 * loading / erroring and so on.
	 */
	public ArchitectView.ArchitectUrlListener getUrlListener();


	/**
	 * @return the asset path (i.e. the file for the actual ar web-content) to be loaded in the ArchitectView
	 */
	public String getARchitectWorldPath();


	/**
	 * @return a reference to the sensor-accuracy-listener for the camera to adjust accordingly after calibration changes. if this method returns null, no calibration events will be sent by wikitude
	 */
	public ArchitectView.SensorAccuracyChangeListener getSensorAccuracyListener();


	/**
	 * @return the SDK license key
	 *
	 */
	public String getWikitudeSDKLicenseKey();


	/**
	 * @return get the resource id of the content view layout for this activity (that contains the ARchitectView as one of it's views)
	 */
	public int getContentViewId();


	/**
	 * @return get the id of the ArchitectView (needed to lookup the view from the contentView)
	 */
	public int getArchitectViewId();
}
