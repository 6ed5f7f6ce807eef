/*
 * Firebase component factory whose create call is routed by kind. Kind 0 passes the tag, the
 * stored Component and the container to ComponentMonitor.a. Every other kind passes them with a
 * LibraryVersionComponent.VersionExtractor to LibraryVersionComponent.a.
 */
package app.firebase.factory;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.tracing.ComponentMonitor;

public final class ComponentFactoryImpl implements ComponentFactory {
    public final String tag;
    public final int kind;
    public final Object component;

    public final Object create(ComponentContainer componentContainer) {
        Object result;
        switch (kind) {
            case 0: {
                result = ComponentMonitor.a(tag, (Component) component, componentContainer);
                break;
            }
            // Any kind other than 0 lands here, so component must then be a VersionExtractor, or
            // the cast throws ClassCastException.
            default: {
                result = LibraryVersionComponent.a(tag, (LibraryVersionComponent.VersionExtractor) component, componentContainer);
                break;
            }
        }
        return result;
    }

    public ComponentFactoryImpl(Object component, String tag, int kind) {
        this.kind = kind;
        this.tag = tag;
        this.component = component;
    }
}
