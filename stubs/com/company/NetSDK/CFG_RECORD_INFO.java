package com.company.NetSDK;

/** Stand-in for the device SDK's record plan ("Record", per video channel): what the record search answers from. */
public class CFG_RECORD_INFO implements java.io.Serializable {
	public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.week();
}
