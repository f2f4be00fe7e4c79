package com.lanrerix.ring.service;

import cn.jpush.android.service.JCommonService;

/**
 * 继承极光 SDK 的 JCommonService 的自定义服务
 */
public class JpushXService extends JCommonService {
}
