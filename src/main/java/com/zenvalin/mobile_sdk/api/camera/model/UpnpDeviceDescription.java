package com.zenvalin.mobile_sdk.api.camera.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A UPnP device description (the "root" document), with the parts of its device that the sniffer
 * reads. Other elements are skipped.
 */
@Root(name = "root", strict = false)
public class UpnpDeviceDescription {

    @Element(name = "device")
    public Device device;

    @Root(name = "device", strict = false)
    public static class Device {

        @Element(name = "presentationURL")
        public String presentationUrl;

        /**
         * The camera's MAC address, with or without separators.
         */
        @Element(name = "serialNumber")
        public String serialNumber;

        @Element(name = "manufacturer")
        public String manufacturer;

        @Element(name = "modelNumber")
        public String modelNumber;
    }
}
