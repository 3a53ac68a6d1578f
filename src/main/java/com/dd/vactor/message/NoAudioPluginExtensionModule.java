package com.dd.vactor.message;

import io.rong.imkit.DefaultExtensionModule;

/**
 * The default input extension module without the voice-message plugin; ActivityUtil registers it
 * in place of the default one. The IM stand-in's input bar has no plugins, so there is nothing to
 * take out here.
 */
public class NoAudioPluginExtensionModule extends DefaultExtensionModule {
}
