// Stand-in for the Dothantech label-printer LPAPI, which no registry serves: there is no printer here.
package com.dothantech.lpapi;

public class LPAPI {
    public static class Factory {
        public static LPAPI createInstance(Object owner) { return new LPAPI(); }
    }

    /** Nothing is connected, so there is nothing to release. */
    public void quit() { }
}
