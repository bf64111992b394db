package com.oplus.melody.model.repository.earphone;
public class DeviceEventDTO { /*SKELETON*/ }
