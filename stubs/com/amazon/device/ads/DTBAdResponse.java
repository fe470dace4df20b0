// Stand-in for Amazon APS ads (not served): a winning bid, which never comes here.
package com.amazon.device.ads;

public class DTBAdResponse {
}
