package com.dorrorel.im.global;

import io.rong.imkit.DefaultExtensionModule;

/**
 * 会话输入栏的扩展模块，替换融云默认模块
 */
public class RongExtensionModule extends DefaultExtensionModule {
}
