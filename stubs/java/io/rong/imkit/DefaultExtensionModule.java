// Stand-in for the IM kit's default input extension module.
package io.rong.imkit;

public class DefaultExtensionModule implements IExtensionModule {
}
