/*
 * Stand-in for io.rong.imkit.DefaultExtensionModule of the RongCloud IM SDK (IMKit 2.x), which no
 * registry serves. The module RongIM.init registers; the app finds it with instanceof and puts its
 * own subclassable replacement in its place (global/RongAppContext).
 */
package io.rong.imkit;

public class DefaultExtensionModule implements IExtensionModule {
}
