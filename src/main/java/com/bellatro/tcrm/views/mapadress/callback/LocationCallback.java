/*
 * Receives a located position and a point-of-interest update, both as BDLocation.
 */
package com.bellatro.tcrm.views.mapadress.callback;

import com.baidu.location.BDLocation;

public interface LocationCallback {
     void onReceiveLocation(BDLocation bdLocation);

     void onReceivePoi(BDLocation bdLocation);

}
