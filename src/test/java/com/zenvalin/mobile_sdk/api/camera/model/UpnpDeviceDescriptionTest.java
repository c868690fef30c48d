/*
 * Checks that Simple XML's Persister reads a UPnP device description into UpnpDeviceDescription.
 * The device's manufacturer, model number, serial number and presentation URL come through, and
 * the other elements, such as specVersion and iconList, must not make the read fail.
 */
package com.zenvalin.mobile_sdk.api.camera.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

public class UpnpDeviceDescriptionTest {

    @Test
    public void readsTheDeviceAndSkipsTheRest() throws Exception {
        UpnpDeviceDescription description = new Persister().read(UpnpDeviceDescription.class,
                "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                        + "<specVersion><major>1</major><minor>0</minor></specVersion>"
                        + "<device><deviceType>urn:schemas-upnp-org:device:Basic:1</deviceType>"
                        + "<friendlyName>Garage</friendlyName><manufacturer>Lumacam Ltd.</manufacturer>"
                        + "<modelName>Lumacam LC-100</modelName><modelNumber>LC100</modelNumber>"
                        + "<serialNumber>001A2B3C4D5E</serialNumber><UDN>uuid:1</UDN>"
                        + "<iconList><icon><url>/icon.png</url></icon></iconList>"
                        + "<presentationURL>http://192.0.2.10:8080</presentationURL></device></root>");

        assertEquals("Lumacam Ltd.", description.device.manufacturer);
        assertEquals("LC100", description.device.modelNumber);
        assertEquals("001A2B3C4D5E", description.device.serialNumber);
        // The element is presentationURL while the field is presentationUrl, so the model's
        // mapping ties them, not the field's name.
        assertEquals("http://192.0.2.10:8080", description.device.presentationUrl);
    }
}
