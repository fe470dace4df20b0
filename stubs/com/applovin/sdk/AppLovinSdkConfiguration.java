// Stand-in for the AppLovin SDK: the configuration handed over when the SDK is ready.
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
