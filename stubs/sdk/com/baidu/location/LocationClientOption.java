// Stand-in for the Baidu Location SDK's LocationClientOption: only the address flag changes the fix (a city only when set).
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode { Hight_Accuracy }

    boolean mIsNeedAddress;

    /** This and the other settings without a note tune a real receiver and change nothing here. */
    public void setLocationMode(LocationMode mode) {
    }

    /** The fix is always GCJ-02, the only type the app asks for. */
    public void setCoorType(String coorType) {
    }

    /** One fix is sent per start(). */
    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setLocationNotify(boolean locationNotify) {
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
    }

    public void setEnableSimulateGps(boolean enableSimulateGps) {
    }
}
