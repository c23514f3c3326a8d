// Stand-in for the Flutter embedding: the engine's textures; the files only hand it on.
package io.flutter.view;

public interface TextureRegistry {
}
