package org.jupnp.android;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

/**
 * Stand-in for the Android binder interface of the UPnP library (Cling's AndroidUpnpService), which
 * jupnp, the served fork, does not have: what an Android service running the UPnP stack hands to a
 * bound client. Only the members the SDK calls.
 */
public interface AndroidUpnpService {

    Registry getRegistry();

    ControlPoint getControlPoint();
}
