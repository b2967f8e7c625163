package com.company.NetSDK;

/** Stand-in for the device SDK's first-password output (nothing is read from it). */
public class NET_OUT_INIT_DEVICE_ACCOUNT implements java.io.Serializable {
}
