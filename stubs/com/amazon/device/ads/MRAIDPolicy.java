// Stand-in for Amazon APS ads (not served).
package com.amazon.device.ads;

public enum MRAIDPolicy { CUSTOM }
