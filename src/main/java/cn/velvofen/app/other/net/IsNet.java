/*
 * Reports whether the device has a connected mobile or Wi-Fi network, using the context given at
 * construction to reach the system connectivity service.
 */
package cn.velvofen.app.other.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class IsNet {
	private Context ctx;
	public IsNet(Context c) {
		this.ctx = c;
		
	}
	public boolean IsConnect(){
		 ConnectivityManager cs=(ConnectivityManager)this.ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		 // A null info means that network type is absent, so the check falls through to Wi-Fi.
		 NetworkInfo info=cs.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		 if (info!=null){
			NetworkInfo.State flag=info.getState();
		 		if(flag==NetworkInfo.State.CONNECTED){
		 			return true;
		 	 	}
		 	}
		 info=cs.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		 if (info!=null){
			    NetworkInfo.State flag=info.getState();
			 		if(flag==NetworkInfo.State.CONNECTED){
			 			return true;
			 	 	}
			 	}
		return false;
	}
}
