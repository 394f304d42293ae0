/*
 * Stand-in for io.rong.imkit.IExtensionModule of the RongCloud IM SDK (IMKit 2.x), which no
 * registry serves. In the SDK a module customises the chat input bar; the app uses the type only
 * to find and swap the registered modules (global/RongAppContext), and this stand-in's input bar
 * (a text field and a send button) takes no plugins.
 */
package io.rong.imkit;

public interface IExtensionModule {
}
