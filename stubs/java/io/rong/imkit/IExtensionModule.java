// Stand-in for the IM kit's input extension module type (the stand-in's input bar has no plugins).
package io.rong.imkit;

public interface IExtensionModule {
}
