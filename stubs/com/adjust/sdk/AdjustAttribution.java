// Stand-in for the Adjust SDK's attribution type: the type only.
package com.adjust.sdk;

public class AdjustAttribution {
}
