/* Stand-in for the Flutter embedding's StandardMessageCodec (stubs/): channels here pass objects as they are. */
package io.flutter.plugin.common;

public final class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
