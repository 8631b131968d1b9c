/* Stand-in for the Flutter embedding's engine PluginRegistry (stubs/). */
package io.flutter.embedding.engine.plugins;

/**
 * Only add is declared here; the real registry also looks up and removes plug-ins.
 */
public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
