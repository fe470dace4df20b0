// Stand-in for Amazon APS ads (not served): the mediation network.
package com.amazon.device.ads;

public enum DTBAdNetwork { MAX }
