package com.oplus.melody.triangle.repository

import com.google.gson.reflect.TypeToken

/**
 * 设备id响应类型
 */
internal class DeviceIdListTypeToken : TypeToken<List<String?>?>()
