/*
 * A CameraSnifferListener whose four callbacks all do nothing. It can be passed wherever a
 * listener is required but found, lost or error events should be ignored.
 */
package app.setup.wizard.sniffer;

import com.zenvalin.mobile_sdk.camera_core.data.Device;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.sniffer.CameraSnifferListener;

/**
 * An implementation of {@link CameraSnifferListener} which has no operation inside it.
 */
public class NoopSnifferListener implements CameraSnifferListener {
    @Override
    public void onFound(Device device) {
    }

    @Override
    public void onFoundManually(Device device) {
    }

    @Override
    public void onLost(Device device) {
    }

    @Override
    public void onError(MobileSdkError mobileSdkError) {
    }
}
