// Stand-in for AppLovin MAX's MaxAdListener: the type only.
package com.applovin.mediation;

public interface MaxAdListener {
}
