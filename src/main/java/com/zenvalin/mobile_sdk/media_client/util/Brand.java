/*
 * Lists camera brands, looks them up by name regardless of case, and gives display labels for the
 * user interface.
 */
package com.zenvalin.mobile_sdk.media_client.util;

import java.util.HashMap;
import java.util.Locale;

public enum Brand {
	IQEye,
	Acti,
	Axis,
	Brickcom,
	Cameramanager,
	DemoCamera,
	DLink,
	EagleVision,
	GadSpot,
	HikVision,
	Ipux,
	IQeye, 
	Jpeg,
	Linksys,
	LogiSphere,
	Marmitek,
	Mobotix,
	ONVIFCamera,
	Panasonic,
	PlusTek,
	Pronet,
	QuickSpot,
	ServerCamera,
	Siemens,
	SimulatedCamera,
	Sony,
	TestCamera, 
	VisionXIp,
	Vista,
	Vivotek,
	YCam,
	Zavio,
	ZepCam,
	IChecker,
	Dahua,
	Nubo,
    mCameraBrand,
    ;
    
    private static HashMap<String, Brand> _map;
    
    static {
        // Keys are lower-cased names, so IQEye and IQeye share the key iqeye, and the later
        // constant, IQeye, wins.
        _map = new HashMap<String, Brand>();
        for(Brand brand : Brand.values()) {
            _map.put(brand.name().toLowerCase(Locale.US), brand);
        }
    }
            
    
    /**
     * Returns null for unknown names; a null argument throws NullPointerException.
     */
    public static Brand get(String brand) {
        return _map.get(brand.toLowerCase(Locale.US));
    }

    /**
     * ONVIFCamera and Dahua get fixed labels; every other constant shows its own name.
     */
    public String toGuiString()
    {
        if(this == ONVIFCamera) return "ONVIFCamera(beta)";
        if(this == Dahua) return "Panasonic"; 
        return name();
    }

}
