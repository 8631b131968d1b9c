/* Stand-in for the Flutter embedding's PlatformViewsController (stubs/): holds the view factory registry. */
package io.flutter.plugin.platform;

public final class PlatformViewsController {
    private final PlatformViewRegistryImpl registry = new PlatformViewRegistryImpl();

    public PlatformViewRegistryImpl getRegistry() {
        return registry;
    }
}
