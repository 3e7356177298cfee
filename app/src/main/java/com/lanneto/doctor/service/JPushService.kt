/*
 * Declares an empty subclass of the JPush SDK's JCommonService, adding no behavior of its own.
 */
package com.lanneto.doctor.service

import cn.jpush.android.service.JCommonService

class JPushService : JCommonService()
