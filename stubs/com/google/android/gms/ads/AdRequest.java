// Stand-in for the ad SDK's AdRequest, which no registry here serves: a request that carries
// nothing. Ad services are not rebuilt, so no ad is asked for.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /**
         * Unlike the SDK builder, this one has no option setters such as addKeyword, so code
         * calling them would not compile against it.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
